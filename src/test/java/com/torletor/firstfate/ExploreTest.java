/*
 * Robolectric tests that seed the test server through `call`, sign a member in, and drive the
 * explore, activity, story, discovery, search and trends screens. Each test opens a screen, polls
 * with `waitFor` until an adapter holds the expected rows, then checks the intent the screen
 * started or the rows left in `server.store`. Main screens built by `mainScreen` are recorded in
 * `opened` and torn down by `closeScreens` after each test. Helpers such as `post`, `find`,
 * `promotions`, `trends` and `pullPromotions` are shared by several tests.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.story.DetailStory;
import com.torletor.firstfate.story.StoriesActivity;

import eu.long1.spacetablayout.SpaceTabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Explore, activity, top stories, discovery, search, leaderboard, trending tags, and their error paths. */
public class ExploreTest extends ServerTest {

    /** A post by the member, made as the share screen makes it. */
    static void post(JSONObject login, String message, String hash, String location) throws Exception {
        // Each image URL is built from the message, so each post gets its own file name. The
        // `is_hash` and `is_map` flags follow from whether the text is empty: `hash` "" sends "0",
        // while "#beach" sends "1"; `location` works the same way.
        call("add_item", "memberKey", login.getString("memberKey"), "file_url", server.url() + "files/" + message + ".jpg", "message", message,
                "is_hash", hash.isEmpty() ? "0" : "1", "hash", hash, "is_map", location.isEmpty() ? "0" : "1", "location", location,
                "is_promote", "0", "promote_category", "", "is_people", "0", "people", "", "post_type", "common", "is_video", "0", "pre_file_url", "");
    }

