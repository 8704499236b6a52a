/*
 * Reports a login when the first entry of SharedTool's saved login state is not empty.
 */
package com.qualetra.ihaoxue.util;

import android.content.Context;

import com.qualetra.ihaoxue.common.SharedTool;

public class UserUtil {

	/**
	 * True when SharedTool holds a user id.
	 */
	public static boolean isLoginSuccess(Context context) {
		return !new SharedTool().readLoginState(context)[0].equals("");
	}
}
