package com.ai.ipu.mobile.app;

/**
 * Where the app keeps its files.
 */
public class IpuAppInfo {

	/** The app's folder on external storage. */
	public static String getSdcardAppPath() {
		return IpuMobileApplication.getContext().getExternalFilesDir(null).getAbsolutePath();
	}
}
