package com.zenvoto.ecommon.collections.fuzzy;

/**
 * General exception class for all exceptions related to the fuzzy comparison.
 */
public class FuzzyComparisonException extends FuzzyException
{
    private static final long serialVersionUID = 3L;

    /**
     * use constructors with cause.
     * @deprecated
     */
    public FuzzyComparisonException()
    {
    }

    public FuzzyComparisonException(String msg, Throwable t)
    {
        super(msg, t);
    }

    public FuzzyComparisonException(String msg)
    {
        super(msg);
    }

    /**
     * @deprecated
     */
    public FuzzyComparisonException(Throwable t)
    {
        // Deprecated; the constructors that take a message give the exception readable text of its
        // own.
        super(t);
    }
}
