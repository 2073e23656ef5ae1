/*
 * Robolectric tests that drive the TimeLoop screens of the app against the test server from
 * ServerTest. Loops are seeded straight through server calls, and the tests then walk the UI: from
 * the home screen to the card hub, on to the reality, list and map screens, and through the
 * launcher shortcuts. Each screen is reached by checking the intent the previous one started and
 * then building that activity from the same intent. Results are read back from ArSession items,
 * list adapters, map markers fetched by reflection, and the server store's tables. The loops table
 * is shared state, so it is emptied before every test.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.ar.lorlefen.AugmentedListActivity;
import com.ar.lorlefen.AugmentedMapActivity;
import com.ar.lorlefen.ShareLoopActivity;
import com.ar.lorlefen.activity.FriendNearbyReality;
import com.ar.lorlefen.activity.FriendTimeLoopReality;
import com.ar.lorlefen.activity.MyTimeLoopReality;
import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.viewpagercards.CardSource;
import com.ar.lorlefen.viewpagercards.LoopMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** TimeLoops in AR, on the map and in lists, and the launcher shortcuts. */
public class TimeLoopTest extends ServerTest {

    /**
     * Removes every row of the loops table by its id, so that counts such as "one loop left" or
     * "31 rows" see only the loops this test adds.
     */
    @Before
    public void emptyLoops() {
        for (JSONObject row : server.store.table("loops").all()) server.store.table("loops").remove(row.optString("id"));
    }

    /** A TimeLoop of the user with this key, a little way from the test's position in Paris. */
    static void loop(String key, String message, double lat, double lon, String isPublic) throws Exception {
        // Every loop gets the same image URL, altitude 30 and location "Paris". isPublic is passed
        // as a string, and the tests use "1" or "0".
        call("add_loop_item", "memberKey", key, "file_url", server.url() + "files/none.jpg", "message", message,
                "latitude", String.valueOf(lat), "longitude", String.valueOf(lon), "altitude", "30", "location", "Paris", "is_public", isPublic);
    }

