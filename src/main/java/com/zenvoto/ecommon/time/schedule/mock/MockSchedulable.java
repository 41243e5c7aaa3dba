/*
 * An in-memory queue element for tests whose scheduling state lives in plain fields. getScheduled
 * asks the scheduler for the strategy registered for this element and lets it compute the next
 * date. It then records the scheduler's time as the last processing, stores the next date and
 * raises the count. The element's own now() and its queueing date come from
 * CalendarBuilder.getInstance(), the queueing date being set once at construction.
 */
package com.zenvoto.ecommon.time.schedule.mock;

import com.zenvoto.ecommon.builder.time.CalendarBuilder;
import com.zenvoto.ecommon.time.Dates;
import com.zenvoto.ecommon.time.schedule.QueueScheduler;
import com.zenvoto.ecommon.time.schedule.QueueSchedulingStrategy;
import com.zenvoto.ecommon.time.schedule.SchedulableQueueElement;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mock of schedulable queue element item.
 */
public class MockSchedulable implements SchedulableQueueElement<MockSchedulable> {

	private static final Log log = LogFactory.getLog(MockSchedulable.class);
	
	protected int scheduledCount;
	protected int minSchedulingInterval;
	
	protected Calendar queueingDate;
	protected Calendar lastProcessing;
	protected Calendar nextProcessing;
	protected Calendar maxScheduleDate;
	
	
	/**
	 * Instantiates a new schedulable mock object with setting the
	 * scheduling count to 0 and the queuing date to now().
	 */
	public MockSchedulable() {
		scheduledCount = 0;
		minSchedulingInterval = 1;
		setQueueingDate(now());
	}
	
	public Calendar getScheduled(QueueScheduler<MockSchedulable> scheduler) {
		// A strategy must have been registered for this element first; MockQueueScheduler returns
		// null for an unknown element, and the next line would then throw NullPointerException.
		QueueSchedulingStrategy<MockSchedulable> strategy = scheduler.getSchedulingStrategy(this);
		Calendar next = strategy.calculateNextProcessing(scheduler, this);
		setLastProcessing(scheduler.now());
		setNextProcessing(next);
		// Counting happens after the calculation, so the strategy sees the number of earlier
		// schedulings: with LinearQueueSchedulingStrategy(1000), successive calls give offsets of
		// 1000, 2000 and 3000 ms.
		setScheduledCount(getScheduledCount() + 1);
		log.debug("scheduling #" + getScheduledCount() + " by " + strategy + " --> next processing: " + 
				(next == null ? null : Dates.format(next.getTime(), Dates.FORMAT_TIMESTAMP)));
		// A null result from the strategy is stored as it is, leaving the element with no next
		// processing date.
		return getNextProcessing();
	}
	
	/**
	 * See {@link SchedulableQueueElement#getLastProcessing()}.
	 * @return Last processing date
	 */
	public Calendar getLastProcessing() {
		return lastProcessing;
	}
	
	public void setLastProcessing(Calendar lastProcessing) {
		this.lastProcessing = lastProcessing;
	}
	
	/**
	 * See {@link SchedulableQueueElement#getMaxScheduleDate()}.
	 * @return Maximum possible execution (-scheduling) date 
	 */
	public Calendar getMaxScheduleDate() {
		return maxScheduleDate;
	}
	
	
	public void setMaxScheduleDate(Calendar maxScheduleDate) {
		this.maxScheduleDate = maxScheduleDate;
	}
	
	
	/**
	 * See {@link SchedulableQueueElement#getNextProcessing()}.
	 * @return Next processing date
	 */
	public Calendar getNextProcessing() {
		return nextProcessing;
	}
	
	public int getMinSchedulingInterval() {
		return minSchedulingInterval;
	}

	public void setMinSchedulingInterval(int minSchedulingInterval) {
		this.minSchedulingInterval = minSchedulingInterval;
	}

	public void setNextProcessing(Calendar nextProcessing) {
		this.nextProcessing = nextProcessing;
	}
	
	public Calendar getQueueingDate() {
		return queueingDate;
	}
	
	public void setQueueingDate(Calendar queueingDate) {
		this.queueingDate = queueingDate;
	}
	
	/**
	 * See {@link SchedulableQueueElement#getScheduledCount()}.
	 * @return Scheduling count
	 */
	public int getScheduledCount() {
		return scheduledCount;
	}
	
	public void setScheduledCount(int scheduledCount) {
		this.scheduledCount = scheduledCount;
	}
	
	public Calendar now() {
		return CalendarBuilder.getInstance();
	}
	
	public MockSchedulable getConcreteInstance() {
		// The element is its own concrete instance because its type parameter is its own class.
		return this;
	}
	
}
