package untils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Files behind picked or captured media: their paths, new output files, and deleting them. */
public class FilePathResolver {

    /** Absolute path of a file, content or plain-path Uri; content without a file is copied to the cache; a web URL is kept for the decoder to fetch. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri.toString().startsWith("http"))
            return uri.toString();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return uri.getPath();
        String name = "media";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (data >= 0 && cursor.getString(data) != null)
                        return cursor.getString(data);
                    int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (display >= 0 && cursor.getString(display) != null)
                        name = cursor.getString(display);
                }
            } finally {
                cursor.close();
            }
        }
        try {
            return copy(context.getContentResolver().openInputStream(uri), new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Fetches an image URL (a post's own image, for editing) into the cache; run off the main thread. */
    public static String download(Context context, String url) throws java.io.IOException {
        return copy(new java.net.URL(url).openStream(), new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg"));
    }

    private static String copy(InputStream in, File file) throws java.io.IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            try {
                in.close();
            } finally {
                if (out != null)
                    out.close();
            }
        }
        return file.getAbsolutePath();
    }

    /** Deletes the file behind the Uri, e.g. a capture or crop that was not used. */
    public static void deleteFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            context.getContentResolver().delete(uri, null, null);
        else
            new File(uri.getPath()).delete();
    }

    /** A new empty .jpg in the app's pictures folder, for a camera or crop output; null if it fails. */
    public static File createImageFile() {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirstFate");
            dir.mkdirs();
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
