/*
 * Drives each queue scheduling strategy through MockQueueScheduler with MockTime pinned to NOW,
 * reading each next scheduled time back as an offset from the mocked now. The offsets helper
 * registers the schedulable with a strategy and then asks for its schedule repeatedly, so a
 * strategy that counts schedulings advances between entries of the returned array. Tests cover
 * constant, linear, delayed-linear and fixed strategies, argument checks, chains that use or skip
 * strategies by predicate, and a decorator that caps a result at a maximum schedule date.
 */
package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.time.Dates;
import com.zenvoto.ecommon.time.MockTime;
import com.zenvoto.ecommon.time.schedule.mock.MockQueueScheduler;
import com.zenvoto.ecommon.time.schedule.mock.MockSchedulable;
import com.zenvoto.ecommon.time.test.TimeMockingTest;

import java.util.Calendar;

import org.apache.commons.collections.PredicateUtils;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Scheduling strategies driven through MockQueueScheduler and MockSchedulable under MockTime.
 */
public class QueueSchedulingTest extends TimeMockingTest {

	private static final long NOW = 1600000000000L;

	/**
	 * Shared by the tests of one instance; each call to offsets registers a schedulable on it
	 * again.
	 */
	private final MockQueueScheduler<MockSchedulable> scheduler = MockQueueScheduler.getInstance();

	@BeforeMethod
	public void fixTime() {
		MockTime.getInstance().setTime(NOW);
	}

	/** Offsets of consecutive schedulings from the mocked now. */
	private long[] offsets(QueueSchedulingStrategy<MockSchedulable> strategy, MockSchedulable s, int times) {
		scheduler.register(s, strategy);
		long[] res = new long[times];
		for (int i = 0; i < times; i++) {
			Calendar next = s.getScheduled(scheduler);
			// -1 marks a null schedule, which the empty chain produces.
			res[i] = next == null ? -1 : next.getTimeInMillis() - MockTime.getInstance().currentTimeMillis();
		}
		return res;
	}

	private static ConstantQueueSchedulingStrategy<MockSchedulable> constant(int millis) {
		return new ConstantQueueSchedulingStrategy<MockSchedulable>(millis);
	}

	@Test
	public void constantAndLinear() {
		Assert.assertEquals(offsets(constant(5000), new MockSchedulable(), 2), new long[] {5000, 5000});
		Assert.assertEquals(offsets(new LinearQueueSchedulingStrategy<MockSchedulable>(1000, 2), new MockSchedulable(), 5),
				new long[] {1000, 1000, 1000, 2000, 3000});
		MockSchedulable late = new MockSchedulable();
		late.setScheduledCount(2);
		// A schedulable already counted twice, with a base of 1000000000, gets an offset that is
		// capped at Integer.MAX_VALUE.
		Assert.assertEquals(offsets(new LinearQueueSchedulingStrategy<MockSchedulable>(1000000000), late, 1),
				new long[] {Integer.MAX_VALUE});
	}

