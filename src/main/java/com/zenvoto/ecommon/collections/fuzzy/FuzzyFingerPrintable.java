package com.zenvoto.ecommon.collections.fuzzy;

/**
 * defines the fuzzy finger printable contract.
 * <p>
 * To be implemented by classes that deliver a content that wish to deliver a {@link FuzzyFingerPrint} implementation to make that content
 * fuzzy readable.
 * </p>
 */
public interface FuzzyFingerPrintable<T>
{

    /**
     * Returns the FuzzyFingerPrint for the content of this class.
     * <p>
     * The class shall provide a missing content, if the implementing class is using lazy instatiation.
     * </p>
     * @return the fuzzy fingerprint representation of the content that this class delivers.
     * @throws FingerPrintException if something goes wrong
     */
    public abstract FuzzyFingerPrint<T> getFingerprint() throws FingerPrintException;

}
