/*
 * Tests how MapUtil pairs keys with values, how Iterators.equals compares iterators and
 * enumerations, and how the containers store values keyed by the exact class given.
 */
package com.zenvoto.ecommon.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * MapUtil, Iterators and the generic containers.
 */
public class CollectionsTest {

	@Test
	public void mapUtilPairsKeysWithValues() {
		// An odd argument count drops the trailing key, so the map of a, b and c equals the sorted
		// map of b and a.
		Assert.assertEquals(MapUtil.getMap("a", "1", "b", "2", "c"), MapUtil.getSortedMap("b", "2", "a", "1"));
		// A repeated key keeps its last value, so a=1 is replaced by a=3, and the sorted map
		// prints its keys in order.
		Assert.assertEquals(MapUtil.getSortedMap("b", "2", "a", "1", "a", "3").toString(), "{a=3, b=2}");
		// Three keys with two values give a map of x and y only, because z has no value to pair
		// with.
		Map<String, Integer> map = new MapUtil<String, Integer>().setKeys("x", "y", "z").setValues(1, 2).getMap();
		Assert.assertEquals(map, MapUtil.getMap("x", 1, "y", 2));
		// A key without any value yields an empty map.
		Assert.assertTrue(new MapUtil<String, Integer>().setKeys("x").getMap().isEmpty());
		Assert.assertEquals(MapUtil.getInt(map, "y"), 2);
		// getInt gives 0 for a missing key unless a default is passed, here 7.
		Assert.assertEquals(MapUtil.getInt(map, "z"), 0);
		Assert.assertEquals(MapUtil.getInt(map, "z", 7), 7);
	}

	@Test
	public void iteratorsEqualOnlyWithSameLengthAndElements() {
		Comparator<String> cmp = String.CASE_INSENSITIVE_ORDER;
		List<String> abc = Arrays.asList("a", "b", "c");
		Assert.assertTrue(Iterators.equals(abc.iterator(), Arrays.asList("A", "b", "C").iterator(), cmp));
		Assert.assertFalse(Iterators.equals(abc.iterator(), Arrays.asList("a", "x", "c").iterator(), cmp));
		// Sequences of different length are unequal whichever side is shorter, even when one is a
		// prefix of the other.
		Assert.assertFalse(Iterators.equals(abc.iterator(), abc.subList(0, 2).iterator(), cmp));
		Assert.assertFalse(Iterators.equals(abc.subList(0, 2).iterator(), abc.iterator(), cmp));
		// An enumeration is compared in the same way as an iterator.
		Assert.assertTrue(Iterators.equals(new Vector<String>(abc).elements(), Collections.enumeration(abc), cmp));
	}

	@Test
	public void containersStoreByExactClass() {
		GenericContainer generic = new GenericContainer();
		generic.setElem(String.class, "s");
		generic.setElem(Integer.class, 1);
		Assert.assertEquals(generic.getElem(String.class), "s");
		Assert.assertEquals(generic.getElem(Integer.class), Integer.valueOf(1));
		Assert.assertNull(generic.getElem(Long.class));

		BoundedGenericContainer bounded = new BoundedGenericContainer();
		bounded.<Number>setElem(Long.class, 5L);
		Assert.assertEquals(bounded.getElem(Long.class), Long.valueOf(5));
		// A value stored under Long.class is not found under its supertype Number.
		Assert.assertNull(bounded.<Number>getElem(Number.class));
	}
}
