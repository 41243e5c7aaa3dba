package com.zenvoto.ecommon.builder;

import com.zenvoto.ecommon.exceptions.EmaRuntimeException;

/**
 * Thrown when a builder cannot be registered, reset or instantiated.
 */
public class BuilderException extends EmaRuntimeException {

	private static final long serialVersionUID = 1L;

	public BuilderException(String message) {
		super(message);
	}

	public BuilderException(String message, Throwable cause) {
		super(message, cause);
	}

}
