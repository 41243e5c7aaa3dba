package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.prefs.config.SettingMode;
import com.zenvoto.ecommon.util.Assertions;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * settings backend that wraps two backends, a primary and default settings
 * backend, plus fallback names for both. Lookups of settings resolve against
 * the primary, the fallbacks, the defaults and the fallback defaults,
 * corresponding to the priority of the settings.<br>
 * Similarily, the settings returned are marked accordingly (e.g. {@link SettingMode#PRIMARY}
 * or {@link SettingMode#DEFAULT} if found in the latter only).
 * 
 */
public class FallbackDefaultConfigurationBackend 
	implements ConfigurationBackend {

	/** helper backends */
	protected ConfigurationBackend primaries,
								   defaults,
								   fallbacks,
								   fallbackDefaults;
	
	/**
	 * Null primary or default settings, or a null name map, are rejected with
	 * IllegalArgumentException by the wrapped constructors.
	 */
	public FallbackDefaultConfigurationBackend(
			ConfigurationBackend primarySettings,
			ConfigurationBackend defaultSettings,
			Map<String, String> fallbackNames) {
		this.primaries = new ModeSettingConfigurationBackend(primarySettings, SettingMode.PRIMARY);
		this.defaults = new ModeSettingConfigurationBackend(defaultSettings, SettingMode.DEFAULT);
		// This is not wrapped in a mode setter, because FallbackConfigurationBackend marks PRIMARY
		// or FALLBACK itself. getMode tests primaries first, so FALLBACK is reported only for
		// non-primary names.
		this.fallbacks = 
			new FallbackConfigurationBackend(primarySettings, fallbackNames);
		// The wrapper marks everything FALLBACK_DEFAULT, even names found directly in the
		// defaults. getMode tests defaults first, so those still report DEFAULT.
		this.fallbackDefaults = 
			new ModeSettingConfigurationBackend(
					new FallbackConfigurationBackend(defaultSettings, fallbackNames), 
					SettingMode.FALLBACK_DEFAULT);
	}
	
	/**
	 * Look up the mode of a setting. This can be either the primary setting,
	 * a fallback, a default value, or a fallback default.<br>
	 * Note that Fallbacks are always preceded by Primary Settings!
	 * @param name name of the setting to look up
	 * @return mode with which the setting is available in this backend
	 */
	public SettingMode getMode(String name) {
		// The test order fixes priority: primary, fallback into primary, default, fallback into
		// default. Example: x is missing from primary, maps to y in primary, and is also in
		// defaults. This gives FALLBACK with y's value.
		if (primaries.get(name) != null) {
			return SettingMode.PRIMARY;
		} 
		else if (fallbacks.get(name) != null) {
			return SettingMode.FALLBACK;
		}
		else if (defaults.get(name) != null) {
			return SettingMode.DEFAULT;
		} 
		else if (fallbackDefaults.get(name) != null) {
			return SettingMode.FALLBACK_DEFAULT;
		}
		else {
			return SettingMode.UNSPECIFIED;
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		ISetting setting = null;
		
		// The case repeats the lookup getMode made, and each lookup resets the mode on the
		// returned setting.
		switch (getMode(name)) {
		case PRIMARY: 
			setting = primaries.get(name);
			break;
		case FALLBACK:
			setting = fallbacks.get(name);
			break;
		case DEFAULT:
			setting = defaults.get(name);
			break;
		case FALLBACK_DEFAULT:
			setting = fallbackDefaults.get(name);
			break;
		case UNSPECIFIED: break;
		default:
			Assertions.fail("unknown setting mode: " + getMode(name));
		}
		
		return setting;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void set(ISetting setting) throws IllegalArgumentException {
		// Writes always go to the primary settings; defaults are never written.
		primaries.set(setting);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public List<ISetting> getSettings() {
		List<ISetting> settings = new LinkedList<ISetting>();
		// fallbacks.getSettings already holds all primaries plus resolved fallback names, so
		// primaries are not added separately.
		settings.addAll(fallbacks.getSettings());

		for (ISetting def : defaults.getSettings()) {
			// A default is added only when nothing of higher priority answers its name, so each
			// name appears once.
			if (SettingMode.DEFAULT.equals(getMode(def.getName()))) {
				settings.add(def);
			}
		}
		
		for (ISetting fbDef : fallbackDefaults.getSettings()) {
			if (SettingMode.FALLBACK_DEFAULT.equals(getMode(fbDef.getName()))) {
				settings.add(fbDef);
			}
		}
	
		return settings;
	}
}
