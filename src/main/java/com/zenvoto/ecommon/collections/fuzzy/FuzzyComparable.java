package com.zenvoto.ecommon.collections.fuzzy;

/**
 * To be implemented by fuzzy comparable objects.
 * The <code>compareTo</code> method is not required to be symmetrical.
 * <p>
 * <code>Yourclass.compareTo(otherInstance) &gt</code> otherInstance.compareTo(yourInstance) MAY be true or false<br>
 * <code>Yourclass.compareTo(otherInstance) == otherInstance.compareTo(yourInstance)</code> CAN be true or false<br>
 * </p>
 * asymmetry is not allowed however if the compared objects are identic
 * <p>
 * if <code>Yourclass.compareTo(otherInstance) == 1</code> then <code>otherInstance.compareTo(yourInstance)</code> must be 1 too.
 * </p>
 * @param <T> generic type
 * @see Comparable
 */
public interface FuzzyComparable<T>
{
    /**
     * Compares two objects.
     * @param that the other instance
     * @return the float value representing the compared objects
     * @throws FuzzyException in case of error
     */
    public float compareTo(T that) throws FuzzyException;
}
