/*
 * Robolectric tests cover the signed-in user's profile tab and other users' OtherProfile screens:
 * follow, follow request, block, share, editing, badges, and photo and video upload. Each test
 * seeds the test server, drives views, and checks both the screen and server.store. Helpers lay
 * the profile list out at a fixed size so its header and rows exist as views, and unwrap a
 * HeaderViewListAdapter so counts include only content rows. The photo tests walk a chain of
 * screens by hand: asked captures each screen started for a result, the test builds it as its own
 * activity, and receiveResult feeds its result back. Static state that outlives a test is reset
 * before each one.
 */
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

/** The own profile, other users' profiles and the social graph. */
public class ProfileTest extends ServerTest {

    /**
     * Runs before every test.
     */
    @Before
    public void firstTab() throws Exception {
        // currentTab is static and would otherwise keep the tab chosen by the previous test.
        MyProfileFragment.currentTab = 0;
        // FileProvider keeps the roots it read in a static cache; each test has its own storage folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // receiver.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static String id(JSONObject login) throws Exception {
        // A login reply nests the user id under userInfo.
        return login.getJSONObject("userInfo").getString("id");
    }

    static void post(String memberKey, String message) throws Exception {
        // Every post points at the same file URL on the test server; only the message differs.
        call("add_item", "memberKey", memberKey, "message", message, "file_url", server.url() + "files/none.jpg");
    }

    static String key() {
        // Returns the signed-in member's key, or "" when none is stored.
        return StartTest.prefs().getString(PrefKeys.memberKeyPref, "");
    }

    /** The main screen on its profile tab, once the own profile is shown. */
    static FragmentChangeActivity myProfile(String name) throws Exception {
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // selectPageFour is static and is called only after the tab layout exists in this
        // activity.
        waitFor(() -> main.findViewById(R.id.spaceTabLayout) != null);
        MainTabsFragment.selectPageFour();
        // The "@name" handle may be inside the laid-out list header or elsewhere in the window, so
        // both places are searched.
        waitFor(() -> shows(laidOut(main.findViewById(R.id.listView_myprofile)), "@" + name) || shows(main.getWindow().getDecorView(), "@" + name));
        return main;
    }

    /** The list with its rows (and header) laid out, as on a screen. */
    static View laidOut(View list) {
        // Passes a missing view through as null, so callers can poll before the profile list is
        // inflated.
        if (list == null) return null;
        // Robolectric measures nothing on its own. An exact 1080 by 1920 size lets measure and
        // layout create the header and visible rows as children, which findViewById and shows can
        // then reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static Adapter inner(ListView list) {
        Adapter a = list.getAdapter();
        // A list with header views wraps its adapter, and the wrapper's count includes the
        // headers. For example, two posts under one header give a wrapper count of 3 and an inner
        // count of 2.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        // Indexes the unwrapped adapter, so 0 is the first content row, not a header. A new view
        // is inflated on each call.
        return ((android.widget.ListAdapter) inner(list)).getView(i, null, list);
    }

