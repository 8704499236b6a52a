/*
 * Stand-in for the cloud analytics, push and storage SDK (com.avos.avoscloud), which no package
 * registry serves. Nothing is sent anywhere: each call logs what it would send.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class PushService {

	public static void setDefaultPushCallback(Context context, Class<?> cls) {
		Log.i("PushService", "default callback " + cls.getName());
	}

	public static void subscribe(Context context, String channel, Class<?> cls) {
		Log.i("PushService", "subscribe " + channel + " " + cls.getName());
	}
}
