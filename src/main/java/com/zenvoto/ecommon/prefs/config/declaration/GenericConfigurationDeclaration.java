/*
 * Holds a configuration declaration as mutable state: a name, a type, a set of setting names,
 * default values in a properties backend with DEFAULT mode, and a map from setting name to
 * fallback setting name. Subclasses fill it through setDefaultValue, setFallback and the
 * settingNames set. The getters return these same objects, so callers can change them.
 */
package com.zenvoto.ecommon.prefs.config.declaration;

import com.zenvoto.ecommon.prefs.config.Configuration;
import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ConfigurationDeclaration;
import com.zenvoto.ecommon.prefs.config.GenericSetting;
import com.zenvoto.ecommon.prefs.config.SettingMode;
import com.zenvoto.ecommon.prefs.config.backend.ModeSettingConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.backend.PropertiesConfigurationBackend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic ConfigurationDeclaration implementation.
 *
 * @see ConfigurationDeclaration
 */
public class GenericConfigurationDeclaration implements ConfigurationDeclaration
{
    private static final Log log = LogFactory.getLog(GenericConfigurationDeclaration.class);


    protected String name;

    protected Configuration.Type type;

    protected final Set<String> settingNames;


    /**
     * Properties backend wrapped with SettingMode.DEFAULT; setDefaultValue writes each default
     * here as a GenericSetting.
     */
    protected final ConfigurationBackend defaults;


    /**
     * Keyed by setting name; put overwrites, so the last fallback given for a name wins.
     */
    protected final Map<String, String> fallbacks;

    public GenericConfigurationDeclaration()
    {
        // name and type stay null until the two-argument constructor or the setters assign them.
        this.settingNames = new HashSet<String>();
        this.fallbacks = new HashMap<String, String>();
        this.defaults = new ModeSettingConfigurationBackend(new PropertiesConfigurationBackend(), SettingMode.DEFAULT);
    }
    public GenericConfigurationDeclaration(final String name, final Configuration.Type type)
    {
        this();
        this.name = name;
        this.type = type;
    }

    public GenericConfigurationDeclaration(final ConfigurationDeclaration declaration)
    {
        this.name = declaration.getName();
        this.type = declaration.getType();
        // The setting-name set is stored as returned, whereas fallbacks go into a fresh HashMap
        // and defaults into a new wrapping backend.
        this.settingNames = declaration.getSettingNames();
        this.defaults = new ModeSettingConfigurationBackend(PropertiesConfigurationBackend.copy(declaration.getDefaults()), SettingMode.DEFAULT);
        this.fallbacks = new HashMap<String, String>(declaration.getFallbacks());
    }


    public String getName()
    {
        return name;
    }


    public Configuration.Type getType()
    {
        return type;
    }


    public Set<String> getSettingNames()
    {
        return settingNames;
    }


    public Map<String, String> getFallbacks()
    {
        return fallbacks;
    }


    public ConfigurationBackend getDefaults()
    {
        return defaults;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setType(final Configuration.Type type)
    {
        this.type = type;
    }
    public void setDefaultValue(final String name, final String defaultVal)
    {
        log.debug("got default value: "+name+"="+defaultVal);
        defaults.set(new GenericSetting(name, defaultVal));
    }
    public void setFallback(final String name, final String fallback)
    {
        log.debug("got fallback setting: "+name+"="+fallback);
        fallbacks.put(name, fallback);
    }
}
