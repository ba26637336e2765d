package com.ai.ipu.mobile.ui;

import android.content.Context;
import android.widget.Toast;

public class HintUtil {

	/** Shows the message as a toast. */
	public static void tip(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
