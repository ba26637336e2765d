/*
 * Lets script code change the request host, request path, servlet and resource path, then either
 * restarts the process or refreshes resources in place. setMobileConfig and resetMobileConfig
 * write or clear JsMobileConfig and relaunch the app if a setting changed. The NoRestart variants
 * instead check remote resource versions and, when an update is needed, go through mainHandler to
 * updateRes, which downloads on a worker thread. mainHandler's message codes 0–5 drive the dialogs
 * on the main thread, and each path reports a ChangeTypeEnum code through callback.
 */
package com.ai.ipu.mobile.common.config;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.ai.ipu.mobile.util.Messages;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;

/**
 * Js修改地址
 *
 */

public class MobileJsConfig extends Plugin {

	/**
	 * Built by message 0 and dismissed by message 1. It stays null until the first check.
	 */
	private ProgressDialog checkResProgressDialog;

	/**
	 * Built only in updateRes. Message 2 uses it without a null check, so progress messages expect
	 * updateRes to have run first.
	 */
	private ProgressDialog updateResProgressDialog;

	public enum ChangeTypeEnum {
		/**
		 * Codes sent back to script: "0" means resources are current or were refreshed, "1" means
		 * no setting changed, and "2" means the check or the download failed.
		 */
		SUCCESS("0"), NO_NEED("1"), FAIL("2");

		private String resultCode;

		private ChangeTypeEnum(String resultCode) {
			this.resultCode = resultCode;
		}

