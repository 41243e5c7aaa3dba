/*
 * Keeps exception handlers per client object: every scenario passed in is renamed by internalize,
 * which prefixes the client's class name, before it reaches the wrapped ExceptionHandlerPool.
 * Registration, removal and lookup therefore all work on prefixed names, and getExceptionHandlers
 * exposes those prefixed keys. Merging strips another client's prefix before adding this client's,
 * so handlers can move between clients.
 */
package com.zenvoto.ecommon.exceptions.handling;

import java.util.Map;

public class InternalExceptionHandlerPool implements ExceptionHandling {

	protected ExceptionHandlerPool pool = new ExceptionHandlerPool();
	protected Object client;

	/**
	 * creates a new instance of the InternalExceptionHandlerPool for the given client.
	 * @param client
	 */
	public InternalExceptionHandlerPool( Object client ) {
		this.client = client;
	}

	@Override
	public <E extends Exception, T extends Exception> ExceptionHandler<E, T> getExceptionHandler( ExceptionScenario<E, T> scenario ) {

		// The pool generalizes the prefixed name, so for client com.x.Foo a miss on
		// com.x.Foo.login tries com.x.Foo, then com.x, then com, and never a bare login.
		return pool.getExceptionHandler( scenario.internalize( client ) );
	}

	@Override
	public <E extends Exception, T extends Exception> void registerExceptionHandler( ExceptionScenario<E, T> scenario, ExceptionHandler<E, T> handler ) {

		pool.registerExceptionHandler( scenario.internalize( client ), handler );
	}

	@Override
	public <E extends Exception, T extends Exception> void unregisterExceptionHandler( ExceptionScenario<E, T> scenario ) {

		pool.unregisterExceptionHandler( scenario.internalize( client ) );
	}

	@Override
	public Map<ExceptionScenario<?, ?>, ExceptionHandler<?, ?>> getExceptionHandlers() {

		return pool.getExceptionHandlers();
	}


	@Override
	public synchronized ExceptionHandling unionExceptionHandling( ExceptionHandling handling ) {
		if ( handling != null ) {
			Map<ExceptionScenario<?,?>, ExceptionHandler<?,?>> handlers = handling.getExceptionHandlers();

			// Keys of another client's pool first lose that client's prefix, then every key gets
			// this client's prefix added.
			String other = ( handling instanceof InternalExceptionHandlerPool )
				? ExceptionScenario.internalName( ( (InternalExceptionHandlerPool)handling ).client ) + "." : null;
			for ( ExceptionScenario scen : handlers.keySet() ) {
				ExceptionScenario own = scen;
				// For example, key com.y.Bar.login from a com.y.Bar client becomes login here,
				// then com.x.Foo.login once registered.
				if ( other != null && scen.getName().startsWith( other ) )
					own = new ExceptionScenario( scen.getName().substring( other.length() ),
						scen.getHandledExceptionClass(), scen.getThrownExceptionClass() );
				this.registerExceptionHandler( own, handlers.get( scen ) );
			}
		}
		return this;
	}

	@Override
	public synchronized ExceptionHandling useExceptionHandling( ExceptionHandling handling ) {
		// A null handling leaves the new pool empty.
		this.pool = new ExceptionHandlerPool();
		unionExceptionHandling( handling );

		return this;
	}

}
