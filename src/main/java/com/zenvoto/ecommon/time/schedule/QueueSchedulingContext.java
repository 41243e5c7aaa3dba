package com.zenvoto.ecommon.time.schedule;

/**
 * Scheduling context of queue elements.
 * It is used to hold temporary data during the scheduling process, so {@link QueueScheduler} and
 * {@link QueueSchedulingStrategy} instances can be applied to multiple queue elements in parallel.
 *
 * @param <T> Concrete queueuable class
 */
public interface QueueSchedulingContext<T> {

	/**
	 * Returns the parameter (ie. temporary information) of the queue element in the current scheduling context.
	 * @param param Parameter name
	 * @return Parameter or null if not found / not set
	 */
	public Object getParam(String param);
	
	/**
	 * Sets a parameter on the queue element in the current scheduling context.
	 * @param param Parameter name
	 * @param value Parameter value to store
	 * @return The value of the parameter previously set ( {@link #getParam(String)} result before modification)
	 */
	public Object setParam(String param, Object value);
}
