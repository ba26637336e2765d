/*
 * Writes each load error as one error-level log line, url code: description, tagged with the class
 * name; subclasses reach the page through ipumobile.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.util.Log;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

/**
 * The default web view events: a load error is logged.
 */
public class IpuWebViewEvent implements IWebViewEvent {

	private static final String TAG = IpuWebViewEvent.class.getSimpleName();

	protected IIpuMobile ipumobile;

	public IpuWebViewEvent(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	@Override
	public void loadingError(WebView webView, int errorCode, String description, String failingUrl) {
		Log.e(TAG, failingUrl + " " + errorCode + ": " + description);
	}
}
