/*
 * Drives the fingerprint plugin through a page under Robolectric with fingerprint hardware
 * reported present and one finger enrolled. The tests check the answers 0, 1 and 2 that the page
 * callback receives, and the title and visibility of the prompt dialog. Authentication results
 * come either from the shadow fingerprint manager or, for error codes, from the callback that the
 * shadow holds.
 */
package com.ai.ipu.mobile.plugin;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintTest {

	private Page page;
	private ShadowFingerprintManager fingerprints;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		// The shadow is taken from the same service the plugin asks for, so the settings made
		// below are what the plugin sees.
		fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		page = new Page();
	}

	/**
	 * Hands an error code straight to the pending callback, read from a static field of the
	 * shadow, because the shadow offers no public way to report errors.
	 */
	private static void error(int code) throws Exception {
		Field field = ShadowFingerprintManager.class.getDeclaredField("pendingCallback");
		field.setAccessible(true);
		((FingerprintManager.AuthenticationCallback) field.get(null)).onAuthenticationError(code, "error");
	}

	@Test
	public void supportDependsOnHardwareAndEnrolledFingers() {
		page.call("isSupportFingerprintAuthentication");
		assertEquals("0", page.result());
		// With no enrolled finger the support check answers 1, and an authentication request then
		// answers 2 at once instead of showing a prompt.
		fingerprints.setHasEnrolledFingerprints(false);
		page.call("isSupportFingerprintAuthentication");
		assertEquals("1", page.result());
		page.call("fingerprintAuthentication", "title");
		assertEquals("2", page.result());
	}

	@Test
	public void authenticationRetitlesOnMismatchAndAnswersZeroOnSuccess() {
		page.call("fingerprintAuthentication", "请验证", "null", "no_such_icon");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请验证", shadowOf(dialog).getTitle().toString());
		// A failed match leaves the dialog open; pump runs the posted title change before it is
		// read.
		fingerprints.authenticationFails();
		page.pump();
		assertEquals("指纹不匹配", shadowOf(dialog).getTitle().toString());
		fingerprints.authenticationSucceeds();
		// Success answers 0 and dismisses the same dialog.
		assertEquals("0", page.result());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelAnswersOneAndOtherErrorsTwo() throws Exception {
		page.call("fingerprintAuthentication");
		// Cancelling answers 1 and closes the dialog, while another error code, here lockout,
		// answers 2.
		error(FingerprintManager.FINGERPRINT_ERROR_CANCELED);
		assertEquals("1", page.result());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		page.call("fingerprintAuthentication");
		error(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
		assertEquals("2", page.result());
	}
}
