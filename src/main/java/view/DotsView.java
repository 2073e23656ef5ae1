/*
 * Draws eight dots evenly spaced on a ring. As the progress rises, the ring's radius grows while
 * the dots shrink and fade. An animator drives the view through CURRENT_PROGRESS, whose setter
 * stores the value and asks for a redraw; each frame is computed only from the size and that
 * value.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/** A burst of dots flying out from the centre and fading, driven by a progress from 0 to 1. */
public class DotsView extends View {
    /**
     * Lets an ObjectAnimator set the progress through this property object, with get reading the
     * field and set going through setCurrentProgress so that each step redraws.
     */
    public static final Property<DotsView, Float> CURRENT_PROGRESS = new Property<DotsView, Float>(Float.class, "currentProgress") {
        @Override
        public Float get(DotsView view) {
            return view.currentProgress;
        }

        @Override
        public void set(DotsView view, Float value) {
            view.setCurrentProgress(value);
        }
    };
    private static final int DOTS = 8;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;

    public DotsView(Context context) {
        super(context);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, max = Math.min(cx, cy);
        // For a 200×100 view, max is 50. At progress 0.5 the ring radius is 50·0.9·0.5 = 22.5 and
        // each dot's radius is 50·0.08·0.5 = 2, with alpha 127. At progress 1 the dots have zero
        // size and zero alpha.
        float radius = max * 0.9f * currentProgress, dot = max * 0.08f * (1 - currentProgress);
        paint.setColor(0xFFFF4081);
        paint.setAlpha((int) (255 * (1 - currentProgress)));
        for (int i = 0; i < DOTS; i++) {
            // Each step is 2π/8, which is 45°, so the eight dots sit at 0°, 45° and so on up to
            // 315°.
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
    }
}
