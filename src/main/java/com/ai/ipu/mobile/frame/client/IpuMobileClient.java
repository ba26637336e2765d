package com.ai.ipu.mobile.frame.client;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;

/**
 * What a page does to the whole app.
 */
public class IpuMobileClient {

	private final IIpuMobile ipumobile;

	public IpuMobileClient(IIpuMobile ipumobile) {
		this.ipumobile = ipumobile;
	}

	/** Closes the page's task and ends the app's process. */
	public void exitApp() {
		ipumobile.getActivity().finishAffinity();
		MobileOperation.killApp();
	}
}
