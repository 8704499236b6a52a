/*
 * Builds the password change URL and fetches its result as a two-element array. Any failure,
 * whether network, a status other than 200 or JSON without status, becomes "-1" with the
 * exception's text second, so a caller need only check the first element.
 */
package com.qualetra.ihaoxue.util;

import org.json.JSONObject;

/**
 * The password change call.
 */
public class RegisterOrLogin {

	public static String get_Modify_password_url(String newPassword, String oldPassword, String name) {
		// ServerCommunicationUtil.url encodes each value and keeps these name and value pairs in
		// this order.
		return ServerCommunicationUtil.url("user/modifyPassword", "username", name,
				"oldpassword", oldPassword, "newpassword", newPassword);
	}

	/**
	 * {status, reply}: "1" changed, "0" refused with the server's reply, "-1" when the server
	 * can't be reached or gives no answer that can be read.
	 */
	public static String[] get_Modify_password_result(String url) {
		try {
			JSONObject answer = new JSONObject(new HttpDownload(url).getContent());
			return new String[] { answer.getString("status"), answer.optString("reply") };
		} catch (Exception e) {
			return new String[] { "-1", String.valueOf(e) };
		}
	}
}