    /**
     * Takes the intent that from last started and asserts it targets type. The activity is then
     * built with that same intent so its extras carry over, and setup() takes it through create,
     * start and resume.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the hub page of the main screen to the TimeLoop cards. */
    static LoopMainActivity hub() throws Exception {
        // The hub is reached the way a user reaches it: the lay_ar view of the
        // NotificationFragment is clicked, and open() then checks that this click started
        // LoopMainActivity.
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof com.torletor.firstfate.profile.NotificationFragment) f.getView().findViewById(R.id.lay_ar).performClick();
        return open(home, LoopMainActivity.class);
    }

    /** Taps the button of a hub card (0 add, 1 friends, 2 tagged, 3 mine, 4 public, 5 nearby, 6 map); returns the card. */
    static android.view.View card(LoopMainActivity hub, int position) throws Exception {
        ViewPager pager = hub.findViewById(R.id.viewPager);
        // Robolectric's main looper is paused, so time must be advanced past the fade before any
        // card exists.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100)); // the cards come after a one-second fade
        // Passing false jumps without a smooth scroll, so the page is current at once.
        pager.setCurrentItem(position, false);
        // The adapter builds card views lazily, so the test polls until the view at this position
        // exists.
        waitFor(() -> ((CardSource) pager.getAdapter()).getCardView(position) != null);
        // The card view's parent is the whole card, so both the cardButton lookup and the text
        // check in shows() cover the full card. For example, card(hub, 3) returns the card that
        // reads "My timeloops".
        android.view.View card = (android.view.View) ((CardSource) pager.getAdapter()).getCardView(position).getParent();
        card.findViewById(R.id.cardButton).performClick();
        return card;
    }

    /**
     * True only when the AR items' descriptions include every message and the counts match. With
     * items "A" and "B", arShows("A", "B") is true, while arShows("A") fails on size.
     */
    static boolean arShows(String... messages) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (ArItem item : ArSession.getItems()) shown.add(item.getDescription());
        return shown.containsAll(java.util.Arrays.asList(messages)) && shown.size() == messages.length;
    }

    @Test
    public void hubOpensMyTimeLoopsAroundMe() throws Exception {
        JSONObject alice = signIn("alice");
        // One loop is public ("1") and one private ("0"). Both must appear, because these are the
        // user's own loops.
        loop(alice.getString("memberKey"), "Eiffel at dusk", 48.8584, 2.2945, "1");
        loop(alice.getString("memberKey"), "Seine picnic", 48.8566, 2.3522, "0");
        // The position is placed between the two loops, so both are near enough to show.
        JourneyTest.placeMe(48.857, 2.35);
        LoopMainActivity hub = hub();
        assertTrue(shows(card(hub, 3), "My timeloops"));
        open(hub, MyTimeLoopReality.class);
        waitFor(() -> arShows("Eiffel at dusk", "Seine picnic"));
    }

    @Test
    public void friendsNearbyShowWhenTheirPlaceIsStored() throws Exception {
        JSONObject alice = signIn("alice");
        // Bob and carol each get a stored location close to alice's, and alice follows each one by
        // the users table id.
        for (String name : new String[] {"bob", "carol"}) {
            String key = member(name).getString("memberKey");
            call("update_user_location", "memberKey", key, "latitude", "48.858", "longitude", "2.35");
            call("set_follow", "memberKey", alice.getString("memberKey"), "user_id", server.store.table("users").first("user_name", name).getString("id"));
        }
        JourneyTest.placeMe(48.857, 2.35);
        LoopMainActivity hub = hub();
        assertTrue(shows(card(hub, 5), "Friends nearby"));
        open(hub, FriendNearbyReality.class);
        // The two followed members are the only expected AR items.
        waitFor(() -> ArSession.getItems().size() == 2);
    }

    @Test
    public void aUsersTimeLoopList() throws Exception {
        String bob = member("bob").getString("memberKey");
        loop(bob, "Louvre pyramid", 48.861, 2.336, "1");
        loop(bob, "Montmartre steps", 48.886, 2.343, "1");
        signIn("alice");
        // The list is opened directly with bob's user_id extra, without going through the hub.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AugmentedListActivity.class)
                .putExtra("user_id", server.store.table("users").first("user_name", "bob").getString("id"));
        AugmentedListActivity list = Robolectric.buildActivity(AugmentedListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.dataListView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Row 0 is the loop added last, so the list puts the newest loop first.
        assertTrue(shows(rows.getAdapter().getView(0, null, rows), "Montmartre steps"));
        // Tapping a row should hand off to the card hub.
        rows.performItemClick(null, 0, 0);
        assertEquals(LoopMainActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void launcherShortcutsOpenTheirScreens() throws Exception {
        signIn("alice");
        JourneyTest.placeMe(48.857, 2.35);
        // Shortbread sets its shortcuts and callbacks once a process, and each test has a new application.
        org.robolectric.util.ReflectionHelpers.setStaticField(shortbread.Shortbread.class, "shortcutsSet", false);
        // Both flags must be reset before create(), or the call would skip registering shortcuts
        // for this new application.
        org.robolectric.util.ReflectionHelpers.setStaticField(shortbread.Shortbread.class, "activityLifecycleCallbacksSet", false);
        shortbread.Shortbread.create(RuntimeEnvironment.getApplication());
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        java.util.Map<String, ShortcutInfo> byId = new java.util.HashMap<>();
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts()) byId.put(s.getId(), s);
        // Shortcuts are keyed by id, and exactly four dynamic ones are expected.
        assertEquals(4, byId.size());
        Intent[] loops = byId.get("see_timeloop").getIntents();
        // getIntents() returns the shortcut's back stack; the last intent is the screen that
        // actually opens. The hub built from it should go straight on to FriendTimeLoopReality.
        LoopMainActivity hub = Robolectric.buildActivity(LoopMainActivity.class, loops[loops.length - 1]).setup().get();
        assertEquals(FriendTimeLoopReality.class.getName(), next(hub).getComponent().getClassName());
        Intent[] journey = byId.get("mapmyj").getIntents();
        assertEquals(MapMyJourneyStartActivity.class.getName(), journey[journey.length - 1].getComponent().getClassName());
        // Building the journey screen from its shortcut intent checks that it starts up without
        // throwing.
        Robolectric.buildActivity(MapMyJourneyStartActivity.class, journey[journey.length - 1]).setup();
        // These two shortcuts hold a single intent each, so getIntent() is enough.
        assertEquals(com.torletor.magiccamera.activity.CameraActivity.class.getName(), byId.get("add_post").getIntent().getComponent().getClassName());
        assertEquals(com.torletor.firstfate.Lookie.LookieActivityListActivity.class.getName(), byId.get("see_lookie").getIntent().getComponent().getClassName());
    }

    /** The markers the map stand-in keeps. */
    @SuppressWarnings("unchecked")
    static java.util.List<com.google.android.gms.maps.model.Marker> markers(AugmentedMapActivity map) throws Exception {
        // googleMap is private and stays null until the map is ready. In that case an empty list
        // is returned, so polling callers keep waiting.
        java.lang.reflect.Field f = AugmentedMapActivity.class.getDeclaredField("googleMap");
        f.setAccessible(true);
        Object google = f.get(map);
        if (google == null) return new java.util.ArrayList<>();
        // markers is read from the map object's own class. The result is copied into a new list so
        // that callers iterate a snapshot.
        java.lang.reflect.Field m = google.getClass().getDeclaredField("markers");
        m.setAccessible(true);
        return new java.util.ArrayList<>((java.util.List<com.google.android.gms.maps.model.Marker>) m.get(google));
    }

    static com.google.android.gms.maps.model.Marker marker(AugmentedMapActivity map, String message) throws Exception {
        // Returns the first marker whose tag is a NearbyPost with exactly this message, or null
        // when none is found.
        for (com.google.android.gms.maps.model.Marker m : markers(map))
            if (m.getTag() instanceof com.ar.lorlefen.NearbyPost && ((com.ar.lorlefen.NearbyPost) m.getTag()).getMessage().equals(message)) return m;
        return null;
    }

    @Test
    public void timeLoopsOnTheMapAreLikedAndDeleted() throws Exception {
        JSONObject alice = signIn("alice");
        loop(alice.getString("memberKey"), "Eiffel at dusk", 48.8584, 2.2945, "1");
        loop(alice.getString("memberKey"), "Seine picnic", 48.8566, 2.3522, "1");
        JourneyTest.placeMe(48.857, 2.35);
        LoopMainActivity hub = hub();
        card(hub, 6);
        AugmentedMapActivity map = open(hub, AugmentedMapActivity.class);
        waitFor(() -> marker(map, "Eiffel at dusk") != null && marker(map, "Seine picnic") != null);
        // The reference held in the private loops field is saved so that a reload can be detected.
        java.lang.reflect.Field loops = AugmentedMapActivity.class.getDeclaredField("loops");
        loops.setAccessible(true);
        Object shown = loops.get(map);
        map.onCameraIdle();
        // This compares references, so it waits until onCameraIdle has replaced the loops object,
        // not merely changed its contents.
        waitFor(() -> loops.get(map) != shown);
        int tagged = 0;
        for (com.google.android.gms.maps.model.Marker m : markers(map)) if (m.getTag() instanceof com.ar.lorlefen.NearbyPost) tagged++;
        // After the reload there must still be exactly two loop markers, with none doubled.
        assertEquals(2, tagged);
        com.google.android.gms.maps.model.Marker picnic = marker(map, "Seine picnic");
        // Selecting the picnic marker makes it the target of the like and delete buttons.
        map.onMarkerClick(picnic);
        map.findViewById(R.id.likeStatusImageView).performClick();
        waitFor(() -> server.store.table("marks").where("kind", "loop_like").size() == 1);
        map.findViewById(R.id.bestImageView).performClick();
        // Deleting asks for confirmation, and only the positive button removes the loop. Eiffel is
        // then the one loop left.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.table("loops").all().size() == 1);
        assertEquals("Eiffel at dusk", server.store.table("loops").all().get(0).getString("message"));
    }

    @Test
    public void aUsersTimeLoopListPagesByThirty() throws Exception {
        String fred = member("fred").getString("memberKey");
        // 31 loops are one more than a page of 30.
        for (int i = 1; i <= 31; i++) loop(fred, "Paris corner " + i, 48.86, 2.34, "1");
        signIn("gina");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AugmentedListActivity.class)
                .putExtra("user_id", server.store.table("users").first("user_name", "fred").getString("id"));
        ListView rows = Robolectric.buildActivity(AugmentedListActivity.class, intent).setup().get().findViewById(R.id.dataListView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 30);
        // Selecting row 29, the last loaded row, triggers the next page, which brings the count to
        // 31.
        rows.setSelection(29);
        waitFor(() -> rows.getAdapter().getCount() == 31);
    }

    @Test
    public void friendsNearbyIsClosedWhenLocateIsDisabled() throws Exception {
        signIn("alice");
        // The flag is stored before the hub opens, so the nearby card reads it when tapped.
        StartTest.prefs().edit().putInt(untils.PrefKeys.LOCATE_DISABLED, 1).commit();
        JourneyTest.placeMe(48.857, 2.35);
        LoopMainActivity hub = hub();
        card(hub, 5);
        waitFor(() -> shows(hub.getWindow().getDecorView(), "You have disabled TimeLoop Locate feature in your Privacy Settings.. Go to Privacy Settings to remove that setting."));
        // With locate disabled, only the message shows and no activity is started.
        assertEquals(null, next(hub));
    }

    @Test
    public void postATimeLoopFromTheGallery() throws Exception {
        JSONObject alice = signIn("alice");
        JourneyTest.placeMe(48.857, 2.35);
        // Granting these permissions up front lets the gallery and camera flow run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        LoopMainActivity hub = hub();
        card(hub, 0);
        // fab1 is the add button that becomes reachable after the add card (position 0) is tapped.
        hub.findViewById(R.id.fab1).performClick();
        TalentTest.pickFromGallery(hub, TalentTest.photo("tower.jpg"));
        // The crop step runs on the intent the gallery pick started.
        CaptureTest.crop(hub, next(hub));
        PhotoActivity photo = open(hub, PhotoActivity.class);
        save(photo);
        ShareLoopActivity share = open(photo, ShareLoopActivity.class);
        // The quotes check that copying keeps the caption exactly as typed.
        type(share, R.id.text_caption, "Top \"of\" the tower");
        share.findViewById(R.id.copytext).performClick();
        // Copying asks for confirmation before it writes to the clipboard.
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        assertEquals("Top \"of\" the tower", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The caption is retyped without quotes, and the server row is then found by that plain
        // message.
        type(share, R.id.text_caption, "Top of the tower");
        share.findViewById(R.id.lay_share).performClick();
        // Sharing returns to the home screen.
        assertEquals(FragmentChangeActivity.class.getName(), started(share).getComponent().getClassName());
        JSONObject loop = server.store.table("loops").first("message", "Top of the tower");
        assertEquals(alice.getString("id"), loop.getString("user_id"));
        assertTrue(loop.getString("post_image").startsWith(server.url() + "files/"));
        assertTrue(shows(share.getWindow().getDecorView(), "Your Location: " + loop.getString("location")));
        // The stored coordinates are the strings of the position from placeMe, 48.857 and 2.35.
        assertEquals("48.857 2.35", loop.getString("latitude") + " " + loop.getString("longitude"));
    }

}
