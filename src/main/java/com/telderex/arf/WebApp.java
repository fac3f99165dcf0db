/*
 * Hosts a WebView as the screen's whole content and loads one page built from a string resource
 * and the launching intent's extra.
 */
package com.telderex.arf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web app, whose address is the string web_app_url with the push token appended.
 */
public class WebApp extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        // WebView starts with JavaScript off, so it is enabled before loading for the page's
        // scripts to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the app, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.web_app_url) + getIntent().getStringExtra("_token"));
    }
}
