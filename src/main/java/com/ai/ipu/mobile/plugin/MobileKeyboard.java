/*
 * Opens the native KeyboardActivity for the page and forwards each key typed to a JavaScript
 * function the page names. openKeyboard records that function name, publishes this plugin's
 * handler through KeyboardConstants and builds the intent from optional JSON options. The handler
 * turns each message with code 111 into a call of the named function with the typed character.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.keyboard.KeyboardConstants;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地键盘插件.
 *
 */
public class MobileKeyboard extends Plugin {
    /**
     * Request code passed to startActivityForResult when opening the keyboard.
     */
    private static final int KEYBOARD_REQUEST_CODE = 0x01;

    /**
     * Name of the page's JavaScript function; each openKeyboard overwrites it, so keys always go
     * to the latest one.
     */
    String functionName = "";

    public MobileKeyboard(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void openKeyboard(JSONArray param) throws Exception {
        this.functionName = param.getString(0);
        // With no second parameter this is null and the intent carries no extras.
        String extras = param.optString(1, null);
        Intent intent;
        // Static, so the handler of the most recent openKeyboard call receives keys, whichever
        // plugin instance opened the keyboard.
        KeyboardConstants.handler = handler;											//保存句柄
        intent = new Intent(context, KeyboardActivity.class);
        // Missing keys take defaults: preview true, random layout false, closing on an outside
        // touch false.
        if (extras != null) {
            //设置预览框
            try {
                JSONObject json = new JSONObject(extras);
                boolean showPreview = json.optBoolean("enablePreview", true);
                intent.putExtra("preview", showPreview);
                //是否随机键盘
                boolean isRandom = json.optBoolean("isRandom", false);
                intent.putExtra("random", isRandom);
                //点击区域外，是否隐藏键盘
                boolean exitOutside = json.optBoolean("exitTouchOutside", false);
                intent.putExtra("exitTouchOutside", exitOutside);
            } catch (Exception e) {
                //ignore
            }
        }
        startActivityForResult(intent, KEYBOARD_REQUEST_CODE);
    }

    /**
     * Created when the plugin is constructed, so it delivers on that thread's Looper.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            super.handleMessage(msg);

            // Only code 111 is handled; other messages are ignored after the base handling.
            if (msg.what == 111) {
                Bundle data = msg.getData();
                String character = data.getString("character");

                // The name is put into the script unchanged, while the character is escaped and
                // decoded again in the page with unescape.
                String callback = "(function(msg){" + functionName + "(unescape(msg));})";
                String ret = callback + "('" + EscapeUnescape.escape(character) + "')";
                ipumobile.getCurrentWebView().executeJs(ret);
            }
        }

    };
}
