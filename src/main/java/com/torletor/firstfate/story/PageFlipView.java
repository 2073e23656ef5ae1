/*
 * Shows a page-flip book on an OpenGL surface that is drawn only when a frame is requested, acting
 * as its own GLSurfaceView renderer around one PageFlip engine and one PageRenderer. Touch calls
 * (startDrag, handleTouch, startFlip) feed PageFlip and set the renderer's state. Each drawn frame
 * sends message 1 to handler, which lets the renderer move on and asks for another frame while a
 * flip is running. renderLock guards renderer against being used on one thread while another
 * replaces it. The renderer switches between single-page and two-page kinds on size or mode
 * changes and keeps the current page index.
 */
package com.torletor.firstfate.story;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.eschao.android.widget.pageflip.PageFlipException;
import com.eschao.android.widget.pageflip.PageFlip;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageFlipView extends GLSurfaceView
        implements GLSurfaceView.Renderer
{
    /**
     * Flip animation length in milliseconds, read from the "Duration" preference (default 1000);
     * each startFlip passes it to onFingerUp, so a change affects only later flips.
     */
    int       animateDuration;

    /**
     * Page index given to the first renderer; pages count from 1, which SinglePageRenderer treats
     * as the first page.
     */
    int pageNumber;

    /**
     * Receives the per-frame messages that renderers post from updateFrame; each renderer keeps
     * the same instance.
     */
    Handler    handler;
    PageFlip   pageFlip;

    PageRenderer            renderer;

    /**
     * Held around every read or replacement of renderer, because onDrawFrame and onSurfaceChanged
     * run on the GL render thread while touch calls and handler messages arrive on other threads.
     */
    ReentrantLock renderLock;

    public PageFlipView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Must run before the renderer is built below, since the renderer keeps a reference to
        // handler.
        createHandler();

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        animateDuration = pref.getInt("Duration", 1000);
        // Mesh density preference, default 10 pixels; it is applied to pageFlip once here.
        int pixelsOfMesh = pref.getInt("MeshPixels", 10);
        // Defaults to true, so auto page mode is enabled unless the preference says otherwise.
        boolean isPageMode = pref.getBoolean("PageMode", true);

        pageFlip = new PageFlip(context);
        pageFlip.setSemiPerimeterRatio(0.8f);
        pageFlip.setShadowWidthOfFoldEdges(5, 20, 0.3f);
        pageFlip.setShadowWidthOfFoldBase(5, 25, 0.4f);
        pageFlip.setPixelsOfMesh(pixelsOfMesh);
        pageFlip.enableClickToFlip(true);
        pageFlip.setWidthRatioOfClickToFlip(0.4f);
        pageFlip.setShadowColorOfFoldEdges(0.1f, 0.2f, 0.5f, 1.0f);
        pageFlip.enableAutoPage(isPageMode);

        // GLSurfaceView requires the client version to be set before setRenderer is called.
        setEGLContextClientVersion(2);

        pageNumber = 1;
        renderLock = new ReentrantLock();
        renderer = new SinglePageRenderer(context, pageFlip, handler,
                pageNumber);
        setRenderer(this);
        // Must follow setRenderer; with WHEN_DIRTY a frame is drawn only after requestRender,
        // which is why the handler asks for the next frame itself.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void createHandler(){
        // The no-argument Handler binds to the Looper of the thread that constructs the view.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    // Message 1 comes from updateFrame with arg1 set to the renderer state; a
                    // frame is requested only when onFlipMessage returns true, so frames keep
                    // chaining while a flip runs.
                    case 1:
                        try{
                            renderLock.lock();
                            if(renderer != null && renderer.onFlipMessage(
                                    msg.arg1)){
                                requestRender();
                            }

                        } finally {
                            renderLock.unlock();
                        }
                        break;
                }
            }
        };
    }
    
    public void setPageMode(boolean isSinglePage) {
        // The renderer swap runs only when enableAutoPage(isSinglePage) returns true. The
        // replacement is sized with getSurfaceWidth() and getSurfaceHeight().
        if(pageFlip.enableAutoPage(isSinglePage)){

            try{
                renderLock.lock();
                // Read under the lock so the replacement renderer continues at the same page.
                int pageNumber = renderer.getPageIndex();

                if(pageFlip.getSecondPage() != null
                    && renderer instanceof SinglePageRenderer){
                    renderer.release();
                    renderer = new TwoPageRenderer(getContext(), pageFlip,
                        handler, pageNumber);
                    renderer.onSizeChanged(pageFlip.getSurfaceWidth(),
                        pageFlip.getSurfaceHeight());
                }
                else if(pageFlip.getSecondPage() == null
                    && renderer instanceof TwoPageRenderer){
                    renderer.release();
                    renderer = new SinglePageRenderer(getContext(), pageFlip,
                        handler, pageNumber);
                    renderer.onSizeChanged(pageFlip.getSurfaceWidth(),
                        pageFlip.getSurfaceHeight());
                }

                // Requested even when no swap happened, because enableAutoPage accepted the new
                // mode.
                requestRender();

            } finally {
                renderLock.unlock();
            }

        }

    }
    
    /** Whether two pages are shown side by side (auto page mode). */
    public boolean isAutoPage() {
        return pageFlip.isAutoPage();
    }

    public boolean isAnimating() {
        return pageFlip.isAutoPage();
    }
    
    public void startDrag(float x, float y){
        // The drag starts only when no animation is running and a first page exists.
        if(!pageFlip.isAnimating()){
            if(pageFlip.getFirstPage() != null){
                pageFlip.onFingerDown(x, y);
            }
        }
    }

    /**
     * While isAnimating() is true, touches are ignored. When canAnimate(x, y) holds, the touch is
     * handled as a release and starts a flip. Otherwise, when onFingerMove(x, y) holds, it is
     * forwarded as a touch down.
     */
    public void handleTouch(float x, float y) {
        if(!pageFlip.isAnimating()){
            if(pageFlip.canAnimate(x, y)){
                // startFlip checks isAnimating again before it hands the release to PageFlip.
                startFlip(x, y);
            }
            else if(pageFlip.onFingerMove(x, y)){
                try{
                    renderLock.lock();
                    // onTouchDown puts the renderer into state 0, the drag state, and returns
                    // true.
                    if(renderer != null && renderer.onTouchDown(x, y)){
                        requestRender();
                    }
                } finally {
                    renderLock.unlock();
                }
            }

        }
    }

    /**
     * Start to flip
     * @param x, y x and y coordination
     */
    public void startFlip(float x, float y) {
        if(!pageFlip.isAnimating()){
            // This must come before onTouchUp, which reads pageFlip.animating() to decide whether
            // the renderer enters state 1.
            pageFlip.onFingerUp(x, y, animateDuration);
            try{
                renderLock.lock();
                if(renderer != null && renderer.onTouchUp(x, y)){
                    requestRender();
                }
            } finally {
                renderLock.unlock();
            }
        }
    }
    
    public int getAnimateDuration() {
        return animateDuration;
    }
    
    public int getPixelsOfMesh() {
        // Read from pageFlip, so it reflects the value applied in initView, not the stored
        // preference.
        return pageFlip.getPixelsOfMesh();
    }

    /**
     * Set animation duration in millisecond
     * @param duration animation duration
     */
    public void setAnimateDuration(int duration) {
        animateDuration = duration;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try{
            // Runs on the render thread; the lock keeps setPageMode or onSurfaceChanged from
            // swapping renderer mid-frame.
            renderLock.lock();
            if(renderer != null){
                renderer.updateFrame();
            }
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        try {
            renderLock.lock();
            // Runs before the renderer choice below, which then reads getSecondPage().
            pageFlip.onSurfaceChanged(width, height);

            int pageNumber = this.renderer.getPageIndex();
            // The two-page renderer is used only when the surface is wider than tall and
            // getSecondPage() is non-null; any other case falls back to the single-page renderer.
            // The old renderer is released before it is replaced.
            if(pageFlip.getSecondPage() != null && width > height){
                if(!(this.renderer instanceof TwoPageRenderer)){
                    this.renderer.release();
                    this.renderer = new TwoPageRenderer(getContext(), pageFlip,
                            handler, pageNumber);
                }
            }
            else if(!(this.renderer instanceof SinglePageRenderer)){
                this.renderer.release();
                this.renderer = new SinglePageRenderer(getContext(), pageFlip,
                        handler, pageNumber);
            }

            // Called on whichever renderer is now current, so a kept renderer also resizes its
            // bitmaps.
            this.renderer.onSizeChanged(width, height);

        } catch (PageFlipException e) {
            // The failure is only logged; the finally block still releases the lock.
            Log.e("PageFlipView", "Failed to run PageFlipFlipRender:onSurfaceChanged");
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            // Runs without renderLock because it touches only pageFlip, not renderer.
            pageFlip.onSurfaceCreated();
        } catch (PageFlipException e) {
            Log.e("PageFlipView", "Failed to run PageFlipFlipRender:onSurfaceCreated");
        }

    }
}
