package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;

import java.util.Collections;
import java.util.List;

/**
 * Dummy Backend implementation that does not chache anything but allows a
 * user to avoid settings from being stored.
 * <p>
 * Emulates a read-only configuration backend: all calls to <tt>get</tt>
 * operations reutrn <em>NULL</em>, all calls to <em>set</em> will result in
 * an exception being thrown as the configuration is immutable!
 * 
 */
public final class NullConfigurationBackend 
	implements ConfigurationBackend {

	/**
	 * The private constructor keeps this the only instance. Wrappers use it as a no-op end of
	 * chain in place of null.
	 */
	public static final ConfigurationBackend INSTANCE = 
		new NullConfigurationBackend();
	
	/** constructor for the read-only configuration backend  */
	private NullConfigurationBackend() {
		/* does nothing */
	}
	
	/** 
	 * This backend is read-only, i.e. these methods will always throw an 
	 * {@link UnsupportedOperationException} exception! 
	 */
	@Override
	public void set(ISetting setting) throws UnsupportedOperationException {
		// Writes fail with an exception rather than being silently dropped.
		throw new UnsupportedOperationException(getClass().getSimpleName() + 
				" is a READ-ONLY configuration backend!");
	}
	
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		/* does nothing */
		return null;
	}
	
	/**
	 * @return an empty <tt>List</tt>
	 */
	@Override
	public List<ISetting> getSettings() {
		// This is the shared immutable empty list, so adding to it throws
		// UnsupportedOperationException.
		return Collections.emptyList();
	}
}
