package com.zenvoto.ecommon.collections.fuzzy;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a fuzzy fingerprint class.
 * The fuzzy fingerprint pattern allows to group similar objects. Imagine that this class provides a special hash key that is holding 
 * a content wich decreases in similarity while only changing a minor part of the content. This should not result in a totally different
 * hash value, but in a change of the hash value. The amount of changes results in a different value. e.g. by summing up and dividing the hash values.
 * <p>
 * The fingerprints needs to implement the {@link #equals(Object)} and {@link #hashCode()} contracts (you can use the already implemented ones).<br />
 * To provide an efficient {@link #equals(Object)} implementation you can lookup the hash code (using {@link #hashCode()}).
 * Once the hash code is found, you can start a fuzzy comparison with other fingerprints than can be found under the hash code.
 * </p>
 * @param <T> the generic type that is compared, the constraint of {@link FuzzyComparable} is currently not used for
 * generics, but it must be used for the underlying fuzzy fingerprint implementation.
 */
public abstract class FuzzyFingerPrint<T> implements FuzzyComparable<FuzzyFingerPrint<T>>, FuzzyComparator<FuzzyFingerPrint<T>>, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * The logger is static, so it is not written out with a serialized fingerprint.
     */
    private static Log log = LogFactory.getLog(FuzzyFingerPrint.class);

    /**
     * the fingerprinted content
     */
    protected T content;

    /**
     * provides the instance of a fuzzy finger print for the content given.
     * @param <T> generic type of the content that the fingerprint represents
     * @param refClazz the FuzzyFingerPrint class that shall be created the result will be assignable to it.
     * @param content the content that the fingerprint is created for
     * @return the FuzzyFingerPrint that has been instatiated and initialised
     * @throws FingerPrintException if the instantiation or initialisation fails
     */
    public static <T> FuzzyFingerPrint<T> getInstance(Class<? extends FuzzyFingerPrint<T>> refClazz, T content) throws FingerPrintException
    {
        // Null content is rejected before instantiating, so init never runs without content. This
        // NullPointerException is thrown as is, not wrapped.
        if (content == null)
        {
            throw new NullPointerException("Content passed to Fingerprint is null");
        }
        FuzzyFingerPrint<T> instance;
        try
        {
            // Needs an accessible no-argument constructor. Any failure, including an abstract
            // class, a constructor that throws, or a null refClazz, is logged and rethrown as
            // FingerPrintException.
            instance = refClazz.newInstance();
        }
        catch (Exception e)
        {
            String msg = "Cannot instantiate fuzzy fingerprint for class " + refClazz;
            log.warn(msg, e);
            throw new FingerPrintException(msg, e);
        }
        // Content must be assigned before init, because init derives the fingerprint fields from
        // it. Exceptions thrown by init are not wrapped.
        instance.content = content;
        instance.init();
        return instance;
    }

    /**
     * provides the content that the fingerprint represents
     * @return the content that the fingerprint represents.
     */
    public T getContent()
    {
        return content;
    }

    /**
     * initializes the footprint instance returned by {@link #getInstance(Class, Object)}.
     * <p>
     * This methods shall initialise all footprint fields based on the stored content and the algorithm
     * that is generating the footprint.
     * </p>
     * @throws NullPointerException if no content has been assigned
     */
    protected abstract void init() throws NullPointerException;

    /**
     * provides the similiarity of two fuzzy objects.
     * @param one the one fuzzy object
     * @param two the other fuzzy object
     * @return a value that descibes the similiarity (see {@link FuzzyComparator}).
     */
    public abstract float compare(FuzzyFingerPrint<T> one, FuzzyFingerPrint<T> two);

    /**
     * provides the similiarity of two fuzzy objects.
     * @param other the other fuzzy object
     * @return a value that descibes the similiarity (see {@link FuzzyComparator}).
     */
    public abstract float compareTo(FuzzyFingerPrint<T> other);

}
