/*
 * Builds a two-button alert and shows it at once, returning the dialog already shown so the caller
 * can dismiss it. The negative button has no listener, so it only closes the dialog.
 */
package com.qualetra.ihaoxue.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class NetworkStatus {

	/**
	 * Shows the no-network dialog; its positive button opens the wireless settings.
	 */
	public static Dialog buildNetworkErrorDialog(final Context context) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("没有可用的网络")
				.setMessage("是否对网络进行设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
		return dialog;
	}
}
