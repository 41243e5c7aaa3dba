package com.zenvoto.ecommon.exceptions.handling;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * marks a method, class or Interface with the ExceptionScenario used for exceptions thrown on invocation.
 *
 * if both a method and its class have this annotation, the method's scenario is choosen.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE, ElementType.METHOD} )
@Inherited
public @interface HandleExceptions {

	/**
	 * the scenario identifier
	 * @return the scenario name
	 */
	public String scenario();

	/**
	 * @return the Class of the occuring Exception the representing scenario contains
	 */
	public Class<? extends Exception> handledClass() default Exception.class;

	/**
	 * @return the Class of the exception thrown by a handler of the scenario
	 */
	public Class<? extends Exception> thrownClass() default Exception.class;

	public Class<?>	delegate() default Void.class;
}
