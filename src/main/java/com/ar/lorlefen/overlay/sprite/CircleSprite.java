/*
 * Draws a circle of the given radius about the node's point, in one colour, either filled or as a
 * 3-pixel outline.
 */
package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A circle centred on its point, filled or outlined.
 */
public class CircleSprite extends Sprite {
    private final float radius;

    public CircleSprite(int color, float radius, boolean fill) {
        this.radius = radius;
        paint.setColor(color);
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(0, 0, radius, paint);
    }

    /**
     * Size is the diameter, so radius 10 gives a 20 by 20 sprite.
     */
    public float getWidth() {
        return radius * 2;
    }

    public float getHeight() {
        return radius * 2;
    }
}
