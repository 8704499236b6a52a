/*
 * Stand-in for the cloud analytics, push and storage SDK (com.avos.avoscloud), which no package
 * registry serves. Nothing is sent anywhere: each call logs what it would send.
 */
package com.avos.avoscloud;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject {
	private final String className;
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	public AVObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public void saveInBackground() {
		Log.i("AVObject", "save " + className + " " + data);
	}

	/**
	 * Saves, then calls back at once with no error.
	 */
	public void saveInBackground(SaveCallback callback) {
		saveInBackground();
		callback.done(null);
	}
}
