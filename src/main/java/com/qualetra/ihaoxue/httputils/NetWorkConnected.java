/*
 * Static network checks built on Utils: getAPNType gives the type of the active network only when
 * it is connected, and isNetConnected simply forwards.
 */
package com.qualetra.ihaoxue.httputils;

import android.content.Context;
import android.net.NetworkInfo;

import com.qualetra.ihaoxue.util.Utils;

public class NetWorkConnected {

	/**
	 * The active network's type (ConnectivityManager.TYPE_*), or -1 with no network.
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = Utils.activeNetwork(context);
		// A network that exists but is not connected, such as one still connecting, also gives -1.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static boolean isNetConnected(Context context) {
		return Utils.isNetConnected(context);
	}
}
