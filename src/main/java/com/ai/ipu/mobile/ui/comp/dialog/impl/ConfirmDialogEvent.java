package com.ai.ipu.mobile.ui.comp.dialog.impl;

/**
 * What a ConfirmDialog does on its two buttons.
 */
public interface ConfirmDialogEvent {

	void okEvent();

	void cancelEvent();
}
