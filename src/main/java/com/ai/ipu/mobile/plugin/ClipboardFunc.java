/*
 * Copies text from the page to the system clipboard as plain text and answers the page with the
 * copied text, or with "Copy Failed" on error.
 */
package com.ai.ipu.mobile.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardFunc extends Plugin {

    private static final String TAG = ClipboardFunc.class.getName();

    public ClipboardFunc(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * params[0] must be a JSON string such as {"type":1,"content":"abc"}; bad JSON or a missing
     * key throws JSONException to the caller instead of going through error().
     */
    public void copyContentToClipBoard(JSONArray params) throws JSONException {
        String jsonData = params.getString(0);

        JSONObject data = new JSONObject(jsonData);
        // Not used further, but getInt still throws if "type" is absent or not a number, so the
        // key is required.
        @SuppressWarnings("unused")
        int type = data.getInt("type");
        String content = data.getString("content");
        copyContentToClipBoard(content);
    }

    /**
     * 将内容，复制到粘切板
     *
     * @param content 内容
     */
    private void copyContentToClipBoard(String content) {
        // Failures from the clipboard service are reported through error() and logged instead of
        // being thrown.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", content);
            clipboardManager.setPrimaryClip(clipData);
            // On success the page receives exactly the text that was copied.
            callback(content);
        } catch (Exception e) {
            error("Copy Failed");
            Log.e(TAG, e.getMessage());
        }
    }
}
