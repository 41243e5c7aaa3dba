package com.zenvoto.ecommon.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * utility class to create a chain of assertions.
 * 
 *
 */
public class ChainedAssertion implements Assertion, List<Assertion> {

	/** chained assertions. */
	protected List<Assertion> assertions = new ArrayList<Assertion>();
	
	/**
	 * runs the assertion.
	 * Throws an <i>Assertion Error</i> if the test is not passed.
	 * 
	 * @throws AssertionError if the test is not passed
	 * @throws Exception if the assertion failed abnormally
	 */
	public void check() throws Exception, AssertionError {
		// Assertions run in list order, and the first one that throws stops the run. An empty
		// chain always passes. A null element throws NullPointerException when its turn comes. A
		// chain that contains itself recurses until StackOverflowError.
		for(Assertion assertion : assertions) {
			assertion.check();
		}
	}

	/** @see List#add(Object) */
	public boolean add(Assertion o) {
		return assertions.add(o);
	}

	/** @see List#add(int, Object) */
	public void add(int index, Assertion element) {
		assertions.add(index, element);
	}

	/** @see List#addAll(Collection) */
	public boolean addAll(Collection<? extends Assertion> c) {
		return assertions.addAll(c);
	}

	/** @see List#addAll(int, Collection) */
	public boolean addAll(int index, Collection<? extends Assertion> c) {
		return assertions.addAll(index, c);
	}

	/** @see List#clear() */
	public void clear() {
		assertions.clear();
	}

	/** @see List#contains(Object) */
	public boolean contains(Object o) {
		return assertions.contains(o);
	}

	/** @see List#containsAll(Collection) */
	public boolean containsAll(Collection<?> c) {
		return assertions.containsAll(c);
	}

	/** @see List#equals(Object) */
	@Override
	public boolean equals(Object o) {
		// Delegates to the backing list. A chain is therefore equal to any List, including another
		// chain, that holds equal assertions in the same order, as the List contract requires.
		return assertions.equals(o);
	}

	/** @see List#get(int) */
	public Assertion get(int index) {
		return assertions.get(index);
	}

	/** @see List#hashCode() */
	@Override
	public int hashCode() {
		// Matches List.hashCode so it stays consistent with equals() above.
		return assertions.hashCode();
	}

	/** @see List#indexOf(Object) */
	public int indexOf(Object o) {
		return assertions.indexOf(o);
	}

	/** @see List#isEmpty() */
	public boolean isEmpty() {
		return assertions.isEmpty();
	}

	/** @see List#iterator() */
	public Iterator<Assertion> iterator() {
		// Iterators, list iterators and sublists are views of the backing list, so changes made
		// through them change the chain.
		return assertions.iterator();
	}

	/** @see List#lastIndexOf(Object) */
	public int lastIndexOf(Object o) {
		return assertions.lastIndexOf(o);
	}

	/** @see List#listIterator() */
	public ListIterator<Assertion> listIterator() {
		return assertions.listIterator();
	}

	/** @see List#listIterator(int) */
	public ListIterator<Assertion> listIterator(int index) {
		return assertions.listIterator(index);
	}

	/** @see List#remove(int) */
	public Assertion remove(int index) {
		return assertions.remove(index);
	}

	/** @see List#remove(Object) */
	public boolean remove(Object o) {
		return assertions.remove(o);
	}

	/** @see List#removeAll(Collection) */
	public boolean removeAll(Collection<?> c) {
		return assertions.removeAll(c);
	}

	/** @see List#retainAll(Collection) */
	public boolean retainAll(Collection<?> c) {
		return assertions.retainAll(c);
	}

	/** @see List#set(int, Object) */
	public Assertion set(int index, Assertion element) {
		return assertions.set(index, element);
	}

	/** @see List#size() */
	public int size() {
		return assertions.size();
	}

	/** @see List#subList(int, int) */
	public List<Assertion> subList(int fromIndex, int toIndex) {
		return assertions.subList(fromIndex, toIndex);
	}

	/** @see List#toArray() */
	public Object[] toArray() {
		return assertions.toArray();
	}

	/** @see List#toArray(Object[]) */
	public <T> T[] toArray(T[] a) {
		return assertions.toArray(a);
	}
}
