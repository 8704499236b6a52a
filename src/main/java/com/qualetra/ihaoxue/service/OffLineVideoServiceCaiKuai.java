/*
 * Runs as a started Android service that downloads videos with at most two active downloads at
 * once, one per slot: vid1 for slot 1 and vid2 for slot 2. Each slot is mirrored in entries 0 and
 * 1 of Manager.offLineManagerDetails. onStart reads the "controlState" extra to add, resume or
 * pause videos, and download() opens a CCFileDownloader whose listener posts progress, finish and
 * error messages to handler. handler records each outcome through MainDbHelper, moves slot 2 into
 * slot 1 when slot 1 empties, and pulls the next waiting row via insertDengdaiVideo. handler2
 * toggles a flag every 400ms to throttle refresh broadcasts. onCreate must run first because it
 * builds the two-entry list that every slot update indexes.
 */
package com.qualetra.ihaoxue.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.db.MainDbHelper;
import com.qualetra.ihaoxue.model.VideoOffLineDetail;
import com.qualetra.ihaoxue.util.Utils;
import com.dreamwin.videoplayer.DownloadListenner;
import com.dreamwin.videoplayer.utils.CCFileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OffLineVideoServiceCaiKuai extends Service {

	
	/**
	 * Message codes shared by downloadListenner (which posts them) and handler (which switches on
	 * them).
	 */
	private final int REFRESH_PROGRESS = 1;// 进度条刷新
	private final int FINISH = 1001;// 下载完成
	private final int EXCEPTION = -1;
	
	private String tag = "OffLineVideoService";
	
	/**
	 * Set from SharedTool.readLoginState()[0] in onCreate and again on each onStart; every
	 * database update is keyed by this user id.
	 */
	private String useridSharedPrefreString;//当前登录用户的id
	
	
	 private SharedPreferences userLoginStatus;
	 
	 private MainDbHelper helper;//数据库帮助类
	 
	/**
	 * Active tasks keyed by vid; the task's start field holds the latest byte offset reported by
	 * progress messages, and pause and error handling read it before removing the entry.
	 */
	private HashMap<String, VideoDownloadTask> videoDownloadTaskMap = new HashMap<String, VideoDownloadTask>();//下载任务集合
	
	/**
	 * Throttle flags: handler2 opens a window by setting isRefreshBoolean and both per-slot flags
	 * to true; a progress message then consumes the window, and each slot flag lets that slot
	 * update its details once per window.
	 */
	private Boolean isRefreshBoolean = false;
	private Boolean isRefreshBoolean1 = true;
	private Boolean isRefreshBoolean2 = true;
	/**
	 * Slot occupancy: a null or empty vid means the slot is free, and the matching
	 * Manager.offLineManagerDetails entry (0 or 1) holds that slot's title, lesson, uid and user
	 * id.
	 */
	private String vid1 = null;
	private String vid2 = null;

	/**
	 * Last reported total length for each slot; pause and error handling save it as the row's end
	 * value.
	 */
	private String end1 = null;
	private String end2 = null;
	private String vidExit1 = null;
	private String vidExit2 = null;

	/**
	 * Remaining length of slot 1 (end minus start), added to slot 2's remaining length when
	 * checking free space.
	 */
	private long endlongForNeiCun = 0;
	/**
	 * Start offset consumed by download() and by case 4 of onStart, so it must be set just before
	 * either starts a task.
	 */
	private String startLongString = null;//vid开始下载点
	
	/**
	 * A single Toast is reused: once created, later messages change its text and show it again
	 * rather than creating new toasts.
	 */
	private Toast toast;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction("com.ht.service.offlinesuccess");
			
			Intent intentRefresh = new Intent();
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_PROGRESS:
				intentRefresh.setAction("com.ht.service.offlinerefresh");
				Bundle data = msg.getData();
				VideoDownloadTask task = videoDownloadTaskMap.get(data.get("vid"));
				if (task != null) {
					task.setStart(data.getLong("start"));
				}
				// Only the first progress message in each open window is applied, because
				// isRefreshBoolean is cleared below whatever slot matched; the refresh broadcast
				// therefore goes out at most once per window.
				if (isRefreshBoolean) {//过滤广播发送次数，400ms发一次
					if (vid1 ==  data.getString("vid") && isRefreshBoolean1 ) {
						isRefreshBoolean1 = false;
						Manager.offLineManagerDetails.get(0).setStart(
								String.valueOf(data.getLong("start")));
						Manager.offLineManagerDetails.get(0).setEnd(String.valueOf(data.getLong("end")));
						end1 = String.valueOf(data.getLong("end"));
						endlongForNeiCun = data.getLong("end") - data.getLong("start");
						// 判断SD 卡容量是否够,如果不够把他暂停，让另一个或其他文件继续
						
						if (Utils.getSDAvailableSize() < (data.getLong("end")-data.getLong("start"))) {		//如果小于这个文件的剩余长度
							pauseOfflineVideo(vid1);
							
							if (toast == null) {
								makeToast("存储空间不足");
							}else {
								toast.setText("存储空间不足");
								toast.show();
							}

						}
					}
					if (vid2 == data.getString("vid") && isRefreshBoolean2) {
						isRefreshBoolean2 = false;
						Manager.offLineManagerDetails.get(1).setStart(
								String.valueOf(data.getLong("start")));
						Manager.offLineManagerDetails.get(1).setEnd(
								String.valueOf(data.getLong("end")));
						end2 = String.valueOf(data.getLong("end"));
						// 判断SD 卡容量是否够
						
						if (Utils.getSDAvailableSize() < (data.getLong("end")-data.getLong("start")+endlongForNeiCun)) {//加上第一个文件的剩余长度
							pauseOfflineVideo(vid2);

							if (toast == null) {
								makeToast("存储空间不足");
							}else {
								toast.setText("存储空间不足");
								toast.show();
							}

						}
					}

					if (!isRefreshBoolean2 && !isRefreshBoolean1) {
						isRefreshBoolean = false;
					}
					isRefreshBoolean = false;
					sendBroadcast(intentRefresh);
				}

				break;
			case FINISH:// 下载完成
				if (toast == null) {
					makeToast("下载完成");
				}else {
					toast.setText("下载完成");
					toast.show();
				}
				
				String vid = (String) msg.obj;
				// The finished row is saved with start and end both set to the full length, the
				// task's last offset, and state "1".
				if (vid1 != null && vid.equals(vid1)) {
					end1 = String.valueOf(videoDownloadTaskMap.get(vid).getStart());
					helper.updateOfflineVideoProgress(vid, useridSharedPrefreString, end1, end1, "1");//把这个记录的状态改为已完成(1)
				
					// A ClassVerification row is inserted for this vid and user only if none
					// exists yet; otherwise the existing row is updated.
					if (helper.getClassVerification(vid, useridSharedPrefreString) == null) {//在ClassVerification表可能已经存在
						helper.insterClassVerification(vid, useridSharedPrefreString, "");
					}else {
						helper.updateClassVerification(vid, useridSharedPrefreString);
					}
					
					if (vid2 != null && !vid2.equals("")) {
						vid1 = vid2;
						
						Manager.offLineManagerDetails.get(0).setTitle(Manager.offLineManagerDetails.get(1).getTitle());
						Manager.offLineManagerDetails.get(0).setLession(Manager.offLineManagerDetails.get(1).getLession());
						Manager.offLineManagerDetails.get(0).setUid(Manager.offLineManagerDetails.get(1).getUid());
						Manager.offLineManagerDetails.get(0).setUserid(Manager.offLineManagerDetails.get(1).getUserid());
						Manager.offLineManagerDetails.get(0).setVid(vid2);
						
						
						Manager.offLineManagerDetails.get(1).setTitle(null);
						Manager.offLineManagerDetails.get(1).setLession(null);
						Manager.offLineManagerDetails.get(1).setUid(null);
						Manager.offLineManagerDetails.get(1).setVid(null);
						Manager.offLineManagerDetails.get(1).setUserid(null);
						
						
						end1 = end2;
						vid2 = null;
					}else {
						
						Manager.offLineManagerDetails.get(0).setTitle(null);
						Manager.offLineManagerDetails.get(0).setLession(null);
						Manager.offLineManagerDetails.get(0).setUid(null);
						Manager.offLineManagerDetails.get(0).setVid(null);
						Manager.offLineManagerDetails.get(0).setUserid(null);
						
						vid1 = null;
					}
					
					insertDengdaiVideo();//成功后，寻找等待中的下一个要下载的文件填入任务中
				}
				// Reached for a slot 2 completion; after a slot 1 promotion vid2 is already null,
				// so the same finish is never handled twice.
				if (vid2 != null && vid.equals(vid2)) {
					
					end2 = String.valueOf(videoDownloadTaskMap.get(vid).getStart());
					helper.updateOfflineVideoProgress(vid, useridSharedPrefreString, end2, end2, "1");
					if (helper.getClassVerification(vid, useridSharedPrefreString) == null) {//在ClassVerification表可能已经存在
						helper.insterClassVerification(vid, useridSharedPrefreString, "");
					}else {
						helper.updateClassVerification(vid,useridSharedPrefreString);
					}
					
					vid2 = null;
					Manager.offLineManagerDetails.get(1).setVid(null);
					//文件2空出，插入等待中的任务
					insertDengdaiVideo();
				}
				// The global downloading flag stays true while either slot holds a vid.
				if(vid1 == null && vid2 == null)
				    Manager.isOffliningBoolean = false;

				
				// Two broadcasts go out: the completion action and a list refresh so the UI can
				// show rows moved in from waiting.
				intentRefresh.setAction("com.ht.service.offlinerefreshInsterDD");//刷新插入等待中的数据
				OffLineVideoServiceCaiKuai.this.sendBroadcast(intent);	
				OffLineVideoServiceCaiKuai.this.sendBroadcast(intentRefresh);
				break;
			case EXCEPTION:// 下载出现异常
				// Follows the same steps as pauseOfflineVideo except that the downloader is not
				// told to pause; the task for pauseVid must still be in the map, since its offset
				// is read first.
				String pauseVid =(String)msg.obj;
				String startlong = String.valueOf(videoDownloadTaskMap.get(pauseVid).getStart());
				if (vid1 != null && pauseVid.equals(vid1)) {
					// State "3" keeps the offset reached so far as start, so a later resume in
					// case 4 of onStart can continue from it.
					helper.updateOfflineVideoProgress(pauseVid, useridSharedPrefreString, startlong, end1, "3");//保存已下载进度，状态改为暂停(3)
					if (vid2 != null && !vid2.equals("")) {
						
						Log.e("vid", "vid2 != null");
						vid1 = vid2;
						
						Manager.offLineManagerDetails.get(0).setTitle(Manager.offLineManagerDetails.get(1).getTitle());
						Manager.offLineManagerDetails.get(0).setLession(Manager.offLineManagerDetails.get(1).getLession());
						Manager.offLineManagerDetails.get(0).setUid(Manager.offLineManagerDetails.get(1).getUid());
						Manager.offLineManagerDetails.get(0).setVid(vid2);
						Manager.offLineManagerDetails.get(0).setUserid(Manager.offLineManagerDetails.get(1).getUserid());
						
						Manager.offLineManagerDetails.get(1).setTitle(null);
						Manager.offLineManagerDetails.get(1).setLession(null);
						Manager.offLineManagerDetails.get(1).setUid(null);
						Manager.offLineManagerDetails.get(1).setVid(null);
						Manager.offLineManagerDetails.get(1).setUserid(null);
						
						end1 = end2;
						vid2 = null;
					}else {
						
						Manager.offLineManagerDetails.get(0).setTitle(null);
						Manager.offLineManagerDetails.get(0).setLession(null);
						Manager.offLineManagerDetails.get(0).setUid(null);
						Manager.offLineManagerDetails.get(0).setVid(null);
						Manager.offLineManagerDetails.get(0).setUserid(null);
						
						vid1 = null;
					}
					
					videoDownloadTaskMap.remove(pauseVid);//移除该任务
					insertDengdaiVideo();//填补一个空位
				}
				if (vid2 != null && pauseVid.equals(vid2)) {
					
					helper.updateOfflineVideoProgress(pauseVid, useridSharedPrefreString, startlong, end2, "3");
					vid2 = null;
					Manager.offLineManagerDetails.get(1).setVid(null);
					videoDownloadTaskMap.remove(pauseVid);//移除该任务
					insertDengdaiVideo();
				}
				intentRefresh.setAction("com.ht.service.offlinerefreshInsterDD");
				OffLineVideoServiceCaiKuai.this.sendBroadcast(intentRefresh);
				
				
				// The toast text depends on current connectivity: a generic pause notice when
				// online, the network error string when offline.
				if(Utils.isNetConnected(getApplicationContext())){		
					
					if (toast == null) {
						makeToast("下载暂停");
					}else {
						toast.setText("下载暂停");
						toast.show();
					}
					
				}else{	
					
					if (toast == null) {
						makeToast(getString(R.string.notice_network_error_rp));
					}else {
						toast.setText(R.string.notice_network_error_rp);
						toast.show();
					}
				}
				
				break;
			}

		}
	};

	/**
	 * Takes one row in state "2" (waiting) from the database and gives it the first free slot,
	 * marking the row state "0". startLongString is set here because download() reads it. An empty
	 * or null stored start becomes "0", so the download begins at the file's start. If no waiting
	 * row exists, nothing changes.
	 */
	void insertDengdaiVideo(){
		VideoOffLineDetail videoOffLineDetail = helper.getDengdaiVideoOffLineDetails("2");		//2为待下载
		if (videoOffLineDetail != null) {
			String vid = videoOffLineDetail.getVid();
			String uid = videoOffLineDetail.getUid();
			String userid = videoOffLineDetail.getUserid();
			String lession = videoOffLineDetail.getLession();
			String title = videoOffLineDetail.getTitle();
			String start = videoOffLineDetail.getStart();
			
			if (start == null || start.equals("")) {
				startLongString = "0";
			}else {
				startLongString = start;
			}
			
			videoOffLineDetail.getEnd();
			// Slot 1 is preferred; slot 2 is taken only when slot 1 is occupied and slot 2 is
			// free.
			if (!(vid1 != null && !vid1.equals("")) ) {//vid1为空时填入第一个位置
				Manager.isOffliningBoolean = true;
				Manager.offLineManagerDetails.get(0).setTitle(title);
				Manager.offLineManagerDetails.get(0).setLession(lession);
				Manager.offLineManagerDetails.get(0).setUid(uid);
				Manager.offLineManagerDetails.get(0).setVid(vid);
				Manager.offLineManagerDetails.get(0).setStart(start);
				Manager.offLineManagerDetails.get(0).setUserid(userid);
				
				
				helper.updateOfflineVideoState(vid, useridSharedPrefreString, "0");
				vid1 = vid;
			}else if(!(vid2 != null && !vid2.equals(""))) {//当vid2不为空的时候跳过
				Manager.offLineManagerDetails.get(1).setTitle(title);
				Manager.offLineManagerDetails.get(1).setLession(lession);
				Manager.offLineManagerDetails.get(1).setUid(uid);
				Manager.offLineManagerDetails.get(1).setVid(vid);
				Manager.offLineManagerDetails.get(1).setStart(start);
				Manager.offLineManagerDetails.get(1).setUserid(userid);
				
				
				helper.updateOfflineVideoState(vid, useridSharedPrefreString, "0");
				vid2 = vid;
			}
			// The download starts from startLongString after the slot checks, using the fetched
			// row's uid and vid.
			download(uid, vid);
		}
	}
	
	/**
	 * Pauses one active download, saves its offset with state "3", frees its slot and refills from
	 * the waiting rows, then broadcasts a list refresh. A vid with no entry in
	 * videoDownloadTaskMap (for example a waiting row) is ignored, with no broadcast. Example: A
	 * in slot 1, B in slot 2, pause A, then B moves to slot 1 and a waiting C is placed in slot 2.
	 */
	void pauseOfflineVideo(String pauseVid){
		if (videoDownloadTaskMap.containsKey(pauseVid)) {//保证暂停的vid在正在下载中
			// The downloader is paused before the offset is read, so the saved start reflects
			// where it stopped.
			videoDownloadTaskMap.get(pauseVid).getFileDownloader().pauseDownload();
			String startlong = String.valueOf(videoDownloadTaskMap.get(pauseVid).getStart());
			if (vid1 != null && pauseVid.equals(vid1)) {
				Log.e("vid", helper + "1");
				helper.updateOfflineVideoProgress(pauseVid, useridSharedPrefreString, startlong, end1, "3");//保存已下载进度，状态改为暂停(3)
				Log.e("vid", helper + "2");
				if (vid2 != null && !vid2.equals("")) {
					vid1 = vid2;
					
					Manager.offLineManagerDetails.get(0).setTitle(Manager.offLineManagerDetails.get(1).getTitle());
					Manager.offLineManagerDetails.get(0).setLession(Manager.offLineManagerDetails.get(1).getLession());
					Manager.offLineManagerDetails.get(0).setUid(Manager.offLineManagerDetails.get(1).getUid());
					Manager.offLineManagerDetails.get(0).setVid(vid2);
					Manager.offLineManagerDetails.get(0).setUserid(Manager.offLineManagerDetails.get(1).getUserid());
					
					Manager.offLineManagerDetails.get(1).setTitle(null);
					Manager.offLineManagerDetails.get(1).setLession(null);
					Manager.offLineManagerDetails.get(1).setUid(null);
					Manager.offLineManagerDetails.get(1).setVid(null);
					Manager.offLineManagerDetails.get(1).setUserid(null);
					
					end1 = end2;
					vid2 = null;
				}else {
					
					Manager.offLineManagerDetails.get(0).setTitle(null);
					Manager.offLineManagerDetails.get(0).setLession(null);
					Manager.offLineManagerDetails.get(0).setUid(null);
					Manager.offLineManagerDetails.get(0).setVid(null);
					Manager.offLineManagerDetails.get(0).setUserid(null);
					
					vid1 = null;
				}
				
				videoDownloadTaskMap.remove(pauseVid);//移除该任务
				insertDengdaiVideo();//填补一个空位
			}
			if (vid2 != null && pauseVid.equals(vid2)) {
				
				helper.updateOfflineVideoProgress(pauseVid, useridSharedPrefreString, startlong, end2, "3");
				vid2 = null;
				Manager.offLineManagerDetails.get(1).setVid(null);
				videoDownloadTaskMap.remove(pauseVid);//移除该任务
				insertDengdaiVideo();
			}
			
			Intent intentRefresh = new Intent();
			intentRefresh.setAction("com.ht.service.offlinerefreshInsterDD");
			OffLineVideoServiceCaiKuai.this.sendBroadcast(intentRefresh);
		}
		
	}
	
	/**
	 * Downloader callbacks only post messages to handler, so all slot fields and shared details
	 * are changed on the handler's thread.
	 */
	DownloadListenner downloadListenner = new DownloadListenner() {
		@Override
		public void handleProcess(long start, long end, String vid) {
			Message msg = new Message();
			msg.what = REFRESH_PROGRESS;
			Bundle data = new Bundle();
			data.putLong("start", start);
			data.putLong("end", end);
			data.putString("vid", vid);
			msg.setData(data);
			handler.sendMessage(msg);//交给handler刷新进度条和占用空间
		}

		@Override
		public void handleFinish(String vid) {
			Message msg = new Message();
			msg.what = FINISH;
			msg.obj = vid+"";
			handler.sendMessage(msg);
		}

		@Override
		public void handleException(Exception e, String vid) {
			Message msg = new Message();
			msg.what = EXCEPTION;
			// Every branch sets the same vid as msg.obj; the exception message only picks the log
			// text.
			if (e.getMessage().equals("网络错误")) {
				Log.e(tag, e.getMessage() + "NET_EXCEPTION");
				msg.obj = vid;
			}else if(e.getMessage().equals("建立文件失败") ){
				Log.e(tag, e.getMessage() + "FILE_CREATE_FAILED");
				msg.obj = vid;
			}else if (e.getMessage().equals("文件写入失败")){
				Log.e(tag, e.getMessage() + "FILE_WRITE_FAILED");
				msg.obj = vid;
			}else {
				Log.e(tag, e.getMessage() + "未匹配");
				msg.obj = vid;
			}
			
			handler.sendMessage(msg);
		}

		// Deletion needs no work here.
		@Override
		public void handleDelete(String vid) {
		}
	};
	
	@Override
	public void onCreate() {
		Log.e("offlineVideoservice", "onCreate");
		
		// The "UserId" preference read here is used only in the log line; the working user id
		// comes from SharedTool.
		userLoginStatus = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		String urid = userLoginStatus.getString("UserId", "");
		SharedTool tool = new SharedTool();
		String[] loginState = tool.readLoginState(OffLineVideoServiceCaiKuai.this);
		useridSharedPrefreString = loginState[0];
		Log.e("useridSharedPrefreString", ""+urid+",  loginState ="+ useridSharedPrefreString);
		
		helper = MainDbHelper.getInstance(getApplicationContext());
		
		 		 
			 	// Exactly two empty entries are created, one for each slot, because all slot code
			 	// calls get(0) and get(1).
			 	Manager.offLineManagerDetails = new ArrayList<VideoOffLineDetail>();
			 
			    VideoOffLineDetail videoOffLineDetail1 = new VideoOffLineDetail();
			    Manager.offLineManagerDetails.add(videoOffLineDetail1);
			    
			    VideoOffLineDetail videoOffLineDetail2 = new VideoOffLineDetail();
			    Manager.offLineManagerDetails.add(videoOffLineDetail2);

				// Starts the handler2 loop, which then reschedules itself every 400ms until
				// onDestroy removes it.
				handler2.sendEmptyMessage(1);		//发送emptymessage，开始400ms一次的循环
		 
		
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.e("offlinevideoservice", "onDestroy");
		
		// Stops the throttle loop, then pauses slot 2 before slot 1; each pause saves the offset
		// with state "3".
		helper.exitAppUpdateSuccess();
		handler2.removeMessages(1);
		
		if (vid2 != null ) {
			pauseOfflineVideo(vid2);
			
			if (toast == null) {
				makeToast("下载已暂停");
			}else {
				toast.setText("下载已暂停");
				toast.show();
			}
		}
		if (vid1 != null ) {
			pauseOfflineVideo(vid1);
			
			if (toast == null) {
				makeToast("下载已暂停");
			}else {
				toast.setText("下载已暂停");
				toast.show();
			}
		}
		
		super.onDestroy();
	}
	

	


	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("offlinevideoservice", "onStart");
		
		SharedTool tool = new SharedTool();
		useridSharedPrefreString = tool.readLoginState(OffLineVideoServiceCaiKuai.this)[0];
		
		// Intents without "controlState" only refresh the user id.
		if (intent != null && intent.hasExtra("controlState")) {
			int controlState = intent.getIntExtra("controlState", 0);
			Log.e("controlState", "controlState ="+controlState);
			switch (controlState) {
			// Adding a new video always starts at offset 0: if both slots are busy the row is only
			// marked "2" (waiting) and no download starts; otherwise it takes the free slot and
			// downloads at once.
			case 0: //插入视频时启动
				
				String vid = intent.getStringExtra("vid");
				String uid = intent.getStringExtra("uid");
				String title = intent.getStringExtra("title");
				String lession = intent.getStringExtra("lession");
				String userid = intent.getStringExtra("userid");
				
				startLongString = "0";
				if (vid != null) {
					if (toast == null) {
						makeToast("已加入下载列表");
					}else {
						toast.setText("已加入下载列表");
						toast.show();
					}
					
					if (vid1 != null && !vid1.equals("")) {//当vid1正在下载时
						if (vid2 != null && !vid2.equals("")) {//当vid2正在下载时，为等待中
							helper.updateOfflineVideoState(vid, useridSharedPrefreString, "2");
							break;
						}else {//当vid2=null时，为正在下载
							Manager.offLineManagerDetails.get(1).setTitle(title);
							Manager.offLineManagerDetails.get(1).setLession(lession);
							Manager.offLineManagerDetails.get(1).setUid(uid);
							Manager.offLineManagerDetails.get(1).setVid(vid);
							Manager.offLineManagerDetails.get(1).setUserid(userid);
							
							vid2 = vid;
						}
					}else {//当vid1=null时，为正在下载
						Manager.isOffliningBoolean =true;
						Manager.offLineManagerDetails.get(0).setTitle(title);
						Manager.offLineManagerDetails.get(0).setLession(lession);
						Manager.offLineManagerDetails.get(0).setUid(uid);
						Manager.offLineManagerDetails.get(0).setVid(vid);
						Manager.offLineManagerDetails.get(0).setUserid(userid);
						
						vid1 = vid;
					}
					download(uid, vid);
				}
				break;

			// Pauses both slots; each pauseOfflineVideo call refills from the waiting rows, and
			// the database helpers run before and after the pauses.
			case 1: //暂停下载(不显示在列表中时)

				helper.exitAppUpdateSuccess();
				if (vid2 != null) {//pause执行一次移除一次
					
					pauseOfflineVideo(vid2);
					if (toast == null) {
						makeToast("下载已暂停");
					}else {
						toast.setText("下载已暂停");
						toast.show();
					}
					
				}
				if (vid1 != null) {

					pauseOfflineVideo(vid1);
					
					if (toast == null) {
						makeToast("下载已暂停");
					}else {
						toast.setText("下载已暂停");
						toast.show();
					}

				}

				helper.updateDownNowSuccessState();
				break;
			// Cases 2 and 3 both call pauseOfflineVideo; for a vid with no active task (such as a
			// waiting one) that call does nothing.
			case 2: //正在下载中(Now_Download_fragment的)的文件点击暂停时
				
				String vidTempString2 = intent.getStringExtra("vid");
				pauseOfflineVideo(vidTempString2);//case2用于单个移除
				
				break;

			case 3: //等待中点击暂停时
				
				String vidTempString = intent.getStringExtra("vid");
				pauseOfflineVideo(vidTempString);

				break;
			// Resume: start4 must be empty, null or a decimal long, because it is passed to
			// Long.parseLong; null or empty means offset 0. Unlike case 0, the slot's row is also
			// written as state "0", and a refresh broadcast is sent in both outcomes.
			case 4://put in waiting or continue download vid
				String vid4 = intent.getStringExtra("vid");
				String uid4 = intent.getStringExtra("uid");
				String title4 = intent.getStringExtra("title");
				String lession4 = intent.getStringExtra("lession");
				String userid4 = intent.getStringExtra("userid");
				String start4 = intent.getStringExtra("start");
				
				if (start4 == null) {
					startLongString = "0";
				}else if(start4!=null && start4.equals("")) {
					startLongString = "0";
				}else {
					startLongString = start4;
				}
				
				if (vid4 != null) {
				
					if (vid1 != null && !vid1.equals("")) {//当vid1正在下载时
						if (vid2 != null && !vid2.equals("")) {//当vid2正在下载时，为等待中
							
							helper.updateOfflineVideoState(vid4, useridSharedPrefreString, "2");
							Intent intentRefresh = new Intent();
							intentRefresh.setAction("com.ht.service.offlinerefreshInsterDD");
							OffLineVideoServiceCaiKuai.this.sendBroadcast(intentRefresh);
							
							break;
						}else {//当vid2=null时，为正在下载
							Manager.offLineManagerDetails.get(1).setTitle(title4);
							Manager.offLineManagerDetails.get(1).setLession(lession4);
							Manager.offLineManagerDetails.get(1).setUid(uid4);
							Manager.offLineManagerDetails.get(1).setVid(vid4);
							Manager.offLineManagerDetails.get(1).setUserid(userid4);
							
							helper.updateOfflineVideoState(vid4, useridSharedPrefreString, "0");
							vid2 = vid4;
						}
					}else {//当vid1=null时，为正在下载
						Manager.isOffliningBoolean =true;
						Manager.offLineManagerDetails.get(0).setTitle(title4);
						Manager.offLineManagerDetails.get(0).setLession(lession4);
						Manager.offLineManagerDetails.get(0).setUid(uid4);
						Manager.offLineManagerDetails.get(0).setVid(vid4);
						Manager.offLineManagerDetails.get(0).setUserid(userid4);
						
						helper.updateOfflineVideoState(vid4, useridSharedPrefreString, "0");
						vid1 = vid4;						
					}
				    		
					Intent intentRefresh = new Intent();
					intentRefresh.setAction("com.ht.service.offlinerefreshInsterDD");
					OffLineVideoServiceCaiKuai.this.sendBroadcast(intentRefresh);
					
					// Builds and starts the task inline, with the same steps as download().
					long start = Long.parseLong(startLongString);
					
					VideoDownloadTask videoDownloadTask = new VideoDownloadTask(uid4,
							vid4, start);
					videoDownloadTaskMap.put(vid4, videoDownloadTask);
					CCFileDownloader fileDownloader = new CCFileDownloader(uid4, vid4,
							new File(getLocalUrl(vid4)), downloadListenner);

					videoDownloadTask.setFileDownloader(fileDownloader);
					videoDownloadTask.getFileDownloader().beginDownload(
					videoDownloadTask.getStart());
				}
				break;
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each video is saved as a file named by its vid under SdCard.getTestVideoPath().
	 */
	private String getLocalUrl(String vid) {
		return SdCard.getTestVideoPath() + "/" + vid;
	}

	/**
	 * Registers a task under vid, replacing any earlier entry for that vid, and starts the
	 * downloader at startLongString's offset; callers must set that field first.
	 */
	private void download(String uid, String vid) {
		long start = Long.parseLong(startLongString);
		
		VideoDownloadTask videoDownloadTask = new VideoDownloadTask(uid,
				vid, start);
		videoDownloadTaskMap.put(vid, videoDownloadTask);
		CCFileDownloader fileDownloader = new CCFileDownloader(uid, vid,
				new File(getLocalUrl(vid)), downloadListenner);

		videoDownloadTask.setFileDownloader(fileDownloader);
		videoDownloadTask.getFileDownloader().beginDownload(
		videoDownloadTask.getStart());
	}
	
	/**
	 * Example timing: at 0ms the flag goes false to true and the window opens; a progress message
	 * at 150ms uses it and clears the flag; at 400ms the flag is false again, so the window
	 * reopens and both slot flags reset. If no progress arrives, the 400ms tick closes the window
	 * instead.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isRefreshBoolean) {
					isRefreshBoolean = false;
				}else {
					isRefreshBoolean = true;
					isRefreshBoolean1 = true;
					isRefreshBoolean2 = true;
				}
				break;

			default:
				break;
			}
			handler2.sendEmptyMessageDelayed(1, 400);//400ms延时为了防止广播发送次数过多,400ms循环一次
		}
	};
	
	/**
	 * Stores the new Toast so later messages can reuse it through setText.
	 */
	private void makeToast(String toastMsg){
	    toast = Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT);
	    toast.show();
	}
	
}
