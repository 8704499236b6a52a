/*
 * Runs the app's three-tab main screen, where each tab hosts its own activity through an intent
 * and an icon view kept in list at the tab's index. onCreate registers push channels, builds the
 * tabs, starts an update check, picks the opening tab from Manager.loginState and offers network
 * settings when getAPNType reports -1. onRestart picks the tab again from the same shared state.
 * onTabChanged swaps white and blue icons. dispatchKeyEvent takes over Back, either handing it to
 * the shop screen's listener or offering an exit that finishes every activity in
 * LoginActivity.activities and ends the process.
 */
package com.qualetra.ihaoxue.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.httputils.NetWorkConnected;
import com.qualetra.ihaoxue.service.OffLineVideoServiceCaiKuai;
import com.qualetra.ihaoxue.util.UpdateManager;
import com.qualetra.ihaoxue.util.Utils;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;

/**
 * 内容摘要：主界面类
 *
 */
public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener{
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private UpdateManager updateManager;
	/**
	 * Holds the tab icon ImageViews in the order setIndicator added them, so index i is the icon
	 * of the tab whose tag is String.valueOf(i).
	 */
	ArrayList<View> list = new ArrayList<View>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		//推送注册
		PushService.setDefaultPushCallback(this, SplashActivity.class);
		// Notifications on "public" open SplashActivity, while "private" and "protected" open this
		// activity.
		PushService.subscribe(this, "public", SplashActivity.class);
		PushService.subscribe(this, "private", MainTabActivity.class);
		PushService.subscribe(this, "protected", MainTabActivity.class);
		// Saves the push installation in the background, and once that save finishes, with or
		// without an error, saves it a second time.
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				AVInstallation.getCurrentInstallation().saveInBackground();
			}
		});
		// TabActivity needs a layout with these framework ids; the TabWidget is read again in
		// onTabChanged to walk its children.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		Log.e("MainTabActivity","MainTabActivity");
		// Set before initView adds tabs, so onTabChanged can already run while list is still being
		// filled, which is why it checks for an empty list.
		mTabHost.setOnTabChangedListener(this);
		initView();
		updateManager = new UpdateManager(getApplicationContext());
		checkUpdateInfo();
		Log.e("MainTabActivity","onCreate"+Manager.loginState);
		 // States 1 and 4 open tab 0, state 3 opens tab 1, and states 2, 5 and 6 open tab 2. Any
		 // other value keeps the tab that addTab selected. For example, MyOrderActivty sets 6
		 // before coming back, which lands on tab 2.
		 switch (Manager.loginState) {
		case 1:
			mTabHost.setCurrentTab(0);
			break;
		case 2:
			mTabHost.setCurrentTab(2);
			break;
		case 3:
			mTabHost.setCurrentTab(1);
			break;
		case 4:
			mTabHost.setCurrentTab(0);
			break;
		case 5:
			mTabHost.setCurrentTab(2);
			break;
		case 6:
			mTabHost.setCurrentTab(2);
			break;
		}
		
		// A result of -1 is the case handled as having no usable network; the toast and the dialog
		// are shown together.
		int data = NetWorkConnected.getAPNType(MainTabActivity.this);
		
		//网络处理
		if (data == -1) {
			Log.e("MainTabActivity","没有可以使用的网络");
			Toast.makeText(MainTabActivity.this,"没有可以使用的网络",Toast.LENGTH_SHORT).show();
			AlertDialog.Builder b = new AlertDialog.Builder(MainTabActivity.this).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Request code 0; onActivityResult only logs what comes back.
					MainTabActivity.this.startActivityForResult(mIntent,0);
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		} else {
			Log.e("MainTabActivity","有可用的网络");
		}
		
		NetWorkStatus();
		//创建对象信息
		AVObject testObject = new AVObject("haoxuejiaoyu");
		testObject.put("haoxuejiaoyujiaoshi", "教师App");
		testObject.saveInBackground();
		// Registered here so the exit dialog in dispatchKeyEvent can finish this activity together
		// with the others.
		LoginActivity.activities.add(this);
	}
	
	private void checkUpdateInfo() {
		// The update check runs only when Utils reports a connection, so an offline start skips it
		// without any message.
		if (Utils.isNetConnected(this)) {
			updateManager.checkUpdateVerson(true,this);
		}
	}

	/**
	 * The call order fixes the tab ids to 0, 1 and 2. Tab 0 starts with its white icon and the
	 * others with blue, matching what onTabChanged draws when tab 0 is selected.
	 */
	private void initView() {
		setIndicator(R.drawable.icon_shop_white, 0, new Intent(this,ShopAccountantActivity.class));
		setIndicator(R.drawable.icon_class_blue, 1, new Intent(this,UserLoginHxActivity.class));
		setIndicator(R.drawable.icon_setting_blue, 2, new Intent(this,UserCenterActivity.class));
	}
	
	/**
	 * The tag is the tab id as a string, which onTabChanged parses back. Because the icon is
	 * appended to list, list index and tab id line up only while tabs are added in id order.
	 */
	private void setIndicator(int rDrawableId,int tabID,Intent intent) {
		LayoutInflater inflater = LayoutInflater.from(mTabHost.getContext());
		View localView = inflater.inflate(R.layout.homepage_bottom_menu, null);
		ImageView iv = (ImageView) localView.findViewById(R.id.main_activity_tab_image);
		iv.setBackgroundResource(rDrawableId);
		String tag = String.valueOf(tabID);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tag).setIndicator(localView).setContent(intent);
		mTabHost.addTab(localTabSpec);
		list.add(iv);
	}

	@Override
	public void onTabChanged(String tag) {
		int tabID = Integer.valueOf(tag);
		// The selected tab gets its white icon. Every other tab has its widget background cleared
		// and gets its blue icon. For example, tag "1" gives shop blue, class white and setting
		// blue.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			if (i == tabID) {
				if (list.size() == 0) {
				} else {
					if (i == 0) {
						list.get(i).setBackgroundResource(R.drawable.icon_shop_white);
					}else if (i == 1) {
						list.get(i).setBackgroundResource(R.drawable.icon_class_white);
					}else if (i == 2) {
						list.get(i).setBackgroundResource(R.drawable.icon_setting_white);
					} 
					
				}
			} else {
				// Only unselected children lose their background; the selected child's background
				// is left as it is.
				mTabWidget.getChildAt(i).setBackgroundDrawable(null);
				if (list.size() == 0) {
				} else {
					if (i == 0 && i != tabID) {
						list.get(i).setBackgroundResource(R.drawable.icon_shop_blue);
					}  else if (i == 1 && i != tabID){
						list.get(i).setBackgroundResource(R.drawable.icon_class_blue);
					} else if (i == 2 && i != tabID) {
						list.get(i).setBackgroundResource(R.drawable.icon_setting_blue);
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("MainTabActivity","onResume");
		// Paired with AVAnalytics.onPause in onPause so the analytics session spans the time the
		// screen is visible.
		AVAnalytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
	
	@SuppressLint("ShowToast")
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent intent = getIntent();
		AVAnalytics.trackAppOpened(intent);
		 // Same mapping as onCreate, except that state 5 also opens OfflineManagerActivity on top
		 // of tab 2.
		 switch (Manager.loginState) {
			case 1:
				mTabHost.setCurrentTab(0);
				break;
			case 2:
				mTabHost.setCurrentTab(2);
				break;
			case 3:
				mTabHost.setCurrentTab(1);
				break;
			case 4:
				mTabHost.setCurrentTab(0);
				break;
			case 5:
				mTabHost.setCurrentTab(2);
				startActivity(new Intent(this, OfflineManagerActivity.class));
				break;
			case 6:
				mTabHost.setCurrentTab(2);
				break;
			}
		if (!NetWorkConnected.isNetConnected(MainTabActivity.this)) {
			Toast.makeText(MainTabActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) { 
		boolean dispatchKeyEvent = false;
		    // Only a Back key-down is handled here and answered with false without reaching super,
		    // so the default Back handling never runs for it. Every other key and action goes to
		    // super.
		    if (event.getAction() == KeyEvent.ACTION_DOWN) { 
		        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
				// When a shop category is set (anything but the literal "null") and the shop tab
				// flag reads "shop", Back is routed to the shop screen's back button instead of
				// the exit prompt.
				if (!Manager.category_common.equals("null")
						&& Manager.shop_tab_common.equals("shop")) {
					Manager.listenter.onClick(Manager.shopBackButton);
				} else {
					Intent intent_exit = new Intent();
					// Sends controlState 1 to the service by action string, within this app's
					// package, before asking whether to exit.
					intent_exit.setAction("com.ht.exam.service.haoxueOffLineVideoServiceCaikuai");
					intent_exit.setPackage(getPackageName());
					intent_exit.putExtra("controlState",1);
					startService(intent_exit);
		    	
		            // The service has already received controlState 1 at this point, so it gets
		            // that signal even if the user then cancels.
		            AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setIcon(R.drawable.ht_logo);
		            Dialog dialog = builder.setTitle(R.string.exit_title)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stops the offline video service, finishes each non-null activity in
							// the shared list, calls restartPackage for the given package name,
							// then ends the process with System.exit(0).
							stopService(new Intent(MainTabActivity.this, OffLineVideoServiceCaiKuai.class));
							for (int i = 0; i < LoginActivity.activities.size(); i++) {
								if (LoginActivity.activities.get(i)!=null) {
									LoginActivity.activities.get(i).finish();
								}
							}
							ActivityManager activityManager = (ActivityManager) getApplicationContext()
									.getSystemService(Context.ACTIVITY_SERVICE);
							activityManager.restartPackage("com.ht.exam");
							System.exit(0);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog, and the app keeps running.
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		            dialog.show();
				}
		            return false; 
		        } else { 
		        	dispatchKeyEvent= super.dispatchKeyEvent(event); 
		        } 
		    } else { 
		    	dispatchKeyEvent= super.dispatchKeyEvent(event); 
		    } 
		    return dispatchKeyEvent; 
		} 

	private void NetWorkStatus(){
		ConnectivityManager cwjManager =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if(cwjManager.getActiveNetworkInfo() != null){
			boolean isAvailable = cwjManager.getActiveNetworkInfo().isAvailable();//判断是否有网络可用
		}
	}
	
	/**
	 * Runs the same push registration and double installation save as onCreate, but against
	 * MainTabActivity.this.
	 */
	private  Runnable runnable = new Runnable() {		
		@Override
		public void run() {
			//推送注册
			PushService.setDefaultPushCallback(MainTabActivity.this, SplashActivity.class);
			PushService.subscribe(MainTabActivity.this, "public", SplashActivity.class);
			PushService.subscribe(MainTabActivity.this, "private", MainTabActivity.class);
			PushService.subscribe(MainTabActivity.this, "protected", MainTabActivity.class);
			AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					AVInstallation.getCurrentInstallation().saveInBackground();
				}
			});	
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only logs the codes, such as request code 0 after returning from wireless settings.
		super.onActivityResult(requestCode, resultCode, data);
		 Log.e("MainTabActivity",requestCode+"requestCode");
		 Log.e("MainTabActivity",resultCode+"resultCode");
		
	}

}
