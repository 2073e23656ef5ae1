package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something drawn at a SpriteNode's point, shifted by its offset.
 */
public abstract class Sprite {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float offsetX, offsetY;

    /** Draws with the node's point at (0, 0). */
    public abstract void draw(Canvas canvas);

    public abstract float getWidth();

    public abstract float getHeight();

    /** Moves the sprite's centre away from the node's point. */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }
}
