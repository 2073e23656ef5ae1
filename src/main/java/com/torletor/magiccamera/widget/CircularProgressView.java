/*
 * Draws a red arc as a ring, starting at twelve o'clock and sweeping clockwise in proportion to
 * process over total. Each setter triggers a redraw.
 */
package com.torletor.magiccamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a ring that fills as the recorded time (setProcess, ms) nears the total
 * (setTotal, ms).
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int total = 1, process;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(Color.RED);
    }

    public void setTotal(int total) {
        // total is kept at 1 or more, so the division in onDraw never divides by zero.
        this.total = Math.max(1, total);
        invalidate();
    }

    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half of the 10 px stroke so the ring is not clipped at the view's edges.
        bounds.set(5, 5, getWidth() - 5, getHeight() - 5);
        // The sweep is capped at a full circle. For example, 1500 of 3000 ms gives 180 degrees,
        // and any value past total draws 360.
        canvas.drawArc(bounds, -90, 360f * Math.min(process, total) / total, false, paint);
    }
}
