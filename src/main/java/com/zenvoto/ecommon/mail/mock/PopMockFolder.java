package com.zenvoto.ecommon.mail.mock;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;

/**
 * A mock folder that behaves as a POP3 folder: deleted messages leave it only when it is closed
 * with expunge, as {@link #expunge()} is not supported.
 */
public class PopMockFolder extends MockFolder {

    public PopMockFolder(MockStore store, MockMailbox mailbox, String name) {
        super(store, mailbox, name);
    }

    @Override
    public Message[] expunge() throws MessagingException {
        throw new MethodNotSupportedException("expunge");
    }

}
