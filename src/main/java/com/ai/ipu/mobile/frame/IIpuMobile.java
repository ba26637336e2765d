package com.ai.ipu.mobile.frame;

import android.app.Activity;

import com.ai.ipu.mobile.frame.webview.NetWebView;

/**
 * A page that shows web content: the activity and the web view that plugins and clients work on.
 */
public interface IIpuMobile {

	Activity getActivity();

	NetWebView getCurrentWebView();
}
