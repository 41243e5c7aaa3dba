/*
 * Supplies EqualsHashCodeTest with intervals that share one start hour and differ only in their
 * end.
 */
package com.zenvoto.ecommon.test.testng;

import com.zenvoto.ecommon.time.TimeInterval;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Runs the project's equals/hashCode contract checks over TimeInterval.
 */
public class TimeIntervalEqualsHashCodeTest extends EqualsHashCodeTest<TimeInterval> {

	/**
	 * Grows on each call so each unequal interval ends one hour later than the previous one,
	 * starting two hours after the shared start.
	 */
	private int unequal;

	private static Calendar at(int hour) {
		return new GregorianCalendar(2026, Calendar.MARCH, 1, hour, 0);
	}

	@Override
	protected TimeInterval newEqualInstance() {
		return new TimeInterval(at(0), at(1));
	}

	@Override
	protected TimeInterval newNotEqualInstance() {
		return new TimeInterval(at(0), at(2 + unequal++));
	}

	@Override
	protected int getNbrOfIterations() {
		return 5;
	}
}
