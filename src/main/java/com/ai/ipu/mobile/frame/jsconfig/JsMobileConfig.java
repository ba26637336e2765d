package com.ai.ipu.mobile.frame.jsconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ai.ipu.mobile.app.IpuMobileApplication;

/**
 * The server address that a page set, kept across restarts. An empty value means none: the
 * settings file's value holds. Each setter says whether it changed the kept value.
 */
public class JsMobileConfig {

	private static final String PREFERENCES = "js_mobile_config";
	private static final String REQ_HOST = "request_host";
	private static final String REQ_PATH = "request_path";
	private static final String RES_PATH = "res_path";
	private static final String REQ_SERVLET = "request_servlet";

	private static SharedPreferences preferences() {
		return IpuMobileApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean set(String key, String value) {
		if (TextUtils.equals(get(key), TextUtils.isEmpty(value) ? null : value)) {
			return false;
		}
		SharedPreferences.Editor editor = preferences().edit();
		if (TextUtils.isEmpty(value)) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		return editor.commit();
	}

	private static String get(String key) {
		return preferences().getString(key, null);
	}

	public static boolean setJsReqHost(String host) {
		return set(REQ_HOST, host);
	}

	public static boolean setJsReqPath(String path) {
		return set(REQ_PATH, path);
	}

	public static boolean setJsResPath(String path) {
		return set(RES_PATH, path);
	}

	public static boolean setJsReqServlet(String servlet) {
		return set(REQ_SERVLET, servlet);
	}

	/** The page's host, or null when it set none. */
	public static String getJsReqHost() {
		return get(REQ_HOST);
	}

	/** The page's resource path, or null when it set none. */
	public static String getJsResPath() {
		return get(RES_PATH);
	}

	/** Forgets the page's values; true when there were any. */
	public static boolean clearJsConfig() {
		if (preferences().getAll().isEmpty()) {
			return false;
		}
		return preferences().edit().clear().commit();
	}
}
