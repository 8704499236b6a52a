/*
 * Static helpers that read Android services, plus serverUrl, a mutable static base address taken
 * from the ihaoxue.server system property when the class loads. All connectivity answers come from
 * activeNetwork, and a null network counts as none.
 */
package com.qualetra.ihaoxue.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RelativeLayout;

/**
 * Device and network helpers, and the one setting that names the app server.
 */
public class Utils {

	/**
	 * Base address of the app server; every server URL starts from it. Runs and tests point it at
	 * the stand-in server.
	 */
	public static String serverUrl = System.getProperty("ihaoxue.server", "http://app.example/");

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// False with no active network, and also with one that is present but not connected.
		return info != null && info.isConnected();
	}

	/**
	 * "WIFI", "MOBILE" and so on, or "" with no network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * The active network, or null with none.
	 */
	public static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields "" instead of an exception.
			return "";
		}
	}

	/**
	 * Free bytes on external storage.
	 */
	public static long getSDAvailableSize() {
		// A new StatFs per call reads current figures for the external storage path.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * The server address that this build talks to.
	 */
	public static String getCurrentApkIp(Context context) {
		// The context is unused. The result is whatever serverUrl holds at call time, so
		// reassigning the field changes this answer too.
		return serverUrl;
	}
}
