/*
 * Builds the personal page, which shows a login button, a favourites count and the user's class
 * list, and refreshes them on every resume. loadLoginInfo reads the stored login state. When the
 * user is logged in, it starts two thread-pool tasks: getCountRunnable counts favourites in the
 * database, and parseRunnable loads class JSON from the server or from local data. Both tasks
 * report back through the mHandler messages, which swap loading, empty and retry layouts inside
 * classMainLayout and bind the list adapter. The connectivity receiver is registered in onStart
 * and unregistered in onDestroy.
 */
package com.qualetra.ihaoxue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.broadcast.NetReceiverBroadcast;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.db.MainDbHelper;
import com.qualetra.ihaoxue.json.JsonParse;
import com.qualetra.ihaoxue.model.Classes;
import com.qualetra.ihaoxue.model.ShopClassListItemDetail;
import com.qualetra.ihaoxue.oldadapter.ClassesAdapter;
import com.qualetra.ihaoxue.piccutPhoto.CircularImage;
import com.qualetra.ihaoxue.util.ServerCommunicationUtil;
import com.qualetra.ihaoxue.util.ThreadPoolWrap;
import com.qualetra.ihaoxue.util.UserUtil;
import com.qualetra.ihaoxue.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人页面
 */
public class UserLoginHxActivity extends Activity implements
		View.OnClickListener {

	private final static int LOAD_MSG = 1; // 加载数据msg
	private static final int NO_DATA = -1; // 无课程(无数据)
	/**
	 * Static, and replaced on each onCreate; the worker runnables post all their results through
	 * it, so it must exist before onResume starts them.
	 */
	public static mHandler mhandler; // 消息处理机制handler
	private final static int CONNECT_ERROR = 3; // 连接服务器失败
	private List<Classes> data_classesList; // 装载数据
	// 个人课程信息：联网时从服务器获取，否则读取本地数据
	private Runnable parseRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on a pool thread and uses strUserid and strName as last set by loadLoginInfo;
			// the parsed list is kept inside JsonParse, not returned here.
			try {
				if (Utils.isNetConnected(UserLoginHxActivity.this)) {
					JsonParse.jsonParse_firstList_userLoginHxActivity(
							ServerCommunicationUtil.getMyClassJson(strUserid, strName)
							);
				} else {
					JsonParse.jsonParse_firstList_userLoginHxActivity(
							ServerCommunicationUtil.localgetMyClassJson(strName)
					);
				}
			} catch (Exception e) {
				// Any exception from fetching or parsing ends here, and the handler then shows the
				// retry layout.
				mhandler.sendEmptyMessage(CONNECT_ERROR);
			}
		}
	};
	private RelativeLayout classMainLayout; // 课程父布局
	private RelativeLayout netLoading; // 加载布局
	private RelativeLayout  no_substance; // 无内容布局
	private RelativeLayout regainDate; // 重新加载数据的布局

	private ListView listview; // 课程列表
	private ClassesAdapter adapter; // 课程适配器

	/**
	 * strUserid is index 0 and strName is index 1 of the array returned by readLoginState.
	 */
	private String strUserid, strName, faceString;
	private Button loginButton;
	private SharedPreferences userLoginStatus; // 保存用户登陆的信息
	private TextView vip_grade;
	private CircularImage cover_user_photo;
	private TextView user_login_textview;
	
	//网络监听广播
 	private NetReceiverBroadcast netReceiverBroadcast;
 	//数据库助手
	private MainDbHelper mDbHelper;
	private ArrayList<ShopClassListItemDetail> mList;
	private SharedTool sharedtool;
	//我的上下文
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_loginhx);
		
		mContext = this;
 		netReceiverBroadcast = new NetReceiverBroadcast();
		// 数据库助手
 		mDbHelper = MainDbHelper.getInstance(this); 
 		// Created on the main thread, so the no-argument Handler binds to the main looper and its
 		// messages can touch views.
 		mhandler = new mHandler();//消息 处理
 		initAllViews();//初始化控件
 		initListeners();//初始化监听器
 		
 		Log.e("UserLoginHxActivity","oncreate");
 		
 		// Adds this instance to the static activities list that LoginActivity holds.
 		LoginActivity.activities.add(this);
	}
	
	/**
	 * 网络监听广播
	 */
	@Override 
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
 		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netReceiverBroadcast, intentFilter);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from LoginActivity reloads the login state and
		// restarts both background tasks.
		loadLoginInfo();//装载登陆信息
		Log.e("UserLoginHxActivity","UserLoginHxActivity+onResume");
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 处理消息句柄->更新主线程UI
	 */
	@SuppressLint("HandlerLeak")
	public class mHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reads the list that JsonParse kept after parsing; a null list is treated like the
			// logged-out case, with the loader removed and no list bound.
			case 0: {

				netLoading.setVisibility(View.GONE);
				
				data_classesList = JsonParse.getmClassFirstInfoEntities();
				if (data_classesList == null) {
					// Each overlay is removed before addView because addView throws if the child
					// already has a parent; removing a view that is not a child leaves the layout
					// unchanged.
					classMainLayout.removeViewInLayout(netLoading);
					classMainLayout.removeViewInLayout(no_substance);
					classMainLayout.addView(no_substance, Utils.getRelativeLayoutParams());
					no_substance.setVisibility(View.GONE);
					return;
				}

				adapter = new ClassesAdapter(UserLoginHxActivity.this,
						data_classesList);
				listview.setAdapter(adapter);

				// The listener indexes data_classesList at click time, so position must match the
				// list the adapter was built from.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {//跳转到具体的课程详情
						Intent intent = new Intent();
						intent.setClass(mContext, LessonActivity.class);
						intent.putExtra("classid",data_classesList.get(position).getClassid());
						intent.putExtra("userid", strUserid);
						intent.putExtra("username", strName);
						intent.putExtra("title", data_classesList.get(position).getClasstitle());
						mContext.startActivity(intent);
					}
				});
			}
			
			break;

			case LOAD_MSG:// 加载数据
				// Rebinds the adapter that already exists, without parsing again.
				listview.setAdapter(adapter);
				netLoading.setVisibility(View.GONE);
				break;
				
			case CONNECT_ERROR://联网失败
				// Shows the retry overlay; touching it reruns parseRunnable.
				classMainLayout.removeViewInLayout(netLoading);
				classMainLayout.removeViewInLayout(regainDate);
				classMainLayout.addView(regainDate,Utils.getRelativeLayoutParams());
				break;
				
			case 8000://收藏数 改变
				// arg1 is the favourites count set by getCountRunnable, which is 0 when the
				// database returns null.
				vip_grade.setText("我的收藏  "+msg.arg1);
				break;
			case 8001://没有登录
				//布局--暂时无内容
				classMainLayout.removeViewInLayout(netLoading);
				classMainLayout.removeViewInLayout(no_substance);
				classMainLayout.addView(no_substance, Utils.getRelativeLayoutParams());
				no_substance.setVisibility(View.GONE);

				adapter = new ClassesAdapter(UserLoginHxActivity.this,
						data_classesList);
				listview.setAdapter(adapter);
				
				break;
			case NO_DATA://无数据
				// Same swap as CONNECT_ERROR, but it also hides the loader.
				classMainLayout.removeViewInLayout(netLoading);
				classMainLayout.removeViewInLayout(regainDate);
				classMainLayout.addView(regainDate, Utils.getRelativeLayoutParams());
				netLoading.setVisibility(View.GONE);
				Log.e("UserLoginHxActivity","UserLoginHxActivity + NO_DATA");
				break;

			default:
				break;
			}

		}
	}

	private RelativeLayout noDataLoading;
	private ImageView icon2;
	
	/**
	 * 初始化控件
	 */
	private void initAllViews() {
		
		loginButton = (Button) findViewById(R.id.login_button_hx);

		vip_grade = (TextView) findViewById(R.id.vip_grade);
		listview = (ListView) findViewById(R.id.myclass_list_new);

		data_classesList = new ArrayList<Classes>();
		classMainLayout = (RelativeLayout) findViewById(R.id.classMainLayout_new);
		// These layouts are inflated with no parent. Only netLoading is attached now; the others
		// are added to classMainLayout when a message needs them.
		netLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.net_loading, null);
		no_substance = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_substance, null);
		noDataLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_nodata_loading, null);
		classMainLayout.addView(netLoading, Utils.getRelativeLayoutParams());
		
		regainDate = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.regain_data, null);
		 
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		user_login_textview = (TextView) findViewById(R.id.user_login_textview);
	}
	/**
	 * 初始化监听器
	 */

	private void initListeners() {
		// 点击登录跳转到登录页面
		loginButton.setOnClickListener(this);
		cover_user_photo.setOnClickListener(this);
		vip_grade.setOnClickListener(this);
		// 重新加载数据的监听器
		regainDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the retry layout back to the loading layout and loads the classes again.
				// Returning false leaves the touch event unconsumed.
				classMainLayout.removeViewInLayout(regainDate);
				classMainLayout.addView(netLoading, Utils.getRelativeLayoutParams());
				ThreadPoolWrap.getThreadPool().executeTask(parseRunnable);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// All three clickable views go through isLogin, which sends a logged-out user to
		// LoginActivity.
		switch (v.getId()) {
		case R.id.cover_user_photo:
			// 头像上的图片
			if (!UserUtil.isLoginSuccess(getApplicationContext())) {
				Intent intent = new Intent();
				isLogin(intent, UserLoginHxActivity.class);
			}
			break;

			
		case R.id.login_button_hx://登录
			Intent intent = new Intent();
			isLogin(intent, UserLoginHxActivity.class);

			break;

		case R.id.vip_grade://收藏
			Intent intentGrade = new Intent();
			isLogin(intentGrade, FacoriteActivity.class);
			break;
		}
	}
	
	/**
	 * 判断是否登录
	 * @param intent
	 * @param cls
	 */

	private void isLogin(Intent intent,Class<?> cls){
		// Sets Manager.loginState to 3 before opening LoginActivity in a new task. A logged-in
		// user goes straight to cls.
		if (!UserUtil.isLoginSuccess(this)) {
			Manager.loginState = 3;
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else {
			intent.setClass(this, cls);
			startActivity(intent);
		}
	}

	/**
	 * 装载用户状态
	 */

	private void loadLoginInfo() {
		
		//判断用户是否成功登陆
		if (UserUtil.isLoginSuccess(getApplicationContext())) {
			// The login check and the read of the stored name and id both happen here on the main
			// thread, before either task starts.
			sharedtool = new SharedTool();

			String[] userInfo = sharedtool
					.readLoginState(UserLoginHxActivity.this);
			strName = userInfo[1];
			strUserid = userInfo[0];

			// 设置登录按钮为不可点击的状态
			loginButton.setText(strName + "登录成功");
			// Disabling the button means the login branch of onClick cannot fire again until the
			// user is logged out.
			loginButton.setEnabled(false);
			//读取收藏数量
			ThreadPoolWrap.getThreadPool().executeTask(getCountRunnable);
			//个人课程信息
			ThreadPoolWrap.getThreadPool().executeTask(parseRunnable);

		} else {
			vip_grade.setText("我的收藏  "+"0");// 未登录时收藏数为0
			loginButton.setText("点击此登录");
			loginButton.setEnabled(true);
			// Clears the list before posting 8001, so no stale classes from an earlier login stay
			// bound.
			data_classesList = null;
			Message message = Message.obtain();
			message.what = 8001;
			mhandler.sendMessage(message);
		}
	}
	
	/**
	 * 用来显示view
	 * 
	 */
	private void disPlayView(View view) {
		// Changes visibility only when the view is GONE, so an INVISIBLE view stays as it is.
		if (view.getVisibility() == View.GONE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 用来隐藏使用
	 * 
	 */
	private void hideView(View view) {
		// Hides only a VISIBLE view; an INVISIBLE view is left unchanged.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * 读取数据库的运行线程
	 */
	private Runnable getCountRunnable = new Runnable() {
		@Override
		public void run() {
			// The login state is checked again on the worker thread, and nothing is posted if the
			// user is logged out by then.
			if (UserUtil.isLoginSuccess(UserLoginHxActivity.this)) {
				SharedTool tool = new SharedTool();
				String arr[] = tool.readLoginState(UserLoginHxActivity.this);
				String userid = arr[0];

				// Reads the favourites table for this user id; the number of rows becomes the
				// count shown in the favourites text.
				mList = mDbHelper.getShopCartList("favorite_class_new_two", userid);
				
				Message message = Message.obtain();
				if (mList==null) {
					message.arg1= 0;
				}else {
					message.arg1 = mList.size();
				}
				
				message.what = 8000;
				mhandler.sendMessage(message);
			}
		}
	};
	
	/**
	 * 当activity销毁时 取消注册广播
	 */
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onStart.
		unregisterReceiver(netReceiverBroadcast);//取消注册广播
		super.onDestroy();
	}
}
