package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;

/**
 * A line from its point to (x, y) relative to it, such as a radar's view-angle edge.
 */
public class BoxSprite extends Sprite {
    private final float x, y;

    public BoxSprite(int color, float x, float y) {
        this.x = x;
        this.y = y;
        paint.setColor(color);
        paint.setStrokeWidth(3);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(0, 0, x, y, paint);
    }

    public float getWidth() {
        return Math.abs(x);
    }

    public float getHeight() {
        return Math.abs(y);
    }
}
