package com.zenvoto.ecommon.collections.fuzzy;

/**
 * To be implemented by comparator objects that can deliver a single float value on the comparisson of two objects.
 * <p>
 * if <code>sim == compare(this, that)</code> sim is used to deliver the following information:
 * </p>
 * <ul>
 * <li><code>sim &lt 0</code> means that it is unclear</li>
 * <li><code>sim == 0</code> means that the objects are never related</li>
 * <li><code>sim == 1</code> means that the objects must be the same</li>
 * <li><code>sim &gt 1</code> means that it is unclear</li>
 * <li><code>sim &lt 0.4</code> means that it is unlikely related</li>
 * <li><code>sim &gt 0.9</code> means that it is likely that the objects are similiar (compare the underlying content)</li>
 * <li><code>0.4 &lte; sim &lte; 0.9</code> means that you can discard/pool potentially similar objects with an advanced algorithm.</li>
 * </ul>
 * @param <T> generic type
 */
public interface FuzzyComparator<T>
{
    /**
     * Compares two objects.
     * @param one one instance
     * @param two the other instance
     * @return the float value representing the compared objects
     * @throws FuzzyException in any case of error
     */
    public float compare(T one, T two) throws FuzzyException;
}
