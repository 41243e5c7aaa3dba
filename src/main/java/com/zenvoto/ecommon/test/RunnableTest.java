package com.zenvoto.ecommon.test;

/**
 * A kind of code container for testing, as e.g.
 * required by the <code>TestAsserts.expectExceptions</code>
 * utility method.
 * 
 *
 */
public interface RunnableTest {

	/**
	 * runs the code.
	 * 
	 * @throws Exception if the code runs
	 * 						abnormally
	 */
	void run() throws Exception;
	
}
