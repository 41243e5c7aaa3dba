/*
 * Checked exception carrying a message and, optionally, a cause; the no-argument and cause-only
 * constructors are deprecated, leaving message-based construction.
 */
package com.zenvoto.ecommon.exceptions;

/**
 * General exception to be used in EMGen applications.
 *
 *
 */
public class EmaException extends Exception {

	private static final long serialVersionUID = 3L;

	@Deprecated
	public EmaException() {
		super();
	}

	public EmaException(String message) {
		super(message);
	}

	public EmaException(String message, Throwable exception) {

		super(message, exception);
	}

	@Deprecated
	public EmaException(Throwable exception) {

		super(exception);
	}

}
