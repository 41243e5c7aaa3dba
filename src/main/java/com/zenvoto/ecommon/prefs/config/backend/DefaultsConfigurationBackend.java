package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.prefs.config.SettingMode;
import com.zenvoto.ecommon.util.Assertions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings backend (wrapping another backend) that returns a default setting if
 * querying for a setting that is not registered by the wrapped backend.
 * 
 */
public class DefaultsConfigurationBackend 
	implements ConfigurationBackend {
	
	/** commons logging interface */
	private static final Log log = 
		LogFactory.getLog(DefaultsConfigurationBackend.class);

	/*
	 * Attributes
	 */
		
	/** backend to read default settings from */
	protected ConfigurationBackend defaults;

	/** backend to read/write settings */
	protected ConfigurationBackend settings;
	
	/**
	 * Build a cascade of backends, where each backend uses the following
	 * ones as its defaults.
	 * 
	 * @param backends backends in order of decreasing priority
	 */
	public static ConfigurationBackend cascade(ConfigurationBackend ... backends) {
		// Arrays.asList keeps argument order, so the first backend ends up outermost and wins
		// every lookup. Calling with no arguments yields NullConfigurationBackend.INSTANCE.
		return 	cascade(Arrays.asList(backends));
	}
	
	/**
	 * recursive helper for building cascading backends 
	 */
	public static ConfigurationBackend cascade(List<ConfigurationBackend> backends) {
		ConfigurationBackend settings = null;
		
		/* check preconditions: end of recursion */
		if ((backends == null) || 
			backends.isEmpty() ||
			(backends.get(0) == null)) {
			/* return no-op backend */
			return NullConfigurationBackend.INSTANCE;
		}

		/* take first element, cascade remaining elements */
		settings = backends.get(0);
		Assertions.assertNotNull(settings);
		// The recursion ends at the empty tail, so the innermost wrapper gets the no-op backend as
		// its defaults. Example: cascade(a, b) builds Defaults(a, Defaults(b, Null)). A null
		// element also ends the chain, and any backends after it are left out.
		ConfigurationBackend defaults = cascade(backends.subList(1, backends.size()));
		settings = new DefaultsConfigurationBackend(settings, defaults);
		
		/* done processing */
		return settings;
	}

	/**
	 * Read the settings from the specified backend and allow update of its
	 * values as well.
	 * 
	 * @param settings backend to read/write settings from
	 * @param defaults backend for defaults (cannot be write to)
	 * @throws IllegalArgumentException if the provided backend is NULL
	 */
	public DefaultsConfigurationBackend(
			ConfigurationBackend settings, 
			ConfigurationBackend defaults) throws IllegalArgumentException {
		if (settings == null) {
			throw new IllegalArgumentException(
					"cannot create a defaults configuration backend " +
					"with NULL settings");
		}
		this.settings = settings;
		// A null defaults is replaced by the no-op backend, so get and getSettings never have to
		// check defaults for null.
		this.defaults = defaults == null ? NullConfigurationBackend.INSTANCE : defaults;
	}
	
	/** 
	 * @inheritDoc
	 */
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		ISetting setting = null;
		
		/* check if setting is registered in the normal settings backend */
		if (settings.get(name) != null) {
			/* return setting found */
			setting = settings.get(name);
			// The mode is set on the object the wrapped backend returned. That is the result of
			// the second get call, not the first.
			setting.setMode(SettingMode.PRIMARY);
			return setting;
		}

		/* check if there exists a default */
		if (defaults.get(name) != null) {
			setting = defaults.get(name);
			setting.setMode(SettingMode.DEFAULT);
			log.debug("got default for " + name + ": " + setting);
			return setting;
		}
		
		/* fall-through */
		return setting;
	}
	
	/** 
	 * @inheritDoc
	 */
	@Override
	public void set(ISetting setting) throws IllegalArgumentException {
		/* update within synchronized block to avoid race conditions */
		synchronized (settings) {
			settings.set(setting);
		}
	}
	
	/** 
	 * @inheritDoc
	 */
	@Override
	public List<ISetting> getSettings() {
		List<ISetting> settings = this.settings.getSettings();
		for (ISetting s : settings) {
			s.setMode(SettingMode.PRIMARY);
		}
		
		List<ISetting> defaultsOnly = this.defaults.getSettings();
		// removeAll relies on ISetting.equals. A default equal to a primary setting is dropped, so
		// it is not listed twice. This changes the list the defaults backend handed out.
		defaultsOnly.removeAll(settings);
		for (ISetting s : defaultsOnly) {
			s.setMode(SettingMode.DEFAULT);
		}
		
		// The result lists every primary setting first, then the defaults no primary setting
		// shadows.
		List<ISetting> settingList = new LinkedList<ISetting>();
		settingList.addAll(settings);
		settingList.addAll(defaultsOnly);
		return settingList;
	}
}