    /**
     * Only controllers made by `mainScreen` land here. Search and trends screens built directly in
     * the tests are not recorded and stay open.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Screens left resumed keep their fragments on the app's event bus: close them after each test. */
    @org.junit.After
    public void closeScreens() {
        // After `setup` the activity is resumed, so the teardown walks back through pause, stop
        // and destroy in that order.
        for (org.robolectric.android.controller.ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The main screen, kept to be closed after the test. */
    FragmentActivity mainScreen() {
        // `setup()` runs the activity through create, start and resume, so its fragments are live
        // before the caller touches any views.
        org.robolectric.android.controller.ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    /** The main screen on its explore tab. */
    FragmentActivity explore() {
        FragmentActivity main = mainScreen();
        ((SpaceTabLayout) main.findViewById(R.id.spaceTabLayout)).getTabTwoView().performClick();
        return main;
    }

    /**
     * Ben's two posts fill the explore grid for Ann. A tap opens their detail screen, and a
     * refresh from the tab label picks up a third post.
     */
    @Test
    public void exploreShowsOthersPostsAndOpensOne() throws Exception {
        JSONObject ben = member("ben");
        post(ben, "sunset", "", "");
        post(ben, "harbour", "", "");
        signIn("ann");
        FragmentActivity main = explore();
        GridView grid = main.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Harbour was posted after sunset, and the assertion below expects sunset at position 1,
        // so the grid lists the newest post first.
        grid.performItemClick(null, 1, 0);
        android.content.Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.store.table("posts").first("message", "sunset").getInt("id"), detail.getIntExtra("item_id", 0));
        post(ben, "dawn", "", "");
        // Tapping the tab label again reloads the grid, which lets the post added after the first
        // load appear.
        main.findViewById(R.id.exploreTabTextView).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // After the reload the newest post, dawn, is expected at position 0.
        grid.performItemClick(null, 0, 0);
        assertEquals(server.store.table("posts").first("message", "dawn").getInt("id"), next(main).getIntExtra("item_id", 0));
    }

    @Test
    public void activityShowsWhatFollowedPeopleDid() throws Exception {
        JSONObject cal = member("cal");
        post(cal, "lake", "", "");
        post(cal, "forest", "", "");
        JSONObject dee = signIn("dee");
        // The follow is made on the server directly, so the activity tab has cal's posts to show
        // for dee.
        call("set_follow", "memberKey", dee.getString("memberKey"), "user_id", cal.getJSONObject("userInfo").optString("id"));
        FragmentActivity main = explore();
        main.findViewById(R.id.activityTabTextView).performClick();
        GridView grid = main.findViewById(R.id.activityGridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_activity).getVisibility());
        // Forest was posted after lake, and it is expected in the first row, next to cal's name.
        assertTrue(shows(grid.getAdapter().getView(0, null, grid), "cal forest"));
    }

    @Test
    public void topStoriesOpenTheStoryAndTheStoriesList() throws Exception {
        JSONObject eve = member("eve");
        for (String title : new String[] {"Alps", "Coast"})
            call("add_story_item", "memberKey", eve.getString("memberKey"), "file_url", server.url() + "files/a.jpg," + server.url() + "files/b.jpg",
                    "title", title, "message", "trip", "visibility", "public", "is_post", "0", "post_type", "1", "category", "Travel", "is_video", "0");
        signIn("fay");
        FragmentActivity main = explore();
        // The count is taken from the store, not assumed to be two, so the slot checks hold
        // whatever stories the store already holds.
        int stories = server.store.table("stories").all().size();
        int[] slots = {R.id.stry1, R.id.stry2, R.id.stry3, R.id.stry4, R.id.stry5, R.id.stry6, R.id.stry7, R.id.stry8, R.id.stry9, R.id.stry10};
        // With two stories, `stories - 1` is 1, so `stry2` must become visible. The next check
        // then expects `stry3` to be gone; with ten or more stories no empty slot is left to
        // check.
        waitFor(() -> main.findViewById(slots[stories - 1]).getVisibility() == View.VISIBLE);
        if (stories < 10) assertEquals(View.GONE, main.findViewById(slots[stories]).getVisibility());
        main.findViewById(R.id.stry1).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent story = next(main);
        assertEquals(DetailStory.class.getName(), story.getComponent().getClassName());
        JSONObject opened = server.store.table("stories").get(story.getStringExtra("post_id"));
        // The story's `filename` is comma separated: the two URLs stored above split into 2
        // entries, and that must match the size of the "list" extra.
        assertEquals(opened.getString("filename").split(",").length, story.getStringArrayListExtra("list").size());
        main.findViewById(R.id.str).performClick();
        assertEquals(StoriesActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** The first view of the type under root that the test accepts, or null. */
    static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
        // Depth first, with a node tested before its children. Only shown views count, so hidden
        // pages of a pager are skipped.
        if (type.isInstance(root) && root.isShown() && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type, test);
                if (found != null) return found;
            }
        return null;
    }

    static ListView promotions(View root) {
        // Discovery holds more than one list backed by `PromotionAdapter`; this returns whichever
        // comes first in the tree walk.
        return find(root, ListView.class, l -> l.getAdapter() instanceof adapter.PromotionAdapter);
    }

    /**
     * Three promotions are filtered down to one by country and category. That one is then marked
     * interested, opened and hidden, and each step is checked in the store.
     */
    @Test
    public void discoveryFiltersMarksHidesAndOpensPromotions() throws Exception {
        JSONObject gil = member("gil");
        // Hal is registered by hand with country GB. With United States and Food chosen below, the
        // test expects only gil's tacos to remain: paris is Travel, and scones is hal's.
        call("register", "user_name", "hal", "user_pass", "secret1", "user_email", "hal@example.com",
                "user_first_name", "Hal", "user_last_name", "Moor", "user_gender", "male", "country", "GB");
        JSONObject hal = call("login", "user_name", "hal", "user_pass", "secret1");
        for (Object[] p : new Object[][] {{gil, "tacos", "Food"}, {gil, "paris", "Travel"}, {hal, "scones", "Food"}})
            call("add_item", "memberKey", ((JSONObject) p[0]).getString("memberKey"), "file_url", server.url() + "files/p.jpg", "message", (String) p[1],
                    "is_promote", "1", "promote_category", (String) p[2], "is_hash", "0", "hash", "", "is_map", "0", "location", "",
                    "is_people", "0", "people", "", "post_type", "common", "is_video", "0", "pre_file_url", "");
        signIn("ivy");
        FragmentActivity main = mainScreen();
        ((SpaceTabLayout) main.findViewById(R.id.spaceTabLayout)).getTabFourView().performClick();
        View root = main.getWindow().getDecorView();
        waitFor(() -> promotions(root) != null && promotions(root).getAdapter().getCount() == 3);

        main.findViewById(R.id.txtFilter).performClick();
        // The filter opens as a popup window, so its spinners are read from the latest popup's
        // content view, not from the activity.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Spinner country = popup.findViewById(R.id.spinner_country), category = popup.findViewById(R.id.spinner_category);
        // More than two entries means the country list has loaded, not just its initial entries.
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 2);
        // The loop does not stop at a match, so if a name appeared twice the last match would be
        // selected.
        for (int i = 0; i < country.getAdapter().getCount(); i++) if (country.getAdapter().getItem(i).equals("United States")) country.setSelection(i);
        for (int i = 0; i < category.getAdapter().getCount(); i++) if (category.getAdapter().getItem(i).equals("Food")) category.setSelection(i);
        // The condition holds at once, so the wait only gives pending work a turn before the
        // filter is confirmed.
        waitFor(() -> true);
        popup.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> promotions(root).getAdapter().getCount() == 1);
        ListView list = promotions(root);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(shows(row, "tacos"));
        String tacos = server.store.table("posts").first("message", "tacos").getString("id");
        String ivy = server.store.table("users").first("user_name", "ivy").getString("id");

