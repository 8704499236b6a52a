/*
 * A checked exception whose message is the status code and URL, made by HttpDownload.getContent.
 */
package com.qualetra.ihaoxue.util;

/**
 * The server answered with a status other than 200.
 */
public class HttpDownloadException extends Exception {
	public HttpDownloadException(String message) {
		super(message);
	}
}
