/*
 * TestNG base class that puts Builders into test mode before the suite, checks it before each
 * test, and clears and reloads the builders before and after each test class.
 */
package com.zenvoto.ecommon.builder.test;

import com.zenvoto.ecommon.builder.Builders;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.BeforeTest;

public abstract class BuildersTest {

	@BeforeSuite
	public void enableBuildersTestMode() {
		// Builders reads this property only once, when its class is first loaded, so this must run
		// before that happens.
		System.setProperty(Builders.PROP_TESTMODE_ENABLED, Boolean.TRUE.toString());
	}

	@BeforeTest
	public void checkBuildersInTestMode() {
		Assert.assertTrue(Builders.isTestModeEnabled);
	}

	@BeforeClass
	@AfterClass
	public void resetBuilders() {
		Builders.reset();
	}
}
