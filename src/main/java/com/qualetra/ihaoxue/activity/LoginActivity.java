/*
 * Shows the login screen, signs the user in on a pool thread and sends every result back to one
 * main-thread Handler, which saves credentials and opens the main screen. onCreate records device
 * details to AVObject analytics, wires the buttons, builds the handler and, when the network is
 * up, tries an automatic login from saved preferences. loginListener runs the request through
 * JsonParse.jsonParse_login with that handler, and a 111 message carries the user id and name
 * back. The handler then stores login state, may fetch a chat token on a raw thread, and posts
 * LOGIN_SUCCESS to itself to navigate. Static fields strName, strPassword and activities are
 * shared with other code.
 */
package com.qualetra.ihaoxue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualetra.ihao.xue.ChangePasswordActivity;
import com.qualetra.ihao.xue.R;
import com.qualetra.ihaoxue.common.Manager;
import com.qualetra.ihaoxue.common.SharedTool;
import com.qualetra.ihaoxue.json.JsonParse;
import com.qualetra.ihaoxue.json.LoginParser;
import com.qualetra.ihaoxue.model.User;
import com.qualetra.ihaoxue.rongyun.CommonMyApi;
import com.qualetra.ihaoxue.rongyun.SdkHttpResult;
import com.qualetra.ihaoxue.rongyun.TimeUtils;
import com.qualetra.ihaoxue.util.HttpDownload;
import com.qualetra.ihaoxue.util.HttpDownloadException;
import com.qualetra.ihaoxue.util.NetworkStatus;
import com.qualetra.ihaoxue.util.ServerCommunicationUtil;
import com.qualetra.ihaoxue.util.StringUtil;
import com.qualetra.ihaoxue.util.ThreadPoolWrap;
import com.qualetra.ihaoxue.util.TripleDES;
import com.qualetra.ihaoxue.util.Utils;
import com.avos.avoscloud.AVObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {
    private Button loginBtn = null;
    private Button registerBtn = null;
    private EditText username = null;
    private EditText password = null;
    /**
     * These codes are the msg.what values the handler switches on; 111 is a fourth code, and
     * nothing in this class sends it.
     */
    private static final int LOGIN_SUCCESS = 0x001; // 登录成功
    public static final int RETURN_DATA_ISNULL = 0x002; // 系统出错或者用户名与密码不匹配
    private static final int CONNECT_ERROR = 0x003; // 无连接
    /**
     * Kept so a later message changes the text of the toast already showing instead of queuing
     * another one.
     */
    private Toast toast = null;
    private User user = null;
    private Dialog dialog = null;
    // 保存用户信息的变量
    public static final String NAME_SAVE_USER_INFO = "userInfo";
    public static final String NAME_SAVE_USER_ID = "UserId";
    public static final String NAME_SAVE_USER_NAME = "UserName";
    public static final String NAME_SAVE_USER_PASSWORD = "UserPassword";
    /**
     * Static so they outlive this instance; set by loginListener or loadLoginInfo and read back by
     * the handler when it saves credentials and login state.
     */
    public static String strName;
    public static String strPassword;
    /**
     * Filled from the 111 message (or by remoteValidate) and written to preferences by
     * saveUserInfo, so it must be set before LOGIN_SUCCESS is handled.
     */
    private String userid;
    // 写入SharedPreference的名称
    private SharedPreferences userLoginStatus;
    private TextView forgetpassword;
    private SharedTool sharedtool;
    private Button back_btn;
    private String phoneVersion;
    private String phoneModel;
    private String phoneManufacturers;
    private String phoneSdk;
    private String phoneIMEI;
    private String device_brand;
    private String device_board;
    private String device_manuid;
    private String versionName;
    /**
     * Every LoginActivity created is appended in onCreate; nothing in this class removes entries,
     * so each instance stays referenced by the list.
     */
    public static List<Activity> activities = new ArrayList();


    private ProgressDialog mProgressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        // These device values are read once here and reused both in the pre-login record below and
        // in the success record built by the handler.
        phoneVersion = Build.VERSION.RELEASE;
        phoneModel = Build.MODEL;
        phoneManufacturers = Build.MANUFACTURER;
        phoneSdk = Build.VERSION.SDK;
        phoneIMEI = getTelephoneManage(LoginActivity.this);
        device_brand = Build.BRAND;// 品牌
        device_board = Build.BOARD;
        device_manuid = Build.FINGERPRINT;
        versionName = Utils.getVersionName(LoginActivity.this);

         // Sends a pre-login record of device and app version to the AVObject store;
         // saveInBackground returns at once, so a failed upload never blocks the screen.
         AVObject beforeLogin=new AVObject("android_login_before");
            Map<String,String>  dataMap=new HashMap<String,String>();
            dataMap.put("device_model", phoneModel);
            dataMap.put("device_manufacturer", phoneManufacturers);
            dataMap.put("os_version", phoneVersion);
            dataMap.put("device_name", phoneIMEI);
            dataMap.put("device_brand", device_brand);
            dataMap.put("device_board",device_board);
            dataMap.put("device_manuid", device_manuid);
            dataMap.put("versionName", versionName);
         beforeLogin.put("loginBefore",dataMap);
              beforeLogin.saveInBackground();

        addActivity();
        loginBtn = (Button) findViewById(R.id.loginBtn);
        back_btn = (Button) findViewById(R.id.back_btn);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        forgetpassword = (TextView) findViewById(R.id.forgetpassword);
        sharedtool = new SharedTool();
        // Not cancelable, so it stays up until a handler branch dismisses it; loginListener shows
        // it just before starting the request.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle("登录");
        mProgressDialog.setMessage("登录中请稍后......");
        // 旋转圈圈
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Must be assigned before loadLoginInfo runs below, because an automatic login starts a
        // pool thread that posts to this handler through sendMsg.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOGIN_SUCCESS:
                        mProgressDialog.dismiss();
                        // strName and strPassword are the untrimmed field values captured when the
                        // login was started.
                        saveUserInfo(strName, strPassword);
                        // Moves Manager.loginState from 1 to 6 or from 2 to 5; any other value is
                        // left unchanged.
                        if (Manager.loginState == 1) {
                            Manager.loginState = 6;
                        }
                        if (Manager.loginState == 2) {
                            Manager.loginState = 5;
                        }
                        // Opens the main screen by implicit action and finishes this one, so Back
                        // from the main screen does not return here.
                        Intent intent = new Intent("com.ht.action.haoxuemainactivity");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        finish();
                        break;
                    case RETURN_DATA_ISNULL:
                        mProgressDialog.dismiss();
                        mProgressDialog.dismiss();
                        if (toast == null) {
                            makeToast(getString(R.string.notice_login_error));
                        } else {
                            toast.setText(R.string.notice_login_error);
                            toast.show();
                        }
                        // Re-enables the buttons that loadLoginInfo and validate disable while a
                        // login is pending.
                        loginBtn.setClickable(true);
                        registerBtn.setClickable(true);
                        break;
                    case CONNECT_ERROR:
                        mProgressDialog.dismiss();
                        if (toast == null) {
                            // Connectivity is checked again when the error arrives, so a dropped
                            // network and an unreachable server get different messages.
                            if (!Utils.isNetConnected(LoginActivity.this)) {
                                makeToast(getString(R.string.notice_network_error));
                            } else {
                                makeToast(getString(R.string.notice_connect_server_error));
                            }
                        } else {
                            if (!Utils.isNetConnected(LoginActivity.this)) {
                                toast.setText(R.string.notice_network_error);
                                toast.show();
                            } else {
                                toast.setText(R.string.notice_connect_server_error);
                                toast.show();
                            }
                        }
                        loginBtn.setClickable(true);
                        registerBtn.setClickable(true);
                        break;
                    // Carries "userid" and "username" in the message Bundle; the handler was
                    // passed to JsonParse.jsonParse_login, which is the only place it leaves this
                    // class.
                    case 111:
                        userid = msg.getData().getString("userid");
                        final String username1 = msg.getData().getString("username");
                        user = new User(userid, username1);
                        // Records the logged-in state through SharedTool before the stored token
                        // is read, so other screens see the login even if the token step fails.
                        sharedtool.writeLoginState(LoginActivity.this, userid, strName, strPassword);
                        // Per the inline comment, index 2 is the time the chat token was last
                        // verified, and it decides whether a new token is fetched.
                        String[] ss=sharedtool.readUserToken(LoginActivity.this);//env_token, env_userid, env_lastverifytime
                        AVObject loginAfter=new AVObject("android_login_success");
                        Map<String,String>  dataMap=new HashMap<String,String>();
                        dataMap.put("device_model", phoneModel);
                        dataMap.put("device_manufacturer", phoneManufacturers);
                        dataMap.put("os_version", phoneVersion);
                        dataMap.put("device_name", phoneIMEI);
                        dataMap.put("device_brand", device_brand);
                        dataMap.put("device_board",device_board);
                        dataMap.put("device_manuid", device_manuid);
                        dataMap.put("versionName", versionName);
                        dataMap.put("userid", userid);
                        dataMap.put("username",strName);
                        // Reads the "leancloud" manifest meta-data value into the record; if the
                        // package lookup fails the record is still saved without it.
                        try {
                            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                            String APP_KEY = appInfo.metaData.getString("leancloud");
                            dataMap.put("leancloud",APP_KEY);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        loginAfter.put("loginSuccess",dataMap);
                        loginAfter.saveInBackground();
                        // No stored verify time means no token yet, so one is fetched now.
                        if (ss[2] == null || ss[2].equals("")) {//没有环信数据
                            // The token fetch runs on its own thread and LOGIN_SUCCESS is posted
                            // straight away, so navigation does not wait for it; a later success
                            // only writes the new token to preferences and failures are just
                            // logged.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SdkHttpResult result = CommonMyApi.getToken("YOUR_RONGCLOUD_APP_KEY", "YOUR_RONGCLOUD_APP_SECRET", userid, username1, "http://media.example/picture/");
                                        if(result.getHttpCode()==-1){//出错了
                                            Log.e("Loginactivity", "环信初始化错误");

                                        }else {
                                            SharedTool sp=new SharedTool();
                                            JSONObject jsonObject = new JSONObject(result.getResult());
                                            String env_token = jsonObject.getString("token");
                                            Log.e("Loginactivity", "环信初始化第一次");
                                            String env_userid = jsonObject.getString("userId");
                                            String env_lastverifytime = TimeUtils.GetNowDate();
                                            sp.writeUserToken(LoginActivity.this, env_token, env_userid, env_lastverifytime);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            sendMsg(LOGIN_SUCCESS);
                        } else {//有环信数据
                            // An existing token is refreshed only when TimeUtils.compareDate
                            // reports more than 6 for the stored time; otherwise the stored token
                            // is kept and login completes at once.
                            if (TimeUtils.compareDate(ss[2]) > 6) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            SdkHttpResult result = CommonMyApi.getToken("YOUR_RONGCLOUD_APP_KEY", "YOUR_RONGCLOUD_APP_SECRET", userid, username1, "http://media.example/picture/");
                                            if(result.getHttpCode()==-1){//出错了
                                                Log.e("Loginactivity", "环信初始化错误");

                                            }else {
                                                SharedTool sp=new SharedTool();
                                                JSONObject jsonObject = new JSONObject(result.getResult());
                                                String env_token = jsonObject.getString("token");
                                                Log.e("Loginactivity", "环信初始化大于2天");
                                                String env_userid = jsonObject.getString("userId");
                                                String env_lastverifytime = TimeUtils.GetNowDate();
                                                sp.writeUserToken(LoginActivity.this, env_token, env_userid, env_lastverifytime);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                sendMsg(LOGIN_SUCCESS);
                            } else {
                                sendMsg(LOGIN_SUCCESS);
                            }
                        }
                        break;
                }
            }
        };

        // Enter on the password field hides the keyboard and runs the same listener as the login
        // button.
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    loginListener.onClick(loginBtn);
                }
                // Returning false leaves the key event unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });

        loginBtn.setOnClickListener(loginListener);
        // A non-null dialog means there is no connection, and then the saved-credential auto login
        // is skipped.
        dialog = this.getNetworkDialog();
        if (dialog == null) {
            loadLoginInfo();
        }
        // Register opens its screen by implicit action and finishes this activity.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        "com.ht.action.haoxueregisteractivity");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        // 弹出软键盘
        final Timer timer = new Timer();
        // After 200 ms on the timer's thread the soft keyboard is toggled open, and cancel stops
        // the timer so its thread ends after this single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 200);
        // The on-screen back button and the system Back key both go through exit, so they behave
        // the same.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    /**
     * Replaces the shared toast reference, so later messages reuse this instance through setText.
     */
    private void makeToast(String toastMsg) {
        toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @SuppressWarnings("unchecked")
    private void addActivity() {
        activities.add(LoginActivity.this);
    }
    /**
     * A field initializer, so it exists before onCreate and can be called directly by the Enter
     * key handler and by loadLoginInfo.
     */
    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            strName = username.getText().toString();
            strPassword = password.getText().toString();
            // getText().toString() yields "" for an empty field, so the empty-string tests are
            // what stop an empty name or password here.
            if (strName.equals("") || strName == null
                    || strPassword.equals("") || strPassword == null) {
                Toast.makeText(LoginActivity.this, R.string.notice_input_empty,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Offline, only a toast is shown; the progress dialog is never opened, so nothing
            // needs dismissing.
            if (Utils.isNetConnected(LoginActivity.this)) {
                mProgressDialog.show();
                // Runs off the main thread because the network request cannot run on the UI
                // thread; any exception becomes CONNECT_ERROR, which dismisses the dialog and
                // re-enables the buttons.
                ThreadPoolWrap.getThreadPool().executeTask(
                        new Runnable() {
                            public void run() {
                                try {
                                    // The fields are read again and trimmed, so " bob " is sent as
                                    // "bob" while strName still holds " bob " for saving.
                                    final String username1 = username.getText().toString().trim();
                                    final String password1 = password.getText().toString().trim();
                                    String url=ServerCommunicationUtil.getLoginJson(username1,password1);
                                    // Results come back only through the handler passed here,
                                    // which is expected to post one of the codes above, or 111 on
                                    // success.
                                    JsonParse.jsonParse_login(handler,url);
                                } catch (Exception e) {
                                    sendMsg(CONNECT_ERROR);
                                }
                            }
                        });
            } else {
                makeToast("当前无网络！");
            }
        }
    };

    /**
     * Returns true once a remote check has started; the buttons are disabled and stay so until a
     * handler error branch re-enables them or success leaves the screen.
     */
    public boolean validate(String username, String password) {
        boolean success = false;
        if (!StringUtil.isEmptyOrNull(username)
                && !StringUtil.isEmptyOrNull(password)) {
            remoteValidate(username, password);
            loginBtn.setClickable(false);
            registerBtn.setClickable(false);
            if (toast == null) {
                makeToast(getString(R.string.login_loadding));
            } else {
                toast.setText(R.string.login_loadding);
                toast.show();
            }
            success = true;
        } else {
            if (toast == null)
                toast = Toast.makeText(this, R.string.notice_input_empty,
                        Toast.LENGTH_SHORT);
            toast.setText(R.string.notice_input_empty);
            toast.show();
        }
        return success;
    }

    /**
     * Downloads the login JSON with HttpDownload and parses it with LoginParser; a null user means
     * rejected or empty data and sends RETURN_DATA_ISNULL.
     */
    private void remoteValidate(final String username, final String password) {
        ThreadPoolWrap.getThreadPool().executeTask(
                new Runnable() {
                    public void run() {
                        try {

                            String url= ServerCommunicationUtil.getLoginJson(username,password);
                            HttpDownload downloader = new HttpDownload(
                                    url);
                            // The user field is written on the pool thread and read elsewhere; the
                            // message sent afterwards is what tells the main thread to continue.
                            user = LoginParser.parse(downloader.getContent());
                            if (null == user) {
                                sendMsg(RETURN_DATA_ISNULL);
                                return;
                            }else {
                                // userid is set before LOGIN_SUCCESS is sent, so saveUserInfo in
                                // the handler stores this id.
                                userid=String.valueOf(user.getUserId());
                            }
                            sendMsg(LOGIN_SUCCESS);
                        } catch (MalformedURLException e) {
                            sendMsg(CONNECT_ERROR);
                        } catch (IOException | HttpDownloadException e) {
                            sendMsg(CONNECT_ERROR);
                        }
                    }
                });
    }

    private Handler handler = null;

    /**
     * Safe to call from any thread because Handler.sendMessage queues the message for the main
     * thread; it needs handler to be assigned already.
     */
    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * With Manager.loginState 0 the user confirms and the whole process exits; otherwise the
     * screen either starts MainTabActivity or just finishes.
     */
    public void exit() {
        if (Manager.loginState == 0) {// 未登录
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Dialog dialog = builder
                    .setIcon(R.drawable.ht_logo)
                    .setTitle(R.string.exit_title)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // System.exit ends the process at once, without finishing the
                                    // activities held in the activities list.
                                    System.exit(0);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                }
                            }).create();
            dialog.show();
        } else {
            // When the launching intent has "isClass" set to true, MainTabActivity is started and
            // this activity is not finished.
            if (getIntent().getBooleanExtra("isClass", false)) {
                startActivity(new Intent(LoginActivity.this,
                        MainTabActivity.class));
            } else {
                finish();
            }
        }
    }

    /**
     * Replaces everything in the "userInfo" file with the current id, name and password; clear is
     * committed first, so any old keys are gone even if the second commit fails.
     */
    private void saveUserInfo(String name, String psw) {

        userLoginStatus = getSharedPreferences(NAME_SAVE_USER_INFO, Context.MODE_PRIVATE); // 只允许本程序访问
        // 获取编辑器
        SharedPreferences.Editor editor = userLoginStatus.edit();
        editor.clear();
        editor.commit();
        // 存入登录用户的用户名
        editor.putString(NAME_SAVE_USER_ID, userid);
        editor.putString(NAME_SAVE_USER_NAME, name);
        // The password is passed through TripleDES.keyEncrypt before saving, and loadLoginInfo
        // reverses it with keyDecrypt.
        editor.putString(NAME_SAVE_USER_PASSWORD, TripleDES.keyEncrypt(psw));
        editor.commit();
    }

    /**
     * Fills both fields from saved preferences and starts a login at once when both are non-empty;
     * called from onCreate only when a network connection exists.
     */
    public void loadLoginInfo() {

        userLoginStatus = getSharedPreferences(NAME_SAVE_USER_INFO, Context.MODE_PRIVATE);
        strName = userLoginStatus.getString(NAME_SAVE_USER_NAME, "");
        username.setText(strName);
        // With nothing saved the stored value is "", which is passed to keyDecrypt as is; the
        // emptiness check below decides whether to continue.
        strPassword = TripleDES.keyDecrypt(userLoginStatus.getString(
                NAME_SAVE_USER_PASSWORD, ""));
        password.setText(strPassword);
        if (StringUtil.isEmptyOrNull(strName)
                || StringUtil.isEmptyOrNull(strPassword)) {
            return;
        }
        // Calls the login listener directly with loginBtn, so the same empty check and network
        // check apply as for a manual tap.
        loginListener.onClick(loginBtn);
        loginBtn.setClickable(false);
        registerBtn.setClickable(false);
        if (toast == null) {
            makeToast(getString(R.string.login_loadding));
        } else {
            toast.setText(R.string.login_loadding);
            toast.show();
        }
    }

    /**
     * Returns a dialog only when there is no connection; it is built here but not shown, and any
     * connected network, WiFi or not, yields null.
     */
    private Dialog getNetworkDialog() {
        Dialog dialog = null;
        if (!Utils.isNetConnected(this)) {
            dialog = NetworkStatus.buildNetworkErrorDialog(this);
        } else if (!"WIFI".equalsIgnoreCase(Utils.getNetworkType(this))) {
        }
        return dialog;
    }

    /**
     * Returns TelephonyManager.getDeviceId(), which is stored in the "device_name" entry of both
     * analytics records.
     */
    public String getTelephoneManage(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();// 获取手机的IMEI号
    }



}
