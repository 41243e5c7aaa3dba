package com.zenvoto.ecommon.time.schedule;

import java.util.Calendar;

/**
 * General action scheduling handler interface for queue elements
 *
 * @param <T> Concrete queueuable class
 */
public interface QueueScheduler<T> {

	/**
	 * Returns the scheduling strategy of the queue element or null if not set.
	 * @param queueable Queueable object
	 * @return Queue scheduling strategy of the queueable
	 */
	public QueueSchedulingStrategy<T> getSchedulingStrategy(
			SchedulableQueueElement<T> queueable);
	
	/**
	 * Calling time of the scheduling
	 * @return Time of the scheduling (basically {@link CalendarBuilder#getInstance()} result)
	 */
	public Calendar now();
	
	/**
	 * Returns the scheduling context of the queue element
	 * @param queueable Queue element
	 * @return Queue element scheduling context
	 */
	public QueueSchedulingContext<T> getContext(SchedulableQueueElement<T> queueable);
}
