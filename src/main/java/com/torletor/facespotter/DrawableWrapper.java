/*
 * Wraps another Drawable and forwards size, opacity, alpha, color filter, dither and bitmap
 * filtering calls to it, using fixed defaults when the wrapped drawable is null. The draw method
 * here is empty, so nothing is painted unless a subclass overrides it.
 */
package com.torletor.facespotter;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DrawableWrapper
        extends Drawable {

    /**
     * May be null; every forwarding method checks for that before using it.
     */
    private Drawable wrapped;

    public DrawableWrapper(Drawable base) {
        this.wrapped = base;
    }

    public Drawable getDrawable() {
        return wrapped;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 is the Drawable convention for "no intrinsic size" and is what callers get when
        // nothing is wrapped.
        int result=-1;

        if (wrapped!=null) {
            result=wrapped.getIntrinsicHeight();
        }

        return(result);
    }

    @Override
    public int getIntrinsicWidth() {
        int result=-1;

        if (wrapped!=null) {
            result=wrapped.getIntrinsicWidth();
        }

        return(result);
    }

    @Override
    public int getOpacity() {
        // With nothing wrapped the wrapper reports itself as translucent.
        int result=PixelFormat.TRANSLUCENT;

        if (wrapped!=null) {
            result=wrapped.getOpacity();
        }

        return(result);
    }

    @Override
    public void setAlpha(int alpha) {
        // The setters do nothing at all when no drawable is wrapped, so the value is not stored
        // for later.
        if (wrapped!=null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (wrapped!=null) {
            wrapped.setColorFilter(cf);
        }
    }

    @Override
    public void setDither(boolean dither) {
        if (wrapped!=null) {
            wrapped.setDither(dither);
        }
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (wrapped!=null) {
            wrapped.setFilterBitmap(filter);
        }
    }
}
