package com.zenvoto.ecommon.transaction;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Execute a {@link Runnable} within a transaction of the JBoss application
 * server.<br>
 * Only runnables not taking any parameters and not returning a value to the
 * caller can be executed in a transaction.
 */
public class TransactionFacade implements Runnable {

	private final static Log logger = LogFactory.getLog(TransactionFacade.class);

	private Runnable runnable;


	public TransactionFacade(Runnable doInsideATransaction){
		this.runnable = doInsideATransaction;

	}

	/**
	 * This initializes the transaction, executes the runnable, commits the
	 * transaction or rolls it back if needed.
	 *
	 * @throws Throwable if the transaction can not be started or the runnable
	 *             or the commit fails
	 */
	public void execute() throws Throwable {

		TransactionManager txManager;

		/*
		 * This initializes the transaction
		 */
		try {
			// The lookup and begin share one catch, so a failure in either is logged and rethrown
			// before the runnable ever runs.
			txManager = getTransactionManager();
			logger.debug("EM: Beginning transaction");
			txManager.begin();
		} catch (Throwable th){
			logger.error("Error on initializing transaction.", th);
			throw th;
		}
		/*
		 * This commits the transaction
		 */
		try{
			runnable.run();

			// Commits only while a transaction is still associated. If the runnable already ended
			// it, nothing is committed.
			if (txManager.getStatus() != Status.STATUS_NO_TRANSACTION) {
				logger.debug("EM: Commiting transaction");
				txManager.commit();
			}
		} catch(Throwable ex){
			/*
			 * This roll back the transaction and throw the thrown exception
			 */
			logger.error("rolling back transaction",ex);
			// A failing rollback is only logged, so the caller still receives the original
			// exception from the runnable or the commit.
			try{
				txManager.rollback();
				logger.info("EM: Transaction rolled back");
			} catch(Exception exRb){
				logger.error("EM: Error on rollback", exRb);
			}
			throw ex;
		}
	}

	/**
	 * @return transaction manager bean
	 * @throws NamingException if transaction manager can not be obtained.
	 */
	public static TransactionManager getTransactionManager() throws NamingException {
		// Fixed JNDI settings: the naming service is looked up on the local host, port 1099.
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
		props.put("java.naming.provider.url", "jnp://localhost:1099");
		props.put("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
		InitialContext iniCtx = new InitialContext(props);
		try {
			return (TransactionManager) iniCtx.lookup("java:/TransactionManager");
		} finally {
			iniCtx.close();
		}
	}

	/**
	 * Runnable entry point. Any failure, including one that caused a rollback, is logged here and
	 * not passed on to the caller.
	 */
	public void run() {
		try {
			execute();
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
	}
}
