/*
 * An immutable user id and name that LoginParser builds from a successful login answer.
 */
package com.qualetra.ihaoxue.model;

public class User {
	private final String userid;
	private final String username;

	public User(String userid, String username) {
		this.userid = userid;
		this.username = username;
	}

	public String getUserId() {
		return userid;
	}

	public String getUsername() {
		return username;
	}
}
