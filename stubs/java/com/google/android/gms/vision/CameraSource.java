// Stand-in for Play services vision's CameraSource: framework camera preview whose frames feed a Detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private final Detector<?> detector;
    private final int facing, requestedWidth, requestedHeight;
    private final float requestedFps;
    private final boolean autoFocus;
    private Camera camera;
    private Size previewSize;

    CameraSource(Detector<?> detector, int facing, int width, int height, float fps, boolean autoFocus) {
        this.detector = detector;
        this.facing = facing;
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.requestedFps = fps;
        this.autoFocus = autoFocus;
    }

    public int getCameraFacing() {
        return facing;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) return this;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // With no camera facing that way, camera 0 is opened; Play services instead fails with
            // an IOException.
            if (info.facing == facing) id = i;
        }
        camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (best == null || Math.abs(s.width - requestedWidth) + Math.abs(s.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) best = s;
        }
        if (best != null) params.setPreviewSize(best.width, best.height);
        params.setPreviewFrameRate(Math.round(requestedFps));
        if (autoFocus && params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(params);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Size(size.width, size.height);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                if (data == null || previewSize == null) return;
                // Unlike Play services, which hands frames to the detector on its own thread, each
                // preview frame is JPEG-encoded and decoded to a bitmap right in the camera
                // callback and passed on at once.
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                new YuvImage(data, ImageFormat.NV21, previewSize.getWidth(), previewSize.getHeight(), null)
                        .compressToJpeg(new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight()), 80, jpeg);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                android.graphics.Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), o);
                if (frame != null) detector.receiveFrame(frame);
            }
        });
        camera.startPreview();
        return this;
    }

    public void stop() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public void release() {
        stop();
        detector.release();
    }

    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        if (camera == null) return;
        camera.takePicture(new Camera.ShutterCallback() {
            public void onShutter() {
                if (shutter != null) shutter.onShutter();
            }
        }, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera c) {
                if (jpeg != null) jpeg.onPictureTaken(data);
                c.startPreview();
            }
        });
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK, width = 1024, height = 768;
        private float fps = 30f;
        private boolean autoFocus;

        /**
         * The context is ignored and nothing is checked; Play services throws
         * IllegalArgumentException for a null context or detector.
         */
        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            autoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing, width, height, fps, autoFocus);
        }
    }
}
