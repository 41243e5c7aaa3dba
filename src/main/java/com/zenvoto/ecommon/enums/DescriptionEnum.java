package com.zenvoto.ecommon.enums;

/**
 * The idea is to ask an enumeration value for its description, and to get a description which fits to
 * the current user's context ( locale, subscibed products etc.). The returned string can be defined
 * directly, or by giving a key and (posible) description arguments.
 *
 */
public interface DescriptionEnum {

	/*	Returns either translated description, or a bundle/properties key. */
	public String getDescription();

	/* determines if getDescription() returns a key */
	public boolean isKey();

	/* description arguments, if the description is a key, and there are arguments = {arg1, arg2, ...} for
	 *  the underlying pattern {0} is substituted by arg1, {1} by arg2, ... */
	public Object[] getObjects();
}
