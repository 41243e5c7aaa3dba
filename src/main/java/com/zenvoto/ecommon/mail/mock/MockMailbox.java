/*
 * Gives tests one shared in-memory mailbox per address. A static registry hands out the same
 * instance for equal addresses, and each mailbox maps folder names to mutable message lists. An
 * error flag lets callers such as MockFolder raise a simulated MessagingException through
 * throwOnError.
 */
package com.zenvoto.ecommon.mail.mock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MockMailbox {
    private static final Map<Address, MockMailbox> mailboxes = new HashMap<Address, MockMailbox>();

    /**
     * Creates and registers a mailbox on first request; the class-level lock makes two threads
     * asking for a new address get the same instance.
     */
    public static synchronized MockMailbox get(Address address) {
        MockMailbox mailbox = mailboxes.get(address);
        if (mailbox == null) {
            mailbox = new MockMailbox(address);
            mailboxes.put(address, mailbox);
        }
        return mailbox;
    }

    public static MockMailbox get(String address) throws AddressException {
        return get(new InternetAddress(address));
    }

    /**
     * This only empties the registry: mailboxes already handed out keep their folders, and the
     * next get for their address creates a fresh one.
     */
    public static synchronized void clearAll() {
        mailboxes.clear();
    }

    private Map<String, List<Message>> folders = new HashMap<String, List<Message>>();
    private final Address address;
    private boolean error;

    public MockMailbox(Address address) {
        this.address = address;
        error = false;
    }

    public Address getAddress() {
        return address;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void throwOnError() throws MessagingException {
        throwOnError("simulated error in mailbox " + this);
    }

    public void throwOnError(String msg) throws MessagingException {
        if (isError()) {
            throw new MessagingException(msg);
        }
    }

    /**
     * Returns the live list, creating an empty one on first request, so callers add and remove
     * messages directly in the mailbox.
     */
    public List<Message> getFolder(String name) {
        List<Message> folder = folders.get(name);
        if (folder == null) {
            folder = new ArrayList<Message>();
            folders.put(name, folder);
        }
        return folder;
    }

    public Set<String> getFolderNames() {
        return folders.keySet();
    }

    @Override
    public String toString() {
        return String.valueOf(address);
    }

}
