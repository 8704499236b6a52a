/*
 * Shows the signed-in user's orders split into an unpaid group and a paid group, switched by two
 * buttons. setContent reads the user id, shows a spinner and runs payMentRunnable on a pool
 * thread. The runnable downloads and parses the order list, dismisses the spinner and posts it to
 * mHandler, which splits it with getTwoList and shows the unpaid group. Tapping a row opens
 * SubmitOrderActivity with the order id and the group it came from. The activity joins
 * LoginActivity.activities in onCreate and leaves it in onDestroy.
 */
package com.qualetra.ihaoxue.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.json.MyOrderParser;
import com.qualetra.ihaoxue.model.Orders;
import com.qualetra.ihaoxue.oldadapter.MyOrderAdapter;
import com.qualetra.ihaoxue.util.HttpDownload;
import com.qualetra.ihaoxue.util.HttpDownloadException;
import com.qualetra.ihaoxue.util.ServerShopHttp;
import com.qualetra.ihaoxue.util.ThreadPoolWrap;

import java.io.IOException;
import java.util.ArrayList;

public class MyOrderActivty extends Activity {
	private static final int UNPAY_HANDLER = 1101;
	/**
	 * The message code for a parsed order list, which holds all orders of both groups before they
	 * are split.
	 */
	private static final int PAY_HANDLER = 1102;
	public static final String TAG = "myOrderActivity";
	/**
	 * TAG_SER is the bundle key for the order id sent to SubmitOrderActivity, and TAG_UNPAY or
	 * TAG_PAY is the value of its "SubmitOrderActivity" extra.
	 */
	public final static String TAG_SER = "com.ht.myorder";
	public final static String TAG_UNPAY = "unPay";
	public final static String TAG_PAY = "pay";
	private ListView mListView;
	private Button mUnPay;
	private Button mPay;
	private Button mBack;
	private MyOrderAdapter mAdapter;
	private String mUserId;
	private ProgressDialog mDialog;
	private Handler mHandler;
	/**
	 * Both lists stay null until the first successful load, and each load replaces them with new
	 * lists.
	 */
	private ArrayList<Orders> mpayList;
	private ArrayList<Orders> mUnPayList;
	/**
	 * Starts true to match the unpaid button that initListener marks selected.
	 */
	private boolean isUnPay = true;
	@SuppressWarnings("unused")
	private int if_state = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		initFindView();
		initListener();
		// The handler is created before setContent starts the background load, so mHandler is
		// already set when the runnable posts its message.
		initHandler();
		setContent();
		LoginActivity.activities.add(this);
	}

	private void initFindView() {
		mUnPay = (Button) findViewById(R.id.unpay);
		mPay = (Button) findViewById(R.id.pay);
		mListView = (ListView) findViewById(R.id.order_listview);
		mBack = (Button) findViewById(R.id.back_btn);
	}

	private void initListener() {
		mUnPay.setOnClickListener(listener);
		mPay.setOnClickListener(listener);
		mListView.setOnItemClickListener(listListener);
		mListView.setDividerHeight(0);
		mUnPay.setSelected(true);
		mBack.setOnClickListener(listener);
		mUnPay.setTextColor(getResources().getColor(R.color.white));
	}

	private void setContent() {
		mAdapter = new MyOrderAdapter(this);
		SharedTool tool = new SharedTool();
		// Index 0 of the stored login state is the user id. An empty id skips both the
		// dialog and the load, so both lists stay null.
		mUserId = tool.readLoginState(getApplicationContext())[0];
		if (!mUserId.equals("")) {
			dialogShow(this);
			ThreadPoolWrap.getThreadPool().executeTask(payMentRunnable);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.unpay:
				isUnPay = true;
				changeView(isUnPay);
				// Swapping the adapter's list and setting the adapter again shows the group that
				// was tapped; position in the item listener indexes this list.
				mAdapter.setContentList(mUnPayList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				break;
			case R.id.pay:
				isUnPay = false;
				changeView(isUnPay);
				mAdapter.setContentList(mpayList);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				break;
			case R.id.back_btn:
				// loginState 6 makes MainTabActivity select tab 2, both in onCreate and in
				// onRestart.
				Manager.loginState = 6;
				Intent intent = new Intent(MyOrderActivty.this,
						MainTabActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			if (isUnPay) {
				intent.putExtra("SubmitOrderActivity", TAG_UNPAY);
			} else {
				intent.putExtra("SubmitOrderActivity", TAG_PAY);
			}
			intent.setClass(MyOrderActivty.this, SubmitOrderActivity.class);
			Bundle bundle = new Bundle();
			// position indexes whichever list was last set on the adapter, so the order id comes from
			// the group currently shown.
			bundle.putSerializable(TAG_SER, mAdapter.getList().get(position)
					.getOrderid());
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

	/**
	 * true highlights the unpaid button (white text, selected) and shows the paid one in login_c;
	 * false does the reverse.
	 */
	private void changeView(boolean isChange) {
		if (isChange) {
			mUnPay.setTextColor(getResources().getColor(R.color.white));
			mPay.setTextColor(getResources().getColor(R.color.login_c));
			mUnPay.setSelected(true);
			mPay.setSelected(false);
		} else {
			mUnPay.setTextColor(getResources().getColor(R.color.login_c));
			mPay.setTextColor(getResources().getColor(R.color.white));
			mUnPay.setSelected(false);
			mPay.setSelected(true);
		}
	}

	/**
	 * The dialog is kept in mDialog so cancelDialog can close it from the worker runnable.
	 */
	private void dialogShow(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在加载中请稍后....");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();
	}

	private void cancelDialog() {
		// The check covers an activity that never showed the dialog because the user id was empty.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there and can touch the
		// adapter and the ListView.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PAY_HANDLER:
					@SuppressWarnings("unchecked")
					ArrayList<Orders> list = (ArrayList<Orders>) msg.obj;
					// A null list leaves both groups as they were.
					if (list != null) {
						getTwoList(list);
						Log.i("myOrderactiviy", list.size() + "");
						mAdapter.setContentList(mUnPayList);
						mListView.setAdapter(mAdapter);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private Runnable payMentRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The URL comes from geturl, which uses mUserId, so this runs only after
				// setContent has read a non-empty id.
				HttpDownload download = new HttpDownload(geturl());
				MyOrderParser parser = new MyOrderParser();
				ArrayList<Orders> list = parser.getOrders(download.getContent());
				// Only a successful download and parse reaches the handler. The two exceptions are
				// printed and close the dialog.
				cancelDialog();
				Message message = Message.obtain();
				message.what = PAY_HANDLER;
				message.obj = list;
				mHandler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
				cancelDialog();
			} catch (HttpDownloadException e) {
				e.printStackTrace();
				cancelDialog();
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing the entry keeps the exit loop in MainTabActivity from calling finish on this
		// activity after it is destroyed.
		LoginActivity.activities.remove(this);
		super.onDestroy();
	}

	/**
	 * "未完成" and "已查看" go to the unpaid group, and the four other listed statuses go to the paid
	 * group. An order with any other status lands in neither. For example, statuses 未完成, 已发货, 已完成,
	 * 已查看 and an unlisted one give unpay=2 and pay=2, with one order dropped.
	 */
	private void getTwoList(ArrayList<Orders> list) {
		mpayList = new ArrayList<Orders>();
		mUnPayList = new ArrayList<Orders>();
		for (int i = 0; i < list.size(); i++) {
			String status = list.get(i).getStates();
			if (status.equals("未完成") || status.equals("已查看")) {
				mUnPayList.add(list.get(i));
			} else if (status.equals("已发货") || status.equals("已到账")
					|| status.equals("已收货") || status.equals("已完成")) {
				mpayList.add(list.get(i));
			}
		}
		Log.i("orderadcity", "pay=" + mpayList.size() + "    unpay="
				+ mUnPayList.size());
	}

	private String geturl() {
		// Builds the order-list URL from the stored user id and a fixed second argument of 0.
		return new ServerShopHttp().getOrderStu(mUserId, 0);
	}

}
