package com.zenvoto.ecommon.time;

import com.zenvoto.ecommon.util.Assertions;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Time interval representation.
 *
 */
public class TimeInterval
{


  /**
   * @param date
   * @param interval
   * @return <code>date</code> if the interval is <code>null</code> or contains it,
   * otherwise <code>null</code>
   */
  public static Calendar getDateIfWithinInterval(Calendar date, TimeInterval interval)
  {
    // A null interval means no restriction, so the date is returned unchanged even if it is null.
    if (interval == null)
    {
      return date;
    }

    if (interval.isWithinInterval(date))
    {
      return date;
    }

    return null;
  }

  /**
   * @param dates
   * @param interval
   * @return reference to the first non-null Calendar which the interval
   * contains, search the <code>dates</code> list linearly with time interval lookup
   */
  public static Calendar getFirstDateWithinInterval(List<Calendar> dates, TimeInterval interval)
  {
    // A null or empty list gives null.
    if (dates == null || dates.isEmpty())
    {
      return null;
    }

    // With no interval the first element is returned even if it is null. The search below skips
    // nulls because isWithinInterval is false for them.
    if (interval == null)
    {
      return dates.get(0);
    }

    Calendar date = null;

    // Matches are found in list order, not time order.
    for (Calendar currDate : dates)
    {
      date = getDateIfWithinInterval(currDate, interval);

      if (date != null)
      {
        return date;
      }
    }

    return null;
  }


  protected Calendar start;

  protected Calendar end;

  protected Calendar mean;

  protected DateFormat format;


  public TimeInterval(Calendar start, Calendar end)
  {
    // Both calendars are kept by reference, not cloned.
    this.start = start;
    this.end = end;

    if (this.start == null || this.end == null)
    {
      throw new IllegalArgumentException("start or end is null");
    }

    // start equal to end is allowed, giving a zero-length interval.
    if (this.start.compareTo(this.end) > 0)
    {
      throw new IllegalArgumentException("start > end");
    }

    format = Dates.FORMAT_TIMESTAMP;
  }

  public Calendar getEnd()
  {
    return end;
  }

  public Calendar getStart()
  {
    return start;
  }

  public Calendar getMean()
  {
    // The mean is computed once and cached. Later changes to the start or end objects do not
    // update it.
    if (mean == null)
    {
      mean = Dates.getMean(start, end);
      Assertions.assertTrue(isWithinInterval(mean));
    }

    return mean;
  }

  /**
   * @return the duration of this interval in milliseconds
   */
  public long getDuration()
  {
    // Non-negative because the constructor rejects start after end.
    long duration = getEnd().getTimeInMillis() - getStart().getTimeInMillis();
    Assertions.assertTrue(duration >= 0);
    return duration;
  }

  /**
   * Check if a point in time is contained within this interval.<br>
   * Note that this operation <em>does not</em> imply lazy search for the
   * point in time through this interval; in the sense, involving iteration / stepping.
   * @param date
   * @return true if selected date neither precedes the start of the interval
   * nor follows its end
   */
  public boolean isWithinInterval(Calendar date)
  {
    // Both ends are inclusive, and a null date is never inside.
    return (date == null? false : getStart().compareTo(date) <= 0 &&
      getEnd().compareTo(date) >= 0);
  }

  public boolean isOverlapping(TimeInterval that)
  {
    // Two intervals overlap exactly when one contains the other's start. Touching ends count:
    // [1,5] and [5,9] overlap at 5.
    return (that == null? false :
      this.isWithinInterval(that.start) ||
      that.isWithinInterval(this.start));
  }

  /**
   * Return the intersection of two <em>overlapping</em> time intervals;<br>
   * if the two intervals do not overlap, then <code>null</code> is returned.
   * @param that
   * @return
   */
  public TimeInterval intersect(TimeInterval that)
  {
    if (this.isOverlapping(that))
    {
      // The later start and the earlier end are taken: [1,5] and [3,9] give [3,5]. When two starts
      // compare equal, the set keeps this.start.
      SortedSet<Calendar> starts = new TreeSet<Calendar>();
      starts.add(this.start);
      starts.add(that.start);

      SortedSet<Calendar> ends = new TreeSet<Calendar>();
      ends.add(this.end);
      ends.add(that.end);

      return new TimeInterval(starts.last(), ends.first());
    }

    return null;
  }

  @Override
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

    TimeInterval thatInterval = (TimeInterval) that;


    // Only start and end are compared; mean and format are ignored, matching hashCode.
    return new EqualsBuilder()
      .append(this.start, thatInterval.start)
      .append(this.end,   thatInterval.end)
      .isEquals();
  }


  public int hashCode()
  {
    return new HashCodeBuilder(5501, 281)
      .append(start)
      .append(end)
      .toHashCode();
  }

  public String toString()
  {
    // Formats with FORMAT_TIMESTAMP in the default time zone.
    return "(" + format.format(getStart().getTime()) + ", " +
      format.format(getEnd().getTime()) + ")";
  }
}
