/*
 * Draws a row of page-indicator circles, one for each item in size, and shows the one at position
 * in a brighter paint; onMeasure sizes the view to fit exactly that row.
 */
package pelmetec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BannerNavigator extends View {

    private int size = 5;
    private int position = 0;

    /**
     * These paints are static, so every instance shares them.
     */
    private static final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public BannerNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xCCFFFFFF);
        unselectedPaint.setColor(0x66FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < this.size; i++) {
            if (i == this.position) {
                // Each circle has radius 14 and centres sit 42 pixels apart, leaving a 14-pixel
                // gap; circle 2 is centred at x = 98.
                canvas.drawCircle(i * 42 + 14, 14f, 14, selectedPaint);
            } else {
                canvas.drawCircle(i * 42 + 14, 14f, 14, unselectedPaint);
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the default size of 5 the width is 196, the right edge of the last circle (182 +
        // 14); the measure specs are ignored.
        setMeasuredDimension(this.size * 42 - 14, 28);
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public void setSize(int size) {
        this.size = size;
    }
}
