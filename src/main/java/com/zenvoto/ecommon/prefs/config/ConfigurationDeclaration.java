package com.zenvoto.ecommon.prefs.config;

import java.util.Map;
import java.util.Set;

/**
 * Represents a declaration of a {@link Configuration}, with name, type, known settings, fallbacks and defaults
 */
public interface ConfigurationDeclaration {

    public static enum DeclarationType {
    	UNKNOWN,
    	EXCLUDED,
    	NAME,
    	VALUE,
    	DEFAULT_VALUE,
    	FALLBACK_NAME
    }
    
    public String getName();
    
    public Configuration.Type getType();
    
    public Set<String> getSettingNames();
    
    /**
     * Consumed by the FALLBACK and FALLBACK_DEFAULT types when they wrap a backend.
     */
    public Map<String, String> getFallbacks();
    
    /**
     * Defaults are a backend of their own, handed to the DEFAULT types.
     */
    public ConfigurationBackend getDefaults();
    
}
