package com.zenvoto.ecommon.mail.mock;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.AddressException;

/**
 * A mock mail store that reads the {@link MockMailbox} of <code>user@host</code> instead of
 * talking to a server. JavaMail builds it for every store protocol that
 * {@link com.zenvoto.ecommon.mail.JMailProperties#getMockInstance()} points at it.
 */
public class MockStore extends Store {
    private MockMailbox mailbox;

    public MockStore(Session session, URLName url) {
        super(session, url);
    }

    /**
     * Any password is accepted. Without host or user there is no mailbox, so JavaMail reports an
     * authentication failure.
     */
    @Override
    protected boolean protocolConnect(String host, int port, String user, String password)
            throws MessagingException {
        if (host == null || user == null) {
            return false;
        }
        try {
            mailbox = MockMailbox.get(user + "@" + host);
        } catch (AddressException e) {
            return false;
        }
        return true;
    }

    @Override
    public Folder getDefaultFolder() throws MessagingException {
        return getFolder("INBOX");
    }

    @Override
    public Folder getFolder(String name) throws MessagingException {
        if (mailbox == null) {
            throw new IllegalStateException("not connected");
        }
        return MockFolder.getInstance(this, mailbox, name);
    }

    @Override
    public Folder getFolder(URLName url) throws MessagingException {
        return getFolder(url.getFile());
    }

}
