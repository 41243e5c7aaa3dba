package com.zenvoto.ecommon.io;

import com.zenvoto.ecommon.util.Assertions;
import com.zenvoto.ecommon.util.ReflectionsHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * utilities for io-handling (e.g. files)
 *
 */
public class IOUtil {

	private static final Log logger = LogFactory.getLog(IOUtil.class);
	/**
	 * generates all parent directories of the passed in file that are
	 * not existing.
	 * 
	 * @param file file to create parent directories of.
	 * @throws IllegalArgumentException if parameter is null
	 * @throws IOException if there is a problem whilst creating directories
	 */
	public static void makeParentDirectories(File file) throws IllegalArgumentException, IOException {

		if (file == null) {
			throw new IllegalArgumentException("file is null!");
		}

		// getAbsoluteFile makes a bare name like "out.txt" get the working directory as parent.
		// The parent is null only for a filesystem root, which needs nothing created.
		File parentDir = file.getAbsoluteFile().getParentFile();
		
		if (parentDir != null) {
			// The parent path must not exist as a regular file.
			Assertions.assertTrue(parentDir.isDirectory() || !parentDir.exists());
			// This creates all missing ancestors and does nothing if the directory already exists.
			FileUtils.forceMkdir(parentDir);
			Assertions.assertTrue(parentDir.isDirectory());
		}
	}
	
	/**
	 * closes closeable. The close() method is called on the given closeable. 
	 * IOExceptions are caught and logged, no IOException will be thrown from this call.
	 * @param closeable
	 */
	public static void silentClose(Closeable closeable) {
		if (closeable != null) {
			try {
				// Only IOException is swallowed. Runtime exceptions from close still propagate,
				// and null is ignored.
				closeable.close();
			} catch (IOException e) {
				logger.warn(
						String.format("Closing %s resulted in an error: %s (%s)", closeable, e.getMessage(),ReflectionsHelper.getCallerNotIn(IOUtil.class).toString()));
			}
		}
	}
}
