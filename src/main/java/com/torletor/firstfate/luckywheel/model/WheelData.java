package com.torletor.firstfate.luckywheel.model;

import android.graphics.Bitmap;

/**
 * Plain public-field holder with no behaviour; the lucky-wheel adapter does not use it.
 */
public class WheelData {

    public String title;
    public String url;
    public String description;
    public String subtitle;
    public String detail;
    public Bitmap bitmap;
    public int position;

}
