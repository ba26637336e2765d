/*
 * Keeps a static map from each Activity to one Listener and forwards resume and pause events to
 * it. The package-private create, resume and pause methods are the hooks for callers inside this
 * package, and registerLifeCycle attaches a global callback to the Application. An entry stays in
 * the map until removeListner is called.
 */
package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * 生命周期管理类
 */
public class LifeCycleManger {

	/**
	 * 存放当前页面和插件生命周期监听器的关系
	 */
	private static Map<Activity, Listener> listenerMap = new HashMap<>();

	/**
	 * 创建生命周期监听器
	 * 
	 * @param activity 当前页面
	 * @param listener 生命周期监听器
	 */
	public static void createListener(Activity activity, Listener listener) {
		// One listener per activity; a second call replaces the first.
		listenerMap.put(activity, listener);
	}

	/**
	 * 删除生命周期监听器
	 *
	 * @param activity 当前页面
	 * @return 被删除的监听器
	 */
	public static Listener removeListner(Activity activity) {
		// Returns null when the activity had no listener.
		return listenerMap.remove(activity);
	}

	/**
	 * 注册全局生命周期回调函数
	 */
	public static void registerLifeCycle(Application application, IpuLifeCycleCallback lifeCycleCallback) {
		application.registerActivityLifecycleCallbacks(lifeCycleCallback);
	}

	//-----------------------------------------------------------------------------
	// 生命周期包外方法
	//-----------------------------------------------------------------------------

	/**
	 * 创建监听器
	 */
	static void create(Activity activity, Listener listener) {
		createListener(activity, listener);
	}

	/**
	 * 触发恢复事件
	 */
	static void resume(Activity activity) {
		// Activities without a registered listener are ignored.
		Listener listener = listenerMap.get(activity);
		if (listener != null) {
			listener.onResumeEvent(activity);
		}
	}

	/**
	 * 触发停止事件
	 */
	static void pause(Activity activity) {
		Listener listener = listenerMap.get(activity);
		if (listener != null) {
			listener.onPauseEvent(activity);
		}
	}

	//-----------------------------------------------------------------------------
	// 生命周期监听接口
	//-----------------------------------------------------------------------------

	/**
	 * 生命周期管理类的监听器
	 */
	public interface Listener {

		/**
		 * 页面可用时触发
		 *
		 * @param activity 当前页面
		 */
		void onResumeEvent(Activity activity);

		/**
		 * 页面不可用时触发
		 *
		 * @param activity 当前页面
		 */
		void onPauseEvent(Activity activity);
	}
}
