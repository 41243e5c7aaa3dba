package com.zenvoto.ecommon.time.schedule.mock;

import com.zenvoto.ecommon.builder.time.CalendarBuilder;
import com.zenvoto.ecommon.time.schedule.QueueScheduler;
import com.zenvoto.ecommon.time.schedule.QueueSchedulingContext;
import com.zenvoto.ecommon.time.schedule.QueueSchedulingContextImpl;
import com.zenvoto.ecommon.time.schedule.QueueSchedulingStrategy;
import com.zenvoto.ecommon.time.schedule.SchedulableQueueElement;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Mock action scheduler for unit test purposes. It handles contexts and strategies of test queue items.
 */
public class MockQueueScheduler<T> implements QueueScheduler<T> {

	public static final MockQueueScheduler<MockSchedulable> getInstance() {
		return getInstance(MockSchedulable.class);
	}
	
	public static final <T> MockQueueScheduler<T> getInstance(Class<T> concreteSchedulableClass) {
		return new MockQueueScheduler<T>(concreteSchedulableClass);
	}
	
	/**
	 * Keyed by the element itself, so lookups rely on its equals and hashCode. MockSchedulable
	 * does not override them, so identity applies.
	 */
	protected final Map<SchedulableQueueElement<T>, QueueSchedulingStrategy<T>> strategies;
	protected final Map<SchedulableQueueElement<T>, QueueSchedulingContext<T>> contexts;

	/**
	 * The class argument only fixes T and is not stored.
	 */
	public MockQueueScheduler(Class<T> concreteSchedulableClass) {
		strategies = Collections.synchronizedMap(new HashMap<SchedulableQueueElement<T>, QueueSchedulingStrategy<T>>());
		contexts = Collections.synchronizedMap(new HashMap<SchedulableQueueElement<T>, QueueSchedulingContext<T>>());
	}
	
	public QueueSchedulingStrategy<T> getSchedulingStrategy(
			SchedulableQueueElement<T> queueable) {
		// Null for an element that was never registered.
		return strategies.get(queueable);
	}

	/**
	 * Registers queueable item and and its strategy 
	 * @param queueable Queueable item
	 * @param strategy Queue scheduling strategy
	 * @return Previously set strategy to the queueable or null if no such registration found
	 */
	public synchronized QueueSchedulingStrategy<T> register(
			SchedulableQueueElement<T> queueable, QueueSchedulingStrategy<T> strategy) {
		return strategies.put(queueable, strategy);
	}
	
	/**
	 * Returns the live synchronized map. Callers iterating it must synchronize on the returned
	 * map.
	 */
	public Map<SchedulableQueueElement<T>, QueueSchedulingStrategy<T>> getStrategies() {
		return strategies;
	}

	public Calendar now() {
		return CalendarBuilder.getInstance();
	}
	
	public QueueSchedulingContext<T> getContext(
			SchedulableQueueElement<T> queueable) {
		// One context is created lazily per element and reused on later calls, so parameters
		// persist across schedulings of the same element.
		if (!contexts.containsKey(queueable)) {
			QueueSchedulingContext<T> ctx = new QueueSchedulingContextImpl<T>(
					queueable, this);
			contexts.put(queueable, ctx);
		}
		return contexts.get(queueable);
	}
	
}
