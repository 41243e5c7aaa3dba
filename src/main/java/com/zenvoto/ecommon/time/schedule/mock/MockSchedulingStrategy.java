package com.zenvoto.ecommon.time.schedule.mock;

import com.zenvoto.ecommon.builder.time.CalendarBuilder;
import com.zenvoto.ecommon.time.schedule.QueueScheduler;
import com.zenvoto.ecommon.time.schedule.QueueSchedulingStrategy;
import com.zenvoto.ecommon.time.schedule.SchedulableQueueElement;

import java.util.Calendar;

/**
 * Mock scheduling strategy for unit test purposes - calculates the result based on the manually set value.
 * The scheduler is simply ignored.
 * 
 * @param <T> Item type
 */
public class MockSchedulingStrategy<T> implements QueueSchedulingStrategy<T> {

	/**
	 * While null, every call returns a fresh current date. Once set, the same Calendar instance is
	 * returned each time, so mutating it changes later results.
	 */
	protected Calendar nextProcessing = null;
	
	public void setNextProcessing(Calendar nextProcessing) {
		this.nextProcessing = nextProcessing;
	}
	
	public Calendar calculateNextProcessing(
			QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable) {
		if (nextProcessing == null) {
			return CalendarBuilder.getInstance();
		}
		return nextProcessing;
	}
}
