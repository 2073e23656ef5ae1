/*
 * Link span that keeps URLSpan's click and colour styling but switches off the underline once the
 * superclass has set its drawing state.
 */
package com.torletor.firstfate;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderlineLinkSpan extends URLSpan {

    public NoUnderlineLinkSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