    static String text(View v, int id) {
        // Throws if the id is absent or is not a TextView.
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
        // mia has two posts, two followers (fana and fanb) and follows one user (fana).
        assertEquals("2", text(screen, R.id.photo_number));
        assertEquals("2", text(screen, R.id.follower_number));
        assertEquals("1", text(screen, R.id.following_number));
        assertEquals(2, inner(list).getCount());
        // Tapping the first row's image opens DetailActivity for the newest post.
        row(list, 0).findViewById(R.id.item_img_copy).performClick();
        Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The newest post is the greatest id in string order. That matches numeric order only
        // while all ids have the same number of digits.
        String newest = server.store.table("posts").where("user_id", me.getString("id")).stream().map(p -> p.optString("id")).max(String::compareTo).get();
        // get and valueOf accept item_id whether it was stored as a string or a number.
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
        // text_follower switches the same ListView to a FollowersAdapter; the wait checks both the
        // adapter type and its count.
        main.findViewById(R.id.text_follower).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowersAdapter && inner(list).getCount() == 2);
        View rowB = row(list, 0), rowA = row(list, 1);
        // Row order is not fixed, so the rows are swapped when needed, leaving rowA as fanc, whom
        // mia follows back, and rowB as fand.
        if (text(rowB, R.id.follower_username).equals("fanc")) { View t = rowA; rowA = rowB; rowB = t; }
        assertEquals("fand", text(rowB, R.id.follower_username));
        assertEquals(main.getString(R.string.following), text(rowA, R.id.text_follow_following));
        assertEquals(main.getString(R.string.followers), text(rowB, R.id.text_follow_following));
        // Tapping fand's follow control follows fand back, which is checked on the server.
        rowB.findViewById(R.id.lay_follow_following).performClick();
        waitFor(() -> follows(me.getString("id"), id(b)));
        // Clicking fanc's row opens fanc's profile.
        rowA.performClick();
        Intent other = next(main);
        assertEquals(OtherProfile.class.getName(), other.getComponent().getClassName());
        assertEquals(id(a), other.getStringExtra("user_id"));

