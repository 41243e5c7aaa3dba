/*
 * Static reflection helpers: they build getter and setter names from field names and strip the
 * prefix back off, write a declared field or invoke a declared method by name after lifting access
 * checks, gather interfaces and a type annotation by walking up the class hierarchy, and find the
 * nearest stack frame outside given classes. The two accessor-name builders share getFirstToUpper,
 * and getCaller delegates to getCallerNotIn. The only shared state is the primitive-to-wrapper
 * map, filled once when the class loads.
 */
package com.zenvoto.ecommon.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReflectionsHelper {

	/**
	 * Maps all nine primitive types, void included, to their boxed wrapper classes; the static
	 * block below fills it.
	 */
	public static final Map<Class<?>, Class<?>> primitivesToWrapperTypes;
	public static final String GET = "get";
	public static final String SET = "set";
	static {
		primitivesToWrapperTypes = new HashMap<Class<?>, Class<?>>(9);
		primitivesToWrapperTypes.put(boolean.class, Boolean.class);
		primitivesToWrapperTypes.put(byte.class, Byte.class);
		primitivesToWrapperTypes.put(char.class, Character.class);
		primitivesToWrapperTypes.put(double.class, Double.class);
		primitivesToWrapperTypes.put(float.class, Float.class);
		primitivesToWrapperTypes.put(int.class, Integer.class);
		primitivesToWrapperTypes.put(long.class, Long.class);
		primitivesToWrapperTypes.put(short.class, Short.class);
		primitivesToWrapperTypes.put(void.class, Void.class);
	}

	/**
	 * @return The name of the getter method for the specified variable,
	 *         e.g. for variable "orderNumber" it will be "getOrderNumber"
	 */
	public static String getGetterMethodName(final String fieldName) {
		return new StringBuilder(GET).append(getFirstToUpper(fieldName)).toString();
	}

	/**
	 * @return The name of the setter method for the specified variable,
	 *         e.g. for variable "orderNumber" it will be "setOrderNumber"
	 */
	public static String getSetterMethodName(final String fieldName) {
		return new StringBuilder(SET).append(getFirstToUpper(fieldName)).toString();
	}

	/**
	 * @param methodName
	 *            a name of the form "getX" or "setX"
	 * @return the variable name such as "X"
	 */
	public static String getFieldName(final String methodName) {
		// Any name longer than three characters loses its first three, whatever they are;
		// "getOrderNumber" gives "OrderNumber" with its capital kept, so this does not undo
		// getGetterMethodName.
		if (methodName.length() > 3) {
			return methodName.substring(3);

		} else {
			throw new IllegalArgumentException("The methodName is assumed to have a length > 3, starting with 'get' or 'set': " + methodName);
		}
	}

	/** Merely first character to upper case and the rest like it is. */
	public static String getFirstToUpper(final String name) {
		// An empty name comes back unchanged, and a one-character name is returned upper-cased on
		// its own.
		if (name.length() > 1) {
			return Character.toUpperCase(name.charAt(0)) + name.substring(1);
		} else if (name.length() == 1) {
			return String.valueOf(Character.toUpperCase(name.charAt(0)));
		} else {
			return name;
		}
	}

	public static void inject(Object inject, String fieldName, Object value)
			throws SecurityException,
			NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass raises NoSuchFieldException; setAccessible lets private fields be written.
		Field field = inject.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(inject, value);
	}

	public static Object callMethod(Object target, String methodName,
			Class<?>[] parameterTypes, Object[] args)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Like inject, this finds only methods declared on the runtime class, and parameterTypes
		// must match the declared signature exactly.
		Method m = target.getClass().getDeclaredMethod(methodName,
				parameterTypes);
		m.setAccessible(true);
		return m.invoke(target, args);
	}

	/** @return all interfaces that the clazz implements/extends (only interfaces) */
	public static Set<Class<?>> getInterfaces(final Class<?> clazz) {
		final Set<Class<?>> interfaces = new HashSet<Class<?>>();
		// Only directly listed interfaces are added, not the interfaces those extend; the
		// recursion below climbs the superclass chain only.
		for (Class<?> itf : clazz.getInterfaces()) {
			Assertions.assertTrue(itf.isInterface());
			interfaces.add(itf);
		}
		if (clazz.getSuperclass() != null) {
			interfaces.addAll(getInterfaces(clazz.getSuperclass()));
        }
		return interfaces;
	}

	/**
	 * @return class, interface and superclass annotations.
	 */
	@SuppressWarnings("unchecked")
    public static <A extends Annotation> A getTypeAnnotations(final Class<?> clazz, final Class<A> annotationClass) {
		// Lookup order is the class's own annotation, then each direct interface depth-first in
		// declared order, then the superclass; the first match wins, and null means none was
		// found.
		A ret = clazz.getAnnotation(annotationClass);
		if (ret == null) {
			Class<?>[] interfaces = clazz.getInterfaces();
			for (int i = 0; i < interfaces.length && ret == null; i++) {
				ret = getTypeAnnotations(interfaces[i], annotationClass);
			}
		}
		if (ret == null && clazz.getSuperclass() != null) {
			ret = getTypeAnnotations(clazz.getSuperclass(), annotationClass);
		}
		return ret;
	}

    @SuppressWarnings("javadoc")
    public static StackTraceElement getCaller() {
        // Frame 1 here is getCaller itself; because ReflectionsHelper is excluded, the frame
        // returned is the code that called getCaller.
        return getCallerNotIn(ReflectionsHelper.class);
    }

    @SuppressWarnings("javadoc")
    public static StackTraceElement getCallerNotIn(final Class<?>... excludedClasses) {
        Set<String> excludes = null;
        if (excludedClasses != null && excludedClasses.length > 0) {
            excludes = new HashSet<String>(excludedClasses.length);
            for (final Class<?> c : excludedClasses) {
                excludes.add(c.getName());
            }
        } else {
            // With no exclusions, frame 1 is returned, which is the direct caller of
            // getCallerNotIn.
            excludes = Collections.emptySet();
        }
        // Frame 0 is getCallerNotIn itself, so the scan starts at 1. It stops at the last frame,
        // so if every frame is excluded that last frame is returned.
        int index = 1;
        final StackTraceElement[] stacktrace = new Throwable().getStackTrace();
        StackTraceElement caller = stacktrace[index];
        while (index < (stacktrace.length -1) && excludes.contains(caller.getClassName())) {
            index++;
            caller = stacktrace[index];
        }
        return caller;
    }
}
