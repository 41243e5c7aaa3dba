package com.zenvoto.ecommon.mail;

import com.zenvoto.ecommon.mail.mock.MockStore;
import com.zenvoto.ecommon.mail.mock.MockTransport;
import com.zenvoto.ecommon.mail.storage.JMailFolder;

import java.util.Properties;

import javax.mail.URLName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * holds all properties which keys start with 'mail.'
 * and adds constants for each property-name, starting with MAIL_ and substituting '.' with '_'
 * (e.g. MAIL_HOST).
 *
 */
public class JMailProperties extends Properties {

	/**
	 * Properties is serializable, so this class keeps its own serialVersionUID.
	 */
	private static final long serialVersionUID = 5L;

	private static class JMailDebugger {
		protected static Log log = LogFactory.getLog(JMailDebugger.class);		
	}

	private static final Log log = LogFactory.getLog(JMailProperties.class);
	
    /**
     * Each constant's value is its property key, written as the name with '.' for '_'.
     */
    public static final String MAIL_HOST = "mail.host";
    public static final String MAIL_USER = "mail.user";
    public static final String MAIL_PASSWORD = "mail.password";
    public static final String MAIL_DEBUG = "mail.debug";
    public static final String MAIL_STORE_PROTOCOL = "mail.store.protocol";
    public static final String MAIL_SMTP_HOST = "mail.smtp.host";
    public static final String MAIL_SMTP_PORT = "mail.smtp.port";

    /**
     * possible values: a class name or mock-class (use {@link #useMockProviders()})
     */
    public static final String MAIL_SMTP_CLASS = "mail.smtp.class";

    public static final String MAIL_POP3_CLASS = "mail.pop3.class";
    public static final String MAIL_POP3S_CLASS = "mail.pop3s.class";
    public static final String MAIL_IMAP_CLASS = "mail.imap.class";
    public static final String MAIL_IMAPS_CLASS = "mail.imaps.class";
    public static final String MAIL_DAVMAIL_CLASS = "mail.davmail.class";

    public static final String MAIL_ENCODING = "mail.encoding";
    
    public static final String MAIL_STORAGE_SILENT_ERRORS = "mail.storage.silent.errors";
    public static final String MAIL_STORAGE_DEFAULT_FOLDER = "mail.storage.default.folder";

    public static final String MAIL_STORAGE_EXPUNGE_IMMEDIATELY = "mail.storage.expunge.immediately";

    /**
     * This is read back as an int, so it must hold a plain decimal number.
     */
    public static final String MAIL_STORAGE_EXPUNGE_ERROR_TOLERANCE = "mail.storage.expunge.error.tolerance";
    
    /**
     * specifies the class name of the JMail-Folder implementation.
     */
    public static final String J_MAIL_FOLDER_IMPL = "mail.folder.facade.class"; 
    
    /**
     * returns a new instance of {@link JMailProperties}.
     * @return
     */
    public static final JMailProperties getInstance() {
    	return new JMailProperties();
    }
    
    /**
     * returns the given properties if they already are {@link JMailProperties}, otherwise
     * a new instance with the given properties as default values.
     * @param props
     * @return
     */
    public static final JMailProperties getInstance(Properties props) {
    	// An existing JMailProperties is returned as is, so later setters change the caller's
    	// object. Any other Properties only becomes the defaults layer and stays untouched.
    	return (props instanceof JMailProperties  ? (JMailProperties)props : new JMailProperties(props));
    }


    /**
     * returns a new instance of {@link JMailProperties} with the given url used to set property values:
     * <li>protcol</li>
     * <li>user</li>
     * <li>password</li>
     * <li>host</li>
     * 
     * @param url
     * @return
     */
    public static final JMailProperties getInstance(URLName url) {
    	JMailProperties props = getInstance();
    	props.setMailProperties(url);
    	return props;
    }    
    
    /**
     * returns a new instance of {@link JMailProperties} with all mock-providers set, ready to use
     * with a mock-server.
     * @return
     */
    public static final JMailProperties getMockInstance() {
    	// This is a fresh instance, so no caller state is affected.
    	return getInstance().useMockProviders();
    }
    
    /**
     * returns an instance of {@link JMailProperties} (see {@link #getInstance(Properties)}) with all
     * mock-providers set, ready to use with a mock-server.
     * @return
     */
    public static final JMailProperties getMockInstance(Properties props) {
    	// If props is already JMailProperties, the mock classes are written into it directly.
    	return getInstance(props).useMockProviders();
    }
    
    
    /**
     * returns a new instance of {@link JMailProperties} with all mock-providers set, ready to use
     * with a mock-server. See {@link #getInstance(URLName)}.
     * @return
     */
    public static final JMailProperties getMockInstance(URLName url) {
    	return getInstance(url).useMockProviders();    	    	
    }
    
    /**
     * creates new instance.
     */
    public JMailProperties() {
		super();
	}

	/**
	 * creates new instance using the given properties as defaults.
	 * @param defaults
	 */
	public JMailProperties(Properties defaults) {
		// Defaults are consulted by getProperty, but not by keySet or size.
		super(defaults);
	}

	
	/**
	 * sets classes in properties that point to a mock-object / implementation.
	 */
	protected JMailProperties useMockProviders() {
		// Only provider classes change. Host, protocol and credentials keep their values.
		setProperty(MAIL_SMTP_CLASS, MockTransport.class.getName());
		setProperty(MAIL_POP3_CLASS, MockStore.class.getName());
		setProperty(MAIL_POP3S_CLASS, MockStore.class.getName());
		setProperty(MAIL_IMAP_CLASS, MockStore.class.getName());
		setProperty(MAIL_IMAPS_CLASS, MockStore.class.getName());
		setProperty(MAIL_DAVMAIL_CLASS, MockStore.class.getName());
		return this;
	}
	
