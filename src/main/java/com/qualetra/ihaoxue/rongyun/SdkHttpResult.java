/*
 * The pair that CommonMyApi.getToken returns; with code -1 the body holds the exception's text,
 * not anything from the server.
 */
package com.qualetra.ihaoxue.rongyun;

/**
 * An IM server answer: its HTTP code (-1 when the server can't be reached) and its body.
 */
public class SdkHttpResult {
	private final int httpCode;
	private final String result;

	public SdkHttpResult(int httpCode, String result) {
		this.httpCode = httpCode;
		this.result = result;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getResult() {
		return result;
	}
}
