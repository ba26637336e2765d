/*
 * Wraps one ProgressDialog made for the context. The setters change it in place and return this
 * for chaining. build and getProgressDialog both hand back that same instance without showing it.
 */
package com.ai.ipu.mobile.ui.build.dialog.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds a ProgressDialog.
 */
public class SimpleProgressDialog {

	private final ProgressDialog progressDialog;

	public SimpleProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
	}

	public SimpleProgressDialog setMessage(String message) {
		progressDialog.setMessage(message);
		return this;
	}

	public SimpleProgressDialog setProgressStyle(int style) {
		progressDialog.setProgressStyle(style);
		return this;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public ProgressDialog build() {
		return progressDialog;
	}
}
