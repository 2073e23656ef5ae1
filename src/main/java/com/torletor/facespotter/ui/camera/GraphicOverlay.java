/*
 * Draws a set of Graphic objects over the camera preview, converting preview-frame coordinates to
 * view coordinates. setPreviewInfo stores the preview size and camera facing; onDraw turns them
 * into width and height scale factors from the canvas size; the Graphic helpers apply those
 * factors and mirror x for the front camera. The graphic set and preview info are guarded by one
 * lock, and each change ends with postInvalidate so it can come from any thread. Effect show and
 * hide requests are forwarded to the CameraSourcePreview linked through setCameraSource.
 */
package com.torletor.facespotter.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

public class GraphicOverlay
        extends View
{
    /**
     * Guards graphics, previewWidth, previewHeight and facing. It is also held for the whole
     * drawing loop, so graphics cannot change mid-draw.
     */
    private final Object lock= new Object();

    private int facing;
    /**
     * A HashSet drops a second add of the same graphic, and its drawing order is not defined.
     */
    private Set<Graphic> graphics;

    /**
     * Both scales stay at 1.0 until a non-zero preview size has been drawn once.
     */
    private float heightScale;
    private float widthScale;
    public boolean active;
    /** Set when the preview effect was hidden, so the next decorator starts its effect again. */
    public boolean effectReset;
    private int previewHeight;
    private int previewWidth;
    /**
     * Must be set through setCameraSource before showPreviewEffect or hidePreviewEffect is called.
     */
    public CameraSourcePreview cameraPreview;


    public static abstract class Graphic
    {
        private GraphicOverlay overlay;

        public abstract void draw(Canvas canvas);

        public Graphic(GraphicOverlay overlay) {
            this.overlay= overlay;

        }

        public void invalidateOverlay()
        {
            // postInvalidate is used so that a Graphic can request a redraw from a worker thread.
            overlay.postInvalidate();
        }

        public float scaleX(float horizontal)
        {
            return horizontal * overlay.widthScale;
        }

        public float scaleY(float vertical)
        {
            return vertical * overlay.heightScale;
        }

        public float translateX(float x) {
            // Mirror horizontally for the front-facing camera
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                // The front camera image is mirrored, e.g. width 1080 with scaled x 100 gives 980.
                return overlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        public float translateY(float y) {
            return scaleY(y);
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        widthScale= 1.0F;
        heightScale= 1.0F;
        active = false;
        facing= CameraSource.CAMERA_FACING_BACK;
        graphics= new HashSet<>();

    }

    public void addGraphic(Graphic graphic)
    {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void showPreviewEffect(int flake1, int flake2){
        cameraPreview.showEffect(flake1, flake2);
    }

    public void clearGraphics()
    {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void hidePreviewEffect(){ cameraPreview.hideEffect(); effectReset = true;}

    public void removeGraphic(Graphic graphic)
    {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setCameraSource(CameraSourcePreview cameraPreview){
        this.cameraPreview = cameraPreview;
    }
    public void setTattoo(int resId){
        clearGraphics();
    }

    /**
     * Callers pass width and height already swapped for orientation; CameraSourcePreview does
     * this.
     */
    public void setPreviewInfo(int width, int height, int facing)
    {
        synchronized(lock)
        {
            previewWidth= width;
            previewHeight= height;
            this.facing= facing;
        }
        postInvalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);


        synchronized(lock)
        {
            // Skipping a zero size avoids dividing by zero before preview info arrives. Until then
            // the last scales, or 1.0, are used. A 720x1280 preview on a 1080x1920 canvas gives
            // 1.5 for both.
            if ((previewWidth != 0) && (previewHeight != 0))
            {
                widthScale= (float) canvas.getWidth() / previewWidth;
                heightScale= (float) canvas.getHeight() / previewHeight;

            }

            for (Graphic g : graphics) {
                g.draw(canvas);
            }
        }
    }
}
