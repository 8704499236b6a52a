/*
 * Stand-in for the video host's SDK (com.dreamwin.videoplayer), which no package registry
 * serves: a small working downloader that fetches a video's bytes over HTTP from the server
 * that CCFileDownloader.serverUrl names.
 */
package com.dreamwin.videoplayer.utils;

import com.dreamwin.videoplayer.DownloadListenner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads one video into a file from a given offset on a worker thread, reporting progress,
 * the end and failures ("网络错误", "建立文件失败", "文件写入失败") to the listener with the very
 * vid String it was given.
 */
public class CCFileDownloader {
	/**
	 * Base address of the video host; runs and tests point it at the stand-in server.
	 */
	public static String serverUrl = System.getProperty("ihaoxue.video", "http://video.example/");

	private final String uid;
	private final String vid;
	private final File file;
	private final DownloadListenner listener;
	private volatile boolean paused;

	public CCFileDownloader(String uid, String vid, File file, DownloadListenner listener) {
		this.uid = uid;
		this.vid = vid;
		this.file = file;
		this.listener = listener;
	}

	/**
	 * Fetches the bytes from start on (a Range request) and writes them at that offset.
	 */
	public void beginDownload(final long start) {
		paused = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(start);
			}
		}, "CCFileDownloader-" + vid).start();
	}

	public void pauseDownload() {
		paused = true;
	}

	private void download(long start) {
		HttpURLConnection connection;
		InputStream in;
		long end;
		try {
			connection = (HttpURLConnection) new URL(serverUrl + "video/"
					+ URLEncoder.encode(vid, "UTF-8") + "?uid=" + URLEncoder.encode(uid, "UTF-8"))
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestProperty("Range", "bytes=" + start + "-");
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
				throw new IOException("HTTP " + code);
			}
			end = start + connection.getContentLengthLong();
			in = connection.getInputStream();
		} catch (IOException e) {
			listener.handleException(new Exception("网络错误"), vid);
			return;
		}
		RandomAccessFile out;
		try {
			out = new RandomAccessFile(file, "rw");
			out.seek(start);
		} catch (IOException e) {
			listener.handleException(new Exception("建立文件失败"), vid);
			return;
		}
		long position = start;
		byte[] buffer = new byte[8192];
		try {
			while (!paused && position < end) {
				int n;
				try {
					n = in.read(buffer);
				} catch (IOException e) {
					listener.handleException(new Exception("网络错误"), vid);
					return;
				}
				if (n == -1) {
					listener.handleException(new Exception("网络错误"), vid);
					return;
				}
				try {
					out.write(buffer, 0, n);
				} catch (IOException e) {
					listener.handleException(new Exception("文件写入失败"), vid);
					return;
				}
				position += n;
				listener.handleProcess(position, end, vid);
			}
			if (!paused) {
				listener.handleFinish(vid);
			}
		} finally {
			try {
				out.close();
				in.close();
			} catch (IOException ignored) {
			}
			connection.disconnect();
		}
	}
}
