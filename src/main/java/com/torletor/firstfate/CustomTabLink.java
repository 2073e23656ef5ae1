/*
 * A clickable text span that opens its URL in a custom tab with default settings, using the
 * context given at construction rather than the clicked view's context.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * A link that opens its URL in a custom tab.
 */
public class CustomTabLink extends URLSpan {
    private final Context context;

    public CustomTabLink(String url, Context context) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(getURL()));
    }
}
