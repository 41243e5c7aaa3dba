/*
 * Tests the converters that ConverterFactory hands out, and DateConverter and EmailConverter used
 * directly: parsing with getAsObject, formatting with getAsString, refusal through
 * ConverterException, and the nullable mode that turns empty or null input into null. Every test
 * checks its refusals through assertRefused.
 */
package com.zenvoto.ecommon.converter;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * ConverterFactory and the converters, nullable or not.
 */
public class ConvertersTest
{
    /**
     * Fails unless getAsObject throws ConverterException, and any other exception escapes and
     * fails the test as well.
     */
    private static void assertRefused(Converter converter, String input)
    {
        try
        {
            converter.getAsObject(input);
            Assert.fail(converter.getClass().getSimpleName() + " accepted " + input);
        }
        catch (ConverterException expected)
        {
        }
    }

    @Test
    public void factoryGivesLongAndStringConverters()
    {
        ConverterFactory factory = ConverterFactory.instance();
        Converter longs = factory.getConverter(Long.class);
        Assert.assertEquals(longs.getAsObject("42"), Long.valueOf(42));
        Assert.assertEquals(longs.getAsString(Long.valueOf(-7)), "-7");
        assertRefused(longs, "4x");
        // The default Long converter refuses an empty string, but the nullable one asked for next
        // turns it into null.
        assertRefused(longs, "");
        Assert.assertNull(factory.getConverter(Long.class, true).getAsObject(""));

        Converter strings = factory.getConverter(String.class);
        // The String converter keeps whitespace as given and refuses null. In nullable mode the
        // empty string gives null.
        Assert.assertEquals(strings.getAsObject(" "), " ");
        assertRefused(strings, null);
        Assert.assertNull(factory.getConverter(String.class, true).getAsObject(""));
        try
        {
            // The factory has no Date converter, so it refuses with ConverterException.
            factory.getConverter(Date.class);
            Assert.fail("Date converter from factory");
        }
        catch (ConverterException expected)
        {
        }
    }

    @Test
    public void dateConverterFollowsTheGivenType()
    {
        DateConverter converter = new DateConverter();
        // GregorianCalendar counts months from 0, so month 0 is January and the date formats as
        // 2020-01-02 03:04:05 in the default time zone.
        Date date = new GregorianCalendar(2020, 0, 2, 3, 4, 5).getTime();
        Assert.assertEquals(converter.getAsString(date), "2020-01-02 03:04:05");
        Assert.assertEquals(converter.getAsObject("2020-01-02 03:04:05"), date);
        assertRefused(converter, "");
        assertRefused(converter, null);
        // A Long of epoch milliseconds formats like the Date it stands for. After that, the test
        // expects parsing to return a Long rather than a Date.
        Assert.assertEquals(converter.getAsString(Long.valueOf(date.getTime())), "2020-01-02 03:04:05");
        Assert.assertEquals(converter.getAsObject("2020-01-02 03:04:05"), Long.valueOf(date.getTime()));
        converter.setNullable(true);
        // After setNullable(true), the empty string gives null instead of being refused.
        Assert.assertNull(converter.getAsObject(""));
    }

    @Test
    public void dateConvertersWorkInParallel() throws Exception
    {
        // Four threads each use their own DateConverter, so interference between instances, such
        // as shared formatting state, would show up as a mismatch. The threads start in January of
        // 1990, 2000, 2010 and 2020.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try
        {
            List<Future<?>> runs = new ArrayList<Future<?>>();
            for (int t = 0; t < 4; t++)
            {
                final int year = 1990 + 10 * t;
                runs.add(pool.submit(() -> {
                    DateConverter converter = new DateConverter();
                    for (int day = 1; day <= 20000; day++)
                    {
                        // Day numbers past the end of the month roll over into later months and
                        // years under the lenient calendar, so 20000 days span decades. Hour,
                        // minute and second are day modulo 24, 60 and 53.
                        Date date = new GregorianCalendar(year, 0, day, day % 24, day % 60, day % 53).getTime();
                        String text = converter.getAsString(date);
                        // The expected text is the ISO date followed by the time from
                        // String.format, with %<tT reusing the same argument.
                        Assert.assertEquals(text, String.format("%tF %<tT", date));
                        Assert.assertEquals(converter.getAsObject(text), date, text);
                    }
                    return null;
                }));
            }
            for (Future<?> run : runs)
            {
                // get rethrows an assertion error from a worker wrapped in an ExecutionException,
                // which fails the test.
                run.get();
            }
        }
        finally
        {
            pool.shutdown();
        }
    }

    @Test
    public void emailConverterNeedsInnerAt()
    {
        EmailConverter converter = new EmailConverter();
        Assert.assertEquals(converter.getAsObject("a@b"), "a@b");
        // An address needs an '@' with text on both sides, so a missing '@', an empty local part,
        // an empty domain and an empty string are all refused.
        for (String bad : new String[] {"ab", "@b", "a@", ""})
        {
            assertRefused(converter, bad);
        }
        converter.setNullable(true);
        // In nullable mode, null input is accepted and gives null.
        Assert.assertNull(converter.getAsObject(null));
    }
}
