/*
 * Shows a full-screen WebView on the URL in the "URL" extra and watches its navigations. The first
 * navigation to the configured callback URL ends the activity with RESULT_OK and that URL's
 * oauth_verifier value as an extra.
 */
package com.torletor.firstfate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import untils.PrefKeys;

/**
 * Twitter sign-in page (the "URL" extra); when it redirects to the app's callback URL, returns its
 * "oauth_verifier".
 */
public class TwitterWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every other URL itself.
                if (!url.startsWith(PrefKeys.callbackUrl)) return false;
                Intent result = new Intent();
                // Null when the callback URL has no oauth_verifier parameter.
                result.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
                setResult(RESULT_OK, result);
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
