// Stand-in for the Depth library's BearSceneView: an animated campfire whose flame height and wind lean follow the setters.
package no.velmetia.depth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class BearSceneView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int flamesHeight = 50;
    private int wind;

    public BearSceneView(Context context) {
        this(context, null);
    }

    public BearSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Flame height in percent (0-100) of the view's height. */
    public void setFlamesHeight(int percent) {
        flamesHeight = percent;
        invalidate();
    }

    /** Wind strength in percent (0-100); the flames lean with it. */
    public void setWind(int percent) {
        wind = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), t = SystemClock.uptimeMillis() / 1000f;
        canvas.drawColor(Color.rgb(20, 24, 48));
        paint.setColor(Color.rgb(90, 60, 30));
        canvas.drawRect(w * 0.35f, h * 0.9f, w * 0.65f, h * 0.95f, paint);
        int[] colors = {Color.rgb(255, 80, 0), Color.rgb(255, 170, 0), Color.rgb(255, 240, 120)};
        for (int i = 0; i < colors.length; i++) {
            float scale = 1 - i * 0.3f;
            float top = h * 0.9f - h * 0.8f * flamesHeight / 100f * scale * (0.9f + 0.1f * (float) Math.sin(t * 9 + i));
            float lean = w * 0.25f * wind / 100f * scale;
            path.reset();
            path.moveTo(w * (0.5f - 0.13f * scale), h * 0.9f);
            path.quadTo(w * 0.5f + lean, h * 0.9f - (h * 0.9f - top) * 0.5f, w * 0.5f + lean, top);
            path.quadTo(w * 0.5f + lean, h * 0.9f - (h * 0.9f - top) * 0.5f, w * (0.5f + 0.13f * scale), h * 0.9f);
            path.close();
            paint.setColor(colors[i]);
            canvas.drawPath(path, paint);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
