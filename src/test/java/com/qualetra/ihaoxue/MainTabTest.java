/*
 * Checks MainTabActivity's tabs, update prompt, no-network dialog and back key. Static Manager
 * fields steer the activity, so setUp resets loginState and category_common, and each test sets
 * what it needs before building or resuming. The StandInServer's version answer decides whether
 * the update dialog appears. Back-key effects are seen through a fake shop button and listener,
 * through started and stopped services, and through a security manager that turns System.exit into
 * an exception.
 */
package com.qualetra.ihaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.activity.LoginActivity;
import com.qualetra.ihaoxue.activity.MainTabActivity;
import com.qualetra.ihaoxue.activity.OfflineManagerActivity;
import com.qualetra.ihaoxue.activity.UserCenterActivity;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.service.OffLineVideoServiceCaiKuai;
import com.qualetra.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends TestSupport {

	@Before
	public void setUp() throws Exception {
		Manager.loginState = 0;
		// The string "null", not a null reference, is what sends back to the exit path in the
		// back-key test.
		Manager.category_common = "null";
	}

	/**
	 * The resource ids of the three tab icons, in tab order.
	 */
	private static int[] icons(MainTabActivity activity) {
		// Each tab's image background is traced back to the drawable resource that created it, so
		// icons compare by id.
		TabWidget tabs = activity.getTabWidget();
		int[] ids = new int[tabs.getChildCount()];
		for (int i = 0; i < ids.length; i++) {
			View icon = tabs.getChildAt(i).findViewById(R.id.main_activity_tab_image);
			ids[i] = shadowOf(icon.getBackground()).getCreatedFromResId();
		}
		return ids;
	}

	@Test
	public void loginStatePicksTheTabAndTheSelectedIconIsWhite() {
		// The activity reads loginState as it starts; 6 selects the third tab, index 2, which
		// holds UserCenterActivity.
		Manager.loginState = 6;
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity activity = controller.get();
		TabHost host = activity.getTabHost();
		assertEquals(2, host.getCurrentTab());
		assertTrue(activity.getLocalActivityManager().getActivity("2") instanceof UserCenterActivity);
		assertEquals(3, icons(activity).length);
		assertEquals(R.drawable.icon_setting_white, icons(activity)[2]);
		assertEquals(R.drawable.icon_shop_blue, icons(activity)[0]);

		// Switching tabs swaps icons: the new tab turns white and the one left turns blue.
		host.setCurrentTab(1);
		assertEquals(R.drawable.icon_class_white, icons(activity)[1]);
		assertEquals(R.drawable.icon_setting_blue, icons(activity)[2]);

		Manager.loginState = 5;
		// Cycling through restart makes the activity read loginState again without a rebuild. With
		// 5 it keeps tab 2 and starts OfflineManagerActivity; with 4 it returns to tab 0.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, host.getCurrentTab());
		assertEquals(OfflineManagerActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Manager.loginState = 4;
		controller.pause().stop().restart().start().resume();
		assertEquals(0, host.getCurrentTab());

		// These totals accumulate over the first start and both restarts above.
		assertEquals(4, ShadowLog.getLogsForTag("PushService").size());
		assertEquals(2, ShadowLog.getLogsForTag("AVObject").stream()
				.filter(log -> log.msg.contains("_Installation")).count());
		assertFalse(ShadowLog.getLogsForTag("AVAnalytics").isEmpty());
	}

	@Test
	public void newerVersionOffersItsDownloadAndTheSameVersionShowsNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The check runs on a pool thread, so the dialog appears only after polling.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks go through a Handler, so the looper runs before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.example/new.apk", download.getDataString());

		// TestSupport's server is swapped for one whose answer says versionCode 1, which must not
		// count as newer.
		server.stop();
		ShadowAlertDialog.reset();
		// replace needs the JSON's exact spacing. If it does not match, the answer keeps version 2
		// and a dialog would appear.
		server = new StandInServer(new String(Files.readAllBytes(Paths.get("src/test/resources/server.json")),
				"UTF-8").replace("\"versionCode\": 2", "\"versionCode\": 1"));
		server.pointAppAtThis();
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// A dialog that must not appear cannot be awaited, so the looper runs for a full second to
		// give the pool thread time to answer and post.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutNetworkItSaysSoAndOffersTheSettings() {
		// Cleared before the build, so the activity starts with no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals("没有可以使用的网络", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backGoesToTheShopOrPausesDownloadsAndAsksToExit() {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// A bare view and a listener that records its argument show which view the back key handed
		// over.
		View shopBack = new View(activity);
		View[] clicked = new View[1];
		Manager.category_common = "1";
		Manager.shop_tab_common = "shop";
		Manager.shopBackButton = shopBack;
		Manager.listenter = v -> clicked[0] = v;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With category_common other than "null", back clicks the shop's back button through the
		// listener and starts no service.
		activity.dispatchKeyEvent(back);
		assertSame(shopBack, clicked[0]);
		assertNull(shadowOf(app).getNextStartedService());

		// Back now sends the offline service controlState 1 and asks to exit; resolveService finds
		// the service whether the intent is explicit or not.
		Manager.category_common = "null";
		activity.dispatchKeyEvent(back);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(OffLineVideoServiceCaiKuai.class.getName(),
				app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		assertEquals(1, service.getIntExtra("controlState", -1));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_title), shadowOf(exit).getTitle().toString());
		assertTrue(LoginActivity.activities.contains(activity));

		// OK ends the process with System.exit, which is turned into an exception here.
		System.setSecurityManager(new SecurityManager() {
			// Allows every other check, so installing and removing the manager succeed and only
			// exit is intercepted.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The click reaches the dialog's handler when the looper runs, and the exception
			// thrown from exit surfaces here.
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Both happen before exit: the activity finishes and the offline service is stopped.
		assertTrue(activity.isFinishing());
		assertEquals(OffLineVideoServiceCaiKuai.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
