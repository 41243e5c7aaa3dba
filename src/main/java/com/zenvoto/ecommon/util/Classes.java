package com.zenvoto.ecommon.util;

import java.lang.reflect.Constructor;

public class Classes {

	/**
	 * Fluent builder for Classes.newInstance. Set forName, optionally useConstructor and
	 * withParams, then call newInstance. Failures are reported as E.
	 */
	public static class Instantiator<C,E extends Exception> {
		private String className;
		private Class<C> type;
		private Class<E> exceptionClass;
		private Class<?>[] constructorParamTypes = null;
		private Object[] constructorParams = null;

		public Instantiator(Class<C> type, Class<E> exceptionClass){
			this.type = type;
			this.exceptionClass = exceptionClass;
		}
		public Instantiator<C,E> forName(String className) throws IllegalArgumentException{
            if (className== null || className.isEmpty()){
                throw new IllegalArgumentException("invalid className: " + className);
            }
			this.className = className;
			return this;
		}
		public Instantiator<C,E> useConstructor(Class<?>... paramTypes) throws IllegalArgumentException{
			// Types and values must both be set or both be null. Each setter checks against
			// whatever the other one has already set.
			if (paramTypes == null && constructorParams != null){
				throw new IllegalArgumentException("constructor param types are null and the corresponding param values are not!");
			}
			constructorParamTypes = paramTypes;
			return this;
		}
		public Instantiator<C,E> withParams(Object... params) throws IllegalArgumentException, IllegalStateException{
			if (params == null && constructorParamTypes != null){
				throw new IllegalStateException("constructor param values are null and the corresponding abstract param types are not!");
			}
			constructorParams = params;
			return this;
		}
		public C newInstance() throws E {
			// Without parameter values the no-arg constructor is used, even if constructor types
			// were set.
			if (constructorParams == null) {
				return Classes.newInstance(className, type, exceptionClass);
			} else {
				return Classes.newInstance(className, type, exceptionClass, constructorParamTypes, constructorParams);
			}
		}


	}

	public static <C,E extends Exception> Instantiator<C,E> instantiator(Class<C> type, Class<E> exceptionType){
		return new Instantiator<C,E>(type, exceptionType);
	}



	/**
	 * Instantiates a class witout parameters in its default constructor.
	 *
	 * @param className class to instance
	 * @param superType type the instanceable should have
	 * @param exceptionClass exception type thrown if type is not instanceable
	 * @return instance of className
	 * @throws E if className is not a subclass type or not instanceable
	 * @throws IllegalArgumentException if error on creating an exception of type exception
	 */
	public static <E extends Exception, S> S newInstance(String className, Class<S> superType, Class<E> exceptionClass) throws E, IllegalArgumentException {
		try {
			Class<?> clazz = Class.forName(className);
			// asSubclass throws ClassCastException if the class is not a subtype of superType.
			// Like every other failure here, it is wrapped into E.
			Class<? extends S> interClass = clazz.asSubclass(superType);
			return interClass.newInstance();
		} catch (Exception e) {
			E toBeThrown = null;
			try {
				// E needs a public (String, Throwable) constructor. Otherwise
				// IllegalArgumentException is thrown instead of E.
				Constructor<E> constructor = exceptionClass.getConstructor(String.class, Throwable.class);
				toBeThrown = constructor.newInstance("Was not able to instance class '"
								+ className + "' as a subtype of '" + superType + "': " + e, e);
			} catch (Exception e1){
				throw new IllegalArgumentException("Was not able to instance and throw exception of class " + Classes.getSimpleName(exceptionClass) + ": " + e1, e1);
			}
			if (toBeThrown != null){
				throw toBeThrown;
			}

			Assertions.fail("must never be reached!"); // program should throw the right type of exception and never reach this line.
			return null;
		}
	}
	/**
	 * Instantiates a class using the constructor matching the given parameter types.
	 *
	 * @param className class to instance
	 * @param superType type the instanceable should have
	 * @param exceptionClass exception type thrown if type is not instanceable
	 * @param constructorParams parameter types to select the right construsctor
	 * @param params constructor parameter values for the instantiation
	 * @return instance of className
	 * @throws E if className is not a subclass type or not instanceable
	 * @throws IllegalArgumentException if error on creating an exception of type exception
	 */
	public static <E extends Exception, S> S newInstance(String className, Class<S> superType, Class<E> exceptionClass, Class<?>[] constructorParams, Object[] params) throws E, IllegalArgumentException {
		// A null or empty type list falls back to the no-arg constructor and ignores params.
		if (constructorParams == null || constructorParams.length == 0){
			return newInstance(className, superType, exceptionClass);
		}
		try {
			Class<?> clazz = Class.forName(className);
			Class<? extends S> interClass = clazz.asSubclass(superType);
			// getConstructor finds only public constructors whose declared parameter types match
			// exactly.
			Constructor<? extends S> constructor = interClass.getConstructor(constructorParams);
			return constructor.newInstance(params);
		} catch (Exception e) {
			E toBeThrown = null;
			try {
				Constructor<E> constructor = exceptionClass.getConstructor(String.class, Throwable.class);
				toBeThrown = constructor.newInstance("Was not able to instance class '"
								+ className + "' as a subtype of '" + superType + "' using constructor(" +
									constructorParams +
								") with params( " + params + "):" + e,
							e);
			} catch (Exception e1){
				throw new IllegalArgumentException("Was not able to instance and throw exception of class " + Classes.getSimpleName(exceptionClass) + ": " + e1, e1);
			}
			if (toBeThrown != null){
				throw toBeThrown;
			}

			Assertions.fail("must never be reached!"); // program should throw the right type of exception and never reach this line.
			return null;
		}
	}

