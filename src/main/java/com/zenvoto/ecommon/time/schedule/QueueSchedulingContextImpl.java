/*
 * Keeps the temporary scheduling parameters of one queue element in a name-to-value map created
 * per instance; the element is only used to label the debug log written on each set.
 */
package com.zenvoto.ecommon.time.schedule;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple {@link QueueSchedulingContext} implementation
 *
 * @param <T> Concrete queueuable class
 */
public class QueueSchedulingContextImpl<T> implements QueueSchedulingContext<T> {

	private static final Log log = LogFactory.getLog(QueueSchedulingContextImpl.class);
	
	protected final Map<String, Object> contextParams;
	protected final SchedulableQueueElement<T> schedulable;
	protected final QueueScheduler<T> scheduler;
	
	public QueueSchedulingContextImpl(SchedulableQueueElement<T> schedulable, QueueScheduler<T> scheduler) {
		this.contextParams = new HashMap<String, Object>();
		this.schedulable = schedulable;
		this.scheduler = scheduler;
	}

	public Object getParam(String param) {
		return contextParams.get(param);
	}

	public Object setParam(String param, Object value) {
		log.debug("setting context param for " + schedulable + ": " + param + " = " + value);
		// HashMap.put returns the value previously stored under the name, or null if there was
		// none, which is the value setParam promises to return.
		return contextParams.put(param, value);
	}	
}
