package com.zenvoto.ecommon.exceptions.handling;

/**
 * a simple factory for ExceptionScenario's that always are returning scenarios with the same handled and thrown exception types
 *
 * @param <E>
 * @param <T>
 */
public class ExceptionHandlingFactory<E extends Exception, T extends Exception> {

	/**
	 * Shared by every scenario this factory makes, so two of them are equal exactly when their
	 * names match.
	 */
	private Class<E>	handledExceptionClass;
	private Class<T>	thrownExceptionClass;

	public static <E extends Exception,T extends Exception>	ExceptionHandlingFactory<E,T> getInstance( Class<E> source, Class<T> thrown ) {
		return new ExceptionHandlingFactory<E,T>( source, thrown );
	}

	public ExceptionHandlingFactory( Class<E> handledExceptionClass, Class<T> thrownExceptionClass ) {
		this.handledExceptionClass = handledExceptionClass;
		this.thrownExceptionClass = thrownExceptionClass;
	}

	/**
	 * returns an ExceptionScenario instance with the given name and this factory's handled and thrown exception types.
	 *
	 * @return	the according exception hanler scenario
	 */
	public ExceptionScenario<E,T> getScenarioInstance( String method ) {

		// The name must match ExceptionScenario.NAME_REGEX, otherwise IllegalArgumentException is
		// thrown.
		return new ExceptionScenario<E,T>( method, handledExceptionClass, thrownExceptionClass );
	}

}
