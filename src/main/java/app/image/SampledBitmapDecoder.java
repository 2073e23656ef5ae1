/*
 * Decodes an image file downscaled by a power of two to roughly fit a given width and height, then
 * applies its EXIF orientation.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class SampledBitmapDecoder {
    public Bitmap decodeSampled(Context context, int[] screenSize, String path) throws IOException {
        // A post opened for editing names its image by URL; it is fetched here, off the main thread.
        if (path.startsWith("http")) path = untils.FilePathResolver.download(context, path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int photoHeight = options.outHeight;
        int photoWidth = options.outWidth;

        int inSampleSize = 1;

        int reqWidth = screenSize[0];
        int reqHeight = screenSize[1];

        if (photoHeight > reqHeight || photoWidth > reqWidth) {
            int halfHeight = photoHeight / 2;
            int halfWidth = photoWidth / 2;
            // Doubling stops once either halved dimension would fall to the target. For example, a
            // 4000x6000 photo with a 1000x1500 target gives 2 and decodes to about 2000x3000.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap loadedBitmap = BitmapFactory.decodeFile(path, options);
        return BitmapTransformer.correctOrientation(loadedBitmap, path);
    }
}
