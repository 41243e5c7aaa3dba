/*
 * Marks a type that hands out its Configuration through one getter.
 */
package com.zenvoto.ecommon.prefs.config;

public interface Configurable {

    public Configuration getConfiguration();
    
}
