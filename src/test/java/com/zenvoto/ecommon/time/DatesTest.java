/*
 * Checks the Dates helpers, TimeInterval and TimeRange against a clock that MockTime pins to NOW
 * before every test. Day and month distances are measured from that mocked now. The arithmetic
 * helpers are expected to return new calendars without touching their arguments.
 * TimeInterval.toString is also run from several threads at once, to confirm its output stays
 * correct under concurrent use.
 */
package com.zenvoto.ecommon.time;

import com.zenvoto.ecommon.time.test.TimeMockingTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Dates, TimeInterval and TimeRange under a fixed MockTime.
 */
public class DatesTest extends TimeMockingTest
{

  private static final long NOW = new GregorianCalendar(2020, Calendar.DECEMBER, 15, 12, 0).getTimeInMillis();

  @BeforeMethod
  public void fixTime()
  {
    // Every test starts from the same mocked instant, whatever an earlier test in the run left the
    // clock at.
    MockTime.getInstance().setTime(NOW);
  }

  private static Calendar at(long millis)
  {
    return Dates.toCalendar(millis);
  }

  @Test
  public void distancesFromNow()
  {
    // 36 hours ahead counts as 1 day, so partial days are dropped, not rounded up; a null date
    // yields -1.
    Assert.assertEquals(Dates.nbrOfDaysFromNowToDate(Dates.valueOf(NOW + 36L * Dates.HOUR_IN_MILLIS)), 1);
    Assert.assertEquals(Dates.nbrOfDaysFromNowToDate(Dates.valueOf(NOW - 3L * Dates.DAY_IN_MILLIS)), -3);
    Assert.assertEquals(Dates.nbrOfDaysFromNowToDate(null), -1);
    // Months are counted as calendar months: the first of the next month is 1 ahead, and the last
    // day of March is 9 behind December.
    Assert.assertEquals(Dates.nbrOfMonthsFromNowToDate(new GregorianCalendar(2021, Calendar.JANUARY, 1).getTime()), 1);
    Assert.assertEquals(Dates.nbrOfMonthsFromNowToDate(new GregorianCalendar(2020, Calendar.MARCH, 31).getTime()), -9);
  }

  @Test
  public void meanAndAddLeaveArgumentsAlone()
  {
    Calendar start = at(1000);
    Calendar end = at(3001);
    // The arguments are passed end first, yet the mean is 2000: (1000 + 3001) / 2 truncates
    // 2000.5, and end stays untouched.
    Assert.assertEquals(Dates.getMean(end, start).getTimeInMillis(), 2000);
    Assert.assertEquals(end.getTimeInMillis(), 3001);

    Calendar jan31 = new GregorianCalendar(2021, Calendar.JANUARY, 31);
    // One month after 31 January clamps to the last day of February, here the 28th, while jan31
    // itself keeps its month.
    Assert.assertEquals(Dates.add(jan31, Calendar.MONTH, 1).get(Calendar.DAY_OF_MONTH), 28);
    Assert.assertEquals(jan31.get(Calendar.MONTH), Calendar.JANUARY);
    Assert.assertEquals(Dates.add(start, -500).getTimeInMillis(), 500);
  }

  @Test
  public void intervalsPrintInParallel() throws Exception
  {
    ExecutorService pool = Executors.newFixedThreadPool(4);
    try
    {
      List<Future<?>> runs = new ArrayList<Future<?>>();
      for (int t = 0; t < 4; t++)
      {
        // Threads start 400 days apart and step by 3601001 ms, which is one hour, one second and
        // one millisecond, so the hour, second and millisecond fields all vary across the 20000
        // iterations.
        final long start = NOW + t * 400L * Dates.DAY_IN_MILLIS;
        runs.add(pool.submit(() -> {
          for (int i = 1; i <= 20000; i++)
          {
            Calendar end = at(start + i * 3601001L);
            // The expected text is built by String.format with the same pattern, so output garbled
            // by concurrent formatting shows up as a mismatch.
            Assert.assertEquals(new TimeInterval(at(start), end).toString(),
              String.format("(%tF_%<tT:%<tL, %tF_%<tT:%<tL)", at(start), end));
          }
          return null;
        }));
      }
      for (Future<?> run : runs)
      {
        // get rethrows a worker's assertion failure wrapped in an ExecutionException, which fails
        // the test.
        run.get();
      }
    }
    finally
    {
      pool.shutdown();
    }
  }

  @Test
  public void intervalsIntersectAndOverlap()
  {
    TimeInterval a = new TimeInterval(at(1), at(5));
    TimeInterval b = new TimeInterval(at(3), at(9));
    Assert.assertEquals(a.intersect(b), new TimeInterval(at(3), at(5)));
    Assert.assertEquals(b.intersect(a), new TimeInterval(at(3), at(5)));
    // Intervals that only touch at an end point count as overlapping.
    Assert.assertTrue(a.isOverlapping(new TimeInterval(at(5), at(9))));
    Assert.assertNull(a.intersect(new TimeInterval(at(6), at(9))));
    Assert.assertEquals(b.getMean().getTimeInMillis(), 6);
    // The null entry causes no exception; neither 0 nor 9 lies within 1..5, so the result is null.
    Assert.assertNull(TimeInterval.getFirstDateWithinInterval(Arrays.asList(at(0), null, at(9)), a));
    Assert.assertEquals(TimeInterval.getFirstDateWithinInterval(Arrays.asList(at(0), at(4)), a).getTimeInMillis(), 4);
  }

  @Test(expectedExceptions = IllegalArgumentException.class)
  public void intervalRejectsStartAfterEnd()
  {
    new TimeInterval(at(5), at(1));
  }

  @Test
  public void rangeAroundDate()
  {
    TimeRange range = TimeRange.getInstance().setRange(3);
    Assert.assertEquals(range.getStart().getTimeInMillis(), NOW - 3L * Dates.DAY_IN_MILLIS);
    Assert.assertEquals(range.getEnd().getTimeInMillis(), NOW + 3L * Dates.DAY_IN_MILLIS);

    range.setTimeUnit(Calendar.HOUR_OF_DAY).setRangeMean(at(NOW + Dates.DAY_IN_MILLIS));
    // Switching the unit to hours and centring the range one day later turns the same range of 3
    // into plus or minus 3 hours, 6 hours in all, so NOW falls outside it.
    Assert.assertEquals(range.getDuration(), 6L * Dates.HOUR_IN_MILLIS);
    Assert.assertTrue(range.isWithinInterval(at(NOW + Dates.DAY_IN_MILLIS + 3 * Dates.HOUR_IN_MILLIS)));
    Assert.assertFalse(range.isWithinInterval(at(NOW)));
    try {
      range.setRange(-1);
      Assert.fail("negative range accepted");
    } catch (IllegalArgumentException expected) {
    }
  }
}
