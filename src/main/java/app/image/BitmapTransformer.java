/*
 * Produces mirrored or rotated copies of a bitmap and uses them to apply an image file's EXIF
 * orientation tag to an already-decoded bitmap.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapTransformer {
    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on an axis mirrors it; createBitmap shifts the result back into positive
        // coordinates, so the output keeps the source size.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap correctOrientation(Bitmap sampledBitmap, String filePath) throws IOException {
        ExifInterface ei = new ExifInterface(filePath);
        // A missing tag reads as normal. Transpose, transverse and any other value also fall to
        // the default, which returns the input instance itself rather than a copy.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Bitmap rotatedBitmap = null;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotate(sampledBitmap, 90); break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotate(sampledBitmap, 180); break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotate(sampledBitmap, 270); break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotatedBitmap = flip(sampledBitmap, true, false); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotatedBitmap = flip(sampledBitmap, false, true); break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotatedBitmap = sampledBitmap; break;
        }
        return rotatedBitmap;
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        // For 90 or 270 degrees the returned bitmap has width and height swapped; for example,
        // 4000x3000 becomes 3000x4000.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
