package com.zenvoto.ecommon.prefs.config;

import com.zenvoto.ecommon.prefs.config.backend.DefaultsConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.backend.FallbackConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.backend.FallbackDefaultConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.backend.NamedConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.declaration.ClassConfigurationDeclaration;
import com.zenvoto.ecommon.prefs.config.declaration.GenericConfigurationDeclaration;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Extends any configuration backend with a declaration. The declaration knows
 * the type of the configuration, name and more.
 */
public class Configuration implements ConfigurationBackend {

    /**
     * Each type decides which declared parts, defaults or fallbacks, wrap the raw backend. RAW
     * returns it unchanged.
     */
    public enum Type {
        RAW {
            @Override
            public ConfigurationBackend createConfigBackend(ConfigurationBackend backend, ConfigurationDeclaration decl) {
                return backend;
            }
        },
        DEFAULT {
            @Override
            public ConfigurationBackend createConfigBackend(ConfigurationBackend backend, ConfigurationDeclaration decl) {
                return new DefaultsConfigurationBackend(backend, decl.getDefaults());
            }
        },
        FALLBACK {
            @Override
            public ConfigurationBackend createConfigBackend(ConfigurationBackend backend, ConfigurationDeclaration decl) {
                return new FallbackConfigurationBackend(backend, decl.getFallbacks());
            }
        },
        /**
         * Receives both the defaults and the fallbacks of the declaration.
         */
        FALLBACK_DEFAULT {
            @Override
            public ConfigurationBackend createConfigBackend(ConfigurationBackend backend, ConfigurationDeclaration decl) {
                return new FallbackDefaultConfigurationBackend(backend, decl.getDefaults(), decl.getFallbacks());
            }
        };
        
        public abstract ConfigurationBackend createConfigBackend(ConfigurationBackend backend, ConfigurationDeclaration decl);
    };
    
    /**
     * @param backend a raw configuration backend
     * @return a full {@linkplain Configuration} object 
     */
    public static Configuration getInstance(ConfigurationBackend backend, ConfigurationDeclaration decl) throws ConfigurationException {
        // A null declaration throws NullPointerException here.
        Type type = decl.getType();   

        //this will decide if we add defaults or fallbacks to this base configuration
        backend = type.createConfigBackend(backend, decl);          

        // The type wrapper sits inside, and the constructor adds the named backend as the
        // outermost layer.
        return new Configuration(backend, decl);
    }
    
    /**
     * @param backend a raw configuration backend
     * @param typedObject an object that has a ConfigurationDeclaration attached to it
     */
    public static Configuration getInstanceDeclaredBy(ConfigurationBackend backend, Object typedObject) throws ConfigurationException {
        return getInstance(backend, new ClassConfigurationDeclaration(typedObject));
    }
    
    /**
     * @param backend a raw configuration backend
     * @param typedObject an object that has a ConfigurationDeclaration attached to it
     * @param type configuration type that declaration will be overridden with
     */
    public static Configuration getInstanceDeclaredBy(ConfigurationBackend backend, Object typedObject, Type type) throws ConfigurationException {
        // Wrapped in a generic declaration so that the type can be replaced through setType.
        GenericConfigurationDeclaration declaration = new GenericConfigurationDeclaration(new ClassConfigurationDeclaration(typedObject));
        declaration.setType(type);
        return getInstance(backend, declaration);
    }
    
    protected final ConfigurationDeclaration declaration;
    
    /**
     * The actual configuration backend
     */
    protected final NamedConfigurationBackend backend;
    
    /**
     * This constructor is not visible to enforce the use of the factory methods above. 
     * @param backend a base configuration backend
     * @param decl known configuration type, name, known settings, etc.
     */
    protected Configuration(ConfigurationBackend backend, ConfigurationDeclaration decl) {
        this.declaration = decl;
        // The name is taken from the declaration. getName reads it back from this backend.
        this.backend = new NamedConfigurationBackend(decl.getName(), backend);
    }
    
    /**
     * @return the declaration describing this configuration
     */
    public ConfigurationDeclaration getDeclaration() {
        return declaration;
    }

    /**
     * A Configuration with one of the enumerated types. 
     */
    public Type getType() {
        return declaration.getType();
    }
    
    /**
     * Every Configuration has a name, a simple String used to identify a particular
     * configuration instance
     */
    public String getName() {
        return backend.getName();
    }

    /*
     * ConfigurationBackend implementation
     */
    
    public ISetting get(String name) throws IllegalArgumentException {
        // All reads and writes go through the full wrapper chain, so the type's defaults and
        // fallbacks take part.
        return backend.get(name);
    }

    public List<ISetting> getSettings() {
        return backend.getSettings();
    }

    public void set(ISetting setting) throws IllegalArgumentException {
        backend.set(setting);
    }
    
    /*
     * Overridden methods from the base object 
     */

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        // An exact class match is required, so a subclass instance never equals a plain
        // Configuration.
        if ((that == null) || (!getClass().equals(that.getClass()))) return false;
        
        Configuration configThat = (Configuration) that;
        // Only type and name are compared. Instances over different backends are still equal when
        // both match.
        return new EqualsBuilder().append(getType(), configThat.getType()).append(getName(), configThat.getName()).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both numbers to be odd. The fields match those used in equals.
        return new HashCodeBuilder(4211, 19).append(getType()).append(getName()).toHashCode();
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.getDefaultInstance(this)
                .append(getName())
                .append(getType())
                .toString();
    }
}
