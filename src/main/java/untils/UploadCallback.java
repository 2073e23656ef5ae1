package untils;

/** Result of an ImageUploadTask: the uploaded file's URL, or an error message. */
public interface UploadCallback {
    void onResult(boolean success, Object result);
}
