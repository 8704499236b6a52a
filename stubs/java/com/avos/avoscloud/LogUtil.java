/*
 * Stand-in for the cloud analytics, push and storage SDK (com.avos.avoscloud), which no package
 * registry serves. Nothing is sent anywhere: each call logs what it would send.
 */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {

	public static class log {
		public static void e(String tag, String message) {
			Log.e(tag, message);
		}
	}
}
