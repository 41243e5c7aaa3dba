package com.zenvoto.ecommon.mail.storage;

import com.zenvoto.ecommon.exceptions.handling.HandleExceptions;

import java.util.Iterator;

import javax.mail.Folder;
import javax.mail.Message;

/**
 * The folder facade specifies the minimal functionality a mail storage facade
 * has to offer and nothing more, so even another (non-JavaMail) implementation
 * can be used to be the back end.
 * E.g. if some other mail API is used to create physical mail boxes (of files),
 * this folder could be a wrapper on top of it, providing the same access and 
 * iterating behaviour.
 */
@HandleExceptions(scenario=MailFolderFacade.EXCEPTION_SCENARIO, thrownClass=MailStorageException.class)
public interface MailFolderFacade extends Iterator<Message>, Iterable<Message> {
    
    /**
     * Scenario key for the HandleExceptions annotation on this interface. Errors handled under it
     * surface as MailStorageException. JMailStorage relies on current() being null before a
     * folder's first message and on size() counting the messages still in the folder.
     */
    public static final String EXCEPTION_SCENARIO = "MailFolderFacade";
	
	/**
     * @return the inner folder provided by JavaMail
	 * @throws MailStorageException in case of JavaMail exceptions 
	 */
	Folder getFolder() throws MailStorageException;

	
	/**
     * this method should not move the current cursor but allow
     * random access to the folder.
	 * 
	 * @param msgNumber the number of the message to get
	 * @return the message with the given number
	 * @throws MailStorageException if no such element is available
	 */
	Message getMessage(int msgNumber) throws MailStorageException;

	/**
	 * Close the folder and expunge all mails to be removed.
	 * @throws MailStorageException 
	 */
	void close() throws MailStorageException;


	/**
	 * @return the current Message
	 */
	Message current();

	/**
	 * @return the number of messages stored in this folder
	 */
	int size();

	/**
	 * @return true, of the folder does support expunge operations on its implementation
	 */
	boolean supportsExpunge();
	
} // MailFolderFacade
