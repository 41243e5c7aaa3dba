package com.zenvoto.ecommon.mail.storage;

import com.zenvoto.ecommon.exceptions.handling.ExceptionHandler;
import com.zenvoto.ecommon.exceptions.handling.ExceptionHandling;
import com.zenvoto.ecommon.exceptions.handling.ExceptionHandlingFactory;
import com.zenvoto.ecommon.exceptions.handling.ExceptionScenario;
import com.zenvoto.ecommon.exceptions.handling.HandleExceptionsFor;
import com.zenvoto.ecommon.exceptions.handling.InternalExceptionHandlerPool;
import com.zenvoto.ecommon.mail.JMailProperties;
import com.zenvoto.ecommon.mail.JMailSessionFactory;
import com.zenvoto.ecommon.util.Assertions;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A JavaMail specific implementation to facade JavaMail email storages.
 */
@HandleExceptionsFor(MailStorageFacade.class)
public class JMailStorage implements MailStorageFacade, ExceptionHandling {

	private final static Log log = LogFactory.getLog(JMailStorage.class);

	/**
	 * the scenario factory used for creating additional scenarios
	 */
	private static ExceptionHandlingFactory<MessagingException, 
												  MailStorageException> 
							scenarioFactory = 
								new ExceptionHandlingFactory<MessagingException,
														 	 MailStorageException >
															(MessagingException.class, 
															 MailStorageException.class);

	/**
	 * exception scenario for obtaining and connecting the store.
	 */
	public static ExceptionScenario<MessagingException, 
										  MailStorageException> 
				EXCEPTION_SCENARIO_STORE = 
					scenarioFactory.getScenarioInstance("store");

	/**
	 * exception scenario for switching to the next folder path.
	 */
	public static ExceptionScenario<MessagingException, 
										  MailStorageException> 
				EXCEPTION_SCENARIO_FOLDER_NEXT = 	
					scenarioFactory.getScenarioInstance("folder.next");
	
	/**
	 * the folder used by default, if the "mail.storage.default.folder" 
	 * property is not set explicitly.
	 */
	public final static String DEFAULT_FOLDER = "INBOX";
	
	
	/**
	 * Use default session properties.
	 * 
	 * @param urlString the url string containing protocol, hostname, user and password
	 * @param folderPaths the folder paths to access (copied on creation; 
	 *        may be null, then the default folder is used)
	 * @return a Mail storage facade with common connecting behaviour
	 */
	public static MailStorageFacade 
				getInstance(String urlString, 
					 		List<String> folderPaths) {
		// URLName parses protocol, host, user and password from the string. Those values then
		// become the session properties.
		URLName url = new URLName(urlString);
		JMailProperties props = JMailProperties.getInstance(url);
		return getInstance(props,folderPaths);
	}

	/**
	 * Use specified session properties.
	 * 
	 * @param props the session properties specifying where and how to connect
	 * @param folderPaths the folder paths to access (copied on creation; 
	 *        may be null, then the default folder is used)
	 * @return a Mail storage facade with common connecting behaviour
	 */
	public static MailStorageFacade 
				getInstance(Properties props, 
							List<String> folderPaths) {
		
		// Throws IllegalArgumentException if "mail.store.protocol" or "mail.host" is missing.
		return new JMailStorage(props,folderPaths);
		
	} // getInstance()
	
	
	/**
	 * Folders taken out of the current slot by closeFolder(), oldest first. They stay here so
	 * remove() and getCurrentMail() can still reach the message last returned after the storage
	 * has moved on to another folder. closeLastFolders() closes them.
	 */
	protected List<MailFolderFacade> lastFolders = new LinkedList<MailFolderFacade>();
	
	/**
	 * the folder paths (names) of the storage.
	 */
	protected List<String> folderPaths = new ArrayList<String>();

	/**
	 * an iterator over the folder paths
	 */
	protected Iterator<String> folderPathIterator;
	
	/**
	 * the lock guarding the folder state
	 */
	protected Object folderMonitor = new Object();
	
	/**
	 * a helper object to handle common exception scenarios according to the
	 * configuration of this instance
	 */
	protected ExceptionHandling exceptionHandling;
	
