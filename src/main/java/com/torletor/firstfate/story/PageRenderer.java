package com.torletor.firstfate.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.eschao.android.widget.pageflip.PageFlip;

/**
 * Base class for page renderers. The constructor registers the renderer with pageFlip through
 * setListener(this), and release clears it with setListener(null).
 */
public abstract class PageRenderer implements com.eschao.android.widget.pageflip.OnPageFlipListener
{
    PageFlip pageFlip;
    Canvas             canvas;
    Context            context;
    Handler            handler;

    int pageIndex;
    // 0: finger down or moving, 1: animating after release, 2: page at rest
    int state;

    Bitmap             frontBitmap;
    Bitmap             backBitmap;

    static int pageCount = StoryImageCache.selectedPaths.size();



    public PageRenderer(Context context, PageFlip pageFlip,
            Handler handler, int pageIndex) {
        this.context = context;
        this.pageFlip = pageFlip;
        this.pageIndex = pageIndex;
        // Every new renderer starts at rest.
        this.state = 2;
        this.canvas = new Canvas();
        this.pageFlip.setListener(this);
        this.handler = handler;
        // pageCount is static and shared by all renderers. It is refreshed from selectedPaths on
        // every construction, so it follows the current selection.
        this.pageCount = StoryImageCache.selectedPaths.size();
    }

    /**
     * This uses scaledDensity, so sizes follow the user's font scale; for example, 16 at a
     * scaledDensity of 2.0 gives 32 px.
     */
    protected int dpToPx(int value){
        return (int) (value
                * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    abstract void updateFrame();

    abstract boolean onFlipMessage(int message);

    public boolean onTouchDown(float x, float y){
        this.state = 0;
        return true;
    }

    public boolean onTouchUp(float x, float y){
        // The state moves to 1 only when pageFlip.animating() is true; otherwise the state is unchanged
        // and no redraw is requested.
        if(pageFlip.animating()){
            this.state = 1;
            return true;
        }
        return false;
    }

    /**
     * Will be called in gl thread when screen size is changed.
     *
     * @param width
     *            is width of screen
     * @param height
     *            is height of screen
     */
    abstract void onSizeChanged(int width, int height);

    public void release(){
        if(this.frontBitmap != null){
            this.frontBitmap.recycle();
            this.frontBitmap = null;
        }

        pageFlip.setListener(null);
        this.canvas = null;
        this.backBitmap = null;
    }
}
