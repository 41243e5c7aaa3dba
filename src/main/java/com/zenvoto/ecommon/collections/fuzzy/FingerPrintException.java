/*
 * Signals fingerprint failures, such as FuzzyFingerPrint.getInstance failing to create the
 * requested class; each constructor passes its message or cause straight to FuzzyException.
 */
package com.zenvoto.ecommon.collections.fuzzy;

/**
 * Exception class for all fingerprint related problems.
 */
public class FingerPrintException extends FuzzyException
{
    private static final long serialVersionUID = 3L;

    public FingerPrintException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public FingerPrintException(String message)
    {
        super(message);
    }

    /**
     * @deprecated
     */
    public FingerPrintException(Throwable cause)
    {
        super(cause);
    }
}
