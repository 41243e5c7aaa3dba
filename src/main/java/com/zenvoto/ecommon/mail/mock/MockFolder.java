/*
 * Simulates a javax.mail folder over an in-memory MockMailbox. Each folder is a name whose
 * messages live in the mailbox's list for that name, so folders with the same name on the same
 * mailbox see the same messages. Most operations first call mailbox.throwOnError, so a test can
 * make them fail by setting the mailbox's error flag. There is no hierarchy: no parent, no
 * children, and getFolder returns this.
 */
package com.zenvoto.ecommon.mail.mock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

public class MockFolder extends Folder {
    protected String name;
    protected final MockMailbox mailbox;
    protected boolean open = false;

    /**
     * The subclass is chosen by the store's lower-cased URL protocol, so "pop3" or "POP3S" get a
     * PopMockFolder and anything else, such as "imap", gets a plain MockFolder.
     */
    public static MockFolder getInstance(MockStore store, MockMailbox mailbox, String name) {
        MockFolder folder = null;
        String protocol = store.getURLName().getProtocol().toLowerCase();
        if (protocol.startsWith("pop")) {
            folder = new PopMockFolder(store, mailbox, name);
        } else {
            folder = new MockFolder(store, mailbox, name);
        }
        return folder;
    }

    public MockFolder(MockStore store, MockMailbox mailbox, String name) {
        super(store);
        this.mailbox = mailbox;
        this.name = name;
    }

    /**
     * The list is looked up on every call rather than stored, so it is created in the mailbox on
     * first use and changes made through any folder with this name are seen here.
     */
    protected List<Message> getMailboxFolder() {
        return mailbox.getFolder(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public Folder getParent() throws MessagingException {
        return null;
    }

    @Override
    public boolean exists() throws MessagingException {
        mailbox.throwOnError();
        return true;
    }

    @Override
    public Folder[] list(String pattern) throws MessagingException {
        return new Folder[0];
    }

    @Override
    public char getSeparator() throws MessagingException {
        return '/';
    }

    @Override
    public int getType() throws MessagingException {
        return Folder.HOLDS_MESSAGES;
    }

    @Override
    public boolean create(int type) throws MessagingException {
        return false;
    }

    @Override
    public boolean hasNewMessages() throws MessagingException {
        return false;
    }

    @Override
    public Folder getFolder(String name) throws MessagingException {
        return this;
    }

    @Override
    public boolean delete(boolean recurse) throws MessagingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean renameTo(Folder f) throws MessagingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void open(int mode) throws MessagingException {
        mailbox.throwOnError();
        open = true;
    }

    @Override
    public synchronized void close(boolean expunge) throws MessagingException {
        // The error check comes first, so a simulated error leaves the folder open and nothing
        // expunged.
        mailbox.throwOnError();
        if (expunge) {
            doExpunge();
        }
        open = false;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public Flags getPermanentFlags() {
        return null;
    }

    @Override
    public int getMessageCount() throws MessagingException {
        mailbox.throwOnError();
        return getMailboxFolder().size();
    }

    @Override
    public Message getMessage(int index) throws MessagingException {
        mailbox.throwOnError();
        // Message numbers in javax.mail start at 1, so number 1 maps to list index 0; a number
        // outside 1..size surfaces as the list's IndexOutOfBoundsException.
        return getMailboxFolder().get(index - 1);
    }

    @Override
    public void appendMessages(Message[] msgs) throws MessagingException {
        getMailboxFolder().addAll(Arrays.asList(msgs));
    }

    @Override
    public Message[] expunge() throws MessagingException {
        return doExpunge();
    }

    protected Message[] doExpunge() throws MessagingException {
        mailbox.throwOnError();
        // Deleted messages are collected first and removed afterwards, because removing from the
        // list while the for-each loop walks it would throw ConcurrentModificationException.
        List<Message> expunged = new ArrayList<Message>();
        for (Message msg : getMailboxFolder()) {
            if (msg.getFlags().contains(Flags.Flag.DELETED)) {
                expunged.add(msg);
            }
        }
        getMailboxFolder().removeAll(expunged);
        return expunged.toArray(new Message[expunged.size()]);
    }

}
