package com.zenvoto.ecommon.test;

/**
 * A kind of code- and check container
 * for testing.
 * 
 *
 */
public interface Assertion {

	/**
	 * runs the assertion.
	 * Throws an <i>Assertion Error</i> if the test is not passed.
	 * 
	 * @throws AssertionError if the test is not passed
	 * @throws Exception if the assertion failed abnormally
	 */
	void check() throws Exception, AssertionError;
	
}
