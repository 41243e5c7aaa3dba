/*
 * Maps a requested class to a converter: Long and String are supported, and any other class raises
 * ConverterException naming it.
 */
package com.zenvoto.ecommon.converter;

public class ConverterFactory
{
    private static final ConverterFactory ME = new ConverterFactory();

    public Converter getConverter(Class type) throws ConverterException
    {
        // Exact class match, so primitive long.class is rejected; each call builds a fresh
        // converter, so setting nullable affects only that caller.
        if (type.equals(Long.class))
        {
            return new LongConverter();
        }
        else if (type.equals(String.class))
        {
            return new StringConverter();
        }
        throw new ConverterException("No converter for type '" + type.getName() + "' found.");
    }

    public Converter getConverter(Class type, boolean nullable) throws ConverterException
    {
        Converter c = getConverter(type);
        c.setNullable(nullable);
        return c;
    }

    public static ConverterFactory instance()
    {
        return ME;
    }
}
