package com.zenvoto.ecommon.exceptions.handling;

/**
 * wrapper for handlers of exceptions thrown for some ExceptionScenario. For each ExceptionScenario,
 * at most one ExceptionHandler is registered.
 *
 * the handleException method may rethrow the handled exception, or throw a different exception.
 *
 *
 */
public interface ExceptionHandler<E extends Exception, T extends Exception> {

	/**
	 * handles the given exception.
	 *
	 * @param exception
	 * @throws T
	 * @see ExceptionScenario
	 */
	public void handleException( E exception ) throws T;

}
