/*
 * Checks for a newer build on a pool thread. It downloads the server's version JSON and compares
 * its versionCode with this package's. When the server's is higher, it posts a dialog to the main
 * looper whose button opens the given url. The constructor's context serves only the package
 * lookup, the per-call context shows the dialog, and any failure is only logged.
 */
package com.qualetra.ihaoxue.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * Asks the app server for the newest version and offers it when it is newer than this build.
 */
public class UpdateManager {
	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * Runs off the UI thread; shows the server's note in a dialog on the given context when the
	 * server has a newer version, and nothing when this build is current or the server can't be
	 * reached.
	 */
	public void checkUpdateVerson(boolean isAuto, final Context dialogContext) {
		// Bound to the main looper, so the dialog is built on the UI thread whatever thread calls.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolWrap.getThreadPool().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject version = new JSONObject(new HttpDownload(
							ServerCommunicationUtil.url("version")).getContent());
					int current = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					// The comparison is strictly higher: a server at 2 against a build at 2 shows
					// nothing, and a missing versionCode throws and is logged.
					if (version.getInt("versionCode") > current) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(dialogContext, version.optString("note"),
										version.optString("url"));
							}
						});
					}
				} catch (Exception e) {
					Log.e("UpdateManager", "update check failed: " + e);
				}
			}
		});
	}

	private void showUpdateDialog(final Context dialogContext, String note, final String url) {
		new AlertDialog.Builder(dialogContext).setTitle("发现新版本").setMessage(note)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// A non-Activity context can only start the viewer in a new task.
						if (!(dialogContext instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						dialogContext.startActivity(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
