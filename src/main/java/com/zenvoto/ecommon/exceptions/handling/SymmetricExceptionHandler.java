package com.zenvoto.ecommon.exceptions.handling;

/**
 * an extension of an {@link ExceptionHandler} which has the same thrown and handled Exception type
 *
 *
 * @param <E>
 */
public interface SymmetricExceptionHandler<E extends Exception>	extends ExceptionHandler<E,E> {

}