        row.findViewById(R.id.imgHomeInterested).performClick();
        waitFor(() -> server.store.table("interested").first("post_id", tacos) != null);
        assertEquals(ivy, server.store.table("interested").first("post_id", tacos).getString("user_id"));
        // The tap must also flip the adapter's own item to interested, not just write the server
        // row.
        waitFor(() -> list.getAdapter().getCount() == 1 && ((model.DiscoveryPost) list.getAdapter().getItem(0)).getInterested());
        // The second promotion list is told apart from the first by identity. It should now hold
        // the one post just marked interested.
        ListView liked = find(root, ListView.class, l -> l.getAdapter() instanceof adapter.PromotionAdapter && l != list);
        waitFor(() -> liked.getAdapter().getCount() == 1);
        // The row is rebuilt from the updated adapter, so the taps below act on current data.
        row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.promotion_image).performClick();
        android.content.Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The store keeps ids as strings, while the detail screen takes an int extra; parsing
        // makes the two comparable.
        assertEquals(Integer.parseInt(tacos), detail.getIntExtra("item_id", 0));

        row.findViewById(R.id.txtHide).performClick();
        // Hiding must empty the list and leave a `promotion_hide` mark that ties ivy to the post.
        waitFor(() -> promotions(root).getAdapter().getCount() == 0);
        JSONObject hidden = server.store.table("marks").first("kind", "promotion_hide");
        assertEquals(tacos, hidden.getString("item_id"));
        assertEquals(ivy, hidden.getString("user_id"));
    }

    /**
     * "jay" matches both jay and jayden, so 2 people rows. "beach" matches waves and sand, since
     * "#beach#sun" contains the tag. "Brighton Pier" matches only waves, not Brighton Marina.
     */
    @Test
    public void searchFindsPeopleTagsAndPlaces() throws Exception {
        JSONObject jay = member("jay");
        member("jayden");
        post(jay, "waves", "#beach", "Brighton Pier");
        post(jay, "sand", "#beach#sun", "Brighton Marina");
        post(jay, "snow", "#ski", "Zermatt");
        signIn("kim");
        FragmentActivity main = mainScreen();
        main.findViewById(R.id.lay_search).performClick();
        android.content.Intent open = next(main);
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        type(search, R.id.text_search, "jay");
        ListView people = search.findViewById(R.id.listView);
        waitFor(() -> people.getAdapter().getCount() == 2);
        people.getAdapter().getView(0, null, people).performClick();
        android.content.Intent profile = next(search);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(jay.getJSONObject("userInfo").optString("id"), profile.getStringExtra("user_id"));

        type(search, R.id.text_search, "beach");
        GridView tags = find(search.getWindow().getDecorView(), GridView.class, g -> true);
        waitFor(() -> tags.getAdapter().getCount() == 2);
        tags.performItemClick(null, 0, 0);
        assertEquals(DetailActivity.class.getName(), next(search).getComponent().getClassName());

        // Opened with a `placename` extra, the search screen is expected to start on pager page 2,
        // the places page.
        SearchActivity places = Robolectric.buildActivity(SearchActivity.class, new android.content.Intent(search, SearchActivity.class)
                .putExtra("placename", "Brighton Pier")).setup().get();
        ViewPager pager = places.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> find(places.getWindow().getDecorView(), GridView.class, g -> g.getAdapter() != null && g.getAdapter().getCount() == 1) != null);
        waitFor(() -> places.findViewById(R.id.search_progress).getVisibility() == View.GONE);

        // With 31 posts at one place, the first page shows 30 and the 31st only arrives through
        // paging. Two fresh screens check that paging works on each new screen, not only once.
        for (int i = 0; i < 31; i++) post(jay, "pier" + i, "", "Harbour Pier");
        for (int screen = 0; screen < 2; screen++) {
            SearchActivity harbour = Robolectric.buildActivity(SearchActivity.class, new android.content.Intent(search, SearchActivity.class)
                    .putExtra("placename", "Harbour Pier")).setup().get();
            // A one-slot array lets the lambda below store the grid it found, since a lambda
            // cannot assign a local variable.
            GridView[] grid = new GridView[1];
            waitFor(() -> (grid[0] = find(harbour.getWindow().getDecorView(), GridView.class, g -> g.getAdapter() != null && g.getAdapter().getCount() == 30)) != null);
            // Scrolled to its end, the grid asks for the next page.
            grid[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            // A 20000 px tall layout places all 30 cells on screen, so the grid counts as scrolled
            // to its end.
            grid[0].layout(0, 0, 480, 20000);
            waitFor(() -> grid[0].getAdapter().getCount() == 31);
        }
    }

    /** The hub's trends entry on main page 0, opened as the user opens it. */
    TrendingAndLeaderActivity trends() {
        FragmentActivity main = mainScreen();
        // `pager` is read as a static field of `FragmentChangeActivity`, so this moves the screen
        // just built to page 0 before its views are touched.
        FragmentChangeActivity.pager.setCurrentItem(0);
        waitFor0();
        main.findViewById(R.id.lay_rebound).performClick();
        android.content.Intent open = next(main);
        assertEquals(TrendingAndLeaderActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(TrendingAndLeaderActivity.class, open).setup().get();
    }

    /**
     * Wraps `waitFor`'s checked exception, so `trends()` need not declare `throws`.
     */
    static void waitFor0() {
        try {
            waitFor(() -> true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lou gains three followers: mia, nia and ola. Only mia gets a post, a story and an event. The
     * test expects lou on top by default and mia on top once the sort is Badges.
     */
    @Test
    public void leaderboardRanksBySortFieldAndShowsMyRank() throws Exception {
        JSONObject lou = member("lou"), mia = member("mia"), nia = member("nia");
        String louId = lou.getJSONObject("userInfo").optString("id");
        for (JSONObject f : new JSONObject[] {mia, nia}) call("set_follow", "memberKey", f.getString("memberKey"), "user_id", louId);
        post(mia, "badge1", "", "");
        call("add_story_item", "memberKey", mia.getString("memberKey"), "file_url", server.url() + "files/s.jpg", "title", "Mine", "visibility", "public");
        call("add_event", "memberKey", mia.getString("memberKey"), "event_name", "Meetup", "category", "1", "is_public", "1");
        JSONObject me = signIn("ola");
        // Ola's key is read back from the store's users row before following lou.
        call("set_follow", "memberKey", server.store.table("users").first("user_name", "ola").getString("memberKey"), "user_id", louId);

        TrendingAndLeaderActivity trends = trends();
        trends.findViewById(R.id.tab_leaderboard).performClick();
        ListView list = trends.findViewById(R.id.dataListView);
        // Every user in the store is expected as a leaderboard row.
        waitFor(() -> list.getAdapter().getCount() == server.store.table("users").all().size());
        assertTrue(shows(list.getAdapter().getView(0, null, list), "lou"));
        waitFor(() -> !((android.widget.TextView) trends.findViewById(R.id.yourRankTextView)).getText().toString().isEmpty());

        trends.findViewById(R.id.filterTextView).performClick();
        android.app.Dialog sort = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        view.WheelView wheel = sort.findViewById(R.id.main_wv_center);
        waitFor(() -> wheel.getHeight() > 0);
        // The wheel is scrolled two steps of 40 dp, scaled by screen density (80 px at density
        // 1.0), which is expected to land on "Badges".
        wheel.scrollTo(0, 2 * (int) (40 * trends.getResources().getDisplayMetrics().density));
        assertEquals("Badges", wheel.getSeletedItem());
        sort.findViewById(R.id.doneBtnTextView).performClick();
        assertEquals("Badges", ((android.widget.TextView) trends.findViewById(R.id.filterTextView)).getText().toString());
        waitFor(() -> list.getAdapter().getCount() > 0 && shows(list.getAdapter().getView(0, null, list), "mia"));

        list.performItemClick(null, 0, 0);
        android.content.Intent profile = next(trends);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(mia.getJSONObject("userInfo").optString("id"), profile.getStringExtra("user_id"));
    }

    @Test
    public void trendingTagsFollowTheTimeRange() throws Exception {
        JSONObject pam = member("pam");
        post(pam, "t1", "#fresh", "");
        post(pam, "t2", "#fresh", "");
        post(pam, "t3", "#vintage", "");
        // Moving t3's `created` time two hours back places `#vintage` outside the range at index 0
        // but inside the one at index 2.
        server.store.table("posts").first("message", "t3").put("created", System.currentTimeMillis() - 2 * 3600000L);
        signIn("quin");
        TrendingAndLeaderActivity trends = trends();
        View tags = trends.findViewById(R.id.lay_add);
        Spinner range = trends.findViewById(R.id.spinner_filter_name);
        // Four ranges are expected, and "#fresh" must show before any range is changed.
        waitFor(() -> range.getAdapter() != null && range.getAdapter().getCount() == 4 && shows(tags, "#fresh"));
        range.setSelection(2);
        waitFor(() -> shows(tags, "#vintage") && shows(tags, "#fresh"));
        range.setSelection(0);
        waitFor(() -> shows(tags, "#fresh") && !shows(tags, "#vintage"));
        trends.findViewById(R.id.text_all_tags).performClick();
        assertEquals(MostTagsActivity.class.getName(), next(trends).getComponent().getClassName());
    }

    /**
     * A stale member key stands in for an expired session. The screen must show the server's own
     * reply, and the grid stays empty.
     */
    @Test
    public void expiredSessionShowsTheServersMessageAndNoPosts() throws Exception {
        JSONObject rae = member("rae");
        post(rae, "x1", "", "");
        StartTest.prefs().edit().putBoolean("isLogged", true).putString(untils.PrefKeys.memberKeyPref, "stale").commit();
        FragmentActivity main = explore();
        // The expected text is fetched from the server with the same stale key, so the test never
        // hard-codes the message.
        String message = call("get_top_stories_item_list", "memberKey", "stale").getString("message");
        waitFor(() -> shows(main.getWindow().getDecorView(), message));
        GridView grid = main.findViewById(R.id.gridview);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void searchWaitsForThreeLetters() throws Exception {
        member("sal");
        signIn("tom");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView people = search.findViewById(R.id.listView);
        type(search, R.id.text_search, "sa");
        // The pause gives any delayed search time to fire. With two letters the list must still be
        // empty.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(0, people.getAdapter().getCount());
        type(search, R.id.text_search, "sal");
        waitFor(() -> people.getAdapter().getCount() == 1);
        search.findViewById(R.id.image_cancel).performClick();
        // `searchText` is a static field, so the cancel button's effect is read through the class,
        // not the activity.
        assertEquals("", SearchActivity.searchText.getText().toString());
    }

    /**
     * The post is deleted after the list has loaded, so its row is still shown when interest is
     * tapped.
     */
    @Test
    public void interestInARemovedPromotionShowsTheServersMessage() throws Exception {
        JSONObject uma = member("uma");
        call("add_item", "memberKey", uma.getString("memberKey"), "file_url", server.url() + "files/p.jpg", "message", "gone soon",
                "is_promote", "1", "promote_category", "Art", "post_type", "common", "is_video", "0");
        signIn("vic");
        FragmentActivity main = mainScreen();
        ((SpaceTabLayout) main.findViewById(R.id.spaceTabLayout)).getTabFourView().performClick();
        View root = main.getWindow().getDecorView();
        waitFor(() -> promotions(root) != null && promotions(root).getAdapter().getCount() > 0);
        ListView list = promotions(root);
        int at = -1;
        // If more than one row showed the text, the last one would be used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (shows(list.getAdapter().getView(i, null, list), "gone soon")) at = i;
        String id = server.store.table("posts").first("message", "gone soon").getString("id");
        call("delete_post", "memberKey", uma.getString("memberKey"), "post_id", id);
        list.getAdapter().getView(at, null, list).findViewById(R.id.imgHomeInterested).performClick();
        waitFor(() -> shows(root, "This post no longer exists"));
        // The failed call must leave no interested row behind.
        assertEquals(null, server.store.table("interested").first("post_id", id));
    }

    /** Pulls to refresh on both promotion tabs of the discovery page. */
    static void pullPromotions(androidx.fragment.app.FragmentManager fragments) {
        for (androidx.fragment.app.Fragment f : fragments.getFragments()) {
            if (f instanceof com.torletor.firstfate.profile.PromotionListFragment || f instanceof com.torletor.firstfate.profile.MyPromotionsFragment)
                ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            pullPromotions(f.getChildFragmentManager());
        }
    }

    /**
     * Xia marks all 31 Music promotions as interested, so each list loads 30 and pages to 31. A
     * refresh must reset both lists to 30, and paging must then work again.
     */
    @Test
    public void promotionsLoadTheirNextPageAfterAPullToRefresh() throws Exception {
        String wren = member("wren").getString("memberKey");
        String xia = signIn("xia").getString("memberKey");
        try {
            for (int i = 0; i < 31; i++) {
                call("add_item", "memberKey", wren, "file_url", server.url() + "files/g.jpg", "message", "gig " + i,
                        "is_promote", "1", "promote_category", "Music", "post_type", "common", "is_video", "0");
                call("set_interested", "memberKey", xia, "post_id", server.store.table("posts").first("message", "gig " + i).getString("id"), "is_interested", "1");
            }
            ((com.torletor.firstfate.App.MyApp) org.robolectric.RuntimeEnvironment.getApplication()).category = "Music";
            FragmentActivity main = mainScreen();
            ((SpaceTabLayout) main.findViewById(R.id.spaceTabLayout)).getTabFourView().performClick();
            View root = main.getWindow().getDecorView();
            waitFor(() -> promotions(root) != null && promotions(root).getAdapter().getCount() == 30);
            ListView focus = promotions(root);
            ListView liked = find(root, ListView.class, l -> l.getAdapter() instanceof adapter.PromotionAdapter && l != focus);
            waitFor(() -> liked.getAdapter().getCount() == 30);
            for (int round = 0; round < 2; round++) {
                for (ListView list : new ListView[] {focus, liked}) {
                    // Selecting row 29 twice, with a wait between, moves each list to its last
                    // loaded row, which is expected to load the 31st item.
                    list.setSelection(29);
                    waitFor(() -> true);
                    list.setSelection(29);
                    waitFor(() -> list.getAdapter().getCount() == 31);
                }
                if (round == 0) {
                    pullPromotions(main.getSupportFragmentManager());
                    waitFor(() -> focus.getAdapter().getCount() == 30 && liked.getAdapter().getCount() == 30);
                }
            }
        } finally {
            // Removes every gig post from the store, even when an assertion above fails.
            for (JSONObject p : server.store.table("posts").all())
                if (p.optString("message").startsWith("gig ")) server.store.table("posts").remove(p.optString("id"));
        }
    }
}
