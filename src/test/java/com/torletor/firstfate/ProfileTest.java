package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.firstfate.profile.MainTabsFragment;
import com.torletor.firstfate.profile.MyProfileFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import untils.PrefKeys;

/** P1–P11: the own profile, other users' profiles and the social graph. */
public class ProfileTest extends ServerTest {

    @Before
    public void firstTab() {
        MyProfileFragment.currentTab = 0;
    }

    static String id(JSONObject login) throws Exception {
        return login.getJSONObject("userInfo").getString("id");
    }

    static void post(String memberKey, String message) throws Exception {
        call("add_item", "memberKey", memberKey, "message", message, "file_url", server.url() + "files/none.jpg");
    }

    static String key() {
        return StartTest.prefs().getString(PrefKeys.memberKeyPref, "");
    }

    /** The main screen on its profile tab, once the own profile is shown. */
    static FragmentChangeActivity myProfile(String name) throws Exception {
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.spaceTabLayout) != null);
        MainTabsFragment.selectPageFour();
        waitFor(() -> shows(laidOut(main.findViewById(R.id.listView_myprofile)), "@" + name) || shows(main.getWindow().getDecorView(), "@" + name));
        return main;
    }

    /** The list with its rows (and header) laid out, as on a screen. */
    static View laidOut(View list) {
        if (list == null) return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static Adapter inner(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        return ((android.widget.ListAdapter) inner(list)).getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileShowsCountsAndPosts() throws Exception {
        JSONObject me = signIn("mia");
        post(key(), "one");
        post(key(), "two");
        JSONObject a = member("fana"), b = member("fanb");
        call("set_follow", "memberKey", a.getString("memberKey"), "user_id", me.getString("id"));
        call("set_follow", "memberKey", b.getString("memberKey"), "user_id", me.getString("id"));
        call("set_follow", "memberKey", key(), "user_id", id(a));
        FragmentChangeActivity main = myProfile("mia");
        ListView list = main.findViewById(R.id.listView_myprofile);
        View screen = laidOut(list);
        assertEquals("2", text(screen, R.id.photo_number));
        assertEquals("2", text(screen, R.id.follower_number));
        assertEquals("1", text(screen, R.id.following_number));
        assertEquals(2, inner(list).getCount());
        row(list, 0).findViewById(R.id.item_img_copy).performClick();
        Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        String newest = server.store.table("posts").where("user_id", me.getString("id")).stream().map(p -> p.optString("id")).max(String::compareTo).get();
        assertEquals(newest, String.valueOf(detail.getExtras().get("item_id")));
    }

    @Test
    public void myFollowersAndFollowingAreListed() throws Exception {
        JSONObject me = signIn("leo");
        JSONObject a = member("fanc"), b = member("fand");
        call("set_follow", "memberKey", a.getString("memberKey"), "user_id", me.getString("id"));
        call("set_follow", "memberKey", b.getString("memberKey"), "user_id", me.getString("id"));
        call("set_follow", "memberKey", key(), "user_id", id(a));
        FragmentChangeActivity main = myProfile("leo");
        ListView list = main.findViewById(R.id.listView_myprofile);
        main.findViewById(R.id.text_follower).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowersAdapter && inner(list).getCount() == 2);
        View rowB = row(list, 0), rowA = row(list, 1);
        if (text(rowB, R.id.follower_username).equals("fanc")) { View t = rowA; rowA = rowB; rowB = t; }
        assertEquals("fand", text(rowB, R.id.follower_username));
        assertEquals(main.getString(R.string.following), text(rowA, R.id.text_follow_following));
        assertEquals(main.getString(R.string.followers), text(rowB, R.id.text_follow_following));
        rowB.findViewById(R.id.lay_follow_following).performClick();
        waitFor(() -> follows(me.getString("id"), id(b)));
        rowA.performClick();
        Intent other = next(main);
        assertEquals(OtherProfile.class.getName(), other.getComponent().getClassName());
        assertEquals(id(a), other.getStringExtra("user_id"));

        main.findViewById(R.id.text_following).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowingAdapter && inner(list).getCount() == 2);
    }

    static boolean follows(String userId, String followId) {
        return server.store.table("follows").where("user_id", userId).stream().anyMatch(f -> f.optString("follow_id").equals(followId));
    }
}
