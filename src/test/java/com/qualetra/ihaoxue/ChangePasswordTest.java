/*
 * Drives ChangePasswordActivity through its four fields and OK button against TestSupport's
 * server. One case changes the password and proves it by logging in with the old and the new one.
 * The other walks through empty input, unequal new passwords, a wrong old password, an unreachable
 * server and no network, each answered by its own toast while the screen stays open.
 */
package com.qualetra.ihaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.qualetra.ihao.xue.ChangePasswordActivity;
import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.json.LoginParser;
import com.qualetra.ihaoxue.util.HttpDownload;
import com.qualetra.ihaoxue.util.ServerCommunicationUtil;
import com.qualetra.ihaoxue.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends TestSupport {
	private ChangePasswordActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	/**
	 * Sets the name, old password, new password and its repeat, then clicks OK; each call
	 * overwrites the previous values.
	 */
	private void change(String name, String oldPassword, String newPassword, String again) {
		((EditText) activity.findViewById(R.id.et_user)).setText(name);
		((EditText) activity.findViewById(R.id.et_oldpassword)).setText(oldPassword);
		((EditText) activity.findViewById(R.id.et_newpassword)).setText(newPassword);
		((EditText) activity.findViewById(R.id.et_newpassword_ok)).setText(again);
		activity.findViewById(R.id.ok_change).performClick();
	}

	/**
	 * Asks the server for a zhangsan login directly, bypassing the activity, so the answer shows
	 * which password the server now holds.
	 */
	private static String loginAnswer(String password) throws Exception {
		return new HttpDownload(ServerCommunicationUtil.getLoginJson("zhangsan", password)).getContent();
	}

	@Test
	public void rightOldPasswordChangesItForTheNextLogin() throws Exception {
		change("zhangsan", "right1", "new1", "new1");
		waitFor(activity::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertNull(LoginParser.parse(loginAnswer("right1")));
		assertNotNull(LoginParser.parse(loginAnswer("new1")));
	}

	@Test
	public void badInputRefusalAndFailuresKeepTheScreen() throws Exception {
		// The first two refusals are checked right after the click, so they come before any
		// request.
		change("zhangsan", "", "new1", "new1");
		assertEquals("输入信息有误，请重新输入", ShadowToast.getTextOfLatestToast());
		change("zhangsan", "right1", "new1", "new2");
		assertEquals("新密码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		change("zhangsan", "wrong", "new1", "new1");
		waitFor(() -> "信息有误，修改密码失败".equals(ShadowToast.getTextOfLatestToast()));

		// A local port that refuses connections turns the next request into a connection error.
		Utils.serverUrl = "http://127.0.0.1:1/";
		change("zhangsan", "right1", "new1", "new1");
		waitFor(() -> "访问服务器出错或网络连接出错,请重试".equals(ShadowToast.getTextOfLatestToast()));

		// With no active network the refusal is immediate, so no wait is needed.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		change("zhangsan", "right1", "new1", "new1");
		assertEquals("当前无网络！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
