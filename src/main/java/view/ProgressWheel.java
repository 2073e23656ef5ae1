/*
 * Spins a stroked 270° arc by drawing it six degrees further round on each frame. The next frame
 * is scheduled from onDraw itself, so the arc keeps animating only while the view is visible.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Indeterminate progress: an arc that keeps turning while the view is shown. */
public class ProgressWheel extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The inset equals the stroke width, so the stroke, which is centred on the arc, stays
        // inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Wraps at a full turn: 354 + 6 gives 360 % 360 = 0.
        angle = (angle + 6) % 360;
        if (getVisibility() == VISIBLE)
            postInvalidateOnAnimation();
    }
}
