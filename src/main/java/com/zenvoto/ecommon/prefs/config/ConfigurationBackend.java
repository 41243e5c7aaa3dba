package com.zenvoto.ecommon.prefs.config;

import java.util.List;

/**
 * The backend for configuration retrieval and storage.  
 */
public interface ConfigurationBackend {

    /**
     * Return the setting referenced by the given name.
     */
    public ISetting get(String name) throws IllegalArgumentException;

    /**
     * Set/update the setting to a new value.
     */
    public void set(ISetting setting) throws IllegalArgumentException;
    
    /**
     * @return a list of all settings.
     */
    public List<ISetting> getSettings();
    
}
