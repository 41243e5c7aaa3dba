package com.zenvoto.ecommon.exceptions;

import javax.ejb.ApplicationException;

/**
 * General exception to be used in EMGen application, which targets a user without enough rights.
 *
 *
 */

@ApplicationException(rollback=true)
public class InsufficientRightsException extends EmaException {

	/**
	 * Checked; the ApplicationException annotation makes the container roll back the transaction
	 * when this is thrown.
	 */
	private static final long serialVersionUID = 3L;

	public InsufficientRightsException(String message, Throwable exception) {
		super(message, exception);
	}


	public InsufficientRightsException(String message) {
		super(message);
	}

}
