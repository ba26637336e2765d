/*
 * Registered by IpuMobileApplication, this callback forwards only resume and pause to
 * LifeCycleManger's static methods.
 */
package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands every activity's resume and pause to LifeCycleManger's listeners.
 */
public class IpuLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityResumed(Activity activity) {
		LifeCycleManger.resume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LifeCycleManger.pause(activity);
	}

	/**
	 * Creation, start, stop, state saving and destruction reach LifeCycleManger from nowhere in
	 * this class.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
