/*
 * Turns sensor events into a rotation matrix in screen coordinates, a compass bearing for the
 * camera and a roll, and stores them in ArSession on each usable event. start registers the
 * rotation-vector sensor if there is one, otherwise the accelerometer and magnetometer. The last
 * readings of those two are kept in fields, so a matrix can be built once both have arrived. stop
 * unregisters every sensor this listener holds.
 */
package com.ar.lorlefen.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.ar.lorlefen.data.ArSession;

/**
 * Follows the device orientation (rotation vector, or accelerometer and magnetometer) and keeps it
 * in ArSession, with the axes turned to the screen's rotation.
 */
public class OrientationTracker implements SensorEventListener {

    public enum ScreenOrientation {PORTRAIT, PORTRAIT_UPSIDE_DOWN, LANDSCAPE, LANDSCAPE_UPSIDE_DOWN}

    private final SensorManager sensorManager;
    private final WindowManager windowManager;
    /**
     * Latest accelerometer and magnetometer values; each flag stays false until its sensor has
     * reported once.
     */
    private final float[] gravity = new float[3], magnetic = new float[3];
    private boolean hasGravity, hasMagnetic;

    public OrientationTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void start() {
        Sensor vector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (vector != null) {
            sensorManager.registerListener(this, vector, SensorManager.SENSOR_DELAY_GAME);
            // Returning here leaves the fallback sensors unregistered, so events come from a
            // single source.
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        if (magnetometer != null) sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event) {
        float[] device = new float[9];
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(device, event.values);
        } else {
            if (type == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, magnetic, 0, 3);
                hasMagnetic = true;
            }
            // Skips the event until both readings exist, and also when getRotationMatrix returns
            // false, as it does in free fall, so no partial matrix is stored.
            if (!hasGravity || !hasMagnetic || !SensorManager.getRotationMatrix(device, null, gravity, magnetic)) return;
        }
        float[] screen = new float[9];
        int rotation = windowManager.getDefaultDisplay().getRotation();
        ScreenOrientation orientation;
        // Remaps the device axes to the screen's axes for the current display rotation; the
        // unrotated case uses the device matrix as it is.
        if (rotation == Surface.ROTATION_90) {
            SensorManager.remapCoordinateSystem(device, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, screen);
            orientation = ScreenOrientation.LANDSCAPE;
        } else if (rotation == Surface.ROTATION_180) {
            SensorManager.remapCoordinateSystem(device, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, screen);
            orientation = ScreenOrientation.PORTRAIT_UPSIDE_DOWN;
        } else if (rotation == Surface.ROTATION_270) {
            SensorManager.remapCoordinateSystem(device, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, screen);
            orientation = ScreenOrientation.LANDSCAPE_UPSIDE_DOWN;
        } else {
            screen = device;
            orientation = ScreenOrientation.PORTRAIT;
        }
        // The camera looks along the screen's -z axis; its compass bearing comes from the
        // orientation of the matrix remapped so that -z points forward.
        float[] camera = new float[9], angles = new float[3];
        SensorManager.remapCoordinateSystem(screen, SensorManager.AXIS_X, SensorManager.AXIS_Z, camera);
        SensorManager.getOrientation(camera, angles);
        // getOrientation gives azimuth in -π to π; in degrees, adding 360 and taking the remainder
        // maps it to 0 to 360, so -90 becomes 270 and 45 stays 45.
        float azimuth = ((float) Math.toDegrees(angles[0]) + 360) % 360;
        // Stores the screen matrix, not the camera one, alongside the camera's bearing and roll.
        ArSession.setOrientation(screen, azimuth, (float) Math.toDegrees(angles[2]), orientation);
    }

    /**
     * Accuracy changes are ignored.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
