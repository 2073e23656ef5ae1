/*
 * Exercises the Lookie screens under Robolectric against ServerTest's server. Before each test,
 * eleven tables are emptied. Tests seed lookies, comments, likes, views and requests through
 * server calls, sign a user in, build screens with open(type, intent), and follow the intents they
 * start through next and started. tab reaches a ViewPager page's view through the pager's adapter,
 * and rows counts an adapter's items, so waits can aim at exact counts, including the paging tests
 * that scroll to the end for the next page. Several tests read screen state that lives in private
 * fields, such as results, filePath, map, markers and loading, by reflection.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.Lookie.LookieActivityListActivity;
import com.torletor.firstfate.Lookie.LookieAddCommentActivity;
import com.torletor.firstfate.Lookie.LookieCompletedListActivity;
import com.torletor.firstfate.Lookie.LookieDetailActivity;
import com.torletor.firstfate.Lookie.LookieMapActivity;
import com.torletor.firstfate.Lookie.LookiePostActivity;
import com.torletor.firstfate.Lookie.LookieRequestSendActivity;
import com.torletor.firstfate.Lookie.LookieSearchFriendActivity;
import com.torletor.firstfate.Lookie.LookieViewdFriendsActivity;
import com.torletor.firstfate.Lookie.LookieRequestListActivity;
import com.torletor.firstfate.Lookie.LookieStartActivity;
import com.torletor.firstfate.Lookie.Post;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import untils.PrefKeys;

/** Lookie home, lists, search, detail, likes, views, comments, posting, requests, favourites and the map. */
public class LookieTest extends ServerTest {

    /** Each test starts from an empty store of its own users, lookies, requests and wheels. */
    @Before
    public void emptyStore() {
        // Users are cleared too, together with follows, marks and the wheel tables, so no account,
        // follow or like from an earlier test changes the counts asserted here.
        for (String t : new String[] {"users", "follows", "follow_requests", "notifications", "marks", "posts", "lookies", "lookie_comments",
                "lookie_requests", "wheels", "wheel_comments"})
            for (JSONObject row : server.store.table(t).all()) server.store.table(t).remove(row.optString("id"));
    }

    /** Posts a lookie as the user with that member key; returns its id. */
    static String lookie(String key, String message, String location) throws Exception {
        // The file URL comes from the message with spaces as underscores, so "ben sunset" gives
        // ".../files/ben_sunset.jpg". Every such lookie sits at 40.0, -74.0 with is_map "1", which
        // findLookiesOnAMap matches by placing the device there.
        call("add_lookie_post", "memberKey", key, "file_url", server.url() + "/files/" + message.replace(' ', '_') + ".jpg", "pre_file_url", "",
                "post_type", "common", "message", message, "is_map", "1", "location", location, "latitude", "40.0", "longitude", "-74.0",
                "is_post", "0", "visible_type", "Everyone", "upload_type", "image", "is_live", "0", "is_active", "1", "request_id", "");
        // The id is looked up by message, so the messages within a test must be distinct; a repeat
        // would return the first match.
        return server.store.table("lookies").first("message", message).optString("id");
    }

    static String key(JSONObject login) throws Exception {
        return login.getString("memberKey");
    }

    /** The hub's Lookie entry: the Lookie start pages. */
    static LookieStartActivity lookieStart() throws Exception {
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        home.findViewById(R.id.lay_lookie).performClick();
        // The one-argument started(home) gives the intent the hub click launched, and it is built
        // directly without checking its component.
        return open(LookieStartActivity.class, started(home));
    }

    /** Waits for the activity to start the given screen, skipping others still queued. */
    static Intent started(Activity a, Class<?> screen) throws Exception {
        // A one-slot array holds the match, because the lambda can't assign a local.
        Intent[] got = new Intent[1];
        // Each check takes another intent with next. Intents for other screens, or with no
        // component, are consumed and dropped until one names screen.
        waitFor(() -> (got[0] = next(a)) != null && got[0].getComponent() != null && got[0].getComponent().getClassName().equals(screen.getName()));
        return got[0];
    }


