/*
 * Opens the default camera when the surface is created, shows its preview on that surface and
 * closes the camera when the surface goes away. On opening it also writes the camera's horizontal
 * view angle into ScreenMetrics.viewAngle, which ArItem uses to project items onto the screen.
 */
package com.ar.lorlefen.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The back camera's live picture; it also records the camera's view angle in ScreenMetrics.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Replaces the default of 60 degrees with this camera's real angle.
            ScreenMetrics.viewAngle = camera.getParameters().getHorizontalViewAngle();
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Maps the display rotation to the preview rotation: 0 gives 90, 90 gives 0, 180 gives
            // 270, and 270 gives 180.
            camera.setDisplayOrientation(rotation == Surface.ROTATION_0 ? 90 : rotation == Surface.ROTATION_90 ? 0 : rotation == Surface.ROTATION_180 ? 270 : 180);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // A failure, such as the camera being busy, is logged, and whatever was opened is
            // closed.
            e.printStackTrace();
            release();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    public void release() {
        // Returns early when no camera is open, so this can run from both surfaceDestroyed and the
        // activity's onDestroy.
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        // Cleared so the next surfaceCreated opens a fresh camera and a second release does
        // nothing.
        camera = null;
    }
}
