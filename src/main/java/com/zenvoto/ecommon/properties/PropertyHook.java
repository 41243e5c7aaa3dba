package com.zenvoto.ecommon.properties;

import java.util.Properties;

/**
 * PropertyHook for Dynamically loading Properties to our system.
 *
 */
public interface PropertyHook {

    /**
    * Returns the properties whose keys, if they start with the prefix defined in {@link #propertyPrefix()},
    * are to be set as System Property.
    * The return value must be a non null value, and may contain additional properties when the member
    * is queried.
    */
    public Properties loadProperties();

    /**
    * Returns the prefix of the keys to be automatically set as system property.
    * A null value is treated as an empty prefix.
    */
    public String propertyPrefix();
}
