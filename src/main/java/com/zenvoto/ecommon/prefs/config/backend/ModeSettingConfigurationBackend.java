package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.prefs.config.SettingMode;

import java.util.List;

/**
 * A wrapper settings backend, that enhances the wrapped backend to return the
 * settings with a specific mode.
 * 
 */
public class ModeSettingConfigurationBackend 
	implements ConfigurationBackend {

	/** mode in which the settings shall be returned */
	protected SettingMode mode;

	/** wrapped backend */
	protected ConfigurationBackend backend;

	/**
	 * Create a mode-enhanced version of the provided settings backend. This
	 * enhances the settings of the backend by the specified mode.
	 * 
	 * @param backend backend to wrap
	 * @param mode SettingMode of the returned setting
	 * @throws IllegalArgumentException if any of the parameters is NULL
	 */
	public ModeSettingConfigurationBackend(ConfigurationBackend backend, 
			SettingMode mode) {
		if ((backend == null) || (mode == null)) {
			throw new IllegalArgumentException();
		}
		
		this.mode = mode;
		this.backend = backend;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ISetting get(String name) throws IllegalArgumentException {
		ISetting s = backend.get(name);
		if (s != null) {
			// The mode is set on the wrapped backend's own object, so other holders of that
			// instance see it change. A null result passes through untouched.
			s.setMode(mode);
		}
		return s;
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ISetting> getSettings() {
		// The wrapped backend's own list is returned, after its elements have been re-marked.
		List<ISetting> settings = backend.getSettings();
		for (ISetting s : settings) {
			s.setMode(mode);
		}
		return settings;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void set(ISetting setting)  throws IllegalArgumentException {
		// Writes pass through unchanged; the mode affects reads only.
		backend.set(setting);
	}
}
