/*
 * Passes strings through unchanged in both directions; only empty input needs special handling.
 */
package com.zenvoto.ecommon.converter;

public class StringConverter extends AbstractConverter
{
    private static final String MESSAGE_KEY = "com.zenvoto.ecommon.converter.StringConverter";

    public Object getAsObject(String string) throws ConverterException
    {
        if (!empty(string))
        {
            return string;
        }
        else
        {
            // Null and "" are treated alike: they give null when nullable, and otherwise
            // ConverterException with the message key.
            if (getNullable())
                return null;
            else
                throw new ConverterException(MESSAGE_KEY);
        }
    }

    public String getAsString(Object object) throws ConverterException, ClassCastException
    {
        if (object != null)
        {
            return (String) object;
        }
        else
        {
            return null;
        }
    }
}
