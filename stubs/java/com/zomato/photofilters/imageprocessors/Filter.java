// Stand-in for PhotoFilters' Filter: runs its sub-filters over a bitmap's pixels (in Java, not the native library).
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Filters the bitmap in place when it is mutable (as the library does) and returns it. */
    public Bitmap processFilter(Bitmap input) {
        Bitmap bitmap = input.isMutable() ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (SubFilter f : subFilters) {
            for (int i = 0; i < pixels.length; i++) pixels[i] = f.process(pixels[i]);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
