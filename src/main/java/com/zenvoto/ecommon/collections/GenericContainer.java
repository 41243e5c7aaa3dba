/*
 * Holds one object per exact Class key; setElem's signature ties each value's type to its key.
 */
package com.zenvoto.ecommon.collections;

import java.util.HashMap;
import java.util.Map;

public class GenericContainer{
	private Map<Class<?>, Object> elems = new HashMap<Class<?>, Object>();

	public <T> void setElem(Class<T> klass, T thing) {
		elems.put(klass, thing);
	}

	public <T> T getElem(Class<T> klass) {
		return klass.cast(elems.get(klass));
	}
}
