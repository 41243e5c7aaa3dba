/*
 * Computes an element's next processing time as the scheduler's current time plus intervalMillis
 * times a scaling factor. The factor stays 1 until the element's scheduled count reaches
 * delayCount, then grows by one per scheduling.
 */
package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.time.Dates;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinearQueueSchedulingStrategy<T> implements QueueSchedulingStrategy<T> {

	private static final Log log = LogFactory.getLog(LinearQueueSchedulingStrategy.class);
	
	protected final int intervalMillis;
	protected final int delayCount;
	
	public LinearQueueSchedulingStrategy(int intervalMillis) {
		this(intervalMillis, 0);
	}
	
	/**
	 * @param intervalMillis Millis
	 * @param delayCount Schedule count to delay before the first slope calculation.
	 */
	public LinearQueueSchedulingStrategy(int intervalMillis, int delayCount) {
		if (intervalMillis <= 0 || delayCount < 0) {
			throw new IllegalArgumentException("cannot instantiate " + this.getClass().getSimpleName() + ": invalid interval or delay count!");
		}
		this.intervalMillis = intervalMillis;
		this.delayCount = delayCount;
	}

	protected int calculateScalingFactor(SchedulableQueueElement<T> schedulable) {
		if (schedulable.getScheduledCount() < delayCount) {
			// not interested in delayed elements here
			return 1;
		} else {
			// With delayCount 2, counts 0 and 1 give 1 from the branch above. Count 2 gives 1 here
			// and count 3 gives 2, so the slope starts once the delay is used up.
			return schedulable.getScheduledCount() + 1 - delayCount;
		}
	}
	
	public Calendar calculateNextProcessing(QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable) {
		int scalingFactor = calculateScalingFactor(schedulable); 
		
		int offset = intervalMillis * scalingFactor;
		// The int product above can wrap around, so it is recomputed as a long; interval
		// 1,000,000,000 with factor 3 gives 3,000,000,000 and is clamped.
		if ((long) intervalMillis * scalingFactor > (long) Integer.MAX_VALUE) {
			// overflow
			log.warn("calculated offset for next processing is larger than" +
					"the Integer maximum capacity - using Integer.MAX_VALUE instead!");
			offset = Integer.MAX_VALUE;
		}
		return Dates.add(scheduler.now(), offset);
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.getDefaultInstance(this)
				.append(intervalMillis).append(delayCount).toString();
	}
}
