/*
 * Lays out a SurfaceView for a CameraSource preview, with an optional FloatingEffectView added on
 * top, each child filling the whole view. The camera starts only once two things are true: a start
 * was requested through setCameraSource with a non-null source, and the surface has been created.
 * startIfReady checks this and is called from surface creation, from setCameraSource and from
 * every layout pass. It clears the request after starting, so each request starts the camera once.
 * After a start it passes the preview size, turned to match the device orientation, and the camera
 * facing to the GraphicOverlay set by start.
 */
package com.torletor.facespotter.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.torletor.facespotter.FloatingEffectView;

import java.io.IOException;

public class CameraSourcePreview
        extends ViewGroup
{
    private Context context;
    /**
     * Package-visible. The constructor makes a default instance that is never added as a child;
     * showEffect replaces it with the one it adds.
     */
    FloatingEffectView effectView;

    private CameraSource cameraSource;

    private SurfaceView _surfaceView;

    /**
     * Tracks whether an effect view is currently attached, not whether the camera is running.
     */
    private boolean started;

    /**
     * Set by setCameraSource with a non-null source and cleared once startIfReady has actually
     * started the camera.
     */
    private boolean startRequested;

    /**
     * Follows the surface lifecycle through PreviewSurfaceCallback.
     */
    private boolean surfaceReady;

    private GraphicOverlay _overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {super(context, attrs);
        started= false;
        previewEnabled = true;
        this.context = context;
        startRequested= false;
        surfaceReady= false;

        // Only created here. Only showEffect ever adds an effect view to the layout.
        effectView = new FloatingEffectView(context);

        _surfaceView= new SurfaceView(context);
        _surfaceView.getHolder().addCallback(
                new PreviewSurfaceCallback());
        addView(_surfaceView);
    }

    /**
     * Any orientation other than portrait, including undefined, counts as landscape.
     */
    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        Log.d("CameraSourcePreview", "isPortraitMode returning false by default");
        return false;
    }

    private void startIfReady()
            throws IOException
    {
        if (startRequested && surfaceReady) {
            cameraSource.start(_surfaceView.getHolder());
            if (_overlay != null) {
                Size size = cameraSource.getPreviewSize();
                // For a 1280x720 preview, min is 720 and max is 1280, so in portrait the overlay
                // is told 720x1280 and in landscape 1280x720.
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
					/*
					 * Swap width and height sizes when in portrait
					 */
                    _overlay.setPreviewInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    _overlay.setPreviewInfo(max, min,cameraSource.getCameraFacing() );
                }
                // Graphics placed against the old preview size are dropped when the camera
                // restarts.
                _overlay.clearGraphics();
            }
            // Clearing the flag stops later layout passes from calling start again on a camera
            // that is already running.
            startRequested = false;
        }
    }

    private class PreviewSurfaceCallback
            implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // The flag is set before startIfReady so that a request made earlier, before the
            // surface existed, starts now.
            surfaceReady= true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes here; the camera source is not stopped.
            surfaceReady= false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    public void showEffect(int flakeId1, int flakeId2) {
        // Adds at most one effect at a time, and none while previewEnabled is false. A call made
        // while an effect is showing does nothing, so the sprite ids cannot change until
        // hideEffect runs.
        if (!started && previewEnabled) {
            effectView = new FloatingEffectView(context, flakeId1, flakeId2);
            addView(effectView);
            started = true;
        }
    }

    /**
     * Public switch, true from construction, that gates showEffect only; hideEffect still removes
     * an attached effect.
     */
    public boolean previewEnabled;
    public void hideEffect() {
        // Detaches the effect view but keeps the reference, so a later showEffect builds a fresh
        // one.
        if (started) {
            removeView(effectView);
            started = false;
        }
    }

    public void setCameraSource(CameraSource cameraSource)
            throws IOException
    {
        // Passing null stops the current source before the reference is dropped. Passing a new
        // source does not stop the old one.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay)
            throws IOException
    {
        // The overlay is stored before setCameraSource so that startIfReady can send it the
        // preview info. The back-reference lets the overlay show and hide effects. overlay must
        // not be null.
        _overlay = overlay;
        overlay.setCameraSource(this);
        setCameraSource(cameraSource);
    }


    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                size.getWidth();
                size.getHeight();
            }
        }

        isPortraitMode();

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Every child fills the whole view.
        for (int i=0; i < getChildCount(); i++) {
            // Each child gets the full bounds, so the effect view covers the camera preview
            // exactly.
            getChildAt(i).layout(0, 0, layoutWidth, layoutHeight);
        }

        // Layout also retries the start. A missing camera permission (SecurityException) or an
        // IOException is logged, not thrown, so layout still finishes.
        try {
            startIfReady();
        } catch (SecurityException se) {
            Log.e("CameraSourcePreview","Do not have permission to start the camera", se);
        } catch (IOException e) {
            Log.e("CameraSourcePreview",
                    "Could not start camera source.", e);
        }
    }
}