        // The following list now has two entries, fanc and fand, because fand was followed back
        // above.
        main.findViewById(R.id.text_following).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowingAdapter && inner(list).getCount() == 2);
    }

    @Test
    public void followingTwoFollowersBackQuicklyMarksBothRows() throws Exception {
        JSONObject me = signIn("nell");
        JSONObject a = member("fane"), b = member("fanf");
        call("set_follow", "memberKey", a.getString("memberKey"), "user_id", me.getString("id"));
        call("set_follow", "memberKey", b.getString("memberKey"), "user_id", me.getString("id"));
        FragmentChangeActivity main = myProfile("nell");
        ListView list = main.findViewById(R.id.listView_myprofile);
        main.findViewById(R.id.text_follower).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowersAdapter && inner(list).getCount() == 2);
        row(list, 0).findViewById(R.id.lay_follow_following).performClick();
        row(list, 1).findViewById(R.id.lay_follow_following).performClick();
        // Both replies are on their way before the screen handles the first, as on a slow network.
        for (int i = 0; i < 500 && !(follows(me.getString("id"), id(a)) && follows(me.getString("id"), id(b))); i++) Thread.sleep(20);
        // Both rows are inflated anew from the adapter, and each must read following. So both
        // replies must have reached their own rows, not only the last one tapped.
        String following = main.getString(R.string.following);
        waitFor(() -> text(row(list, 0), R.id.text_follow_following).equals(following) && text(row(list, 1), R.id.text_follow_following).equals(following));
    }

    static boolean follows(String userId, String followId) {
        // A follows row means user_id follows follow_id.
        return server.store.table("follows").where("user_id", userId).stream().anyMatch(f -> f.optString("follow_id").equals(followId));
    }

    /** Another user's profile, opened as a list row or an avatar opens it (extra user_id). */
    static OtherProfile other(String userId, String name) throws Exception {
        // The intent carries only user_id. The name serves only to wait for the "@name" handle.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OtherProfile.class).putExtra("user_id", userId);
        OtherProfile screen = Robolectric.buildActivity(OtherProfile.class, intent).setup().get();
        waitFor(() -> shows(laidOut(screen.findViewById(R.id.listView_myprofile)), "@" + name) || shows(screen.getWindow().getDecorView(), "@" + name));
        return screen;
    }

    /** The header of a profile screen, wherever the screen put it. */
    static View header(android.app.Activity screen) {
        View list = laidOut(screen.findViewById(R.id.listView_myprofile));
        // If text_alt is found inside the laid-out list, the header is part of the list. Otherwise
        // the whole window is used.
        return list.findViewById(R.id.text_alt) != null ? list : screen.getWindow().getDecorView();
    }

    @Test
    public void otherProfileShowsHeaderPostsAndBadges() throws Exception {
        JSONObject owner = member("omar");
        post(owner.getString("memberKey"), "one");
        post(owner.getString("memberKey"), "two");
        JSONObject me = signIn("vera");
        call("set_follow", "memberKey", key(), "user_id", id(owner));
        OtherProfile screen = other(id(owner), "omar");
        View head = header(screen);
        // The expected full name is "First" plus the user name, then "Last".
        assertTrue(shows(head, "Firstomar Last"));
        assertEquals("2", text(head, R.id.photo_number));
        assertEquals("1", text(head, R.id.follower_number));
        // vera follows omar, so the button reads following and the follower count is 1.
        assertEquals(screen.getString(R.string.text_following), text(head, R.id.text_follow));
        assertEquals(2, inner(screen.findViewById(R.id.listView_myprofile)).getCount());
        head.findViewById(R.id.image_badge).performClick();
        // The badge icon puts an OtherProfileBadgeFragment into content_frame_other.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame_other) instanceof com.torletor.firstfate.profile.OtherProfileBadgeFragment);
    }

    @Test
    public void privateProfileShowsOnlyThePrivacyPanel() throws Exception {
        JSONObject owner = member("pria");
        post(owner.getString("memberKey"), "hidden");
        call("set_private", "memberKey", owner.getString("memberKey"), "is_private", "1");
        signIn("quin");
        OtherProfile screen = other(id(owner), "pria");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_privacy).getVisibility());
        // A private profile may leave the list with no adapter at all. Both a null adapter and an
        // empty one count as no posts shown.
        assertEquals(0, inner(screen.findViewById(R.id.listView_myprofile)) == null ? 0 : inner(screen.findViewById(R.id.listView_myprofile)).getCount());
    }

    @Test
    public void otherUsersFollowersAndFollowingAreListed() throws Exception {
        JSONObject owner = member("olly"), a = member("folla"), b = member("follb");
        call("set_follow", "memberKey", a.getString("memberKey"), "user_id", id(owner));
        call("set_follow", "memberKey", b.getString("memberKey"), "user_id", id(owner));
        // olly follows only folla, so olly's following list will have one row.
        call("set_follow", "memberKey", owner.getString("memberKey"), "user_id", id(a));
        signIn("wade");
        OtherProfile screen = other(id(owner), "olly");
        ListView list = screen.findViewById(R.id.listView_myprofile);
        // The follower and following controls swap the list's adapter. Expected counts are 2
        // followers and 1 following.
        header(screen).findViewById(R.id.lay_follower).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowersAdapter && inner(list).getCount() == 2);
        header(screen).findViewById(R.id.lay_following).performClick();
        waitFor(() -> inner(list) instanceof adapter.FollowingAdapter && inner(list).getCount() == 1);
        assertTrue(shows(row(list, 0), "folla"));
    }

    @Test
    public void followAndUnfollowToggleTheButton() throws Exception {
        JSONObject owner = member("fred");
        JSONObject me = signIn("gail");
        OtherProfile screen = other(id(owner), "fred");
        assertEquals(screen.getString(R.string.text_follow), text(header(screen), R.id.text_follow));
        // The first tap follows: the label turns to following and the follower count to 1. The
        // second tap unfollows and removes the server row.
        header(screen).findViewById(R.id.lay_follow).performClick();
        waitFor(() -> follows(me.getString("id"), id(owner)));
        waitFor(() -> text(header(screen), R.id.text_follow).equals(screen.getString(R.string.text_following)));
        assertEquals("1", text(header(screen), R.id.follower_number));
        header(screen).findViewById(R.id.lay_follow).performClick();
        waitFor(() -> text(header(screen), R.id.text_follow).equals(screen.getString(R.string.text_follow)));
        assertFalse(follows(me.getString("id"), id(owner)));
    }

    @Test
    public void followingAPrivateAccountSendsARequest() throws Exception {
        JSONObject owner = member("hana");
        call("set_private", "memberKey", owner.getString("memberKey"), "is_private", "1");
        JSONObject me = signIn("ian");
        OtherProfile screen = other(id(owner), "hana");
        header(screen).findViewById(R.id.lay_follow).performClick();
        // For a private account the label reads REQUESTED and no follows row is made. Instead,
        // follow_requests gets a row from ian to hana.
        waitFor(() -> text(header(screen), R.id.text_follow).equals("REQUESTED"));
        assertFalse(follows(me.getString("id"), id(owner)));
        assertEquals(me.getString("id"), server.store.table("follow_requests").first("follow_id", id(owner)).getString("user_id"));
    }

    @Test
    public void blockAndUnblock() throws Exception {
        JSONObject owner = member("bert");
        JSONObject me = signIn("cleo");
        call("set_follow", "memberKey", key(), "user_id", id(owner));
        OtherProfile screen = other(id(owner), "bert");
        View head = header(screen);
        // Blocking needs the confirmation dialog. Afterwards only yesblock is visible, the block
        // is stored, and cleo's earlier follow is removed.
        head.findViewById(R.id.noblock).performClick();
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> head.findViewById(R.id.yesblock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, head.findViewById(R.id.noblock).getVisibility());
        assertEquals(id(owner), server.store.table("blocks").first("user_id", me.getString("id")).getString("block_id"));
        assertFalse(follows(me.getString("id"), id(owner)));
        // While blocked, opening the followers list shows the unblock message instead.
        head.findViewById(R.id.lay_follower).performClick();
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Looks like you have blocked this user? To view profile details, kindly unblock them and refresh the page."));

        // Unblocking goes through the same dialog and removes the blocks row.
        head.findViewById(R.id.yesblock).performClick();
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> head.findViewById(R.id.noblock).getVisibility() == View.VISIBLE);
        assertTrue(server.store.table("blocks").where("user_id", me.getString("id")).isEmpty());
    }

    @Test
    public void blockedViewerIsTold() throws Exception {
        JSONObject owner = member("dina");
        JSONObject me = signIn("eddy");
        // dina blocks eddy on the server before the screen opens, so the notice dialog appears as
        // the profile loads.
        call("set_block", "memberKey", owner.getString("memberKey"), "user_id", me.getString("id"));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OtherProfile.class).putExtra("user_id", id(owner));
        OtherProfile screen = Robolectric.buildActivity(OtherProfile.class, intent).setup().get();
        android.app.AlertDialog d = dialog();
        assertTrue(shows(d.getWindow().getDecorView(), "dina has temporarily blocked you from contacting him or viewing his profile"));
    }

    @Test
    public void shareSendsTheProfileLink() throws Exception {
        JSONObject owner = member("sami");
        signIn("tess");
        OtherProfile screen = other(id(owner), "sami");
        header(screen).findViewById(R.id.shareurl).performClick();
        // shareurl starts a chooser that wraps a send intent, and the shared text must end with
        // the user name.
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sami"));
    }

    @Test
    public void headerIconsOpenTheUsersContent() throws Exception {
        JSONObject owner = member("uma");
        signIn("zed");
        OtherProfile screen = other(id(owner), "uma");
        View head = header(screen);
        // Each triple holds a view id, the activity it must start, and the extra that must carry
        // the owner's id, or null where no id is checked. Stories use the key userid.
        Object[][] targets = {
                {R.id.image_lookies, com.torletor.firstfate.Lookie.LookieCompletedListActivity.class, "user_id"},
                {R.id.image_story, com.torletor.firstfate.story.StoriesActivity.class, "userid"},
                {R.id.image_ar, com.ar.lorlefen.AugmentedListActivity.class, "user_id"},
                {R.id.image_talent, com.torletor.firstfate.talent.TalentUserProfile.class, "user_id"},
                {R.id.text_best, TrendingAndLeaderActivity.class, null},
                {R.id.image_galaxy, com.torletor.firstfate.customtabs.WebViewActivity.class, null}};
        for (Object[] t : targets) {
            head.findViewById((Integer) t[0]).performClick();
            Intent intent = next(screen);
            assertEquals(((Class<?>) t[1]).getName(), intent.getComponent().getClassName());
            if (t[2] != null) assertEquals(id(owner), intent.getStringExtra((String) t[2]));
        }
        head.findViewById(R.id.image_message).performClick();
        // The chat start comes later, so intents are drained until one opens ChatPerform; any
        // others are dropped.
        waitFor(() -> { Intent i = next(screen); return i != null && i.getComponent().getClassName().equals(ChatPerform.class.getName()); });
    }

    static android.widget.EditText field(android.app.Activity a, int id) {
        // The generic findViewById casts to EditText and returns null when the id is absent.
        return a.findViewById(id);
    }

    @Test
    public void profileDetailsAreEditedAndSaved() throws Exception {
        JSONObject me = signIn("edie");
        FragmentChangeActivity main = myProfile("edie");
        header(main).findViewById(R.id.my_edit).performClick();
        // The edit form opens inside main; the wait ends once it is filled with the stored first
        // name.
        waitFor(() -> main.findViewById(R.id.edittext_firstname) != null && field(main, R.id.edittext_firstname).getText().toString().equals("Firstedie"));
        android.widget.Spinner countries = main.findViewById(R.id.spinner_country);
        // The country list fills after the form, so the test waits for more than two entries.
        waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 2);
        int canada = 0;
        while (!countries.getAdapter().getItem(canada).equals("Canada")) canada++;
        countries.setSelection(canada);
        waitFor(() -> true);
        field(main, R.id.edittext_city).setText("Tor");
        // The lookup for "Tor" must offer exactly one suggestion, and picking it fills in Toronto.
        main.findViewById(R.id.lay_city_right).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() == 1);
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Toronto", field(main, R.id.edittext_city).getText().toString());
        field(main, R.id.edittext_firstname).setText("Edith");
        field(main, R.id.edittext_school).setText("Central High");
        field(main, R.id.edittext_me).setText("Hello there");
        // A trailing comma and space are left in the hobbies; Kiting must still be stored as an
        // interest.
        field(main, R.id.edittext_hobby).setText("Music, Kiting, ");
        main.findViewById(R.id.lay_edit).performClick();
        // Fetched once; the waits below read its fields as the save arrives.
        JSONObject user = server.store.table("users").get(me.getString("id"));
        waitFor(() -> user.optString("school").equals("Central High"));
        assertEquals("Edith", user.optString("user_first_name"));
        assertEquals("Toronto", user.optString("city"));
        assertEquals("Canada", user.optString("country"));
        assertEquals("Hello there", user.optString("about_me"));
        assertTrue(server.store.table("interests").first("interest", "Kiting") != null);

        // Saving "Chess, Rowing" must store "Chess,Rowing", without the space after the comma.
        field(main, R.id.edittext_hobby).setText("Chess, Rowing");
        main.findViewById(R.id.lay_edit).performClick();
        waitFor(() -> user.optString("hobbies").equals("Chess,Rowing"));
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        member("owner");
        signIn("fiona");
        FragmentChangeActivity main = myProfile("fiona");
        header(main).findViewById(R.id.my_edit).performClick();
        waitFor(() -> main.findViewById(R.id.edittext_email) != null && field(main, R.id.edittext_email).getText().length() > 0);
        // owner's address is already taken, so the server's message is shown and fiona's email
        // stays unchanged.
        field(main, R.id.edittext_email).setText("owner@example.com");
        main.findViewById(R.id.lay_edit).performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), "This email is already registered"));
        assertEquals("fiona@example.com", server.store.table("users").first("user_name", "fiona").optString("user_email"));
    }

    @Test
    public void myBadgesAreShown() throws Exception {
        signIn("bea");
        post(key(), "first");
        // One post and one journey place give this user two badges on the server.
        call("add_map_my_journey_place", "memberKey", key(), "placeid", "p1", "place_name", "Louvre", "address", "Rue de Rivoli, Paris, France");
        FragmentChangeActivity main = myProfile("bea");
        main.findViewById(R.id.my_badge).performClick();
        waitFor(() -> main.findViewById(R.id.city_gridview) != null);
        android.widget.GridView grid = main.findViewById(R.id.city_gridview);
        // The expected count comes from the server's own badge list, with an empty user_id.
        int expected = call("get_badge_category", "memberKey", key(), "user_id", "").getJSONArray("badge_list").length();
        assertEquals(2, expected);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == expected);
        // Clicking the first cell opens a BadgeDialog. Either badge title may come first.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.BadgeDialog);
        View shown = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(shown, "Explorer") || shows(shown, "First Post"));
    }

    /** The next screen the host asked a result of whose class or action matches, waiting for it. */
    static Intent asked(android.app.Activity host, String what) throws Exception {
        // The array lets the lambda hand the matching intent back to the method.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r;
            // Each polling round drains the started-for-result queue. Entries that do not match
            // are consumed and lost.
            while ((r = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult()) != null)
                if (what.equals(r.intent.getAction()) || (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(what))) {
                    found[0] = r.intent;
                    return true;
                }
            return false;
        });
        // Set only when an entry matched the action or the component class name.
        return found[0];
    }

    /** Takes a picture with the camera from the header view given, crops it and saves it through the filter screen. */
    static void takePhoto(FragmentChangeActivity main, int view) throws Exception {
        // Finds the button in the profile header and runs the full camera, crop and filter chain.
        takePhoto(main, header(main).findViewById(view));
    }

    static void takePhoto(FragmentChangeActivity main, View button) throws Exception {
        // The filter screen's request is reused both to build PhotoActivity and to deliver its
        // result back to main.
        Intent filterAsked = editPhoto(main, button);
        PhotoActivity filters = Robolectric.buildActivity(PhotoActivity.class, filterAsked).setup().get();
        save(filters);
        // The filter screen's result code and intent are read only after it finishes.
        waitFor(() -> filters.isFinishing());
        org.robolectric.Shadows.shadowOf(main).receiveResult(filterAsked, org.robolectric.Shadows.shadowOf(filters).getResultCode(), org.robolectric.Shadows.shadowOf(filters).getResultIntent());
    }

    /** Takes a picture with the camera from the button given and crops it; returns the filter screen's request. */
    static Intent editPhoto(FragmentChangeActivity main, View button) throws Exception {
        button.performClick();
        // The wait requires a showing AlertDialog, so a dismissed earlier dialog cannot satisfy
        // it.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Option 1 of the picker leads to ACTION_IMAGE_CAPTURE.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent camera = asked(main, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // A 40 by 30 single-colour JPEG is written as temp.jpg at the external storage root. The
        // camera result then returns OK with no data, since the picture is in that file.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.Shadows.shadowOf(main).receiveResult(camera, android.app.Activity.RESULT_OK, null);

        Intent cropAsked = asked(main, com.yalantis.ucrop.UCropActivity.class.getName());
        com.yalantis.ucrop.UCropActivity crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, cropAsked).setup().get();
        // Presses the first Button found in the crop screen, then forwards its result code and
        // intent as the answer to the crop request.
        clickButton(crop.getWindow().getDecorView());
        org.robolectric.Shadows.shadowOf(main).receiveResult(cropAsked, org.robolectric.Shadows.shadowOf(crop).getResultCode(), org.robolectric.Shadows.shadowOf(crop).getResultIntent());

        // Returns the filter screen's request without building that screen.
        return asked(main, PhotoActivity.class.getName());
    }

    @Test
    public void newProfilePhotoAndCoverAreUploaded() throws Exception {
        JSONObject me = signIn("pete");
        // Granting storage and camera permissions lets the camera option go ahead without a
        // prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        FragmentChangeActivity main = myProfile("pete");
        takePhoto(main, R.id.img_profile);
        JSONObject user = server.store.table("users").get(me.getString("id"));
        waitFor(() -> user.optString("user_image").startsWith(server.url() + "files/"));
        // The uploaded URL must also be kept in profileImageKey, with is_video "0".
        assertEquals(user.optString("user_image"), StartTest.prefs().getString(PrefKeys.profileImageKey, ""));
        assertEquals("0", user.optString("is_video"));

        // Dismissing the leftover picker makes the next takePhoto wait for a new dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        takePhoto(main, R.id.img_back);
        waitFor(() -> user.optString("user_background_image").startsWith(server.url() + "files/"));
        // The cover gets its own upload, distinct from the profile photo.
        assertFalse(user.optString("user_background_image").equals(user.optString("user_image")));
    }

    @Test
    public void leavingThePhotoEditorKeepsTheProfilePhoto() throws Exception {
        JSONObject me = signIn("lana");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        FragmentChangeActivity main = myProfile("lana");
        Intent filterAsked = editPhoto(main, header(main).findViewById(R.id.img_profile));
        // Back in the filter screen, then discard: it finishes with no result.
        org.robolectric.Shadows.shadowOf(main).receiveResult(filterAsked, android.app.Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        // With no filter result, user_image stays empty on the server.
        assertEquals("", server.store.table("users").get(me.getString("id")).optString("user_image"));
    }

    @Test
    public void newCoverOnTheEditScreenKeepsTheStoredPhoto() throws Exception {
        JSONObject me = signIn("cora");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        FragmentChangeActivity main = myProfile("cora");
        header(main).findViewById(R.id.my_edit).performClick();
        waitFor(() -> main.findViewById(R.id.edittext_firstname) != null && field(main, R.id.edittext_firstname).getText().toString().equals("Firstcora"));
        // The stored photo URL is read before the cover upload; it must come through unchanged.
        String photo = StartTest.prefs().getString(PrefKeys.imageUrlPref, "");
        takePhoto(main, main.findViewById(R.id.img_back));
        JSONObject user = server.store.table("users").get(me.getString("id"));
        waitFor(() -> user.optString("user_background_image").startsWith(server.url() + "files/"));
        // The toast confirms that the cover upload finished.
        waitFor(() -> "Image Upload Successful!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(photo, StartTest.prefs().getString(PrefKeys.imageUrlPref, ""));
    }

    @Test
    public void recordedProfileVideoIsUploaded() throws Exception {
        JSONObject me = signIn("vick");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // The camera feature is declared so the video option can proceed.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // As on a device, the public folders lie inside the external storage root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory("").toPath());
        FragmentChangeActivity main = myProfile("vick");
        header(main).findViewById(R.id.img_profile).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Option 2 of the picker leads to ACTION_VIDEO_CAPTURE.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        Intent camera = asked(main, android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The recording is expected at Pictures/FirstFate/ followed by the last segment of the
        // EXTRA_OUTPUT URI.
        String path = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "FirstFate/" + out.getLastPathSegment()).getAbsolutePath();
        // Writes a small stub so the file exists at that path.
        java.nio.file.Files.write(java.nio.file.Paths.get(path), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888);
        // For this path the shadow retriever answers with one 32 by 24 frame and the metadata
        // below.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        org.robolectric.Shadows.shadowOf(main).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        JSONObject user = server.store.table("users").get(me.getString("id"));
        // is_video turns "1", and the video and preview URLs point to uploaded files; the video
        // URL is also kept in profileVideoKey.
        waitFor(() -> user.optString("is_video").equals("1"));
        assertTrue(user.optString("user_video").startsWith(server.url() + "files/"));
        assertTrue(user.optString("user_pre_video").startsWith(server.url() + "files/"));
        assertEquals(user.optString("user_video"), StartTest.prefs().getString(PrefKeys.profileVideoKey, ""));
    }

    static boolean clickButton(View v) {
        // performClick returns true only when a click listener ran, so a Button without one lets
        // the depth-first search go on.
        if (v instanceof android.widget.Button) return v.performClick();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (clickButton(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }
}
