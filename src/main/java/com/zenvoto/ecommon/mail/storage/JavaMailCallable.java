package com.zenvoto.ecommon.mail.storage;

import com.zenvoto.ecommon.exceptions.handling.ExceptionHandler;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps calls to the JavaMail API and transforms and handles
 * {@link javax.mail.MessagingException}s with 
 * {@link com.zenvoto.ecommon.mail.storage.MailStorageException}s respectively.
 * Using this wrapper ensures, that no {@link javax.mail.MessagingException} leaks
 * from these calles.
 *
 */
public abstract class JavaMailCallable<T> {

	private final static Log log = LogFactory.getLog(JavaMailCallable.class);

	/**
	 * the default handler for the exception scenario,
	 * if no external is defined.
	 */
	protected final static ExceptionHandler<MessagingException, MailStorageException> 
						defaultExceptionHandler = 
							new ExceptionHandler<MessagingException, MailStorageException>() {
								// The default handler always throws, so with it call() never
								// returns null.
								public void handleException(MessagingException me) throws MailStorageException {
									String msg = "messaging error on calling wrapped JavaMail functionality: " + 
												  me.getMessage();
									log.warn(msg, me);
									throw new MailStorageException(msg, me);
								}
							};

	/**
	 * the handler for the exception scenario to be dealt with by this executor.
	 */
	private ExceptionHandler<MessagingException, MailStorageException> handler;
	
	/**
	 * Create a new instance with default exception handler.
	 */
	public JavaMailCallable() {
		handler = defaultExceptionHandler;
	}
	
	/**
	 * Create a new instance with specific exception handler.
	 * 
	 * @param handler the handler to handle the "messaging" error scenario
	 *        when executing this callable (null uses the default handler)
	 */
	public JavaMailCallable(ExceptionHandler<MessagingException, MailStorageException> handler) {
		// A null handler falls back to the default handler, which logs and throws.
		if (handler != null) {
			this.handler = handler;
		} else {
			this.handler = defaultExceptionHandler;
		}		
	}

	/**
	 * calls the JavaMail API and handles exceptions.
	 * 
	 * @return the expectation result of the call of the JavaMail API
	 * @throws MailStorageException in case of an exception thrown by the
	 * 		   called JavaMail API
	 */
	public T call() throws MailStorageException {
		try { 
			// Only MessagingException is handled. Runtime exceptions such as
			// NoSuchElementException pass through unchanged.
			return execute();
		} catch (MessagingException me) {
			// following line throws the exception, if not configured otherwise:
			handler.handleException(me);
			// Reached only when a handler swallows the exception; callers then receive null.
			return null;
		} 
	}
	
	/**
	 * here should be placed the call to the wrapped individual JavaMail API and
	 * even any other stuff possibly throwing {@link javax.mail.MessagingException}s.
	 * 
	 * @return the expectation result of the call of the JavaMail API
	 * @throws MessagingException in case of messaging errors during the execution
	 */
	public abstract T execute() throws MessagingException;
	
} // class JavaMailCallable
