/*
 * Opens the keyboard plugin from a page and presses keys through the keyboard activity's own
 * listener, reading each key back from the script the page runs. The first test follows shift,
 * symbols, backspace and close; the second checks random key order and closing on an outside
 * touch. open must run before press or key, since it sets the activity, view and listener fields
 * they use.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileKeyboardTest {

	private final Page page = new Page();
	private KeyboardActivity keyboard;
	private KeyboardView view;
	private KeyboardView.OnKeyboardActionListener keys;

	/**
	 * The started intent is turned into a real KeyboardActivity, and its private listener is read
	 * so keys can be sent without touch events.
	 */
	private Intent open(String extras) throws Exception {
		page.call("openKeyboard", "onKey", extras);
		Intent intent = shadowOf(page.activity).getNextStartedActivity();
		keyboard = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
		view = keyboard.findViewById(R.id.keyboard_view);
		Field field = KeyboardActivity.class.getDeclaredField("listener");
		field.setAccessible(true);
		keys = (KeyboardView.OnKeyboardActionListener) field.get(keyboard);
		return intent;
	}

	private String press(int code) {
		keys.onKey(code, null);
		String js = page.next();
		// Each key press must call the page function named in open, with the text passed through
		// unescape.
		assertTrue(js, js.startsWith("(function(msg){onKey(unescape(msg));})("));
		return Page.arg(js);
	}

	private static Keyboard.Key key(KeyboardView view, String label) {
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.label != null && label.equals(key.label.toString())) {
				return key;
			}
		}
		return null;
	}

	@Test
	public void keysBackspaceShiftAndSymbolsReachThePageFunction() throws Exception {
		Intent intent = open("{\"enablePreview\":false}");
		assertEquals(KeyboardActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(view.isPreviewEnabled());
		assertEquals("q", press(key(view, "q").codes[0]));
		assertEquals("7", press(key(view, "7").codes[0]));
		// The delete code -5 reaches the page as -1.
		assertEquals("-1", press(-5));

		// Code -1 is shift: afterwards the lower-case q key is gone and Q replaces it, and a
		// second shift brings q back.
		keys.onKey(-1, null);
		assertNull(key(view, "q"));
		assertEquals("Q", press(key(view, "Q").codes[0]));
		keys.onKey(-1, null);
		assertEquals("q", press(key(view, "q").codes[0]));

		// Code -2 switches to the symbol keys and back again.
		keys.onKey(-2, null);
		assertEquals("!", press(key(view, "!").codes[0]));
		assertEquals("\\", press(key(view, "\\").codes[0]));
		keys.onKey(-2, null);
		assertNotNull(key(view, "q"));

		// A touch at 5,5 does not close the keyboard unless exitTouchOutside was set; code -3
		// closes it.
		keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(keyboard.isFinishing());
		keys.onKey(-3, null);
		assertTrue(keyboard.isFinishing());
	}

	@Test
	public void randomOrderKeepsEveryKeyOnceAndOutsideTouchCloses() throws Exception {
		Intent intent = open("{\"isRandom\":true,\"exitTouchOutside\":true}");
		assertTrue(intent.getBooleanExtra("random", false));
		assertTrue(view.isPreviewEnabled());
		List<String> labels = new ArrayList<>();
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			// Keys with codes above 32 carry characters; each label must match its code, and
			// sorted labels must spell every digit and letter once, so shuffling lost and
			// duplicated none.
			if (key.codes[0] > 32) {
				assertEquals(String.valueOf((char) key.codes[0]), key.label.toString());
				labels.add(key.label.toString());
			}
		}
		Collections.sort(labels);
		assertEquals("0123456789abcdefghijklmnopqrstuvwxyz", String.join("", labels));

		keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(keyboard.isFinishing());
	}
}
