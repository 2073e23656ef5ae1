// Stand-in for Play services maps' BitmapDescriptor: a marker image (a bitmap, a resource or a hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resId;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, int resId, float hue) {
        this.bitmap = bitmap;
        this.resId = resId;
        this.hue = hue;
    }
}
