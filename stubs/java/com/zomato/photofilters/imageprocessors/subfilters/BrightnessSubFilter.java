// Stand-in for PhotoFilters' BrightnessSubFilter: adds a value to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public int process(int c) {
        return (c & 0xFF000000) | ch((c >> 16) & 0xFF) << 16 | ch((c >> 8) & 0xFF) << 8 | ch(c & 0xFF);
    }

    private int ch(int v) {
        return Math.max(0, Math.min(255, v + brightness));
    }
}