    /**
     * Unlike JourneyTest.open, this neither waits nor checks the intent's component; it just runs
     * type through setup with the intent.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void lookieHomeOpensTheListsAndTheRequests() throws Exception {
        signIn("ann");
        LookieStartActivity start = lookieStart();
        ViewPager pages = start.findViewById(R.id.viewPager);
        // The start pager has three pages; the request entry is on page 2, which is selected
        // before its click.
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
        // Tab 1 lists every lookie (three); tab 0 lists only those of the followed user (two).
        AdapterView<?> grid = tab(tabs, 1).findViewById(R.id.dataListView);
        waitFor(() -> rows(grid) == 3);
        tabs.setCurrentItem(0);
        waitFor(() -> true);
        AdapterView<?> friendList = tab(tabs, 0).findViewById(R.id.dataListView);
        waitFor(() -> rows(friendList) == 2);
        friendList.performItemClick(null, 0, 0);
        Intent detail = next(list);
        // The first friend row is "ben bridge", posted after "ben sunset", so that list puts newer
        // lookies first.
        assertEquals("ben bridge", ((Post) detail.getSerializableExtra("detailInfo")).getMessage());
        tabs.setCurrentItem(2);
        waitFor(() -> true);
        AdapterView<?> myList = tab(tabs, 2).findViewById(R.id.dataListView);
        // Tab 2 holds only the signed-in user's own lookie.
        waitFor(() -> rows(myList) == 1);
        // A page that fails (here the session has lapsed) can be loaded again by scrolling.
        for (int i = 1; i <= 10; i++) lookie(ben, "ben shot " + i, "Dock");
        tabs.setCurrentItem(0);
        // The "updated list" broadcast makes the list reload, and its first page stops at 10 of
        // the now 12 followed lookies.
        list.sendBroadcast(new Intent("updated list"));
        waitFor(() -> rows(friendList) == 10);
        waitFor(() -> true);
        // A key the server rejects makes the next page request fail with the "session expired"
        // toast.
        StartTest.prefs().edit().putString(PrefKeys.memberKeyPref, "lapsed").commit();
        ((ListView) friendList).setSelection(9);
        waitFor(() -> ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), "session expired"));
        StartTest.prefs().edit().putString(PrefKeys.memberKeyPref, ann).commit();
        // The selection is set again on every check, so the page request is repeated until the
        // restored session brings in the last 2 rows, 10 + 2 = 12.
        waitFor(() -> {
            ((ListView) friendList).setSelection(9);
            return rows(friendList) == 12;
        });
    }

    @Test
    public void interestingAuthorsOpenTheirProfiles() throws Exception {
        // A like from cat on ben's lookie puts two authors in the interesting-authors strip: ben,
        // who posted, and cat, who liked.
        String sunset = lookie(key(member("ben")), "ben sunset", "Pier");
        String cat = key(member("cat"));
        lookie(cat, "cat garden", "Garden");
        call("set_like_lookie", "memberKey", cat, "lookie_id", sunset, "is_like", "1");
        signIn("ann");
        LookieActivityListActivity list = open(LookieActivityListActivity.class, new Intent());
        ViewPager tabs = list.findViewById(R.id.viewPager);
        android.view.ViewGroup strip = tab(tabs, 1).findViewById(R.id.authorsListView);
        waitFor(() -> ((android.view.ViewGroup) strip.getChildAt(0)).getChildCount() == 2);
        tab(tabs, 1).findViewById(R.id.moreAuthorsImageView).performClick();
        Activity authors = open(com.torletor.firstfate.Lookie.LookieFriendListActivity.class, next(list));
        AdapterView<?> grid = authors.findViewById(R.id.friendsGridView);
        waitFor(() -> rows(grid) == 2);
        grid.performItemClick(null, 0, 0);
        Intent profile = next(authors);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        // Item 0 of the authors grid is ben, and his user id is what the profile intent carries.
        assertEquals(id("users", "user_name", "ben"), profile.getStringExtra("user_id"));
    }

    @Test
    public void searchLookiesByUserAndByPlace() throws Exception {
        String ben = key(member("ben"));
        lookie(ben, "ben sunset", "Pier");
        lookie(ben, "ben bridge", "Bridge");
        lookie(key(member("cat")), "cat pier", "Pier");
        signIn("ann");
        LookieActivityListActivity list = open(LookieActivityListActivity.class, new Intent());
        list.findViewById(R.id.img_search).performClick();
        Activity search = open(LookieSearchFriendActivity.class, next(list));
        AdapterView<?> results = search.findViewById(R.id.resultGridView);
        type(search, R.id.searchEditText, "ben");
        search.findViewById(R.id.searchImageView).performClick();
        // A user search for "ben" shows two results, and the first opens a list of two lookies.
        waitFor(() -> rows(results) == 2);
        results.performItemClick(null, 0, 0);
        Activity byUser = open(LookieCompletedListActivity.class, next(search));
        AdapterView<?> userList = byUser.findViewById(R.id.dataListView);
        waitFor(() -> rows(userList) == 2);
        type(search, R.id.searchEditText, "pier");
        search.findViewById(R.id.placeTabTextView).performClick();
        // The place tab's result list is read from the screen's private "results" field, so the
        // wait checks the list itself rather than the grid.
        java.lang.reflect.Field found = LookieSearchFriendActivity.class.getDeclaredField("results");
        found.setAccessible(true);
        // "pier" matches the two lookies whose location is "Pier", one from each user.
        waitFor(() -> ((List<?>) found.get(search)).size() == 2);
        results.performItemClick(null, 1, 1);
        Activity byPlace = open(LookieCompletedListActivity.class, next(search));
        AdapterView<?> placeList = byPlace.findViewById(R.id.dataListView);
        waitFor(() -> rows(placeList) == 2);
        type(search, R.id.searchEditText, "bridge");
        search.findViewById(R.id.searchImageView).performClick();
        waitFor(() -> ((List<?>) found.get(search)).size() == 1 && rows(results) == 1);
        // Switching tabs with no keyword leaves no old result to tap.
        type(search, R.id.searchEditText, "");
        search.findViewById(R.id.userTabTextView).performClick();
        // After the empty-keyword tab switch, the grid has to be empty.
        assertEquals(0, rows(results));
        // More than ten results load a page at a time as the grid scrolls to its end.
        for (int i = 1; i <= 10; i++) lookie(ben, "ben shot " + i, "Dock");
        type(search, R.id.searchEditText, "ben");
        search.findViewById(R.id.searchImageView).performClick();
        waitFor(() -> rows(results) >= 10);
        ((android.widget.GridView) results).setSelection(9);
        // The first search page shows at least 10 of the user's 12 lookies, and scrolling to index
        // 9 loads the rest.
        waitFor(() -> rows(results) == 12);
    }

    /** The detail screen as a list row opens it. */
    static LookieDetailActivity detail(String id) throws Exception {
        // Needs a signed-in user whose member key is in the prefs. That user fetches the item with
        // get_lookie_item, and it is wrapped in Post under "detailInfo", the extra that list rows
        // pass.
        JSONObject me = server.store.table("users").first("memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""));
        JSONObject item = call("get_lookie_item", "memberKey", me.getString("memberKey"), "post_id", id).getJSONObject("post_item");
        return open(LookieDetailActivity.class, new Intent().putExtra("detailInfo", new Post(item)));
    }

    @Test
    public void viewALookieCountsTheViewAndShowsComments() throws Exception {
        String ben = key(member("ben"));
        String id = lookie(ben, "ben sunset", "Pier");
        call("add_lookie_comment", "memberKey", ben, "post_id", id, "comment", "first light");
        call("add_lookie_comment", "memberKey", ben, "post_id", id, "comment", "golden hour");
        signIn("ann");
        LookieActivityListActivity list = open(LookieActivityListActivity.class, new Intent());
        ViewPager tabs = list.findViewById(R.id.viewPager);
        AdapterView<?> grid = tab(tabs, 1).findViewById(R.id.topLookieListView);
        // Tab 1's top-lookie list holds the single lookie, and tapping it opens the detail screen.
        waitFor(() -> rows(grid) == 1);
        grid.performItemClick(null, 0, 0);
        LookieDetailActivity detail = open(LookieDetailActivity.class, next(list));
        AdapterView<?> comments = detail.findViewById(R.id.commentListView);
        waitFor(() -> rows(comments) == 2);
        assertEquals("ben sunset", ((TextView) detail.findViewById(R.id.descriptionTextView)).getText().toString());
        assertEquals("Pier", ((TextView) detail.findViewById(R.id.locationNameTextView)).getText().toString());
        // Opening the detail counts one view on the server, and the count view then shows "1".
        waitFor(() -> server.store.table("lookies").get(id).optString("view_count").equals("1"));
        waitFor(() -> ((TextView) detail.findViewById(R.id.countTextView)).getText().toString().equals("1"));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Going back finishes the screen and sends "updated list" last, the same broadcast the
        // list screen reloads on.
        assertEquals("updated list", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void likeALookieAndSeeWhoLikedIt() throws Exception {
        String ben = key(member("ben"));
        String id = lookie(ben, "ben sunset", "Pier");
        call("set_like_lookie", "memberKey", key(member("cat")), "lookie_id", id, "is_like", "1");
        signIn("ann");
        LookieDetailActivity detail = detail(id);
        TextView score = detail.findViewById(R.id.likedScoreTextView);
        assertEquals("1", score.getText().toString());
        detail.findViewById(R.id.likedImageView).performClick();
        // The like from cat plus this click gives a score of "2" and two lookie_like marks.
        waitFor(() -> score.getText().toString().equals("2"));
        assertEquals(2, server.store.table("marks").where("kind", "lookie_like").size());
        score.performClick();
        // Tapping the score opens a framework DialogFragment tagged "dialog", not a support
        // fragment, which holds the likers list.
        waitFor(() -> detail.getFragmentManager().findFragmentByTag("dialog") != null);
        android.app.DialogFragment sheet = (android.app.DialogFragment) detail.getFragmentManager().findFragmentByTag("dialog");
        AdapterView<?> likers = sheet.getDialog().findViewById(R.id.dataListView);
        waitFor(() -> rows(likers) == 2);
        // Row 0 is taken as cat's, since cat liked before the signed-in user; following from it
        // must create a follow or a follow request for cat.
        View cat = likers.getAdapter().getView(0, null, (ListView) likers);
        cat.findViewById(R.id.followingTextView).performClick();
        String catId = id("users", "user_name", "cat");
        waitFor(() -> server.store.table("follows").first("follow_id", catId) != null || server.store.table("follow_requests").first("follow_id", catId) != null);
    }

    @Test
    public void likersLoadTenAtATime() throws Exception {
        String id = lookie(key(member("fay")), "fay lantern", "Pier");
        // Eleven distinct users each like the lookie once, one more than a page.
        for (int i = 1; i <= 11; i++) call("set_like_lookie", "memberKey", key(member("liker" + i)), "lookie_id", id, "is_like", "1");
        signIn("gus");
        LookieDetailActivity detail = detail(id);
        detail.findViewById(R.id.likedScoreTextView).performClick();
        waitFor(() -> detail.getFragmentManager().findFragmentByTag("dialog") != null);
        android.app.DialogFragment sheet = (android.app.DialogFragment) detail.getFragmentManager().findFragmentByTag("dialog");
        ListView likers = sheet.getDialog().findViewById(R.id.dataListView);
        waitFor(() -> rows(likers) == 10);
        likers.smoothScrollToPosition(9);
        // Scrolling to row 9 loads the eleventh liker. Row 0 is "liker1", the earliest like, so
        // likers are listed oldest first.
        waitFor(() -> rows(likers) == 11);
        assertTrue(shows(likers.getAdapter().getView(0, null, likers), "liker1"));
    }

    @Test
    public void seeWhoViewedMyLookie() throws Exception {
        String ann = key(member("ann"));
        String id = lookie(ann, "ann park", "Park");
        call("set_view_lookie", "memberKey", key(member("ben")), "lookie_id", id);
        call("set_view_lookie", "memberKey", key(member("cat")), "lookie_id", id);
        signIn("ann");
        LookieDetailActivity detail = detail(id);
        // Two seeded views plus the owner's own opening give a view count of "3", and the viewers
        // grid later shows all 3.
        waitFor(() -> server.store.table("lookies").get(id).optString("view_count").equals("3"));
        detail.findViewById(R.id.statusImageView).performClick();
        Activity viewers = open(LookieViewdFriendsActivity.class, next(detail));
        AdapterView<?> grid = viewers.findViewById(R.id.friendsGridView);
        waitFor(() -> rows(grid) == 3);
    }

    @Test
    public void commentOnALookieAndDeleteTheComment() throws Exception {
        String id = lookie(key(member("ben")), "ben sunset", "Pier");
        signIn("ann");
        LookieDetailActivity detail = detail(id);
        detail.findViewById(R.id.writeCommentLayout).performClick();
        Activity write = open(LookieAddCommentActivity.class, next(detail));
        // The first click on add, before any text is typed, must not post; the later click with
        // text does.
        write.findViewById(R.id.addTextView).performClick();
        type(write, R.id.contentEditText, "Lovely colours");
        write.findViewById(R.id.addTextView).performClick();
        waitFor(write::isFinishing);
        assertEquals("Lovely colours", server.store.table("lookie_comments").first("post_id", id).optString("comment"));
        LookieDetailActivity again = detail(id);
        ListView comments = again.findViewById(R.id.commentListView);
        waitFor(() -> rows(comments) == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        // The delete icon shows for the comment's author, and the click must remove both the
        // stored row and the list row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_comment).getVisibility());
        row.findViewById(R.id.delete_comment).performClick();
        waitFor(() -> server.store.table("lookie_comments").where("post_id", id).isEmpty());
        assertEquals(0, rows(comments));
    }

    @Test
    public void deleteMyLookieAndReportAnother() throws Exception {
        String ben = lookie(key(member("ben")), "ben sunset", "Pier");
        String ann = key(signIn("ann"));
        String mine = lookie(ann, "ann park", "Park");
        LookieDetailActivity other = detail(ben);
        // On someone else's lookie, the delete control imageView7 is hidden; only reporting is
        // offered.
        assertEquals(View.GONE, other.findViewById(R.id.imageView7).getVisibility());
        other.findViewById(R.id.reportImageView).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.doneBtnTextView).performClick();
        waitFor(() -> shows(other.getWindow().getDecorView(), "Thank you for your report"));
        // Confirming the report dialog stores exactly one lookie_report mark.
        assertEquals(1, server.store.table("marks").where("kind", "lookie_report").size());
        LookieDetailActivity detail = detail(mine);
        detail.findViewById(R.id.imageView7).performClick();
        // Deleting one's own lookie asks for confirmation; the positive button removes the row and
        // closes the screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertNull(server.store.table("lookies").get(mine));
    }

    /** The place the stand-in place picker hands back. */
    static Intent place(String name, double lat, double lng) {
        // For example, place("Harbour", 40.0, -74.0) carries id "pl-Harbour", address "Harbour
        // Street" and the coordinates as double extras.
        return new Intent().putExtra("id", "pl-" + name).putExtra("name", name).putExtra("address", name + " Street")
                .putExtra("latitude", lat).putExtra("longitude", lng);
    }

    static void grant(String... permissions) {
        // Grants the listed permissions to the application for every screen in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void postARecordedAudioLookie() throws Exception {
        signIn("ann");
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LookieActivityListActivity list = open(LookieActivityListActivity.class, new Intent());
        list.findViewById(R.id.img_add).performClick();
        list.findViewById(R.id.addAudioBtn).performClick();
        // The audio button starts a recorder for a result; its intent is kept so the result can be
        // sent back against it.
        ShadowActivity.IntentForResult recorder = shadowOf(list).getNextStartedActivityForResult();
        // The screen keeps the recording's path in its private filePath field, so the test writes
        // three bytes there before reporting success.
        java.lang.reflect.Field path = LookieActivityListActivity.class.getDeclaredField("filePath");
        path.setAccessible(true);
        File audio = new File((String) path.get(list));
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        shadowOf(list).receiveResult(recorder.intent, Activity.RESULT_OK, null);
        Intent compose = next(list);
        // A recorded result leads to the compose screen with type "music".
        assertEquals("music", compose.getStringExtra("type"));
        LookiePostActivity post = open(LookiePostActivity.class, compose);
        post.findViewById(R.id.uploadLookieLayout).performClick();
        // Uploading before any location is tagged must show the location prompt.
        waitFor(() -> shows(post.getWindow().getDecorView(), "Oops, looks like you forgot to tag a Location before uploading the Lookie"));
        type(post, R.id.text_caption, "street music");
        post.findViewById(R.id.locationImageView).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, place("Harbour", 40.0, -74.0));
        // Takes the picker's started intent off the queue, so the upload's own navigation is what
        // started finds next.
        next(post);
        post.findViewById(R.id.uploadLookieLayout).performClick();
        // A successful upload goes to FragmentChangeActivity; started skips any intent queued
        // before it.
        started(post, FragmentChangeActivity.class);
        JSONObject stored = server.store.table("lookies").first("message", "street music");
        assertEquals("music", stored.getString("upload_type"));
        assertEquals("1", stored.getString("is_live"));
        assertTrue(stored.getString("location").startsWith("Harbour"));
        // The stored row keeps "music" as its type, "1" for is_live, the picked place's name and a
        // .wav file name.
        assertTrue(stored.getString("filename").endsWith(".wav"));
    }

    /** Fills the request screen: caption, place from the picker, expiry from the date picker. */
    static void fillRequest(Activity send, String caption) throws Exception {
        // Fills the caption, a place from the location picker, and the expiry date, after which
        // the screen's fields are all set.
        type(send, R.id.text_caption, caption);
        send.findViewById(R.id.locationImageView).performClick();
        waitFor(() -> true);
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, place("Harbour", 40.0, -74.0));
        next(send);
        send.findViewById(R.id.selectDateTextView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (2099, 0, 15) is January 15, shown and stored as
        // "2099-01-15".
        picker.updateDate(2099, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void requestALookieAtAPlace() throws Exception {
        signIn("ann");
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LookieActivityListActivity list = open(LookieActivityListActivity.class, new Intent());
        list.findViewById(R.id.img_add).performClick();
        list.findViewById(R.id.requestLookieBtn).performClick();
        LookieRequestSendActivity send = open(LookieRequestSendActivity.class, next(list));
        send.findViewById(R.id.sendRequestTextView).performClick();
        // Sending with nothing filled shows "Fill all fields"; fillRequest then supplies all
        // three.
        waitFor(() -> shows(send.getWindow().getDecorView(), "Fill all fields"));
        fillRequest(send, "Is the pier busy?");
        assertEquals("2099-01-15", ((TextView) send.findViewById(R.id.expireTextView)).getText().toString());
        send.findViewById(R.id.sendRequestTextView).performClick();
        waitFor(send::isFinishing);
        JSONObject q = server.store.table("lookie_requests").first("message", "Is the pier busy?");
        assertEquals("2099-01-15", q.getString("expire_date"));
        // The stored latitude comes from the picked place, 40.0.
        assertEquals(40.0, Double.parseDouble(q.getString("latitude")), 0.001);
    }

    /** A request as the request screen sends it; returns its id. */
    static String request(String key, String message, double lat) throws Exception {
        // The expiry, the "Harbour" location and the longitude -74.0 are fixed; only the latitude
        // varies, so tests can put a request near the device or far from it.
        call("add_lookie_request", "memberKey", key, "message", message, "expire_date", "2099-01-15", "location", "Harbour",
                "latitude", String.valueOf(lat), "longitude", "-74.0");
        return id("lookie_requests", "message", message);
    }

    static String reply(String key, String requestId, String message) throws Exception {
        // A reply is a live lookie linked to the request through request_id, with no map position
        // and an empty location.
        call("add_lookie_post", "memberKey", key, "file_url", server.url() + "/files/" + message.replace(' ', '_') + ".jpg", "pre_file_url", "",
                "post_type", "common", "message", message, "is_map", "0", "location", "", "latitude", "", "longitude", "", "is_post", "0",
                "visible_type", "Everyone", "upload_type", "image", "is_live", "1", "is_active", "1", "request_id", requestId);
        return id("lookies", "message", message);
    }

    static LookieRequestListActivity requests() throws Exception {
        return open(LookieRequestListActivity.class, new Intent());
    }

    @Test
    public void manageMyRequests() throws Exception {
        String ann = key(signIn("ann"));
        String open = request(ann, "Is the pier busy?", 40.0);
        String answered = request(ann, "Any boats out?", 40.0);
        reply(key(member("ben")), answered, "two sailboats");
        LookieRequestListActivity screen = requests();
        ListView mine = (ListView) tab(screen.findViewById(R.id.viewPager), 0).findViewById(R.id.dataListView);
        // Both requests are listed; row 0 is the answered one, whose status reads "complete".
        waitFor(() -> rows(mine) == 2);
        View completeRow = mine.getAdapter().getView(0, null, mine);
        assertEquals("complete", ((TextView) completeRow.findViewById(R.id.statusTextView)).getText().toString());
        mine.performItemClick(completeRow, 0, 0);
        Intent replies = next(screen);
        // Tapping a complete request opens its replies, keyed by that request's id.
        assertEquals(answered, replies.getStringExtra("request_id"));
        LookieCompletedListActivity list = open(LookieCompletedListActivity.class, replies);
        AdapterView<?> replyList = list.findViewById(R.id.dataListView);
        waitFor(() -> rows(replyList) == 1);
        screen.findViewById(R.id.img_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneBtnTextView).performClick();
        // After the filter dialog, one row remains, the pending request. Its status click and
        // confirmation delete that request from the store.
        waitFor(() -> rows(mine) == 1);
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.statusTextView).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.table("lookie_requests").get(open) == null);
    }

    static void at(double lat, double lng) {
        // Five permissions, so both the request list and the recorder can run.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network fix copies the GPS fix, then changes only its provider, so both providers
        // report the same place.
        Location net = new Location(here);
        net.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(lm).simulateLocation(net);
    }

    @Test
    public void answerARequestNearMe() throws Exception {
        String ben = key(member("ben"));
        String near = request(ben, "Is the pier busy?", 40.0);
        // A latitude of 40.001 is about 111 m north of 40.0 (0.001 degrees at about 111 km each),
        // so it counts as near, while 48.0 is out of range: 2 received rows.
        String other = request(ben, "Any boats out?", 40.001);
        request(ben, "Far away", 48.0);
        signIn("ann");
        at(40.0, -74.0);
        LookieRequestListActivity screen = requests();
        ViewPager tabs = screen.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1);
        waitFor(() -> true);
        ListView received = (ListView) tab(tabs, 1).findViewById(R.id.dataListView);
        waitFor(() -> rows(received) == 2);
        // A long press on row 0 and confirming hide that request, adding one lookie_request_hide
        // mark and leaving one row, the other nearby request.
        received.getOnItemLongClickListener().onItemLongClick(received, received.getAdapter().getView(0, null, received), 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(received) == 1);
        assertEquals(1, server.store.table("marks").where("kind", "lookie_request_hide").size());
        received.performItemClick(null, 0, 0);
        // lookieNowTextView in the row's dialog starts an answer; the recorder on the list screen
        // then produces its compose intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.lookieNowTextView).performClick();
        waitFor(() -> true);
        screen.findViewById(R.id.addAudioBtn).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(screen).getNextStartedActivityForResult();
        java.lang.reflect.Field path = LookieRequestListActivity.class.getDeclaredField("filePath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(screen)).toPath(), new byte[] {1, 2, 3});
        shadowOf(screen).receiveResult(recorder.intent, Activity.RESULT_OK, null);
        Intent compose = started(screen);
        // The compose intent carries the tapped request's id, so the posted lookie answers it.
        assertEquals(near, compose.getStringExtra("request_id"));
        LookiePostActivity post = open(LookiePostActivity.class, compose);
        type(post, R.id.text_caption, "quiet today");
        post.findViewById(R.id.uploadLookieLayout).performClick();
        started(post, FragmentChangeActivity.class);
        assertEquals(near, server.store.table("lookies").first("message", "quiet today").getString("request_id"));
        assertEquals("complete", server.store.table("lookie_requests").get(near).getString("status"));
        // Answering sets only that request to "complete"; the hidden one stays "pending".
        assertEquals("pending", server.store.table("lookie_requests").get(other).getString("status"));
        LookieRequestListActivity again = requests();
        ViewPager pages = again.findViewById(R.id.viewPager);
        pages.setCurrentItem(1);
        waitFor(() -> true);
        ListView answered = (ListView) tab(pages, 1).findViewById(R.id.dataListView);
        waitFor(() -> rows(answered) == 1);
        answered.performItemClick(null, 0, 0);
        // In the answered request's dialog, the neutral button opens its replies, keyed by the
        // request id.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        Intent replies = started(again);
        assertEquals(near, replies.getStringExtra("request_id"));
        AdapterView<?> replyList = open(LookieCompletedListActivity.class, replies).findViewById(R.id.dataListView);
        waitFor(() -> rows(replyList) == 1);
    }

    @Test
    public void pickTheBestReplyToMyRequest() throws Exception {
        String ann = key(signIn("ann"));
        String q = request(ann, "Any boats out?", 40.0);
        reply(key(member("ben")), q, "two sailboats");
        // Row 0 is this later reply, and its best icon, shown to the requester, marks it as
        // best_lookie.
        String best = reply(key(member("cat")), q, "a ferry");
        LookieRequestListActivity screen = requests();
        ListView mine = (ListView) tab(screen.findViewById(R.id.viewPager), 0).findViewById(R.id.dataListView);
        waitFor(() -> rows(mine) == 1);
        mine.performItemClick(null, 0, 0);
        LookieCompletedListActivity list = open(LookieCompletedListActivity.class, next(screen));
        ListView replies = list.findViewById(R.id.dataListView);
        waitFor(() -> rows(replies) == 2);
        View row = replies.getAdapter().getView(0, null, replies);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bestImageView).getVisibility());
        row.findViewById(R.id.bestImageView).performClick();
        waitFor(() -> server.store.table("lookie_requests").get(q).optString("best_lookie").equals(best));
        // The media folder can't be made (its link points under a plain file): recording a video reports the failure.
        File blocker = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "blocker");
        assertTrue(blocker.createNewFile());
        // The "FirstFate" link inside the public Pictures folder points to blocker/x, and blocker
        // is a plain file, so nothing can be created through that link.
        Files.createSymbolicLink(new File(blocker.getParentFile(), "FirstFate").toPath(), new File(blocker, "x").toPath());
        list.findViewById(R.id.addVideoBtn).performClick();
        waitFor(() -> shows(list.getWindow().getDecorView(), "Recording failed"));
    }

    @Test
    public void repliesToARequestLoadThirtyAtATime() throws Exception {
        String dora = key(signIn("dora"));
        String q = request(dora, "Who is at the market?", 40.0);
        String eli = key(member("eli"));
        // 31 replies: one more than a page of 30.
        for (int i = 1; i <= 31; i++) reply(eli, q, "stall " + i);
        LookieRequestListActivity screen = requests();
        ListView mine = (ListView) tab(screen.findViewById(R.id.viewPager), 0).findViewById(R.id.dataListView);
        waitFor(() -> rows(mine) == 1);
        mine.performItemClick(null, 0, 0);
        ListView replies = open(LookieCompletedListActivity.class, next(screen)).findViewById(R.id.dataListView);
        waitFor(() -> rows(replies) == 30);
        replies.setSelection(29);
        // Scrolling to row 29, the last of the first page, loads the 31st reply.
        waitFor(() -> rows(replies) == 31);
    }

    @Test
    public void seeMyFavouriteLookies() throws Exception {
        String ben = key(member("ben"));
        String sunset = lookie(ben, "ben sunset", "Pier");
        String bridge = lookie(ben, "ben bridge", "Bridge");
        lookie(ben, "ben boat", "Pier");
        String ann = key(signIn("ann"));
        call("set_like_lookie", "memberKey", ann, "lookie_id", sunset, "is_like", "1");
        // Two of the three lookies are liked, so the favourites tab must list exactly 2.
        call("set_like_lookie", "memberKey", ann, "lookie_id", bridge, "is_like", "1");
        LookieRequestListActivity screen = requests();
        ViewPager tabs = screen.findViewById(R.id.viewPager);
        tabs.setCurrentItem(2);
        waitFor(() -> true);
        AdapterView<?> favourites = tab(tabs, 2).findViewById(R.id.dataListView);
        waitFor(() -> rows(favourites) == 2);
        favourites.performItemClick(null, 0, 0);
        // Tapping a favourite opens LookieDetailActivity.
        Intent detail = started(screen);
        assertEquals(LookieDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void findLookiesOnAMap() throws Exception {
        String ben = key(member("ben"));
        lookie(ben, "ben sunset", "Pier");
        lookie(ben, "ben bridge", "Bridge");
        // A third lookie, far away at 10.0, 10.0, written out in full because the lookie helper
        // puts everything at 40.0, -74.0.
        call("add_lookie_post", "memberKey", ben, "file_url", server.url() + "/files/far.jpg", "pre_file_url", "", "post_type", "common",
                "message", "far away", "is_map", "1", "location", "Far", "latitude", "10.0", "longitude", "10.0", "is_post", "0",
                "visible_type", "Everyone", "upload_type", "image", "is_live", "0", "is_active", "1", "request_id", "");
        signIn("ann");
        at(40.0, -74.0);
        LookieStartActivity start = lookieStart();
        ((ViewPager) start.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> true);
        start.findViewById(R.id.txtTrackMyLocation).performClick();
        Intent mapIntent = started(start);
        // The track-my-location click passes the device's latitude to the map and stores it on the
        // user's row.
        assertEquals(40.0, mapIntent.getDoubleExtra("latitude", 0), 0.001);
        waitFor(() -> server.store.table("users").first("user_name", "ann").optString("latitude").startsWith("40"));
        LookieMapActivity map = open(LookieMapActivity.class, mapIntent);
        java.lang.reflect.Field mapField = LookieMapActivity.class.getDeclaredField("map");
        mapField.setAccessible(true);
        java.lang.reflect.Field markersField = GoogleMap.class.getDeclaredField("markers");
        markersField.setAccessible(true);
        // The markers list is read from inside the screen's private map object, so the wait sees
        // markers as they are added.
        List<?> markers = (List<?>) markersField.get(mapField.get(map));
        waitFor(() -> markers.size() == 3);
        java.lang.reflect.Field loading = LookieMapActivity.class.getDeclaredField("loading");
        loading.setAccessible(true);
        map.onCameraIdle();
        // onCameraIdle starts a reload; once the private loading flag is false, the count must
        // still be 3, so a reload adds no duplicate markers.
        waitFor(() -> !loading.getBoolean(map));
        assertEquals(3, markers.size());
        Marker bridge = null;
        // Each marker's tag holds its Post; the bridge marker is found by message.
        for (Object m : markers) if (((Marker) m).getTag() != null && ((Post) ((Marker) m).getTag()).getMessage().equals("ben bridge")) bridge = (Marker) m;
        assertNotNull(bridge);
        map.onInfoWindowClick(bridge);
        assertEquals(View.VISIBLE, map.findViewById(R.id.popLayout).getVisibility());
        View card = find(map.findViewById(R.id.ec_pager_element), "ben bridge");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        Intent detail = next(map);
        assertEquals("ben bridge", ((Post) detail.getSerializableExtra("detailInfo")).getMessage());
    }

    @Test
    public void aRemovedLookieOrAnUnpickedPlaceShowsAMessage() throws Exception {
        String ben = key(member("ben"));
        String gone = lookie(ben, "ben sunset", "Pier");
        call("delete_lookie", "memberKey", ben, "lookie_id", gone);
        signIn("ann");
        // A deleted lookie opened by item_id must close the screen after showing "Lookie not
        // found".
        LookieDetailActivity detail = open(LookieDetailActivity.class, new Intent().putExtra("item_id", gone));
        waitFor(detail::isFinishing);
        assertTrue(shows(detail.getWindow().getDecorView(), "Lookie not found"));
        LookieStartActivity start = lookieStart();
        ((ViewPager) start.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> true);
        start.findViewById(R.id.txtSubmit).performClick();
        waitFor(() -> shows(start.getWindow().getDecorView(), "Enter City Name!"));
        // The empty city search shows its prompt and starts no explicit screen: every queued
        // intent has a null component.
        for (Intent n = next(start); n != null; n = next(start)) assertNull(n.getComponent());
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, in child order; it
     * returns null when none matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static String id(String table, String key, String value) {
        // The id of the first row whose key column equals value.
        return server.store.table(table).first(key, value).optString("id");
    }

    static View tab(ViewPager tabs, int i) {
        // instantiateItem gives the fragment the pager adapter already holds for that position, so
        // this is the page's view as shown; tests select a page before reading it.
        return ((androidx.fragment.app.Fragment) tabs.getAdapter().instantiateItem(tabs, i)).getView();
    }

    /** Rows of an adapter view, as the items they hold. */
    static int rows(AdapterView<?> list) {
        // A missing adapter counts as 0 rows, so waits can begin before a screen sets its adapter.
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a == null ? 0 : a.getCount();
    }
}
