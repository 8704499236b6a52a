/*
 * Builds ihaoxue/video under the external storage root and tries to make it; the path is returned
 * even when mkdirs fails.
 */
package com.qualetra.ihaoxue.service;

import android.os.Environment;

import java.io.File;

class SdCard {

	/**
	 * The video folder on external storage, made when missing.
	 */
	static String getTestVideoPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "ihaoxue/video");
		dir.mkdirs();
		return dir.getPath();
	}
}
