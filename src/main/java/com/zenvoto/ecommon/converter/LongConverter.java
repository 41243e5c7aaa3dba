/*
 * Parses decimal text to a Long and formats a Long back to text by string concatenation.
 */
package com.zenvoto.ecommon.converter;

public class LongConverter extends AbstractConverter
{
    public static final String MESSAGE_KEY = "com.zenvoto.ecommon.converter.LongConverter";

    public Long getAsObject(String string)
    {
        if (empty(string) && getNullable())
        {
            return null;
        }

        if (string == null)
        {
            throw new ConverterException(MESSAGE_KEY);
        }

        // "42" gives 42; "4x", or an empty string when not nullable, makes the Long constructor
        // throw NumberFormatException, which becomes the cause of ConverterException.
        try
        {
            return new Long(string);
        }
        catch (NumberFormatException nfe)
        {
            throw new ConverterException(MESSAGE_KEY, nfe);
        }
    }

    public String getAsString(Object object)
    {
        if (object != null)
        {
            return ((Long) object) + "";
        }
        else
        {
            return null;
        }
    }
}
