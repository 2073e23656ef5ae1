/*
 * Centres an image span on the text's vertical middle, both in the line metrics it reports and
 * where it draws the image.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An image span drawn centred on the text line instead of on the baseline. */
public class VerticalCenterImageSpan extends ImageSpan {
    public VerticalCenterImageSpan(Context context, int drawableRes) {
        super(context, drawableRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            // With ascent −20 and descent 6, center is −7. A 30 px tall drawable then gives ascent
            // −22 and descent 8.
            int center = (font.descent + font.ascent) / 2, half = d.getBounds().height() / 2;
            fm.ascent = fm.top = center - half;
            fm.descent = fm.bottom = center + half;
        }
        // The span's width is the drawable's right bound.
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // With top 0, bottom 40 and a drawable 30 px tall, the image starts 5 px down.
        canvas.translate(x, (top + bottom - d.getBounds().height()) / 2f);
        d.draw(canvas);
        canvas.restore();
    }
}
