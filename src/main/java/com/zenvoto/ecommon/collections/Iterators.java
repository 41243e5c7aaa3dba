/*
 * Checks whether two sequences are equal, element by element, using a comparator, and adapts
 * enumerations to iterators for the same check.
 */
package com.zenvoto.ecommon.collections;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;

public class Iterators {
	public static <T> boolean equals(Iterator<T> i1, Iterator<T> i2, Comparator<T> comparator) {
		while (i1.hasNext()) {
			if (!i2.hasNext()) {
				return false;
			}
			final T t1 = i1.next();
			final T t2 = i2.next();
			if (comparator.compare(t1, t2) != 0) {
				return false;
			}
		}
		// At this point i1 is exhausted, so any element still left in i2 means the lengths differ.
		if(i2.hasNext()) {
			return false;
		} else {
			return true;
		}
	}

	public static <T> boolean equals(Enumeration<T> e1, Enumeration<T> e2, Comparator<T> comparator) {
		return equals(IteratorUtils.asIterator(e1), IteratorUtils.asIterator(e2), comparator);
	}
}
