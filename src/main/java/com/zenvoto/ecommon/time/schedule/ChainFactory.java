package com.zenvoto.ecommon.time.schedule;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;

/**
 * Factory for chains.
 *
 */
public class ChainFactory<T>
{


  /**
   * @see PredicateUtils#truePredicate()
   */
  public static Predicate DEFAULT_FIRE;

  /**
   * @see PredicateUtils#falsePredicate()
   */
  public static Predicate DEFAULT_PROCEED;


  /**
   * These are public and not final. Reassigning them affects only factories created afterwards,
   * because each instance copies them at construction.
   */
  static
  {
    DEFAULT_FIRE = PredicateUtils.truePredicate();
    DEFAULT_PROCEED = PredicateUtils.falsePredicate();
  }


  protected List<ChainElement<T>> chain = new LinkedList<ChainElement<T>>();

  /**
   * @see #setDefaultFire(Predicate)
   */
  protected Predicate defaultFire = DEFAULT_FIRE;

  /**
   * @see #setDefaultProceed(Predicate)
   */
  protected Predicate defaultProceed = DEFAULT_PROCEED;


  /**
   * Creates a factory with an empty chain; the strategy is not added.
   * @param strategy
   * @see #add(QueueSchedulingStrategy)
   */
  public ChainFactory(QueueSchedulingStrategy<T> strategy)
  {
  }

  /**
   * Creates a factory with an empty chain.
   * @param concreteSchedulable
   * @see #add(QueueSchedulingStrategy)
   */
  public ChainFactory(SchedulableQueueElement<T> concreteSchedulable)
  {
  }

  /**
   * Creates a factory whose chain initially contains the given elements.
   * @param elems
   * @see #add(QueueSchedulingStrategy)
   */
  public ChainFactory(List<ChainElement<T>> elems)
  {
    // The same ChainElement objects are shared with elems, not copied. A null list throws
    // NullPointerException.
    this.chain.addAll(elems);
  }

  public QueueSchedulingStrategyChain<T> getStrategyChainInstance()
  {
    // Each chain gets its own list, so later add calls do not change chains already handed out.
    // The elements themselves are shared.
    return new QueueSchedulingStrategyChain<T>(new LinkedList<ChainElement<T>>(chain));
  }

  /**
   * Set a default firing predicate for the chain elements created.
   * The default setting is {@link #DEFAULT_FIRE}.
   * @param defaultFire
   */
  public ChainFactory<T> setDefaultFire(Predicate defaultFire)
  {
    // Applies only to elements added after this call.
    this.defaultFire = defaultFire;
    return this;
  }

  /**
   * @see #setDefaultFire(Predicate)
   * @param defaultProceed
   */
  public ChainFactory<T> setDefaultProceed(Predicate defaultProceed)
  {
    this.defaultProceed = defaultProceed;
    return this;
  }

  /**
   * Add a new strategy with default firing and proceed predicates.<br>
   * Think: a call to {@link #add(Predicate, QueueSchedulingStrategy, Predicate)}
   * with arguments (defaultFirePredicate, strategy, defaultProceedPredicate).
   * The execution order is the same as of adding.
   * @param strategy
   * @return the chain factory
   */
  public ChainFactory<T> add(QueueSchedulingStrategy<T> strategy)
  {
    // The constructor rejects a null strategy. The predicate setters do not check, so a null
    // predicate fails only when the element executes.
    ChainElement<T> elem = new ChainElement<T>(strategy);
    elem.setFire(defaultFire);
    elem.setProceed(defaultProceed);
    // Appended in call order, which is the execution order.
    chain.add(elem);

    return this;
  }

  public ChainFactory<T> add(Predicate fire, QueueSchedulingStrategy<T> strategy)
  {
    ChainElement<T> elem = new ChainElement<T>(strategy);
    elem.setFire(fire);
    elem.setProceed(defaultProceed);
    chain.add(elem);

    return this;
  }

  public ChainFactory<T> add(QueueSchedulingStrategy<T> strategy, Predicate proceed)
  {
    ChainElement<T> elem = new ChainElement<T>(strategy);
    elem.setFire(defaultFire);
    elem.setProceed(proceed);
    chain.add(elem);

    return this;
  }

  public ChainFactory<T> add(Predicate fire, QueueSchedulingStrategy<T> strategy, Predicate proceed)
  {
    ChainElement<T> elem = new ChainElement<T>(strategy);
    elem.setFire(fire);
    elem.setProceed(proceed);
    chain.add(elem);

    return this;
  }

  /**
   * Useful for dry runs.
   * @return
   */
  public List<ChainElement<T>> getChain()
  {
    // This is the live list. Changes to it show up in later getStrategyChainInstance calls.
    return chain;
  }
}
