package com.zenvoto.ecommon.exceptions.handling;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Thread-safe map from scenario to handler, with at most one handler per scenario.
 */
public class ExceptionHandlerPool implements ExceptionHandling {

	/**
	 * the internal pool usded for storing handlers. Since Map is not typed, matching types are ensured by code.
	 */
	protected volatile	Map<ExceptionScenario<?,?>, ExceptionHandler<?,?>>	pool = Collections.synchronizedMap( new HashMap<ExceptionScenario<?,?>, ExceptionHandler<?,?>>() );

	@Override
	public <E extends Exception,T extends  Exception> ExceptionHandler<E,T> getExceptionHandler( final ExceptionScenario<E,T> scenario ) {
		/* if there is no ExceptionHandler registered for the given ExceptionScenario, the one registered
		 * for the scenario (recursively) without last-part (.<string> ) is used.
		 * if no matching exception handler is present, `null` is returned */

		ExceptionHandler<E,T> h = (ExceptionHandler<E, T>) pool.get(scenario);
		// Example: with nothing under a.b.c, a.b and then a are tried; handled and thrown classes
		// must match too.
		if( h == null && scenario.isGeneralizable() )
			h = getExceptionHandler( scenario.generalize() );
		return h;
	}

	@Override
	public Map<ExceptionScenario<?,?>,ExceptionHandler<?,?>>	getExceptionHandlers() {
		return Collections.unmodifiableMap( pool );
	}

	@Override
	public <E extends Exception,T extends  Exception> void registerExceptionHandler( ExceptionScenario<E,T> scenario, ExceptionHandler<E,T> eh ) {
		// Replaces any handler registered for an equal scenario.
		pool.put( scenario, eh );
	}

	@Override
	public <E extends Exception,T extends  Exception> void unregisterExceptionHandler( ExceptionScenario<E,T> scenario ) {
		pool.remove( scenario );
	}

	@Override
	public ExceptionHandling unionExceptionHandling( ExceptionHandling otherHandling ) {
		// Entries from otherHandling override existing ones for equal scenarios.
		pool.putAll( otherHandling.getExceptionHandlers() );

		return this;
	}

	@Override
	public synchronized ExceptionHandling useExceptionHandling( ExceptionHandling otherHandling ) {
		// A copy, as getExceptionHandlers is read-only, so this pool still takes registrations.
		pool = Collections.synchronizedMap( new HashMap<ExceptionScenario<?,?>, ExceptionHandler<?,?>>( otherHandling.getExceptionHandlers() ) );

		return this;
	}

}
