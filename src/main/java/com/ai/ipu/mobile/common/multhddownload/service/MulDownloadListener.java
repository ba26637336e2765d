package com.ai.ipu.mobile.common.multhddownload.service;

import java.io.File;

/**
 * What a Downloader reports. The error calls give the file (null when it was not named yet) and
 * the URL.
 */
public interface MulDownloadListener {

	/** The file's size is known and the parts start. */
	void onReady(int fileSize);

	/** The download could not start. onErr follows. */
	void onReadyErr(Exception e, File file, String url);

	/** Any error. */
	void onErr(Exception e, File file, String url);

	/** The bytes downloaded so far. */
	void onDownloading(int downloadedSize);

	/** The parts' download failed. onErr follows. */
	void onDownloadErr(Exception e, File file, String url);
}
