package untils;

import android.content.Context;

import com.torletor.firstfate.App.MyApp;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Blocking JSON requests to the server (call them off the UI thread) and small shared helpers.
 * The asynchronous postJson and ResponseCallback come from app.http.ApiClient.
 */
public class ApiClient extends app.http.ApiClient {
    private static OkHttpClient client = new OkHttpClient();

    public static ApiClient getInstance(Context context, MyApp app) {
        return new ApiClient();
    }

    /** A new, empty request object; callers add "method" and the member key. */
    public static JSONObject createRequest() {
        return new JSONObject();
    }

    /** Posts the object as JSON to the server and returns the reply body, or "" if it failed. */
    public static String sendRequest(JSONObject body) {
        try {
            Request request = new Request.Builder().url(serverUrl)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Compact count: 950, 1.2k, 3.4M, 1.1B with the given number of decimals. */
    public static String formatCount(double count, int decimals) {
        String[] units = {"", "k", "M", "B"};
        int i = 0;
        while (Math.abs(count) >= 1000 && i < units.length - 1) {
            count /= 1000;
            i++;
        }
        return i == 0 ? String.valueOf((long) count) : String.format(java.util.Locale.US, "%." + decimals + "f%s", count, units[i]);
    }

    public static String formatCount(String count, int decimals) {
        return formatCount(Double.parseDouble(count), decimals);
    }

    /** True for null, "" and the text "null" that the server sends for missing values. */
    public static boolean isEmptyValue(String value) {
        return value == null || value.length() == 0 || value.equals("null");
    }
}
