/*
 * Draws a 60-pixel compass dial: a white ring, a red needle from the centre up toward the top, and
 * an "N" near it. Its box starts at the node's point rather than being centred on it.
 */
package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A compass rose with its north marked, drawn from its top-left corner.
 */
public class CompassSprite extends Sprite {
    private static final float SIZE = 60;

    @Override
    public void draw(Canvas canvas) {
        float c = SIZE / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        // A radius of c - 2 keeps the 2-pixel ring inside the 60-pixel box.
        canvas.drawCircle(c, c, c - 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawLine(c, c, c, 4, paint);
        paint.setTextSize(14);
        canvas.drawText("N", c - paint.measureText("N") / 2f, 16, paint);
    }

    public float getWidth() {
        return SIZE;
    }

    public float getHeight() {
        return SIZE;
    }
}
