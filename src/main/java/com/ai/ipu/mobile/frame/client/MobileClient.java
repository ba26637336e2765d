package com.ai.ipu.mobile.frame.client;

import android.webkit.WebChromeClient;

import com.ai.ipu.mobile.frame.IIpuMobile;

/**
 * The chrome client of a page's web view.
 */
public class MobileClient extends WebChromeClient {

	protected IIpuMobile ipumobile;

	public MobileClient(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}
}
