package com.zenvoto.ecommon.prefs.config;

/**
 * Defines the different behaviour of settings, enough to determine when
 * to retrieve a setting, and when to display it.
 */
public enum SettingMode {
    
    /**
     * Given by GenericSetting's no-argument and two-argument constructors.
     */
    UNSPECIFIED,
    
    PRIMARY,
    
    FALLBACK,
    
    DEFAULT,
    
    FALLBACK_DEFAULT
}
