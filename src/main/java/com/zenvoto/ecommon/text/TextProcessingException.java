/*
 * Signals a failure while tokenizing, processing or building Text objects, with a message and an
 * optional cause.
 */
package com.zenvoto.ecommon.text;

import com.zenvoto.ecommon.exceptions.EmaException;

public class TextProcessingException extends EmaException {

    private static final long serialVersionUID = 3L;

    /**
     * Sets neither message nor cause.
     */
    @Deprecated
    public TextProcessingException() {

    }

    public TextProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public TextProcessingException(String message) {
        super(message);
    }
}
