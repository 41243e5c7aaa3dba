/*
 * Test helpers for iterators: static methods compare two iterators element by element or drain one
 * into a list. An instance walks an Iterable and calls an IteratorFunctor's pre, execute and post
 * hooks around each element, optionally accepting one exception class thrown by next().
 */
package com.zenvoto.ecommon.test.testng;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.testng.Assert;

public class IteratorHelper<T> {

	/** logger. */
	private static final Log log = LogFactory.getLog(IteratorHelper.class);
	
	public static <T> void assertEquals(Iterator<T> expected, Iterator<T> actual) {
		assertEquals(expected, actual, null);
	}
	
	public static <T> void assertEquals(Iterator<T> expected, Iterator<T> actual, Comparator<T> comp) {
		// Actual must yield an element for each expected one and have none left afterwards; a
		// comparator match means compare(act, exp) returns 0, otherwise equals decides.
		while(expected.hasNext()) {
			Assert.assertTrue(actual.hasNext());
			T exp = expected.next();
			T act = actual.next();
			log.debug("comparing next elements: "+exp+" vs. "+act);
			if(comp == null) {
				Assert.assertEquals(act,exp);
			} else {
				Assert.assertEquals(comp.compare(act, exp),0);
			}
		}
		Assert.assertFalse(expected.hasNext());
		Assert.assertFalse(actual.hasNext());
	}

	/**
	 * Consumes the iterator, which is exhausted on return.
	 */
	public static <T> List<T> list(Iterator<T> it) {
		LinkedList<T> list = new LinkedList<T>();
		while(it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}
	
	public static abstract class IteratorFunctor<T> {
		public void pre() throws Exception {}
		public void post() throws Exception {}
		public abstract void execute(T elem);
	}
	
	/**
	 * Null means any exception from next() is rethrown.
	 */
	private Class<? extends Exception> expectedExceptionClass = null;
	
	private Iterable<T> iterable;
	
	private Iterator<T> iterator;
	
	public IteratorHelper(Iterable<T> it) {
		this.iterable = it;
	}
	
	public IteratorHelper(Iterable<T> it, Class<? extends Exception> expectedExceptionClass) {
		this.iterable = it;
		this.expectedExceptionClass = expectedExceptionClass;
	}

	public boolean isExpectErrors() {
		return expectedExceptionClass != null;
	}
	
	public Iterable<T> getIterable() {
		return iterable;
	}

	public Iterator<T> getIterator() {
		return iterator;
	}

	public void iterate(IteratorFunctor<T> func) throws Exception {
		// A fresh iterator on each call, stored so that getIterator returns the one being walked.
		iterator = iterable.iterator();
		T next = null;
		while(iterator.hasNext()) {
			func.pre();
			try {
				next = iterator.next();
			} catch(Exception ex) {
				if(isExpectErrors()) {
					next = null;
					// Compares exact classes, so a subclass of the expected exception fails;
					// execute then receives null.
					Assert.assertEquals(ex.getClass(), expectedExceptionClass);
				} else {
					throw ex;
				}
			}
			func.execute(next);
			func.post();
		}
	}
}
