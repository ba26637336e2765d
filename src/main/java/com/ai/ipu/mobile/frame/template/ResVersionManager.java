package com.ai.ipu.mobile.frame.template;

import android.text.TextUtils;

import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Compares the resource server's version list (res.version: one "path=version" line a file)
 * with the local one under TemplateManager's base path.
 */
public class ResVersionManager {

	static final String VERSION_FILE = "res.version";

	/** How many files the last isUpdateResource found changed. */
	public static int updateCount;
	private static Map<String, ?> remoteVersions;
	private static List<String> updateFiles = new ArrayList<>();

	/** The resource server's folder URL: the page's host and resource path, else the settings'. */
	static String getResUrl() {
		String host = effective(JsMobileConfig.getJsReqHost(), "request_host");
		String path = effective(JsMobileConfig.getJsResPath(), "res_path");
		return host + "/" + (TextUtils.isEmpty(path) ? "" : path + "/");
	}

	private static String effective(String pageValue, String key) {
		return TextUtils.isEmpty(pageValue) ? MobileConfig.getInstance().getConfigValue(key) : pageValue;
	}

	public static Map<String, ?> getRemoteResVersions() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getResUrl() + VERSION_FILE).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			return load(in);
		} finally {
			conn.disconnect();
		}
	}

	/** Keeps the files whose remote version differs from the local one; true when there are any. */
	public static boolean isUpdateResource(Map<String, ?> versions) throws IOException {
		Map<String, String> local = new HashMap<>();
		File file = new File(TemplateManager.getBasePath(), VERSION_FILE);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				local = load(in);
			}
		}
		List<String> files = new ArrayList<>();
		for (Map.Entry<String, ?> entry : versions.entrySet()) {
			if (!String.valueOf(entry.getValue()).equals(local.get(entry.getKey()))) {
				files.add(entry.getKey());
			}
		}
		remoteVersions = versions;
		updateFiles = files;
		updateCount = files.size();
		return !files.isEmpty();
	}

	static List<String> getUpdateFiles() {
		return updateFiles;
	}

	/** After a full update the local version list is the remote one. */
	static void saveLocalVersions() throws IOException {
		Properties local = new Properties();
		for (Map.Entry<String, ?> entry : remoteVersions.entrySet()) {
			local.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
		}
		try (OutputStream out = new FileOutputStream(new File(TemplateManager.getBasePath(), VERSION_FILE))) {
			local.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), null);
		}
	}

	private static Map<String, String> load(InputStream in) throws IOException {
		Properties versions = new Properties();
		versions.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> map = new HashMap<>();
		for (String name : versions.stringPropertyNames()) {
			map.put(name, versions.getProperty(name));
		}
		return map;
	}
}
