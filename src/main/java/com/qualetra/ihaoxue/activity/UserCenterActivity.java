package com.qualetra.ihaoxue.activity;

import android.app.Activity;

/**
 * A screen that this part of the app only starts; it shows nothing of its own.
 */
public class UserCenterActivity extends Activity {
}
