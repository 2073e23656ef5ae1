/*
 * Robolectric tests that drive the chat screens against the test server and then check both the
 * views and the server's store tables. `writes` and `call` set up users and messages on the server
 * side. `contacts`, `find` and `row` wait for the contact list that `ChatListFragment` fills.
 * `acceptedChat` and `thread` then open a `ChatPerform` screen the way a click on that list would.
 * Users are looked up by name through `id`, so each test signs in and registers its own distinct
 * names. Some state is static and outlives a test, such as `ChatListFragment.pageCount` and
 * `MyFcmListenerService.chatCount`.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.livedraw.drawingtest.ui.activity.MainActivity;
import com.torletor.firstfate.profile.ChatListFragment;
import com.torletor.firstfate.profile.OtherProfileFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import untils.PrefKeys;

/** Chat: contacts, chat requests, starting a chat from a profile, text, media and live drawing. */
public class ChatTest extends ServerTest {

    /** Registers a user who writes to userId; returns the writer's memberKey. */
    static String writes(String name, String userId, String... texts) throws Exception {
        // The texts are sent one after another as type "0" (plain text) messages, so the last one
        // is the newest message in the thread.
        String key = member(name).getString("memberKey");
        for (String text : texts) call("send_msg", "memberKey", key, "receiver_id", userId, "type", "0", "content", text);
        return key;
    }

    /**
     * Takes the first user row with that name; two tests sharing a name would get the same id.
     */
    static String id(String name) {
        return server.store.table("users").first("user_name", name).optString("id");
    }

    static String myKey() {
        // The key saved at sign-in; empty when no one is signed in.
        return StartTest.prefs().getString(PrefKeys.memberKeyPref, "");
    }

