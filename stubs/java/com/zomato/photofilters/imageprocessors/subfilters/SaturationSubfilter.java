// Stand-in for PhotoFilters' SaturationSubfilter: moves each pixel away from (or toward) its grey level.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public int process(int c) {
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        float grey = 0.299f * r + 0.587f * g + 0.114f * b;
        return (c & 0xFF000000) | ch(grey, r) << 16 | ch(grey, g) << 8 | ch(grey, b);
    }

    private int ch(float grey, int v) {
        return Math.max(0, Math.min(255, Math.round(grey + (v - grey) * level)));
    }
}
