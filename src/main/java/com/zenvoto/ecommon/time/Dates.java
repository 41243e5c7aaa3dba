package com.zenvoto.ecommon.time;

import com.zenvoto.ecommon.builder.time.CalendarBuilder;
import com.zenvoto.ecommon.builder.time.DateBuilder;
import com.zenvoto.ecommon.builder.time.TimeBuilder;
import com.zenvoto.ecommon.util.Assertions;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

/**
 * Various utility methods for manipulating dates represented
 * by instances of {@link Date} and {@link Calendar} classes.
 *
 */
public class Dates
{


  /**
   * 1000 msecs.
   */
  public static final int SECOND_IN_MILLIS = 1000;

  /**
   * 60000 msecs.
   */
  public static final int MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;

  /**
   * 3600000 msecs.
   */
  public static final int   HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;

  /**
   * 86400000 msecs.
   */
  public static final int    DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

  /**
   * 604800000 msecs.
   */
  public static final int   WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;



  /**
   * Get the number of days from "now" to <code>date</code>.
   * @param date may or may not be on the order: past-now-future
   * @return if date precedes (is before) "now" then the distance (in days)
   * from "now" to <code>date</code> is <code>-1 * (now - date)</code>
   * (negative value), else it is <code>date - now</code> (non-negative value)
   */
  public static int nbrOfDaysFromNowToDate(Date date)
  {
    // A null date yields -1.
    int nDays = -1;
    long currTimeMillis = TimeBuilder.getInstance().currentTimeMillis();

    if (date != null)
    {
      // Integer division truncates toward zero, so partial days are dropped: 36 hours ahead gives
      // 1, 36 hours behind gives -1, and anything within 24 hours either way gives 0.
      nDays = (int) ((date.getTime() - currTimeMillis) / DAY_IN_MILLIS);
    }

    return nDays;
  }

  /**
   * Get the number of months from "now" to <code>date</code>.
   * @param date may or may not be on the order: past-now-future
   * @return if date precedes (is before) "now" then the distance (in months)
   * from "now" to <code>date</code> is <code>-1 * (now - date)</code>
   * (negative value), else it is <code>date - now</code> (non-negative value)
   */
  public static int nbrOfMonthsFromNowToDate(Date date)
  {
    if (date != null )
    {
      Calendar now = CalendarBuilder.getInstance();
      Calendar toDate = toCalendar(date);

      int wholeYears = toDate.get( Calendar.YEAR ) - now.get( Calendar.YEAR );

      // Counts month boundaries only and ignores the day of month. From month 11 of year Y to
      // month 0 of year Y+1 gives 0 - 11 + 12 = 1.
      return toDate.get( Calendar.MONTH ) - now.get( Calendar.MONTH ) + 12 * wholeYears;
    }

    // A null date yields -1.
    return -1;
  }

  /**
   * Limit a day of month to the actual maximum day of the calendar's month.
   * @param cal
   * @param dayOfMonth
   * @return
   */
  public static int getDayOfMonthCeil(Calendar cal, int dayOfMonth)
  {
    // The maximum depends on the calendar's current month and year, so 31 becomes 28, 29 or 30 in
    // shorter months. Values at or below it, including zero or negatives, pass through unchanged.
    if (cal.getActualMaximum( Calendar.DAY_OF_MONTH ) < dayOfMonth)
    {
      return cal.getActualMaximum( Calendar.DAY_OF_MONTH );
    }

    return dayOfMonth;
  }

  /**
   * Timezone: use current timezone.
   * @param date
   * @param fmt
   * @param nullSurrogate
   * @return
   */
  public static String format(Date date, DateFormat fmt, String nullSurrogate)
  {
    // A null date returns nullSurrogate without calling fmt. Otherwise the time zone is whatever
    // fmt is set to.
    return (date == null? nullSurrogate : fmt.format( date ));
  }

  /**
   * Timezone: use current timezone.
   * @param date
   * @param fmt
   * @return
   */
  public static String format(Date date, DateFormat fmt)
  {
    return format(date, fmt, null);
  }

