package com.zenvoto.ecommon.collections.fuzzy;

import com.zenvoto.ecommon.exceptions.EmaException;

/**
 * general class of exceptions processing fuzzy relationships of instances.
 */
public class FuzzyException extends EmaException
{
    private static final long serialVersionUID = 3L;

    /**
     * use constructors with cause.
     * @deprecated
     */
    public FuzzyException()
    {
    }

    /**
     * This is the base type thrown by FuzzyComparable.compareTo and FuzzyComparator.compare, so
     * catching it covers every exception in this package.
     */
    public FuzzyException(String msg, Throwable t)
    {
        super(msg, t);
    }

    public FuzzyException(String msg)
    {
        super(msg);
    }

    /**
     * @deprecated
     */
    public FuzzyException(Throwable t)
    {
        super(t);
    }
}
