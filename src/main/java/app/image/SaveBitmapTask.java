/*
 * Writes a bitmap as a full-quality JPEG to a file on a background thread, then recycles the
 * bitmap, so callers must not use it once the task has run.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveBitmapTask extends AsyncTask<Void, Void, Boolean>{

    private File file;
    private Bitmap bitmap;

    public SaveBitmapTask (File file, Bitmap bitmap){
        super();
        this.file = file;
        this.bitmap = bitmap;

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        FileOutputStream fos;
        BufferedOutputStream stream;
        try{
            file.createNewFile();
            // Opening without append truncates any existing file.
            fos = new FileOutputStream(this.file, false);
            stream = new BufferedOutputStream(fos, 10240);
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            fos.close();
            success = true;
        } catch (Exception e){
            success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success){
        try {
            bitmap.recycle();
            bitmap = null;
        } catch (Exception ex){}
    }

}
