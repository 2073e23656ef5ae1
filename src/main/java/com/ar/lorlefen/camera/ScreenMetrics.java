package com.ar.lorlefen.camera;

/**
 * Horizontal field of view of the camera, degrees.
 */
public class ScreenMetrics {
    public static float viewAngle = 60;
}
