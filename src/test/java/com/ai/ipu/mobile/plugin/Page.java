package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Looper;

import com.ai.ipu.mobile.frame.plugin.PluginBridge;
import com.ai.ipu.mobile.ui.activity.IpuUrlActivity;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: a page opened by the program, calling plugins through its bridge as a page does. */
public class Page {

	final ActivityController<IpuUrlActivity> controller;
	final IpuUrlActivity activity;
	private final ShadowWebView web;
	private final List<String> scripts = new ArrayList<>();
	private String last;

	Page() {
		controller = Robolectric.buildActivity(IpuUrlActivity.class, new Intent().putExtra("url", "https://example.com/")).setup();
		activity = controller.get();
		web = shadowOf(activity.getCurrentWebView());
		pump();
	}

	/** Calls the action with these arguments and the page function cb as its callback. */
	void call(String action, Object... args) {
		((PluginBridge) web.getJavascriptInterface(PluginBridge.NAME)).execute(action, new JSONArray(Arrays.asList(args)).toString(), "cb");
	}

	/** Runs the main looper's tasks one by one, keeping each script that the page ran. */
	void pump() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			String js = web.getLastEvaluatedJavascript();
			if (js != null && js != last) {
				scripts.add(js);
				last = js;
			}
		}
	}

	/** Waits until done, running the page's scripts, or the main looper's tasks when page is null. */
	public static void await(Page page, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (page != null) {
				page.pump();
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next script that the page ran. */
	String next() {
		await(this, () -> !scripts.isEmpty());
		return scripts.remove(0);
	}

	/** The result passed to the callback cb by the next script, unescaped. */
	String result() {
		String js = next();
		assertTrue(js, js.startsWith("cb("));
		return "cb(null);".equals(js) ? null : arg(js);
	}

	boolean ranNothing() {
		pump();
		return scripts.isEmpty();
	}

	/** The text of the script's last quoted argument, after the page's unescape. */
	static String arg(String js) {
		Matcher m = Pattern.compile("'([^']*)'\\)[;)]*$").matcher(js);
		assertTrue(js, m.find());
		Matcher esc = Pattern.compile("%u([0-9A-F]{4})|%([0-9A-F]{2})").matcher(m.group(1));
		StringBuilder out = new StringBuilder();
		while (esc.find()) {
			esc.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(
					(char) Integer.parseInt(esc.group(1) != null ? esc.group(1) : esc.group(2), 16))));
		}
		return esc.appendTail(out).toString();
	}
}
