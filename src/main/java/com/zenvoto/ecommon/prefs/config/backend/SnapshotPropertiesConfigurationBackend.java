package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.exceptions.ImmutableObjectException;
import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

/**
 * Immutable Properties backend. Create from another backend (default) to have a snapshoot of the
 * settings of that backend. Only the <em>get*</em> operations will be permitted, every modification
 * attempt of the collection will result in an
 * {@link ImmutableObjectException} being thrown!
 * 
 */
public class SnapshotPropertiesConfigurationBackend 
	extends PropertiesConfigurationBackend {

	/**
	 * Needed because the Properties superclass chain makes this class Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Convenience method to snapshoot a provided properties instance
	 * @param props properties to wrap
	 */
	public static PropertiesConfigurationBackend wrap(Properties props) {
		// The result is typed as PropertiesConfigurationBackend, yet every mutator overridden
		// below throws ImmutableObjectException.
		return new SnapshotPropertiesConfigurationBackend(props);
	}

	/**
	 * Convenience method to snapshoot a provided configuration settings backend 
	 * @param backend backend to wrap
	 */
	public static PropertiesConfigurationBackend copy(ConfigurationBackend backend) {
		// This is the same operation as snapshoot.
		return snapshoot(backend);
	}

	/**
	 * Convenience method to snapshoot a provided configuration settings backend 
	 * @param backend backend to wrap
	 */
	public static PropertiesConfigurationBackend snapshoot(ConfigurationBackend backend) {
		PropertiesConfigurationBackend copy = 
			PropertiesConfigurationBackend.copy(backend);
		// The copy is made before wrapping, because once wrapped every mutator throws and the
		// snapshot could no longer be filled.
		return wrap(copy);
	}
	
	/**
	 * Specify the primary to be wrapped
	 * @param properties setting to be wrapped
	 * @throws IllegalArgumentException if a value is NULL
	 */
	protected SnapshotPropertiesConfigurationBackend(Properties properties) 
		throws IllegalArgumentException {
		// This is protected, so callers go through wrap, copy or snapshoot.
		super(properties);
	}
	
	/** alter the value of an existing setting */
	@Override
	public void set(ISetting setting) throws IllegalArgumentException {
		// This and every override below throw ImmutableObjectException. The inherited read
		// operations stay usable.
		throw new ImmutableObjectException("Cannot set " + setting + 
				  ", backend is read-only!");
	}
	
	@Override
	public void clear() {
		throw new ImmutableObjectException("Cannot clear, backend is read-only!");
	}
	
	// Table Access operations
	
	@Override
	public Object put(Object key, Object value) {
		throw new ImmutableObjectException("Cannot put (" + key + ", " + value + ")," +
				" backend is read-only!");
	}
	
	@Override
	public void putAll(Map<? extends Object, ? extends Object> t) {
		throw new ImmutableObjectException("Cannot put elements, backend is read-only!");
	}
	
	@Override
	public Object remove(Object key) {
		throw new ImmutableObjectException("Cannot remove " + key + ", backend is read-only!");
	}
	
	// Load/Store operations
	
	@Override
	public void load(InputStream inStream) throws IOException {
		// Loading would replace the contents, so it counts as a modification and is refused like
		// put.
		throw new ImmutableObjectException("Cannot load, backend is read-only!");
	}
	
	@Override
	public void loadFromXML(InputStream in) 
		throws IOException, InvalidPropertiesFormatException {
		throw new ImmutableObjectException("Cannot load, backend is read-only!");
	}

	/** Properties access operation */
	@Override
	public Object setProperty(String key, String value) {
		throw new ImmutableObjectException("Cannot set (" + key + ", " + value + ") ," +
				" backend is read-only!");
	}
}
