package com.ai.ipu.mobile.frame.event;

import android.webkit.WebView;

/**
 * What a page does when its web view fails to load.
 */
public interface IWebViewEvent {

	void loadingError(WebView webView, int errorCode, String description, String failingUrl);
}
