/*
 * Builds a content view of one frame holding a NetWebView, then loads the intent's "url" extra
 * into it. The view is also stored as netWebView and the frame as mainLayout, so the base activity
 * works with the same objects. Back walks the page's history before it closes the activity.
 */
package com.ai.ipu.mobile.ui.activity;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.CustUrlWebViewClient;

/**
 * Shows the intent's "url" in a web view that refuses pages with certificate errors.
 */
public class OpenUrlActivity extends NetMobileActivity {

	protected FrameLayout frameLayout;
	protected NetWebView webView;

	@Override
	protected ViewGroup createContentView() {
		frameLayout = new FrameLayout(this);
		// NetWebView's constructor calls initialize, so this override puts CustUrlWebViewClient in
		// place before the view is added or loads anything.
		webView = new NetWebView(this) {
			@Override
			protected void initialize() {
				setWebViewClient(new CustUrlWebViewClient(ipumobile, new IpuWebViewEvent(ipumobile)));
			}
		};
		netWebView = webView;
		frameLayout.addView(webView);
		mainLayout = frameLayout;
		return frameLayout;
	}

	@Override
	protected void loadHomePage() {
		webView.loadRemoteUrl(getIntent().getStringExtra("url"));
	}

	/** Back steps through the page's history, then closes. */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