	/**
	 * This method checks that the castee is an instance of the concrete being casted to and returns
	 * the castee.
	 *
	 * @param castee
	 * @param concreteClass
	 * @return castee if it is instance of concreteClass
	 */
	public static <S,T extends S> T cast(S castee, Class<T> concreteClass) {
		// A castee that is not a concreteClass instance fails with AssertionError, not
		// ClassCastException.
		Assertions.assertIsInstanceOf(castee, concreteClass);
		return concreteClass.cast(castee);
	}

	/**
	 * Returns the simple name of a {@link Class} or the string "null" in case clazz==null.
	 * This is just a null-safe version of {@link Class#getSimpleName()}.
	 * @param clazz
	 * @return simple name of class or "null"
	 */
	public static String getSimpleName(Class<?> clazz){
		return clazz == null ? "null" : clazz.getSimpleName();
	}
	/**
	 *  This is just a null safe version of  {@link Class#getSimpleName()} for variable list of classes.
	 * @param classes
	 * @return simple name list of the classes.
	 */
	public static String getSimpleNames(Class<?>... classes){
		// The result is wrapped in square brackets by CollectionToStringBuilder. Null classes
		// appear as "null".
		ToStringBuilder tsb = new CollectionToStringBuilder();
		for (Class<?> c : classes) {
			tsb.append(getSimpleName(c));
		}
		return tsb.toString();
	}
	/**
	 * Returns the name of a {@link Class} or the string "null" in case clazz==null.
	 * This is just a null-safe version of {@link Class#getName()}.
	 * @param clazz
	 * @return name of class or "null"
	 */
	public static String getName(Class<?> clazz){
		return clazz == null ? "null" : clazz.getName();
	}
	/**
	 * This is just a null safe version of  {@link Class#getName()} for a variable list of classes.
	 * @param classes
	 * @return list of class names
	 */
	public static String getNames(Class<?>... classes){
		ToStringBuilder tsb = new CollectionToStringBuilder();
		for (Class<?> c : classes) {
			tsb.append(getName(c));
		}
		return tsb.toString();
	}

	/**
	 * This method does the same as {@link Class#forName(String)} but fails with an
	 * {@link AssertionError} instead of a checked exception if className is not found.
	 * @param className
	 * @return {@link Class}
	 */
	public static Class<?> forName(String className){
		try {
			// Loads through the class loader of Classes.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// fail always throws, so the return only satisfies the compiler.
			Assertions.fail("class " + className + "not found: " + e);
			return null;
		}
	}

}
