package com.zenvoto.ecommon.test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple parameter container to use, e.g., with Data Provider methods in test cases.
 * 
 *
 */
public class TestData implements Iterable<List<Object>> {

	/**
	 * converts an array of test parameters
	 * into a <code>TestData</code> object.
	 * 
	 * @param testParams an array of test parameters.
	 * @return the parameters as a <code>TestData</code> object 
	 */
	public static TestData fromArray(Object[][] testParams) {
		// Every row must be non-empty and as long as the first one, otherwise
		// IllegalArgumentException is thrown. A null array throws NullPointerException.
		TestData data = new TestData();
		for(Object[] params : testParams) {
			data.addParams(params);
		}
		return data;
	}
	
	/** testing parameters. */
	protected List<List<Object>> params = new LinkedList<List<Object>>();

	/** length of the parameter array. */
	protected int width = 0;

	/**
	 * adds test parameters to the
	 * <code>TestData</code>, such they
	 * get passed to the test run by TestNG.
	 */
	public void addParams(Object... objects) {
		if((objects == null) || (objects.length == 0)) {
			throw new IllegalArgumentException("params are null or empty!");
		}
		// Zero width means no row has been added yet. The first row fixes the width: after a
		// 3-element row, later rows must also have 3.
		if(width == 0) {
			width = objects.length;
		} else if(width != objects.length) {
			throw new IllegalArgumentException(String.format("missmatching number of params: expected %s, actual %s", width, objects.length));
		}
		// Arrays.asList wraps the caller's array without copying it, so later writes to that array
		// show up here.
		this.params.add(Arrays.asList(objects));
	}

	/** @see Iterable#iterator() */
	public Iterator<List<Object>> iterator() {
		return params.iterator();
	}
	
	/**
	 * converts the <code>TestData</code>
	 * object's content to an array.
	 */
	public Object[][] toArray() {
		// With no rows, the result is an empty Object[0][0].
		Object[][] res = new Object[params.size()][width];
		for(int i=0; i<params.size(); i++) {
			for(int j=0; j<width; j++) {
				res[i][j] = params.get(i).get(j);
			}
		}
		return res;
	}
}
