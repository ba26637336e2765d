package com.ai.ipu.mobile.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Glide's file cache. Both calls block: run them off the UI thread.
 */
public class GlideUtil {

	/** The cached file of the URL, downloaded first when it is not cached. */
	public static File getFile(Context context, String url) throws Exception {
		return Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
	}

	/** Empties Glide's disk cache. */
	public static void clearCache(Context context) {
		Glide.get(context).clearDiskCache();
	}
}