	/**
	 * Really create a mail storage.
	 * 
	 * @param props the session properties specifying where and how to connect
	 * @param folderPaths the folder paths to access (may be null)
	 * 
	 * @throws IllegalArgumentException if the properties do contain not enough 
	 *         information to create a usable mail storage
	 */
	protected JMailStorage(Properties props, 
							List<String> folderPaths) throws IllegalArgumentException {
		// The properties are wrapped first because checkProps() reads this.props, not the
		// argument.
		this.props = JMailProperties.getInstance(props);
		
		checkProps();
		
		if (folderPaths != null) {
			// Copied, so later changes to the caller's list have no effect. With null the list
			// stays empty and getFolderPaths() adds the default folder on first use.
			this.folderPaths.addAll(folderPaths);
		}

		// getStore() and getNextFolder() look up their scenario handlers through this pool.
		this.exceptionHandling = new InternalExceptionHandlerPool(this);
		
	} // constructor
	
	/**
	 * Check if the mail storage can be used.
	 * 
	 * @throws IllegalArgumentException if the properties the store was created with
	 * 		   do not contain all necessary information
	 */
	protected void checkProps() {
		// Guards against wrapping having produced no properties.
		if (props == null) {
			throw new IllegalArgumentException("cannot create mail storage without properties!");
		}
		
		checkProperty("mail.store.protocol");
		checkProperty("mail.host");
	}
	/**
	 * Check if the given property is set or throw an Exception.
	 * 
	 * @param name name of the property
	 * @throws IllegalArgumentException if the given property is not set
	 */
	protected void checkProperty(String name) throws IllegalArgumentException {
		if (props.getProperty(name) == null) {
			throw new IllegalArgumentException("needed property " + name + " is not set!");
		}
	}
	
  //---------------------------------------------------------
  // implementation of MailStorage interface:
  //---------------------------------------------------------
	
	public boolean hasNext() throws MailStorageException {
		synchronized (folderMonitor) {
			try {
				// Once every folder path is used up, getFolder() throws NoSuchElementException.
				// Here that becomes false, so running out of folders never throws from hasNext().
				return getFolder().hasNext();	
			} catch (NoSuchElementException nsee) {
				return false; // indicating no more elements available	
			}
		}
	}

	/**
	 * @return the next available Message
	 * @throws NoSuchElementException if there are no more messages available
	 * @throws MailStorageException if there are messaging errors on accessing the
	 *    storage or its folders or their mails
	 */
	public Message next() throws NoSuchElementException, MailStorageException {
		synchronized (folderMonitor) {
			// Folders exhausted earlier are closed, which expunges removed mails, only on the next
			// advance. Until then, remove() for the last message of a folder still reaches that
			// folder.
			closeLastFolders();
			return getFolder().next();
		}
	}

	/**
	 * mark current mail to be removed.
	 */
	public void remove() throws IllegalStateException, MailStorageException {
		synchronized (folderMonitor) {
			try {
				// getFolder() may already have moved past an exhausted folder. The message
				// returned by the last next() then lives in a last folder, and the new folder has
				// no current message yet.
				if (getFolder().current() != null) {
					getFolder().remove();
				} else {
					// last mail to be removed from last folder:
					getLastFolderForRemoval().remove();
				}
			} catch (NoSuchElementException nsee) {
				// last mail to be removed from last folder:
				getLastFolderForRemoval().remove();
			} // catch
		} // synchronized
	}

	/**
	 * @return the last valid folder object of the currentFolder or null, if there is no
	 *         more valid folder available
	 */
	protected MailFolderFacade getLastFolder() {
		if (!lastFolders.isEmpty()) {
			return  lastFolders.get(lastFolders.size()-1);
		}
		// else: no more folder available
		return null;
	}