    /**
     * (en/dis)ables debugging.
     * @param debug
     */
    protected JMailProperties setDebug(boolean debug) {
        // This stores "true" or "false".
        setProperty(MAIL_DEBUG, String.valueOf(debug));
        return this;
    }
   
    /**
     * sets protocol, username, password, host from the given URL.
     * @param url
     */
    public void setMailProperties(URLName url) {
        // Null URL parts are skipped, so existing values survive. A null url throws
        // NullPointerException.
        setPropIfValid(MAIL_STORE_PROTOCOL, url.getProtocol());
        setPropIfValid(MAIL_HOST, url.getHost());
        setPropIfValid(MAIL_USER, url.getUsername());
        setPropIfValid(MAIL_PASSWORD, url.getPassword());
    }
    
    protected void setPropIfValid(String name, String value) {
        if (value != null) {
			setProperty(name, value);
		}
    }
    
	/**
	 * returns whether storage errors are handled silently: true when the property
	 * is not set or set to "true".
	 * 
	 * @return
	 */
    public boolean handleErrorsSilently() { 
    	String propVal = getProperty(MAIL_STORAGE_SILENT_ERRORS);    	
    	// An unset value counts as true, but the match is case-sensitive. "true" gives true, while
    	// "TRUE" or "yes" give false.
    	return propVal == null || propVal != null && Boolean.TRUE.toString().equals(propVal);
    }
    
    /**
     * returns the default folder to use for facades ("INBOX" when not set).
     * 
     * @return
     */
    public String getDefaultFolderName() {
		// Only a missing key falls back to "INBOX", and an empty string is returned as is.
		return getProperty(MAIL_STORAGE_DEFAULT_FOLDER) == null ? "INBOX" : getProperty(MAIL_STORAGE_DEFAULT_FOLDER);
	}
	
    /**
     * returns the folder implementation set via property key {@link JMailProperties#J_MAIL_FOLDER_IMPL},
     * or null when none is set or the class cannot be loaded.
     * @return
     */
    @SuppressWarnings("unchecked")
	public Class<? extends JMailFolder> getJMailFolderImpl() {    	
    	String className=getProperty(J_MAIL_FOLDER_IMPL);
    	if (className != null) {
    		try {
    			// The cast is unchecked, so any loadable class is returned here. Only a failed
    			// load is logged and yields null.
    			return  (Class<JMailFolder>)Class.forName(className);
    		} catch (Exception e) {    			
    			log.warn("cannot load JMailFolder implementation "+className, e);
    		}
    	}
    	return null;
    }

    /**
     * sets the folder implementation via property {@link JMailProperties#J_MAIL_FOLDER_IMPL}.
     * @return
     */
    public JMailProperties setJMailFolderImplementation(Class<? extends JMailFolder> clazz) {
    	// A null class throws NullPointerException.
    	setProperty(J_MAIL_FOLDER_IMPL, clazz.getName());
    	return this;
    }
    
    /**
     * returns whether mails are expunged immediately. Default is false.
     * @return
     */
    public boolean getMailStorageExpungeImmediately() {
    	String prop = getProperty(MAIL_STORAGE_EXPUNGE_IMMEDIATELY);
    	// Boolean.valueOf ignores case, so "TRUE" gives true, unlike handleErrorsSilently. Any
    	// other text gives false.
    	return prop == null ? false : Boolean.valueOf(prop);    	
    }
    
    /**
     * instructs the system to expunge the mails immediately.
     * 
     * @param expunge
     * @return
     */
    public JMailProperties setMailStorageExpungeImmediately(boolean expunge) {
    	setProperty(MAIL_STORAGE_EXPUNGE_IMMEDIATELY, String.valueOf(expunge));
    	return this;
    }

    /**
     * returns the expunge error tolerance (0 when not set).
     * @return
     */
    public int getMailStorageErrorTolerance() {
    	String prop = getProperty(MAIL_STORAGE_EXPUNGE_ERROR_TOLERANCE);
    	// Non-numeric text, including " 3" with a space, throws NumberFormatException.
    	return prop == null ? 0 : Integer.valueOf(prop);    	
    }
    
    /**
     * sets the error tolerance to the given value. See {@link #getMailStorageErrorTolerance()}.
     * 
     * @param errCnt integer value-range wanted.
     * @return
     */
    public JMailProperties setMailStorageExpungeErrorTolerance(int errCnt) {
		setProperty(MAIL_STORAGE_EXPUNGE_ERROR_TOLERANCE, String.valueOf(errCnt));
		return this;
    }
 
    /**
     * sets the mail encoding, logging when an existing encoding is overridden.
     * @param encoding
     * @return
     */
    public JMailProperties setMailEncoding(String encoding) {
    	// The lookup includes the defaults layer, so a default encoding is also reported as
    	// overridden.
    	String currEncoding = getProperty(MAIL_ENCODING);
    	if (currEncoding != null) {
    	    log.info("overriding current mail encoding " + currEncoding + " with " + encoding);
    	}
    	// A null encoding throws NullPointerException, since Properties rejects null values.
    	setProperty(MAIL_ENCODING, encoding);
    	return this;
    }
    
}
