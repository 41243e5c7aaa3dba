/*
 * Marks a class at runtime as a configuration declaration and tells ClassConfigurationDeclaration
 * how to read its constants.
 */
package com.zenvoto.ecommon.prefs.config.declaration;

import com.zenvoto.ecommon.prefs.config.Configuration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for configuration declarations (i.e. a Java class containing settings for some configuration).
 **/
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface DeclareConfiguration
{
    public String name();
    public Configuration.Type type() default Configuration.Type.FALLBACK_DEFAULT;
    /**
     * Name of the field holding a String[] of constant names to skip; the two suffixes mark
     * default-value and fallback constants.
     */
    public String excludedNames() default "EXCLUDED_NAMES";
    public String defaultSuffix() default "_DEFAULT";
    public String fallbackSuffix() default "_FALLBACK";
}
