/*
 * Draws a bitmap scaled to a fixed width and height, centred on the node's point.
 */
package com.ar.lorlefen.overlay.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A bitmap drawn at the given size, centred on its point.
 */
public class ImageSprite extends Sprite {
    private final Bitmap bitmap;
    private final int width, height;

    public ImageSprite(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle takes the whole bitmap. Dividing by 2f keeps odd sizes exact, so
        // width 5 spans -2.5 to 2.5.
        canvas.drawBitmap(bitmap, null, new RectF(-width / 2f, -height / 2f, width / 2f, height / 2f), paint);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
