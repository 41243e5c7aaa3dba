/*
 * Checks two IOUtil helpers: creating only the missing parent folders of a path, and closing a
 * stream while swallowing its IOException. Both helpers are also called with null, with different
 * expected outcomes.
 */
package com.zenvoto.ecommon.io;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.testng.annotations.Test;

public class IOUtilTest {

	@Test
	public void makesMissingParentsOnly() throws Exception {
		File root = new File("target/ioutil-test-" + System.nanoTime());
		File file = new File(root, "a/b/c/out.txt");
		// The nanoTime root guarantees none of these folders exist yet, so the call really has to
		// create the whole chain.
		IOUtil.makeParentDirectories(file);
		assertTrue(file.getParentFile().isDirectory());
		// Only the parents are made; the file itself must not be created.
		assertFalse(file.exists());
		// A second call on folders that already exist must not throw.
		IOUtil.makeParentDirectories(file);
		try {
			// Null is rejected with IllegalArgumentException; reaching the next line fails the
			// test.
			IOUtil.makeParentDirectories(null);
			assertTrue(false);
		}
		catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void silentCloseSwallowsIOException() {
		final boolean[] closed = { false };
		IOUtil.silentClose(new InputStream() {
			public int read() {
				return -1;
			}

			public void close() throws IOException {
				closed[0] = true;
				throw new IOException("cannot close");
			}
		});
		// The flag proves close() was actually called before its exception was swallowed.
		assertTrue(closed[0]);
		// Null must be accepted without throwing.
		IOUtil.silentClose(null);
	}
}
