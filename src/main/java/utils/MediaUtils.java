package utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/** Saving images to the device's media store (the gallery). */
public class MediaUtils {
    /** Stores the bitmap as a gallery image and returns its content URI as text, or null if it failed. */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description);
    }
}
