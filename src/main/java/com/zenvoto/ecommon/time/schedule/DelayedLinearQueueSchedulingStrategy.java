/*
 * Schedules a queued element at a fixed short step during a grace period after it was queued, then
 * switches to a linear strategy. A two-element strategy chain picks the phase: each element's fire
 * predicate compares the element's current time with its queueing date plus the delay.
 * Constant-phase runs are counted in the scheduler's per-schedulable context, and the linear phase
 * reads that count back as an offset.
 */
package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.time.Dates;
import com.zenvoto.ecommon.util.Assertions;
import com.zenvoto.ecommon.util.Classes;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.Calendar;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;

/**
 * A strategy for processing scheduling: allow a grace period (<em>the delay</em>) to "simulate"
 * asynchronous processing, i.e. directly allow processing a newly added member of the queue.<br>
 * After the grace period expires, the linear strategy is invoked.
 *
 */
public class DelayedLinearQueueSchedulingStrategy<T>
  implements QueueSchedulingStrategy<T>
{


  /**
   * {@link QueueSchedulingContext} key for <em>context</em> parameter:
   * number of iterations in const phase
   */
  protected static final String CONST_PHASE_ITERATIONS_KEY = DelayedLinearQueueSchedulingStrategy.class.getName() + ".const.phase.iterations";


  /**
   * Base millisec interval of the const phase of the strategy.<br>
   * Mandatory.
   */
  protected final int    baseIntLen;

  /**
   * Millisec <em>delayIntLen</em> length of the const phase of the strategy.<br>
   * Mandatory.
   */
  protected final int delayIntLen;


  /**
   * Chain of the const strategy (before the delay threshold)
   * and the linear strategy (after it).
   */
  protected QueueSchedulingStrategyChain<T> chain;


  public DelayedLinearQueueSchedulingStrategy(int baseIntLen, int delayIntLen)
    throws IllegalArgumentException
  {
    this.baseIntLen = baseIntLen;
    this.delayIntLen = delayIntLen;

    // Checked before the chain is built, so invalid lengths fail in the constructor; the toString
    // used in the message already sees both fields.
    checkInvariants();

    QueueSchedulingStrategy<T> constStrategy = getConstStrategy();
    QueueSchedulingStrategy<T> linearStrategy = getLinearStrategy();

    Predicate isQueuedBeforeDelayThreshold = getIsBeforeDelayThresholdPredicate();
    Predicate isQueuedAfterDelayThreshold
      = PredicateUtils.notPredicate(isQueuedBeforeDelayThreshold);


    // The constant element is added first and the linear one second; their fire predicates are
    // negations of each other, so for a given moment only one of them holds.
    chain = QueueSchedulingStrategyChain.<T>getFactory(this)
      .add(isQueuedBeforeDelayThreshold, constStrategy)
      .add(isQueuedAfterDelayThreshold, linearStrategy)
      .getStrategyChainInstance();

  }

  /**
   * @throws IllegalArgumentException
   */
  protected void checkInvariants()
  {
    // Requires 0 < baseIntLen < delayIntLen: (1000, 60000) passes, while (5000, 5000) or any zero
    // value throws.
    if (baseIntLen > 0 && delayIntLen > 0 && baseIntLen < delayIntLen)
    {
      // ok
    }
    else
    {
      throw new IllegalArgumentException("invariant violation in " + this);
    }
  }


  protected QueueSchedulingStrategy<T> getConstStrategy()
  {
    final QueueSchedulingStrategy<T> constBaseStrategy
      = new ConstantQueueSchedulingStrategy<T>(baseIntLen);

    QueueSchedulingStrategy<T> constStrategy = new QueueSchedulingStrategy<T>()
    {
      public Calendar calculateNextProcessing(QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable)
      {
        QueueSchedulingContext<T> context = scheduler.getContext(schedulable);

        int constIterations = getConstPhaseIterationCount(context);

        // Stores the incremented count back into the context as an Integer before delegating, so
        // the first constant run stores 1.
        context.setParam(CONST_PHASE_ITERATIONS_KEY, ++constIterations);

        return constBaseStrategy.calculateNextProcessing(scheduler, schedulable);
      }
    };

    return constStrategy;
  }

  protected int getConstPhaseIterationCount(QueueSchedulingContext<T> context)
  {
    Integer constIterations = (Integer) context.getParam(CONST_PHASE_ITERATIONS_KEY);

    // A context without the key yields 0, meaning the element has not yet run in the constant
    // phase.
    return (constIterations == null? 0 : constIterations.intValue());
  }

  protected QueueSchedulingStrategy<T> getLinearStrategy()
  {
    final QueueSchedulingStrategy<T> linearBaseStrategy
      = new LinearQueueSchedulingStrategy<T>(delayIntLen);

    QueueSchedulingStrategy<T> linearStrategy = new QueueSchedulingStrategy<T>()
    {
      public Calendar calculateNextProcessing(QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable)
      {
        SchedulableQueueElementProxy<T> schedulableProxy
          = SchedulableQueueElementProxy.getProxy(schedulable);
        QueueSchedulingContext<T> context = scheduler.getContext(schedulable);

        // Negates the constant-phase count so the linear strategy receives it as an offset on the
        // proxy rather than on the original schedulable; after 3 constant runs, for example, the
        // offset is -3.
        schedulableProxy.setScheduledCountOffset(-getConstPhaseIterationCount(context));

        return linearBaseStrategy.calculateNextProcessing(scheduler, schedulableProxy);
      }
    };

    return linearStrategy;
  }

  protected Predicate getIsBeforeDelayThresholdPredicate()
  {
    return new Predicate()
    {
      public boolean evaluate(Object obj)
      {
        ChainElement<T> elem = Classes.cast(obj, ChainElement.class);
        // The threshold is the queueing date plus delayIntLen milliseconds: an element queued at
        // 10:00:00.000 with a delay of 60000 gets 10:01:00.000, so at 10:00:30 the constant phase
        // fires, and from exactly 10:01:00.000 on before() is false and the linear phase fires.
        Calendar delayThreshold = Dates.add(elem.getSchedulable().getQueueingDate(), delayIntLen);

        return (elem.getSchedulable().now().before(delayThreshold));
      }
    };
  }


  public Calendar calculateNextProcessing(QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable)
  {
    Assertions.assertNotNull(chain);

    // Delegates to the chain built in the constructor and asserts that it produced a date.
    Calendar next = chain.calculateNextProcessing(scheduler, schedulable);
    Assertions.assertNotNull(next);
    return next;
  }


  public String toString()
  {
    return ToStringBuilder.getDefaultInstance(this)
      .append(Integer.valueOf(baseIntLen))
      .append(Integer.valueOf(delayIntLen))
      .toString();
  }


}
