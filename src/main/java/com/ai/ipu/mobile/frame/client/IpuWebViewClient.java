/*
 * A WebViewClient that overrides only the four-argument onReceivedError, passing each error's
 * code, description and failing URL unchanged to the event's loadingError.
 */
package com.ai.ipu.mobile.frame.client;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

/**
 * Hands the page's load errors to its IWebViewEvent.
 */
public class IpuWebViewClient extends WebViewClient {

	protected IIpuMobile ipumobile;
	protected IWebViewEvent event;

	public IpuWebViewClient(IIpuMobile ipumobile, IWebViewEvent event) {
		this.ipumobile = ipumobile;
		this.event = event;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		event.loadingError(view, errorCode, description, failingUrl);
	}
}
