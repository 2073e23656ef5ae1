// Stand-in for the filter camera's MagicCameraView: the surface the camera previews on; holds the video output file.
package com.torletor.magicfilter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.magic.core.CameraController;

public class MagicCameraView extends SurfaceView implements SurfaceHolder.Callback {
    public interface RecordListener {
        void onRecordingFinished();
    }

    private CameraController controller;
    private RecordListener listener;
    private String outputFile;

    public MagicCameraView(Context context) {
        this(context, null);
    }

    public MagicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraEngine(CameraController controller) {
        this.controller = controller;
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) controller.open(getHolder());
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void recordingFinished() {
        if (listener != null) listener.onRecordingFinished();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (controller != null) controller.open(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (controller != null) controller.close();
    }
}