  /**
   * Produces text of the form yyyy-MM-dd_HH:mm:ss:SSS in the default time zone. TimeInterval,
   * ChainElement and FixedQueueSchedulingStrategy use it for display and logging. All threads
   * share it, so formatting holds its lock.
   */
  public static final DateFormat FORMAT_TIMESTAMP
    = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:SSS")
    {
      public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
      {
        return super.format(date, toAppendTo, pos);
      }
    };

  public static String timestampToString(Date date)
  {
    return format(date, FORMAT_TIMESTAMP);
  }

  public static String timestampToString(Calendar cal)
  {
    // A null calendar becomes a null date, so the result is null.
    return timestampToString(valueOf(cal));
  }

  /**
   * Convert to calendar using the system's default timezone.
   * @param date
   * @return
   */
  public static Calendar toCalendar(Date date)
  {
    // Null in gives null out.
    if (date != null)
    {
      Calendar cal = CalendarBuilder.getInstance();
      cal.setTime( date );
      return cal;
    }
    else
    {
      return null;
    }
  }

  /**
   * Convert to calendar using the system's default timezone.
   * @param timeMillis
   * @return a new instance
   */
  public static Calendar toCalendar(long timeMillis)
  {
    Calendar cal = CalendarBuilder.getInstance();
    cal.setTimeInMillis(timeMillis);
    return cal;
  }

  /**
   * Wrapper for {@link Calendar#getTime()} with null check.
   * @param cal
   * @return
   */
  public static Date valueOf(Calendar cal)
  {
    if (cal == null)
    {
      return null;
    }

    return cal.getTime();
  }

  /**
   * Facility method for specifying date as milliseconds from epoch.
   * @return
   */
  public static Date valueOf(long timeMillis)
  {
    // The builder's date is overwritten, so only timeMillis determines the result.
    Date date = DateBuilder.getInstance();
    date.setTime(timeMillis);

    return date;
  }

  /**
   * Calculate the middle of time interval specified
   * by <code>start</code>, <code>end</code> time.
   * Both <code>start</code> and <code>end</code> dates
   * <strong>can not</strong> be <code>null</code>.
   * @param start
   * @param end
   * @return the mean of two dates (middle of the interval)
   */
  public static Calendar getMean(Calendar start, Calendar end)
  {
    if (start == null || end == null)
    {
      // Both values go into the message to show which argument was null.
      throw new NullPointerException("cannot calculate mean of  dates: " + start + ", " + end);
    }

    // sort the interval (dates) if not sorted
    TreeSet<Calendar> timeline = new TreeSet<Calendar>();

    // TreeSet orders by compareTo, so the result is the same whichever argument is earlier. If the
    // two compare equal, the set keeps one and first and last are the same object.
    timeline.add(start);
    timeline.add(end);

    start = timeline.first();
    end = timeline.last();

    // The earlier calendar is cloned so the mean keeps its time zone and settings, and neither
    // argument is modified.
    Calendar mean = (Calendar) start.clone();
    // Rounds down: 1000 and 3001 give 2000.
    long time = (start.getTimeInMillis() + end.getTimeInMillis()) / 2;
    mean.setTimeInMillis(time);

    // These hold because the mean lies between the sorted ends.
    Assertions.assertTrue(start.compareTo(mean) <= 0);
    Assertions.assertTrue(end.compareTo(mean) >= 0);

    return mean;
  }

  /**
   *
   * @param cal
   * @param field
   * @param amount
   * @return a new calendar instance with the specified amount added to the field
   */
  public static Calendar add(Calendar cal, int field, int amount)
  {
    // The clone leaves the caller's calendar unchanged. Calendar.add clamps the day, so adding one
    // MONTH to day 31 lands on the last day of a shorter month.
    Calendar res = (Calendar) cal.clone();
    res.add(field, amount);
    return res;
  }

  /**
   *
   * @param cal
   * @param millis the amount to add to the field
   * @return a new calendar instance with the specified amount (in milli seconds) added to the field
   */
  public static Calendar add(Calendar cal, int millis)
  {
    // A negative value moves backwards. An int limits one step to about 24.8 days (2147483647 ms).
    Calendar res = (Calendar) cal.clone();
    res.add(Calendar.MILLISECOND, millis);
    return res;
  }
}
