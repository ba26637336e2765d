package com.ai.ipu.mobile.frame;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.client.IpuMobileClient;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.webview.NetWebView;

/**
 * A page that shows web content: the activity and the web view that plugins and clients work on.
 */
public interface IIpuMobile {

	Activity getActivity();

	NetWebView getCurrentWebView();

	IpuMobileClient getIpuMobileClient();

	/** Starts the activity; its result goes to the plugin's onActivityResult. */
	void startActivityForResult(Plugin plugin, Intent intent, int requestCode);
}
