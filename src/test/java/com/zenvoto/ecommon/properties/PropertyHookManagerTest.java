/*
 * Tests PropertyHookManager, which loads registered PropertyHook instances on a timer and copies
 * each loaded property whose key starts with the hook's prefix into the system properties.
 * Registration starts loading in the background, so tests wait on a hook's load counter before
 * asserting, and the keys are cleared after each test because system properties are shared JVM
 * state. A hook whose load throws is expected to be dropped, and getProperty also loads from
 * hooks, which the last test uses to check that a failure there cannot deadlock against a
 * registration on another thread.
 */
package com.zenvoto.ecommon.properties;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

public class PropertyHookManagerTest {

	/**
	 * Counts every loadProperties call and throws when built with null properties, so a failing
	 * source can be simulated.
	 */
	static class CountingHook implements PropertyHook {
		final AtomicInteger loads = new AtomicInteger();
		final Properties properties;

		CountingHook(Properties properties) {
			this.properties = properties;
		}

		public Properties loadProperties() {
			loads.incrementAndGet();
			if (properties == null) {
				throw new IllegalStateException("backend down");
			}
			return properties;
		}

		public String propertyPrefix() {
			return "hooktest.";
		}
	}

	@AfterMethod
	public void clearProperties() {
		System.clearProperty("hooktest.timeout");
		System.clearProperty("other.timeout");
	}

	@Test
	public void prefixedKeysBecomeSystemProperties() throws Exception {
		Properties props = new Properties();
		props.setProperty("hooktest.timeout", "30");
		props.setProperty("other.timeout", "60");
		CountingHook hook = new CountingHook(props);
		PropertyHookManager.registerPropertyHook(hook);
		try {
			awaitLoads(hook, 1);
			assertEquals(System.getProperty("hooktest.timeout"), "30");
			// other.timeout lacks the hook prefix, so it is not copied.
			assertNull(System.getProperty("other.timeout"));

			System.clearProperty("hooktest.timeout");
			// The system property was just cleared, so this value comes from the hook's properties
			// rather than from System.
			assertEquals(PropertyHookManager.instance().getProperty("hooktest.timeout"), "30");
		}
		finally {
			PropertyHookManager.unregisterPropertyHook(hook);
		}
	}

	@Test
	public void failingHookIsUnregistered() throws Exception {
		CountingHook hook = new CountingHook(null);
		PropertyHookManager.registerPropertyHook(hook);
		awaitLoads(hook, 1);
		Thread.sleep(100);
		assertNull(PropertyHookManager.instance().getProperty("hooktest.unknown"));
		// One load only: after the first failure the hook is expected to be removed, so neither
		// the timer nor getProperty calls it again.
		assertEquals(hook.loads.get(), 1);
	}

	@Test
	public void hookFailingInGetPropertyWhileAnotherRegisters() throws Exception {
		final CountingHook other = new CountingHook(new Properties());
		final Thread registering = new Thread() {
			public void run() {
				PropertyHookManager.registerPropertyHook(other);
			}
		};
		final CountingHook failing = new CountingHook(new Properties()) {
			public Properties loadProperties() {
				// the first load runs on the timer; the second, in getProperty, fails while
				// another thread waits to register
				if (loads.incrementAndGet() == 1) {
					return properties;
				}
				registering.start();
				// Waits up to about five seconds for the registering thread to reach BLOCKED, the
				// state of a thread waiting for a monitor held by the thread running getProperty.
				for (int i = 0; i < 100 && registering.getState() != Thread.State.BLOCKED; i++) {
					sleep();
				}
				throw new IllegalStateException("backend down");
			}
		};
		PropertyHookManager.registerPropertyHook(failing);
		awaitLoads(failing, 1);
		Thread getting = new Thread() {
			public void run() {
				PropertyHookManager.instance().getProperty("hooktest.unknown");
			}
		};
		// Daemon threads let the JVM exit even if a deadlock leaves them stuck after the test
		// fails.
		registering.setDaemon(true);
		getting.setDaemon(true);
		getting.start();
		getting.join(5000);
		registering.join(5000);
		assertFalse(getting.isAlive() || registering.isAlive(), "deadlock");
		PropertyHookManager.unregisterPropertyHook(other);
		// Two loads: one from the timer and one from getProperty, after which the failing hook is
		// gone.
		assertEquals(failing.loads.get(), 2);
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		}
		catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Polls every 50 ms for up to about five seconds; if the count is never reached it returns
	 * anyway and the assertions that follow fail.
	 */
	private static void awaitLoads(CountingHook hook, int loads) throws InterruptedException {
		for (int i = 0; i < 100 && hook.loads.get() < loads; i++) {
			Thread.sleep(50);
		}
		// the task sets the properties after loading them
		Thread.sleep(100);
	}
}
