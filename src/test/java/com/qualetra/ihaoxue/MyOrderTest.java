/*
 * Tests MyOrderActivty, the logged-in user's order list loaded from TestSupport's server.
 * openWithOrders stores a login before building the activity, then waits for the list adapter,
 * which appears only once the orders arrive. The list opens on unpaid orders, and the pay and
 * unpay buttons switch it along with selection and text colors.
 */
package com.qualetra.ihaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.activity.MainTabActivity;
import com.qualetra.ihaoxue.activity.MyOrderActivty;
import com.qualetra.ihaoxue.activity.SubmitOrderActivity;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyOrderTest extends TestSupport {

	private MyOrderActivty openWithOrders() throws Exception {
		// Stored before setup because orders are loaded only for a stored user, as the last case
		// shows.
		new SharedTool().writeLoginState(app, "1001", "zhangsan", "right1");
		MyOrderActivty activity = Robolectric.buildActivity(MyOrderActivty.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	/**
	 * Builds each row's view and joins the order_state texts with spaces, so a whole list reads as
	 * one string.
	 */
	private static String states(ListView list) {
		StringBuilder states = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			states.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.order_state))
					.getText()).append(' ');
		}
		return states.toString().trim();
	}

	@Test
	public void theUsersOrdersShowSplitIntoUnpaidAndPaid() throws Exception {
		MyOrderActivty activity = openWithOrders();
		ListView list = (ListView) activity.findViewById(R.id.order_listview);
		Button unpay = (Button) activity.findViewById(R.id.unpay);
		Button pay = (Button) activity.findViewById(R.id.pay);
		// Unpaid is the starting list, with two rows.
		assertEquals("未完成 已查看", states(list));
		assertTrue(unpay.isSelected());

		pay.performClick();
		assertEquals("已发货 已到账 已收货 已完成", states(list));
		assertTrue(pay.isSelected());
		assertFalse(unpay.isSelected());
		assertEquals(app.getColor(R.color.white), pay.getCurrentTextColor());
		assertEquals(app.getColor(R.color.login_c), unpay.getCurrentTextColor());
	}

	@Test
	public void aPaidRowOpensItsOrder() throws Exception {
		MyOrderActivty activity = openWithOrders();
		ListView list = (ListView) activity.findViewById(R.id.order_listview);
		activity.findViewById(R.id.pay).performClick();
		// Position 1 is the second paid row, whose order the server data gives as A4.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order arrives as a serializable extra under TAG_SER, and TAG_PAY is sent under the
		// key SubmitOrderActivity.
		assertEquals("A4", order.getSerializableExtra(MyOrderActivty.TAG_SER));
		assertEquals(MyOrderActivty.TAG_PAY, order.getStringExtra("SubmitOrderActivity"));
	}

	@Test
	public void aFailedLoadClosesTheSpinner() throws Exception {
		new SharedTool().writeLoginState(app, "1001", "zhangsan", "right1");
		// Stopping the server before setup makes the load fail; the spinner dialog must close
		// anyway.
		server.stop();
		Robolectric.buildActivity(MyOrderActivty.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withNoUserNothingLoadsAndBackOpensTheMainScreen() {
		MyOrderActivty activity = Robolectric.buildActivity(MyOrderActivty.class).setup().get();
		// Without a stored login no adapter is ever set.
		assertNull(((ListView) activity.findViewById(R.id.order_listview)).getAdapter());
		activity.findViewById(R.id.back_btn).performClick();
		// Back sets loginState to 6 before opening the main screen.
		assertEquals(6, Manager.loginState);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
