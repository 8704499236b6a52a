/*
 * Exercises LoginActivity against TestSupport's server: typed and Enter-key logins, automatic
 * login from saved preferences, refusals and their toasts, token renewal, validate called
 * directly, and the back, forgot-password and register buttons. Manager.loginState is static and
 * read by the activity, so setUp resets it to 1, and a test that needs another value assigns it
 * before open. Results are read from started intents, toasts, SharedTool and the user-info
 * preferences. waitFor covers work that finishes after the click returns.
 */
package com.qualetra.ihaoxue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.qualetra.ihao.xue.ChangePasswordActivity;
import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.activity.LoginActivity;
import com.qualetra.ihaoxue.activity.MainTabActivity;
import com.qualetra.ihaoxue.activity.RegisterActivity;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.util.TripleDES;
import com.qualetra.ihaoxue.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		// Granted before any activity is built in a test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Manager.loginState = 1;
	}

	/**
	 * A null intent lets Robolectric build the activity with a default one.
	 */
	private LoginActivity open(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private void login(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.username)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.loginBtn).performClick();
	}

	private void waitForToast(int id) throws Exception {
		waitFor(() -> app.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Resolving through the package manager names the target class whether the intent is explicit
	 * or implicit.
	 */
	private String resolved(Intent intent) {
		return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	public void rightPasswordSavesTheUserAndOpensTheMainScreen() throws Exception {
		LoginActivity activity = open(null);
		login(activity, "zhangsan", "right1");
		// Success shows as the activity finishing, which happens only after the server answers.
		waitFor(activity::isFinishing);

		assertEquals(MainTabActivity.class.getName(), resolved(shadowOf(activity).getNextStartedActivity()));
		assertEquals(6, Manager.loginState);
		// SharedTool holds id, name and plain password in that order. The preferences keep the
		// password encrypted, hence keyDecrypt before comparing.
		assertArrayEquals(new String[] { "1001", "zhangsan", "right1" }, new SharedTool().readLoginState(app));
		assertEquals("1001", app.getSharedPreferences(LoginActivity.NAME_SAVE_USER_INFO, 0)
				.getString(LoginActivity.NAME_SAVE_USER_ID, ""));
		assertEquals("right1", TripleDES.keyDecrypt(app.getSharedPreferences(LoginActivity.NAME_SAVE_USER_INFO, 0)
				.getString(LoginActivity.NAME_SAVE_USER_PASSWORD, "")));
		// The analytics event shows up only as a log line tagged AVObject, which must name both
		// the event and the user id.
		assertTrue(ShadowLog.getLogsForTag("AVObject").stream()
				.anyMatch(log -> log.msg.contains("android_login_success") && log.msg.contains("1001")));
		waitFor(() -> new SharedTool().readUserToken(app)[1].equals("1001"));
	}

	@Test
	public void refusedLoginsSayWhyAndLeaveTheButtonsWorking() throws Exception {
		LoginActivity activity = open(null);
		login(activity, "zhangsan", "wrong");
		// The button stays clickable after a refusal, so the next login below can run.
		waitForToast(R.string.notice_login_error);
		assertTrue(activity.findViewById(R.id.loginBtn).isClickable());

		login(activity, "zhangsan", "");
		// An empty password is refused before any request, so its toast is there at once.
		assertEquals(app.getString(R.string.notice_input_empty), ShadowToast.getTextOfLatestToast());

		// A local port that refuses connections makes the request fail.
		Utils.serverUrl = "http://127.0.0.1:1/";
		login(activity, "zhangsan", "right1");
		waitForToast(R.string.notice_connect_server_error);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void enterInThePasswordFieldLogsInOnce() {
		// Without a network each login attempt ends in exactly one toast, so the toast count shows
		// whether Enter's down and up together triggered one attempt or two.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity activity = open(null);
		EditText password = (EditText) activity.findViewById(R.id.password);
		((EditText) activity.findViewById(R.id.username)).setText("zhangsan");
		password.setText("right1");
		shadowOf(activity).setCurrentFocus(password);
		int toasts = ShadowToast.shownToastCount();
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("当前无网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedUserLogsInOnTheNextStartButNotWithoutNetwork() throws Exception {
		// Stores a name and an encrypted password as an earlier login would, with no user id.
		app.getSharedPreferences(LoginActivity.NAME_SAVE_USER_INFO, 0).edit()
				.putString(LoginActivity.NAME_SAVE_USER_NAME, "zhangsan")
				.putString(LoginActivity.NAME_SAVE_USER_PASSWORD, TripleDES.keyEncrypt("right1")).commit();
		LoginActivity activity = open(null);
		assertEquals("zhangsan", ((EditText) activity.findViewById(R.id.username)).getText().toString());
		// Opening with saved credentials logs in without any click.
		waitFor(activity::isFinishing);
		assertEquals(MainTabActivity.class.getName(), resolved(shadowOf(activity).getNextStartedActivity()));

		// The same saved user without a network: the name field stays empty and a dialog offers
		// the wireless settings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = open(null);
		assertEquals("", ((EditText) activity.findViewById(R.id.username)).getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a Handler, so the main looper must run before
		// the started intent exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void tokenOlderThanSixDaysIsRenewed() throws Exception {
		// The timestamp lies far more than six days back, so the next login must replace the
		// token.
		new SharedTool().writeUserToken(app, "old", "1001", "2000-01-01 00:00:00");
		LoginActivity activity = open(null);
		login(activity, "zhangsan", "right1");
		waitFor(() -> !new SharedTool().readUserToken(app)[0].equals("old"));
		// The renewed token starts with the user id and a dash.
		assertTrue(new SharedTool().readUserToken(app)[0].startsWith("1001-"));
	}

	@Test
	public void validateLogsInTheSameUserAndRefusesAWrongOne() throws Exception {
		LoginActivity activity = open(null);
		// validate returns true once it has accepted the input and sent a login, even one the
		// server refuses, and false for an empty name.
		assertTrue(activity.validate("zhangsan", "wrong"));
		waitForToast(R.string.notice_login_error);
		assertFalse(activity.validate("", "right1"));

		activity.validate("zhangsan", "right1");
		waitFor(activity::isFinishing);
		assertEquals("1001", app.getSharedPreferences(LoginActivity.NAME_SAVE_USER_INFO, 0)
				.getString(LoginActivity.NAME_SAVE_USER_ID, ""));
	}

	@Test
	public void backForgetPasswordAndRegister() {
		Manager.loginState = 0;
		LoginActivity activity = open(null);
		activity.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.forgetpassword).performClick();
		// ChangePasswordActivity is matched by component and register by resolving, since the
		// latter's intent may be implicit.
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.registerBtn).performClick();
		assertEquals(RegisterActivity.class.getName(), resolved(shadowOf(activity).getNextStartedActivity()));

		Manager.loginState = 3;
		// With loginState 3 and isClass set, back opens the main screen; without the extra, back
		// finishes the activity.
		activity = open(new Intent().putExtra("isClass", true));
		activity.onBackPressed();
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity = open(null);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
