/*
 * Stand-in for the video host's SDK (com.dreamwin.videoplayer), which no package registry
 * serves: a small working downloader that fetches a video's bytes over HTTP from the server
 * that CCFileDownloader.serverUrl names.
 */
package com.dreamwin.videoplayer;

public interface DownloadListenner {
	void handleProcess(long start, long end, String vid);

	void handleFinish(String vid);

	void handleException(Exception e, String vid);

	void handleDelete(String vid);
}
