package com.ai.ipu.mobile.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.NetWebView;

/**
 * Base of the pages that show a NetWebView. onCreate runs initialize, sets the view made by
 * createContentView, styles the web view with webviewSetting and loads the home page.
 */
public abstract class NetMobileActivity extends Activity implements IIpuMobile {

	protected NetWebView netWebView;
	protected ViewGroup mainLayout;
	protected WebviewSetting webviewSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
		setContentView(createContentView());
		webviewSetting.setWebViewStyle(netWebView);
		loadHomePage();
	}

	protected void initialize() {
		webviewSetting = new WebviewSetting(this);
	}

	/** Builds the page's views, netWebView among them. */
	protected abstract ViewGroup createContentView();

	protected abstract void loadHomePage();

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public NetWebView getCurrentWebView() {
		return netWebView;
	}
}
