package com.zenvoto.ecommon.exceptions;

import com.zenvoto.ecommon.exceptions.handling.ExceptionHandler;
import com.zenvoto.ecommon.exceptions.handling.ExceptionHandling;
import com.zenvoto.ecommon.exceptions.handling.ExceptionHandlingProxy;
import com.zenvoto.ecommon.exceptions.handling.ExceptionScenario;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.LogFactory;

/***
 * utility class targeted at handling of any kind of Exception
 *
 *
 */
public class Exceptions {

	public static final String SCENARIO_RUNTIME_DEFAULT_NAME = "runtime.default";

	/**
	 * Catches RuntimeException and may throw RuntimeException; it only equals scenarios declared
	 * with exactly these two classes.
	 */
	public static final ExceptionScenario<RuntimeException, RuntimeException> SCENARIO_RUNTIME_DEFAULT =
	ExceptionScenario.getInstance(SCENARIO_RUNTIME_DEFAULT_NAME, RuntimeException.class, RuntimeException.class);

	/**
	 * returns the stacktrace of given exception as a String. If you have a Throwable t,
	 * this is equivalent to tracing directly to the console and copying the printed trace.
	 *
	 * @param t	some Throwable object, throwable etc.
	 * @return the printed stacktrace
	 */
	public static String getStackTrace( Throwable t ) {
		// Rejected up front so the failure message states the reason.
		if ( t == null )
			throw new NullPointerException( "cannot print stacktrace of NULL-throwable!" );

		StringWriter sw = new StringWriter();
		// Autoflush is on and both writers are flushed before reading, so the whole trace is in
		// the buffer.
		PrintWriter pw = new PrintWriter( sw, true );
		t.printStackTrace( pw );
		pw.flush();
		sw.flush();
		return sw.toString();
	}

	/**
	 * returns a Runnable that ignores all RuntimeExceptions thrown during execution.
	 * the resulting Runnable is to log these exceptions on ERROR level.
	 *
	 * @param runnable
	 * @param callerClass the class used for logging
	 * @return the wrapping Runnable
	 */
	public static Runnable getRunnableIgnoringRuntimeExceptions( Runnable runnable, final Class<?> callerClass ) {
		// The parameter is replaced by the proxy; only the returned object has the logging
		// handler, not the runnable passed in.
		runnable = ExceptionHandlingProxy.getInstance( runnable, Runnable.class );
		// The proxy implements ExceptionHandling, so this returns the proxy itself and registers
		// on its own pool.
		ExceptionHandling h = ExceptionHandlingProxy.getExceptionHandling( runnable);
		ExceptionHandler<RuntimeException,RuntimeException> ignore = new ExceptionHandler<RuntimeException,RuntimeException>(){
			@Override
			public void handleException( RuntimeException rte ) {
				LogFactory.getLog( callerClass ).error( "ignoring UNEXPECTED runtime exception: " + rte, rte );
			}
		};
		// Applies only when the runnable's run method or class is annotated with runtime.default
		// or a dotted name below it.
		h.registerExceptionHandler( SCENARIO_RUNTIME_DEFAULT, ignore );
		return runnable;
	}
}
