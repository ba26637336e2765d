package com.ai.ipu.mobile.frame.webview;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.plugin.PluginBridge;

/**
 * The web view of an IIpuMobile page, with the plugin bridge. Subclasses override initialize to
 * set their own client.
 */
public class NetWebView extends WebView {

	protected IIpuMobile ipumobile;

	public NetWebView(IIpuMobile ipumobile) {
		super(ipumobile.getActivity());
		this.ipumobile = ipumobile;
		addJavascriptInterface(new PluginBridge(ipumobile), PluginBridge.NAME);
		initialize();
	}

	protected void initialize() {
		setWebViewClient(new IpuWebViewClient(ipumobile, new IpuWebViewEvent(ipumobile)));
	}

	public void loadRemoteUrl(String url) {
		loadUrl(url);
	}

	/** Runs the script in the page; it may be called from any thread. */
	public void executeJs(final String js) {
		post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}
}
