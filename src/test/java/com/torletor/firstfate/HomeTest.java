package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.torletor.firstfate.profile.ChatListFragment;
import com.torletor.firstfate.profile.ExploreFragment;
import com.torletor.firstfate.profile.DiscoveryFragment;
import com.torletor.firstfate.profile.FragmentSwitcher;
import com.torletor.firstfate.profile.HomeFragment;
import com.torletor.firstfate.profile.MainTabsFragment;
import com.torletor.firstfate.profile.NotificationFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.long1.spacetablayout.SpaceTabLayout;
import untils.PrefKeys;

/** H1–H14: the main screen, the home feed and posts, and their error paths. */
public class HomeTest extends ServerTest {

    @Test
    public void mainScreenMovesBetweenPagesAndTabs() throws Exception {
        signIn("hana");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class, next(splash)).setup().get();
        waitFor(() -> true);
        assertEquals(1, FragmentChangeActivity.pager.getCurrentItem());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        assertTrue(pages.contains(NotificationFragment.class) && pages.contains(MainTabsFragment.class) && pages.contains(ChatListFragment.class));

        ViewPager tabs = main.findViewById(R.id.content_frame);
        SpaceTabLayout bar = main.findViewById(R.id.spaceTabLayout);
        assertEquals(0, tabs.getCurrentItem());
        assertTrue(shows(main.findViewById(R.id.activity_main_tooltipframelayout), "Discover Promoted Content and New Ideas"));
        bar.getTabTwoView().performClick();
        assertTrue(page(main, tabs) instanceof ExploreFragment);
        bar.getTabFourView().performClick();
        assertTrue(page(main, tabs) instanceof DiscoveryFragment);
        bar.getTabFiveView().performClick();
        assertTrue(page(main, tabs) instanceof FragmentSwitcher);
        bar.getChildAt(0).performClick();
        assertTrue(page(main, tabs) instanceof HomeFragment);

        main.findViewById(R.id.lay_ar).performClick();
        assertEquals(0, FragmentChangeActivity.pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(1, FragmentChangeActivity.pager.getCurrentItem());
        FragmentChangeActivity.pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(1, FragmentChangeActivity.pager.getCurrentItem());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, StartTest.prefs().getInt(PrefKeys.tutorialShownPref, 0));

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedShowsThePostsTheServerStores() throws Exception {
        JSONObject me = signIn("ivan");
        JSONObject bob = member("bori"), cat = member("cato");
        String bobKey = bob.getString("memberKey"), catKey = cat.getString("memberKey");
        call("set_follow", "memberKey", me.getString("memberKey"), "user_id", id("bori"));
        call("set_follow", "memberKey", bobKey, "user_id", id("cato"));
        call("add_item", "memberKey", catKey, "message", "Cato's sunrise", "file_url", server.url() + "files/sun.jpg", "post_type", "common");
        call("add_item", "memberKey", bobKey, "message", "Bori's beach", "file_url", server.url() + "files/beach.jpg", "post_type", "common", "location", "Nice");
        call("add_item", "memberKey", bobKey, "message", "Bori's clip", "file_url", server.url() + "files/clip.mp4", "is_video", "1",
                "pre_file_url", server.url() + "files/clip.jpg", "post_type", "common");
        String sunrise = server.store.table("posts").first("message", "Cato's sunrise").getString("id");
        String beach = server.store.table("posts").first("message", "Bori's beach").getString("id");
        call("create_shared_post", "memberKey", bobKey, "post_id", sunrise);
        call("add_rate", "memberKey", catKey, "post_id", beach, "is_heart", "1");
        call("add_comment", "memberKey", catKey, "post_id", beach, "comment", "Lovely water");

        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View shared = row(list, 0), clip = row(list, 1), beachRow = row(list, 2);
        assertTrue(shows(shared, "Cato's sunrise") && shows(shared, "bori") && shows(shared, "cato"));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.share_tab).getVisibility());
        assertTrue(shows(clip, "Bori's clip"));
        PlayerView player = clip.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(Uri.parse(server.url() + "files/clip.mp4"), player.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        assertTrue(shows(beachRow, "Bori's beach") && shows(beachRow, "Nice") && shows(beachRow, "Lovely water"));
        assertTrue(shows(beachRow, "View all 1 Comments") && shows(beachRow, "2") && shows(beachRow, "1"));
        assertEquals(View.GONE, beachRow.findViewById(R.id.share_tab).getVisibility());
    }

    static Fragment page(FragmentChangeActivity main, ViewPager tabs) throws Exception {
        waitFor(() -> true);
        MainTabsFragment host = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MainTabsFragment) host = (MainTabsFragment) f;
        for (Fragment f : host.getChildFragmentManager().getFragments())
            if (f.getView() != null && f.getView().getParent() == tabs && f.getUserVisibleHint()) return f;
        return null;
    }

    /** The feed row at a position, bound by the list's own adapter. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String id(String name) {
        return server.store.table("users").first("user_name", name).optString("id");
    }
}
