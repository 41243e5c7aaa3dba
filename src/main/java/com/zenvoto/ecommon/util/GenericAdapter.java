package com.zenvoto.ecommon.util;

/**
 * Lets a wrapper hand out the concrete object it adapts, typed as T or a subtype of T.
 */
public interface GenericAdapter<T> {
    /**
     * @return a concrete instance of object, which is subtype of T
     */
    T getConcreteInstance();
}
