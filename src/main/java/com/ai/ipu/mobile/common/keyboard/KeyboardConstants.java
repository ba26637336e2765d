package com.ai.ipu.mobile.common.keyboard;

import android.os.Handler;

public class KeyboardConstants {

	/** Gets KeyboardActivity's keys: set by the plugin that opened the keyboard last. */
	public static Handler handler;
}
