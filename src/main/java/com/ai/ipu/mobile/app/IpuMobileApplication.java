package com.ai.ipu.mobile.app;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest: it keeps the application context for static callers.
 */
public class IpuMobileApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
