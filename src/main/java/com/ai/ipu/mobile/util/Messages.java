package com.ai.ipu.mobile.util;

/**
 * Texts shown to the user.
 */
public class Messages {

	public static final String RES_INIT = "正在更新资源……";
}
