/*
 * Stand-in for the cloud analytics, push and storage SDK (com.avos.avoscloud), which no package
 * registry serves. Nothing is sent anywhere: each call logs what it would send.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AVAnalytics {

	public static void onResume(Context context) {
		Log.i("AVAnalytics", "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("AVAnalytics", "pause " + context.getClass().getName());
	}

	public static void trackAppOpened(Intent intent) {
		Log.i("AVAnalytics", "app opened " + intent);
	}
}
