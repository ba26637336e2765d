package com.ai.ipu.mobile.common.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * Plugin for fingerprint checks. Results go back through callback: "0" for success, "1" or "2"
 * otherwise.
 */
public class FingerPrint extends Plugin {

	private CancellationSignal mCancellationSignal;
	private FingerprintDialog dialog; 
	private Toast toast;
	private FingerprintManagerCompat manager;

	public FingerPrint(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	/**
	 * 方法说明：判断是否支持指纹识别
	 */
	private boolean isFinger(){
		// True only on API 23 or later, with fingerprint hardware and at least one enrolled
		// fingerprint. It also sets manager, which startListening needs, so it must run first.
		//android6.0以下不支持指纹功能
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return false;
		}
		manager = FingerprintManagerCompat.from(context);
		if (!manager.isHardwareDetected()){
			return false;
		}
		if (!manager.hasEnrolledFingerprints()){
			return false;
		}
		return true;
	}

	protected void startListening(FingerprintManagerCompat.CryptoObject cryptoObject){
		// A new signal for each scan, so stopFingerPrint cancels only the current one.
		mCancellationSignal = new CancellationSignal();
		manager.authenticate(cryptoObject, 0, mCancellationSignal, mAuthenticationCallback, null);
	}
	private FingerprintManagerCompat.AuthenticationCallback mAuthenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			Log.d(TAG,""+errMsgId+":"+errString);
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// The framework's cancel code is reported as "1". Dismissing the dialog
			// cancels the scan, so a dismiss also ends up here. Any other error is reported as
			// "2".
			if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
				callback("1");
			}else{
				callback("2");
			}
		}
		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			if (toast != null){
				toast.cancel();
			}
			// The previous toast is cancelled first, so quick hints replace one another instead of
			// queuing.
			toast = Toast.makeText(context,""+helpMsgId+":"+helpString,Toast.LENGTH_SHORT);
			toast.show();
        }

		@Override
		public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			callback("0");
		}

		@Override
		public void onAuthenticationFailed() {
			// A mismatch does not end the scan. The title change is posted to mHandler, so the
			// dialog is only touched from the handler's thread.
			mHandler.sendEmptyMessage(1);
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && dialog != null && dialog.isShowing()){
				dialog.setTitle("指纹不匹配");
			}
		}
	};


	/**
	 * 方法说明：指纹认证对外接口
	 *
	 * @param   param [0]title [1]message [2]icon
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void fingerprintAuthentication(JSONArray param){
		if (isFinger()){
			String title = param.optString(0);
			String message = param.optString(1);
			String icon = param.optString(2);
			dialog = new FingerprintDialog(context);
			// optString gives "" for a missing entry, and a JSON null can arrive as the text
			// "null". Both keep the dialog's default, as does an icon with no drawable.
			if (title != null && !"null".equals(title) && !"".equals(title)){
				dialog.setTitle(title);
			}
			if (message != null && !"null".equals(message) && !"".equals(message)){
				dialog.setMessage(message);
			}
			if (icon != null && !"null".equals(icon) && !"".equals(icon) && getResource(icon) != 0){
				dialog.setIcon(context.getDrawable(getResource(icon)));
			}
			//对话框关闭时，断开指纹扫描连接
			dialog.setCancelable(false);
			// The dialog cannot be cancelled by the user, so it closes only through the dismiss
			// calls in this class. Each of those stops the scan through this listener.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.d(TAG,"dialogdismiss");
					stopFingerPrint();
				}
			});
			dialog.show();
			startListening(null);
		}else{
			// An unsupported device is reported with "2", the same as a scan error.
			callback("2");
		}
	}

	/**
	 * 方法说明：判断是否支持指纹识别(对外接口)
	 */
	public void isSupportFingerprintAuthentication(JSONArray param){
		if (isFinger()){
			callback("0");
		}else{
			// Here an unsupported device gives "1", not "2" as in fingerprintAuthentication.
			callback("1");
		}
	}

	/**
	 * 方法说明：断开指纹扫描连接
	 */
	private void stopFingerPrint(){
		if (mCancellationSignal != null) {
			mCancellationSignal.cancel();
		}
	}

	@Override
	public void error(String message) {
		super.error(message);
		//弹出错误信息时关闭对话框，对话框关闭时会断开扫描连接
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * 方法说明：根据传入的图片名获取图标ID
	 */
	public int getResource(String imageName) {
		Context ctx = context.getBaseContext();
		// Returns 0 when the app package has no drawable with that name.
		return context.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName());
	}
}
