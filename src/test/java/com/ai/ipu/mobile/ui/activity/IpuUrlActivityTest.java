/*
 * Starts the URL activity with various intent extras and checks its top bar, buttons, more menu,
 * floating button and web view callbacks. Activities are built through setup and then idle, so
 * work posted during start has run before checks. Dialog buttons are clicked through clickDialog,
 * activity results are delivered through the shadow activity, and a shared MobileConfig setting is
 * changed by reflection and set back in a finally block.
 */
package com.ai.ipu.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.ui.view.FloatButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IpuUrlActivityTest {

	private static final String URL = "https://example.com/page";

	/**
	 * Extras come in key and value pairs after the fixed url extra.
	 */
	static IpuUrlActivity start(String... extras) {
		Intent intent = new Intent().putExtra("url", URL);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(intent);
	}

	/**
	 * Idling the main looper after setup lets posted start-up work finish before the test reads
	 * views.
	 */
	static IpuUrlActivity start(Intent intent) {
		IpuUrlActivity activity = Robolectric.buildActivity(IpuUrlActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the latest dialog, whose click runs through the main looper. */
	static void clickDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static ShadowWebView web(IpuUrlActivity activity) {
		return shadowOf(activity.getCurrentWebView());
	}

	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void topBarTakesExtrasOrDefaults() {
		IpuUrlActivity styled = start(new Intent().putExtra("url", URL).putExtra("title", "Hello")
				.putExtra("topbarbg", "#112233").putExtra("textcolor", "red").putExtra("iconcolor", "#0000FF")
				.putExtra("isHideIcons", new boolean[]{true, false, true, false}));
		assertEquals(URL, web(styled).getLastLoadedUrl());
		assertEquals("Hello", styled.tvTitle.getText().toString());
		// Colours are parsed with their alpha made opaque: #112233 becomes 0xFF112233 and red
		// becomes 0xFFFF0000.
		assertEquals(0xFF112233, color(styled.topbar));
		assertEquals(0xFFFF0000, styled.tvTitle.getCurrentTextColor());
		assertEquals(0xFF0000FF, styled.btnBack.getCurrentTextColor());
		// With the flags true, false, true, false, back stays visible while close and refresh are
		// hidden.
		assertEquals(View.VISIBLE, styled.btnBack.getVisibility());
		assertEquals(View.INVISIBLE, styled.btnClose.getVisibility());
		assertEquals(View.INVISIBLE, styled.btnRefresh.getVisibility());

		// The title text null is shown as empty, and without colour extras the bar is white with
		// black text.
		IpuUrlActivity plain = start("title", "null");
		assertEquals("", plain.tvTitle.getText().toString());
		assertEquals(0xFFFFFFFF, color(plain.topbar));
		assertEquals(0xFF000000, plain.tvTitle.getCurrentTextColor());
		assertEquals(0xFF000000, plain.btnMore.getCurrentTextColor());
		assertEquals(View.VISIBLE, plain.btnRefresh.getVisibility());
	}

	@Test
	public void backStepsThroughHistoryThenClosesWithSuccess() {
		IpuUrlActivity activity = start();
		web(activity).pushEntryToHistory("https://example.com/a");
		web(activity).pushEntryToHistory("https://example.com/b");
		// With two entries in history the first back goes back in the web view; the second finds
		// no history and closes with SUCCESS_CODE.
		activity.onBackPressed();
		assertEquals(1, web(activity).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(IpuUrlActivity.SUCCESS_CODE, shadowOf(activity).getResultCode());

		IpuUrlActivity clicked = start();
		clicked.btnBack.performClick();
		assertTrue(clicked.isFinishing());
	}

	@Test
	public void refreshAndCloseButtons() throws Exception {
		IpuUrlActivity activity = start();
		activity.btnRefresh.performClick();
		assertEquals(1, web(activity).getReloadInvocations());
		activity.btnClose.performClick();
		assertTrue(activity.isFinishing());

		Field field = MobileConfig.class.getDeclaredField("config");
		field.setAccessible(true);
		Properties config = (Properties) field.get(MobileConfig.getInstance());
		// The shared config is changed through its private Properties, and the finally block sets
		// the flag back so later tests see the refresh button.
		config.setProperty("openUrl_freshBtn_hidden", "true");
		try {
			assertEquals(View.GONE, start().btnRefresh.getVisibility());
		} finally {
			config.setProperty("openUrl_freshBtn_hidden", "false");
		}
	}

	@Test
	public void popupMoreActions() {
		IpuUrlActivity activity = start();
		activity.btnMore.performClick();
		assertTrue(activity.popupMore.isShowing());
		ViewGroup items = (ViewGroup) activity.popupMore.getContentView();

		// Items are clicked by position: share, refresh, copy link, an unimplemented item and
		// close, with close last because it finishes the activity.
		items.getChildAt(0).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(activity.popupMore.isShowing());

		items.getChildAt(1).performClick();
		assertEquals(1, web(activity).getReloadInvocations());
		items.getChildAt(2).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		items.getChildAt(4).performClick();
		assertEquals("暂未实现", ShadowToast.getTextOfLatestToast());
		items.getChildAt(3).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneItemReplacesMoreAndNoneHidesIt() {
		// A single button replaces the more button, taking its label and running its action at
		// once instead of opening the menu.
		IpuUrlActivity one = start("buttons", "copyLink");
		assertEquals("复制链接", one.btnMore.getText().toString());
		one.btnMore.performClick();
		assertFalse(one.popupMore.isShowing());
		ClipboardManager clipboard = (ClipboardManager) one.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// A list of empty names leaves no items, so the more button is hidden.
		IpuUrlActivity none = start("buttons", ",");
		assertEquals(View.INVISIBLE, none.btnMore.getVisibility());
	}

	@Test
	public void withoutTopBarTheFloatingButtonConfirmsClosing() {
		IpuUrlActivity activity = start(new Intent().putExtra("url", URL).putExtra("isShowTopBar", false));
		assertEquals(View.GONE, activity.topbar.getVisibility());
		ViewGroup content = activity.findViewById(android.R.id.content);
		FloatButton button = (FloatButton) content.getChildAt(content.getChildCount() - 1);
		// The button's container spans the full width but is not clickable, so touches beside the
		// button fall through to the page.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, button.getLayoutParams().width);
		assertFalse("touches beside the button reach the page", button.isClickable());
		button.getChildAt(0).performClick();
		assertEquals("返回主应用", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadErrorShowsInlinePageNamingTheUrl() {
		IpuUrlActivity activity = start();
		// The URL and description contain characters that must be escaped in HTML, so the page
		// shows &amp; and &lt;host&gt; instead of the raw text.
		web(activity).getWebViewClient().onReceivedError(activity.getCurrentWebView(), -2, "no <host>", "http://bad/?a&b");
		idle();
		String html = web(activity).getLastLoadData().data;
		assertTrue(html, html.contains("http://bad/?a&amp;b 打开出错") && html.contains("打开出错</h1><p>errorCode:-2")
				&& html.contains("no &lt;host&gt;"));
	}

	@Test
	public void locationIsGrantedOnlyOnOk() {
		IpuUrlActivity activity = start();
		final List<String> granted = new ArrayList<>();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				granted.add(origin + allow + retain);
			}
		};
		WebChromeClient client = web(activity).getWebChromeClient();
		client.onGeolocationPermissionsShowPrompt("https://maps", callback);
		// Refusing leaves the callback uncalled; accepting calls it with allow true and retain
		// false.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(granted.isEmpty());
		client.onGeolocationPermissionsShowPrompt("https://maps", callback);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[https://mapstruefalse]", granted.toString());
	}

	@Test
	public void fileChooserAnswersThePageFromCameraOrGallery() {
		IpuUrlActivity activity = start();
		IpuUrlActivity.CameraWebClient client = (IpuUrlActivity.CameraWebClient) web(activity).getWebChromeClient();
		ShadowActivity shadow = shadowOf(activity);
		final List<Object> answers = new ArrayList<>();
		// Records each answer, null when the chooser gives back no URI, so the order of answers
		// can be checked.
		android.webkit.ValueCallback<Uri[]> page = value -> answers.add(value == null ? null : value[0]);

		// With capture enabled the camera opens; an OK result with no data is answered with the
		// output URI the camera intent carried.
		assertTrue(client.onShowFileChooser(activity.getCurrentWebView(), page, params(true)));
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answers.get(0));

		// Without capture the gallery opens, and the picked URI is answered.
		client.onShowFileChooser(activity.getCurrentWebView(), page, params(false));
		Intent gallery = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, answers.get(1));

		// Cancelling, in the newer callback and in the older openFileChooser, answers null in both
		// cases.
		client.onShowFileChooser(activity.getCurrentWebView(), page, params(false));
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		client.openFileChooser((android.webkit.ValueCallback<Uri>) answers::add, "image/*", "camera");
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("[null, null]", answers.subList(2, answers.size()).toString());
	}

	/**
	 * Only the capture flag varies; the other answers are fixed so the choice between camera and
	 * gallery depends on that flag alone.
	 */
	private static WebChromeClient.FileChooserParams params(final boolean capture) {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[]{"image/*"}; }
			public boolean isCaptureEnabled() { return capture; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	@Test
	public void closeUrlReturnsTheResult() {
		IpuUrlActivity activity = start();
		// The result code and text passed in are what the caller receives.
		activity.closeUrl("done", IpuUrlActivity.ERROR_CODE);
		assertEquals(IpuUrlActivity.ERROR_CODE, shadowOf(activity).getResultCode());
		assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra(IpuUrlActivity.KEY_RESULT));
	}
}
