package com.zenvoto.ecommon.mail.mock;

import com.zenvoto.ecommon.mail.MessageUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

/**
 * A mock mail transport that delivers each message into the INBOX folder of every recipient's
 * {@link MockMailbox} instead of sending it to a server.
 */
public class MockTransport extends Transport {

    public MockTransport(Session session, URLName url) {
        super(session, url);
    }

    /**
     * No server is involved, so connecting always succeeds.
     */
    @Override
    protected boolean protocolConnect(String host, int port, String user, String password)
            throws MessagingException {
        return true;
    }

    /**
     * Each recipient gets its own copy, parsed from the message's bytes, so flags set in one
     * mailbox do not show in another.
     */
    @Override
    public void sendMessage(Message msg, Address[] addresses) throws MessagingException {
        byte[] bytes;
        try {
            bytes = MessageUtil.toBytes(msg);
        } catch (IOException e) {
            throw new MessagingException("cannot copy message " + MessageUtil.toString(msg), e);
        }
        for (Address address : addresses) {
            MockMailbox.get(address).getFolder("INBOX").add(
                    new MimeMessage(session, new ByteArrayInputStream(bytes)));
        }
    }

}
