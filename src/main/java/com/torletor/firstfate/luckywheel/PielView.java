/*
 * Draws a round wheel split into equal slices, one per WheelData item, each filled with the item's
 * color, labelled along its arc and showing a circular image halfway out from the centre. setData
 * and the setPie setters store their values and call invalidate, and onDraw rebuilds the paints
 * and bounds from the sizes computed in onMeasure. rotateTo spins the whole view with a
 * decelerating animation so the middle of the chosen slice comes to rest at the top, then reports
 * its index to the OnRotateListener. Nothing is drawn until setData supplies a list, and rotateTo
 * needs that list to be non-empty.
 */
package com.torletor.firstfate.luckywheel;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.model.WheelData;

import java.util.List;

public class PielView extends View {
    /**
     * Running angle in onDraw, reset at each draw and advanced by one sweep per slice.
     */
    float startAngle;
    Context context;
    private List<WheelData> items;
    private RectF bounds;
    private int backgroundColor;

    private int textColor;
    private Paint backgroundPaint;
    private Paint arcPaint;
    private Paint textPaint;
    private Drawable centerImage;
    private OnRotateListener rotateListener;
    /* used for drawing item */
    private int radius;
    private int diameter;
    private int padding;
    /* for rotating */
    private float rotation;
    /**
     * Full turns added to each spin; each turn also adds one second to the duration.
     */
    private int rounds;
    private int targetIndex;
    private boolean isRotating;

    public PielView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        builder.build();

        rotation = 0;
        rounds = 4;
        isRotating = false;

