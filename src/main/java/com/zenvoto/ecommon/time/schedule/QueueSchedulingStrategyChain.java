package com.zenvoto.ecommon.time.schedule;

import java.util.Calendar;
import java.util.List;

/**
 * Conditional scheduling strategy chain used as decorator / filter on top of a strategy.
 * Avoids implementation of certain constraints or conditions directly in the underlying strategy.
 */
public class QueueSchedulingStrategyChain<T> implements QueueSchedulingStrategy<T> {
	
	public static <T> ChainFactory<T> getFactory(SchedulableQueueElement<T> schedulable) {
		return new ChainFactory<T>(schedulable);
	}
	
	public static <T> ChainFactory<T> getFactory(QueueSchedulingStrategy<T> seed) {
		return new ChainFactory<T>(seed);
	}
	
	protected final List<ChainElement<T>> elements;
	
	public QueueSchedulingStrategyChain(List<ChainElement<T>> elements) {
		this.elements = elements;
	}
	
	/**
	 * Elements run in list order, and each sees the result so far. An element that does not fire
	 * leaves the result unchanged. One that fires replaces it, even with null, and stops the chain
	 * only with a non-null date and no proceed. An empty list yields null.
	 */
	public Calendar calculateNextProcessing(
			QueueScheduler<T> scheduler,
			SchedulableQueueElement<T> schedulable) {
		Calendar result = null;
		for (ChainElement<T> elem : elements) {
			elem.setResult(result);
			elem.setSchedulable(schedulable);
			if (elem.fires()) {
				result = elem.execute(scheduler);
				if (result != null && !elem.proceed()) {
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a {@link ChainFactory} which is set up with the chain elements of the current
	 * strategy for further modification.
	 * 
	 * @return ChainFactory instance
	 */
	public ChainFactory<T> getCloneFactory() {
		// Built from the same element list this chain iterates.
		return new ChainFactory<T>(elements);
	}
}
