package com.qualetra.ihaoxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetra.exam.test.TestHttpConnectService;
import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.TestSupport;
import com.qualetra.ihaoxue.util.Utils;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends TestSupport {

	/**
	 * A screen built on BaseActivity whose list is the answer's lines.
	 */
	public static class LinesActivity extends BrodCastActivity {
		@Override
		ArrayList<? extends Object> getList(String result) {
			return new ArrayList<String>(Arrays.asList(result.split("\n")));
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EditText typed = new EditText(this);
			typed.setId(android.R.id.edit);
			setContentLayout(typed);
		}
	}

	private static <T extends Activity> T open(Class<T> screen, String extra, String value) {
		return Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get();
	}

	@Test
	public void brodCastShowsTheVoucherRulesOrTheMembershipText() {
		BrodCastActivity voucher = open(BrodCastActivity.class, "type", "voucher");
		assertEquals("代金券使用规则", voucher.getTextView().getText().toString());
		assertTrue(((TextView) voucher.getLyContentView()).getText().toString().startsWith("1. 代金券"));
		assertEquals(View.INVISIBLE, voucher.getbtn_right().getVisibility());
		voucher.getbtn_left().performClick();
		assertTrue(voucher.isFinishing());

		BrodCastActivity member = open(BrodCastActivity.class, "type", "vip");
		assertEquals("会员说明", member.getTextView().getText().toString());
		assertTrue(((TextView) member.getLyContentView()).getText().toString().startsWith("会员"));
	}

	@Test
	public void moreXQShowsTheHtmlAsStyledText() {
		MoreXQActivity more = open(MoreXQActivity.class, "neirong", "<b>课程</b>详情");
		TextView text = (TextView) more.findViewById(R.id.more_tv);
		assertEquals("课程详情", text.getText().toString());
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, 2, StyleSpan.class).length);
		assertEquals(View.GONE, more.getbtn_right().getVisibility());
		more.getbtn_left().performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void typedTextOutlivesRecreation() {
		ActivityController<LinesActivity> controller = Robolectric.buildActivity(LinesActivity.class,
				new Intent().putExtra("type", "voucher")).setup();
		((EditText) controller.get().findViewById(android.R.id.edit)).setText("笔记");
		controller.recreate();
		assertEquals("笔记", ((EditText) controller.get().findViewById(android.R.id.edit)).getText().toString());
	}

	@Test
	public void parserRunnableSendsTheListOrAConnectError() throws Exception {
		LinesActivity screen = open(LinesActivity.class, "type", "voucher");
		Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		screen.parserRunnable(handler, Utils.serverUrl + "user/login?username=lisi&password=pw2").run();
		waitFor(() -> got[0] != null);
		assertEquals(BaseActivity.CONTENT_END, got[0].what);
		assertEquals(1, ((ArrayList<?>) got[0].obj).size());
		assertTrue(((ArrayList<?>) got[0].obj).get(0).toString().contains("\"userid\":\"1002\""));

		got[0] = null;
		screen.parserMapRunnable(handler, "http://127.0.0.1:1/").run();
		waitFor(() -> got[0] != null);
		assertEquals(BaseActivity.CONNECT_ERROR, got[0].what);
	}

	@Test
	public void setImageShowsTheLoadedPicture() throws Exception {
		BrodCastActivity screen = open(BrodCastActivity.class, "type", "voucher");
		ImageView image = new ImageView(screen);
		String url = new File("src/main/res/drawable/ht_logo.png").toURI().toString();
		screen.setImage(url, image);
		waitFor(() -> image.getDrawable() != null);

		ImageView again = new ImageView(screen);
		screen.setImage(url, again);
		assertNotNull(again.getDrawable());

		BaseActivity.AnimateFirstDisplayListener listener = new BaseActivity.AnimateFirstDisplayListener();
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		listener.onLoadingComplete(url, image, bitmap);
		assertNotNull(image.getAnimation());
		listener.onLoadingComplete(url, again, bitmap);
		assertNull(again.getAnimation());
	}

	@Test
	public void deviceTestsRunWithTheAppsContext() throws Exception {
		TestSuite suite = new TestSuite(TestHttpConnectService.class);
		TestResult result = new TestResult();
		for (int i = 0; i < suite.testCount(); i++) {
			TestHttpConnectService test = (TestHttpConnectService) suite.testAt(i);
			test.setContext(RuntimeEnvironment.getApplication());
			test.run(result);
		}
		assertEquals(3, result.runCount());
		assertTrue(result.wasSuccessful());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
