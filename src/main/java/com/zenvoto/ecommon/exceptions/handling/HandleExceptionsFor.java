package com.zenvoto.ecommon.exceptions.handling;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * marks a type whose exception scenario is taken from another type, here calles `delegate`.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface HandleExceptionsFor {

	/**
	 * The scenario is read from this type's annotations; HandleExceptions on the annotated type
	 * itself takes precedence.
	 */
	public Class<?> value();

}
