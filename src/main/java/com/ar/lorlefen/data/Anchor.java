package com.ar.lorlefen.data;

/**
 * A point of the plane, moved and turned in place.
 */
public class Anchor {
    private float x, y;

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** Turns the point about the origin by degrees (clockwise on the screen). */
    public void rotate(float degrees) {
        double rad = Math.toRadians(degrees);
        float nx = (float) (x * Math.cos(rad) - y * Math.sin(rad));
        y = (float) (x * Math.sin(rad) + y * Math.cos(rad));
        x = nx;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
