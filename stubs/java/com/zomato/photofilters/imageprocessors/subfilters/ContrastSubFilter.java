// Stand-in for PhotoFilters' ContrastSubFilter: scales each channel's distance from mid-grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public int process(int c) {
        return (c & 0xFF000000) | ch((c >> 16) & 0xFF) << 16 | ch((c >> 8) & 0xFF) << 8 | ch(c & 0xFF);
    }

    private int ch(int v) {
        return Math.max(0, Math.min(255, Math.round((v - 128) * contrast + 128)));
    }
}
