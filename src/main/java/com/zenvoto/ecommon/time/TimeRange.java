package com.zenvoto.ecommon.time;

import com.zenvoto.ecommon.builder.time.CalendarBuilder;
import com.zenvoto.ecommon.util.Assertions;

import java.util.Calendar;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Utility class to construct a symmetric time interval about a date (time) called range mean.<p>
 * The mean represents the center's interval and a range (an integer) indicates the length.
 * The range mean can be any date and <code>range</code> is also settable. For example
 * if the mean is set to NOW, its interval as well is set to (NOW - range, NOW + range).
 * The <code>timeUnit</code> can be used to scale the range to the time unit used,
 * by setting it accordingly, e.g. the default is {@link Calendar#DAY_OF_YEAR} - length
 * in days.
 *
 */
public class TimeRange
{


  /**
   * @return a new instance
   */
  public static TimeRange getInstance()
  {
    return new TimeRange();
  }


  /**
   * Stays null until a setter calls calculate, so the delegating methods below need one setter
   * call first.
   */
  private TimeInterval interval = null;

  // semantics: mean + [-range, +range]

  private Calendar rangeMean = CalendarBuilder.getInstance();

  /**
   * Range is counted in timeUnit steps on each side of the mean.
   */
  private int range = 0;

  // default: day
  private int timeUnit = Calendar.DAY_OF_YEAR;


  protected TimeRange()
  {
  }


  /**
   * Synchronized calculation of the interval.
   */
  protected synchronized void calculate()
  {
    // With range 3 in DAY_OF_YEAR around day 10, the interval is day 7 to day 13. A negative range
    // puts start after end, and TimeInterval throws IllegalArgumentException after the setter has
    // already stored the new value.
    Calendar start = Dates.add(rangeMean, timeUnit, -range);
    Calendar end = Dates.add(rangeMean, timeUnit, range);

    interval = new TimeInterval(start, end);

    Assertions.assertNotNull(start);
    Assertions.assertNotNull(end);
    // Holds for any range of zero or more.
    Assertions.assertTrue(interval.isWithinInterval(rangeMean));
  }

  public TimeInterval getInterval()
  {
    return interval;
  }

  /**
   * Synchronized settings.<br>
   * Immediate calculation of interval.
   * @param searchDate the date to be set as the range mean
   */
  public synchronized TimeRange setRangeMean(Calendar searchDate)
  {
    // Stored by reference. Dates.add clones before shifting, so calculate never modifies this
    // calendar.
    rangeMean = searchDate;
    calculate();

    return this;
  }

  public synchronized TimeRange setRange(int range)
  {
    this.range = range;
    calculate();

    return this;
  }

  public synchronized TimeRange setTimeUnit(int timeUnit)
  {
    this.timeUnit = timeUnit;
    calculate();

    return this;
  }

  public long getDuration()
  {
    return interval.getDuration();
  }

  public Calendar getEnd()
  {
    return interval.getEnd();
  }

  public Calendar getStart()
  {
    return interval.getStart();
  }

  /**
   * Delegates to interval representation.
   * @param that
   * @return
   */
  public TimeInterval intersect(TimeInterval that)
  {
    return interval.intersect(that);
  }

  public boolean isOverlapping(TimeInterval that)
  {
    return interval.isOverlapping(that);
  }

  public boolean isWithinInterval(Calendar date)
  {
    return interval.isWithinInterval(date);
  }

  public String toString()
  {
    return interval.toString();
  }

  public int hashCode()
  {
    // Equality and hash use the settings, not the computed interval.
    return new HashCodeBuilder(569, 67)
      .append(rangeMean)
      .append(range)
      .append(timeUnit)
      .toHashCode();
  }

  public boolean equals(Object that)
  {
    if (this == that)
    {
      return true;
    }

    if (that == null || !getClass().equals(that.getClass()))
    {
      return false;
    }

    TimeRange thatRange = (TimeRange) that;


    return new EqualsBuilder()
      .append(this.rangeMean, thatRange.rangeMean)
      .append(this.range,     thatRange.range)
      .append(this.timeUnit,  thatRange.timeUnit)
      .isEquals();
    }
}
