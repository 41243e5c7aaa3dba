package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.GenericSetting;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.prefs.config.SettingMode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a backend and answers names missing from it through a name map. The value of the mapped
 * setting is returned under the requested name and marked FALLBACK.
 */
public class FallbackConfigurationBackend 
	implements ConfigurationBackend {

	/** commons logging interface */
	private static final Log log = 
		LogFactory.getLog(FallbackConfigurationBackend.class);

	/** backend for PRIMARY settings */
	protected ConfigurationBackend primarySettings;

	/** fallbacks for the settings in primarySettings */
	protected Map<String, String> fallbacks;

	/**
	 * Specify the primary to be wrapped, and the fallback names
	 * @param primarySettings settings on this backend
	 * @param fallbacks mapping from primary name to fallback name
	 * @throws IllegalArgumentException if a value is NULL
	 */
	public FallbackConfigurationBackend(
			ConfigurationBackend primarySettings,
			Map<String, String> fallbacks) {
		if ((primarySettings == null) || (fallbacks == null)) {
			throw new IllegalArgumentException(
					"cannot instantiate fallback settings backend with null values");
		}
		this.primarySettings = primarySettings;
		this.fallbacks = fallbacks;
	}
	
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		ISetting setting = null;
		ISetting fallback = null;
		
		/* check if the specified setting is a primary setting */
		if (isPrimarySetting(name)) {
			// isPrimarySetting already found a value, so this second lookup is expected to return
			// non-null for the same name.
			setting = primarySettings.get(name);
			setting.setMode(SettingMode.PRIMARY);
		}
		/* not a primary setting: use fallback */
		else {
			/* try to find a fallback */
			String fallbackName = fallbacks.get(name);
			if (fallbackName != null) {
				log.debug("using fallback " + fallbackName + " for " + name);
				// This recursive get lets a fallback name be primary itself or map on to a further
				// name. The map must hold no cycle among non-primary names (a to b, b to a), or
				// the recursion never ends.
				fallback = get(fallbackName);
				/* return the values of the fallback on the primary name */
				if (fallback != null) {
					// A new GenericSetting is built so the result carries the requested name. Only
					// the value is taken from the fallback.
					setting = new GenericSetting(name, fallback.getValue());
					setting.setMode(SettingMode.FALLBACK);
				}
			}
		}
		
		// This is null when the name is not primary and has no resolvable fallback.
		return setting;
	}
	
	@Override
	public void set(ISetting setting) throws IllegalArgumentException {
		/* only primary settings can be written to */
		synchronized (primarySettings) {
			primarySettings.set(setting);
		}
	}
	
	@Override
	public List<ISetting> getSettings() {
		List<ISetting> settingList = new LinkedList<ISetting>();
		settingList.addAll(primarySettings.getSettings());
		for (ISetting primary: settingList) {
			primary.setMode(SettingMode.PRIMARY);
		}

		ISetting fallback = null;
		for (String fallbackName : fallbacks.keySet()) {
			/* check if this is not a primary setting */
			if (! isPrimarySetting(fallbackName)) {
				// Primary keys are skipped because the first loop already added them.
				fallback = get(fallbackName);
				if (fallback != null) {
					fallback.setMode(SettingMode.FALLBACK);
					settingList.add(fallback);
				}
			}
		}
		return settingList;
	}
	
	/**
	 * Check if the setting with provided name is a primary setting
	 * @param name name to check
	 * @return <tt>true</tt> if the setting is a primary setting,
	 *      <tt>false</tt> otherwise
	 */
	public boolean isPrimarySetting(String name) {
		return (primarySettings.get(name) != null);
	}

}
