/*
 * Covers the reflection utilities. Classes builds instances by class name, through a fluent
 * instantiator or a static newInstance, and reports failures as an exception class the caller
 * chooses. ReflectionsHelper derives accessor names, collects interfaces and annotations, and
 * reaches private members. Assertions throws AssertionError on empty or mistyped values. The
 * nested Stored, Base and Derived types give the reflection tests a known hierarchy: an annotated
 * interface, a private field and method, and a subclass that adds Serializable.
 */
package com.zenvoto.ecommon.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.zenvoto.ecommon.text.TextProcessingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

import javax.persistence.Entity;

import org.testng.annotations.Test;

public class ClassesTest {

	@Entity
	interface Stored {
	}

	static class Base implements Stored {
		/**
		 * Private and read by shout, so injecting a new value shows up in shout's result.
		 */
		private String secret = "old";

		private String shout(String s) {
			return s.toUpperCase() + secret;
		}
	}

	static class Derived extends Base implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void instantiatesWithAndWithoutConstructorParameters() throws Exception {
		// Without useConstructor the no-argument constructor is used, giving an empty ArrayList.
		List<String> empty = Classes.instantiator(List.class, TextProcessingException.class)
				.forName("java.util.ArrayList").newInstance();
		assertTrue(empty instanceof ArrayList && empty.isEmpty());

		// useConstructor picks the constructor by parameter types and withParams supplies the
		// arguments, here StringBuilder(String).
		CharSequence sb = Classes.instantiator(CharSequence.class, TextProcessingException.class)
				.forName("java.lang.StringBuilder").useConstructor(String.class).withParams("abc").newInstance();
		assertEquals(sb.toString(), "abc");
	}

	@Test
	public void failuresAreReportedAsTheRequestedException() {
		// Both a class that does not implement the requested type and a class that does not exist
		// must fail with a message naming the class.
		String[][] cases = { { "java.lang.String", "java.util.List" }, { "no.such.Clazz", "java.util.List" } };
		for (String[] c : cases) {
			try {
				Classes.newInstance(c[0], List.class, TextProcessingException.class);
				fail("instantiated " + c[0]);
			}
			catch (TextProcessingException expected) {
				assertTrue(expected.getMessage().contains(c[0]), expected.getMessage());
			}
		}
		try {
			// No StringBuilder constructor takes a Long, so the lookup fails and is reported as
			// the requested exception.
			Classes.newInstance("java.lang.StringBuilder", CharSequence.class, TextProcessingException.class,
					new Class<?>[] { Long.class }, new Object[] { 1L });
			fail("no StringBuilder(Long)");
		}
		catch (TextProcessingException expected) {
		}
		try {
			// an exception class without a (String, Throwable) constructor cannot be thrown
			Classes.newInstance("no.such.Clazz", List.class, InterruptedException.class);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		catch (InterruptedException e) {
			fail("InterruptedException has no (String, Throwable) constructor", e);
		}
		try {
			// Passing a null params array, with no class chosen yet, ends in
			// IllegalStateException.
			Classes.instantiator(List.class, TextProcessingException.class).useConstructor(String.class).withParams((Object[]) null);
			fail();
		}
		catch (IllegalStateException expected) {
		}
	}

	@Test
	public void reflectionHelpers() throws Exception {
		assertEquals(ReflectionsHelper.getGetterMethodName("orderNumber"), "getOrderNumber");
		assertEquals(ReflectionsHelper.getSetterMethodName("x"), "setX");
		// getFieldName only drops the prefix and keeps the capital O.
		assertEquals(ReflectionsHelper.getFieldName("getOrderNumber"), "OrderNumber");

		// Derived's own Serializable plus Stored, inherited through Base, make two, so inherited
		// interfaces are counted.
		assertEquals(ReflectionsHelper.getInterfaces(Derived.class).size(), 2);
		assertTrue(ReflectionsHelper.getInterfaces(ArrayList.class).contains(RandomAccess.class));
		// @Entity on Stored is found from Derived, while String carries none and gets null.
		assertTrue(ReflectionsHelper.getTypeAnnotations(Derived.class, Entity.class) != null);
		assertNull(ReflectionsHelper.getTypeAnnotations(String.class, Entity.class));

		Base base = new Base();
		ReflectionsHelper.inject(base, "secret", "!");
		assertEquals(ReflectionsHelper.callMethod(base, "shout", new Class<?>[] { String.class }, new Object[] { "hi" }), "HI!");
		// getCaller reports the class that called it, here this test.
		assertEquals(ReflectionsHelper.getCaller().getClassName(), getClass().getName());
		// A null entry is printed as null inside the brackets.
		assertEquals(Classes.getSimpleNames(String.class, null), "[String,null]");
	}

	@Test
	public void assertionsFailWithAssertionError() {
		Assertions.assertNotEmpty(new String[] { "a" });
		Assertions.assertIsInstanceOf("s", CharSequence.class);
		// Each of these must count as empty: null, an empty string, an empty collection, an empty
		// array, and an array holding only an empty string.
		Object[] failing = { null, "", new ArrayList<String>(), new String[0], new String[] { "" } };
		for (Object o : failing) {
			try {
				Assertions.assertNotEmpty(o);
				fail("not empty: " + o);
			}
			catch (AssertionError expected) {
			}
		}
		try {
			Assertions.fail("stop");
			fail();
		}
		catch (AssertionError expected) {
			assertEquals(expected.getMessage(), "stop");
		}
	}
}
