package com.zenvoto.ecommon.exceptions.handling;

import com.zenvoto.ecommon.util.ToStringBuilder;

import java.lang.reflect.AnnotatedElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * describes a specific use scenario of some group of methods related to some types that call and implement those methods.
 *
 * what is stored here is a name together with the exception classes:
 * H)	the handled exception class - exceptions of this type occurring in the scenario are passed to the registered handler.
 * T)	the thrown exception class - the type of exception the handler may throw.
 *
 * <br/><br/>
 *
 * such an scenario is distinguished by -some name- */
public class ExceptionScenario<E extends Exception, T extends Exception> {

	/**
	 * Regular expression defining a valid Exception Scenario name. The current expression allows only word characters
	 * (letters, numbers, `_`) and the `.` as Separator. Names starting with numbers are allowed.
	 *
	 * Examples:
	 * <pre>
	 * valid                    -> invalid
	 * ----------------            ------
	 * Core.Exception.Scenario     ::SPECIAL
	 * IO                          Illegal.%Characters
	 * user5.Login                 blank double..Point.or...
	 * </pre>
	 */
	public static final String NAME_REGEX = "([\\w]+)(\\.(\\w+))*";

	/**
	 * The Name of the Scenario - this is a dot-separated String that comes closest to a class qualified name.
	 */
	protected String	name;

	/**
	 * the occurred exception's class.
	 */
	protected Class<E>	handledExceptionClass;

	/**
	 * the rethrown exception's class.
	 */
	protected Class<T>	thrownExceptionClass;

	/***
	 * the factory method for ExceptionsScenario instance.
	 */
	public static <E extends Exception, T extends Exception> ExceptionScenario<E, T> getInstance( String name, Class<E> source, Class<T> thrown ) {
		return new ExceptionScenario<E, T>( name, source, thrown );
	}

	/***
	 * the factory method for ExceptionsScenario instance with Exception as thrown exception class.
	 */
	public static <E extends Exception> ExceptionScenario<E, Exception> getInstanceWithHandledException( String name, Class<E> suitHandled ) {
		// The thrown class is fixed to Exception, matching the annotation's default, and it takes
		// part in equality.
		return new ExceptionScenario<E, Exception>( name, suitHandled, Exception.class );
	}

	/***
	 * the factory method for ExceptionsScenario instance with Exception as handled exception class.
	 */
	public static <T extends Exception> ExceptionScenario<Exception, T> getInstanceWithThrownException( String name, Class<T> suitThrown ) {
		// The handled class is Exception, so any Exception thrown in this scenario reaches its
		// handler.
		return new ExceptionScenario<Exception, T>( name, Exception.class, suitThrown );
	}

	/**
	 * the factory method for an ExceptionScenario that defines the handling for the given element.
	 *
	 * @return	the scenario (as defined by the *elem's* HandleExceptions annotation, or by the type named in its HandleExceptionsFor annotation) or null
	 */
	public static ExceptionScenario<?,?> getInstance( AnnotatedElement elem ) {
		// Returns null for a null element and for an element with neither annotation.
		if ( elem != null ) {
			HandleExceptions handling = elem.getAnnotation( HandleExceptions.class );
			HandleExceptionsFor delegate = elem.getAnnotation( HandleExceptionsFor.class );
			ExceptionScenario<?,?> scen = null;

			// HandleExceptions wins over HandleExceptionsFor; getAnnotation also returns inherited
			// class annotations.
			if ( handling != null )
				scen = getInstance( handling.scenario(), handling.handledClass(), handling.thrownClass() );
			// Reads the scenario from the delegate type's own annotations, which may themselves
			// delegate further.
			if ( scen == null && delegate != null )
				scen = getInstance( delegate.value() );

			return scen;
		} else
			return null;
	}

	/**
	 * constructor
	 *
	 * @param name	a String identifying the exception scenario
	 */
	public ExceptionScenario( String name, Class<E> source, Class<T> thrown ) {
		setName( name );
		handledExceptionClass = source;
		thrownExceptionClass = thrown;
	}

	/**
	 * names the given exception scenario
	 *
	 * @param name
	 * @throws IllegalArgumentException if the name does not match the NAME_REGEX
	 */
	protected void setName( String name ) {
		// Example: a.b_1.c passes; a..b, .a, a. and the empty name fail. A null name throws
		// NullPointerException.
		if ( !name.matches( NAME_REGEX ) )
			throw new IllegalArgumentException( "invalid name '" + name + "' for exception scenario!" );
		this.name = name;

	}

	public Class<E>	getHandledExceptionClass() {
		return handledExceptionClass;
	}

	/**
	 * retrieves the Name that is assigned to this Scenario. This will be the String defining the occurring Scenario in a class and method.
	 *
	 * @return the name
	 */
	public String	getName() {
		return name;
	}

	public Class<T>	getThrownExceptionClass() {
		return thrownExceptionClass;
	}

	/**
	 * whether the name contains a `.`, i.e. whether there is a more general scenario with the last name part removed.
	 *
	 * @return true if generalize() can be called
	 */
	public boolean isGeneralizable() {
		// Example: a.b.c is generalizable, a is not.
		return name.lastIndexOf( '.' ) != -1;
	}

	public ExceptionScenario<E,T> generalize() {
		// Example: a.b.c becomes a.b; both exception classes are kept, so pool lookups still match
		// on them.
		return new ExceptionScenario<E, T>( name.substring( 0, name.lastIndexOf( '.' ) ), handledExceptionClass, thrownExceptionClass );
	}

	public ExceptionScenario<E,T> internalize( Object of ) {
		// Example: login for a client com.x.Foo becomes com.x.Foo.login, and for a client
		// com.x.Foo$1 com.x.Foo_1.login.
		return new ExceptionScenario<E, T>( internalName( of ) + "." + getName(), handledExceptionClass, thrownExceptionClass );
	}

	/**
	 * the class name of the given client, with each character that NAME_REGEX does not allow (such as
	 * the $ of nested, anonymous and lambda classes) replaced by _.
	 */
	static String internalName( Object of ) {
		return of.getClass().getName().replaceAll( "[^\\w.]", "_" );
	}

	/**
	 * equality for a ExceptionScenario means that the names and the names of the handled and thrown
	 * exception classes are equal.
	 *
	 */
	@Override
	public boolean equals( Object that ) {
		if ( this == that )
			return true;

		// Requires the exact same class, so a subclass instance never equals a base scenario.
		if ( that == null || !getClass().equals( that.getClass() ) )
			return false;

		@SuppressWarnings("unchecked")
		ExceptionScenario<E,T> thatScenario = (ExceptionScenario<E,T>)that;

		// Class names are compared instead of Class objects, so a class loaded by another class
		// loader still matches.
		return new EqualsBuilder()
			.append( name, thatScenario.name )
			.append( handledExceptionClass.getName(), thatScenario.handledExceptionClass.getName() )
			.append( thrownExceptionClass.getName(), thatScenario.thrownExceptionClass.getName() )
			.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same three values that equals compares, as HashMap lookups in the pools
		// require.
		return new HashCodeBuilder( 383, 11 ).append( name )
			.append( handledExceptionClass.getName() )
			.append( thrownExceptionClass.getName() )
			.toHashCode();
	}

	@Override
	public String toString() {
		return ToStringBuilder.getDefaultInstance( this )
			.append( name ).append( handledExceptionClass.getSimpleName() ).append( thrownExceptionClass.getSimpleName() )
			.toString();
	}

}
