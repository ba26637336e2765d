/*
 * Keeps the base IpuWebViewClient behaviour, built from the given IIpuMobile and IWebViewEvent,
 * but answers every SSL certificate error by cancelling the request, so such pages do not load.
 */
package com.ai.ipu.mobile.ui;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

public class CustUrlWebViewClient extends IpuWebViewClient
{

    public CustUrlWebViewClient(IIpuMobile ipumobile, IWebViewEvent event)
    {
        super(ipumobile, event);
        
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // 证书校验失败时不继续加载
        handler.cancel();
    }
}
