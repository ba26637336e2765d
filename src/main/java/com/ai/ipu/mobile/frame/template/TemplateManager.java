package com.ai.ipu.mobile.frame.template;

import android.content.Context;
import android.os.Handler;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files that ResVersionManager found changed into the base path.
 */
public class TemplateManager {

	private static String basePath;
	/** The key of encrypted resources, from the settings. */
	private static String resKey;
	private static int downloadCount;
	private static List<String> downloadFailedList;
	private static volatile boolean interrupted;

	public static void initBasePath(String path) {
		basePath = path;
	}

	/** Where the resources are kept: the app's external folder unless initBasePath set another. */
	public static String getBasePath() {
		return basePath != null ? basePath : IpuAppInfo.getSdcardAppPath() + File.separator;
	}

	public static void initResKey(String key) {
		resKey = key;
	}

	/**
	 * Downloads each changed file, sending message 2 to the handler after each one that came.
	 * When all came, the local version list becomes the remote one.
	 */
	public static void downloadResource(Context context, Handler handler) throws IOException {
		interrupted = false;
		downloadCount = 0;
		List<String> failed = new ArrayList<>();
		String resUrl = ResVersionManager.getResUrl();
		for (String file : ResVersionManager.getUpdateFiles()) {
			if (interrupted || !download(resUrl + file, new File(getBasePath(), file))) {
				failed.add(file);
			} else {
				downloadCount++;
				handler.sendEmptyMessage(2);
			}
		}
		downloadFailedList = failed.isEmpty() ? null : failed;
		if (downloadFailedList == null) {
			ResVersionManager.saveLocalVersions();
		}
	}

	private static boolean download(String url, File target) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = conn.getInputStream()) {
					FileUtil.writeFile(in, target.getPath());
				}
				return true;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public static int getDownloadCount() {
		return downloadCount;
	}

	/** The files that did not come in the last download, or null when all came. */
	public static List<String> getDownloadFailedList() {
		return downloadFailedList;
	}

	/** Stops the download loop: the files left count as failed. */
	public static void interrupteDownloadResource() {
		interrupted = true;
	}
}