    /** The chat page (pager page 2) once its list shows the given number of contacts. */
    static ListView contacts(FragmentChangeActivity main, int rows) throws Exception {
        // Polls twice: first until the fragment and its view exist, then until the adapter holds
        // exactly `rows` entries, since the list fills after the page attaches.
        waitFor(() -> find(main) != null && find(main).getView() != null);
        ListView list = find(main).getView().findViewById(R.id.listivew_chat);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static ChatListFragment find(FragmentChangeActivity main) {
        // Returns null while the chat page is not yet attached, which the first wait in `contacts`
        // polls on.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) return (ChatListFragment) f;
        return null;
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a new row view with no recycled view, so rows can be checked and
        // clicked without the list being laid out or scrolled.
        return list.getAdapter().getView(position, null, list);
    }

    /** ChatPerform opened as the contact list opens it, with its messages loaded. */
    /** Accepts the named user's chat request, then opens the chat from the contact list. */
    static ChatPerform acceptedChat(String other, int messages) throws Exception {
        // Once the request is accepted, the contact row is an ordinary chat, so the click below
        // opens the thread directly instead of showing the accept dialog.
        call("set_accept", "memberKey", myKey(), "sender_id", id(other));
        FragmentChangeActivity main = NotificationTest.main();
        // Assumes this user has exactly one contact.
        row(contacts(main, 1), 0).performClick();
        return thread(started(main), messages);
    }

    static ChatPerform thread(Intent intent, int messages) throws Exception {
        // `setup()` takes the activity through create, start and resume; the wait then covers the
        // messages that load afterwards.
        ChatPerform chat = Robolectric.buildActivity(ChatPerform.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == messages);
        return chat;
    }

    @Test
    public void contactsShowTheLastMessageUnreadCountAndRequests() throws Exception {
        // mbob sends two messages and is accepted, while mdan only sends one and stays a request.
        // The test expects mdan's request above mbob, with mbob's row showing his latest text and
        // an unread badge of 2.
        String me = signIn("mia").getString("id");
        writes("mbob", me, "hello", "are you there?");
        call("set_accept", "memberKey", myKey(), "sender_id", id("mbob"));
        writes("mdan", me, "hi");
        ListView list = contacts(NotificationTest.main(), 2);
        View dan = row(list, 0), bob = row(list, 1);
        assertTrue(shows(dan, "mdan request chat to you"));
        assertTrue(shows(bob, "mbob") && shows(bob, "are you there?"));
        assertTrue(shows((View) bob.findViewById(R.id.lay_badge).getParent(), "2"));
    }

    @Test
    public void acceptingARequestOpensTheChat() throws Exception {
        String me = signIn("nia").getString("id");
        writes("nbob", me, "hello");
        writes("ndan", me, "hi");
        FragmentChangeActivity main = NotificationTest.main();
        ListView list = contacts(main, 2);
        // Row 1 is nbob, the earlier writer, whose row is still a request, so the click asks for
        // confirmation first.
        row(list, 1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chat = started(main);
        assertEquals(ChatPerform.class.getName(), chat.getComponent().getClassName());
        assertEquals(id("nbob"), chat.getStringExtra("target_id"));
        assertEquals("GcmService", chat.getStringExtra("type"));
        // Acceptance is also recorded server-side: the thread from nbob is marked "1".
        assertEquals("1", requestFrom("nbob").optString("accepted"));
    }

    /**
     * Returns null when no thread from that user exists.
     */
    static JSONObject requestFrom(String name) {
        List<JSONObject> threads = server.store.table("threads").all();
        for (JSONObject t : threads) if (t.optString("from").equals(id(name))) return t;
        return null;
    }

    @Test
    public void rejectingARequestRemovesTheContact() throws Exception {
        String me = signIn("oli").getString("id");
        writes("obob", me, "hello");
        writes("odan", me, "hi");
        FragmentChangeActivity main = NotificationTest.main();
        ListView list = contacts(main, 2);
        // Row 0 is odan here, the later writer; the negative button rejects the request.
        row(list, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The rejected contact leaves the list, so only obob's row remains.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(shows(row(list, 0), "obob"));
        // After the rejection, a further message from odan is refused by the server with this
        // text.
        assertEquals("This user declined your chat request",
                call("send_msg", "memberKey", call("login", "user_name", "odan", "user_pass", "secret1").getString("memberKey"),
                        "receiver_id", me, "type", "0", "content", "again").getString("message"));
    }

    @Test
    public void aChatStartsFromAProfile() throws Exception {
        signIn("pam");
        member("pbob");
        // `user_id` tells the profile screen whose profile to load.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OtherProfile.class).putExtra("user_id", id("pbob"));
        OtherProfile profile = Robolectric.buildActivity(OtherProfile.class, open).setup().get();
        // The message button gets its listener only after the profile has loaded, so the click
        // waits for that.
        waitFor(() -> profile.findViewById(R.id.image_message) != null && profile.findViewById(R.id.image_message).hasOnClickListeners());
        profile.findViewById(R.id.image_message).performClick();
        Intent chat = started(profile);
        assertEquals(ChatPerform.class.getName(), chat.getComponent().getClassName());
        assertEquals(id("pbob"), chat.getStringExtra("target_id"));
        assertEquals("Profile", chat.getStringExtra("type"));
    }

    @Test
    public void aThreadShowsTheMessagesAndSendsText() throws Exception {
        String me = signIn("rae").getString("id");
        writes("rbob", me, "hello", "how are you?");
        // rbob's two messages are the thread's starting content.
        ChatPerform chat = acceptedChat("rbob", 2);
        assertTrue(((TextView) chat.findViewById(R.id.text_lastactive)).getText().toString().startsWith("Last Active "));
        type(chat, R.id.text_send, "fine, thanks");
        chat.findViewById(R.id.btn_send).performClick();
        ListView list = chat.findViewById(R.id.listview);
        // The sent text is already in the list right after the click; the server row is awaited
        // separately below.
        assertEquals(3, list.getAdapter().getCount());
        waitFor(() -> server.store.table("messages").first("Content", "fine, thanks") != null);
        assertEquals(id("rbob"), server.store.table("messages").first("Content", "fine, thanks").optString("Message_to"));
        // Tapping the name in the chat header leads to the other user's profile.
        chat.findViewById(R.id.text_username).performClick();
        assertEquals(OtherProfile.class.getName(), next(chat).getComponent().getClassName());
    }

    @Test
    public void ownTextWithABackslashShowsAsTyped() throws Exception {
        String me = signIn("kim").getString("id");
        writes("kbob", me, "hello");
        ChatPerform chat = acceptedChat("kbob", 1);
        // The Java literal holds single backslashes, so the row must show the text with its
        // backslashes unchanged.
        type(chat, R.id.text_send, "C:\\users\\me");
        chat.findViewById(R.id.btn_send).performClick();
        ListView list = chat.findViewById(R.id.listview);
        assertTrue(shows(row(list, 1), "C:\\users\\me"));
        // Exactly one stored message from this user shows the text was sent once.
        waitFor(() -> server.store.table("messages").where("Message_from", me).size() == 1);
    }

    @Test
    public void aMessagePushedBeforeANotifiedChatLoadsShowsOnceItHasLoaded() throws Exception {
        String me = signIn("gus").getString("id");
        writes("gbob", me, "hello", "still there?");
        // Opened as a notification would open it, with the target given only by the extras.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatPerform.class)
                .putExtra("type", "GcmService").putExtra("target_id", id("gbob")).putExtra("target_name", "gbob");
        ChatPerform chat;
        synchronized (server.store) { // the server answers nothing, so the profile is still loading when the push arrives
            chat = Robolectric.buildActivity(ChatPerform.class, open).setup().get();
            NotificationTest.push("notification_category", "1", "sender_id", id("gbob"), "sender_name", "gbob", "sender_image", "",
                    "sender_video", "", "sender_is_video", "0", "msg", "still there?", "type", "0");
            waitFor(() -> true);
        }
        ListView list = chat.findViewById(R.id.listview);
        // The pushed text is also in the server history, so a count of exactly 2 shows it appears
        // once and not twice.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(shows(row(list, 1), "still there?"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        String me = signIn("sue").getString("id");
        writes("sbob", me, "hello");
        ChatPerform chat = acceptedChat("sbob", 1);
        // The text field is left empty.
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> shows(chat.getWindow().getDecorView(), "Please Enter A Message"));
        // Counting both directions: only rbob's original "hello" may exist, so nothing was stored
        // for the empty send.
        assertEquals(1, server.store.table("messages").where("Message_from", id("sbob")).size() + server.store.table("messages").where("Message_from", me).size());
    }

    @Test
    public void aVideoFromTheGalleryIsSent() throws Exception {
        String me = signIn("tom").getString("id");
        writes("tbob", me, "hello");
        ChatPerform chat = acceptedChat("tbob", 1);
        // Granted up front so the media menu goes on to the picker instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.image_select).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the attachment menu is the video choice.
        shadowOf(menu).clickOnItem(2);
        Intent pick = next(chat);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A small file stands in for the gallery video.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Answers the picker intent as if the gallery had returned the file.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        ListView list = chat.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        JSONObject sent = server.store.table("messages").where("Message_from", me).get(0);
        // Media messages are stored as type "1", with the uploaded file's server URL as content.
        assertEquals("1", sent.getString("type"));
        assertTrue(sent.getString("Content").startsWith(server.url()) && sent.getString("Content").endsWith(".mp4"));
    }

    @Test
    public void aGalleryPhotoIsCroppedAndSent() throws Exception {
        new CaptureTest().camera();
        String me = signIn("pia").getString("id");
        writes("pbob", me, "hello");
        ChatPerform chat = acceptedChat("pbob", 1);
        // A draft typed before attaching; the last assert checks that sending the photo leaves it
        // in the field.
        type(chat, R.id.text_send, "draft");
        chat.findViewById(R.id.image_select).performClick();
        // Item 0 of the attachment menu is the photo path, which goes through the gallery and then
        // cropping.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TalentTest.pickFromGallery(chat, TalentTest.photo("pia.jpg"));
        CaptureTest.crop(chat, next(chat));
        ListView list = chat.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        JSONObject sent = server.store.table("messages").where("Message_from", me).get(0);
        assertEquals("1", sent.getString("type"));
        // The cropped photo is stored under the server's files/ path.
        assertTrue(sent.getString("Content").startsWith(server.url() + "files/"));
        assertEquals("draft", ((TextView) chat.findViewById(R.id.text_send)).getText().toString());
    }

    @Test
    public void liveDrawingOpensForBothUsers() throws Exception {
        String me = signIn("uli").getString("id");
        String bobKey = writes("ubob", me, "hello");
        ChatPerform chat = acceptedChat("ubob", 1);
        chat.findViewById(R.id.image_livedraw).performClick();
        // The first drawing needs confirmation in a dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent draw = started(chat);
        assertEquals(MainActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("yes", draw.getStringExtra("is_new"));
        assertEquals(me, draw.getStringExtra("creator"));
        assertEquals(id("ubob"), draw.getStringExtra("receiver"));
        // Defaults to 0 if the intent carries no session id.
        int session = draw.getIntExtra("item_id", 0);
        // While this session exists, the other user's own request to draw with this user is
        // refused.
        assertEquals("ERR", call("can_draw", "memberKey", bobKey, "receiver", me).getString("result"));
        // The second tap opens the same session without a dialog, as not new.
        chat.findViewById(R.id.image_livedraw).performClick();
        Intent again = started(chat);
        assertEquals("no", again.getStringExtra("is_new"));
        assertEquals(session, again.getIntExtra("item_id", 0));
    }

    /** The canvas of a LiveDraw screen opened with the intent (its Clear button is the view before it). */
    static View canvas(Intent intent) {
        MainActivity draw = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The first child of the content frame is the screen's root layout; in it, child 0 is
        // Clear and child 1 the canvas.
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0);
        return layout.getChildAt(1);
    }

    /** The strokes the canvas draws. */
    static int strokes(View canvas) {
        // Draws the view onto a bitmap the size of the view, so the canvas must already have a
        // non-zero width and height. The shadow canvas records each path drawn, which gives the
        // stroke count.
        android.graphics.Canvas drawn = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        canvas.draw(drawn);
        return shadowOf(drawn).getPathPaintHistoryCount();
    }

    @Test
    public void bothUsersDrawOnOneLiveDrawing() throws Exception {
        String me = signIn("zoe").getString("id");
        writes("zbob", me, "hello");
        ChatPerform chat = acceptedChat("zbob", 1);
        chat.findViewById(R.id.image_livedraw).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opens the creator's drawing screen.
        View mine = canvas(started(chat));
        // The second user signs in on the same device to reach the invitation.
        signIn("zbob");
        FragmentChangeActivity main = NotificationTest.main();
        // Row 1 on notification page 1 is the entry whose click opens the shared drawing.
        NotificationTest.row(NotificationTest.page(main, 1), 1).performClick();
        View bobs = canvas(started(main));
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP})
            mine.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10 + action * 20, 10 + action * 20, 0));
        // The stroke must reach the other user's canvas, not only the one it was drawn on.
        waitFor(() -> strokes(bobs) == 1 && strokes(mine) == 1);
        ((android.view.ViewGroup) bobs.getParent()).getChildAt(0).performClick();
        // The other user's Clear empties both canvases.
        waitFor(() -> strokes(mine) == 0 && strokes(bobs) == 0);
    }

    @Test
    public void contactsPastTheFirstPageArriveOnScrolling() throws Exception {
        String me = signIn("yan").getString("id");
        // 21 writers, one more than the first page holds.
        for (int i = 0; i < 21; i++) writes("pal" + i, me, "hi");
        ChatListFragment.pageCount = 0; // static: earlier tests' lists moved it on
        // The first page shows 20 contacts.
        ListView list = contacts(NotificationTest.main(), 20);
        // Selecting the last loaded row counts as scrolling to the end, which should fetch the
        // next page with the 21st contact.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void pushedMessagesReachTheOpenThreadAndTheContactList() throws Exception {
        String me = signIn("vera").getString("id");
        String bobKey = writes("vbob", me, "hello");
        call("set_accept", "memberKey", myKey(), "sender_id", id("vbob"));
        FragmentChangeActivity main = NotificationTest.main();
        ListView list = contacts(main, 1);
        row(list, 0).performClick();
        ChatPerform chat = thread(started(main), 1);
        // The message is stored before the push, as a real send would do.
        call("send_msg", "memberKey", bobKey, "receiver_id", me, "type", "0", "content", "still there?");
        // The push carries the same text, so the open thread and the contact list must both update
        // from it.
        NotificationTest.push("notification_category", "1", "sender_id", id("vbob"), "sender_name", "vbob", "sender_image", "",
                "sender_video", "", "sender_is_video", "0", "msg", "still there?", "type", "0");
        waitFor(() -> ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount() == 2);
        // The contact row now shows two unread messages.
        assertTrue(shows((View) row(list, 0).findViewById(R.id.lay_badge).getParent(), "2"));
        // The push service's static chat counter has to reach exactly 1.
        assertEquals(1, MyFcmListenerService.chatCount);
    }

    @Test
    public void aUserWhoRestrictsChatCannotBeWritten() throws Exception {
        signIn("wil");
        JSONObject bob = member("wbob");
        // The restriction is set on the other user's account before their profile is opened.
        call("set_private", "memberKey", bob.getString("memberKey"), "allow_chat", "0");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OtherProfile.class).putExtra("user_id", id("wbob"));
        OtherProfile profile = Robolectric.buildActivity(OtherProfile.class, open).setup().get();
        waitFor(() -> profile.findViewById(R.id.image_message) != null && profile.findViewById(R.id.image_message).hasOnClickListeners());
        profile.findViewById(R.id.image_message).performClick();
        AlertDialog denied = dialog();
        // The refusal names the user in its text.
        assertTrue(shows(denied.getWindow().getDecorView(), "wbob doesn't follow you and has restricted chat settings, So you can't chat with wbob."));
        // No chat screen is started.
        assertEquals(null, next(profile));
    }

    @Test
    public void aDeclinedRequestIsOnlyANotice() throws Exception {
        String me = signIn("xia").getString("id");
        String bobKey = member("xbob").getString("memberKey");
        // Here this user is the one sending the request, which xbob then rejects.
        call("send_msg", "memberKey", myKey(), "receiver_id", id("xbob"), "type", "0", "content", "hi");
        call("set_reject", "memberKey", bobKey, "sender_id", me);
        FragmentChangeActivity main = NotificationTest.main();
        // The only contact row is xbob's declined thread.
        row(contacts(main, 1), 0).performClick();
        AlertDialog notice = dialog();
        assertTrue(shows(notice.getWindow().getDecorView(), "Currently, you cannot chat with xbob."));
        // The notice is all; no chat opens.
        assertEquals(null, next(main));
        // The server also refuses further messages to xbob with this reply.
        assertEquals("This user declined your chat request",
                call("send_msg", "memberKey", myKey(), "receiver_id", id("xbob"), "type", "0", "content", "hello?").getString("message"));
    }
}
