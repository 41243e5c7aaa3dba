package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic configuration backend that wraps a "normal" backend and does not 
 * add any other semantics to the settings managed, other than by a "name".
 * <br>
 * Note that this class overrides the toString() method for being able to clearly
 * identify a contact in logfiles etc.
 * 
 */
public class NamedConfigurationBackend
	implements ConfigurationBackend {

	/** commons logging interface */
	private static final Log log = 
		LogFactory.getLog(NamedConfigurationBackend.class);

	/** configuration backend to read/write settings */
	protected final ConfigurationBackend settings;

	/** contact name */
	protected final String name;

	/**
	 * Create a new (named) configuration backend with the specified config
	 * backend to read/write settings.
	 * @param name name of the contact
	 * @param settings settings (normal) to be wrapped by this class
	 */
	public NamedConfigurationBackend(String name, 
			ConfigurationBackend settings) {
		// Neither argument is checked, and a null settings backend fails on first use.
		this.name = name;
		this.settings = settings;
	}
	
	/** 
	 * @inheritDoc
	 */
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		// Here name is the requested setting name, because the parameter hides the contact-name
		// field. The contact name reaches the log through toString.
		ISetting s = settings.get(name);
		// The message is concatenated, and toString run, on every call, even with debug logging
		// off.
		log.debug(this + " retrieved " + s);
		return s;
	}
	
	/** 
	 * @inheritDoc
	 */
	@Override
	public void set(ISetting setting) throws IllegalArgumentException {
		// The log line comes only after the write returns, so a failing set leaves no entry.
		settings.set(setting);
		log.debug(this + " set " + setting);
	}
	
	/** 
	 * @inheritDoc
	 */
	@Override
	public List<ISetting> getSettings() {
		return settings.getSettings();
	}
	
	/**
	 * Get the contact name
	 * @return contact name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Build a clear string representation for this object.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.getDefaultInstance(settings).
				append(name).
				toString();
	}
}
