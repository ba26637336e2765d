/*
 * Starts the browser page and the plain URL page with a fixed address and drives their buttons and
 * web view client through Robolectric's web view shadow. History is simulated by pushing entries,
 * and the counts of back and forward calls show what each button did.
 */
package com.ai.ipu.mobile.ui.activity;

import android.content.Intent;
import android.webkit.SslErrorHandler;

import com.ai.ipu.mobile.ui.CustUrlWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IpuBrowserActivityTest {

	private static <T extends OpenUrlActivity> T start(Class<T> page) {
		return Robolectric.buildActivity(page, new Intent().putExtra("url", "https://example.com/")).setup().get();
	}

	@Test
	public void bottomBarGoesBackHomeAndForward() {
		IpuBrowserActivity activity = start(IpuBrowserActivity.class);
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals("https://example.com/", web.getLastLoadedUrl());
		web.pushEntryToHistory("https://example.com/a");
		web.pushEntryToHistory("https://example.com/b");

		// The second pushed entry is current, so forward does nothing; after one back, forward
		// runs.
		activity.btnForward.performClick();
		assertEquals(0, web.getGoForwardInvocations());
		activity.btnBack.performClick();
		assertEquals(1, web.getGoBackInvocations());
		activity.btnForward.performClick();
		assertEquals(1, web.getGoForwardInvocations());
		assertFalse(activity.isFinishing());
		activity.btnHome.performClick();
		assertTrue(activity.isFinishing());

		// With no history, back closes the page.
		IpuBrowserActivity fresh = start(IpuBrowserActivity.class);
		fresh.btnBack.performClick();
		assertTrue(fresh.isFinishing());
	}

	@Test
	public void openUrlPageCancelsCertificateErrors() {
		OpenUrlActivity activity = start(OpenUrlActivity.class);
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals("https://example.com/", web.getLastLoadedUrl());
		assertTrue(web.getWebViewClient() instanceof CustUrlWebViewClient);
		final boolean[] cancelled = {false};
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		};
		// A null error is enough here, since only the handler's cancel call is checked.
		web.getWebViewClient().onReceivedSslError(activity.webView, handler, null);
		assertTrue(cancelled[0]);
	}
}
