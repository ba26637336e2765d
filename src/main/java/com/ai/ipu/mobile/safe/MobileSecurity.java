package com.ai.ipu.mobile.safe;

import android.text.TextUtils;

import com.ai.ipu.mobile.frame.config.MobileConfig;

public class MobileSecurity {

	/** The resources' key from the setting res_key, or null when none is set. */
	public static String getResKey() {
		String key = MobileConfig.getInstance().getConfigValue("res_key");
		return TextUtils.isEmpty(key) ? null : key;
	}
}
