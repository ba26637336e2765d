/*
 * Dispatches JavaScript calls to plugins by reflection. The action map is loaded once and shared
 * by every bridge, while each bridge caches its own plugins by class name. Failures before a
 * plugin exists are only logged; later ones reach the user through the plugin's error.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ai.ipu.mobile.frame.IIpuMobile;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The JavaScript interface of a page's web view, named IpuBridge. A page calls
 * IpuBridge.execute(action, JSON.stringify(args), callbackName); the action map in the assets
 * file plugin.properties names the plugin class, whose method of the action's name runs with the
 * arguments. Each class has one plugin instance per page.
 */
public class PluginBridge {

	public static final String NAME = "IpuBridge";
	private static final String TAG = PluginBridge.class.getSimpleName();
	private static final String ACTION_MAP = "plugin.properties";
	private static Properties actions;

	private final IIpuMobile ipumobile;
	private final Map<String, Plugin> plugins = new HashMap<>();

	public PluginBridge(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	@JavascriptInterface
	public void execute(String action, String args, String callback) {
		Plugin plugin;
		try {
			// An unknown action, a class that cannot be loaded or built, or an unreadable map is
			// only logged, and the page gets no callback.
			plugin = getPlugin(action);
		} catch (Exception e) {
			Log.e(TAG, "no plugin for the action " + action, e);
			return;
		}
		// An empty callback keeps the name from an earlier call, so results still go to that
		// function.
		if (callback != null && !callback.isEmpty()) {
			plugin.setCallback(callback);
		}
		try {
			// getMethod finds only a public method taking exactly one JSONArray; null or empty
			// args become [], and malformed JSON is caught below.
			plugin.getClass().getMethod(action, JSONArray.class)
					.invoke(plugin, new JSONArray(args == null || args.isEmpty() ? "[]" : args));
		} catch (InvocationTargetException e) {
			// The plugin method's own exception is unwrapped, so the user sees its message, or its
			// class name when it has none.
			Throwable cause = e.getCause();
			plugin.error(cause.getMessage() == null ? cause.toString() : cause.getMessage());
		} catch (Exception e) {
			plugin.error(e.toString());
		}
	}

	private synchronized Plugin getPlugin(String action) throws Exception {
		String className = getActions().getProperty(action);
		if (className == null) {
			throw new IllegalArgumentException(action + " is not in " + ACTION_MAP);
		}
		Plugin plugin = plugins.get(className);
		if (plugin == null) {
			plugin = (Plugin) Class.forName(className).getConstructor(IIpuMobile.class).newInstance(ipumobile);
			plugins.put(className, plugin);
		}
		return plugin;
	}

	private Properties getActions() throws IOException {
		if (actions == null) {
			Properties map = new Properties();
			try (InputStream in = ipumobile.getActivity().getAssets().open(ACTION_MAP)) {
				map.load(in);
			}
			actions = map;
		}
		return actions;
	}
}
