/*
 * Builds maps from a flat key, value, key, value array, or from separate key and value arrays set
 * fluently on an instance, and reads Integer values with a null default.
 */
package com.zenvoto.ecommon.collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MapUtil<K,V> {
	private K[] keys;
	private V[] vals;

	public static <V> Map<V,V> getMap(V... vals) {
		// The initial capacity is half the array length plus one; for example, six values give 4.
		HashMap<V,V> map = new HashMap<V,V>(vals.length/2+1);
		fillAlternatingly(map, vals);
		return map;
	}

	public static <V> SortedMap<V,V> getSortedMap(V... vals) {
		SortedMap<V,V> map = new TreeMap<V,V>();
		fillAlternatingly(map, vals);
		return map;
	}

	public static <V> void fillAlternatingly(Map<V,V> map, V... vals) {
		V key = null;
		boolean iskey = true;
		// An odd trailing value stays an unpaired key and is dropped, and a repeated key
		// overwrites its earlier value.
		for(V val : vals) {
			if(iskey) {
				key = val;
				iskey = false;
			}
			else {
				map.put(key, val);
				iskey = true;
			}
		}
	}
	
	public MapUtil<K,V> setKeys(K... keys) {
		this.keys = keys;
		return this;
	}
	
	public MapUtil<K,V> setValues(V... vals) {
		this.vals = vals;
		return this;
	}
	
	public Map<K,V> getMap() {
		if(keys == null || vals == null) {
			return Collections.emptyMap();
		}
		// Extra items in the longer array are ignored; for example, three keys and two values give
		// two entries.
		int iter = Math.min(keys.length, vals.length);
		HashMap<K,V> map = new HashMap<K,V>(iter);
		for(int i = 0; i < iter; ++i) {
			map.put(keys[i], vals[i]);
		}
		return map;
	}

	public static <K> int getInt(Map<K,Integer> map, K key) {
		return getInt(map, key, 0);
	}
	
	public static <K> int getInt(Map<K,Integer> map, K key, int nullSubstitute) {
		Integer val = map.get(key);
		return val == null ? nullSubstitute : val;
	}
}
