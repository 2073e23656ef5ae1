/*
 * Turns the EXIF orientation tag of in-memory JPEG bytes into a rotation in degrees.
 */
package com.torletor.facespotter;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** Reads a JPEG's EXIF orientation as degrees of rotation (0, 90, 180 or 270). */
public class ExifHelper {
    public static int getOrientation(byte[] jpeg) {
        try {
            // A missing tag defaults to 1, the normal orientation. That value and any flipped or
            // transposed value fall to the default branch and give 0.
            switch (new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            // Data that cannot be read counts as unrotated instead of failing.
            return 0;
        }
    }
}
