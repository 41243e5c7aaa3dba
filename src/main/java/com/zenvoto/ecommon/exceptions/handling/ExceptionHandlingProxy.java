package com.zenvoto.ecommon.exceptions.handling;

import com.zenvoto.ecommon.util.Assertions;
import com.zenvoto.ecommon.util.ReflectionsHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An InvocationHandler providing implementation heritage for the general {@link ExceptionHandling} interface.
 *
 * <br/><br/>
 *
 * transparent Exception handling for an object can always be added with the following one-liner:
 * <pre>
 *   <code>
 *   P proxy = ExceptionHandlingProxy.getInstance( P target, P.class );
 *   </code>
 * </pre>
 *
 * the returned object of type P can be used as the original invokee; exceptions thrown by its methods
 * are passed to the handler registered for the method's scenario, if any, and rethrown otherwise.
 *
 *
 * @see ExceptionHandler
 * @see #invoke(Object, Method, Object[])
 *
 *
 */
public class ExceptionHandlingProxy implements InvocationHandler {

	private static final Log log = LogFactory.getLog( ExceptionHandlingProxy.class );

	/** The object for which the Exception Handling activities are made */
	private Object 	target;

	/** the Exception Handling structure used by this Proxy */
	private ExceptionHandling	handling;

	/**
	 * lifts the given object target to an Exception-Handling architecture. the proxy implements all interfaces
	 * of the target's type and ExceptionHandling itself.
	 *
	 * @param target		some object, whose exceptions can be handled by the ExceptionHandlingProxy
	 * @param interfaceClazz	the interface class <P> to be handled
	 * @return	an instance of <P> that uses the Exception Handling for <P> and <ExceptionHandling>, parameterized by <target>
	 * @throws	IllegalArgumentException if <target> is not an instance of <P>
	 */

	public static <P> P getInstance( Object target, Class<P> interfaceClazz ) {
		// Checked first, so a mismatched target fails here with a clear message instead of at the
		// cast below.
		if ( ! interfaceClazz.isInstance( target ) )
			throw new IllegalArgumentException( "target " + target + "is not of type " + interfaceClazz );

		// A proxy can only implement interfaces; ExceptionHandling is added so callers can cast
		// the proxy to it and register handlers.
		Set<Class<?>> interfaces = ReflectionsHelper.getInterfaces( target.getClass() );
		if ( !interfaces.contains( ExceptionHandling.class ) )
			interfaces.add( ExceptionHandling.class );

		/* create the Proxy */
		P proxy = interfaceClazz.cast( Proxy.newProxyInstance( target.getClass().getClassLoader(), interfaces.toArray( new Class<?>[0] ), new ExceptionHandlingProxy( target ) ) );

		/* assert that the created proxy is of all found interfaces */
		for ( Class<?> clazz : interfaces )
			Assertions.assertIsInstanceOf( proxy, clazz );

		return proxy;
	}


	/**
	 * returns the ExceptionHandling instance of the given object. If the object implements ExceptionHandling,
	 * it is simply this object, otherwise it is generated using getInstance
	 *
	 * @param target
	 * @return the ExceptionHandling of target
	 */
	public static ExceptionHandling getExceptionHandling( Object target ) {
		// Already a handling object, such as a proxy from getInstance, so no second proxy is
		// stacked on top.
		if ( target instanceof ExceptionHandling )
			return (ExceptionHandling)target;
		else
			// The proxy implements ExceptionHandling even though the target does not.
			return (ExceptionHandling)ExceptionHandlingProxy.getInstance( target, Object.class );
	}


	/**
	 * Creates a Proxy instance for a given target Object.
	 * If the target already implements ExceptionHandling, it is used as the handling,
	 * otherwise a new ExceptionHandlerPool is created.
	 *
	 * @param target
	 */
	protected ExceptionHandlingProxy( Object target ) {

		// A target that is its own ExceptionHandling keeps its handlers, so both paths of invoke
		// reach the same registrations.
		this.target = target;

		/* if the target already holds the information about Exception-handling, just use this */
		if ( target instanceof ExceptionHandling )
			handling = (ExceptionHandling)target;

		/* otherwise - as default - create an own one */
		else
			handling = new ExceptionHandlerPool();
	}

	/**
	 * delegates methods declared by ExceptionHandling to the handling, all other invocations to the target Object.
	 *
	 * @param proxy		not used
	 * @param method		the invoked method
	 * @param args			the invocation arguments
	 * @return				the result of the invocation
	 * @see 				java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 * @see ExceptionHandling
	 */
	@Override
	public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {

		/* delegate handling related stuff to the handling pool, other stuff to the target */
		if ( ExceptionHandling.class.equals( method.getDeclaringClass() ) )
			return doInvoke( handling, method, args );
		else
			return doInvoke( target, method, args );
	}

