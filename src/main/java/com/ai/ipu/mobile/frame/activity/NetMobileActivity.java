package com.ai.ipu.mobile.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuMobileClient;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.webview.NetWebView;

/**
 * Base of the pages that show a NetWebView. onCreate runs initialize, sets the view made by
 * createContentView, styles the web view with webviewSetting and loads the home page.
 */
public abstract class NetMobileActivity extends Activity implements IIpuMobile {

	protected NetWebView netWebView;
	protected ViewGroup mainLayout;
	protected WebviewSetting webviewSetting;
	/** The plugins waiting for an activity result, by request code. */
	private final SparseArray<Plugin> resultPlugins = new SparseArray<>();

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

	@Override
	public IpuMobileClient getIpuMobileClient() {
		return new IpuMobileClient(this);
	}

	@Override
	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
		resultPlugins.put(requestCode, plugin);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Plugin plugin = resultPlugins.get(requestCode);
		if (plugin != null) {
			resultPlugins.remove(requestCode);
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}
}
