package com.dorvafen.mfsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on that keeps every navigation inside itself.
 */
public class MFWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public MFWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // With no client set, WebView hands link clicks to another app.
        setWebViewClient(new WebViewClient());
    }
}
