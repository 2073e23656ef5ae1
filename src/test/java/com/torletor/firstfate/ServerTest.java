package com.torletor.firstfate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** Starts the replacement server for a test class and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        // A free port for each class: no connection the app pooled for the last server meets this one.
        server = ApiServer.start(0);
    }

    @Before
    public void pointAppAtServer() throws Exception {
        app.http.ApiClient.serverUrl = server.url();
        // FileProvider keeps the folders of the first test's app; each test has its own.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Earlier tests' screens stay resumed here (on a device only one is), so a new bus leaves their fragments out.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, so replies that may still come have arrived. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Sends one request straight to the server, as test data, and returns its reply. */
    protected static JSONObject call(String method, String... keysAndValues) throws Exception {
        JSONObject body = new JSONObject().put("method", method);
        for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a user and logs in; returns the login reply (memberKey, userInfo). */
    protected static JSONObject member(String name) throws Exception {
        call("register", "user_name", name, "user_pass", "secret1", "user_email", name + "@example.com",
                "user_first_name", "First" + name, "user_last_name", "Last", "user_gender", "male", "country", "US");
        return call("login", "user_name", name, "user_pass", "secret1");
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen the activity starts, once its reply has arrived (skipping intents that name no screen). */
    protected static Intent started(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(activity)) != null && started[0].getComponent() != null);
        return started[0];
    }

    /** The message dialog a screen shows once its request is answered (not its progress dialog). */
    static AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Saves in the photo editor once its photo shows: Save keeps the bitmap the editor's load hands over, and before that there is none. */
    static void save(PhotoActivity photo) throws Exception {
        waitFor(() -> ((android.widget.ImageView) photo.findViewById(R.id.image_preview)).getDrawable() != null);
        shadowOf(photo).clickMenuItem(R.id.action_save);
    }

    /** The first view of the type under v (v itself included), or null. */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Registers the user on the server, then logs in through the login screen as a person would. */
    protected static JSONObject signIn(String name) throws Exception {
        member(name);
        LoginActivity activity = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edittext_username, name);
        type(activity, R.id.edittext_password, "secret1");
        activity.findViewById(R.id.lay_signin).performClick();
        waitFor(() -> next(activity) != null);
        return server.store.table("users").first("user_name", name);
    }
}
