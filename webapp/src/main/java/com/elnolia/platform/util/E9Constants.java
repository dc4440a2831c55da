/*
 * Holds two string constants: an application code and a user type value.
 */
package com.elnolia.platform.util;

public class E9Constants {

	public static final String ZKXJ_APP_CODE = "zkxj";
	
	public static final String ZKXJ_USERTYPE_STU = "4";
	
}
