package untils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/** Short messages: a Snackbar on an activity's content view, a Toast for any other context. */
public class SnackbarHelper {
    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showResourceMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }
}
