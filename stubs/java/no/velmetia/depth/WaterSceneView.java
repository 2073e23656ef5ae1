// Stand-in for the Depth library's WaterSceneView: animated waves whose height and roughness follow the setters.
package no.velmetia.depth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WaterSceneView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float noiseIntensity = 0.5f;
    private float waveHeight = 0.5f;

    public WaterSceneView(Context context) {
        this(context, null);
    }

    public WaterSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Roughness of the water, 0-1. */
    public void setNoiseIntensity(float intensity) {
        noiseIntensity = intensity;
        invalidate();
    }

    /** Wave height as a share of the view's height. */
    public void setWaveHeight(float height) {
        waveHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), t = SystemClock.uptimeMillis() / 1000f;
        canvas.drawColor(Color.rgb(170, 210, 240));
        for (int layer = 0; layer < 3; layer++) {
            float base = h * (0.55f + 0.12f * layer), amp = h * waveHeight * 0.3f / (layer + 1);
            path.reset();
            path.moveTo(0, h);
            for (int x = 0; x <= w; x += 8) {
                float y = base + amp * (float) Math.sin(x / w * 6.28f * 2 + t * (1 + layer))
                        + amp * noiseIntensity * 0.5f * (float) Math.sin(x * 0.11f + t * 5 + layer);
                path.lineTo(x, y);
            }
            path.lineTo(w, h);
            path.close();
            paint.setColor(Color.argb(160, 20, 80 + layer * 30, 160 + layer * 30));
            canvas.drawPath(path, paint);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
