/*
 * Accepts a string as an e-mail value after a minimal '@' check and returns it unchanged;
 * formatting just casts back to String.
 */
package com.zenvoto.ecommon.converter;

public class EmailConverter extends AbstractConverter
{
    public static final String MESSAGE_KEY = "com.zenvoto.ecommon.converter.EmailConverter";

    public Object getAsObject(String string) throws ConverterException
    {
        if (empty(string))
        {
            if (getNullable())
                return null;
            else
                throw new ConverterException(MESSAGE_KEY);
        }
        int index = string.indexOf("@");
        // Only the first '@' is checked: it must exist and be neither first nor last, so "a@b"
        // passes while "@b" and "a@" fail.
        if (index == -1 || index == 0 || index == string.length() - 1)
        {
            throw new ConverterException(MESSAGE_KEY);
        }
        return string;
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
