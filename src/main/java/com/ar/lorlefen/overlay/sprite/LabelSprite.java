/*
 * Draws one line of text centred on the node's point, optionally over a translucent black band the
 * size of getWidth by getHeight; update restyles the same sprite in place.
 */
package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A short text centred on its point, on a dark band when withBackground is set.
 */
public class LabelSprite extends Sprite {
    private String text;
    private boolean withBackground;
    /**
     * Kept apart from the paint because draw first sets the paint to the band's colour and must
     * put the text colour back afterwards.
     */
    private int color;

    public LabelSprite(String text, int color, int size, boolean withBackground) {
        update(text, color, size, withBackground);
    }

    public void update(String text, int color, int size, boolean withBackground) {
        this.text = text;
        this.color = color;
        this.withBackground = withBackground;
        paint.setTextSize(size);
    }

    @Override
    public void draw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (withBackground) {
            paint.setColor(Color.argb(120, 0, 0, 0));
            canvas.drawRect(-w / 2f, -h / 2f, w / 2f, h / 2f, paint);
        }
        paint.setColor(color);
        canvas.drawText(text, -paint.measureText(text) / 2f, -paint.ascent() - h / 2f, paint);
    }

    public float getWidth() {
        // Adds 6 pixels to the measured text, 3 of margin on each side.
        return paint.measureText(text) + 6;
    }

    public float getHeight() {
        return paint.getFontSpacing();
    }
}
