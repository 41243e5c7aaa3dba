package com.zenvoto.ecommon.prefs;

/**
 * Declares our conventions regarding Java Preferences use. Should be
 * implemented by any Preferences clients.
 */
public interface Conventions {

    /**
     * A prefix shared by all keys in Prefs, used to identify our own properties in com.zenvoto.*
     */
    public static final String PROPERTY_KEY_PREFIX = "com.zenvoto.ecommon.";
}
