/*
 * Plain holder of one wheel entry's user details, score, colour and optional bitmap, with public
 * fields and no behaviour.
 */
package com.torletor.firstfate.luckywheel.model;

import android.graphics.Bitmap;

public class WheelData {

    public String imageUrl;
    public String score;
    public String userName;
    public String fullName;
    public String userId;
    public Bitmap bitmap;
    public int color;

}
