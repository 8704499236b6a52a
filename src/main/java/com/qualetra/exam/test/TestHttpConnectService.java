/*
 * Instrumented Android test cases that run app utilities with a real context: an update check,
 * logging of Utils.getCurrentApkIp, and a URL encode/decode round trip of a fixed string. None of
 * them assert anything, so results show only in the log.
 */
package com.qualetra.exam.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.qualetra.ihaoxue.util.UpdateManager;
import com.qualetra.ihaoxue.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class TestHttpConnectService extends AndroidTestCase {

	public void testCheckUpdateVerson() throws Exception {

		UpdateManager mUpdateManager = new UpdateManager(this.getContext());
		mUpdateManager.checkUpdateVerson(true, getContext());
	}

	public void testGetCurrentApkIp() throws Exception {
		String currentApkIp = Utils.getCurrentApkIp(this.getContext());
		Log.e("currentApkIp", currentApkIp);

	}

	public void testGetListZhiBoBeans() throws Exception {
		// Plus signs are stripped after encoding, so any space, which URLEncoder writes as '+',
		// would be lost rather than decoded back.
		String encodedString = URLEncoder.encode("张三的测试程序", "UTF-8").replace("+", "");

		Log.e("TeacherNewInterfaces", "TeacherNewInterfaces" + encodedString);

		String jiemaString = URLDecoder.decode(encodedString, "UTF-8");
		Log.e("TeacherNewInterfaces", "TeacherNewInterfaces" + jiemaString);

	}
}