	/**
	 * @return the most recent last folder still containing messages
	 * @throws IllegalStateException if there is no such folder available
	 */
	protected MailFolderFacade getLastFolderForRemoval() {
		if (!lastFolders.isEmpty()) {
			// Searched from the newest backwards. Folders with no messages, which were only passed
			// through, are skipped.
			for (int i = lastFolders.size()-1; i >= 0; i--) {
				MailFolderFacade last = lastFolders.get(i);
				if (last.size() > 0) {
					return last;
				}
			}
		}
		// else: no more folder available
		throw new IllegalStateException("unable to remove last mail from " +
										this + " (no suitable last folder)");
	}


	/**
	 * The storage is its own iterator, so every call shares one cursor and iteration does not
	 * restart.
	 */
	public Iterator<Message> iterator() {
		return this;
	}

  //---------------------------------------------------------
  // end of implementation of MailStorage interface.
  //---------------------------------------------------------

	

	
	public Session getCurrentSession() {
		// Null until a store has been requested.
		return session;
	}

	public Store getCurrentStore() {
		return store;
	}
	
	public MailFolderFacade getCurrentFolder()   {
		synchronized (folderMonitor) {
			// Null between folders and once all folders are exhausted.
			return folder;
		}
	}
	
	public Message getCurrentMail() throws MailStorageException {
		synchronized (folderMonitor) {
			// Falls back to the newest last folder when the current slot or its message is empty,
			// for example right after a folder switch.
			if (this.folder != null && this.folder.current() != null) {
				return this.folder.current();
			}
			else if (getLastFolder() != null) {
				return getLastFolder().current();
			}
			// else: no more messages to read available:
			return null;
		}
	}
	
	public void close() throws MailStorageException {
		synchronized (folderMonitor) {
			// Afterwards store and path iterator are null, so the next use reconnects and starts
			// again at the first folder path.
			closeStore();
			this.lastFolders.clear();
			this.folderPathIterator = null;
		}
	}

	/**
	 * The properties to be used for creating sessions, stores and folders.
	 */
	protected JMailProperties props;

	/**
	 * @return the properties this storage is configured with
	 */
	protected JMailProperties getProperties() {
		JMailProperties result = props;
		Assertions.assertNotNull(result);
		return result;
	}
	
	
	/**
	 * A session instance to connect to store.
	 */
	protected Session session;
	
	/**
	 * @return the mail Session this mail storage is configured with
	 */
	protected Session getSession() {
		if (this.session == null) {
			// Created once and reused, including when the store is recreated after closing.
			this.session = JMailSessionFactory.getInstance(getProperties());
		} 

		return this.session;
	}
	
	
	/**
	 * The actually used store. The store may be disconnected, so "store != null" 
	 * does not imply that it is connected.
	 */
	protected Store store;
	
	/**
	 * Get the store to be used by this instance. A new store is provided if
	 * necessary (at first usage or after closing the previous store).
	 * 
	 * @return an open store 
	 * @throws MailStorageException if store cannot be provided cause of exceptions
	 */
	protected Store getStore() throws MailStorageException {
		if (this.store == null) {
			// If the handler swallows the error, call() returns null and the store stays null.
			// That is why the next check tests for null.
			store = new JavaMailCallable<Store>(getExceptionHandler(EXCEPTION_SCENARIO_STORE)) {
				public Store execute() throws MessagingException {
					return getSession().getStore();
				} 
			}.call();
		}
		// An existing store is reconnected when it has been disconnected, for example by the
		// server.
		if ((this.store != null) && (!this.store.isConnected())) {
			new JavaMailCallable<Void>(getExceptionHandler(EXCEPTION_SCENARIO_STORE)) {
				public Void execute() throws MessagingException {
					log.debug("connecting to store: " + store);
					JMailProperties props = getProperties();
					// User and password may be unset and are then passed as null.
					store.connect(props.getProperty("mail.host"),
								  props.getProperty("mail.user"),
								  props.getProperty("mail.password"));    									
					return null;
				} 
			}.call();
		}

		return this.store;
	}
	
	
	/**
	 * Close the store, folder and all its objects.
	 * 
	 * @throws MailStorageException if the store or any of its folders cannot be closed
	 */
	protected void closeStore() throws MailStorageException {
		// A folder closing error is held back so the store is still closed, then rethrown
		// afterwards.
		MailStorageException folderClosingException = null;
		try {
			synchronized (folderMonitor) {
				closeFolder();
				closeLastFolders();
			}
		} catch (MailStorageException mse) {
			folderClosingException = mse;
		}
		doCloseStore();
		if (folderClosingException != null) {
			throw folderClosingException;
		}
	}

