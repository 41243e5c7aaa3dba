package com.zenvoto.ecommon.time.schedule;

import java.util.Calendar;

import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueSchedulings {

	private static final Log log = LogFactory.getLog(QueueSchedulings.class);

	/**
	 * Scheduling strategy chain decorator which forwards the calculated execution date only if it does not 
	 * exceed the {@link SchedulableQueueElement#getMaxScheduleDate()} treshold defined on the given queue element. 
	 * After the last possible execution - which is the most recent execution date before the 
	 * max date treshold is truncated - no more processing date is calculated for the given queue
	 * element.

	 * @param strategy Calculation decorated (or, in fact, filtered) by the returned strategy
	 * @param schedulable Owner of the policy
	 * @return Decorated strategy chain
	 */
	static public <T> QueueSchedulingStrategyChain<T> getMaxScheduleDateTresholdDecorator(
			QueueSchedulingStrategy<T> strategy, SchedulableQueueElement<T> schedulable) {
		
		// A null max date on the element produces a chain holding only the decorated strategy.
		return getMaxScheduleDateTresholdDecorator(strategy, schedulable.getMaxScheduleDate());
	}
	
	
	/**
	 * Scheduling strategy chain (see {@link #getMaxScheduleDateTresholdDecorator(QueueSchedulingStrategy, SchedulableQueueElement)}
	 * decorator with manually set maximum date limit.
	 * 
	 * @param strategy Calculation decorated  by the returned strategy
	 * @param max Maximal execution date
	 * @return Decorated strategy chain
	 */
	static public <T> QueueSchedulingStrategyChain<T> getMaxScheduleDateTresholdDecorator(
			QueueSchedulingStrategy<T> strategy, Calendar max) {
		
		// The seed strategy is the first element, guarded by the max date predicate. A fixed
		// element returning max itself follows only when max is non-null.
		ChainFactory<T> cf = QueueSchedulingStrategyChain.<T>getFactory(strategy)
			.add(strategy, getMaxScheduleDatePredicate(max));
		if (max != null) {
			//return the max. date if the treshold is reached
			cf.add(new FixedQueueSchedulingStrategy(max));
		}
		return cf.getStrategyChainInstance();
	}
	
	/**
	 * True only for a ChainElement whose result is strictly after max. A result equal to max
	 * counts as within the limit. A null max or null result gives false, so the date is forwarded
	 * unchanged.
	 */
	static public Predicate getMaxScheduleDatePredicate(final Calendar max) {
		return new Predicate() {
			public boolean evaluate(Object obj) {
				if (obj instanceof ChainElement) {
					ChainElement<?> elem = (ChainElement<?>) obj;
					if (elem.getResult() == null || max == null) {
						return false;
					} else {
						return elem.getResult().after(max);
					}
				}
				log.warn("this max schedule date predicate is only suitable for " +
						ChainElement.class.getName() + "instance and not for " + obj.getClass().getName());
				return false;
			}
		};
	}
}
