package com.zenvoto.ecommon.prefs.config;

import com.zenvoto.ecommon.exceptions.EmaException;

/**
 * Thrown when a configuration cannot be declared or read.
 */
public class ConfigurationException extends EmaException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

}
