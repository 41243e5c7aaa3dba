/*
 * Holds the nullable flag shared by converters, plus an empty test that treats null and the empty
 * string alike.
 */
package com.zenvoto.ecommon.converter;

public abstract class AbstractConverter implements Converter
{   
    private boolean nullable;

    public boolean getNullable()
    {
        return nullable;
    }

    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }

    public boolean empty(String str)
    {
        return str == null ||  "".equals(str);
    }
}
