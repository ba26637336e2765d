/*
 * Calls several plugin actions through a page and checks what they answer or do: app detection,
 * clipboard copying, foreground and background events, and file choosing. Installed packages, the
 * clipboard and activity results come from Robolectric shadows. Each test makes its own page, and
 * chooseFile also registers a content provider so content URIs can be turned into file paths.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	@Test
	public void detectAppsAnswersTheInstalledOnes() {
		Page page = new Page();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.mail";
		shadowOf(page.activity.getPackageManager()).installPackage(info);
		// The list is split on commas and trimmed, so only the installed package comes back; when
		// none is installed the answer is an empty string.
		page.call("detectApps", "com.example.mail, com.example.none");
		assertEquals("com.example.mail", page.result());
		page.call("detectApps", "com.example.none");
		assertEquals("", page.result());
	}

	@Test
	public void copyToClipboardEchoesTheContentAndRefusesJsonWithoutType() throws Exception {
		Page page = new Page();
		// The content has non-ASCII text and single quotes, so the answer checks that the escaping
		// in the script survives.
		page.call("copyContentToClipBoard", new JSONObject().put("type", 1).put("content", "复制 'me'").toString());
		assertEquals("复制 'me'", page.result());
		ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制 'me'", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Without type the JSON lookup fails: its message is shown as a toast and the page gets no
		// callback.
		page.call("copyContentToClipBoard", "{\"content\":\"x\"}");
		page.pump();
		assertEquals("No value for type", ShadowToast.getTextOfLatestToast());
		assertTrue(page.ranNothing());
	}

	@Test
	public void lifeCycleListenerTellsThePageOfPauseAndResume() {
		Page page = new Page();
		page.call("addForeBackGroundListner");
		assertEquals("0", page.result());
		page.controller.pause();
		// Once the listener is added, each pause and resume makes the page trigger the matching
		// event; after removal neither does.
		assertTrue(page.next().contains("triggerEvent('onBackGround')"));
		page.controller.resume();
		assertTrue(page.next().contains("triggerEvent('onForeGround')"));

		page.call("deleteForeBackGroundListner");
		assertEquals("0", page.result());
		page.controller.pause().resume();
		assertTrue(page.ranNothing());
	}

	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
			cursor.addRow(new Object[]{"/sdcard/files" + uri.getPath()});
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void chooseFileAnswersWithThePathsOfTheChosenFiles() {
		Robolectric.setupContentProvider(Media.class, "media.test");
		Page page = new Page();
		ShadowActivity shadow = shadowOf(page.activity);
		page.call("chooseFile", "image/*", true);
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		// A file URI is answered with its own path, while a content URI is looked up through the
		// provider.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
		assertEquals("/sdcard/a.txt", page.result());

		page.call("chooseFile");
		picker = shadow.getNextStartedActivity();
		assertEquals("*/*", picker.getType());
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/b.png")));
		assertEquals("/sdcard/files/b.png", page.result());

		page.call("chooseFile");
		Intent several = new Intent();
		ClipData clip = ClipData.newRawUri("", Uri.parse("content://media.test/c"));
		clip.addItem(new ClipData.Item(Uri.parse("content://media.test/d")));
		several.setClipData(clip);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, several);
		// Several chosen items come as clip data and are answered as a JSON array, with slashes
		// escaped as JSON allows.
		assertEquals("[\"\\/sdcard\\/files\\/c\",\"\\/sdcard\\/files\\/d\"]", page.result());

		page.call("chooseFile");
		// A cancelled pick sends nothing back to the page.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(page.ranNothing());
	}
}
