/*
 * Builds the URL of one page of a user's orders; it only builds and never fetches.
 */
package com.qualetra.ihaoxue.util;

/**
 * The shop's calls on the app server.
 */
public class ServerShopHttp {

	public String getOrderStu(String userId, int page) {
		return ServerCommunicationUtil.url("order/list", "userid", userId, "page", String.valueOf(page));
	}
}
