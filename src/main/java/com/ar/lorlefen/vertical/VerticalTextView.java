/*
 * While ArActivity.rotateText is set, this view draws its text layout turned a quarter turn and
 * swaps its measured width and height so the view fits the turned text; otherwise it draws and
 * measures as a plain TextView.
 */
package com.ar.lorlefen.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.TextView;

import com.ar.lorlefen.activity.ArActivity;

public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (ArActivity.rotateText) {
            TextPaint textPaint = getPaint();
            textPaint.setColor(getCurrentTextColor());
            textPaint.drawableState = getDrawableState();

            canvas.save();

            // draw the text turned by -90 degrees so it reads bottom to top
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

            getLayout().draw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height;
        int width;

        if (ArActivity.rotateText) {
            // The specs go in swapped so the text lays out along the height, and the final call
            // swaps the results back.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);

            height = getMeasuredHeight();
            width = getMeasuredWidth();
        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The local names are reversed here as well, so setMeasuredDimension keeps the normal
            // width and height unchanged.
            height = getMeasuredWidth();
            width = getMeasuredHeight();
        }

        setMeasuredDimension(height, width);
    }
}
