/*
 * A TextView transformation that runs Linkify over the view's text and swaps each web-URL span for
 * a CustomTabLink built with the stored context, leaving other link spans as plain URLSpans; views
 * that are not TextViews get the source text back unchanged.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

public class LinkifyTransformation implements TransformationMethod {
    /**
     * Linkify mask, passed straight to addLinks to choose which kinds of links are found.
     */
    private final int linkMask;
    private Context context;
    public LinkifyTransformation(int linkMask, Context context) {
        this.linkMask = linkMask;
        this.context = context;
    }

    /**
     * Works on the TextView's own text rather than on source: addLinks makes that text spannable,
     * so its spans are the ones edited and returned. If the text is not Spannable afterwards,
     * source is returned untouched.
     */
    public CharSequence getTransformation(CharSequence source, View view) {
        if(view instanceof TextView){
            TextView textView = (TextView) view;
            Linkify.addLinks(textView, linkMask);
            if(textView.getText() != null && textView.getText() instanceof Spannable){
                int end = textView.length();
                Spannable sp = (Spannable) textView.getText();
                URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);

                // replace web links with the app's own link span
                for(int i=spans.length-1; i >= 0; i--) {
                    URLSpan span = spans[i];
                    int start = sp.getSpanStart(span);
                    int iend = sp.getSpanEnd(span);
                    String url = span.getURL();
                    // Only URLs matching Patterns.WEB_URL are swapped, and other spans keep their
                    // URLSpan. The new span covers the same start and end with exclusive edges, so
                    // text typed at either edge is not linked.
                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        sp.removeSpan(span);
                        sp.setSpan(new CustomTabLink(url, context), start, iend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                return sp;
            }
        }
        return source;
    }
    /**
     * Focus changes need no action here.
     */
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int what, Rect rect){}
}
