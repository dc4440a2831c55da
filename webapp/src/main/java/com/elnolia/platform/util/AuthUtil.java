/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnolia.platform.util;

public class AuthUtil {
}
