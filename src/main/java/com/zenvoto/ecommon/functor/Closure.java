/*
 * Single-method callback that splitAddressesAndPerform runs once per comma-separated address.
 */
package com.zenvoto.ecommon.functor;

public interface Closure<T> {
	/**
	 * splitAddressesAndPerform wraps any exception thrown here in a RuntimeException.
	 */
	public abstract void execute(T t) throws Exception;
}
