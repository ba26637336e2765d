package com.ai.ipu.mobile.ui;

import android.content.res.Resources;

public class UiTool {

	/** The screen width in pixels. */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
