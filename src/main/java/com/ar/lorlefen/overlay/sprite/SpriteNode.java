/*
 * Places a sprite on a canvas: draw moves the origin to (x, y), rotates by rotation degrees,
 * scales, and then shifts by the sprite's offset, so the offset turns and grows with the sprite.
 */
package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;

/**
 * A sprite placed at a point of the screen, rotated and scaled about it.
 */
public class SpriteNode {
    private Sprite sprite;
    private float x, y, rotation, scale;

    public SpriteNode(Sprite sprite, float x, float y, float rotation, float scale) {
        update(sprite, x, y, rotation, scale);
    }

    public void update(Sprite sprite, float x, float y, float rotation, float scale) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scale = scale;
    }

    public void draw(Canvas canvas) {
        // save and restore keep these transforms from reaching the next node drawn on the same
        // canvas.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        canvas.translate(sprite.offsetX, sprite.offsetY);
        sprite.draw(canvas);
        canvas.restore();
    }

    /**
     * Scaled size, which ignores rotation.
     */
    public float getWidth() {
        return sprite.getWidth() * scale;
    }

    public float getHeight() {
        return sprite.getHeight() * scale;
    }
}
