package com.ai.ipu.mobile.ui.layout;

import android.view.ViewGroup;

public class ConstantParams {

	/**
	 * Layout params of the given class that fill the parent's width, and its height too when
	 * fillHeight is true (else the height wraps the content).
	 */
	public static <T extends ViewGroup.LayoutParams> T getFillParams(Class<T> clazz, boolean fillHeight) {
		int height = fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		try {
			return clazz.getConstructor(int.class, int.class).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(clazz.getName() + " has no (width, height) constructor", e);
		}
	}
}
