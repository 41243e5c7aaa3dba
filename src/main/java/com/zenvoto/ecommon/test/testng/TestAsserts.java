package com.zenvoto.ecommon.test.testng;

import com.zenvoto.ecommon.exceptions.Exceptions;
import com.zenvoto.ecommon.test.RunnableTest;
import com.zenvoto.ecommon.util.Classes;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.testng.Assert;

/**
 * Utility class that provides advanced
 * assertions that are not contained
 * in the <code>TestNG</code> Assertions
 * library.
 * 
 *
 */
public class TestAsserts {
	
	/**
	 * equality testing on arrays.
	 */
	public static void equals(int[] actual, int[] expected) {
		// Passes when both are null. When only one is null, assertEquals reports the difference.
		if((actual==null) && (expected==null))
			return;
		
		if((actual==null) || (expected==null)) {
			Assert.assertEquals(actual, expected);
		} else {
			// Lengths are checked first so the index loop stays in bounds for both arrays.
			Assert.assertEquals(actual.length, expected.length);
			for(int i=0; i<expected.length; i++) {
				Assert.assertEquals(actual[i], expected[i]);
			}
		}
	}
	
	/**
	 * Tests equality of two collections of <code>T</code> type.
	 * <p>
	 * Does the following test:
	 * <pre>
	 * 1) for each T element within the <code>expected</code> collection,
	 * 	<code>actual</code> contains an equal element,
	 * 2) both collections have the same size.
	 * </pre>
	 * 
	 * @param <T>
	 * @param <C>
	 * @param actual
	 * @param expected
	 * 
	 * @see org.testng.Assert
	 */
	public static <T,C extends Collection<T>> void equals(C actual, C expected) {
		// Removes each matched element from actual, so the caller's collection is modified and
		// left empty on success. Each expected element uses up one equal element. For example,
		// expected [a, a] against actual [a, b] fails on the second a.
		Iterator<T> expElems = expected.iterator();
		while(expElems.hasNext()) {
			T expElem = expElems.next();
			Assert.assertTrue(actual.contains(expElem), "actual collection does not contain "+expElem);
			actual.remove(expElem);
		}
		Assert.assertTrue(actual.isEmpty(),"actual collection must not contain the elements: "+actual);
	}
	
	/**
	 * Tests equality on members of <code>Map</code> instances.
	 * Compares keys AND values.
	 */
	public static <K,V> void equals(Map<K,V> actual, Map<K,V> expected) {
		// A null value in expected fails. Matched keys are removed from actual, so the caller's
		// map is modified.
		Iterator<K> expKeys = expected.keySet().iterator();
		while(expKeys.hasNext()) {
			K expKey = expKeys.next();
			V expVal = expected.get(expKey);
			Assert.assertNotNull(expVal);
			Assert.assertTrue(actual.containsKey(expKey),"actual map does not contain the key "+expKey);
			Assert.assertEquals(actual.get(expKey), expVal);
			actual.remove(expKey);
		}
		Assert.assertTrue(actual.isEmpty(),"actual map must not contain the keys: "+actual.keySet());
	}
	
	/**
	 * checks whether a  <code>RunnableTest</code> throws an exception.
	 * <p>
	 * <b>Usage:</b>
	 * <p><code>
	 * RunnableTest test = new RunnableTest() {
	 * 		public void run() {
	 * 			...      // test code
	 * 		}
	 * }
	 * TestAsserts.expectExceptions(test, MyExceptionClass.class);
	 * </code></p> 
	 * 
	 * @param test the test code
	 * @param expectedExceptions the set of <code>Class</code> objects
	 * 								of the expected <code>Exception</code>
	 */
	public static void expectExceptions(RunnableTest test, Class<?>... expectedExceptions) {
		try {
			test.run();
			// With no expected classes, the run must finish without an exception. With some, it
			// must throw one of them. Assert.fail throws AssertionError, an Error, so the catch
			// below never swallows it. Errors thrown by the test also pass through.
			if(expectedExceptions != null && expectedExceptions.length > 0)
				Assert.fail("test run has not thrown one of the expected exceptions: "+Classes.getSimpleNames(expectedExceptions));
		}
		catch (Exception ex) {
			if((expectedExceptions == null) || (expectedExceptions.length == 0) || !isExceptionExpected(ex,expectedExceptions))
				Assert.fail("test has thrown unexpected exception: "+ex+"\n"+Exceptions.getStackTrace(ex));
		}
	}
	
	/**
	 * provides a functionality to check whether
	 * a given <code>Exception</code> is expected.
	 * 
	 * Uses <code>Class.isInstance()</code> to framework the test.
	 * @see Class#isInstance(Object)
	 * 
	 * @param ex the <code>Exception</code> to test
	 * @param expectedExceptions a set of classes to be accepted as valid exceptions
	 * @return true iff <code>ex</code> in an instance of any of the <code>expectedExceptions</code>
	 */
	protected static boolean isExceptionExpected(Exception ex, Class<?>... expectedExceptions) {
		for(Class<?> expExClass : expectedExceptions) {
			// isInstance also accepts subclasses of an expected class.
			if(expExClass.isInstance(ex))
				return true;
		}
		return false;
	}
	
	/**
	 * Double.compare orders NaN above 1 and -0.0 below 0, so both fail here.
	 */
	public static void isPercentage(double p) {
		// checks that p lies within [0, 1]
		Assert.assertTrue((Double.compare(p,0) >= 0) && (Double.compare(p,1) <= 0));
	}

	/**
	 * Integer percentages range from 0 to 100, unlike the fractional form above.
	 */
	public static void isPercentage(int p) {
		Assert.assertTrue((p >= 0) && (p <= 100));
	}
}
