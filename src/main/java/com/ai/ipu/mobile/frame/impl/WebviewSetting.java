package com.ai.ipu.mobile.frame.impl;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.MobileClient;

/**
 * Settings and chrome client of a page's web view.
 */
public class WebviewSetting {

	protected IIpuMobile ipumobile;

	public WebviewSetting(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	public void setWebViewStyle(WebView webView) {
		setWebViewCommon(webView.getSettings());
		setWebViewClient(webView);
	}

	protected void setWebViewCommon(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
	}

	/** The page's WebViewClient is the NetWebView's own; this sets the chrome client. */
	protected void setWebViewClient(WebView webView) {
		webView.setWebChromeClient(new MobileClient(ipumobile));
	}
}
