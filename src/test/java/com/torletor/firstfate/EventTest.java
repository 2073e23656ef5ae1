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

/** V1–V12: events browsed, created, answered, checked in at, managed and cancelled, and their error paths. */
public class EventTest extends ServerTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens left resumed keep their fragments on the app's event bus: close them after each test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static String at(long offsetHours) {
        return new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetHours * 3600000L));
    }

    /** An event made as the add form makes it; returns its id. */
    static String event(JSONObject host, String name, String isPublic, long startHours, long endHours) throws Exception {
        call("add_event", "memberKey", host.getString("memberKey"), "category", "2", "event_name", name, "is_public", isPublic,
                "email", "host@example.com", "phone", "555", "place_name", "Park", "address", "1 Park Rd", "latitude", "51.5",
                "longitude", "-0.1", "link", "http://example.com", "description", "About " + name, "start_date", at(startHours),
                "end_date", at(endHours), "entry", "free", "image", server.url() + "files/e.jpg", "image_list", server.url() + "files/e.jpg," + server.url() + "files/f.jpg");
        return server.store.table("events").first("event_name", name).getString("id");
    }

    static String id(JSONObject login) throws Exception {
        return login.getJSONObject("userInfo").optString("id");
    }

    /** The hub's events entry on main page 0. */
    EventActivity events() throws Exception {
        ActivityController<FragmentChangeActivity> c = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
        opened.add(c);
        FragmentChangeActivity.pager.setCurrentItem(0);
        waitFor(() -> true);
        c.get().findViewById(R.id.lay_lets_go_out).performClick();
        Intent intent = next(c.get());
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        return open(EventActivity.class, intent);
    }

    /** Grants location and gives the device a position. */
    static void located() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            Location l = new Location(p);
            l.setLatitude(51.5);
            l.setLongitude(-0.1);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(p, l);
        }
    }

    @Test
    public void browseEventsFilterByCountryAndOpenOne() throws Exception {
        JSONObject abe = member("abe");
        call("register", "user_name", "bea", "user_pass", "secret1", "user_email", "bea@example.com",
                "user_first_name", "Bea", "user_last_name", "Moor", "user_gender", "female", "country", "GB");
        JSONObject bea = call("login", "user_name", "bea", "user_pass", "secret1");
        event(abe, "Picnic", "1", 24, 26);
        event(bea, "Regatta", "1", 48, 50);
        event(bea, "Secret", "0", 48, 50);
        located();
        signIn("cid");
        EventActivity events = events();
        GridView grid = events.findViewById(R.id.event_gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        events.findViewById(R.id.txtFilter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Spinner country = popup.findViewById(R.id.spinner_country);
        waitFor(() -> country.getAdapter() != null && country.getAdapter().getCount() > 2);
        for (int i = 0; i < country.getAdapter().getCount(); i++) if (country.getAdapter().getItem(i).equals("United Kingdom")) country.setSelection(i);
        waitFor(() -> true);
        popup.findViewById(R.id.yes_btn).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertTrue(shows(grid.getAdapter().getView(0, null, grid), "Regatta"));

        grid.performItemClick(null, 0, 0);
        Intent detail = next(events);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Integer.parseInt(server.store.table("events").first("event_name", "Regatta").getString("id")), detail.getIntExtra("item_id", 0));
        assertEquals("Regatta", detail.getStringExtra("event_name"));
    }

    @Test
    public void invitedMemberSeesTheEventAndAnswersMaybe() throws Exception {
        JSONObject dan = member("dan");
        String party = event(dan, "Party", "0", 24, 26);
        JSONObject eli = signIn("eli");
        call("set_event_invite", "memberKey", dan.getString("memberKey"), "event_id", party, "invited_user_ids", eli.getString("id"));
        located();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(party)).putExtra("event_name", "Party"));
        waitFor(() -> shows(detail.getWindow().getDecorView(), "About Party"));
        assertTrue(shows(detail.findViewById(R.id.txtUserName1), "dan"));
        Dialog rsvp = ShadowDialog.getLatestDialog();
        rsvp.findViewById(R.id.txtMaybe).performClick();
        rsvp.findViewById(R.id.lay_submit).performClick();
        waitFor(() -> server.store.table("marks").first("kind", "event_rsvp") != null);
        JSONObject answer = server.store.table("marks").first("kind", "event_rsvp");
        assertEquals(party, answer.getString("item_id"));
        assertEquals("maybe", answer.getString("rsvp"));
        assertEquals(eli.getString("id"), answer.getString("user_id"));
        detail.findViewById(R.id.imgEvent2).performClick();
        Intent photo = next(detail);
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.url() + "files/f.jpg", photo.getStringExtra("imgUrl"));
    }

    @Test
    public void checkInAtAStartedEvent() throws Exception {
        JSONObject fox = member("fox");
        String run = event(fox, "Fun Run", "1", -1, 2);
        JSONObject gus = signIn("gus");
        located();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(run)).putExtra("event_name", "Fun Run"));
        waitFor(() -> detail.findViewById(R.id.txtImHere).isEnabled());
        detail.findViewById(R.id.txtImHere).performClick();
        waitFor(() -> shows(detail.getWindow().getDecorView(), "You are checked in"));
        JSONObject here = server.store.table("marks").first("kind", "event_rollcall");
        assertEquals(gus.getString("id"), here.getString("user_id"));
        assertEquals(run, here.getString("item_id"));
    }

    @Test
    public void inviteFollowedPeople() throws Exception {
        JSONObject hal = member("hal"), ida = member("ida"), jon = member("jon");
        JSONObject kay = signIn("kay");
        String key = kay.getString("memberKey");
        for (JSONObject f : new JSONObject[] {hal, ida, jon}) call("set_follow", "memberKey", key, "user_id", id(f));
        String quiz = event(kay, "Quiz", "0", 24, 26);
        located();
        ShareFragment.taggedPeople.clear();
        EventDetailActivity detail = open(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("item_id", Integer.parseInt(quiz)).putExtra("event_name", "Quiz"));
        detail.findViewById(R.id.imgPlus).performClick();
        EventInvitePeopleActivity invite = open(EventInvitePeopleActivity.class, next(detail));
        ListView list = invite.findViewById(R.id.listview_tagpeople);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, "hal") || shows(row, "jon")) row.findViewById(R.id.checkbox).performClick();
        }
        invite.findViewById(R.id.txtSendInvite).performClick();
        waitFor(() -> shows(invite.getWindow().getDecorView(), "Invitations sent"));
        List<String> invited = new ArrayList<>();
        for (JSONObject m : server.store.table("marks").where("item_id", quiz)) if (m.getString("kind").equals("event_invite")) invited.add(m.getString("user_id"));
        assertEquals(2, invited.size());
        assertTrue(invited.contains(id(hal)) && invited.contains(id(jon)));
        assertFalse(server.store.table("notifications").where("user_id", id(hal)).isEmpty());
    }
}
