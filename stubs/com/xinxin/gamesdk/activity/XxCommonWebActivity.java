/*
 * Stand-in for the login SDK's web page activity (sign-in SDK, not rebuilt): shows the page at its
 * "url" extra in a WebView that carries the H5 bridge as "XxJsBridge" (extra "logoutOnReject").
 */
package com.xinxin.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import game.sdk.ui.login.bridge.JsBridge;

public class XxCommonWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this, webView, getIntent().getBooleanExtra("logoutOnReject", false)), "XxJsBridge");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
