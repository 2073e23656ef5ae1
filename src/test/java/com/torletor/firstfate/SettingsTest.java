/*
 * Drives the settings screen and the screens it opens through the app's own views against the test
 * server that ServerTest starts, then checks both the server's stored user rows and the
 * preferences that StartTest.prefs() exposes. Each test signs in through the login screen with
 * signIn, or registers extra users straight on the server with member and call. It then opens
 * SettingActivity either from the profile tab (settings()) or with an empty intent (open()) and
 * clicks views by id. It waits with waitFor or toast while the reply travels, and only then
 * asserts. Checks the screen makes before any request are asserted straight after the click,
 * without waiting.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletor.firstfate.profile.MainTabsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import untils.PrefKeys;

/** Log out, deactivate, the settings screen's jobs, and their error paths. */
public class SettingsTest extends ServerTest {

    /** The settings screen as the own-profile tab opens it. */
    static SettingActivity settings() throws Exception {
        FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.spaceTabLayout) != null);
        // The settings icon sits on the fourth page, so the test waits until that page's view
        // exists before clicking it.
        MainTabsFragment.selectPageFour();
        waitFor(() -> main.findViewById(R.id.image_setting) != null);
        main.findViewById(R.id.image_setting).performClick();
        // Robolectric only records the started intent, so the test builds SettingActivity itself
        // from that intent to keep whatever extras the tab put in it.
        Intent intent = next(main);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Skips the tab and relies on the session that signIn left in the preferences.
     */
    static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Any kind of dialog, including the custom Dialogs the settings rows open, unlike
     * ServerTest.dialog(), which only returns AlertDialogs.
     */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text would pass at
     * once; that is why ShadowToast.reset() runs before a second wait for the same message.
     */
    static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
        signIn("logan");
        SettingActivity settings = settings();
        settings.findViewById(R.id.lay_logout).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server row losing memberKey shows the logout request reached the server, not only
        // the local preferences.
        waitFor(() -> !server.store.table("users").first("user_name", "logan").has("memberKey"));
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        assertFalse(StartTest.prefs().getBoolean("isLogged", false));
    }

    @Test
    public void deactivatingSwitchesTheAccountOff() throws Exception {
        signIn("dave");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_deactivate_account).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any started activity means the reply has been handled; the account row then holds active
        // "0" as a string.
        waitFor(() -> next(settings) != null);
        assertEquals("0", server.store.table("users").first("user_name", "dave").optString("active"));
        assertEquals(settings.getString(R.string.success_set), ShadowToast.getTextOfLatestToast());
        assertFalse(StartTest.prefs().getBoolean("isLogged", false));
    }

    @Test
    public void changedNameIsStoredAndKept() throws Exception {
        signIn("nina");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_change_name).performClick();
        Dialog d = latest();
        // The dialog starts filled with the current name.
        assertEquals("nina", ((EditText) d.findViewById(R.id.change_name)).getText().toString());
        ((EditText) d.findViewById(R.id.change_name)).setText("nina2");
        d.findViewById(R.id.lay_submit).performClick();
        toast(settings.getString(R.string.success_set));
        // The row is looked up by the user id stored in prefs, because the name it would be found
        // by has just changed.
        assertEquals("nina2", server.store.table("users").get(StartTest.prefs().getString(PrefKeys.userId, "")).optString("user_name"));
        assertEquals("nina2", StartTest.prefs().getString(PrefKeys.namePref, ""));
    }

    @Test
    public void nameChecksEmptyUnchangedAndTaken() throws Exception {
        // Registered before signIn so that "taken" is already in use when olga tries it.
        member("taken");
        signIn("olga");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_change_name).performClick();
        Dialog d = latest();
        EditText name = d.findViewById(R.id.change_name);
        // The empty and unchanged names are refused with a toast right away, so these asserts need
        // no waiting.
        name.setText("");
        d.findViewById(R.id.lay_submit).performClick();
        assertEquals("Wrong! Please Enter Your Name", ShadowToast.getTextOfLatestToast());
        name.setText("olga");
        d.findViewById(R.id.lay_submit).performClick();
        assertEquals("Wrong! Please Change Your Name", ShadowToast.getTextOfLatestToast());
        name.setText("taken");
        d.findViewById(R.id.lay_submit).performClick();
        // The test asks the server itself, with olga's memberKey, for the refusal message, and
        // then waits for that same text to appear somewhere in the settings window, so the
        // server's wording is not written into the test.
        String message = call("set_user_name", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "user_name", "taken").getString("message");
        waitFor(() -> shows(settings.getWindow().getDecorView(), message));
        // After the refusal the stored name stays the old one.
        assertEquals("olga", StartTest.prefs().getString(PrefKeys.namePref, ""));
    }

    @Test
    public void genderAndBirthdayAreStored() throws Exception {
        signIn("gwen");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_gender).performClick();
        Dialog d = latest();
        d.findViewById(R.id.radio_female).performClick();
        d.findViewById(R.id.lay_submit).performClick();
        toast(settings.getString(R.string.success_set));
        JSONObject user = server.store.table("users").first("user_name", "gwen");
        assertEquals("female", user.optString("user_gender"));
        assertEquals("female", StartTest.prefs().getString(PrefKeys.genderPref, ""));

        // Clears the gender toast, which has the same text the birthday step waits for.
        ShadowToast.reset();
        settings.findViewById(R.id.lay_date_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) latest();
        // DatePicker months count from zero: month 4 is May, so the server gets "1999-5-20" while
        // the preferences keep the zero-based 4.
        picker.updateDate(1999, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(settings.getString(R.string.success_set));
        assertEquals("1999-5-20", user.optString("user_birthday"));
        assertEquals(1999, StartTest.prefs().getInt(PrefKeys.birthYearPref, 0));
        assertEquals(4, StartTest.prefs().getInt(PrefKeys.birthMonthPref, 0));
    }

    @Test
    public void passwordIsChanged() throws Exception {
        signIn("paul");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_password).performClick();
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.edittext_current_pwd)).setText("secret1");
        ((EditText) d.findViewById(R.id.edittext_change_pwd)).setText("newpass7");
        ((EditText) d.findViewById(R.id.edittext_confirm_pwd)).setText("newpass7");
        d.findViewById(R.id.lay_submit).performClick();
        toast(settings.getString(R.string.success_set));
        // The default "newpass7" makes a missing preference fail too, so the assert needs the
        // preference to exist and not contain the new password in plain form.
        assertFalse(StartTest.prefs().getString(PrefKeys.passwordPref, "newpass7").contains("newpass7"));
        settings.findViewById(R.id.lay_password).performClick();
        Dialog again = latest();
        ((EditText) again.findViewById(R.id.edittext_current_pwd)).setText("newpass7");
        ((EditText) again.findViewById(R.id.edittext_change_pwd)).setText("newpass8");
        ((EditText) again.findViewById(R.id.edittext_confirm_pwd)).setText("newpass8");
        again.findViewById(R.id.lay_submit).performClick();
        waitFor(() -> "newpass8".equals(server.store.table("users").first("user_name", "paul").optString("user_pass")));
        // A direct login with the new password confirms the server accepts it.
        assertEquals("OK", call("login", "user_name", "paul", "user_pass", "newpass8").getString("result"));
    }

    @Test
    public void passwordChecksStayOnTheDevice() throws Exception {
        signIn("pia");
        // As in passwordIsChanged, the default makes a missing preference fail, and the stored
        // value must not contain the plain password.
        assertFalse(StartTest.prefs().getString(PrefKeys.passwordPref, "secret1").contains("secret1"));
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_password).performClick();
        Dialog d = latest();
        EditText current = d.findViewById(R.id.edittext_current_pwd), fresh = d.findViewById(R.id.edittext_change_pwd),
                confirm = d.findViewById(R.id.edittext_confirm_pwd);
        // All three fields are empty here.
        d.findViewById(R.id.lay_submit).performClick();
        assertEquals("Wrong! Please Enter Your Current Password", ShadowToast.getTextOfLatestToast());
        current.setText("wrong1");
        fresh.setText("newpass7");
        confirm.setText("newpass7");
        d.findViewById(R.id.lay_submit).performClick();
        // The wrong current password is refused without changing the server; the last assert shows
        // user_pass is still secret1.
        assertEquals("Current Password Is Wrong!", ShadowToast.getTextOfLatestToast());
        current.setText("secret1");
        fresh.setText("abc");
        confirm.setText("abd");
        d.findViewById(R.id.lay_submit).performClick();
        assertEquals("Oops! New Password and Confirm Password are Different from each Other", ShadowToast.getTextOfLatestToast());
        fresh.setText("abc");
        confirm.setText("abc");
        // Matching but three-character passwords are still refused as too short, and the dialog
        // stays open.
        d.findViewById(R.id.lay_submit).performClick();
        assertEquals(settings.getString(R.string.enter_more_pwd), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("secret1", server.store.table("users").first("user_name", "pia").optString("user_pass"));
    }

    @Test
    public void privacySwitchesAreStored() throws Exception {
        signIn("priya");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_private_setting).performClick();
        Dialog d = latest();
        // Chat starts allowed, so tapping its layout turns it off.
        assertTrue(((Switch) d.findViewById(R.id.messageSwitch)).isChecked());
        d.findViewById(R.id.privacySwitchLayout).performClick();
        d.findViewById(R.id.messageSwitchLayout).performClick();
        // The three taps flip privacy on, chat off and the locate switch on; allow_lastseen is not
        // touched and stays 1.
        d.findViewById(R.id.arSwitchLayout).performClick();
        d.findViewById(R.id.lay_submit).performClick();
        toast(settings.getString(R.string.success_set));
        JSONObject user = server.store.table("users").first("user_name", "priya");
        assertEquals(1, user.optInt("is_private"));
        assertEquals(0, user.optInt("allow_chat"));
        assertEquals(1, user.optInt("disable_arlocate"));
        assertEquals(1, user.optInt("allow_lastseen"));
        assertEquals(1, StartTest.prefs().getInt(PrefKeys.isPrivatePref, 0));
        assertEquals(0, StartTest.prefs().getInt(PrefKeys.allowChatPref, 1));
    }

    @Test
    public void notificationChoicesAreStored() throws Exception {
        signIn("noel");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_notification).performClick();
        // Notifications live in their own activity, built from the intent the settings row
        // started.
        SetNotification notes = Robolectric.buildActivity(SetNotification.class, next(settings)).setup().get();
        assertTrue(((android.widget.CompoundButton) notes.findViewById(R.id.checkbox_follows)).isChecked());
        notes.findViewById(R.id.lay_follows_noty).performClick();
        // Follow and story-like notifications start on and are turned off; rate notifications are
        // left on.
        notes.findViewById(R.id.lay_like_story_noty).performClick();
        notes.findViewById(R.id.lay_apply).performClick();
        toast(notes.getString(R.string.success_set));
        JSONObject user = server.store.table("users").first("user_name", "noel");
        assertEquals(0, user.optInt("allow_follow_notification"));
        assertEquals(0, user.optInt("allow_story_like"));
        assertEquals(1, user.optInt("allow_rate_notification"));
        // The preference key is a string resource, not a PrefKeys constant.
        assertEquals(0, StartTest.prefs().getInt(notes.getString(R.string.noty_setting_follow), 1));
    }

    @Test
    public void inviteSendsTheProfileLink() throws Exception {
        signIn("ivy");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_invite).performClick();
        Intent chooser = next(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // "/ivy" is the path of the user's profile inside the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/ivy"));

        settings.findViewById(R.id.friend).performClick();
        FriendAdd friends = Robolectric.buildActivity(FriendAdd.class, next(settings)).setup().get();
        // The friends screen's invite button shares the same profile link.
        friends.findViewById(R.id.image_invite).performClick();
        send = next(friends).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/ivy"));
    }

    @Test
    public void aboutTheAppShowsTheServersText() throws Exception {
        signIn("abby");
        SettingActivity settings = open();
        settings.findViewById(R.id.lay_about).performClick();
        // The about text is fetched straight from the server so the dialog can be checked against
        // it.
        String text = call("get_about_app").getString("about_app");
        waitFor(() -> latest() instanceof app.dialog.AboutAppDialog);
        assertTrue(shows(latest().getWindow().getDecorView(), text));
    }

    @Test
    public void followRequestsAreAcceptedOrRejected() throws Exception {
        JSONObject me = signIn("fran");
        String key = StartTest.prefs().getString(PrefKeys.memberKeyPref, "");
        // A private account turns the two follows below into requests that wait for an answer.
        call("set_private", "memberKey", key, "is_private", "1");
        JSONObject a = member("reqa"), b = member("reqb");
        call("set_follow", "memberKey", a.getString("memberKey"), "user_id", me.getString("id"));
        call("set_follow", "memberKey", b.getString("memberKey"), "user_id", me.getString("id"));
        SettingActivity settings = open();
        settings.findViewById(R.id.friend).performClick();
        FriendAdd friends = Robolectric.buildActivity(FriendAdd.class, next(settings)).setup().get();
        RecyclerView list = friends.findViewById(R.id.talent_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list creates the view holders the clicks below need.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // member("reqa") gave this user the first name "Firstreqa" and the last name "Last".
        assertTrue(shows(list, "Firstreqa Last"));
        // waitFor(() -> true) idles the main looper once and returns, so the second layout sees
        // any updates the first one queued.
        waitFor(() -> true);
        list.layout(0, 0, 1000, 2000);
        waitFor(() -> true);
        assertEquals(0, friends.page);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        String firstName = ((TextView) first.itemView.findViewById(R.id.username)).getText().toString();
        // Both clicks are made while the test holds the store's monitor, so any server code that
        // locks the store waits until both requests have been sent.
        synchronized (server.store) {
            first.itemView.findViewById(R.id.yesButton).performClick();
            second.itemView.findViewById(R.id.noButton).performClick();
        }
        // Both rows leave the adapter right after the clicks, before any reply comes back.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> shows(friends.getWindow().getDecorView(), "Follow request deleted"));
        waitFor(() -> server.store.table("follow_requests").where("follow_id", me.getString("id")).isEmpty());
        // Row order is not assumed: the accepted user is the one whose name was in the first row,
        // so "Firstreqb Last" there means b was accepted.
        String accepted = firstName.contains("reqb") ? b.getJSONObject("userInfo").getString("id") : a.getJSONObject("userInfo").getString("id");
        assertEquals(1, server.store.table("follows").where("follow_id", me.getString("id")).size());
        // Only the accepted requester ends up as a follower.
        assertEquals(accepted, server.store.table("follows").first("follow_id", me.getString("id")).getString("user_id"));
    }

    @Test
    public void tappingARequestOpensTheProfile() throws Exception {
        JSONObject me = signIn("tara");
        call("set_private", "memberKey", StartTest.prefs().getString(PrefKeys.memberKeyPref, ""), "is_private", "1");
        JSONObject a = member("reqc");
        call("set_follow", "memberKey", a.getString("memberKey"), "user_id", me.getString("id"));
        FriendAdd friends = Robolectric.buildActivity(FriendAdd.class).setup().get();
        RecyclerView list = friends.findViewById(R.id.talent_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Tapping the name opens the requester's profile and shows no toast.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fullnameTextView).performClick();
        Intent intent = next(friends);
        assertEquals(OtherProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals(a.getJSONObject("userInfo").getString("id"), intent.getStringExtra("user_id"));
        assertNull(ShadowToast.getLatestToast());
    }

    static void post(JSONObject login, String message) throws Exception {
        // Adds a post straight on the server, with a file address on the test server.
        call("add_item", "memberKey", login.getString("memberKey"), "message", message, "file_url", server.url() + "files/none.jpg");
    }

    static Intent link(String path) {
        // A view intent for a page on the site, as if a web link had been opened.
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.orbitly.example/" + path));
    }

    @Test
    public void webLinkOpensTheNamedProfile() throws Exception {
        JSONObject owner = member("linked");
        signIn("visitor");
        // The path says "Linked" while the user registered as "linked", so the profile lookup is
        // expected to match regardless of case.
        AppLinkerActivity linker = Robolectric.buildActivity(AppLinkerActivity.class, link("Linked")).setup().get();
        waitFor(() -> linker.isFinishing());
        Intent intent = next(linker);
        assertEquals(OtherProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals(owner.getJSONObject("userInfo").getString("id"), intent.getStringExtra("user_id"));

        // A post path opens in the in-app web view with the full address, and "login" opens the
        // login screen, both without a lookup.
        AppLinkerActivity page = Robolectric.buildActivity(AppLinkerActivity.class, link("p/12")).setup().get();
        Intent web = next(page);
        assertEquals(com.torletor.firstfate.customtabs.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.orbitly.example/p/12", web.getStringExtra("loadUrl"));
        AppLinkerActivity login = Robolectric.buildActivity(AppLinkerActivity.class, link("login")).setup().get();
        assertEquals(LoginActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void unknownNameInALinkFallsBackToTheWebPage() throws Exception {
        signIn("seeker");
        // A name no user has makes the linker fall back to the web page for the same address.
        AppLinkerActivity linker = Robolectric.buildActivity(AppLinkerActivity.class, link("nosuchuser")).setup().get();
        waitFor(() -> linker.isFinishing());
        Intent web = next(linker);
        assertEquals(com.torletor.firstfate.customtabs.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.orbitly.example/nosuchuser", web.getStringExtra("loadUrl"));
    }

    @Test
    public void guestSeesTheProfileAndIsAskedToLogIn() throws Exception {
        // No signIn here, so the app has no session and the link leads to the guest profile.
        JSONObject owner = member("shown");
        post(owner, "first post");
        post(owner, "second post");
        AppLinkerActivity linker = Robolectric.buildActivity(AppLinkerActivity.class, link("shown")).setup().get();
        waitFor(() -> linker.isFinishing());
        Intent intent = next(linker);
        assertEquals(NoLoginOtherProfile.class.getName(), intent.getComponent().getClassName());
        NoLoginOtherProfile guest = Robolectric.buildActivity(NoLoginOtherProfile.class, intent).setup().get();
        waitFor(() -> shows(guest.getWindow().getDecorView(), "@shown"));
        android.view.View screen = guest.getWindow().getDecorView();
        assertTrue(shows(screen, "Firstshown Last"));
        // The two posts above make the photo count 2.
        assertEquals("2", ((TextView) screen.findViewById(R.id.photo_number)).getText().toString());
        android.widget.ListView list = guest.findViewById(R.id.listView_myprofile);
        assertTrue(list.getAdapter().getCount() >= 1);

        // Follow sends a guest straight to login.
        screen.findViewById(R.id.lay_follow).performClick();
        assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());
        screen.findViewById(R.id.lay_follower).performClick();
        // The followers row asks first; accepting starts login and finishes the guest screen.
        AlertDialog prompt = dialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());
        assertTrue(guest.isFinishing());
    }

    @Test
    public void ownProfileOnTheGuestScreenShowsTheHeader() throws Exception {
        JSONObject me = signIn("mirror");
        // me is the store's row, so its id is the signed-in user's own id.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NoLoginOtherProfile.class).putExtra("user_id", me.getString("id"));
        NoLoginOtherProfile screen = Robolectric.buildActivity(NoLoginOtherProfile.class, intent).setup().get();
        // Even for the viewer's own id, the guest screen shows the profile header.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "@mirror"));
    }
}
