/*
 * Builds a non-cancelable alert dialog whose two buttons call the overridable okEvent and
 * cancelEvent, and these forward to an optional ConfirmDialogEvent. The click listeners read the
 * event field only when a button is pressed, so it can be set any time before then. Subclasses can
 * override the two hooks instead.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;

/**
 * A dialog with an OK and a cancel button. OK runs okEvent, cancel runs cancelEvent; both hand
 * on to the ConfirmDialogEvent when one is set.
 */
public class ConfirmDialog {

	private final AlertDialog.Builder builder;
	private ConfirmDialogEvent event;

	public ConfirmDialog(Context context, String title, String message) {
		this(context, title, message, "确定", "取消");
	}

	public ConfirmDialog(Context context, String title, String message, String okText, String cancelText) {
		// With setCancelable(false), back and outside touches do not close the dialog, so the user
		// leaves it through one of the two buttons.
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						okEvent();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelEvent();
					}
				});
	}

	public void setConfirmDialogEvent(ConfirmDialogEvent event) {
		this.event = event;
	}

	public void show() {
		builder.show();
	}

	protected void okEvent() {
		if (event != null) {
			event.okEvent();
		}
	}

	protected void cancelEvent() {
		if (event != null) {
			event.cancelEvent();
		}
	}
}
