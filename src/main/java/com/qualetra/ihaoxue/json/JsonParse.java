/*
 * Turns server answers into results and hands them to screens through Handler messages.
 * jsonParse_login downloads and parses on the calling thread, so it must run off the UI thread,
 * and it sends to the handler it is given. jsonParse_firstList_userLoginHxActivity keeps the class
 * list in a static field and then signals UserLoginHxActivity.mhandler, which must already be set;
 * readers take the list through getmClassFirstInfoEntities after that message, since each parse
 * replaces the field.
 */
package com.qualetra.ihaoxue.json;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualetra.ihaoxue.activity.LoginActivity;
import com.qualetra.ihaoxue.activity.UserLoginHxActivity;
import com.qualetra.ihaoxue.model.Classes;
import com.qualetra.ihaoxue.model.User;
import com.qualetra.ihaoxue.util.HttpDownload;
import com.qualetra.ihaoxue.util.HttpDownloadException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonParse {
	/**
	 * Holds the last parse's result and is shared between the parse and the getter with no
	 * synchronization.
	 */
	private static List<Classes> mClassFirstInfoEntities;

	/**
	 * Downloads the login answer. A user is sent as message 111 with "userid" and "username"; no
	 * user as LoginActivity.RETURN_DATA_ISNULL. A failed download throws.
	 */
	public static void jsonParse_login(Handler handler, String url) throws IOException,
			HttpDownloadException {
		// Network and status failures leave as exceptions before any message is sent, so the
		// handler hears nothing in that case.
		User user = LoginParser.parse(new HttpDownload(url).getContent());
		if (user == null) {
			handler.sendEmptyMessage(LoginActivity.RETURN_DATA_ISNULL);
			return;
		}
		Message msg = Message.obtain();
		msg.what = 111;
		Bundle data = new Bundle();
		data.putString("userid", user.getUserId());
		data.putString("username", user.getUsername());
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Parses the class list [{"classid":..,"classtitle":..}, ...] (null when it is empty), then
	 * sends 0 to UserLoginHxActivity.mhandler.
	 */
	public static void jsonParse_firstList_userLoginHxActivity(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		// Stays null for an empty array, so the getter then gives null, not an empty list; the
		// list is made only when the first item is seen.
		List<Classes> list = null;
		for (int i = 0; i < array.length(); i++) {
			if (list == null) {
				list = new ArrayList<Classes>();
			}
			JSONObject item = array.getJSONObject(i);
			// getString throws JSONException on a missing key, which ends the parse before the
			// field or the handler is touched.
			list.add(new Classes(item.getString("classid"), item.getString("classtitle")));
		}
		mClassFirstInfoEntities = list;
		// Sent after the field is assigned, so whatever the handler reads is the new list.
		UserLoginHxActivity.mhandler.sendEmptyMessage(0);
	}

	public static List<Classes> getmClassFirstInfoEntities() {
		return mClassFirstInfoEntities;
	}
}
