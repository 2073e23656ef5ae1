/*
 * Robolectric tests that drive the app's main screen, home feed, post detail, reaction lists,
 * comments and post menus against a test server, then check both what the screens show and what
 * lands in the server's store tables. Each test seeds users, follows and posts through call(...),
 * opens activities with Robolectric, and polls with waitFor until asynchronous loads finish. The
 * helpers feed(), home() and detail() build the usual starting state. home() also fills the shared
 * fields main and controller, which homeFragment() and the menu and row helpers then work on, so
 * home() must run before them. Rows are bound fresh from the adapter each time they are read, so
 * assertions see current data, not a stale view.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.torletor.firstfate.profile.ChatListFragment;
import com.torletor.firstfate.profile.ExploreFragment;
import com.torletor.firstfate.profile.DiscoveryFragment;
import com.torletor.firstfate.profile.FragmentSwitcher;
import com.torletor.firstfate.profile.HomeFragment;
import com.torletor.firstfate.profile.MainTabsFragment;
import com.torletor.firstfate.profile.NotificationFragment;
import com.torletor.firstfate.talent.TalentAddActivityMain;
import com.torletor.firstfate.talent.TalentItemDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import eu.long1.spacetablayout.SpaceTabLayout;
import untils.PrefKeys;

/** The main screen, the home feed and posts, and their error paths. */
public class HomeTest extends ServerTest {

    /**
     * The main activity is built from the intent the splash screen started, so the normal launch
     * path is followed. The outer pager (the static FragmentChangeActivity.pager) opens on index
     * 1, and the inner tab pager opens on index 0. Back presses from outer pages 0 and 2 both
     * return to 1. A back press on page 1 asks for confirmation before the activity finishes.
     */
    @Test
    public void mainScreenMovesBetweenPagesAndTabs() throws Exception {
        // The sign-in has to happen before the splash screen is built, since the splash chooses
        // where to go next.
        signIn("hana");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class, next(splash)).setup().get();
        // waitFor with a condition that is already true is used only for the pending work it lets
        // run before it returns.
        waitFor(() -> true);
        assertEquals(1, FragmentChangeActivity.pager.getCurrentItem());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        assertTrue(pages.contains(NotificationFragment.class) && pages.contains(MainTabsFragment.class) && pages.contains(ChatListFragment.class));

        // content_frame is the inner tab pager hosted inside MainTabsFragment, which is separate
        // from the static outer pager.
        ViewPager tabs = main.findViewById(R.id.content_frame);
        SpaceTabLayout bar = main.findViewById(R.id.spaceTabLayout);
        assertEquals(0, tabs.getCurrentItem());
        // The first tab shows its tooltip text on first launch, and that text is matched here.
        assertTrue(shows(main.findViewById(R.id.activity_main_tooltipframelayout), "Discover Promoted Content and New Ideas"));
        // Each tab click goes through SpaceTabLayout, and page() then finds which fragment the
        // inner pager shows.
        bar.getTabTwoView().performClick();
        assertTrue(page(main, tabs) instanceof ExploreFragment);
        bar.getTabFourView().performClick();
        assertTrue(page(main, tabs) instanceof DiscoveryFragment);
        bar.getTabFiveView().performClick();
        assertTrue(page(main, tabs) instanceof FragmentSwitcher);
        // The first tab is reached through the layout's child 0 rather than a tab getter, and it
        // leads back to the home feed.
        bar.getChildAt(0).performClick();
        assertTrue(page(main, tabs) instanceof HomeFragment);

        // Tapping lay_ar moves the outer pager to index 0. The two back presses that follow prove
        // that back returns to index 1 from both sides.
        main.findViewById(R.id.lay_ar).performClick();
        assertEquals(0, FragmentChangeActivity.pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(1, FragmentChangeActivity.pager.getCurrentItem());
        FragmentChangeActivity.pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(1, FragmentChangeActivity.pager.getCurrentItem());

        // Idling the main looper for four seconds lets delayed posts run. After that, the
        // tutorial-shown preference reads 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, StartTest.prefs().getInt(PrefKeys.tutorialShownPref, 0));

        main.onBackPressed();
        // The positive button of the exit dialog is what finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(main.isFinishing());
    }

