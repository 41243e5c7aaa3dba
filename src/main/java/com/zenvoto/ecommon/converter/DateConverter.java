/*
 * Converts between dates and text in the pattern year-month-day hour:minute:second, with one
 * formatter shared under a lock. getAsString accepts a Date or a Long of epoch milliseconds. Once
 * a Long has been formatted, later getAsObject calls on the same instance return epoch
 * milliseconds instead of a Date, so results depend on the order of calls.
 */
package com.zenvoto.ecommon.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter extends AbstractConverter
{
    public static final String MESSAGE_KEY = "com.zenvoto.ecommon.converter.DateConverter";

    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only set, by getAsString, when it formats a Long.
     */
    protected boolean wasLong = false;

    public Object getAsObject(String string) throws ConverterException
    {
        // An empty string that is not nullable still reaches parse, where it fails with
        // ParseException and is wrapped in ConverterException.
        if (empty(string) && getNullable())
        {
            return null;
        }

        if (string == null)
        {
            throw new ConverterException(MESSAGE_KEY);
        }

        Date date;
        try
        {
            // SDF is shared by all instances and threads, and SimpleDateFormat is not thread-safe.
            synchronized (SDF)
            {
                date = SDF.parse(string);
            }
        }
        catch (ParseException e)
        {
            throw new ConverterException(MESSAGE_KEY, e);
        }

        // For example, after getAsString(0L), parsing a date string yields its getTime() as a
        // Long.
        if (!wasLong)
        {
            return date;
        }
        else
        {
            return date.getTime();
        }
    }

    public String getAsString(Object object) throws ConverterException, ClassCastException
    {
        if (object == null)
        {
            return null;
        }
        Date date;
        if (Long.class.equals(object.getClass()))
        {
            wasLong = true;
            date = new Date((Long) object);
        }
        else
        {
            date = (Date) object;
        }
        synchronized (SDF)
        {
            return SDF.format(date);
        }
    }
}
