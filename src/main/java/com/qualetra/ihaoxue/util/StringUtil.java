/*
 * A null-safe emptiness test; text of spaces only counts as not empty.
 */
package com.qualetra.ihaoxue.util;

public class StringUtil {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.length() == 0;
	}
}