    /**
     * Follows are set up so that ivan follows bori and bori follows cato. Cato's sunrise can
     * therefore reach ivan only through bori's share. The feed holds three rows, newest first: the
     * shared sunrise, the clip, then the beach post. The beach post carries one heart and one
     * comment, so its row shows the comment and "View all 1 Comments".
     */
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
        // Post ids are read back from the store by message, because the ids are assigned by the
        // server.
        String sunrise = server.store.table("posts").first("message", "Cato's sunrise").getString("id");
        String beach = server.store.table("posts").first("message", "Bori's beach").getString("id");
        call("create_shared_post", "memberKey", bobKey, "post_id", sunrise);
        call("add_rate", "memberKey", catKey, "post_id", beach, "is_heart", "1");
        call("add_comment", "memberKey", catKey, "post_id", beach, "comment", "Lovely water");

        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        // The feed loads asynchronously, so the test waits until the adapter exists and holds
        // exactly three rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View shared = row(list, 0), clip = row(list, 1), beachRow = row(list, 2);
        // A shared row names both the sharer (bori) and the original author (cato).
        assertTrue(shows(shared, "Cato's sunrise") && shows(shared, "bori") && shows(shared, "cato"));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.share_tab).getVisibility());
        assertTrue(shows(clip, "Bori's clip"));
        PlayerView player = clip.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, player.getVisibility());
        // A video row binds an ExoPlayer whose current media item is the clip's file URL, not its
        // preview image.
        assertEquals(Uri.parse(server.url() + "files/clip.mp4"), player.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        assertTrue(shows(beachRow, "Bori's beach") && shows(beachRow, "Nice") && shows(beachRow, "Lovely water"));
        assertTrue(shows(beachRow, "View all 1 Comments") && shows(beachRow, "2") && shows(beachRow, "1"));
        // share_tab is visible on the shared row and gone on the plain beach row.
        assertEquals(View.GONE, beachRow.findViewById(R.id.share_tab).getVisibility());
    }

    /**
     * Ulla creates one talent under a top-level category and adds two portfolio items, Live and
     * then Studio. The strip shows the newest first, so position 0 is Studio. Tapping its image
     * opens TalentItemDetailActivity with Studio's item id. The add and search buttons open their
     * own activities.
     */
    @Test
    public void feedStripOpensTalentsAndSearch() throws Exception {
        String key = feed("tomas", "ulla");
        // A category whose parent is "0" is taken as a top-level category.
        String category = server.store.table("talent_categories").first("parent", "0").getString("id");
        call("add_new_talent", "memberKey", key, "title", "Singing", "primary_category", category);
        String talent = server.store.table("talents").first("title", "Singing").getString("id");
        for (String t : new String[] {"Live", "Studio"})
            call("add_talent_item", "memberKey", key, "talent_id", talent, "file_url", server.url() + "files/" + t + ".jpg", "is_new_portfolio", "1",
                    "portfolio_title", t, "message", t);
        home();
        RecyclerView strip = main.findViewById(R.id.talentview);
        waitFor(() -> strip.getAdapter().getItemCount() >= 2);
        // layOut gives the strip a fixed size. This is what makes RecyclerView create view
        // holders, and without it findViewHolderForAdapterPosition(0) would have nothing to
        // return.
        layOut(strip);
        View first = strip.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(first, "@ulla"));
        first.findViewById(R.id.imageview).performClick();
        Intent item = next(main);
        assertEquals(TalentItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(server.store.table("talent_items").first("message", "Studio").getString("id"), item.getStringExtra("item_id"));
        main.findViewById(R.id.addtal).performClick();
        assertEquals(TalentAddActivityMain.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.lay_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());

        // With the last talent shown and the page after it empty, laying the strip out again asks the server for nothing more.
        strip.scrollToPosition(1);
        // The viewer's last_active value in the store serves as a trace of requests made with
        // their key. The first three rounds let any last load finish. If the value stays the same
        // over the next three rounds, no further page was asked for.
        JSONObject viewer = server.store.table("users").first("user_name", "tomas");
        for (int i = 0; i < 3; i++) {
            layOut(strip);
            // The sleep gives work that runs off the test thread real time to finish. The waitFor
            // after it lets the main thread handle the results.
            Thread.sleep(200);
            waitFor(() -> true);
        }
        // The JSONObject is the store's own row for the viewer, so reading it again later sees any
        // update the server made.
        long asked = viewer.optLong("last_active");
        for (int i = 0; i < 3; i++) {
            layOut(strip);
            Thread.sleep(200);
            waitFor(() -> true);
        }
        assertEquals(asked, viewer.optLong("last_active"));
    }

    /**
     * The feed's first page holds six posts. feed() adds wim 1 and wim 2, and the loop adds wim 3
     * to wim 8, which makes eight posts. The first page shows wim 8 down to wim 3. Selecting row
     * 5, the last one, loads the second page (wim 2, wim 1), giving 8 rows with wim 1 at index 7.
     * A refresh after wim 9 is posted goes back to a single six-row page with wim 9 on top.
     */
    @Test
    public void feedPagesBySixAndRefreshes() throws Exception {
        String key = feed("vera", "wim");
        for (int i = 3; i <= 8; i++)
            call("add_item", "memberKey", key, "message", "wim " + i, "file_url", server.url() + "files/wim" + i + ".jpg", "post_type", "common");
        ListView list = home();
        assertEquals(6, list.getAdapter().getCount());
        list.setSelection(5);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertTrue(shows(row(list, 7), "wim 1"));
        call("add_item", "memberKey", key, "message", "wim 9", "file_url", server.url() + "files/wim9.jpg", "post_type", "common");
        // onRefresh is called directly on the home fragment, which homeFragment() finds inside
        // MainTabsFragment.
        homeFragment().onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 6 && shows(row(list, 0), "wim 9"));
    }

    /**
     * The promoted post has a long message, so its row offers "read more". That control opens
     * DetailActivity, passing the post id as an int extra. The detail screen then loads the full
     * text, the author, one wow chip, the comment and the comment count from the server.
     */
    @Test
    public void readMoreOpensAPromotedPostsDetail() throws Exception {
        String key = feed("jana", "kemal");
        call("add_item", "memberKey", key, "message", "Kemal's shop opens this Saturday with fresh bread, coffee and music for everyone in town",
                "file_url", server.url() + "files/shop.jpg", "post_type", "common", "is_promote", "1", "promote_category", "Food");
        String shop = server.store.table("posts").first("promote_category", "Food").getString("id");
        String other = member("lena").getString("memberKey");
        call("add_rate", "memberKey", other, "post_id", shop, "is_wow", "1");
        call("add_comment", "memberKey", other, "post_id", shop, "comment", "See you there");
        ListView list = home();
        View row = row(list, 0);
        row.findViewById(R.id.readMoreTextView).performClick();
        Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The store keeps ids as strings, while the intent carries an int, so the id is parsed
        // before comparing.
        assertEquals(Integer.parseInt(shop), detail.getIntExtra("item_id", 0));
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        waitFor(() -> shows(screen.findViewById(R.id.lay_text_add), "Kemal's shop opens this Saturday with fresh bread, coffee and music for everyone in town"));
        assertTrue(shows(screen.findViewById(R.id.text_username), "kemal"));
        assertTrue(shows(screen.findViewById(R.id.posthorizontal), "1"));
        assertTrue(shows(screen.findViewById(R.id.lay_comment_add), "See you there"));
        assertTrue(shows(screen.findViewById(R.id.text_comment_count), "View all 1 Comments"));
        // After the feed and one detail screen, the post's stored view_count is "1".
        assertEquals("1", server.store.table("posts").get(shop).getString("view_count"));
    }

    /**
     * The feed lists newest first, so row 1 is "nico 1". Tapping the rating icon opens the
     * reaction panel, and choosing laugh stores one rate of kind "laugh". A second reaction on the
     * same post brings up the once-only message and adds no second rate.
     */
    @Test
    public void reactingOnHomeStoresOneReaction() throws Exception {
        feed("mina", "nico");
        ListView list = home();
        View row = row(list, 1);
        row.findViewById(R.id.image_rating).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.lay_rating).getVisibility());
        row.findViewById(R.id.home_laugh).performClick();
        String post = server.store.table("posts").first("message", "nico 1").getString("id");
        waitFor(() -> server.store.table("rates").where("post_id", post).size() == 1);
        assertEquals("laugh", server.store.table("rates").first("post_id", post).getString("kind"));
        // row() binds a new view each time, so this poll sees the adapter's updated rating rather
        // than the old, stale view.
        waitFor(() -> icon(row(list, 1).findViewById(R.id.image_rating)) == R.drawable.home_laugh);
        View rated = row(list, 1);
        rated.findViewById(R.id.home_sad).performClick();
        // The expected message is matched exactly as shown, including its double space.
        waitFor(() -> shows(main.getWindow().getDecorView(), "Rating can be done Only Once  #FirstFate!"));
        assertEquals(1, server.store.table("rates").where("post_id", post).size());
    }

    /**
     * On the detail screen, a wow reaction is stored as kind "wow". Once currentRating returns to
     * 0, tapping the rating icon again opens PostRateListActivity instead of the panel.
     */
    @Test
    public void reactingOnDetailStoresTheReaction() throws Exception {
        String key = feed("omar", "pia");
        String post = server.store.table("posts").first("message", "pia 2").getString("id");
        // detail() returns only after postInfo has loaded, so the rating controls can be tapped at
        // once.
        DetailActivity screen = detail(post);
        screen.findViewById(R.id.image_rating).performClick();
        screen.findViewById(R.id.home_wow).performClick();
        waitFor(() -> server.store.table("rates").where("post_id", post).size() == 1);
        assertEquals("wow", server.store.table("rates").first("post_id", post).getString("kind"));
        waitFor(() -> screen.currentRating == 0);
        screen.findViewById(R.id.image_rating).performClick();
        assertEquals(PostRateListActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /**
     * Samir and tea each give a heart, and the viewer gives a wow, all to "rosa 2", which is feed
     * row 0. Because the viewer has reacted, the row's rating icon opens the reactor list. That
     * list has one tab per reaction kind present: one wow and two hearts. In the heart tab, the
     * newest reactor (tea) comes first and samir second.
     */
    @Test
    public void reactorsAreListedByReactionAndCanBeFollowed() throws Exception {
        feed("quinn", "rosa");
        String post = server.store.table("posts").first("message", "rosa 2").getString("id");
        String sam = member("samir").getString("memberKey"), tea = member("tea").getString("memberKey");
        call("add_rate", "memberKey", sam, "post_id", post, "is_heart", "1");
        call("add_rate", "memberKey", tea, "post_id", post, "is_heart", "1");
        // The viewer's own member key is read from the preferences that signIn filled.
        call("add_rate", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "post_id", post, "is_wow", "1");
        ListView list = home();
        row(list, 0).findViewById(R.id.image_rating).performClick();
        Intent intent = next(main);
        assertEquals(post, intent.getStringExtra("post_id"));
        PostRateListActivity rates = Robolectric.buildActivity(PostRateListActivity.class, intent).setup().get();
        // The tabs are the children of slideTab's first child, which is why that child is
        // unwrapped before counting.
        ViewGroup strip = (ViewGroup) ((ViewGroup) rates.findViewById(R.id.slideTab)).getChildAt(0);
        waitFor(() -> strip.getChildCount() == 2);
        // Each tab label shows its count with two leading spaces, and the match includes them.
        assertTrue(shows(strip, "  1") && shows(strip, "  2"));
        strip.getChildAt(1).performClick();
        waitFor(() -> rates.heartFragment.adapter != null && rates.heartFragment.adapter.getCount() == 2);
        ListView people = rates.heartFragment.listView;
        View samRow = people.getAdapter().getView(1, null, people);
        assertTrue(shows(samRow, "samir") && shows(samRow, "Follow"));
        samRow.findViewById(R.id.followingTextView).performClick();
        // The follow button's text changes to "Following" once the server has accepted the follow.
        // The rows are bound again so this change can be seen.
        waitFor(() -> people.getAdapter().getCount() == 2 && shows(people.getAdapter().getView(1, null, people), "Following"));
        // The follow is confirmed through the server's own following-list call rather than through
        // the store.
        assertTrue(call("get_following_list", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "user_id", id("quinn")).toString().contains("samir"));
        people.getAdapter().getView(0, null, people).findViewById(R.id.userNameTextView).performClick();
        Intent profile = next(rates);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(id("tea"), profile.getStringExtra("user_id"));
    }

    /**
     * Twelve members smile at the post, and the viewer's wow adds a second tab. Reactor lists load
     * ten per page, so the smile tab first shows smilers 12 down to 3. Reaching the end loads
     * smilers 2 and 1, giving 12 rows with smiler1 at index 11.
     */
    @Test
    public void smileReactorsLoadTheirNextPageAtTheEndOfTheList() throws Exception {
        feed("gwen", "hank");
        String post = server.store.table("posts").first("message", "hank 2").getString("id");
        call("add_rate", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "post_id", post, "is_wow", "1");
        // member() is called inside the loop, so each smiler is a separate new account.
        for (int i = 1; i <= 12; i++) call("add_rate", "memberKey", member("smiler" + i).getString("memberKey"), "post_id", post, "is_smile", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostRateListActivity.class).putExtra("post_id", post);
        PostRateListActivity rates = Robolectric.buildActivity(PostRateListActivity.class, intent).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) rates.findViewById(R.id.slideTab)).getChildAt(0);
        waitFor(() -> strip.getChildCount() == 2);
        // Child 1 is the smile tab, with the wow tab at child 0.
        strip.getChildAt(1).performClick();
        waitFor(() -> rates.smileFragment.adapter != null && rates.smileFragment.adapter.getCount() == 10);
        ListView people = rates.smileFragment.listView;
        people.setSelection(9);
        waitFor(() -> true);
        people.setSelection(9); // scrolling on at the end: the first time there only steps past page 1, already shown
        waitFor(() -> people.getAdapter().getCount() == 12);
        assertTrue(shows(people.getAdapter().getView(11, null, people), "smiler1"));
    }

    /**
     * Each of the four kinds gets its own post with twelve reactors of only that kind. Each post's
     * list therefore has a single tab, and the test needs no tab click. The paging rule from the
     * smile test (ten rows, then two more at the end) is checked for wow, sad, heart and laugh in
     * turn.
     */
    @Test
    public void reactorsOfEachKindLoadTheirNextPageAtTheEndOfTheList() throws Exception {
        String jory = feed("ines", "jory");
        String[] kinds = {"wow", "sad", "heart", "laugh"};
        for (String kind : kinds)
            call("add_item", "memberKey", jory, "message", "jory " + kind, "file_url", server.url() + "files/jory.jpg", "post_type", "common");
        for (int i = 1; i <= 12; i++) {
            String key = member("reactor" + i).getString("memberKey");
            for (String kind : kinds) call("add_rate", "memberKey", key, "post_id", server.store.table("posts").first("message", "jory " + kind).getString("id"), "is_" + kind, "1");
        }
        for (String kind : kinds) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostRateListActivity.class).putExtra("post_id", server.store.table("posts").first("message", "jory " + kind).getString("id"));
            PostRateListActivity rates = Robolectric.buildActivity(PostRateListActivity.class, intent).setup().get();
            // The one-element array lets the lambda store the ListView it finds, because a local
            // variable captured by a lambda must be effectively final.
            ListView[] people = new ListView[1];
            waitFor(() -> (people[0] = find(rates.getWindow().getDecorView(), ListView.class)) != null
                    && people[0].getAdapter() != null && people[0].getAdapter().getCount() == 10);
            people[0].setSelection(9);
            waitFor(() -> people[0].getAdapter().getCount() == 12);
            // The kind is passed as the assertion message, so a failure names the reaction whose
            // paging broke.
            assertTrue(kind, shows(people[0].getAdapter().getView(11, null, people[0]), "reactor1"));
        }
    }

    /**
     * Pausing and resuming the detail screen makes it load the post again. The reference
     * comparison with the earlier postInfo detects that reload. After it, the reaction strip still
     * has exactly one chip for the single heart, not one per load.
     */
    @Test
    public void aDetailShownAgainKeepsOneChipPerReaction() throws Exception {
        feed("nadia", "olaf");
        String post = server.store.table("posts").first("message", "olaf 1").getString("id");
        call("add_rate", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "post_id", post, "is_heart", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_id", Integer.parseInt(post));
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        ViewGroup chips = detail.get().findViewById(R.id.posthorizontal);
        waitFor(() -> chips.getChildCount() > 0);
        Object loaded = detail.get().postInfo;
        detail.pause().resume();
        waitFor(() -> detail.get().postInfo != loaded);
        assertEquals(1, chips.getChildCount());
    }

    @Test
    public void commentsAreListedAddedAndDeleted() throws Exception {
        String key = feed("uma", "viktor");
        String me = StartTest.prefs().getString(PrefKeys.memberKeyPref, "");
        String post = server.store.table("posts").first("message", "viktor 2").getString("id");
        call("add_rate", "memberKey", me, "post_id", post, "is_smile", "1");
        call("add_comment", "memberKey", key, "post_id", post, "comment", "Thanks all");
        call("add_comment", "memberKey", me, "post_id", post, "comment", "First!");
        ListView list = home();
        row(list, 0).findViewById(R.id.image_comment).performClick();
        Intent intent = next(main);
        // Opening comments from a feed row passes from "home". Because the post is not the
        // viewer's, is_mine is "no".
        assertEquals("home", intent.getStringExtra("from"));
        assertEquals("no", intent.getStringExtra("is_mine"));
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView rows = comments.findViewById(R.id.listView_comment);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        View viktor = rows.getAdapter().getView(0, null, rows), mine = rows.getAdapter().getView(1, null, rows);
        assertTrue(shows(viktor, "Thanks all") && shows(mine, "First!"));
        assertEquals(View.GONE, viktor.findViewById(R.id.delete_comment).getVisibility());
        viktor.findViewById(R.id.reply).performClick();
        assertEquals("@viktor ", ((EditText) comments.findViewById(R.id.commentEdit)).getText().toString());
        ((EditText) comments.findViewById(R.id.commentEdit)).append("see you soon");
        comments.findViewById(R.id.comment_send).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 3);
        assertTrue(server.store.table("comments").where("post_id", post).stream().anyMatch(c -> c.optString("comment").equals("@viktor see you soon")));
        assertTrue(shows(rows.getAdapter().getView(2, null, rows), "@viktor see you soon"));

        // mine is the view bound earlier, and its delete still reaches the adapter after the list
        // has changed.
        mine.findViewById(R.id.delete_comment).performClick();
        waitFor(() -> server.store.table("comments").first("comment", "First!") == null);
        assertEquals(2, rows.getAdapter().getCount());
        viktor.performClick();
        Intent profile = next(comments);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(id("viktor"), profile.getStringExtra("user_id"));

        // The main screen is paused and resumed, and the test then waits for the count text on the
        // feed row.
        controller.pause().resume();
        waitFor(() -> shows(row(list, 0), "View all 3 Comments"));
        // With "First!" gone, index 1 is now the "@viktor see you soon" reply. Deleting it leaves
        // only viktor's comment.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete_comment).performClick();
        waitFor(() -> server.store.table("comments").first("comment", "@viktor see you soon") == null);
        assertEquals(1, server.store.table("comments").where("post_id", post).size());
    }

    /**
     * The comment list pages by ten, so fifteen comments give notes 1 to 10 first. Deleting note 1
     * leaves nine rows, which makes index 8 the last row. Selecting it must still fetch the next
     * page, ending with note 15.
     */
    @Test
    public void afterDeletingACommentTheNextPageStillLoads() throws Exception {
        feed("lotta", "mats");
        String me = StartTest.prefs().getString(PrefKeys.memberKeyPref, "");
        String post = server.store.table("posts").first("message", "mats 2").getString("id");
        call("add_rate", "memberKey", me, "post_id", post, "is_smile", "1");
        for (int i = 1; i <= 15; i++) call("add_comment", "memberKey", me, "post_id", post, "comment", "note " + i);
        // The position extra of -1 is passed along with from "detail", as the detail screen's own
        // intent does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("post_id", Integer.parseInt(post))
                .putExtra("from", "detail").putExtra("is_mine", "no").putExtra("position", -1);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListView rows = comments.findViewById(R.id.listView_comment);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_comment).performClick();
        waitFor(() -> server.store.table("comments").first("comment", "note 1") == null);
        rows.setSelection(8);
        waitFor(() -> rows.getAdapter().getCount() > 9);
        assertTrue(shows(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows), "note 15"));
    }

    /**
     * Sharing "zeno 1" from the feed menu stores a new post owned by yara with shared_post_id set
     * to the original. After a refresh, that share is the newest of three rows. Yara then shares
     * "zeno 2" from the detail screen's more dialog, bringing her stored posts to two.
     */
    @Test
    public void sharingAPostReachesMyFeed() throws Exception {
        feed("yara", "zeno");
        ListView list = home();
        menu(row(list, 1), R.id.action_share_post);
        waitFor(() -> shows(main.getWindow().getDecorView(), "Post shared"));
        String post = server.store.table("posts").first("message", "zeno 1").getString("id");
        assertEquals(id("yara"), server.store.table("posts").first("shared_post_id", post).getString("user_id"));
        homeFragment().onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 3);
        View shared = row(list, 0);
        assertTrue(shows(shared, "zeno 1") && shows(shared.findViewById(R.id.text_share_username), "yara"));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.share_tab).getVisibility());

        DetailActivity screen = detail(server.store.table("posts").first("message", "zeno 2").getString("id"));
        screen.findViewById(R.id.image_more).performClick();
        // On the detail screen, lay_report_one in the more dialog is the share action.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_report_one).performClick();
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Post shared"));
        assertEquals(2, server.store.table("posts").where("user_id", id("yara")).size());
    }

    /**
     * Reporting from the feed menu with the third radio button stores category "2" for "cyril 2"
     * and shows a thanks toast. On the detail screen, lay_report_two opens the reasons, and
     * lay_report_four stores category "4" for "cyril 1".
     */
    @Test
    public void reportingAPostStoresTheReason() throws Exception {
        feed("bea", "cyril");
        ListView list = home();
        menu(row(list, 0), R.id.action_report_post);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) report.findViewById(R.id.radioButton_three)).setChecked(true);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String post = server.store.table("posts").first("message", "cyril 2").getString("id");
        waitFor(() -> server.store.table("reports").first("item_id", post) != null);
        assertEquals("2", server.store.table("reports").first("item_id", post).getString("category"));
        waitFor(() -> "Success. Thanks for Reporting!".equals(ShadowToast.getTextOfLatestToast()));

        String other = server.store.table("posts").first("message", "cyril 1").getString("id");
        DetailActivity screen = detail(other);
        screen.findViewById(R.id.image_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_report_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_report_four).performClick();
        waitFor(() -> server.store.table("reports").first("item_id", other) != null);
        assertEquals("4", server.store.table("reports").first("item_id", other).getString("category"));
    }

    /**
     * Only promoted posts show the interest icon. The plain "emil 2" at row 1 hides it, while the
     * newer promoted post sits at row 0. Each tap toggles a row in the interested table and swaps
     * the icon between home_interested and home_interested_ok.
     */
    @Test
    public void interestInAPromotedPostToggles() throws Exception {
        String key = feed("dora", "emil");
        call("add_item", "memberKey", key, "message", "Emil's bikes", "file_url", server.url() + "files/bikes.jpg", "post_type", "common", "is_promote", "1");
        String post = server.store.table("posts").first("message", "Emil's bikes").getString("id");
        ListView list = home();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_interest).getVisibility());
        View row = row(list, 0);
        assertEquals(R.drawable.home_interested, icon(row.findViewById(R.id.image_interest)));
        row.findViewById(R.id.image_interest).performClick();
        waitFor(() -> server.store.table("interested").first("post_id", post) != null);
        waitFor(() -> icon(row(list, 0).findViewById(R.id.image_interest)) == R.drawable.home_interested_ok);
        row(list, 0).findViewById(R.id.image_interest).performClick();
        waitFor(() -> server.store.table("interested").first("post_id", post) == null);
        waitFor(() -> icon(row(list, 0).findViewById(R.id.image_interest)) == R.drawable.home_interested);
    }

    /**
     * The feed menu copies the post's text, "gina 2". The detail dialog's lay_report_three instead
     * copies a link whose path ends in /p/ followed by the post id.
     */
    @Test
    public void aPostsTextOrLinkIsCopied() throws Exception {
        feed("fritz", "gina");
        ListView list = home();
        menu(row(list, 0), R.id.action_copy_text);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gina 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitFor(() -> shows(main.getWindow().getDecorView(), "Copied Successfully"));

        String post = server.store.table("posts").first("message", "gina 1").getString("id");
        DetailActivity screen = detail(post);
        screen.findViewById(R.id.image_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_report_three).performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/p/" + post));
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Copied"));
    }

    /**
     * The post's file is a real PNG from upload(), so the photo editor has image bytes to load.
     * Editing passes e1 = 3 along with the post's message and location. Saving in PhotoActivity
     * moves on to ShareToActivity with post_type "common".
     */
    @Test
    public void editingMyPostOpensItsImageInThePhotoEditor() throws Exception {
        JSONObject me = signIn("hugo");
        call("add_item", "memberKey", me.getString("memberKey"), "message", "hugo 1", "file_url", upload("hugo.png"),
                "post_type", "common", "location", "Lyon");
        ListView list = home();
        menu(row(list, 0), R.id.action_edit_post);
        Intent edit = next(main);
        assertEquals(3, edit.getIntExtra("e1", 0));
        assertEquals("hugo 1", edit.getStringExtra("post_message"));
        assertEquals("Lyon", edit.getStringExtra("post_location"));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, edit).setup().get();
        save(photo);
        Intent share = started(photo);
        assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("common", share.getStringExtra("post_type"));
    }

    /**
     * The delete control (imageView7) shows only on the viewer's own post. Confirming it removes
     * the post from the store and shows "Post deleted", and the screen finishes. The intent it
     * starts has from "detail", and opening the main screen with that intent lands on inner tab 4.
     */
    @Test
    public void deletingMyPostReturnsToMyProfile() throws Exception {
        JSONObject me = signIn("iris");
        call("add_item", "memberKey", me.getString("memberKey"), "message", "iris 1", "file_url", server.url() + "files/iris.jpg", "post_type", "common");
        String post = server.store.table("posts").first("message", "iris 1").getString("id");
        DetailActivity screen = detail(post);
        screen.findViewById(R.id.imageView7).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertNull(server.store.table("posts").get(post));
        assertTrue(shows(screen.getWindow().getDecorView(), "Post deleted"));
        Intent back = next(screen);
        assertEquals("detail", back.getStringExtra("from"));
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class, back).setup().get();
        waitFor(() -> true);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.content_frame)).getCurrentItem());
    }

    /**
     * The message holds one mention and one hashtag, so the text carries two ClickableSpans. The
     * test expects the hashtag span at index 0 and the mention at index 1. The hashtag opens
     * search on page 1 with tagname "pasta". The mention, the location and the avatar each start
     * their own activity.
     */
    @Test
    public void linksInsideAPostOpenProfilesAndSearch() throws Exception {
        String key = feed("lars", "maja");
        member("nils");
        call("add_item", "memberKey", key, "message", "Dinner with @nils #pasta", "file_url", server.url() + "files/pasta.jpg",
                "post_type", "common", "location", "Rome");
        ListView list = home();
        View row = row(list, 0);
        TextView text = (TextView) ((ViewGroup) row.findViewById(R.id.lay_text_add)).getChildAt(0);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);
        // The mention's activity is awaited rather than read at once, unlike the hashtag and
        // location taps that follow.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent profile = next(main);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(id("nils"), profile.getStringExtra("user_id"));
        links[0].onClick(text);
        Intent tag = next(main);
        assertEquals("pasta", tag.getStringExtra("tagname"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, tag).setup().get();
        assertEquals(1, ((ViewPager) search.findViewById(R.id.viewPager)).getCurrentItem());
        row.findViewById(R.id.text_location).performClick();
        Intent place = next(main);
        assertEquals(SearchActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("Rome", place.getStringExtra("placename"));
        row.findViewById(R.id.userimg).performClick();
        assertEquals(id("maja"), next(main).getStringExtra("user_id"));
    }

    /**
     * Otto follows pam, and pam shares quirin's post, so row 1 is that share. Row 0 is otto's own,
     * newer post. On the shared row, the sharer's name leads to pam and the author's name leads to
     * quirin. Otto's own name starts no activity and instead moves the inner pager to tab 4.
     */
    @Test
    public void sharerAndOwnNameLeadToTheirProfiles() throws Exception {
        JSONObject me = signIn("otto");
        String pam = member("pam").getString("memberKey"), quin = member("quirin").getString("memberKey");
        call("set_follow", "memberKey", me.getString("memberKey"), "user_id", id("pam"));
        call("add_item", "memberKey", quin, "message", "quirin 1", "file_url", server.url() + "files/q.jpg", "post_type", "common");
        call("create_shared_post", "memberKey", pam, "post_id", server.store.table("posts").first("message", "quirin 1").getString("id"));
        call("add_item", "memberKey", me.getString("memberKey"), "message", "otto 1", "file_url", server.url() + "files/o.jpg", "post_type", "common");
        ListView list = home();
        row(list, 1).findViewById(R.id.text_share_username).performClick();
        assertEquals(id("pam"), next(main).getStringExtra("user_id"));
        row(list, 1).findViewById(R.id.text_username).performClick();
        assertEquals(id("quirin"), next(main).getStringExtra("user_id"));
        row(list, 0).findViewById(R.id.text_username).performClick();
        assertNull(next(main));
        waitFor(() -> true);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.content_frame)).getCurrentItem());
    }

    /**
     * Rows run newest first: the video at 0, the single photo at 1 and the album at 2. The album's
     * slides come from file_url plus the two comma-separated other_filename entries, which makes
     * three slides. Tapping the third slide opens its own URL. A long-press on the detail video
     * opens the same viewer in video mode.
     */
    @Test
    public void photosAndVideosOpenFullScreen() throws Exception {
        String key = feed("rita", "sven");
        String photo = upload("photo.png"), second = upload("second.png"), third = upload("third.png");
        call("add_item", "memberKey", key, "message", "sven album", "file_url", photo, "other_filename", second + "," + third, "post_type", "common");
        call("add_item", "memberKey", key, "message", "sven photo", "file_url", photo, "post_type", "common");
        call("add_item", "memberKey", key, "message", "sven video", "file_url", server.url() + "files/sven.mp4", "is_video", "1", "post_type", "common");
        ListView list = home();
        row(list, 1).findViewById(R.id.image_image).performClick();
        Intent full = next(main);
        assertEquals(photo, full.getStringExtra("imgUrl"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, full).setup().get();
        ImageView image = viewer.findViewById(R.id.photoImageView);
        waitFor(() -> image.getDrawable() != null && viewer.findViewById(R.id.PhotoViewContentScreen).getVisibility() == View.VISIBLE);

        View album = row(list, 2);
        // The album's slide list is a RecyclerView held as the first child of the shuffle
        // container.
        RecyclerView slides = (RecyclerView) ((ViewGroup) album.findViewById(R.id.shuffle)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getItemCount());
        slides.scrollToPosition(2);
        // The album row is laid out after scrolling so that a holder exists for slide 2.
        layOut(album);
        slides.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(third, next(main).getStringExtra("imgUrl"));

        DetailActivity screen = detail(server.store.table("posts").first("message", "sven video").getString("id"));
        screen.findViewById(R.id.videoview).performLongClick();
        Intent video = next(screen);
        PhotoViewActivity player = Robolectric.buildActivity(PhotoViewActivity.class, video).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoview).getVisibility());
        assertEquals(server.url() + "files/sven.mp4", shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());
    }

    /**
     * post_type "challeng" is spelled as the server takes it. The challenge video stays hidden
     * behind challenge_back until the viewer reacts. Before that, tapping the cover shows a dialog
     * asking for a rating. After a wow, a freshly bound row shows the video and hides the cover.
     */
    @Test
    public void aChallengeVideoOpensOnlyAfterAReaction() throws Exception {
        String key = feed("zora", "arno");
        call("add_item", "memberKey", key, "message", "arno challenge", "file_url", server.url() + "files/dare.mp4", "is_video", "1",
                "pre_file_url", server.url() + "files/dare.jpg", "post_type", "challeng");
        ListView list = home();
        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.videoview).getVisibility());
        row.findViewById(R.id.challenge_back).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "To see this video, You must Rate this video"));
        row.findViewById(R.id.image_rating).performClick();
        row.findViewById(R.id.home_wow).performClick();
        String post = server.store.table("posts").first("message", "arno challenge").getString("id");
        waitFor(() -> icon(row(list, 0).findViewById(R.id.image_rating)) == R.drawable.home_wow);
        assertEquals("wow", server.store.table("rates").first("post_id", post).getString("kind"));
        View rated = row(list, 0);
        rated.findViewById(R.id.challenge_back).performClick();
        assertEquals(View.VISIBLE, rated.findViewById(R.id.videoview).getVisibility());
        assertEquals(View.GONE, rated.findViewById(R.id.challenge_back).getVisibility());
    }

    /**
     * Without a reaction, the comment icon starts no activity and shows the error_leave_comment
     * dialog. Inside the comment screen, text made only of spaces sets an error on the edit box
     * and stores nothing.
     */
    @Test
    public void commentingNeedsAReactionAndText() throws Exception {
        feed("wanda", "xeno");
        ListView list = home();
        row(list, 0).findViewById(R.id.image_comment).performClick();
        assertNull(next(main));
        assertTrue(shows(dialog().getWindow().getDecorView(), main.getString(R.string.error_leave_comment)));

        String post = server.store.table("posts").first("message", "xeno 2").getString("id");
        Intent intent = new Intent(main, CommentActivity.class).putExtra("post_id", Integer.parseInt(post)).putExtra("from", "detail")
                .putExtra("is_mine", "no").putExtra("position", -1);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        type(comments, R.id.commentEdit, "   ");
        comments.findViewById(R.id.comment_send).performClick();
        assertNotNull(((EditText) comments.findViewById(R.id.commentEdit)).getError());
        assertEquals(0, server.store.table("comments").where("post_id", post).size());
    }

    /**
     * The message is taken from the server's own reply to the same share request, so the screen is
     * checked against whatever refusal text the server gives. That direct call is also refused, so
     * abel still has only one post.
     */
    @Test
    public void myOwnPostCannotBeShared() throws Exception {
        JSONObject me = signIn("abel");
        call("add_item", "memberKey", me.getString("memberKey"), "message", "abel 1", "file_url", server.url() + "files/abel.jpg", "post_type", "common");
        ListView list = home();
        menu(row(list, 0), R.id.action_share_post);
        String message = call("create_shared_post", "memberKey", me.getString("memberKey"), "post_id",
                server.store.table("posts").first("message", "abel 1").getString("id")).getString("message");
        waitFor(() -> shows(main.getWindow().getDecorView(), message));
        assertEquals(1, server.store.table("posts").where("user_id", id("abel")).size());
    }

    /**
     * On someone else's post, the delete control imageView7 is gone.
     */
    @Test
    public void onlyMyOwnPostOffersDelete() throws Exception {
        feed("jonas", "kira");
        DetailActivity screen = detail(server.store.table("posts").first("message", "kira 1").getString("id"));
        assertEquals(View.GONE, screen.findViewById(R.id.imageView7).getVisibility());
    }

    /**
     * The post is deleted through the server before the detail screen opens, so the screen shows
     * "This post no longer exists". Then an unknown member key makes the feed show the server's
     * refusal message and stay empty.
     */
    @Test
    public void feedAndDetailShowTheServersRefusal() throws Exception {
        feed("xaver", "yvonne");
        String post = server.store.table("posts").first("message", "yvonne 1").getString("id");
        call("delete_post", "memberKey", server.store.table("users").first("user_name", "yvonne").getString("memberKey"), "post_id", post);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_id", Integer.parseInt(post));
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> shows(screen.getWindow().getDecorView(), "This post no longer exists"));

        // commit() writes the stale key synchronously, before the new main screen reads it.
        StartTest.prefs().edit().putString(PrefKeys.memberKeyPref, "stale").commit();
        main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        String message = call("get_home_item_list", "memberKey", "stale").getString("message");
        waitFor(() -> shows(main.getWindow().getDecorView(), message));
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /**
     * Set by home(), or directly by a test, and read by homeFragment() and by tests that look at
     * main's window.
     */
    FragmentChangeActivity main;
    /**
     * Kept by home() so a test can pause and resume the main screen.
     */
    ActivityController<FragmentChangeActivity> controller;

    /** Signs the viewer in, lets them follow the poster, who publishes two posts ("poster 1", "poster 2"); returns the poster's key. */
    static String feed(String viewer, String poster) throws Exception {
        JSONObject me = signIn(viewer);
        String key = member(poster).getString("memberKey");
        call("set_follow", "memberKey", me.getString("memberKey"), "user_id", id(poster));
        // Posts are added as 1 and then 2, so in these newest-first feeds "poster 2" is row 0 and
        // "poster 1" is row 1.
        for (int i = 1; i <= 2; i++)
            call("add_item", "memberKey", key, "message", poster + " " + i, "file_url", server.url() + "files/" + poster + i + ".jpg", "post_type", "common");
        return key;
    }

    /** Opens the main screen and waits for the home feed's first page. */
    ListView home() throws Exception {
        // The controller is kept, not just the activity, so later lifecycle steps are possible.
        controller = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        main = controller.get();
        ListView list = main.findViewById(R.id.listView);
        // Returns only once the first page has at least one row, so callers can bind rows at once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Opens the detail screen for a post id given as a string, which is passed on as the int extra
     * item_id. Returns once postInfo has loaded, so the screen's controls reflect the post.
     */
    static DetailActivity detail(String post) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_id", Integer.parseInt(post));
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> screen.postInfo != null);
        return screen;
    }

    /** Opens a feed row's menu and picks an item. */
    static void menu(View row, int item) {
        row.findViewById(R.id.image_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is invoked directly with the chosen item, since Robolectric keeps the
        // latest popup but draws no menu to tap.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Searches the activity's fragments for MainTabsFragment and then that fragment's children for
     * HomeFragment. Returns null if the fragment is not attached yet, and it needs main to be set
     * first.
     */
    HomeFragment homeFragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MainTabsFragment) for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof HomeFragment) return (HomeFragment) c;
        return null;
    }

    static void layOut(View view) {
        // Measures at exactly 480 by 2000 pixels and lays out in the same box, so RecyclerViews
        // inside create holders for the positions that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** Stores a small PNG on the server and returns its URL. */
    static String upload(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "upload?name=" + name).openConnection();
        // setDoOutput turns the request into a POST with a body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // The request body is closed before the reply is read, so the request is complete when
        // getInputStream sends it.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("url");
        }
    }

    /**
     * Finds the fragment the inner pager shows, after waitFor lets pending tab changes settle. A
     * page counts when its view sits directly in the pager and its user-visible hint is set. It
     * relies on MainTabsFragment already being attached, and returns null if no child matches.
     */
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
        // A null convertView makes the adapter inflate and bind a new view on each call.
        return list.getAdapter().getView(position, null, list);
    }

    static int icon(View image) {
        // Robolectric's drawable shadow records the resource a drawable was created from, which
        // lets the test compare icons by resource id.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static String id(String name) {
        // Looks the user up in the store by user_name and returns their id as a string.
        return server.store.table("users").first("user_name", name).optString("id");
    }
}
