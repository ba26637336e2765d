package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A button floating over the page's top left corner. It fills its parent but takes only the
 * touches on the button, so the page beside it still gets its own.
 */
public class FloatButton extends FrameLayout {

	private final ImageView button;

	public FloatButton(Window window, Context context, int drawable) {
		super(context);
		button = new ImageView(context);
		button.setImageResource(drawable);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.START));
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}
