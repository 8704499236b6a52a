/*
 * Keeps two preference files, one for login and one for the token, each written in a single commit
 * and read back as a string array in a fixed order. Only the password passes through TripleDES, by
 * keyEncrypt on write and keyDecrypt on read, so writeLoginState and readLoginState must change
 * together.
 */
package com.qualetra.ihaoxue.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualetra.ihaoxue.util.TripleDES;

/**
 * Keeps the logged-in user and the IM token in the app's preferences; "" stands for what is not
 * saved.
 */
public class SharedTool {
	private static final String LOGIN = "loginState";
	private static final String TOKEN = "userToken";

	public void writeLoginState(Context context, String userid, String name, String password) {
		// commit() writes before returning, so a read straight after sees the new values; it
		// blocks the calling thread while it writes.
		context.getSharedPreferences(LOGIN, Context.MODE_PRIVATE).edit().putString("userid", userid)
				.putString("name", name).putString("password", TripleDES.keyEncrypt(password)).commit();
	}

	/**
	 * {userid, name, password}
	 */
	public String[] readLoginState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
		// A missing key reads as the default given here, and the password entry goes to keyDecrypt
		// whatever it holds.
		return new String[] { sp.getString("userid", ""), sp.getString("name", ""),
				TripleDES.keyDecrypt(sp.getString("password", "")) };
	}

	public void writeUserToken(Context context, String token, String userid, String lastverifytime) {
		context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE).edit().putString("token", token)
				.putString("userid", userid).putString("lastverifytime", lastverifytime).commit();
	}

	/**
	 * {token, userid, lastverifytime}
	 */
	public String[] readUserToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
		// The position of each value in the array is its only label, so reordering these breaks
		// every reader.
		return new String[] { sp.getString("token", ""), sp.getString("userid", ""),
				sp.getString("lastverifytime", "") };
	}
}
