package com.ai.ipu.mobile.common.fingerprint;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog shown while a fingerprint is checked.
 */
public class FingerprintDialog extends AlertDialog {

	public FingerprintDialog(Context context) {
		super(context);
		setTitle("指纹验证");
		setMessage("请将手指放在指纹传感器上");
	}
}