	/**
	 * Do the closing of the store only.
	 * 
	 * @throws MailStorageException if the store is still connected after closing
	 *         and errors are not handled silently
	 */
	protected void doCloseStore() throws MailStorageException {
		if (this.store != null && this.store.isConnected()) {
			try {
				log.debug("closing store: " + this.store);
				this.store.close();
			} catch (MessagingException e1) {
				log.warn("could not close store: " + this.store);
			}
			// The field is cleared even if closing failed, so getStore() creates a fresh store
			// next time.
			Store storeToClose = this.store;
			this.store = null;	
			if (storeToClose != null && storeToClose.isConnected()) {
				String msg = "mail store " + storeToClose + " is " +
							 "still connected after closing attempt";
				log.warn(msg);
				// An error is raised only if errors are not to be handled silently; otherwise it
				// is only logged.
				if (!this.props.handleErrorsSilently()) {
					throw new MailStorageException(msg);
				}				
			} // if
		} // if
	}

	/**
	 * Gives the configured folder paths. If none are configured, the folder given by
	 * the "mail.storage.default.folder" property (or DEFAULT_FOLDER) is added first.
	 * 
	 * @return the paths of all folders to be parsed
	 */
	public List<String> getFolderPaths() {
		synchronized (folderMonitor) {
			// The default is stored in the list itself, so equals(), hashCode() and toString() see
			// it from then on. Example: no paths and no property give ["INBOX"].
			if (this.folderPaths.isEmpty()) {
				String defaultFolder = this.getProperties().getProperty("mail.storage.default.folder");
				defaultFolder = (defaultFolder == null) ? DEFAULT_FOLDER : defaultFolder;
				folderPaths.add(defaultFolder);
			}
			return this.folderPaths;
		}
	}
	
	
	/**
	 * The actually used folder to get messages from.
	 * If the folder is set to null, getNextFolder() sets new mail folder as
	 * folder.
	 */
	protected MailFolderFacade folder;

	/**
	 * @return the folder this storage is currently configured to read from,
	 * 		   switching to the next folder if the current one has no more messages
	 * @throws NoSuchElementException if there is no more folder to read
	 * @throws MailStorageException if the folder cannot be switched to
	 */
	protected MailFolderFacade getFolder() throws MailStorageException {
		synchronized (folderMonitor) {
			// On first use, or after the previous folder was moved to the last folders.
			if (this.folder == null) {
				this.folder = getNextFolder();
			}
			// Recursion moves each exhausted folder to the last folders and tries the next path
			// until one has messages. Example: with paths [A, B, C] where A and B are empty, A and
			// B become last folders and C is returned. When the paths run out,
			// NoSuchElementException ends the recursion.
			if (!this.folder.hasNext()) {
				closeFolder();
				this.folder = getFolder();
			}
			
			return this.folder; 
		}
	}
	
	
	/**
	 * @return the next available folder object
	 * @throws NoSuchElementException if there is no more folder path available
	 * @throws MailStorageException if the folder cannot be switched to
	 */
	protected synchronized MailFolderFacade getNextFolder() throws MailStorageException {
		
		// Created once and reset only by close(), so each path is visited once per cycle.
		if (folderPathIterator == null) {
			this.folderPathIterator = getFolderPaths().iterator();
		}
		
			// messaging errors are handled by the exception handler of the scenario
			Folder f = new JavaMailCallable<Folder>(getExceptionHandler(EXCEPTION_SCENARIO_FOLDER_NEXT)) {
							public Folder execute() throws MessagingException {
								// When no paths remain, next() throws NoSuchElementException. It
								// is not a MessagingException, so it passes through the callable
								// to the caller.
								return getStore().getFolder(folderPathIterator.next());
							} 
						}.call();
			// Null means the handler swallowed the error: this path is skipped for the next one.
			if (f == null) {
				return getNextFolder();
			}
		
			// Position as index/size, for example "1/3" for the second of three paths. The index
			// is -1 if the folder name differs from the configured path.
			log.debug("switching to folder: " + f + " " + 
					  folderPaths.indexOf(f.getName())+"/"+folderPaths.size()); 
			
			JMailFolder next = JMailFolder.getInstance(f, this.props);
			// The folder inherits the handlers registered on this storage.
			next.unionExceptionHandling(exceptionHandling);
			return next;
	
	}