	@Test
	public void linearRejectsInvalidArguments() {
		// Both pairs, one with a zero base and one with a negative second argument, must be
		// rejected with IllegalArgumentException.
		for (int[] args : new int[][] {{0, 0}, {1000, -1}}) {
			try {
				new LinearQueueSchedulingStrategy<MockSchedulable>(args[0], args[1]);
				Assert.fail("accepted " + args[0] + ", " + args[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void delayedLinearIsConstThenLinear() {
		DelayedLinearQueueSchedulingStrategy<MockSchedulable> strategy
			= new DelayedLinearQueueSchedulingStrategy<MockSchedulable>(1000, 60000);
		MockSchedulable s = new MockSchedulable();
		Assert.assertEquals(offsets(strategy, s, 2), new long[] {1000, 1000});
		// Once the mocked clock has moved by the 60000 delay, the strategy switches from the
		// constant 1000 to linear steps of the delay: 60000, then 120000.
		MockTime.getInstance().setTime(NOW + 60000);
		Assert.assertEquals(offsets(strategy, s, 2), new long[] {60000, 120000});
	}

	@Test(expectedExceptions = IllegalArgumentException.class)
	public void delayedLinearNeedsBaseBelowDelay() {
		// The base must be below the delay, so equal values are rejected.
		new DelayedLinearQueueSchedulingStrategy<MockSchedulable>(60000, 60000);
	}

	@Test
	public void fixedFallsBackToMinIntervalOncePassed() {
		FixedQueueSchedulingStrategy<MockSchedulable> fixed
			= new FixedQueueSchedulingStrategy<MockSchedulable>(Dates.toCalendar(NOW + 5000));
		MockSchedulable s = new MockSchedulable();
		Assert.assertEquals(offsets(fixed, s, 1), new long[] {5000});
		MockTime.getInstance().setTime(NOW + 5000);
		s.setMinSchedulingInterval(300);
		// Once the fixed date has been reached, the schedulable's minimum scheduling interval
		// becomes the offset.
		Assert.assertEquals(offsets(fixed, s, 1), new long[] {300});
	}

	@Test
	public void chainFiresAndProceeds() {
		MockSchedulable s = new MockSchedulable();
		// A predicate given before a strategy guards it: the false predicate skips the first
		// element, and the chain stops at 1000 without reaching 5000.
		QueueSchedulingStrategy<MockSchedulable> chain = QueueSchedulingStrategyChain.getFactory(s)
			.add(PredicateUtils.falsePredicate(), constant(1))
			.add(constant(1000))
			.add(constant(5000))
			.getStrategyChainInstance();
		Assert.assertEquals(offsets(chain, s, 1), new long[] {1000});

		// A predicate given after a strategy decides whether to go on. Here it is true, so the
		// chain passes 1000 and yields 5000 from the next element.
		chain = QueueSchedulingStrategyChain.getFactory(s)
			.add(constant(1000), PredicateUtils.truePredicate())
			.add(constant(5000))
			.getStrategyChainInstance();
		Assert.assertEquals(offsets(chain, s, 1), new long[] {5000});
		// A chain with no elements yields no schedule, seen as -1.
		Assert.assertEquals(offsets(QueueSchedulingStrategyChain.getFactory(s).getStrategyChainInstance(), s, 1),
				new long[] {-1});
	}

	@Test
	public void chainElementChecksItsState() {
		try {
			new ChainElement<MockSchedulable>(null);
			Assert.fail("null strategy accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// An element with a strategy but no schedulable refuses to execute and throws
			// IllegalStateException.
			new ChainElement<MockSchedulable>(constant(1)).execute(scheduler);
			Assert.fail("executed without schedulable");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void maxDateDecoratorCapsTheResult() {
		MockSchedulable s = new MockSchedulable();
		s.setMaxScheduleDate(Dates.toCalendar(NOW + 5000));
		// The decorator keeps the earlier of the strategy's time and the max schedule date: 10000
		// is cut to 5000, a max of 20000 leaves 10000, and a null max means no cap.
		Assert.assertEquals(offsets(QueueSchedulings.getMaxScheduleDateTresholdDecorator(constant(10000), s), s, 1),
				new long[] {5000});
		s.setMaxScheduleDate(Dates.toCalendar(NOW + 20000));
		Assert.assertEquals(offsets(QueueSchedulings.getMaxScheduleDateTresholdDecorator(constant(10000), s), s, 1),
				new long[] {10000});
		Calendar noMax = null;
		Assert.assertEquals(offsets(QueueSchedulings.getMaxScheduleDateTresholdDecorator(constant(10000), noMax), s, 1),
				new long[] {10000});
		// With no max date the predicate answers false, even for an object that is not a chain
		// element.
		Assert.assertFalse(QueueSchedulings.getMaxScheduleDatePredicate(noMax).evaluate("not an element"));
	}
}
