/*
 * Robolectric tests that make events, invites, answers and check-ins through the server helpers,
 * open the event screens on that data, drive them with clicks, typed text and direct fragment
 * callbacks, and then check both what the screens show and the rows in the server's store. Most
 * tests shape the server state first, then sign a member in, often give the device a position with
 * located, open a screen and wait for its loads before acting. Every screen opened through open or
 * events is kept in opened and torn down after the test, and the geocoder is switched off before
 * each test. The helpers are shared: event returns the new row's id, mark reads the latest
 * matching mark, all searches a view tree, and action moves the management screen to its actions
 * tab.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.torletor.firstfate.profile.ShareFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Events browsed, created, answered, checked in at, managed and cancelled, and their error paths. */
public class EventTest extends ServerTest {
    /**
     * Holds the controller of each screen built through open, events or the place-suggestion test,
     * so closeScreens can reach it. JUnit 4 makes a new instance for each test method, so the list
     * starts empty in each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens left resumed keep their fragments on the app's event bus: close them after each test. */
    @After
    public void closeScreens() {
        // Walks the lifecycle down in the order Android expects. The screen built and destroyed
        // inline in the late-reply test is never added here, so it is not torn down twice.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The place fields look names up as they are typed or filled: with no geocoder they offer no suggestions at once. */
    @org.junit.Before
    public void noGeocoder() {
        // Makes Geocoder.isPresent() report false for the rest of the test.
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false);
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the screen through create, start and resume. The controller is kept so
        // the screen can be closed after the test.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Returns now shifted by whole hours, in the form the server stores dates: month and day
     * unpadded, time padded. For example, an offset of 48 adds 172,800,000 ms, and an offset of -1
     * gives an hour ago, which the tests use for events that have already started.
     */
    static String at(long offsetHours) {
        return new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetHours * 3600000L));
    }

    /** An event made as the add form makes it; returns its id. */
    static String event(JSONObject host, String name, String isPublic, long startHours, long endHours) throws Exception {
        // Sends the same fields the add form sends. The latitude and longitude match the fix that
        // located gives the device, so these events sit at the device's position. image_list holds
        // two comma-joined URLs, which later tests count on as the first two picture slots.
        call("add_event", "memberKey", host.getString("memberKey"), "category", "2", "event_name", name, "is_public", isPublic,
                "email", "host@example.com", "phone", "555", "place_name", "Park", "address", "1 Park Rd", "latitude", "51.5",
                "longitude", "-0.1", "link", "http://example.com", "description", "About " + name, "start_date", at(startHours),
                "end_date", at(endHours), "entry", "free", "image", server.url() + "files/e.jpg", "image_list", server.url() + "files/e.jpg," + server.url() + "files/f.jpg");
        // Finds the new row by its name, so each test gives its events distinct names.
        return server.store.table("events").first("event_name", name).getString("id");
    }

    /** The server's last mark of the kind on the item (invites, answers, check-ins, winners). */
    static JSONObject mark(String kind, String item) {
        JSONObject found = null;
        // Keeps overwriting found, so the result is the last matching row in the order where
        // returns them. It stays null when no mark of that kind exists, which callers use both to
        // wait and to assert that nothing was sent.
        for (JSONObject m : server.store.table("marks").where("item_id", item)) if (m.optString("kind").equals(kind)) found = m;
        return found;
    }

    static String id(JSONObject login) throws Exception {
        // getJSONObject throws if the login reply has no userInfo, and optString gives an empty
        // string when the id is missing.
        return login.getJSONObject("userInfo").optString("id");
    }

    /** The hub's events entry on main page 0. */
    EventActivity events() throws Exception {
        // Opens the hub the way the app does rather than starting EventActivity directly, so the
        // test also covers the hub's button.
        ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        opened.add(c);
        FragmentChangeActivity.pager.setCurrentItem(0);
        // The condition is true at once. This gives the page change a pass before the button on
        // that page is clicked.
        waitFor(() -> true);
        c.get().findViewById(R.id.lay_lets_go_out).performClick();
        // next gives the intent the hub started. The test asserts its target and then opens
        // exactly that intent, so any extras the hub adds are kept.
        Intent intent = next(c.get());
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        return open(EventActivity.class, intent);
    }

    /** Grants location and gives the device a position. */
    static void located() {
        // Location screens need both permissions granted before they read a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and get the same fix, so the screens see one position
        // whichever provider they ask.
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(51.5);
            l.setLongitude(-0.1);
            // The fix carries the current time rather than zero.
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(p, l);
        }
    }

    @Test
    public void browseEventsFilterByCountryAndOpenOne() throws Exception {
        JSONObject abe = member("abe");
        // Bea is registered with country GB so that the country filter below keeps her events and
        // drops Abe's.
        call("register", "user_name", "bea", "user_pass", "secret1", "user_email", "bea@example.com",
                "user_first_name", "Bea", "user_last_name", "Moor", "user_gender", "female", "country", "GB");
        JSONObject bea = call("login", "user_name", "bea", "user_pass", "secret1");
        event(abe, "Picnic", "1", 24, 26);
        event(bea, "Regatta", "1", 48, 50);
        // Secret is not public (is_public "0"), so it must not reach the browse grid.
        event(bea, "Secret", "0", 48, 50);
        located();
        signIn("cid");
        EventActivity events = events();
        GridView grid = events.findViewById(R.id.event_gridview);
        // The expected count comes from the server's own list for the signed-in key, so the wait
        // below does not hard-code how many events the list returns.
        int visible = call("get_event_list", "memberKey", StartTest.prefs().getString(untils.PrefKeys.memberKeyPref, ""), "is_own", "0").getJSONArray("event_list").length();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == visible);
        List<String> names = new ArrayList<>();
        // Names are checked in a fixed order, which makes the assertion independent of the grid's
        // order. Secret is expected to be absent.
        for (String n : new String[] {"Picnic", "Regatta", "Secret"})
            for (int i = 0; i < visible; i++) if (shows(grid.getAdapter().getView(i, null, grid), n)) names.add(n);
        assertEquals(List.of("Picnic", "Regatta"), names);
        // A lower-case fragment of the name is enough to match Regatta.
        type(events, R.id.search_txt, "regat");
        waitFor(() -> grid.getAdapter().getCount() == 1 && shows(grid.getAdapter().getView(0, null, grid), "Regatta"));
        // Clearing the search brings back the full list of visible events.
        type(events, R.id.search_txt, "");
        waitFor(() -> grid.getAdapter().getCount() == visible);

        events.findViewById(R.id.txtFilter).performClick();
        // The filter opens as a popup window, so its views are found through the latest popup
        // rather than the activity.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Spinner country = popup.findViewById(R.id.spinner_country);
        // The country list fills after the popup opens. More than two items shows it has loaded.
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 2);
        // Selects the entry whose label equals United Kingdom, the name that matches Bea's GB.
        for (int i = 0; i < country.getAdapter().getCount(); i++) if (country.getAdapter().getItem(i).equals("United Kingdom")) country.setSelection(i);
        waitFor(() -> true);
        popup.findViewById(R.id.yes_btn).performClick();
        // After applying the filter, only Bea's public event is left.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertTrue(shows(grid.getAdapter().getView(0, null, grid), "Regatta"));

        // A click on position 0 opens the single remaining event.
        grid.performItemClick(null, 0, 0);
        Intent detail = next(events);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The intent carries the id as an int, while the store keeps it as a string, so the store
        // value is parsed before comparing.
        assertEquals(Integer.parseInt(server.store.table("events").first("event_name", "Regatta").getString("id")), detail.getIntExtra("item_id", 0));
        assertEquals("Regatta", detail.getStringExtra("event_name"));
    }

    @Test
    public void invitedMemberSeesTheEventAndAnswersMaybe() throws Exception {
        JSONObject dan = member("dan");
        // A private event, which Eli sees only because of the invite below.
        String party = event(dan, "Party", "0", 24, 26);
        JSONObject eli = signIn("eli");
        call("set_event_invite", "memberKey", dan.getString("memberKey"), "event_id", party, "invited_user_ids", eli.getString("id"));
        // Five pictures, one more than the screen has places for.
        String pictures = server.url() + "files/e.jpg";
        for (String p : new String[] {"f", "g", "h", "i"}) pictures += "," + server.url() + "files/" + p + ".jpg";
        call("update_event", "memberKey", dan.getString("memberKey"), "id", party, "image_list", pictures);
        located();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(party)).putExtra("event_name", "Party"));
        // The description arriving shows that the detail load has answered.
        waitFor(() -> shows(detail.getWindow().getDecorView(), "About Party"));
        // The host's user name is shown in the first user slot.
        assertTrue(shows(detail.findViewById(R.id.txtUserName1), "dan"));
        // The loads at create and at resume both answer, and one prompt shows.
        settle(1000);
        // Counts only invite dialogs that are still showing. Exactly one shows that a second load
        // does not stack another prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof app.dialog.EventInviteDialog && d.isShowing()).count());
        Dialog rsvp = ShadowDialog.getLatestDialog();
        // Picks maybe and then submits. The answer is stored only on submit.
        rsvp.findViewById(R.id.txtMaybe).performClick();
        rsvp.findViewById(R.id.lay_submit).performClick();
        waitFor(() -> mark("event_rsvp", party) != null);
        // The stored answer ties this event, the rsvp value and Eli's user id together.
        JSONObject answer = mark("event_rsvp", party);
        assertEquals(party, answer.getString("item_id"));
        assertEquals("maybe", answer.getString("rsvp"));
        assertEquals(eli.getString("id"), answer.getString("user_id"));
        // The second picture slot opens the second URL of image_list, f.jpg, in the photo viewer.
        detail.findViewById(R.id.imgEvent2).performClick();
        Intent photo = next(detail);
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.url() + "files/f.jpg", photo.getStringExtra("imgUrl"));
    }

    @Test
    public void aLateOrFailedReplyLeavesTheScreenSafe() throws Exception {
        String fete = event(member("pat"), "Fete", "0", 24, 26);
        signIn("kit");
        located();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("item_id", Integer.parseInt(fete)).putExtra("event_name", "Fete");
        // Holding the store's lock while the screen is created and destroyed keeps any server work
        // that locks the same object waiting until the screen is gone, so the reply can only land
        // after destroy.
        synchronized (server.store) {
            Robolectric.buildActivity(EventDetailActivity.class, intent).setup().pause().stop().destroy();
        }
        settle(1000);
        // A screen that was destroyed must not show an invite prompt when its reply arrives.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof app.dialog.EventInviteDialog).count());
        // Offline, a photo slot tapped after the failed load opens nothing.
        app.http.ApiClient.serverUrl = "http://127.0.0.1:1/";
        EventDetailActivity offline = open(EventDetailActivity.class, intent);
        waitFor(() -> shows(offline.getWindow().getDecorView(), "Network error. Please try again."));
        offline.findViewById(R.id.imgEvent1).performClick();
        // next gives null, meaning no activity was started.
        assertEquals(null, next(offline));
    }

    @Test
    public void checkInAtAStartedEvent() throws Exception {
        JSONObject fox = member("fox");
        // Starting one hour ago and ending in two hours makes the event already running, which is
        // what enables check-in.
        String run = event(fox, "Fun Run", "1", -1, 2);
        JSONObject gus = signIn("gus");
        located();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(run)).putExtra("event_name", "Fun Run"));
        waitFor(() -> detail.findViewById(R.id.txtImHere).isEnabled());
        detail.findViewById(R.id.txtImHere).performClick();
        waitFor(() -> mark("event_rollcall", run) != null);
        JSONObject here = mark("event_rollcall", run);
        // The check-in mark records the signed-in member and the event.
        assertEquals(gus.getString("id"), here.getString("user_id"));
        assertEquals(run, here.getString("item_id"));
    }

    @Test
    public void inviteFollowedPeople() throws Exception {
        JSONObject hal = member("hal"), ida = member("ida"), jon = member("jon");
        JSONObject kay = signIn("kay");
        String key = kay.getString("memberKey");
        // Kay follows all three members. This follow list is what the invite screen offers.
        for (JSONObject f : new JSONObject[] {hal, ida, jon}) call("set_follow", "memberKey", key, "user_id", id(f));
        String quiz = event(kay, "Quiz", "0", 24, 26);
        located();
        // taggedPeople is static, so ticks left by another test would otherwise carry over into
        // this screen.
        ShareFragment.taggedPeople.clear();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(quiz)).putExtra("event_name", "Quiz"));
        // The plus button starts the invite screen, which is opened from that same intent.
        detail.findViewById(R.id.imgPlus).performClick();
        EventInvitePeopleActivity invite = open(EventInvitePeopleActivity.class, next(detail));
        ListView list = invite.findViewById(R.id.listview_tagpeople);
        // Three rows, one for each followed member.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by user name, so the ticks do not depend on the list's order.
            if (shows(row, "hal") || shows(row, "jon")) row.findViewById(R.id.checkbox).performClick();
        }
        invite.findViewById(R.id.txtSendInvite).performClick();
        waitFor(() -> shows(invite.getWindow().getDecorView(), "Invitations sent"));
        List<String> invited = new ArrayList<>();
        // Only invite marks on this event are gathered. Exactly two shows that Ida, who was not
        // ticked, was left out.
        for (JSONObject m : server.store.table("marks").where("item_id", quiz)) if (m.getString("kind").equals("event_invite")) invited.add(m.getString("user_id"));
        assertEquals(2, invited.size());
        assertTrue(invited.contains(id(hal)) && invited.contains(id(jon)));
        // Hal also gets at least one notification row.
        assertFalse(server.store.table("notifications").where("user_id", id(hal)).isEmpty());
    }

    /** Views of the type under root that the test accepts. */
    static <T extends View> List<T> all(View root, Class<T> type, java.util.function.Predicate<T> test) {
        // Checks root itself first and then descends depth first through each child in order, so
        // matches come in layout order. A view that is not a ViewGroup ends the recursion, and no
        // matches gives an empty list.
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && test.test(type.cast(root))) out.add(type.cast(root));
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) root).getChildAt(i), type, test));
        return out;
    }

    /** The host's own event screen, opened as the my-events grid opens it. */
    MyEventDetailActivity manage(String eventId) throws Exception {
        // The intent carries only the event id, as an int.
        return open(MyEventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyEventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(eventId)));
    }

    /** Taps an action of the actions tab and waits for its page. */
    static void action(MyEventDetailActivity my, int icon, int pageView) throws Exception {
        ((androidx.viewpager.widget.ViewPager) my.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Page 2 of the pager is the actions tab. Its icons exist only after that page is built,
        // hence the wait before the click.
        waitFor(() -> my.findViewById(icon) != null);
        my.findViewById(icon).performClick();
        // Waits until the chosen action's page is both present and shown, so callers can use its
        // fields at once.
        waitFor(() -> my.findViewById(pageView) != null && my.findViewById(pageView).isShown());
    }

    @Test
    public void myEventsListOnlyMineAndOpenTheManagementTabs() throws Exception {
        JSONObject lee = member("lee");
        // Another member's public event, which must stay out of the my-events grid.
        event(lee, "Not mine", "1", 24, 26);
        JSONObject max = signIn("max");
        event(max, "Gala", "1", 24, 26);
        event(max, "Brunch", "0", 30, 32);
        EventActivity events = events();
        events.findViewById(R.id.lay_my_events).performClick();
        // The browse grid is still in the tree, so the wait looks for exactly one shown grid that
        // holds two items, which is the my-events grid.
        waitFor(() -> all(events.getWindow().getDecorView(), GridView.class, g -> g.isShown() && g.getAdapter() != null && g.getAdapter().getCount() == 2).size() == 1);
        GridView grid = all(events.getWindow().getDecorView(), GridView.class, g -> g.isShown()).get(0);
        assertFalse(shows(grid.getAdapter().getView(0, null, grid), "Not mine") || shows(grid.getAdapter().getView(1, null, grid), "Not mine"));
        // Grid order is not fixed, so Gala's position is found as either 0 or 1 before clicking
        // it.
        int gala = shows(grid.getAdapter().getView(0, null, grid), "Gala") ? 0 : 1;
        grid.performItemClick(null, gala, 0);
        Intent intent = next(events);
        assertEquals(MyEventDetailActivity.class.getName(), intent.getComponent().getClassName());
        MyEventDetailActivity my = open(MyEventDetailActivity.class, intent);
        // The name in the top bar and the description both have to arrive from the load.
        waitFor(() -> shows(my.findViewById(R.id.txtTopEventName), "Gala") && shows(my.getWindow().getDecorView(), "About Gala"));
        assertTrue(shows(my.getWindow().getDecorView(), "1 Park Rd"));
    }

    @Test
    public void theHostSeesHowManyMoreAreInvited() throws Exception {
        JSONObject hua = signIn("hua");
        String ball = event(hua, "Ball", "0", 24, 26);
        List<String> guests = new ArrayList<>();
        // Five members are invited in one call with their ids joined by commas.
        for (String n : new String[] {"ike", "jia", "kai", "lia", "moe"}) guests.add(id(member(n)));
        call("set_event_invite", "memberKey", hua.getString("memberKey"), "event_id", ball, "invited_user_ids", String.join(",", guests));
        MyEventDetailActivity my = manage(ball);
        // Waits both for the label to be shown and for its text to contain +1.
        waitFor(() -> my.findViewById(R.id.txtInvitedNumber).isShown() && shows(my.findViewById(R.id.txtInvitedNumber), "+1"));
    }

    @Test
    public void changeTheRollCallTime() throws Exception {
        JSONObject ned = signIn("ned");
        String gig = event(ned, "Gig", "1", 24, 26);
        MyEventDetailActivity my = manage(gig);
        // Opens the timing page from the actions tab.
        action(my, R.id.imgChangeTiming, R.id.txtSetTime);
        ((android.widget.TextView) my.findViewById(R.id.txtHour)).setText("1");
        ((android.widget.TextView) my.findViewById(R.id.txtMin)).setText("30");
        // Hour 1 and minute 30 are joined and stored on the event as rollcall_max_time "1:30".
        my.findViewById(R.id.txtSetTime).performClick();
        waitFor(() -> server.store.table("events").get(gig).optString("rollcall_max_time").equals("1:30"));
    }

    @Test
    public void prizesDrawWinnersAmongCheckedInPeople() throws Exception {
        JSONObject oli = signIn("oli");
        // Already started, since prizes are given only for a running event, as the not-yet-started
        // test shows.
        String fair = event(oli, "Fair", "1", -1, 3);
        // Pia and Quy check in through the server at the event's position, which makes them the
        // pool of people the draw picks from.
        for (String n : new String[] {"pia", "quy"}) call("set_event_roll_call", "memberKey", member(n).getString("memberKey"), "event_id", fair, "is_rollcall", "1", "latitude", "51.5", "longitude", "-0.1");
        MyEventDetailActivity my = manage(fair);
        waitFor(() -> shows(my.findViewById(R.id.txtTopEventName), "Fair"));
        action(my, R.id.imgGivePrize, R.id.txtSet);
        ((android.widget.EditText) my.findViewById(R.id.txtWinners)).setText("1");
        ((android.widget.EditText) my.findViewById(R.id.txtPrize)).setText("A trophy");
        // Set is enabled because the event has started.
        assertTrue(my.findViewById(R.id.txtSet).isEnabled());
        my.findViewById(R.id.txtSet).performClick();
        waitFor(() -> server.store.table("events").get(fair).optString("prize_key").equals("A trophy"));
        // The number of winners is stored as the string "1".
        assertEquals("1", server.store.table("events").get(fair).optString("winner_number"));
        List<JSONObject> winners = new ArrayList<>();
        // Exactly one winner mark matches the one winner asked for. Its user id is then turned
        // into a user name so the list can be checked for it.
        for (JSONObject m : server.store.table("marks").where("item_id", fair)) if (m.getString("kind").equals("event_winner")) winners.add(m);
        assertEquals(1, winners.size());
        String winner = server.store.table("users").get(winners.get(0).getString("user_id")).getString("user_name");
        // Waits for exactly one shown list with a single row naming the winner.
        waitFor(() -> all(my.getWindow().getDecorView(), ListView.class, l -> l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() == 1
                && shows(l.getAdapter().getView(0, null, l), winner)).size() == 1);
        // A refresh with search text that the server refuses empties the list, and the list view is told.
        com.torletor.firstfate.profile.EventRollcallFragment won = (com.torletor.firstfate.profile.EventRollcallFragment) my.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof com.torletor.firstfate.profile.EventRollcallFragment).findFirst().get();
        ((android.widget.EditText) won.getView().findViewById(R.id.search_people)).setText(winner);
        // Replacing the stored member key makes the server refuse the refresh.
        StartTest.prefs().edit().putString(untils.PrefKeys.memberKeyPref, "stale").commit();
        // onRefresh is called directly, just as a pull to refresh would call it.
        won.onRefresh();
        waitFor(() -> shows(my.getWindow().getDecorView(), "session expired"));
        // The list is empty after the refusal rather than keeping the old row.
        assertEquals(0, ((ListView) won.getView().findViewById(R.id.listview_tagpeople)).getCount());
    }

    @Test
    public void rollCallAndAttendeesListThePeople() throws Exception {
        JSONObject raj = signIn("raj");
        String expo = event(raj, "Expo", "1", -1, 3);
        JSONObject sue = member("sue"), tia = member("tia"), ula = member("ula");
        // Sue and Tia check in. Tia and Ula answer yes, and Sue answers no.
        for (JSONObject u : new JSONObject[] {sue, tia})
            call("set_event_roll_call", "memberKey", u.getString("memberKey"), "event_id", expo, "is_rollcall", "1", "latitude", "51.5", "longitude", "-0.1");
        for (JSONObject u : new JSONObject[] {tia, ula}) call("set_rsvp", "memberKey", u.getString("memberKey"), "event_id", expo, "rsvp", "yes");
        call("set_rsvp", "memberKey", sue.getString("memberKey"), "event_id", expo, "rsvp", "no");
        MyEventDetailActivity my = manage(expo);
        View root = my.getWindow().getDecorView();
        ((androidx.viewpager.widget.ViewPager) my.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Two rows are expected there, Tia and Ula, and Sue is not one of them.
        waitFor(() -> all(root, ListView.class, l -> l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() == 2).size() == 1);
        ListView attending = all(root, ListView.class, l -> l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() == 2).get(0);
        // Accepts Tia found in the list or in either of its two rows.
        assertTrue(shows(attending, "tia") || shows(attending.getAdapter().getView(0, null, attending), "tia") || shows(attending.getAdapter().getView(1, null, attending), "tia"));
        action(my, R.id.imgRollCall, R.id.search_people);
        // The roll call lists the two who checked in, and Sue appears there despite answering no.
        // This shows the roll call follows check-ins rather than answers.
        waitFor(() -> all(root, ListView.class, l -> l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() == 2
                && (shows(l.getAdapter().getView(0, null, l), "sue") || shows(l.getAdapter().getView(1, null, l), "sue"))).size() == 1);
        // A refresh with search text that the server refuses empties the list, and the list view is told.
        com.torletor.firstfate.profile.RollcallFragment rollCall = (com.torletor.firstfate.profile.RollcallFragment) my.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof com.torletor.firstfate.profile.RollcallFragment).findFirst().get();
        ((android.widget.EditText) rollCall.getView().findViewById(R.id.search_people)).setText("sue");
        // As in the prize test, a stale key makes the refresh fail.
        StartTest.prefs().edit().putString(untils.PrefKeys.memberKeyPref, "stale").commit();
        rollCall.onRefresh();
        waitFor(() -> shows(root, "session expired"));
        assertEquals(0, ((ListView) rollCall.getView().findViewById(R.id.listview_tagpeople)).getCount());
    }

    @Test
    public void cancelMyEventTellsTheInvited() throws Exception {
        JSONObject vic = member("vic");
        JSONObject wes = signIn("wes");
        String show = event(wes, "Show", "0", 24, 26);
        call("set_event_invite", "memberKey", wes.getString("memberKey"), "event_id", show, "invited_user_ids", id(vic));
        MyEventDetailActivity my = manage(show);
        // The cancel action shows a confirm page. Its yes button is what sends the cancel.
        action(my, R.id.imgCancelEvent, R.id.txtYes);
        my.findViewById(R.id.txtYes).performClick();
        // The server marks the event with is_cancel "1".
        waitFor(() -> server.store.table("events").get(show).optString("is_cancel").equals("1"));
        boolean told = false;
        // The |= means any of Vic's notifications with type "12" sets told, whatever order they
        // come in.
        for (JSONObject n : server.store.table("notifications").where("user_id", id(vic))) told |= n.optString("noti_type").equals("12");
        assertTrue(told);
        JSONObject list = call("get_event_list", "memberKey", vic.getString("memberKey"), "is_own", "0");
        // Searching for the quoted name matches it only as a whole JSON string value, not as part
        // of a longer name.
        assertFalse(list.toString().contains("\"Show\""));
    }

    @Test
    public void editMyEventSavesTheNewDetails() throws Exception {
        JSONObject yan = signIn("yan");
        String talk = event(yan, "Talk", "1", 24, 26);
        MyEventDetailActivity my = manage(talk);
        waitFor(() -> shows(my.getWindow().getDecorView(), "About Talk"));
        // The pencil opens the edit form on top of the detail.
        my.findViewById(R.id.imgEventNameEdit).performClick();
        // Waits until the form is shown and filled with the current name, so the typing below
        // replaces loaded text instead of racing the fill.
        waitFor(() -> my.findViewById(R.id.txtEventCreate) != null && my.findViewById(R.id.txtEventCreate).isShown()
                && ((android.widget.EditText) my.findViewById(R.id.txtEventName)).getText().toString().equals("Talk"));
        type(my, R.id.txtEventName, "Big Talk");
        type(my, R.id.txtEventDescription, "All about it");
        // Switches entry from free to paid.
        my.findViewById(R.id.txtEventPaidEntry).performClick();
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.jpg");
        // The picker reads the picture from a file path, so a small file is written to the cache
        // directory.
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The event has two pictures: a new one goes to the third place.
        android.widget.ImageView third = my.findViewById(R.id.imgEventPicture3);
        // Keeps the slot's current drawable so the wait below can tell, by identity, when a new
        // image has been set.
        android.graphics.drawable.Drawable empty = third.getDrawable();
        my.findViewById(R.id.txtEventAddPicture).performClick();
        // filePath is static and is read when the result arrives, so it must be set before the
        // result is delivered.
        com.torletor.firstfate.profile.MediaPickerFragment.filePath = photo.getPath();
        // Delivers the pick result straight to the edit fragment instead of going through a camera
        // or gallery screen.
        my.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.torletor.firstfate.profile.EventEditFragment)
                .findFirst().get().onActivityResult(700, android.app.Activity.RESULT_OK, null);
        waitFor(() -> third.getDrawable() != empty);
        // The terms box toggles on each click, so it is clicked only when the create button shows
        // it is not yet ticked.
        if (!my.findViewById(R.id.txtEventCreate).isEnabled()) my.findViewById(R.id.chEventTerms).performClick();
        my.findViewById(R.id.txtEventCreate).performClick();
        waitFor(() -> server.store.table("events").get(talk).optString("event_name").equals("Big Talk"));
        JSONObject saved = server.store.table("events").get(talk);
        assertEquals("All about it", saved.getString("description"));
        assertEquals("paid", saved.getString("entry"));
        // The address was not edited, so it is saved unchanged.
        assertEquals("1 Park Rd", saved.getString("address"));
        // The two pictures already there stay first and the new upload comes after them, giving 2
        // + 1 = 3 entries.
        assertTrue(saved.getString("image_list").startsWith(server.url() + "files/e.jpg," + server.url() + "files/f.jpg,"));
        assertEquals(3, saved.getString("image_list").split(",").length);
        waitFor(() -> shows(my.findViewById(R.id.txtTopEventName), "Big Talk"));
    }

    @Test
    public void createAnEventWithPictureTimeAndPlace() throws Exception {
        signIn("zoe");
        EventActivity events = events();
        events.findViewById(R.id.lay_add_event).performClick();
        waitFor(() -> events.findViewById(R.id.txtEventType) != null);
        // The type list is loaded, so the code waits for more than two items before choosing index
        // 2.
        Spinner type = events.findViewById(R.id.txtEventType);
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() > 2);
        type.setSelection(2);
        com.torletor.firstfate.profile.EventAddFragment form = (com.torletor.firstfate.profile.EventAddFragment)
                events.getSupportFragmentManager().findFragmentByTag("fragment");
        type(events, R.id.txtEventName, "Beach Cleanup");
        type(events, R.id.txtEventEmail, "zoe@example.com");
        type(events, R.id.txtEventPhone, "555-0100");
        type(events, R.id.txtEventLink, "http://example.com/cleanup");
        type(events, R.id.txtEventDescription, "Bring gloves");
        // Private makes the saved is_public "0".
        events.findViewById(R.id.txtEventPrivate).performClick();

        events.findViewById(R.id.imgEventLocation).performClick();
        // The place search is started for a result. The intent is taken so the result can be sent
        // back to it.
        Intent search = shadowOf(events).getNextStartedActivityForResult().intent;
        // Removes the search from the started queue, so the later started() call sees the screen
        // opened after create.
        next(events);
        shadowOf(events).receiveResult(search, android.app.Activity.RESULT_OK, new Intent().putExtra("id", "place-7").putExtra("name", "North Beach")
                .putExtra("address", "Shore Rd").putExtra("latitude", 40.5).putExtra("longitude", -73.9));
        // Choosing the place also records it in the server's places table under its id.
        waitFor(() -> server.store.table("places").first("placeid", "place-7") != null);

        events.findViewById(R.id.imgEventStartDate).performClick();
        // The picker callbacks are called directly. Months start at 0, so month 5 is saved as 6 in
        // start_date, and 9:00 becomes 09:00:00.
        form.onDateSet(null, 2031, 5, 1);
        events.findViewById(R.id.imgEventStartTime).performClick();
        form.onTimeSet(null, 9, 0, 0);
        events.findViewById(R.id.imgEventEndDate).performClick();
        form.onDateSet(null, 2031, 5, 1);
        events.findViewById(R.id.imgEventEndTime).performClick();
        // The end time 12:30 is saved as 12:30:00 on the same day.
        form.onTimeSet(null, 12, 30, 0);

        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "cleanup.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        events.findViewById(R.id.txtEventAddPicture).performClick();
        com.torletor.firstfate.profile.MediaPickerFragment.filePath = photo.getPath();
        // The same picker path as the edit test, delivered to the add form.
        form.onActivityResult(700, android.app.Activity.RESULT_OK, null);
        waitFor(() -> ((android.widget.ImageView) events.findViewById(R.id.imgEventPicture1)).getDrawable() != null);

        // Ticking the terms also opens the terms dialog.
        events.findViewById(R.id.chEventTerms).performClick();
        // The terms dialog, once its text has come (the time picker is a dialog too).
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.AboutAppDialog && ShadowDialog.getLatestDialog().isShowing());
        // With the terms ticked and every field filled, create is enabled.
        assertTrue(events.findViewById(R.id.txtEventCreate).isEnabled());
        // The dialog is closed before create so the click reaches the form.
        ShadowDialog.getLatestDialog().dismiss();
        events.findViewById(R.id.txtEventCreate).performClick();
        waitFor(() -> server.store.table("events").first("event_name", "Beach Cleanup") != null);
        JSONObject e = server.store.table("events").first("event_name", "Beach Cleanup");
        assertEquals("0", e.getString("is_public"));
        // Type position 2 is saved as category "3".
        assertEquals("3", e.getString("category"));
        assertEquals("North Beach", e.getString("place_name"));
        assertEquals("Shore Rd", e.getString("address"));
        assertEquals("2031-6-1 09:00:00", e.getString("start_date"));
        assertEquals("2031-6-1 12:30:00", e.getString("end_date"));
        // Paid was never tapped, so entry stays free.
        assertEquals("free", e.getString("entry"));
        assertTrue(e.getString("image").startsWith(server.url() + "files/"));
        // With a single picture, image and image_list hold the same URL.
        assertEquals(e.getString("image"), e.getString("image_list"));
        assertEquals(server.store.table("users").first("user_name", "zoe").getString("id"), e.getString("user_id"));
        // After saving, the form starts EventActivity.
        assertEquals(EventActivity.class.getName(), started(events).getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = JourneyTest.Louvre.class)
    public void aSuggestedPlaceStaysWhenTheFormComesBack() throws Exception {
        signIn("rio");
        // Starts EventActivity directly, and keeps its controller because the test pauses and
        // resumes it.
        ActivityController<EventActivity> c = Robolectric.buildActivity(EventActivity.class).setup();
        opened.add(c);
        c.get().findViewById(R.id.lay_add_event).performClick();
        waitFor(() -> c.get().findViewById(R.id.autocomplete_places) != null);
        android.widget.AutoCompleteTextView place = c.get().findViewById(R.id.autocomplete_places);
        type(c.get(), R.id.autocomplete_places, "Louvre");
        waitFor(() -> place.getAdapter().getCount() == 1);
        // Calls the listener for the first suggestion, just as a tap on it would.
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The picture picker's screen covers the form, then returns to it.
        c.pause().resume();
        assertEquals("Rue de Rivoli, Paris, France", place.getText().toString());
    }

    @Test
    public void formsCheckTheirFieldsBeforeSending() throws Exception {
        JSONObject amy = signIn("amy");
        // The count before is kept to prove that neither form makes a row.
        int before = server.store.table("events").all().size();
        EventActivity events = events();
        events.findViewById(R.id.lay_add_event).performClick();
        waitFor(() -> events.findViewById(R.id.txtEventCreate) != null);
        // The terms are ticked, but the name and the picture are left empty.
        events.findViewById(R.id.chEventTerms).performClick();
        events.findViewById(R.id.txtEventCreate).performClick();
        // Both empty fields show an error, and nothing is sent.
        assertTrue(((android.widget.EditText) events.findViewById(R.id.txtEventName)).getError() != null);
        assertTrue(((android.widget.TextView) events.findViewById(R.id.txtEventAddPicture)).getError() != null);

        String later = event(amy, "Later", "1", 24, 26);
        MyEventDetailActivity my = manage(later);
        action(my, R.id.imgChangeTiming, R.id.txtSetTime);
        // Set time with no hour typed is caught on the screen.
        my.findViewById(R.id.txtSetTime).performClick();
        assertTrue(((android.widget.TextView) my.findViewById(R.id.txtHour)).getError() != null);
        // One more row only: the event made through the server, none from the forms.
        assertEquals(before + 1, server.store.table("events").all().size());
        // optString gives an empty string, which shows that no roll call time was saved.
        assertEquals("", server.store.table("events").get(later).optString("rollcall_max_time"));
    }

    @Test
    public void notYetStartedEventsKeepRollCallAndPrizesClosed() throws Exception {
        JSONObject bo = member("bob2");
        // Starts in a day, so it has not begun.
        String soon = event(bo, "Soon", "1", 24, 26);
        signIn("cyd");
        located();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(soon)).putExtra("event_name", "Soon"));
        waitFor(() -> shows(detail.getWindow().getDecorView(), "About Soon"));
        assertFalse(detail.findViewById(R.id.txtImHere).isEnabled());
        // The server refuses a direct check-in as well, so the rule holds even without the screen.
        JSONObject reply = call("set_event_roll_call", "memberKey", StartTest.prefs().getString(untils.PrefKeys.memberKeyPref, ""), "event_id", soon,
                "is_rollcall", "1", "latitude", "51.5", "longitude", "-0.1");
        assertEquals("Roll call is not open for this event", reply.getString("message"));

        // Switches the stored key to the host's, so the management screen opens as the host.
        StartTest.prefs().edit().putString(untils.PrefKeys.memberKeyPref, bo.getString("memberKey")).commit();
        MyEventDetailActivity my = manage(soon);
        waitFor(() -> shows(my.findViewById(R.id.txtTopEventName), "Soon"));
        action(my, R.id.imgGivePrize, R.id.txtSet);
        // Set stays disabled before the event starts.
        assertFalse(my.findViewById(R.id.txtSet).isEnabled());
    }

    @Test
    public void invitingNobodySendsNothing() throws Exception {
        JSONObject dee = member("dee");
        JSONObject eva = signIn("eva");
        call("set_follow", "memberKey", eva.getString("memberKey"), "user_id", id(dee));
        String tea = event(eva, "Tea", "0", 24, 26);
        // Opens the invite screen directly with only the event id.
        EventInvitePeopleActivity invite = open(EventInvitePeopleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventInvitePeopleActivity.class).putExtra("item_id", Integer.parseInt(tea)));
        ListView list = invite.findViewById(R.id.listview_tagpeople);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Sends with no row ticked.
        invite.findViewById(R.id.txtSendInvite).performClick();
        waitFor(() -> shows(invite.getWindow().getDecorView(), "Please,let you select users for invite."));
        // The warning shows, and no invite mark is made.
        assertEquals(null, mark("event_invite", tea));
    }

    @Test
    public void expiredSessionShowsTheServersMessage() throws Exception {
        // The app believes it is logged in, but its stored key is one the server does not know.
        StartTest.prefs().edit().putBoolean("isLogged", true).putString(untils.PrefKeys.memberKeyPref, "stale").commit();
        EventActivity events = events();
        // The server answers ERR for that key, so the list load must fail.
        JSONObject reply = call("get_event_list", "memberKey", "stale", "is_own", "0");
        assertEquals("ERR", reply.getString("result"));
        GridView grid = events.findViewById(R.id.event_gridview);
        waitFor(() -> grid.getAdapter() != null);
        // The sleep gives the failed reply time to arrive, and the following wait lets the main
        // thread handle it.
        Thread.sleep(500);
        waitFor(() -> true);
        // The grid has an adapter but no rows after the refusal.
        assertEquals(0, grid.getAdapter().getCount());
    }
}
