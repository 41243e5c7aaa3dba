package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.GenericSetting;
import com.zenvoto.ecommon.prefs.config.ISetting;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Configuration backend that keeps its settings as the string properties of
 * a {@link Properties} object, so it can be loaded from and stored to a
 * properties file. Settings are handed out as new {@link GenericSetting}s.
 * 
 */
public class PropertiesConfigurationBackend 
	extends Properties 
	implements ConfigurationBackend {

	private static final long serialVersionUID = 1L;

	/**
	 * Copy all settings of the provided backend into a new, writable backend
	 * @param backend backend to copy
	 * @return new backend holding every setting of the given one
	 */
	public static PropertiesConfigurationBackend copy(ConfigurationBackend backend) {
		PropertiesConfigurationBackend copy = new PropertiesConfigurationBackend();
		for (ISetting setting : backend.getSettings()) {
			copy.set(setting);
		}
		return copy;
	}

	/** create an empty backend */
	public PropertiesConfigurationBackend() {
		super();
	}

	/**
	 * Create a backend holding the string properties of the provided ones.
	 * They are copied through the inherited table access, never through
	 * put or setProperty, which subclasses may refuse.
	 * @param properties properties to copy
	 * @throws IllegalArgumentException if the properties are NULL
	 */
	public PropertiesConfigurationBackend(Properties properties) 
		throws IllegalArgumentException {
		super();
		if (properties == null) {
			throw new IllegalArgumentException(
					"cannot create a properties configuration backend from NULL");
		}
		for (String name : properties.stringPropertyNames()) {
			super.put(name, properties.getProperty(name));
		}
	}

	/** 
	 * @inheritDoc
	 */
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		String value = getProperty(name);
		return (value == null) ? null : new GenericSetting(name, value);
	}

	/** 
	 * @inheritDoc
	 */
	@Override
	public void set(ISetting setting) throws IllegalArgumentException {
		setProperty(setting.getName(), setting.getValue());
	}

	/** 
	 * @return a new, modifiable list of all settings
	 */
	@Override
	public List<ISetting> getSettings() {
		List<ISetting> settings = new LinkedList<ISetting>();
		for (String name : stringPropertyNames()) {
			settings.add(new GenericSetting(name, getProperty(name)));
		}
		return settings;
	}
}