        // A background of -1 means no background circle is drawn; a text color of -1, read as an
        // ARGB int, is opaque white, the default label color.
        backgroundColor = -1;
        textColor = -1;
        this.context = context;
    }

    private void drawBackground(Canvas canvas, int backgroundColor) {
        if (backgroundColor == -1) {
            return;
        }
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        canvas.drawCircle(radius, radius, radius, backgroundPaint);
    }

    private void drawCenterImage(Canvas canvas, Drawable img) {
        if (img == null) {
            return;
        }
        Bitmap orgBitmap = ImageUtils.drawableToBitmap(img);
        int spWidth = 90;
        int spHeight = 90;
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(orgBitmap, spWidth, spHeight, false);
        // Scaled to a fixed 90 by 90 pixels and centred in the measured view, whatever the wheel
        // size.
        canvas.drawBitmap(resizeBitmap, (getMeasuredWidth() / 2) - (resizeBitmap.getWidth() / 2), (getMeasuredHeight() / 2) - (resizeBitmap.getHeight() / 2), null);
    }

    private void drawItemImage(Canvas canvas, float startAngle, Bitmap img) {
        // With d = 400 and padding 10, diameter is 380 and radius 200; with 8 items each image is
        // 47 px wide, centred 95 px from the centre on the slice's middle angle, start + 22 (360 /
        // 8 / 2 in integer arithmetic).
        int imageWidth = diameter / items.size();
        double average = (startAngle + (360 / items.size()) / 2);
        int x = (int) (radius + ((diameter / 2) / 2) * Math.cos((float) (average * Math.PI / 180)));
        int y = (int) (radius + ((diameter / 2) / 2) * Math.sin((float) (average * Math.PI / 180)));
        Rect rect = new Rect(x - imageWidth / 2, y - imageWidth / 2, x + imageWidth / 2, y + imageWidth / 2);
        canvas.drawBitmap(img, null, rect, null);
    }

    private void drawItemText(Canvas canvas, float startAngle, float sweepAngle, String text) {
        Path path = new Path();
        path.addArc(bounds, startAngle, sweepAngle);
        float textWidth = textPaint.measureText(text);
        // hOffset centres the label along the slice's arc as half the arc length minus half the
        // text width, for example pi times 380 / 8 / 2, about 74 px, minus half the text. vOffset
        // moves the text off the arc by a quarter of the drawn radius, 47 px for diameter 380.
        int hOffset = (int) ((diameter * Math.PI / items.size() / 2) - (textWidth / 2));
        int vOffset = (diameter / 2 / 4);
        canvas.drawTextOnPath(text, path, hOffset, vOffset, textPaint);
    }

    /**
     * Angle at the end of the target slice: index 2 of 8 gives 45 times 3 = 135.
     */
    private float getAngleOfIndexTarget() {
        int scrollToPosition;
        if (targetIndex == 0) {
            scrollToPosition = targetIndex + 1;
        } else {
            scrollToPosition = targetIndex + 1;
        }
        return (360.0F / items.size()) * scrollToPosition;
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        ImageLoader.getInstance();

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                14, getResources().getDisplayMetrics()));

        /*Adjust each item in the Rect*/
        bounds = new RectF(padding, padding, padding + diameter, padding + diameter);
    }

    /**
     * Ignored while a spin runs; isRotating is set in onAnimationStart and cleared in
     * onAnimationEnd.
     */
    public void rotateTo(int position) {
        if (isRotating) {
            return;
        }
        this.targetIndex = position;
        // Resets the view to 0 so the animation always runs from the same start to an absolute
        // target angle.
        setRotation(0);

        // Puts the middle of the target slice at 270 degrees, the top in Android's clockwise
        // angles, after the full turns. With 4 rounds, 8 items and index 2, the target is 1440 +
        // 270 - 135 + 22 = 1597 degrees, reached over 4900 ms.
        float targetAngle = rounds * 360 + 270 - getAngleOfIndexTarget() + (360 / items.size()) / 2;
        animate().setInterpolator(new DecelerateInterpolator())
                .setDuration(rounds * 1000 + 900L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isRotating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isRotating = false;
                if (rotateListener != null) {
                    rotateListener.onRotateFinished(targetIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).rotation(targetAngle).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null) {
            return;
        }
        drawBackground(canvas, backgroundColor);
        // Paints and bounds are rebuilt on every draw, so a new text color or a diameter from
        // onMeasure takes effect on the next frame.
        initPaints();

        startAngle = rotation;
        float sweepAngle = 360.0F / items.size();

        for (int i = 0; i < items.size(); i++) {
            // The color field supplies the slice color and score supplies the label text.
            arcPaint.setColor(items.get(i).color);
            canvas.drawArc(bounds, startAngle, sweepAngle, true, arcPaint);
            drawItemText(canvas, startAngle, sweepAngle, items.get(i).score);

            Bitmap itemBitmap = null;

            // Items with a bitmap are circle-cropped, falling back to the raw bitmap if circleCrop
            // returns null. Items without one use profile_default_photo, or profile1 if cropping
            // that fails.
            if (items.get(i).bitmap != null) {
                itemBitmap = ImageUtils.circleCrop(items.get(i).bitmap);
                if (itemBitmap == null) {
                    itemBitmap = items.get(i).bitmap;
                }
            } else {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_default_photo);
                itemBitmap = ImageUtils.circleCrop(defaultBitmap);
                if (itemBitmap == null) {
                    itemBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile1);
                }
            }

            drawItemImage(canvas, startAngle, itemBitmap);
            startAngle += sweepAngle;
        }

        // Drawn last so it sits above the slices. Nothing is drawn here while centerImage is
        // unset.
        drawCenterImage(canvas, centerImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Forces a square of the smaller measured side; padding falls back to 10 px when left
        // padding is 0. radius is the centre coordinate, while diameter is the slice circle inside
        // the padding.
        int d = Math.min(getMeasuredWidth(), getMeasuredHeight());
        padding = getPaddingLeft() == 0 ? 10 : getPaddingLeft();
        diameter = d - padding * 2;
        radius = d / 2;

        setMeasuredDimension(d, d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are not consumed, so they pass on to the parent view.
        return false;
    }

    public void setData(List<WheelData> items) {
        this.items = items;
        invalidate();
    }

    public void setPieBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void setPieCenterImage(Drawable drawable) {
        this.centerImage = drawable;
        invalidate();
    }

    public void setPieRotateListener(OnRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setPieTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setRound(int round) {
        this.rounds = round;
    }

    public interface OnRotateListener {
        void onRotateFinished(int index);
    }
}
