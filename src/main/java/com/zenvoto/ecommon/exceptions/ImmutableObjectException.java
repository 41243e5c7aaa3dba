package com.zenvoto.ecommon.exceptions;

/**
 * indicates that an operation to an immutable object was invoked.
 *
 *
 */
public class ImmutableObjectException extends IllegalStateException {

	/**
	 * An IllegalStateException, so it is unchecked and caught wherever IllegalStateException is.
	 */
	private static final long serialVersionUID = 4L;

	public ImmutableObjectException(String s) {
		super(s);
	}

	public ImmutableObjectException(String s, Throwable t) {
		super(s, t);
	}

}