	/**
	 * Move the current folder of this instance to the last folders, which are closed
	 * later by closeLastFolders(). Using the storage as iterator after this call is
	 * still valid and provides the next folder for this storage.
	 * @throws MailStorageException if folder cannot be closed
	 */
	protected void closeFolder() throws MailStorageException {
		synchronized (this.folderMonitor) {
			if (folder != null) {
				// Not closed yet, so the last message of this folder can still be removed. Closing
				// happens in closeLastFolders().
				this.lastFolders.add(folder);
				this.folder = null;
			}
		}
	}

	/**
	 * Close all last folders of this instance.
	 * @throws MailStorageException if folder cannot be closed
	 */
	protected void closeLastFolders() throws MailStorageException {
		// Every folder in the list is closed on each call; the list itself is left unchanged.
		for (MailFolderFacade lastFolder : lastFolders) {			
			lastFolder.close();
		}
	}

  //---------------------------------------------------------
	// ExceptionHandling implementation
  //---------------------------------------------------------

	public <E extends Exception, T extends Exception>
		ExceptionHandler<E, T> getExceptionHandler(ExceptionScenario<E, T> scenario) {
		return exceptionHandling.getExceptionHandler(scenario);
	}

	public Map<ExceptionScenario<?, ?>, ExceptionHandler<?, ?>> getExceptionHandlers() {
		return exceptionHandling.getExceptionHandlers();
	}

	public <E extends Exception, T extends Exception>
		void registerExceptionHandler(ExceptionScenario<E, T> scenario,
										   ExceptionHandler<E, T> handler) {
		exceptionHandling.registerExceptionHandler(scenario, handler);
	}

	public ExceptionHandling unionExceptionHandling(ExceptionHandling handling) {
		exceptionHandling.unionExceptionHandling(handling);
		return this;
	}

	public <E extends Exception, T extends Exception>
		void unregisterExceptionHandler(ExceptionScenario<E, T> scenario) {
		exceptionHandling.unregisterExceptionHandler(scenario);
	}

	public ExceptionHandling useExceptionHandling(ExceptionHandling handling) {
		exceptionHandling.useExceptionHandling(handling);
		return this;
	}

  //---------------------------------------------------------
	// end of ExceptionHandling implementation
  //---------------------------------------------------------

  //---------------------------------------------------------
	// overridesd methods of java.lang.Object:
  //---------------------------------------------------------

	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}

		// Comparing classes means an instance of a subclass is never equal to a JMailStorage.
		if ((that == null) || (!this.getClass().equals(that.getClass()))) {
			return false;
		}
		
		JMailStorage thatStorage = (JMailStorage) that;

		// Equality rests on configuration only (properties and folder paths), not on connection or
		// cursor state.
		return new EqualsBuilder().append(this.props, thatStorage.props).
								   append(this.folderPaths, thatStorage.folderPaths).
								   isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals(), so equal instances share a hash code.
		return new HashCodeBuilder(109, 79).append(props).
											append(folderPaths).
											toHashCode();
	}

	@Override
	public String toString() {
		// getFolderPaths() adds the default folder to an empty path list, so printing can change
		// the list.
		return ToStringBuilder.getDefaultInstance(this).
								append(getProperties().getProperty("mail.store.protocol")).
								append(getProperties().getProperty("mail.host")).
								append(getProperties().getProperty("mail.user")).
								// the password is masked, as this text ends up in exception messages
								append(getProperties().getProperty("mail.password") != null ? "********" : null).
								append(getFolderPaths()).
								toString();
	}
	
} // class JMailStorage
