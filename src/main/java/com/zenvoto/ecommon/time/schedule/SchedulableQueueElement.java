package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.util.GenericAdapter;

import java.util.Calendar;

/**
 *
 * General scheduling handler interface for queue items.
 *
 * @param <T> the queue item type
 */
public interface SchedulableQueueElement<T> extends GenericAdapter<T>{
	
	/**
	 * @return Current time as seen by the queue element
	 */
	public Calendar now();
	
	/**
	 * Element queueing date
	 * @return Queueing date of the queued item
	 */
	public Calendar getQueueingDate();
	
	/**
	 * @return Last processing date of an element or null if hasn't processed yet
	 */
	public Calendar getLastProcessing();
	
	/**
	 * @return Last planned processing date set by the scheduling strategy
	 */
	public Calendar getNextProcessing();
	
	
	/**
	 * Max date of the future executions can be scheduled by. Null if there's no such limit.
	 * @return Possible max. date of the calculated processing date
	 */
	public Calendar getMaxScheduleDate();
	
	/**
	 * Minimal scheduling interval, in millis (can be zero)
	 * @return Minimal interval between the scheduling steps
	 */
	public int getMinSchedulingInterval();
	
	/**
	 * @return Scheduled execution count of the element 
	 */
	public int getScheduledCount();
	
	/**
	 * Executes the scheduling of the element in the corresponding queue scheduler then returns the result of {@link #getNextProcessing()} afterwards.
	 * @param scheduler Caller scheduler
	 * @return Next processing date
	 */
	public Calendar getScheduled(QueueScheduler<T> scheduler);
}
