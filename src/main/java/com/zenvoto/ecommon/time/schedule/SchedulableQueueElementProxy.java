package com.zenvoto.ecommon.time.schedule;

import java.util.Calendar;

/**
 * Used to create proxy instance of a SchedulableQueueElements, usually to filter
 * the results of the object. All calls are delegated to the wrapped element.
 *
 * @param <T> Concrete queueable class
 */
public class SchedulableQueueElementProxy<T> implements SchedulableQueueElement<T> {
	
	/**
	 * Returns a proxy instance from the scheduable
	 * @param <T> Concrete class
	 * @param schedulable Schedulable instance
	 * @return Proxy
	 */
	public static final <T> SchedulableQueueElementProxy<T> getProxy(SchedulableQueueElement<T> schedulable) {
		return new SchedulableQueueElementProxy<T>(schedulable);
	}
	
	
	/**
	 * Every call except getScheduledCount passes straight through to this element.
	 */
	protected SchedulableQueueElement<T> schedulable;
	
	/**
	 * Zero by default, so a fresh proxy reports the wrapped count unchanged.
	 */
	protected int scheduledCountOffset = 0;
	
	public SchedulableQueueElementProxy(SchedulableQueueElement<T> schedulable) {
		this.schedulable = schedulable;
	}

	/**
	 * Offset for the schedule count - by setting a positive / negative offset it
	 * allows to shift the number of scheduling count which can affect the
	 * schedulings - so this offset value will be summarized with
	 * {@link SchedulableQueueElement#getScheduledCount()}
	 * 
	 * @return Schedule count offset
	 */
	public int getScheduledCountOffset() {
		return scheduledCountOffset;
	}

	/**
	 * Set schedule count offset
	 * 
	 * @param scheduledCountOffset
	 *            Desired value of the schedule count offset
	 * @see SchedulableQueueElementProxy#getScheduledCountOffset()
	 */
	public void setScheduledCountOffset(int scheduledCountOffset) {
		// Any value is accepted. A negative offset can lower the reported count only down to zero.
		this.scheduledCountOffset = scheduledCountOffset;
	}

	public T getConcreteInstance() {
		return schedulable.getConcreteInstance();
	}

	public Calendar getLastProcessing() {
		return schedulable.getLastProcessing();
	}

	public Calendar getMaxScheduleDate() {
		return schedulable.getMaxScheduleDate();
	}

	public int getMinSchedulingInterval() {
		return schedulable.getMinSchedulingInterval();
	}

	public Calendar getNextProcessing() {
		return schedulable.getNextProcessing();
	}

	public Calendar getQueueingDate() {
		return schedulable.getQueueingDate();
	}

	/**
	 * Delegated as is. The offset affects only callers that read getScheduledCount through this
	 * proxy.
	 */
	public Calendar getScheduled(QueueScheduler<T> scheduler) {
		return schedulable.getScheduled(scheduler);
	}

	/**
	 * {@inheritDoc} Shifted by the scheduled count offset value, never below zero.
	 */
	public int getScheduledCount() {
		// Clamped at zero, so wrapped count 2 with offset -5 gives 0, not -3.
		return Math.max(0, schedulable.getScheduledCount() + scheduledCountOffset);
	}

	public Calendar now() {
		return schedulable.now();
	}
}
