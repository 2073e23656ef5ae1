package com.ar.lorlefen.data;

import android.location.Location;

import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.sensor.OrientationTracker.ScreenOrientation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the AR screen: its items, the user's last location, the device orientation and the
 * search radius.
 */
public class ArSession {
    private static final List<ArItem> items = new CopyOnWriteArrayList<ArItem>();
    private static Location lastLocation = new Location("ar");
    private static float azimuth, heading, radius = 20;
    private static float[] rotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private static ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;

    public static List<ArItem> getItems() {
        return items;
    }

    /** Replaces the items, placed relative to the last location. */
    public static void setItems(List<ArItem> newItems) {
        for (ArItem item : newItems) item.updatePosition(lastLocation);
        items.clear();
        items.addAll(newItems);
    }

    public static void removeLoop(String id) {
        for (ArItem item : items)
            if (item.getLoopId().equals(id)) items.remove(item);
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void setLastLocation(Location location) {
        lastLocation = location;
        for (ArItem item : items) item.updatePosition(location);
    }

    /** Compass bearing of the camera, degrees from north. */
    public static float getAzimuth() {
        return azimuth;
    }

    /** Roll of the device, degrees. */
    public static float getHeading() {
        return heading;
    }

    /** Search radius in kilometres (the server takes radius in km). */
    public static float getRadius() {
        return radius;
    }

    public static void setRadius(float km) {
        radius = km;
    }

    /** Device-to-world rotation (east, north, up), remapped to the screen axes. */
    public static float[] getRotationMatrix() {
        return rotationMatrix;
    }

    public static ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public static void setOrientation(float[] matrix, float azimuthDegrees, float rollDegrees, ScreenOrientation orientation) {
        rotationMatrix = matrix;
        azimuth = azimuthDegrees;
        heading = rollDegrees;
        screenOrientation = orientation;
    }
}
