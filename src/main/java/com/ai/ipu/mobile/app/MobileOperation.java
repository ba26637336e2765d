package com.ai.ipu.mobile.app;

import android.os.Process;

public class MobileOperation {

	/** Ends the app's process. */
	public static void killApp() {
		Process.killProcess(Process.myPid());
	}
}
