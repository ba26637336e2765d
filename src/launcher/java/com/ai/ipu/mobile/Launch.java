/*
 * Builds an intent from system properties, starts one of two web pages under Robolectric and lets
 * the main looper run. It then prints the page's class, the URL its web view last loaded and a
 * tree of its visible views. start fills and launches; print walks the decor view depth first, one
 * indented line per view.
 */
package com.ai.ipu.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.activity.IpuBrowserActivity;
import com.ai.ipu.mobile.ui.activity.IpuUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a page under Robolectric and prints what its screen shows. Started by the README's
 * command: -Dpage=url (IpuUrlActivity, the default) or -Dpage=browser (IpuBrowserActivity), and
 * the intent's extras as properties: url, title, topbarbg, textcolor, iconcolor, buttons,
 * isShowTopBar, isHideIcons (four true/false words).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		boolean browser = "browser".equals(System.getProperty("page"));
		Intent intent = new Intent();
		// Each of these extras is put even when its property is unset, so the page then gets a
		// null string for it.
		for (String key : new String[]{"url", "title", "topbarbg", "textcolor", "iconcolor", "buttons"}) {
			intent.putExtra(key, System.getProperty(key));
		}
		// Only the exact word false hides the top bar; an unset property or any other value gives
		// true.
		intent.putExtra("isShowTopBar", !"false".equals(System.getProperty("isShowTopBar")));
		String hide = System.getProperty("isHideIcons");
		if (hide != null) {
			// Each comma-separated word becomes one flag; parseBoolean is true only for true in
			// any case, so "true, x,TRUE" gives {true, false, true}.
			String[] words = hide.split(",");
			boolean[] flags = new boolean[words.length];
			for (int i = 0; i < words.length; i++) {
				flags[i] = Boolean.parseBoolean(words[i].trim());
			}
			intent.putExtra("isHideIcons", flags);
		}
		Class<? extends Activity> page = browser ? IpuBrowserActivity.class : IpuUrlActivity.class;
		Activity activity = Robolectric.buildActivity(page, intent).setup().get();
		// Runs what setup posted to the main looper before anything is read or printed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName());
		// The cast needs the started page to implement IIpuMobile.
		System.out.println("web view loaded: " + shadowOf(((IIpuMobile) activity).getCurrentWebView()).getLastLoadedUrl());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped with its whole subtree, as are the status and
		// navigation bar backgrounds.
		if (view.getVisibility() != View.VISIBLE || view.getId() == android.R.id.statusBarBackground
				|| view.getId() == android.R.id.navigationBarBackground) {
			return;
		}
		// An anonymous class has an empty simple name, so its superclass names the line.
		Class<?> type = view.getClass().isAnonymousClass() ? view.getClass().getSuperclass() : view.getClass();
		String line = type.getSimpleName();
		// Ids above 0x7f000000 lie in the app's own resource package, so only those get an entry
		// name.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view.getBackground() instanceof ColorDrawable) {
			line += String.format(" background=#%08X", ((ColorDrawable) view.getBackground()).getColor());
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// The mask drops the alpha byte, so text colours print six hex digits while
			// backgrounds keep all eight.
			line += String.format(" \"%s\" color=#%06X", text.getText(), 0xFFFFFF & text.getCurrentTextColor());
		}
		if (view instanceof ImageButton) {
			line += " image=" + view.getResources().getResourceEntryName(shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId());
		}
		System.out.println(indent + line);
		// A WebView is a ViewGroup, but its children are not printed.
		if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
