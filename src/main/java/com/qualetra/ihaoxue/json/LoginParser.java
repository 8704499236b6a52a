/*
 * Turns the login answer into a User or null and never throws: bad JSON, a status other than "1",
 * and an empty or missing userid all give null.
 */
package com.qualetra.ihaoxue.json;

import com.qualetra.ihaoxue.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the login answer: {"status":"1","userid":..,"username":..} for a user, {"status":"0"} for
 * a wrong name or password.
 */
public class LoginParser {

	/**
	 * The user in the answer, or null when it names none.
	 */
	public static User parse(String json) {
		try {
			JSONObject answer = new JSONObject(json);
			String userid = answer.optString("userid");
			// optString gives empty text for a missing key, so {"status":"1"} alone also gives
			// null.
			if (!"1".equals(answer.optString("status")) || userid.length() == 0) {
				return null;
			}
			return new User(userid, answer.optString("username"));
		} catch (JSONException e) {
			return null;
		}
	}
}
