package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container that holds a page's web view.
 */
public class FlipperLayout extends FrameLayout {

	public FlipperLayout(Context context) {
		super(context);
	}
}
