package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.HintUtil;

/**
 * Base of the plugins whose public action(JSONArray) methods a page calls through PluginBridge.
 * Results go back to the page's callback function, the one named in its last call.
 */
public abstract class Plugin {

	protected final String TAG = getClass().getSimpleName();
	protected IIpuMobile ipumobile;
	protected Activity context;
	private String callback;

	public Plugin(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
		this.context = ipumobile.getActivity();
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	protected String getCallback() {
		return callback;
	}

	/** Calls the page's callback function with the result; a null result passes null. */
	public void callback(String result) {
		String function = getCallback();
		if (function == null || function.isEmpty()) {
			return;
		}
		String arg = result == null ? "null" : "unescape('" + EscapeUnescape.escape(result) + "')";
		executeJs(function + "(" + arg + ");");
	}

	/** Shows the message to the user. */
	public void error(final String message) {
		Log.e(TAG, String.valueOf(message));
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HintUtil.tip(context, message);
			}
		});
	}

	public void executeJs(String js) {
		ipumobile.getCurrentWebView().executeJs(js);
	}

	/** Starts the activity; its result comes back to this plugin's onActivityResult. */
	public void startActivityForResult(Intent intent, int requestCode) {
		ipumobile.startActivityForResult(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
