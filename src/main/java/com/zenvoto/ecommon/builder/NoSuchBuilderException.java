package com.zenvoto.ecommon.builder;

/**
 * Kivetel, amely abban az esetben keletkezik, ha nincs hozzarendelve a megfelelo kuloncos sor
 * valamilyen objektum buildelejeert.
 */

public class NoSuchBuilderException extends BuilderException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by Builders.get when a class has neither a registered nor a default builder.
	 */
	public NoSuchBuilderException(final String message) {
		super(message);
	}

    public NoSuchBuilderException(final String message, final Throwable cause) {
        super(message,cause);
	}

}
