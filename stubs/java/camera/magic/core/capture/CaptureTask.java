// Stand-in for the filter camera's capture task: writes a taken JPEG to its file off the main thread.
package camera.magic.core.capture;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureTask {
    public interface CameraEventListener {
        /** The saved file's path, or null when it could not be written. */
        void onPictureSaved(String path);
    }

    public static void save(final byte[] jpeg, final File file, final CameraEventListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String path = file.getPath();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(jpeg);
                } catch (IOException e) {
                    path = null;
                }
                final String saved = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (listener != null) listener.onPictureSaved(saved);
                    }
                });
            }
        }).start();
    }
}
