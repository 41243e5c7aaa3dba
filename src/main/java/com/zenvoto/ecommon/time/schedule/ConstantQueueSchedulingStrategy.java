package com.zenvoto.ecommon.time.schedule;

import com.zenvoto.ecommon.time.Dates;

import java.util.Calendar;

/**
 * Queue processing scheduling strategy with fixed time
 * increment.<br>
 * Immediate processing ensured if the increment is set to 0 (zero).
 *
 */
public class ConstantQueueSchedulingStrategy<T>
  implements QueueSchedulingStrategy<T>
{


  protected int intervalMillis = 0;


  /**
   * @param interval the time increment in milliseconds
   */
  public ConstantQueueSchedulingStrategy(int interval)
  {
    this.intervalMillis = interval;
  }


  public Calendar calculateNextProcessing(QueueScheduler<T> scheduler, SchedulableQueueElement<T> schedulable)
  {
    // Returns the scheduler's now plus the fixed step; 0 gives now, and 5000 gives five seconds
    // later. The schedulable is not consulted.
    return Dates.add(scheduler.now(), intervalMillis);
  }

}
