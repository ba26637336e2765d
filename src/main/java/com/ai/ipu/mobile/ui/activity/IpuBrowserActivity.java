/*
 * Adds a white navigation bar with back, home and forward image buttons along the bottom of the
 * inherited frameLayout, over the page that OpenUrlActivity shows. onCreate lets the parent build
 * its layout first. createBottomBar then builds the bar and a one-pixel gray divider, and the bar
 * itself is attached last. Back defers to onBackPressed and home finishes the activity. Forward
 * moves the inherited webView ahead only when it has forward history.
 */
package com.ai.ipu.mobile.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.ui.UiTool;

/**
 * 自定义浏览器
 */
public class IpuBrowserActivity extends OpenUrlActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // createBottomBar adds the divider straight to frameLayout, so it must run after
        // super.onCreate has set that field; the bar is added last so it is drawn above earlier
        // children.
        createBottomBar();
        frameLayout.addView(bottomBar);
    }
    private LinearLayout bottomBar;
    ImageButton btnBack;
    ImageButton btnHome;
    ImageButton btnForward;
    private void createBottomBar()
    {
        bottomBar = new LinearLayout(this);
        // Width is the full screen width from UiTool, and the height is a raw 75 pixels rather
        // than a density-scaled size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiTool.getScreenWidth(),75);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(layoutParams);
        bottomBar.setBackgroundResource(android.R.color.white);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView line = new TextView(this);
        FrameLayout.LayoutParams lineLay = new FrameLayout.LayoutParams(UiTool.getScreenWidth(), 1);
        lineLay.gravity = Gravity.BOTTOM;
        // A bottomMargin equal to the bar's 75-pixel height puts the divider directly above the
        // bar, so the two numbers must change together.
        lineLay.bottomMargin = 75;
        line.setBackgroundResource(android.R.color.darker_gray);
        this.frameLayout.addView(line,lineLay);
        
        // All three buttons share one params object, and weight 1 on each splits the spare
        // horizontal space equally among them.
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        childLayoutParams.weight = 1;
        childLayoutParams.gravity = Gravity.CENTER;
        btnBack = new ImageButton(this);
        btnBack.setImageResource(R.drawable.browser_back);
        btnBack.setBackgroundResource(android.R.color.transparent);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        bottomBar.addView(btnBack,childLayoutParams);
        btnHome = new ImageButton(this);
        btnHome.setImageResource(R.drawable.browser_homepage);
        btnHome.setBackgroundResource(android.R.color.transparent);
        btnHome.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Home does not navigate the page; it closes this activity.
                finish();
            }
        });
        bottomBar.addView(btnHome,childLayoutParams);
        btnForward = new ImageButton(this);
        btnForward.setImageResource(R.drawable.browser_forward);
        btnForward.setBackgroundResource(android.R.color.transparent);
        btnForward.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onForwardPressed();
            }
        });
        bottomBar.addView(btnForward,childLayoutParams);
    }
    private void onForwardPressed()
    {
        // Guarded against a null webView; with no forward history the tap is ignored.
        if (null!=webView && webView.canGoForward())
        {
            webView.goForward();
        }
    }
}
