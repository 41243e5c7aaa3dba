package com.zenvoto.ecommon.exceptions.handling;

import java.util.Map;

/**
 * OO adapter for handling arbitrary exceptions. The object maps exception scenarios to the handlers
 * that deal with exceptions occurring in them.
 *
 * there are exceptions of three different type/status:
 *
 * S - the source exception occurring in the method to be invoked
 * H - the handled exception (usually the same as the source exception - same type, same instance)
 * T - the exception thrown by the registered handler
 *
 * @see ExceptionScenario
 *
 */
public interface ExceptionHandling {

	/**
	 * gets the exception handler for a scenario. If there is no handler for the scenario `someScenarios.someTypes.someMethod`
	 * the handling objects searches for a handler for someScenario.someTypes, and if this does not exist, for someScenario`. If this
	 * is not found, `null` is returned.
	 *
	 * @param scenario
	 * @return the handler, or null
	 */
	public <E extends Exception,T extends Exception> ExceptionHandler<E,T> getExceptionHandler( ExceptionScenario<E, T> scenario );

	/**
	 * returns the internal pool used for storing handler's. The returned Map is immutable, but contains handles
	 * that are modifiable!
	 *
	 * <br/><br/>
	 *
	 * @return a map containing all scenarios with their registered handlers. The map cnanot be changed by the client .
	 */
	public Map<ExceptionScenario<?,?>,ExceptionHandler<?,?>> getExceptionHandlers();


	/**
	 * registers an ExceptionHandler for ExceptionScenario.
	 * @param scenario
	 * @param handler
	 */
	public <E extends Exception,T extends Exception> void registerExceptionHandler( ExceptionScenario<E,T> scenario, ExceptionHandler<E,T> handler );

	/**
	 * removes the registered ExceptionHandler for scenario, if any.
	 * @param scenario
	 */
	public <E extends Exception,T extends Exception> void unregisterExceptionHandler( ExceptionScenario<E,T> scenario );

	/**
	 * adds all handlers of other to this object.
	 *
	 * @param other	some ExceptionHandling whose handlers are taken over
	 */
	public ExceptionHandling unionExceptionHandling( ExceptionHandling other );

	/**
	 * replaces the handlers of this object with those of other.
	 *
	 * @param other
	 */
	public ExceptionHandling useExceptionHandling( ExceptionHandling other );
}
