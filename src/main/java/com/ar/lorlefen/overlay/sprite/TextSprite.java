/*
 * Lays out the text once in setText: it splits on newlines, wraps each piece at spaces to fit
 * maxWidth, and caches the box size and line height that draw and the getters use. draw then
 * paints a rounded box with the lines centred in it.
 */
package com.ar.lorlefen.overlay.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Text in a rounded box, wrapped to a maximum width and centred on its point.
 */
public class TextSprite extends Sprite {
    private final int borderColor, backgroundColor, textColor;
    private final List<String> lines = new ArrayList<String>();
    private float width, height, lineHeight;

    public TextSprite(String text, int textSize, float maxWidth) {
        this(text, textSize, maxWidth, Color.WHITE, Color.argb(160, 0, 0, 0), Color.WHITE);
    }

    public TextSprite(String text, int textSize, float maxWidth, int borderColor, int backgroundColor, int textColor) {
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        setText(text, textSize, maxWidth);
    }

    public void setText(String text, int textSize, float maxWidth) {
        paint.setTextSize(textSize);
        lines.clear();
        for (String part : text.split("\n")) {
            String line = part.trim();
            // Wraps only while the line is too wide; a one-character line is left as it is even if
            // it is wider.
            while (line.length() > 1 && paint.measureText(line) > maxWidth) {
                int cut = paint.breakText(line, true, maxWidth, null);
                int space = line.lastIndexOf(' ', cut);
                // Breaks at the last space at or before the fitting length, else at that length,
                // and always after at least one character so the loop shortens the line each time;
                // e.g. if only "hello w" (7) of "hello world" fits, the space at 5 gives "hello"
                // and leaves "world".
                cut = space > 0 ? space : Math.max(1, cut);
                lines.add(line.substring(0, cut).trim());
                line = line.substring(cut).trim();
            }
            lines.add(line);
        }
        width = 0;
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        // Adds 20 pixels of padding, 10 on each side; the 10 added to height matches the 5-pixel
        // top inset used in draw.
        width += 20;
        lineHeight = paint.getFontSpacing();
        height = lineHeight * lines.size() + 10;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(-width / 2f, -height / 2f, width / 2f, height / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(box, 8, 8, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRoundRect(box, 8, 8, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        float y = -height / 2f + 5 - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, -paint.measureText(line) / 2f, y, paint);
            y += lineHeight;
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