		public String getResultCode() {
			return resultCode;
		}

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}
	}

	/**
	 * Bound to the main looper so that callers on other threads can show and dismiss dialogs. The
	 * codes are: 0 shows the check dialog, 1 dismisses it, 2 updates download progress, 3 starts
	 * updateRes, 4 dismisses the download dialog, and 5 offers retry or exit.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				checkResProgressDialog = createCheckVersionProgressDialog();
				checkResProgressDialog.show();
				break;
			case 1:
				if (checkResProgressDialog != null) {
					checkResProgressDialog.dismiss();
				}
				break;
			case 2:
				// Sets the bar to the current download count. Its maximum is
				// ResVersionManager.updateCount, set when the dialog was built.
				updateResProgressDialog.setProgress(TemplateManager.getDownloadCount());
				break;
			case 3:
				updateRes();
				break;
			case 4:
				// UI线程关闭下载资源进度条
				if (updateResProgressDialog != null) {
					updateResProgressDialog.dismiss();
				}
				break;
			case 5:
				// 显示资源更新失败的对话框
				ConfirmDialog dialog = createResUpdateFailedDialog();
				dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
					@Override
					public void okEvent() {
						// 重新下载资源
						updateRes();
					}

					@Override
					public void cancelEvent() {
						// 退出app
						ipumobile.getIpuMobileClient().exitApp();
					}
				});
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	public MobileJsConfig(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * js修改生效，有重新启动
	 */
	public void setMobileConfig(JSONArray params) throws Exception {
		// optString without a default returns "" for a missing index.
		String host = params.optString(0);
		String reqPath = params.optString(1);
		String appPath = params.optString(2);
		String servlet = params.optString(3);
		boolean setHostResult = JsMobileConfig.setJsReqHost(host);
		boolean setReqPathResult = JsMobileConfig.setJsReqPath(reqPath);
		// The result of the resource-path setter is ignored, so changing only appPath never
		// triggers a restart.
		JsMobileConfig.setJsResPath(appPath);
		boolean setServletResult = JsMobileConfig.setJsReqServlet(servlet);

		// 重启app
		if (setHostResult || setReqPathResult || setServletResult) {
			restartApp();
		}
	}

	/**
	 * 恢复js配置，有重新启动
	 */
	public void resetMobileConfig(JSONArray params) throws Exception {
		// A restart happens only when clearJsConfig reports true.
		boolean result = JsMobileConfig.clearJsConfig();
		// 重启app
		if (result) {
			restartApp();
		}
	}

	/**
	 * js修改生效，不重新启动
	 */
	public void setMobileConfigNoRestart(JSONArray params) throws Exception {
		String host = params.optString(0);
		String reqPath = params.optString(1);
		String appPath = params.optString(2);
		String servlet = params.optString(3);
		boolean setHostResult = JsMobileConfig.setJsReqHost(host);
		boolean setReqPathResult = JsMobileConfig.setJsReqPath(reqPath);
		JsMobileConfig.setJsResPath(appPath);
		boolean setServletResult = JsMobileConfig.setJsReqServlet(servlet);
		if (setHostResult || setReqPathResult || setServletResult) {
			// The template base path is rebuilt from the app's sdcard path before versions are
			// checked with the new settings.
			String newBasePath = IpuAppInfo.getSdcardAppPath() + File.separator;
			TemplateManager.initBasePath(newBasePath);
			mainHandler.sendEmptyMessage(0);
			try {
				// 空值处理
				String resKey = MobileSecurity.getResKey();
				// A null key is skipped, which leaves any key already set in TemplateManager as it
				// is.
				if (resKey != null) {
					TemplateManager.initResKey(resKey);
				}
				// 获取需要下载的版本列表
				Map<String, ?> versions = ResVersionManager.getRemoteResVersions();
				if (ResVersionManager.isUpdateResource(versions)) {
					// 更新资源文件
					mainHandler.sendEmptyMessage(1);
					mainHandler.sendEmptyMessage(3);
				} else {
					mainHandler.sendEmptyMessage(1);
					callback(ChangeTypeEnum.SUCCESS.getResultCode());
				}
			} catch (Exception e) {
				// 更新失败后，直接还原默认配置，返回失败
				JsMobileConfig.clearJsConfig();
				mainHandler.sendEmptyMessage(1);
				callback(ChangeTypeEnum.FAIL.getResultCode());
			}
		} else {
			// No setter reported a change, so no version check is made and "1" is returned.
			callback(ChangeTypeEnum.NO_NEED.getResultCode());
		}
	}

	/**
	 * 恢复js配置，不重新启动
	 */
	public void resetMobileConfigNoRestart(JSONArray params) throws Exception {
		boolean result = JsMobileConfig.clearJsConfig();
		if (result) {
			// 显示检查资源进度框
			mainHandler.sendEmptyMessage(0);
			try {
				// 获取需要下载的版本列表
				Map<String, ?> versions = ResVersionManager.getRemoteResVersions();
				if (ResVersionManager.isUpdateResource(versions)) {
					// 更新资源文件
					mainHandler.sendEmptyMessage(1);
					mainHandler.sendEmptyMessage(3);
				} else {
					mainHandler.sendEmptyMessage(1);
					callback(ChangeTypeEnum.SUCCESS.getResultCode());
				}
			} catch (Exception e) {
				// The config was already cleared at the start, so this only closes the dialog and
				// reports "2".
				mainHandler.sendEmptyMessage(1);
				callback(ChangeTypeEnum.FAIL.getResultCode());
			}
		} else {
			callback(ChangeTypeEnum.NO_NEED.getResultCode());
		}
	}

	/**
	 * Starts the launch intent with CLEAR_TOP and then kills this process, so the app comes back
	 * up in a new process that reads the stored settings.
	 */
	public void restartApp() {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 更新资源
	private void updateRes() {
		updateResProgressDialog = createUpdateResProgressDialog();
		// Cancelling the download dialog interrupts the download and kills the app instead of
		// leaving the resources half updated.
		updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TemplateManager.interrupteDownloadResource();
				HintUtil.tip(context, "应用退出,请重新启动");
				MobileOperation.killApp();
			}
		});
		updateResProgressDialog.show();
		// The download runs off the main thread. Progress updates and closing the dialog go
		// through mainHandler.
		IpuThread updateResourceThread = new IpuThread("updateResource") {
			@Override
			protected void execute() throws Exception {
				// 开始下载资源
				TemplateManager.downloadResource(context, mainHandler);
				// UI线程关闭下载资源进度条
				mainHandler.sendEmptyMessage(4);
				// 校验资源更新情况
				if (TemplateManager.getDownloadFailedList() == null) {
					// 更新配置文件到最新地址
					ServerConfig.getInstance().updateConfigMap();
					ServerPageConfig.getInstance().updateConfigMap();
					ServerDataConfig.getInstance().updateConfigMap();
					callback(ChangeTypeEnum.SUCCESS.getResultCode());
				} else {
					// UI线程弹出下载失败对话框
					mainHandler.sendEmptyMessage(5);
				}
			}

			@Override
			protected void error(Exception e) {
				// 更新异常时恢复原始配置，返回失败
				JsMobileConfig.clearJsConfig();
				mainHandler.sendEmptyMessage(4);
				callback(ChangeTypeEnum.FAIL.getResultCode());
			}
		};
		updateResourceThread.start();
	}

	// 下载资源失败对话框
	protected ConfirmDialog createResUpdateFailedDialog() {
		return new ConfirmDialog(context, "提示", "网络不好，资源更新中断，是否重试?", "重试", "取消");
	}

	// 检查资源版本对话框
	protected ProgressDialog createCheckVersionProgressDialog() {
		SimpleProgressDialog checkVersionDialog = new SimpleProgressDialog(context)
				.setMessage("检查资源中……");
		return checkVersionDialog.build();
	}

	// 更新资源对话框
	protected ProgressDialog createUpdateResProgressDialog() {
		SimpleProgressDialog updateResDialog = new SimpleProgressDialog(context)
				.setMessage(Messages.RES_INIT);
		updateResDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum is read when the dialog is built, so it must match the count TemplateManager
		// reports through message 2.
		updateResDialog.getProgressDialog().setMax(ResVersionManager.updateCount);
		updateResDialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
		return updateResDialog.build();
	}
}
