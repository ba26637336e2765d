/*
 * Shows an in-app soft keyboard with a letter board and a symbol board, and forwards each keypress
 * to KeyboardConstants.handler as a Message with what 111 and the key text under "character", with
 * backspace sent as "-1". Intent extras read in onCreate choose a shuffled letter layout and
 * whether key previews show. A third extra, read on every touch, lets a touch outside the keyboard
 * close the activity. Shift flips the case of the letter keys in place, and the mode key toggles
 * between the two boards.
 */
package com.ai.ipu.mobile.common.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;

import com.ai.ipu.mobile.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class KeyboardActivity extends Activity {

	private Keyboard qwertyKeyboard, symbolKeyboard;
	private KeyboardView keyboardView;
	/**
	 * True while the symbol board is shown; shift resets it because shift always brings back the
	 * letter board.
	 */
	public boolean isnum =false;
	/**
	 * Current case of the letter keys; changeKey flips it each time shift is pressed.
	 */
	public boolean isupper=false;
	/** 是否随机排序 */
	public static final String KEY_RANDOM = "random";
	/** 是否显示小气泡预览 */
	public static final String KEY_ENABLE_PREVIEW = "preview";
	/** 是否外部点击退出窗口 */
	public static final String KEY_EXIT_OUTSIDE_TOUCH = "exitTouchOutside";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.keyboard);
		qwertyKeyboard = new Keyboard(this, R.drawable.keyboard_qwerty);
		symbolKeyboard = new Keyboard(this, R.drawable.keyboard_symbols);
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(qwertyKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
		// Must run after keyboardView is assigned, since it sets the preview flag on the view and
		// changeOrder redraws it.
		handlerExtras();
	}

	/** 
	 * 处理传递过来的参数 
	*/
	private void handlerExtras() {
		Intent intent = getIntent();
		boolean randomOrder = intent.getBooleanExtra(KEY_RANDOM, false);
		if (randomOrder) {
			// Only the letter board is reordered; the symbol board keeps its layout.
			changeOrder();
		}
		// Previews stay on when the extra is absent.
		boolean enablePreview = intent.getBooleanExtra(KEY_ENABLE_PREVIEW, true);
		keyboardView.setPreviewEnabled(enablePreview);
	}
	
	
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		public void swipeUp() {
		}
		public void swipeRight() {
		}
		public void swipeLeft() {
		}
		public void swipeDown() {
		}
		public void onText(CharSequence text) {
		}
		public void onRelease(int primaryCode) {
		}
		public void onPress(int primaryCode) {
		}
		public void onKey(int primaryCode, int[] keyCodes) {		    
			if(primaryCode == Keyboard.KEYCODE_CANCEL){//关闭
				finish();
			}else if(primaryCode == Keyboard.KEYCODE_DELETE){//退格
				Bundle bundle = new Bundle();
				Message msg = new Message();
				msg.what = 111;
				bundle.putString("character", "-1");
				msg.setData(bundle);
				KeyboardConstants.handler.sendMessage(msg);
			}else if(primaryCode == Keyboard.KEYCODE_SHIFT){//大小写
				// changeKey edits the Key objects of qwertyKeyboard; setting the board again
				// redraws the new labels and also leaves the symbol board if it was showing.
				changeKey();
				keyboardView.setKeyboard(qwertyKeyboard);
				isnum = false;
			}else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE){//切换到数字键
				// isnum records which of the two boards is shown.
				if(isnum){
					isnum = false;
					keyboardView.setKeyboard(qwertyKeyboard);
				}else{
					isnum = true;
					keyboardView.setKeyboard(symbolKeyboard);
				}
			}else{//正常输入
				Bundle bundle = new Bundle();
				Message msg = new Message();
				msg.what = 111;
				bundle.putString("character", Character.toString((char) primaryCode));
				msg.setData(bundle);
				KeyboardConstants.handler.sendMessage(msg);
			}
										
		}

	};
	

	/**
	 * 切换大小写
	 */
	private void changeKey() {
		List<Key> keylist = qwertyKeyboard.getKeys();
		// 查找大小写键替换内容
		if (isupper) {
			isupper = false;
			for (Key key : keylist) {
				// Label and first code move together by 32, the ASCII gap between cases, so 'A'
				// (65) becomes 'a' (97) and the sent character matches the label.
				if (key.label != null&& isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0]+32;
				}
			}
		} else {
			isupper = true;
			for (Key key : keylist) {
				//大写英文字母在ASCII值的32位小写字母，从-32就是变成了大写
				if (key.label != null&& isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0]-32;
				}
			}
		}
	}
	
	/**
	 * 随机乱序
	 */
	private void changeOrder() {
		List<Key> keylist = qwertyKeyboard.getKeys();
		Random random = new Random();
		// One offset is used for every letter, so the alphabet is rotated, not shuffled: with
		// offset 3, 'a' (97) maps to 0+3 and becomes 'd', and 'x' maps to (23+3)%26=0 and becomes
		// 'a'.
		int NUM = 26;
        int random_num = random.nextInt(NUM);
        char[] result = {};
        // Digits get their own shuffle; the key for '7' (code 55) takes index 7 of the shuffled
        // list.
        List<Character> list = Arrays.asList('1','2','3','4','5','6','7','8','9','0');
        Collections.shuffle(list);
		for (Key key : keylist) {
			int code = key.codes[0];
			// Subtracting 65 or 97 keeps each letter in its own case while it rotates.
			if (Character.isUpperCase(code)) {
                code = code - 65;
                code = (code + random_num)%NUM;
                code = code +65;
				key.label = String.valueOf((char)code);
                key.codes[0] = code;

			}else if (Character.isLowerCase(code)){
                code = code - 97;
                code = (code + random_num)%NUM;
                code = code +97;
                key.label = String.valueOf((char)code);
                key.codes[0] = code;

            }else if (Character.isDigit(code)){
			    int i = code - 48;
                Character ch = list.get(i);
			    key.codes[0] = ch;
			    key.label= ch.toString();

            }
		}
		// Key labels changed in place, so the view must be told to redraw.
		keyboardView.invalidate();


	}
	/**
	 * 判断随机键盘上的value是否在26个字母中
	 */
	private boolean isword(String str){
	    // True when the lowercased text appears in the alphabet string, so one letter of either
	    // case passes.
	    String wordstr = "abcdefghijklmnopqrstuvwxyz";
	    if(wordstr.indexOf(str.toLowerCase())>-1){
	        return true;
	    }
	    return false;
	    
	}
	
	/** 
	 * 对外部点击事件进行处理 
	 * */
	public boolean onTouchEvent(MotionEvent event) {
		// Read on each touch; when false or absent, the touch goes to the default Activity
		// handling.
		boolean pressExit = getIntent().getBooleanExtra(KEY_EXIT_OUTSIDE_TOUCH, false);
		if (!pressExit) {
			return super.onTouchEvent(event);
		}
		// Only the press finishes the activity; false reports the event as not handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		return false;
	}

}
