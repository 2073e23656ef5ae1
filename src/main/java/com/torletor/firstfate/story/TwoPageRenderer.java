package com.torletor.firstfate.story;

import android.content.Context;
import android.os.Handler;

import com.eschao.android.widget.pageflip.PageFlip;

/**
 * Renderer for a landscape surface with two pages. PageFlipView makes it only when the page flip
 * has a second page; it turns the pages one at a time as SinglePageRenderer does.
 */
public class TwoPageRenderer extends SinglePageRenderer {

    public TwoPageRenderer(Context context, PageFlip pageFlip, Handler handler, int pageIndex) {
        super(context, pageFlip, handler, pageIndex);
    }
}
