package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.time.Dates;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scheduling strategy for one-off processing at a given date
 * (with immediate, <em>naive</em> caching).<p>
 * It is just a wrapper for the schedule date (supplied during construction)
 * with immediate fallback time resolution, if the firing date has been exceeded.<p>
 *
 */
public class FixedQueueSchedulingStrategy<T>
  implements QueueSchedulingStrategy<T>
{


  private static Log log = LogFactory.getLog(FixedQueueSchedulingStrategy.class);


  /**
   * <em>Naive cache</em>, then immediate time resolution .<br>
   * Mandatory.
   */
  protected Calendar scheduleDate;


  /**
   * Construct a time resolver with <emph>naive</emph> cache, with a given schedule date.
   * @param scheduleDate the date to fire at
   * @throws NullPointerException if <code>scheduleDate</code> is <code>null</code>
   */
  public FixedQueueSchedulingStrategy(Calendar scheduleDate)
  {
    if (scheduleDate == null)
    {
      throw new NullPointerException("cannot create the strategy: schedule date is null");
    }

    // Stored by reference, not cloned.
    this.scheduleDate = scheduleDate;
  }


  public Calendar calculateNextProcessing(QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable)
  {

    Calendar next = scheduler.now();

    // Strictly after: a schedule date equal to now counts as already passed.
    boolean isFixedAfterNow = scheduleDate.after(next);

    if (isFixedAfterNow)
    {
      // The stored calendar itself is returned, so every caller receives the same object.
      next = scheduleDate;
    }
    else
    {
      // Once the fixed date has passed, every call returns now plus the schedulable's minimum
      // interval.
      next = Dates.add(next, schedulable.getMinSchedulingInterval());
    }
    
    log.debug("set next processing date to " + (isFixedAfterNow? "FIXED" : "CALCULATED") + " value " +
      Dates.format(next.getTime(), Dates.FORMAT_TIMESTAMP));

    return next;
  }

}
