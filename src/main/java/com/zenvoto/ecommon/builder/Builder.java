package com.zenvoto.ecommon.builder;

/**
 * A builder is a factory for making new instances of some objects.
 */

public interface Builder<T> {

	/**
	 * Making a new instance of something.
	 */
	public T newInstance();
}
