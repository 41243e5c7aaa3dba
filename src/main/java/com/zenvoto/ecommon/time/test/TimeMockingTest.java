/*
 * Base class for TestNG tests that run on mocked time. Before the class's tests it resets Builders
 * and installs MockTime. Before each test method it checks that this setup is still in place.
 */
package com.zenvoto.ecommon.time.test;

import com.zenvoto.ecommon.builder.Builders;
import com.zenvoto.ecommon.builder.test.BuildersTest;
import com.zenvoto.ecommon.builder.time.TimeBuilder;
import com.zenvoto.ecommon.time.MockTime;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;

public abstract class TimeMockingTest extends BuildersTest {

    public static void installMockingTime() {
        Builders.reset();
        MockTime.install();
    }

    public static void unistallMockingTime() {
        Builders.reset();
    }

    @BeforeClass
    public void useMockTime() {
        installMockingTime();
    }

    @BeforeMethod
    public void checkMockTimeInstalled() {
        // assertSame compares references, so TimeBuilder must return the very same MockTime
        // object.
        Assert.assertSame(TimeBuilder.getInstance(), MockTime.getInstance());
    }

}
