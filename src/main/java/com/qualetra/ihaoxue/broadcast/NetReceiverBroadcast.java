/*
 * Listens for broadcasts and on each one asks Utils.isNetConnected whether any network is up; only
 * when none is does it show a short toast, so a connection coming back stays silent.
 */
package com.qualetra.ihaoxue.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.util.Utils;

/**
 * Tells the user when the network goes.
 */
public class NetReceiverBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.isNetConnected(context)) {
			Toast.makeText(context, R.string.notice_network_error, Toast.LENGTH_SHORT).show();
		}
	}
}
