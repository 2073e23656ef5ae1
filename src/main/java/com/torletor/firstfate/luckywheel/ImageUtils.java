/*
 * Turns drawables into bitmaps and crops bitmaps to circles. drawableToBitmap hands back a
 * BitmapDrawable's own bitmap when it has one, and otherwise draws the drawable onto a new bitmap
 * at its intrinsic size. circleCrop paints the centred square of a source through a shader into a
 * transparent circle.
 */
package com.torletor.firstfate.luckywheel;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers of the wheel and the AR markers.
 */
public class ImageUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap rather than a copy, so the caller and the drawable
        // share it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size report -1, so each side is raised to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The largest centred circle of the bitmap, transparent outside; null for no bitmap. */
    public static Bitmap circleCrop(Bitmap source) {
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the source so that its centred square lands at the origin. For example, a 300x200
        // source gives size 200, an x offset of -50 and a y offset of 0.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The circle has radius size/2 at the centre, and pixels outside it stay transparent
        // because a new ARGB_8888 bitmap starts cleared.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
