/*
 * A package-private holder for one download. The uid and vid are fixed when it is made, while the
 * start offset and the downloader are set later, so getFileDownloader gives null until
 * setFileDownloader runs.
 */
package com.qualetra.ihaoxue.service;

import com.dreamwin.videoplayer.utils.CCFileDownloader;

/**
 * One running download: the video, the offset reached and its downloader.
 */
class VideoDownloadTask {
	private final String uid;
	private final String vid;
	private long start;
	private CCFileDownloader fileDownloader;

	VideoDownloadTask(String uid, String vid, long start) {
		this.uid = uid;
		this.vid = vid;
		this.start = start;
	}

	long getStart() {
		return start;
	}

	void setStart(long start) {
		this.start = start;
	}

	CCFileDownloader getFileDownloader() {
		return fileDownloader;
	}

	void setFileDownloader(CCFileDownloader fileDownloader) {
		this.fileDownloader = fileDownloader;
	}
}
