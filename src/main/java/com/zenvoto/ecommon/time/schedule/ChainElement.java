package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.time.Dates;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.Calendar;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A simple chain (LinkedList) element.
 * The execution of an element is defined as calculating the next date
 * of the strategy if the element fires (due firing predicate), then feeding-up
 * the next element is determined by calling the decision element's proceed()
 * if the next neighbor wants to fire or not.
 *
 */
public class ChainElement<T> implements Cloneable
{


  /**
   * {@link PredicateUtils#truePredicate()}
   */
  protected Predicate fire = PredicateUtils.truePredicate();

  /**
   * (mandatory)
   */
  protected QueueSchedulingStrategy<T> strategy;

  /**
   * Decision predicate to feed-up the chain - "fire if you know what I mean".<p>
   * (mandatory)
   */
  protected Predicate proceed;

  /**
   * This can be set by client, e.g. for dry runs, or by execution
   */
  protected volatile SchedulableQueueElement<T> schedulable;

  protected volatile Calendar result;


  /**
   * Constructs an <em>active</em> element.
   * @param strategy
   */
  public ChainElement(QueueSchedulingStrategy<T> strategy)
  {
    // fire starts as always-true and proceed as always-false, so a new element fires and does not
    // proceed.
    this.strategy = strategy;

    this.proceed = PredicateUtils.falsePredicate();

    // A null strategy fails here with IllegalArgumentException.
    checkInvariants();
  }

  protected void checkInvariants()
    throws IllegalArgumentException
  {
    if (fire == null || strategy == null || proceed == null)
    {
      throw new IllegalArgumentException(
        "invalid state of chain element: either the scheduling strategy or a predicate is null: " + this);
    }
  }

  /**
   * Run the strategy for the schedulable and store its result.
   * @param scheduler
   * @return the result of strategy execution
   */
  public Calendar execute(QueueScheduler<T> scheduler)
    throws IllegalStateException
  {
    // The setters accept null predicates, so the invariants are re-checked on every execution.
    checkInvariants();

    if (schedulable == null)
    {
      throw new IllegalStateException("cannot execute " + this + " - schedulable is null!");
    }

    // The result is stored even if the strategy returns null.
    result = strategy.calculateNextProcessing(scheduler, schedulable);

    return result;
  }

  public boolean fires()
  {
    // Predicates receive this element, so they can read its schedulable and result.
    return fire.evaluate(this);
  }

  public boolean proceed()
  {
    return proceed.evaluate(this);
  }

  public Predicate getFire()
  {
    return fire;
  }

  public QueueSchedulingStrategy<T> getStrategy()
  {
    return strategy;
  }

  public Predicate getProceed()
  {
    return proceed;
  }

  public Calendar getResult()
  {
    return result;
  }

  public SchedulableQueueElement<T> getSchedulable()
  {
    return schedulable;
  }

  public void setProceed(Predicate proceed)
  {
    this.proceed = proceed;
  }

  public void setFire(Predicate fire)
  {
    this.fire = fire;
  }

  public void setResult(Calendar result)
  {
    this.result = result;
  }

  public void setSchedulable(SchedulableQueueElement<T> schedulable)
  {
    this.schedulable = schedulable;
  }


  protected Object clone()
    throws CloneNotSupportedException
  {
    // Built through the constructor so the copy passes the same strategy check. The strategy and
    // predicates are shared by reference.
    ChainElement<T> dolly = new ChainElement<T>(strategy);

    // result and schedulable are not copied

    dolly.fire     = this.fire;
    dolly.proceed  = this.proceed;

    return dolly;
  }


  public boolean equals(Object that)
  {
    if (this ==  that)
    {
      return true;
    }

    if (that == null || !getClass().equals(that.getClass()))
    {
      return false;
    }

    ChainElement<T> thatElem = (ChainElement<T>) that;


    // Per-run state (schedulable and result) is left out of equality and hashCode, so executing an
    // element does not change them.
    return new EqualsBuilder()
      .append(this.fire, thatElem.fire)
      .append(this.strategy, thatElem.strategy)
      .append(this.proceed, thatElem.proceed)
      .isEquals();
  }


  public int hashCode()
  {
    return new HashCodeBuilder(2341, 307)
      .append(fire)
      .append(strategy)
      .append(proceed)
      .toHashCode();
  }


  public String toString()
  {
    // A null result formats as null.
    return ToStringBuilder.getDefaultInstance(this).append(fire)
      .append(strategy)
      .append(proceed)
      .append(schedulable)
      .append(Dates.format(Dates.valueOf(result), Dates.FORMAT_TIMESTAMP))
      .toString();
  }
}
