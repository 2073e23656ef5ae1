/*
 * Uploads one local file in an AsyncTask and reports the outcome on the UI thread. onPreExecute
 * shows the optional progress dialog. doInBackground posts the file's bytes and turns the JSON
 * reply into either a URL or an error text. onPostExecute dismisses the dialog and passes success
 * and that value to the callback. The file comes from the constructor, so any arguments given to
 * execute are ignored.
 */
package untils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads a local file to the server (POST upload?name=..., the file's bytes as body) and hands
 * the stored file's URL to the callback, or the error message when it fails.
 */
public class ImageUploadTask extends AsyncTask<String, Void, Object> {
    private UploadCallback callback;
    private String filePath;
    private ProgressDialog progressDialog;
    /**
     * This is written in doInBackground and read in onPostExecute, and it stays false when the
     * request throws before the reply is checked.
     */
    private boolean success;

    public ImageUploadTask(Context context, UploadCallback callback, String filePath, boolean showProgress) {
        this.callback = callback;
        this.filePath = filePath;
        // The dialog needs an Activity, so any other Context runs the upload with no dialog even
        // when showProgress is true.
        if (showProgress && context instanceof Activity)
            progressDialog = BaseActivity.createProgressDialog((Activity) context);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            File file = new File(filePath);
            Request request = new Request.Builder()
                    .url(ApiClient.serverUrl + "upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"))
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
            JSONObject reply = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
            // Only a "result" of "OK" counts as success. Any other reply yields its "message", or
            // "" when that key is absent.
            success = reply.optString("result").equals("OK");
            return success ? reply.getString("url") : reply.optString("message");
        } catch (Exception e) {
            // The exception's text becomes the value given to the callback.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The callback is called on every path, including failures, so it must handle both a URL
        // and an error text.
        callback.onResult(success, result);
    }
}
