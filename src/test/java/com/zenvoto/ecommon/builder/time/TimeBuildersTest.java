/*
 * Tests that the Builders registry decides which time source the time, date and calendar builders
 * hand out. Each test that resets the registry resets it again in a finally block, so a failed
 * assertion does not leave a mock registered. MockTime is installed only after a reset, and its
 * time is set back to -1 before the final reset. The last test loads a second copy of Builders in
 * its own class loader, so that its test-mode flag is read while the system property is cleared.
 */
package com.zenvoto.ecommon.builder.time;

import com.zenvoto.ecommon.builder.BuilderException;
import com.zenvoto.ecommon.builder.Builders;
import com.zenvoto.ecommon.builder.NoSuchBuilderException;
import com.zenvoto.ecommon.builder.test.BuildersTest;
import com.zenvoto.ecommon.time.MockTime;
import com.zenvoto.ecommon.time.SystemTime;
import com.zenvoto.ecommon.time.Time;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.logging.LogFactory;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Time, Date and Calendar builders under the Builders registry.
 */
public class TimeBuildersTest extends BuildersTest {

	@Test
	public void mockTimeFixesAllTimeBuilders() {
		// Before any reset, the default time builder hands out the SystemTime instance.
		Assert.assertSame(TimeBuilder.getInstance(), SystemTime.getInstance());
		Builders.reset();
		// Installing MockTime registers it as the builder, so after its time is set to 1234567 all
		// three builders report that same instant.
		MockTime.install();
		MockTime.getInstance().setTime(1234567L);
		try {
			Assert.assertEquals(TimeBuilder.getInstance().currentTimeMillis(), 1234567L);
			Assert.assertEquals(DateBuilder.getInstance().getTime(), 1234567L);
			Assert.assertEquals(CalendarBuilder.getInstance().getTimeInMillis(), 1234567L);
			// A second install without a reset must fail with a BuilderException, since a builder
			// is already registered.
			try {
				MockTime.install();
				Assert.fail("second registration accepted");
			} catch (BuilderException expected) {
			}
		} finally {
			MockTime.getInstance().setTime(-1);
			Builders.reset();
		}
	}

	@Test(expectedExceptions = NoSuchBuilderException.class)
	public void classWithoutBuilderIsRefused() {
		// String has no registered builder, so get throws NoSuchBuilderException.
		Builders.get(String.class);
	}

	@Test
	public void builderNamedInSystemPropertyIsRegisteredOnReset() {
		// The system property made of Time's class name plus ".builder" names the builder class
		// that a reset registers.
		String key = Time.class.getName() + ".builder";
		System.setProperty(key, MockTimeBuilder.class.getName());
		try {
			Builders.reset();
			Assert.assertSame(TimeBuilder.getInstance(), MockTime.getInstance());
		} finally {
			System.clearProperty(key);
			Builders.reset();
		}
	}

	@Test
	public void resetIsRefusedOutsideTestMode() throws Exception {
		System.clearProperty(Builders.PROP_TESTMODE_ENABLED);
		try {
			// With a null parent and only the code sources of Builders and commons-logging, the
			// loader defines Builders anew, so its static isTestModeEnabled is evaluated with the
			// property cleared.
			ClassLoader loader = new URLClassLoader(new URL[] {
					Builders.class.getProtectionDomain().getCodeSource().getLocation(),
					LogFactory.class.getProtectionDomain().getCodeSource().getLocation() }, null);
			Class<?> fresh = loader.loadClass(Builders.class.getName());
			Assert.assertFalse(fresh.getField("isTestModeEnabled").getBoolean(null));
			fresh.getMethod("reset").invoke(null);
			Assert.fail("reset allowed outside test mode");
		} catch (InvocationTargetException e) {
			// Reflection wraps the refusal, and the classes are compared by name because the fresh
			// BuilderException comes from a different loader.
			Assert.assertEquals(e.getCause().getClass().getName(), BuilderException.class.getName());
		} finally {
			// Test mode is switched back on for the tests that follow.
			System.setProperty(Builders.PROP_TESTMODE_ENABLED, "true");
		}
	}
}
