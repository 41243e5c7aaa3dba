package com.zenvoto.ecommon.exceptions;

/**
 * root class for all non-proceedable runtime exceptions for the EMGen application.
 * An EmaRuntimeException is a kind of RuntimeException, i.e, it indicates
 *
 * <ol>
 * 	<li> an internal software error, which cannot be handled while running the application - can be located using the Exception trace </li>
 *  <li> a wrong usage of the invoked API - can be located using the Exception trace </li>
 *  <li> an incorrect ecpectation of the executed environment (-> OutOfMemory, StackOverflow etc.) </li>
 * </ol>
 *
 *
 */
public class EmaRuntimeException extends RuntimeException {

	/**
	 * Unchecked counterpart of EmaException, so callers need not declare or catch it.
	 */
	private static final long serialVersionUID = 3L;

	@Deprecated
	public EmaRuntimeException() {
		super();
	}

	/**
	 * Keeps both a readable message and the original cause, so the exception trace still leads to
	 * the source.
	 */
	public EmaRuntimeException(String message, Throwable exception) {

		super(message, exception);
	}

	public EmaRuntimeException(String message) {
		super(message);
	}

	@Deprecated
	public EmaRuntimeException(Throwable exception) {

		super(exception);
	}

}
