package org.jnp.interfaces;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's naming service (JNDI factory
 * <code>org.jnp.interfaces.NamingContextFactory</code>), which this machine does not have. Its
 * context answers <code>java:/TransactionManager</code> with Narayana's local TransactionManager
 * and any other name with NameNotFoundException; lookup and close are its only operations. The
 * provider URL is ignored. Narayana's object store defaults to <code>target/ObjectStore</code>
 * (system property <code>ObjectStoreEnvironmentBean.objectStoreDir</code> overrides it) and its
 * transaction status listener is off.
 */
public class NamingContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
				new Class<?>[] { Context.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("lookup")) {
					String name = String.valueOf(args[0]);
					if (name.equals("java:/TransactionManager"))
						return transactionManager();
					throw new NameNotFoundException(name + " not bound");
				}
				if (method.getName().equals("close"))
					return null;
				throw new OperationNotSupportedException(method.getName());
			}
		});
	}

	private static synchronized Object transactionManager() {
		defaultProperty("ObjectStoreEnvironmentBean.objectStoreDir", new File("target", "ObjectStore").getAbsolutePath());
		// No recovery manager reads this store, so no transaction status listener is opened.
		defaultProperty("CoordinatorEnvironmentBean.transactionStatusManagerEnable", "false");
		return com.arjuna.ats.jta.TransactionManager.transactionManager();
	}

	private static void defaultProperty(String key, String value) {
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}
}
