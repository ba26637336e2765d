package com.ai.ipu.mobile.util;

import android.content.Context;

import com.ai.ipu.mobile.app.IpuAppInfo;

import java.io.File;

/**
 * The app's folders: on external storage (the app's folder there) or in its internal files.
 */
public class DirectionUtil {

	private static final String IMAGE_DIR = "image";
	private static DirectionUtil instance;
	private final Context context;

	private DirectionUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DirectionUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DirectionUtil(context);
		}
		return instance;
	}

	/** The folder relPath under the app's external folder when sdcard is true, else its files. */
	public String getDirection(String relPath, boolean sdcard) {
		String base = sdcard ? IpuAppInfo.getSdcardAppPath() : context.getFilesDir().getAbsolutePath();
		return base + File.separator + relPath;
	}

	/** The folder that saved images go to. */
	public String getImageDirection(boolean sdcard) {
		return getDirection(IMAGE_DIR, sdcard);
	}
}
