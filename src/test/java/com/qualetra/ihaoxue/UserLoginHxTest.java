package com.qualetra.ihaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.activity.FacoriteActivity;
import com.qualetra.ihaoxue.activity.LessonActivity;
import com.qualetra.ihaoxue.activity.LoginActivity;
import com.qualetra.ihaoxue.activity.UserLoginHxActivity;
import com.qualetra.ihaoxue.broadcast.NetReceiverBroadcast;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.db.MainDbHelper;
import com.qualetra.ihaoxue.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginHxTest extends TestSupport {

	private static ListView list(UserLoginHxActivity activity) {
		return (ListView) activity.findViewById(R.id.myclass_list_new);
	}

	/**
	 * True when a TextView under the classes' layout shows the text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View classes(UserLoginHxActivity activity) {
		return activity.findViewById(R.id.classMainLayout_new);
	}

	private void addFavourite(String userid) {
		ContentValues row = new ContentValues();
		row.put("userid", userid);
		MainDbHelper.getInstance(app).getWritableDatabase().insert("favorite_class_new_two", null, row);
	}

	@Test
	public void loggedInTabShowsTheUsersClassesAndFavourites() throws Exception {
		new SharedTool().writeLoginState(app, "1001", "zhangsan", "right1");
		addFavourite("1001");
		addFavourite("1001");
		addFavourite("1002");
		UserLoginHxActivity activity = Robolectric.buildActivity(UserLoginHxActivity.class).setup().get();
		ListView list = list(activity);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("高等数学", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		Button login = (Button) activity.findViewById(R.id.login_button_hx);
		assertEquals("zhangsan登录成功", login.getText().toString());
		assertFalse(login.isEnabled());
		waitFor(() -> "我的收藏  2".equals(((TextView) activity.findViewById(R.id.vip_grade)).getText().toString()));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent lesson = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("c2", lesson.getStringExtra("classid"));
		assertEquals("1001", lesson.getStringExtra("userid"));
		assertEquals("zhangsan", lesson.getStringExtra("username"));
		assertEquals("大学英语", lesson.getStringExtra("title"));
		activity.findViewById(R.id.vip_grade).performClick();
		assertEquals(FacoriteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutTabOffersLoginFromTheButtonAndTheAvatar() {
		Manager.loginState = 0;
		UserLoginHxActivity activity = Robolectric.buildActivity(UserLoginHxActivity.class).setup().get();
		assertEquals("点击此登录", ((Button) activity.findViewById(R.id.login_button_hx)).getText().toString());
		assertEquals("我的收藏  0", ((TextView) activity.findViewById(R.id.vip_grade)).getText().toString());
		for (int id : new int[] { R.id.login_button_hx, R.id.cover_user_photo }) {
			activity.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertEquals(3, Manager.loginState);
		}
	}

	@Test
	public void offlineCopyEmptyListAndServerFailure() throws Exception {
		new SharedTool().writeLoginState(app, "1001", "zhangsan", "right1");
		ActivityController<UserLoginHxActivity> online = Robolectric.buildActivity(UserLoginHxActivity.class).setup();
		waitFor(() -> list(online.get()).getAdapter() != null);
		online.destroy();

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		server.stop();
		UserLoginHxActivity offline = Robolectric.buildActivity(UserLoginHxActivity.class).setup().get();
		waitFor(() -> list(offline).getAdapter() != null && list(offline).getAdapter().getCount() == 2);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> app.getString(R.string.notice_network_error).equals(ShadowToast.getTextOfLatestToast()));

		new SharedTool().writeLoginState(app, "1002", "lisi", "pw2");
		UserLoginHxActivity empty = Robolectric.buildActivity(UserLoginHxActivity.class).setup().get();
		waitFor(() -> !shows(classes(empty), "正在加载…"));
		assertTrue(shows(classes(empty), "暂时无内容"));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		Utils.serverUrl = "http://127.0.0.1:1/";
		ActivityController<UserLoginHxActivity> failing = Robolectric.buildActivity(UserLoginHxActivity.class).setup();
		View layout = classes(failing.get());
		waitFor(() -> shows(layout, "加载失败，点击重试"));
		assertFalse(shows(layout, "正在加载…"));
		View retry = ((ViewGroup) layout).getChildAt(((ViewGroup) layout).getChildCount() - 1);
		server = server();
		long now = SystemClock.uptimeMillis();
		retry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shows(layout, "正在加载…"));
		assertFalse(shows(layout, "加载失败，点击重试"));
		waitFor(() -> shows(layout, "暂时无内容"));

		long receivers = netReceivers();
		failing.destroy();
		assertEquals(receivers - 1, netReceivers());
	}

	private long netReceivers() {
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof NetReceiverBroadcast).count();
	}
}
