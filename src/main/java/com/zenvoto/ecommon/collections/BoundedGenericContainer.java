/*
 * Holds one object per Class key; setElem accepts a value whose static type is any supertype of
 * the key class.
 */
package com.zenvoto.ecommon.collections;

import java.util.HashMap;
import java.util.Map;

public class BoundedGenericContainer{
	private Map<Class<?>, Object> elems = new HashMap<Class<?>, Object>();

	public <T> void setElem(Class<? extends T> klass, T thing) {
		elems.put(klass, thing);
	}

	public <T> T getElem(Class<? extends T> klass) {
		// Returns null when nothing is stored, and throws ClassCastException if the stored object
		// is not an instance of klass.
		return klass.cast(elems.get(klass));
	}
}
