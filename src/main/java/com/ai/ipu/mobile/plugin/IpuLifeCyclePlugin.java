/*
 * Lets the page listen for the app moving between foreground and background by registering a
 * LifeCycleManger listener that fires JavaScript events, and removes that listener on request.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;

import com.ai.ipu.mobile.common.lifecycle.LifeCycleManger;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class IpuLifeCyclePlugin extends Plugin {
    public IpuLifeCyclePlugin(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * Resume fires 'onForeGround' and pause fires 'onBackGround'; the page gets "0" right after
     * registering.
     */
    public void addForeBackGroundListner(JSONArray params) {
        LifeCycleManger.createListener(context, new LifeCycleManger.Listener() {
            @Override
            public void onResumeEvent(Activity activity) {
                // The window.IpuMobile check keeps the script from failing on a page that has no
                // IpuMobile object.
                executeJs("window.IpuMobile && IpuMobile.triggerEvent('onForeGround');");
            }

            @Override
            public void onPauseEvent(Activity activity) {
                executeJs("window.IpuMobile && IpuMobile.triggerEvent('onBackGround');");
            }
        });
        callback("0");
    }

    /**
     * Removal is keyed only by the context, and "0" is sent back in every case.
     */
    public void deleteForeBackGroundListner(JSONArray params) {
        LifeCycleManger.removeListner(this.context);
        callback("0");
    }
}
