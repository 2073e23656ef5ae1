/*
 * Robolectric tests drive the notifications page of FragmentChangeActivity, the feature hub in its
 * list header, the FCM listener service and a forced sign-out against the inherited test server.
 * Each test signs a user in and seeds server rows through call and member: follows, privacy,
 * events and invites. It then builds the activity and waits until the page's adapter holds the
 * expected rows plus the header at position 0. Assertions read both the views and the server.store
 * tables, so screen state and server state are checked together. Push tests build RemoteMessage
 * bundles by hand and hand them directly to onMessageReceived.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ar.lorlefen.viewpagercards.LoopMainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.torletor.firstfate.Lookie.LookieStartActivity;
import com.torletor.firstfate.luckywheel.WheelMainActivity;
import com.torletor.firstfate.profile.NotificationFragment;
import com.torletor.firstfate.talent.TalentWelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import untils.PrefKeys;

/** The notifications page and its feature hub, push registration, push messages, forced sign-out. */
public class NotificationTest extends ServerTest {

    /**
     * setup() runs the full create, start, resume and visible sequence. Each call returns a new
     * activity instance, so tests that later read started intents keep the instance they built.
     */
    static FragmentChangeActivity main() {
        return Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
    }

    /** The notifications page (pager page 0) once its list has loaded. */
    static NotificationFragment page(FragmentChangeActivity main, int rows) throws Exception {
        // The fragment is checked twice because it may be attached after setup returns. Its view
        // must also exist, since list(page) reads the ListView from it.
        waitFor(() -> find(main) != null && find(main).getView() != null);
        NotificationFragment page = find(main);
        // The count is rows + 1 because the header with the hub takes adapter position 0. For
        // example, page(main, 2) waits until the adapter reports 3 entries.
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == rows + 1);
        return page;
    }

    static NotificationFragment find(FragmentChangeActivity main) {
        // Returns the first NotificationFragment in the activity's support fragment manager, or
        // null while none is attached. Child fragment managers are not searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof NotificationFragment) return (NotificationFragment) f;
        return null;
    }

    static ListView list(NotificationFragment page) {
        return page.getView().findViewById(R.id.listivew_noty);
    }

    /** The view the list shows at a position (0 is the header with the hub). */
    static View row(NotificationFragment page, int position) {
        // Passing null as convertView makes the adapter inflate a new view on every call. The view
        // clicked here is therefore not the one on screen, and two calls at the same position give
        // two separate views.
        return list(page).getAdapter().getView(position, null, list(page));
    }

    /**
     * Signs up or logs in the named member, who then follows userId. Returns the follower's own
     * user id, which tests compare with sender_id and user_id extras.
     */
    static String follows(String name, String userId) throws Exception {
        JSONObject login = member(name);
        call("set_follow", "memberKey", login.getString("memberKey"), "user_id", userId);
        return login.getJSONObject("userInfo").getString("id");
    }

    static JSONObject note(String userId, String type) {
        // Returns the first notification of userId whose noti_type equals type, or null. optString
        // yields "" for a missing key, so rows without noti_type never match a non-empty type. The
        // tests read type "3" after a follow.
        for (JSONObject n : server.store.table("notifications").where("user_id", userId)) if (n.optString("noti_type").equals(type)) return n;
        return null;
    }

    static void push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments are read as key/value pairs: even indexes are keys and odd indexes are values.
        // For example, push("a", "1", "b", "2") stores a=1 and b=2. An odd-length argument list
        // throws ArrayIndexOutOfBoundsException at its last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance is created for each message, and onMessageReceived runs on the
        // test thread rather than through FCM delivery.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void notificationsAreListedWithTheUnreadBadge() throws Exception {
        String me = signIn("nina").getString("id");
        follows("nbob", me);
        follows("ncarl", me);
        NotificationFragment page = page(main(), 2);
        // The later follower, ncarl, is expected above nbob, so the list runs newest first.
        assertTrue(shows(row(page, 1), "ncarl started following you"));
        assertTrue(shows(row(page, 2), "nbob started following you"));
        assertEquals(2, page.unreadCount);
    }

    @Test
    public void openingAFollowMarksItReadAndOpensTheProfile() throws Exception {
        String me = signIn("omar").getString("id");
        String bob = follows("obob", me);
        follows("ocarl", me);
        FragmentChangeActivity main = main();
        NotificationFragment page = page(main, 2);
        // Row 2 is obob's notice. next(main) is assigned inside the condition, so the started
        // array keeps the intent that ended the wait.
        row(page, 2).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        Intent profile = started[0];
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("user_id"));
        // Only the clicked notice is marked read on the server, and the page counter drops from 2
        // to 1.
        assertEquals(1, server.store.table("notifications").where("is_read", "1").size());
        assertEquals(bob, server.store.table("notifications").where("is_read", "1").get(0).optString("sender_id"));
        assertEquals(1, page.unreadCount);
        // Clicking the same notice again, now already read, still opens the profile but must not
        // lower the counter again.
        row(page, 2).performClick();
        waitFor(() -> next(main) != null);
        assertEquals(1, page.unreadCount);
    }

    @Test
    public void aFollowRequestIsAcceptedFromItsNotification() throws Exception {
        JSONObject login = member("pia");
        // With pia private, pbob's follow becomes a request. Tapping its notice then asks for
        // acceptance instead of opening the profile directly.
        call("set_private", "memberKey", login.getString("memberKey"), "is_private", "1");
        String me = signIn("pia").getString("id");
        String bob = follows("pbob", me);
        FragmentChangeActivity main = main();
        NotificationFragment page = page(main, 1);
        row(page, 1).performClick();
        AlertDialog ask = dialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "Do you want accept Following Request?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        assertEquals(OtherProfile.class.getName(), started[0].getComponent().getClassName());
        // Asks the server, with the signed-in member's key from prefs, about bob. After acceptance
        // it must report is_following as "1".
        assertEquals("1", call("get_following_follow", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "target_user_id", bob)
                .getJSONObject("memberInfo").getString("is_following"));
        assertTrue(shows(main.getWindow().getDecorView(), "You Accepted Successfully!"));
    }

    @Test
    public void clearEmptiesTheListAndTheServersNotifications() throws Exception {
        String me = signIn("quin").getString("id");
        follows("qbob", me);
        follows("qcarl", me);
        NotificationFragment page = page(main(), 2);
        // The clear control sits in the header row, which row(page, 0) inflates anew.
        row(page, 0).findViewById(R.id.lay_clear).performClick();
        // A count of 1 means only the header is left.
        waitFor(() -> list(page).getAdapter().getCount() == 1);
        assertTrue(server.store.table("notifications").where("user_id", me).isEmpty());
        assertEquals(0, page.unreadCount);
    }

    @Test
    public void earningsShowTheScoresTheServerHolds() throws Exception {
        String me = signIn("rita").getString("id");
        follows("rbob", me);
        follows("rcarl", me);
        FragmentChangeActivity main = main();
        NotificationFragment page = page(main, 2);
        // The follower count preference is filled after the page loads. The dialog text asserted
        // below reports two followers, so the test waits for that value before opening it.
        waitFor(() -> StartTest.prefs().getInt(PrefKeys.followerCountPref, 0) == 2);
        row(page, 0).findViewById(R.id.earning).performClick();
        waitFor(() -> true);
        AlertDialog earning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) earning.findViewById(R.id.followtext)).getText().toString().endsWith(" You have 2 followers."));
        // With only two followers, the apply button (button9) stays hidden.
        assertEquals(View.GONE, earning.findViewById(R.id.button9).getVisibility());
    }

    @Test
    public void aCreatorWithThreeScoresCanApply() throws Exception {
        signIn("sam");
        FragmentChangeActivity main = main();
        NotificationFragment page = page(main, 0);
        // Waits until the app has written the follower count itself, so the values set next are
        // not overwritten by that later write.
        waitFor(() -> StartTest.prefs().contains(PrefKeys.followerCountPref));
        // These scores make the apply button visible: 20000 followers, 60000 reputation and 20000
        // talent.
        StartTest.prefs().edit().putInt(PrefKeys.followerCountPref, 20000).putInt(PrefKeys.reputationScorePref, 60000)
                .putInt(PrefKeys.talentScorePref, 20000).commit();
        row(page, 0).findViewById(R.id.earning).performClick();
        waitFor(() -> true);
        View apply = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button9);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), "Your application has been sent"));
        // The first apply sets creator_applied to "1" on the server. A second tap on the same
        // button must report the earlier application.
        assertEquals("1", server.store.table("users").first("user_name", "sam").optString("creator_applied"));
        apply.performClick();
        waitFor(() -> shows(main.getWindow().getDecorView(), "You have already applied"));
    }

    @Test
    public void clubsTellWhoIsNotEligible() throws Exception {
        signIn("tara");
        FragmentChangeActivity main = main();
        NotificationFragment page = page(main, 0);
        row(page, 0).findViewById(R.id.lay_club).performClick();
        waitFor(() -> true);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        TextView tip = tips.findViewById(R.id.textView);
        String first = tip.getText().toString();
        // Next shows a different tip, and Back returns to the first one. The same TextView is
        // reread each time.
        tips.findViewById(R.id.nextButton).performClick();
        assertFalse(first.equals(tip.getText().toString()));
        tips.findViewById(R.id.backButton).performClick();
        assertEquals(first, tip.getText().toString());
        // Apply closes the tips dialog. Tara has no followers or reputation, so the eligibility
        // refusal is expected instead.
        tips.findViewById(R.id.applyButton).performClick();
        assertFalse(tips.isShowing());
        waitFor(() -> shows(main.getWindow().getDecorView(),
                "Sorry, you are not eligible for accessing Clubs since your reputation score is less than 10000 or you have less than 500 followers. If you don't want to miss out as a first mover, Invite your friends to follow you."));
    }

    @Test
    public void theHubOpensEachFeature() throws Exception {
        signIn("uma");
        FragmentChangeActivity main = main();
        View hub = row(page(main, 0), 0);
        // Each pair is a hub view id and the activity class it must start. These six are checked
        // right after the click, with no wait.
        Object[][] links = {{R.id.lay_rebound, TrendingAndLeaderActivity.class}, {R.id.lay_lets_go_out, EventActivity.class},
                {R.id.lay_ar, LoopMainActivity.class}, {R.id.lay_Map_My_Journey, MapMyJourneyStartActivity.class},
                {R.id.lay_luckywheel, WheelMainActivity.class}, {R.id.lay_talent, TalentWelcomeActivity.class}};
        for (Object[] link : links) {
            hub.findViewById((Integer) link[0]).performClick();
            assertEquals(((Class<?>) link[1]).getName(), next(main).getComponent().getClassName());
        }
        // Lookie's start is waited for, because it is not yet available when the click returns.
        hub.findViewById(R.id.lay_lookie).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        assertEquals(LookieStartActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(View.GONE, hub.findViewById(R.id.lay_mypromotions).getVisibility());
        hub.findViewById(R.id.lay_notify_chat).performClick();
        // The chat tile moves the static pager to page 2 instead of starting an activity.
        assertEquals(2, FragmentChangeActivity.pager.getCurrentItem());
    }

    @Test
    public void theDeviceTokenIsSentAfterLogIn() throws Exception {
        // registerId is static and would carry a token over from an earlier test. Clearing it
        // makes the next wait pass only once a token is stored after this sign-in.
        PrefKeys.registerId = "";
        signIn("vic");
        waitFor(() -> !PrefKeys.registerId.isEmpty());
        // The server keeps the token as android_device_id and Build.MODEL as device_model. The
        // token also lands in the deviceTokenPref preference.
        waitFor(() -> server.store.table("users").first("user_name", "vic").optString("android_device_id").equals(PrefKeys.registerId));
        assertEquals(PrefKeys.registerId, StartTest.prefs().getString(PrefKeys.deviceTokenPref, ""));
        assertEquals(android.os.Build.MODEL, server.store.table("users").first("user_name", "vic").optString("device_model"));
    }

    @Test
    public void aPushMessageIsShownAndOpensItsScreen() throws Exception {
        String me = signIn("wes").getString("id");
        String bob = follows("wbob", me);
        JSONObject n = note(me, "3");
        // msg and sno are copied from the notification the server stored for the follow, so the
        // push matches a real row. Image and video fields are left empty.
        push("notification_category", "3", "sender_id", bob, "sender_name", "wbob", "sender_image", "", "sender_video", "",
                "sender_is_video", "0", "msg", n.getString("msg"), "item_id", bob, "sno", n.getString("id"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted. Its content PendingIntent's saved intent opens
        // OtherProfile with the sender's id.
        assertEquals(1, shadowOf(manager).size());
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(OtherProfile.class.getName(), tap.getComponent().getClassName());
        assertEquals(bob, tap.getStringExtra("user_id"));
    }

    @Test
    public void pushMessagesUpdateTheOpenPageLive() throws Exception {
        String me = signIn("xena").getString("id");
        JSONObject bob = member("xbob");
        String bobId = bob.getJSONObject("userInfo").getString("id");
        FragmentChangeActivity main = main();
        NotificationFragment page = page(main, 0);
        push("notification_category", "1", "sender_id", bobId, "sender_name", "xbob", "sender_image", "", "sender_video", "",
                "sender_is_video", "0", "msg", "hello", "type", "0");
        waitFor(() -> true);
        // The follow is made after the page has loaded, so its notice can reach the open list only
        // through the push that follows.
        call("set_follow", "memberKey", bob.getString("memberKey"), "user_id", me);
        JSONObject n = note(me, "3");
        push("notification_category", "3", "sender_id", bobId, "sender_name", "xbob", "sender_image", "", "sender_video", "",
                "sender_is_video", "0", "msg", n.getString("msg"), "item_id", bobId, "sno", n.getString("id"));
        // The wait ends at two adapter entries: the header and one notice row.
        waitFor(() -> list(page).getAdapter().getCount() == 2);
        assertEquals(1, page.unreadCount);
        // The badge's parent is searched, so the unread count "1" is found wherever the text sits
        // next to lay_notify_badge.
        assertTrue(shows((View) row(page, 0).findViewById(R.id.lay_notify_badge).getParent(), "1"));
    }

    @Test
    public void aRejectedSessionSignsOut() throws Exception {
        String me = signIn("yan").getString("id");
        String bobKey = member("ybob").getString("memberKey");
        call("add_event", "memberKey", bobKey, "event_name", "Party");
        // The newest event is taken as the last row of the events table, which the invite then
        // refers to.
        String event = server.store.table("events").all().get(server.store.table("events").all().size() - 1).getString("id");
        call("set_event_invite", "memberKey", bobKey, "event_id", event, "invited_user_ids", me);
        FragmentChangeActivity main = main();
        // The invite notice is row 1. Its click starts EventDetailActivity, which the test builds
        // itself from the captured intent.
        row(page(main, 1), 1).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        // The account is deactivated only after the intent is captured, so the rejected session is
        // met while the detail screen loads.
        call("set_active", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "active", "0");
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, started[0]).setup().get();
        AlertDialog out = dialog();
        // The sign-out dialog cannot be cancelled. Its positive button must start LoginActivity,
        // remove the stored member key and finish both activities.
        assertFalse(shadowOf(out).isCancelable());
        out.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
        assertFalse(StartTest.prefs().contains(PrefKeys.memberKeyPref));
        assertTrue(main.isFinishing() && detail.isFinishing());
    }
}
