package untils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torletor.firstfate.App.MyApp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. A screen fills requestJson (from requestHelper.createRequest()) and
 * calls sendRequest(); the reply is parsed into responseJson and onResponse() runs on the UI thread.
 * A reply whose result is "ERR" (the account is no longer valid) shows the logged-out dialog instead.
 */
public class BaseActivity extends AppCompatActivity {
    /** Open screens, finished together on logout. */
    public static List<Activity> activityList = new ArrayList<Activity>();

    protected ApiClient requestHelper = new ApiClient();
    protected JSONObject requestJson = new JSONObject();
    protected JSONObject responseJson = new JSONObject();
    protected MyApp app;
    protected Activity activityContext;
    protected ProgressDialog progressDialog;
    /** Whether sendRequest shows the loader; set false for a quiet request, back to true after it. */
    public boolean showProgress = true;
    protected boolean isActive, refreshing;
    protected Boolean isLoading = false;
    /** Event screens: the event shown, and which overview/action page its fragments show. */
    public JSONObject itemInfo;
    public int actionMode, overviewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApp) getApplication();
        activityContext = this;
        progressDialog = createProgressDialog(this);
    }

    /** Posts requestJson on a background thread; the reply goes to onResponse() on the UI thread, unless the screen is destroyed by then. */
    public void sendRequest() {
        final JSONObject request = requestJson;
        if (showProgress)
            showProgress();
        new Thread(new Runnable() {
            public void run() {
                final String body = ApiClient.sendRequest(request);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isDestroyed()) return;
                        try {
                            responseJson = new JSONObject(body.trim());
                        } catch (Exception e) {
                            responseJson = new JSONObject();
                        }
                        hideProgress();
                        showProgress = true;
                        if (responseJson.optString("result").equals("ERR"))
                            MyApp.showLoggedOutDialog(BaseActivity.this);
                        else
                            onResponse();
                    }
                });
            }
        }).start();
    }

    /** Called with the reply to the last sendRequest(); screens override it and call super. */
    public void onResponse() {
    }

    /** Reloads the screen's data; screens that can refresh override it. */
    public void refresh() {
    }

    public void initActivity(Activity activity) {
        activityContext = activity;
        if (progressDialog == null)
            progressDialog = createProgressDialog(activity);
    }

    public void setTopTitle(int resId) {
        setTitle(resId);
    }

    public static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }

    public void showProgress() {
        if (progressDialog == null)
            progressDialog = createProgressDialog(this);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkError(Context context) {
        SnackbarHelper.showMessage(context, "No internet connection.");
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void showLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void showMessage(Context context, String message) {
        SnackbarHelper.showMessage(context, message);
    }

    public void showMessage(String message) {
        showMessage(this, message);
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Hides the soft keyboard that the field opened; forms call it on fields not bound yet too. */
    public void showTextError(EditText editText) {
        if (editText != null) hideKeyboard(this, editText);
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void requestPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /** The text with its first letter in upper case ("free" gives "Free"). */
    public String formatText(String text) {
        return text.length() == 0 ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
