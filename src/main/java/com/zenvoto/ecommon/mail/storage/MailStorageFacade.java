package com.zenvoto.ecommon.mail.storage;

import com.zenvoto.ecommon.exceptions.handling.HandleExceptions;

import java.util.Iterator;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * The mail storage facade specifies the minimal functionality a mail storage
 * has to offer and nothing more, so even another (non-JavaMail) implementation
 * can be used to be the back end.
 * E.g. if some other mail API is used, 
 * this folder could be a wrapper on top of it, providing the same access on 
 * mail storages.
 */
@HandleExceptions(scenario=MailStorageFacade.EXCEPTION_SCENARIO)
public interface MailStorageFacade extends Iterator<Message>, Iterable<Message> {
    
	/**
	 * Scenario key for the HandleExceptions annotation on this interface. JMailStorage is bound to
	 * it by HandleExceptionsFor, so handlers registered under this key apply to its calls.
	 */
	public static final String EXCEPTION_SCENARIO = "MailStorageFacade";
	
	/**
	 * @return the current message
	 * @throws MailStorageException in case of JavaMail exceptions 
	 */
	Message getCurrentMail();
	
	/**
	 * @return the current mail storage folder
	 */
	MailFolderFacade getCurrentFolder();
	
	/**
	 * @return the current mail storage
	 */
	Store getCurrentStore();
	
	/**
	 * @return the current mail service session instance
	 */
	Session getCurrentSession();

	/**
	 * Ensures, that all previously opened instances are closed.
	 */
	void close();
	
} // MailStorageFacade
