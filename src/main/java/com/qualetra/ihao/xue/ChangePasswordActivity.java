/*
 * Screen that takes a user name, the old password and a new password typed twice, then submits the
 * change on a pooled worker thread. The click listener checks input on the UI thread, then
 * connectivity, then that both new-password entries match, and only then queues a task that builds
 * the request URL and reads the result array through RegisterOrLogin. The worker never touches
 * views: it posts a Message whose what is one of the three status constants and whose obj is the
 * toast text. The Handler created in onCreate shows that text and closes the screen on success.
 */
package com.qualetra.ihao.xue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qualetra.ihaoxue.util.RegisterOrLogin;
import com.qualetra.ihaoxue.util.ThreadPoolWrap;
import com.qualetra.ihaoxue.util.Utils;
import com.avos.avoscloud.LogUtil;

public class ChangePasswordActivity extends Activity {
	
    private EditText username;
    private EditText newpasswword,newpasswword1;
	private EditText oldpassword;
	private Button changeBtn, backButton;
	/**
	 * Values for Message.what sent from the worker task to the handler; only CHANGE_SUCCESS also
	 * finishes the activity.
	 */
	public static final int CHANGE_SUCCESS=0, CHANGE_ERROR=1, CONNECT_ERROR=2;
    
    private Toast toast;
    private String strName, str_oldpassword;
    private String str_newpasswword,str_newpasssword1;
    private ProgressDialog mprogressDialog;
    /**
     * Created in onCreate on the main thread, so messages posted from the pool thread are handled
     * on the UI thread.
     */
    private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		backButton = (Button)findViewById(R.id.back_btn);
		changeBtn = (Button)findViewById(R.id.ok_change);
		username = (EditText)findViewById(R.id.et_user);
		oldpassword = (EditText)findViewById(R.id.et_oldpassword);
		newpasswword = (EditText)findViewById(R.id.et_newpassword);
		newpasswword1 = (EditText)findViewById(R.id.et_newpassword_ok);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Every message sent here carries its toast text in obj, set by
				// handlerSendMessage; a what outside the three constants is ignored.
				String mess=(String)msg.obj;
				super.handleMessage(msg);
				switch(msg.what){
				case CHANGE_SUCCESS:
					makeToast(mess);
					finish();
					break;
				case CHANGE_ERROR:
					makeToast(mess);
					break;
				case CONNECT_ERROR:
					makeToast(mess);
					break;
				 default:
	                    break;
				}
				
			}
			
		};
		// The listener is a field initialised when the activity is constructed, so it is already
		// non-null when onCreate runs.
		changeBtn.setOnClickListener(changeListener);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	View.OnClickListener changeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The inputs go into instance fields, and the worker task reads those fields when it
			// runs.
			strName = username.getText().toString();
			str_oldpassword = oldpassword.getText().toString();
			str_newpasswword = newpasswword.getText().toString();
			str_newpasssword1 = newpasswword1.getText().toString();
			
			if (strName.equals("") || strName == null||str_oldpassword.equals("") || str_oldpassword == null
					|| str_newpasswword.equals("") || str_newpasswword == null
					||str_newpasssword1.equals("")||str_newpasssword1 == null) {
				makeToast("输入信息有误，请重新输入");
			} else {
				if (Utils.isNetConnected(ChangePasswordActivity.this)) { 
				// 判断新密码两次输入是否相同		
				if (str_newpasswword.equals(str_newpasssword1)) {
					
					ThreadPoolWrap.getThreadPool().executeTask(new Runnable(){

						@Override
						public void run() {
							String get_Modify_password_url = RegisterOrLogin
									.get_Modify_password_url(str_newpasswword,str_oldpassword,strName);
							String result_modifypassword[] = RegisterOrLogin
									.get_Modify_password_result(get_Modify_password_url);
							// Element 0 is the status code: "1" means success, "0" means the
							// server rejected the change and element 1 is logged, and any other
							// value is treated as a server or network error.
							if (result_modifypassword[0].equals("1")) {
								handlerSendMessage(handler, "修改密码成功",
										CHANGE_SUCCESS);

							} else if(result_modifypassword[0].equals("0")) {
								handlerSendMessage(handler, "信息有误，修改密码失败",
										CHANGE_ERROR);
								LogUtil.log.e("====修改密码返回结果","====="+result_modifypassword[1]);
							}else{
								
								handlerSendMessage(handler,"访问服务器出错或网络连接出错,请重试", CONNECT_ERROR);
							}
						}
						
					});
					

					
				} else {
					makeToast("新密码输入有误，请重新输入");
				}
				} else {
					makeToast("当前无网络！");
				}
			}
		}
	};

	/**
	 * Message.obtain reuses a pooled message; delivery lands on the UI thread because the handler
	 * passed in is the one created in onCreate.
	 */
	private void handlerSendMessage(Handler handler, String mess, int type) {
		Message message = Message.obtain();
		message.what = type;
		message.obj = mess;
		handler.sendMessage(message);
	}

	/**
	 * Each call replaces the toast field with a new toast; earlier ones are not cancelled.
	 */
	private void makeToast(String toastMsg) {
		toast = Toast.makeText(ChangePasswordActivity.this, toastMsg,
				Toast.LENGTH_SHORT);
		toast.show();
	}
}
