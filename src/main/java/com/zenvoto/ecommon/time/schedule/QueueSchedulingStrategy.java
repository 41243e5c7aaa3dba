package com.zenvoto.ecommon.time.schedule;

import java.util.Calendar;

/**
 * General scheduling strategy interface for queue elements.
 * 
 * The scheduling strategy object provides the calculation for the next processing date of the 
 * queue element. 
 */
public interface QueueSchedulingStrategy<T> {

	/**
	 * Calculates the next processing date of the queue element.
	 * @param scheduler Queue scheduler which owns the context
	 * @param schedulable Calculation target of the scheduling strategy
	 * @return Next processing date or null if the element cannot be scheduled
	 */
	public Calendar calculateNextProcessing(
			QueueScheduler<T> scheduler,
			SchedulableQueueElement<T> schedulable);
}
