package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.App.MyApp;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import untils.PrefKeys;

/** The start-up work, the launcher's routing, the IP report; prints the first screen. */
public class StartTest extends ServerTest {

    /** Listens where the app's setting points, so each start's own IP report reaches it and sends this address too. */
    @BeforeClass
    public static void startServer() {
        // Runs once for the class, so all three tests share one server and the rows stored in it.
        server = ApiServer.start(8642);
    }

    @Test
    public void startShowsLoginScreen() {
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(MyApp.httpCache);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login.getWindow().getDecorView(), "");
    }

    @Test
    public void loggedInUserGoesOn() {
        // commit() writes synchronously, so the flag is in place before the splash activity is
        // built on the next line.
        prefs().edit().putBoolean("isLogged", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FragmentChangeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void ipIsReportedForTheMember() throws Exception {
        JSONObject login = member("iprep");
        prefs().edit().putString(PrefKeys.memberKeyPref, login.getString("memberKey")).commit();
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // FetchIpTask is an inner class, so it is created through the running MyApp instance.
        app.new FetchIpTask().execute("");
        // The task runs asynchronously, so the stored row is polled rather than checked once.
        waitFor(() -> server.store.table("users").first("user_name", "iprep").optString("ip").equals("127.0.0.1"));
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FirstFate", Context.MODE_PRIVATE);
    }

    /** Each visible view with an id or text, indented by depth. */
    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up as resource names; a view without an id has View.NO_ID,
        // which is -1.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A view with neither id nor text prints nothing, but its children are still walked one
        // indent deeper.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text.isEmpty() ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
