package com.zenvoto.ecommon.prefs.config.backend;

import com.zenvoto.ecommon.exceptions.ImmutableObjectException;
import com.zenvoto.ecommon.prefs.config.ConfigurationBackend;
import com.zenvoto.ecommon.prefs.config.ISetting;
import com.zenvoto.ecommon.util.Assertions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Read-only view. Reads, equality, hash code and string form come from the wrapped backend, and
 * set always throws. Whoever holds the wrapped backend can still change it, and reads show those
 * changes.
 */
public class ImmutableConfigurationBackend 
	implements ConfigurationBackend {

	protected ConfigurationBackend backend;

	/**
	 * Immutable configuration backend, wrapping a mutable one
	 * @param backend
	 */
	public ImmutableConfigurationBackend(ConfigurationBackend backend) {
		this.backend = backend;
	}
	
	@Override
	public ISetting get(String name) throws IllegalArgumentException {
		return backend.get(name);
	}

	@Override
	public List<ISetting> getSettings() {
		return backend.getSettings();
	}

	@Override
	public void set(ISetting setting) 
		throws IllegalArgumentException, ImmutableObjectException {
		throw new ImmutableObjectException("Cannot set " + setting + 
											  ", backend is read-only!");
	}
	
	/**
	 * @return an invocation handler for the contact backend that ensures no
	 *         modifications of the settings by asserting that only those 
	 *         methods will be accepted, that are defined in the configuration
	 *         backend interface itself (and not any of its deriving classes -
	 *         specifically not the immutable contact backend).
	 */
	protected InvocationHandler getInvocationHandler() {
		return new InvocationHandler() {
			// Only methods declared by ConfigurationBackend itself pass. Any method declared
			// elsewhere fails the assertion.
			public Object invoke(Object proxy, Method method, Object[] args) 
				throws Throwable {
				/* we only allow base methods that are NOT overridden ! */
				Assertions.assertTrue(ConfigurationBackend.class.equals(
					method.getDeclaringClass()), "");
				try {
					return method.invoke(ImmutableConfigurationBackend.this, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}

	@Override
	public boolean equals(Object obj) {
		// Delegating lets this wrapper compare equal to the backend it wraps, with a matching hash
		// code; the wrapped backend does not equal the wrapper, hence the identity check.
		return obj == this || backend.equals(obj);
	}

	@Override
	public int hashCode() {
		return backend.hashCode();
	}

	@Override
	public String toString() {
		return backend.toString();
	}

}
