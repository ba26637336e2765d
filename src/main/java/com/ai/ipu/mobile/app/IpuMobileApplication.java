package com.ai.ipu.mobile.app;

import android.app.Application;
import android.content.Context;

import com.ai.ipu.mobile.common.lifecycle.IpuLifeCycleCallback;
import com.ai.ipu.mobile.common.lifecycle.LifeCycleManger;

/**
 * The application named in the manifest: it keeps the application context for static callers
 * and hands every activity's resume and pause to LifeCycleManger.
 */
public class IpuMobileApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		LifeCycleManger.registerLifeCycle(this, new IpuLifeCycleCallback());
	}

	public static Context getContext() {
		return context;
	}
}