	/**
	 * invokes a method and handles any exception that occurred, if a related handler is known.
	 * If no handler is found, the exception is rethrown.
	 *
	 * @param t	the invokee
	 * @param m	the method to be invoked
	 * @param a	the invocation arguments
	 * @return the result of the invocation, or null if an exception was handled
	 */
	protected Object doInvoke( Object t, Method m, Object[] a ) throws Throwable {
		// The handling and the target receive different methods, so the invokee must declare the
		// method passed in.
		Assertions.assertIsInstanceOf( t, m.getDeclaringClass() );

		/* Invocation Execution with Exception handling.
		 *
		 * Stepps:
		 *
		 * 1)	Execute the method, unwrapping InvocationTargetException, since it wraps the real Exception
		 *
		 * 2)	if an exception occurred In the Execution of the Method:
		 *
		 *     a) 	get the associated EH and try to handle the error
		 *     b)	if no handling occurred, rethrow it
		 *
		 * 3)	return the result (which is null if an Exception occurred)
		 */

		Object res = null;
		// Only the first failure of this call is kept; the scenario and handler are chosen after
		// the call returns.
		Throwable ex = null;
		ExceptionScenario<?,?> fitting = null;
		try {
			log.trace( "pre " + t.getClass().getSimpleName() + "." + m.getName() + "(" + ( a == null ? "" : " " + Arrays.toString( a ) + " " ) + ")" );
			// Reflection wraps whatever the method throws in InvocationTargetException; it is
			// unwrapped below so handlers see the real exception.
			res = m.invoke( t, a );

		} catch ( InvocationTargetException ite ) {
			// unwrap the exception thrown by the invoked method
			ex = ite.getCause() != null ? ite.getCause() : ite;

		} catch ( Exception e ) {
			// the invocation itself failed
			ex = e;
		}
		log.trace( "post " + t.getClass().getSimpleName() + "." + m.getName() + "(" + ( a == null ? "" : " " + Arrays.toString( a ) + " " ) + ")" );

		if ( ex != null ) {
			log.debug( "exception on " + t.getClass().getSimpleName() + "." + m.getName() + "(" + ( a == null ? "" : " " + Arrays.toString( a ) + " " ) + "): " + ex );
			// Resolved per failing call from annotations on the target's runtime class, not on the
			// proxied interface.
			fitting = getScenario( t, m );
			handle( fitting, ex );
		}

		// Null when a handler swallowed the exception; for a primitive return type the proxy then
		// throws NullPointerException.
		return res;
	}

	/**
	 * returns the most fitting ExceptionScenario for invoking method m on type t: the one annotated on the
	 * method of t's class, otherwise the one annotated on t's class, otherwise null.
	 *
	 * @param t	the invokee
	 * @param m	the method to be invoked
	 * @return the scenario, or null
	 */
	protected ExceptionScenario<?,?> getScenario( Object t, Method m ) {
		ExceptionScenario<?,?> fitting = null;
		if ( m != null ) {

			/* search the scenario of the method as defined on the (dynamic) target type */
			try {
				// Looked up on the runtime class so annotations on the implementing method count;
				// getMethod finds public methods only.
				Method mDefining = t.getClass().getMethod( m.getName(), m.getParameterTypes() );
				fitting = ExceptionScenario.getInstance( mDefining );
			} catch ( Exception e ) {
				// A failed lookup is only logged; the class-level scenario is still tried.
				log.warn( "Cannot access method " + m.getName() + "of type " + t.getClass().getSimpleName() + ": " + e.getMessage(), e );
			}

			// HandleExceptions is Inherited, so a superclass's class-level scenario also applies
			// here.
			if ( fitting == null ) {

				/* fall back to the scenario of the target type */
				fitting = ExceptionScenario.getInstance( t.getClass() );
			}
		}

		// Null when m is null or nothing is annotated; the exception is then rethrown unhandled.
		return fitting;
	}

	/**
	 * handles the invoked exception by using the registered handler for scenario, or rethrows it
	 * if there is no such handler.
	 * @param	scenario	the scenario in which the given exception arised
	 * @param	th	the occurred exception
	 *
	 */
	protected <H extends Exception, I extends Exception> void handle( ExceptionScenario<H,I> scenario, Throwable th ) throws Throwable {

		ExceptionHandler<H,I> handler = null;
		// Handled classes extend Exception, so an Error, or an exception of another type, is
		// always rethrown without a handler.
		if ( scenario != null && scenario.getHandledExceptionClass().isInstance( th ) ) {

			// The lookup falls back through shorter dotted names, so a handler for a prefix
			// scenario also applies.
			handler = handling.getExceptionHandler( scenario );

			if ( handler != null ) {

				/* actually handle the thrown exception; exceptions thrown by the handler are propagated */
				handler.handleException( scenario.getHandledExceptionClass().cast( th ) );

				// Returning normally swallows the exception; a handler must throw to let one
				// propagate.
				return;
			}
		}
		/* no handler found - simply rethrow it */
		throw th;
	};

}
