// Stand-in for the filter camera's controller: framework camera preview, pictures into the asked file, MediaRecorder video.
package camera.magic.core;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import camera.magic.core.capture.CaptureTask;
import camera.magic.core.filter.helper.FilterType;
import camera.magic.core.settings.CameraSettings;

import com.torletor.magicfilter.widget.MagicCameraView;

import java.io.File;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraController {
    private static final String[] SCENES = {Camera.Parameters.SCENE_MODE_AUTO, Camera.Parameters.SCENE_MODE_ACTION,
            Camera.Parameters.SCENE_MODE_BEACH, Camera.Parameters.SCENE_MODE_CANDLELIGHT, Camera.Parameters.SCENE_MODE_FIREWORKS,
            Camera.Parameters.SCENE_MODE_HDR, Camera.Parameters.SCENE_MODE_LANDSCAPE, Camera.Parameters.SCENE_MODE_NIGHT,
            Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT, Camera.Parameters.SCENE_MODE_PARTY, Camera.Parameters.SCENE_MODE_SNOW,
            Camera.Parameters.SCENE_MODE_SPORTS, Camera.Parameters.SCENE_MODE_STEADYPHOTO, Camera.Parameters.SCENE_MODE_SUNSET,
            Camera.Parameters.SCENE_MODE_THEATRE};
    private static final String[] FLASH = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};

    private final MagicCameraView view;
    private Camera camera;
    private SurfaceHolder holder;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int rotation = 90;
    private MediaRecorder recorder;

    public static class Builder {
        public CameraController build(MagicCameraView view) {
            CameraController controller = new CameraController(view);
            view.setCameraEngine(controller);
            return controller;
        }
    }

    private CameraController(MagicCameraView view) {
        this.view = view;
    }

    public CameraController getCameraEngine() {
        return this;
    }

    /** Opens the camera on the view's surface; MagicCameraView calls it when the surface exists. */
    public void open(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) camera = Camera.open(i);
        }
        if (camera == null) camera = Camera.open();
        camera.setDisplayOrientation(rotation);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        camera.startPreview();
    }

    public void close() {
        if (recorder != null) stopRecording();
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public Camera.Parameters getParameters() {
        return camera == null ? null : camera.getParameters();
    }

    private void apply(Camera.Parameters params) {
        if (camera != null) camera.setParameters(params);
    }

    public void setZoom(int zoom) {
        Camera.Parameters p = getParameters();
        if (p != null && p.isZoomSupported()) {
            p.setZoom(Math.min(zoom, p.getMaxZoom()));
            apply(p);
        }
    }

    public void setSceneMode(int index) {
        Camera.Parameters p = getParameters();
        List<String> modes = p == null ? null : p.getSupportedSceneModes();
        if (modes != null && modes.contains(SCENES[index])) {
            p.setSceneMode(SCENES[index]);
            apply(p);
        }
    }

    public void setFlashMode(int index) {
        Camera.Parameters p = getParameters();
        List<String> modes = p == null ? null : p.getSupportedFlashModes();
        if (modes != null && modes.contains(FLASH[index])) {
            p.setFlashMode(FLASH[index]);
            apply(p);
        }
    }

    public void setRotation(int degrees) {
        rotation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
            Camera.Parameters p = camera.getParameters();
            p.setRotation(degrees);
            apply(p);
        }
    }

    /** The preview has no beauty pass; the level is kept for the screens that show it. */
    public void setBeautyLevel(int level) {
        CameraSettings.beautyLevel = level;
    }

    /** Filters that the camera has as a colour effect are applied; the others show the plain picture. */
    public void setFilter(FilterType filter) {
        Camera.Parameters p = getParameters();
        if (p == null || p.getSupportedColorEffects() == null) return;
        String effect = filter == FilterType.SEPIA || filter == FilterType.ANTIQUE ? Camera.Parameters.EFFECT_SEPIA
                : filter == FilterType.INKWELL || filter == FilterType.BLACKCAT || filter == FilterType.SKETCH ? Camera.Parameters.EFFECT_MONO
                : filter == FilterType.COOL || filter == FilterType.EMERALD ? Camera.Parameters.EFFECT_AQUA
                : filter == FilterType.CRAYON ? Camera.Parameters.EFFECT_POSTERIZE : Camera.Parameters.EFFECT_NONE;
        if (p.getSupportedColorEffects().contains(effect)) {
            p.setColorEffect(effect);
            apply(p);
        }
    }

    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        close();
        if (holder != null) open(holder);
    }

    public void focus() {
        if (camera == null) return;
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            // focus is not available right now (for example while recording)
        }
    }

    public void takePicture(final File file, final CaptureTask.CameraEventListener listener) {
        if (camera == null) return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera c) {
                c.startPreview();
                CaptureTask.save(data, file, listener);
            }
        });
    }

    /** Records camera and microphone into the view's output file. */
    public void startRecording() {
        if (camera == null || recorder != null) return;
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (profile != null) {
            recorder.setProfile(profile);
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setOrientationHint(rotation);
        recorder.setOutputFile(view.getOutputFile());
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    public void stopRecording() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written
        }
        recorder.release();
        recorder = null;
        if (camera != null) camera.lock();
        view.recordingFinished();
    }

    /** Pauses a running recording; auto tells a pause by the activity's life cycle from one by the user. */
    public void pauseRecording(boolean auto) {
        if (recorder != null) recorder.pause();
    }

    public void resumeRecording(boolean auto) {
        if (recorder != null) recorder.resume();
    }
}
