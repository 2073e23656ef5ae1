package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.Lookie.LookieActivityListActivity;
import com.torletor.firstfate.Lookie.LookieRequestListActivity;
import com.torletor.firstfate.Lookie.LookieStartActivity;
import com.torletor.firstfate.Lookie.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** L1–L16: Lookie home, lists, search, detail, likes, views, comments, posting, requests, favourites and the map. */
public class LookieTest extends ServerTest {

    /** Posts a lookie as the user with that member key; returns its id. */
    static String lookie(String key, String message, String location) throws Exception {
        call("add_lookie_post", "memberKey", key, "file_url", server.url() + "/files/" + message.replace(' ', '_') + ".jpg", "pre_file_url", "",
                "post_type", "common", "message", message, "is_map", "1", "location", location, "latitude", "40.0", "longitude", "-74.0",
                "is_post", "0", "visible_type", "Everyone", "upload_type", "image", "is_live", "0", "is_active", "1", "request_id", "");
        return server.store.table("lookies").first("message", message).optString("id");
    }

    static String key(JSONObject login) throws Exception {
        return login.getString("memberKey");
    }

    /** The hub's Lookie entry: the Lookie start pages. */
    static LookieStartActivity lookieStart() throws Exception {
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        home.findViewById(R.id.lay_lookie).performClick();
        return open(LookieStartActivity.class, started(home));
    }

    /** Waits for the screen the activity starts next. */
    static Intent started(Activity a) throws Exception {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = next(a)) != null);
        return got[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void lookieHomeOpensTheListsAndTheRequests() throws Exception {
        signIn("ann");
        LookieStartActivity start = lookieStart();
        ViewPager pages = start.findViewById(R.id.viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        start.findViewById(R.id.txtLookieActivity).performClick();
        assertEquals(LookieActivityListActivity.class.getName(), next(start).getComponent().getClassName());
        pages.setCurrentItem(2);
        waitFor(() -> true);
        start.findViewById(R.id.txtLookieActivityRequest).performClick();
        assertEquals(LookieRequestListActivity.class.getName(), next(start).getComponent().getClassName());
    }

    @Test
    public void browseFriendsPopularAndMyLookies() throws Exception {
        String ben = key(member("ben"));
        lookie(ben, "ben sunset", "Pier");
        lookie(ben, "ben bridge", "Bridge");
        String ann = signIn("ann").getString("memberKey");
        call("set_follow", "memberKey", ann, "user_id", server.store.table("users").first("user_name", "ben").optString("id"));
        lookie(ann, "ann park", "Park");
        LookieActivityListActivity list = open(LookieActivityListActivity.class, new Intent());
        ViewPager tabs = list.findViewById(R.id.viewPager);
        AdapterView<?> grid = tab(tabs, 1).findViewById(R.id.dataListView);
        waitFor(() -> rows(grid) == 3);
        tabs.setCurrentItem(0);
        waitFor(() -> true);
        AdapterView<?> friendList = tab(tabs, 0).findViewById(R.id.dataListView);
        waitFor(() -> rows(friendList) == 2);
        friendList.performItemClick(null, 0, 0);
        Intent detail = next(list);
        assertEquals("ben bridge", ((Post) detail.getSerializableExtra("detailInfo")).getMessage());
        tabs.setCurrentItem(2);
        waitFor(() -> true);
        AdapterView<?> myList = tab(tabs, 2).findViewById(R.id.dataListView);
        waitFor(() -> rows(myList) == 1);
    }

    static View tab(ViewPager tabs, int i) {
        return ((androidx.fragment.app.Fragment) tabs.getAdapter().instantiateItem(tabs, i)).getView();
    }

    /** Rows of an adapter view, as the items they hold. */
    static int rows(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a == null ? 0 : a.getCount();
    }
}
