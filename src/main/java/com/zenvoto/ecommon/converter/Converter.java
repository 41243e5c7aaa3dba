package com.zenvoto.ecommon.converter;

/**
 * This interface defines conversion of objects from their String representations back and forth.
 */
public interface Converter
{
    /**
     * Converts a String into an Object required by the implementation.
     * @param string the String to convert into the required Object
     * @return the converted object instance in case of simple string representation, the object is imutable
     * @throws ConverterException in case of any error
     */
    Object getAsObject(String string) throws ConverterException;

    /**
     * Converts an Object instance into a String representation.
     * @param object the instance to convert
     * @return the String used to reflect this converted instance
     * @throws ConverterException in case of any format exception
     * @throws ClassCastException if the wrong object type is used.
     */
    String getAsString(Object object) throws ConverterException, ClassCastException;

    /**
     * sets the flag if <code>null</code> values are accepted.
     * <p>
     * Note: It is up to the implementations how this flag will be evaluated
     * </p>
     * @param nullable set to <code>true</code> if the converter has to set <code>null</code> values
     *
     */
    void setNullable(boolean nullable);

    /**
     * gets the flag if <code>null</code> values are accepted.
     * <p>
     * Note: It is up to the implementations how this flag will be evaluated
     * </p>
     * @return <code>true</code> if the converter has to set <code>null</code> values
     */
    boolean getNullable();
}
