/*
 * Robolectric tests that drive the lucky-wheel screens against the replacement server started by
 * ServerTest. Each test seeds users, follows and wheels through direct server calls (member,
 * wheel, accept), opens each screen with the intent the previous one started, taps its views, and
 * then polls the main looper until the screen or the server's store shows the expected state.
 * Before each test, every table these tests touch is emptied and the static tag-people selections
 * are cleared. This happens because the server runs for the whole class and those lists are static
 * fields. The layout helpers give views a fixed size so that RecyclerView cards are bound and can
 * be found.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletor.firstfate.luckywheel.LuckyWheelAccept;
import com.torletor.firstfate.luckywheel.WheelCreateActivity;
import com.torletor.firstfate.luckywheel.WheelMainActivity;
import com.torletor.firstfate.luckywheel.WheelSpinActivity;
import com.torletor.firstfate.luckywheel.WheelSpinTestActivity;
import com.torletor.firstfate.luckywheel.WheelSpinViewActivity;
import com.torletor.firstfate.luckywheel.WheelTagPeopleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Browse, create, invite, accept, spin, watch and try lucky wheels. */
public class WheelTest extends ServerTest {

    @Before
    public void emptyStore() {
        // Rows are removed one at a time by their id field. Tables not named here keep whatever
        // earlier tests in the class stored.
        for (String t : new String[] {"users", "follows", "follow_requests", "notifications", "marks", "wheels", "wheel_comments"})
            for (JSONObject row : server.store.table(t).all()) server.store.table(t).remove(row.optString("id"));
        // Both lists are static, so selections left by a test that tagged people would otherwise
        // carry into the next test's tag screen.
        WheelTagPeopleActivity.selectedUserIds.clear();
        WheelTagPeopleActivity.userIds.clear();
    }

    /**
     * Requests and intents name users by this server id, not by user name, so tests compare ids
     * against it.
     */
    static String id(String name) {
        return server.store.table("users").first("user_name", name).optString("id");
    }

    /** A wheel created by the user with that key, with the named players invited and accepting. */
    static String wheel(String key, String bet, int rounds, String... players) throws Exception {
        // Each wheel is created with room for 2 to 5 people and the given number of rounds. The
        // reply's item_id is the new wheel's id.
        String wheel = call("add_lucky_item", "memberKey", key, "message", bet, "max_people", "5", "min_people", "2", "round", String.valueOf(rounds))
                .getString("item_id");
        StringBuilder ids = new StringBuilder();
        // Joins the player ids with commas and no leading comma. Players "cat" and "ben" give
        // "<cat id>,<ben id>", and no players give "".
        for (String p : players) ids.append(ids.length() == 0 ? "" : ",").append(id(p));
        // This only tags the players on the wheel. Each player accepts in a separate call to
        // accept, made with that player's key.
        call("set_usertag_wheel", "memberKey", key, "post_id", wheel, "user_list", ids.toString());
        return wheel;
    }

    static void accept(String key, String wheel) throws Exception {
        // Status "1" marks the player's invitation as accepted. acceptAWheelInvitation waits for
        // this same value on the wheel_player mark.
        call("set_lucky_item_accept", "memberKey", key, "id", wheel, "status", "1");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the screen through create, start and resume, so its first server requests
        // are already under way on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    static void layOut(View v) {
        // Both specs are EXACTLY, so the view takes 480 by 8000 whatever its layout params ask. At
        // 8000 tall, every card these tests create fits without scrolling.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 8000);
    }

    static View card(RecyclerView grid, int position) {
        layOut(grid);
        // findViewHolderForAdapterPosition only finds holders that have been laid out. That is why
        // layOut runs first, even for a grid that already has its items.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        // A list whose adapter is not set yet counts as 0 rows. This lets waitFor poll rows before
        // the screen's reply has filled the list.
        return a == null ? 0 : a.getCount();
    }

    /** Lets the wheel's spin animation run to its end. */
    static void spinOut() {
        // Advances the main looper's clock by 15 seconds and runs every message due in that span,
        // so delayed steps of the spin finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void browseWheelsAndReportOne() throws Exception {
        // ann is signed in, so the grid lists her own wheel and ben's wheel that invites her,
        // which makes 2 cards. cat's wheels play no part.
        String ben = member("ben").getString("memberKey");
        member("cat");
        String ann = signIn("ann").getString("memberKey");
        wheel(ann, "Winner picks the film", 1, "cat");
        wheel(ben, "Loser buys pizza", 1, "ann");
        FragmentChangeActivity home = open(FragmentChangeActivity.class, new Intent());
        home.findViewById(R.id.lay_luckywheel).performClick();
        WheelMainActivity main = open(WheelMainActivity.class, started(home));
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Card 0 here is ben's wheel. After the report, the remaining card carries ann's user id.
        card(grid, 0).findViewById(R.id.overflow).performClick();
        waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView menu = find(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The popup's rows are the overflow menu's items. The test taps the one whose id is
        // action_play_next, and the grid then drops the reported wheel and the server stores one
        // wheel_report mark.
        for (int i = 0; i < rows(menu); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.action_play_next) menu.performItemClick(null, i, i);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, server.store.table("marks").where("kind", "wheel_report").size());
        // The card below moves up without a new bind, and its taps act on its own wheel.
        View mine = card(grid, 0);
        assertTrue(shows(mine, "Winner picks the film"));
        mine.findViewById(R.id.text_username).performClick();
        assertEquals(id("ann"), next(main).getStringExtra("user_id"));
    }

    @Test
    public void createAWheelAndInvitePeople() throws Exception {
        member("ben");
        member("cat");
        String ann = signIn("ann").getString("memberKey");
        // Following ben and cat is what makes them the 2 rows on the tag-people screen below.
        call("set_follow", "memberKey", ann, "user_id", id("ben"));
        call("set_follow", "memberKey", ann, "user_id", id("cat"));
        WheelMainActivity main = open(WheelMainActivity.class, new Intent());
        main.findViewById(R.id.txtFilter).performClick();
        WheelCreateActivity create = open(WheelCreateActivity.class, next(main));
        type(create, R.id.message, "Loser buys pizza");
        // Min 1 lies below the allowed 2, so the first tap on button2 only shows the range message
        // and creates no wheel.
        type(create, R.id.txtMin, "1");
        type(create, R.id.txtMax, "3");
        create.findViewById(R.id.button2).performClick();
        waitFor(() -> shows(create.getWindow().getDecorView(), "Invalid Min / Max Values given for Number of Participants. Choose Between 2 and 50"));
        type(create, R.id.txtMin, "2");
        ((android.widget.Spinner) create.findViewById(R.id.spinner4)).setSelection(2);
        create.findViewById(R.id.button2).performClick();
        Intent invite = started(create);
        JSONObject stored = server.store.table("wheels").first("bet_message", "Loser buys pizza");
        assertEquals(3, stored.getInt("round"));
        assertEquals(stored.getString("id"), invite.getStringExtra("item_id"));
        WheelTagPeopleActivity tag = open(WheelTagPeopleActivity.class, invite);
        ListView people = tag.findViewById(R.id.listview_tagpeople);
        waitFor(() -> rows(people) == 2);
        // getView with a null convertView builds a fresh row view, and tapping its checkbox
        // selects that person. The two taps select both rows.
        for (int i = 0; i < 2; i++) people.getAdapter().getView(i, null, people).findViewById(R.id.checkbox).performClick();
        tag.findViewById(R.id.img_submit).performClick();
        assertEquals(WheelMainActivity.class.getName(), started(tag).getComponent().getClassName());
        assertEquals(2, server.store.table("marks").where("kind", "wheel_player").size());
        // Each of the 2 tagged players gets one wheel_player mark and one notification of type 25.
        assertEquals(2, server.store.table("notifications").where("noti_type", "25").size());
    }

    @Test
    public void acceptAWheelInvitation() throws Exception {
        String ben = member("ben").getString("memberKey");
        signIn("ann");
        String wheel = wheel(ben, "Loser buys pizza", 1, "ann");
        LuckyWheelAccept invitation = open(LuckyWheelAccept.class, new Intent().putExtra("item_id", wheel));
        // The inviter's name arriving in text_username shows that the wheel's details have loaded,
        // so the message check can follow.
        waitFor(() -> ((TextView) invitation.findViewById(R.id.text_username)).getText().toString().equals("ben"));
        assertEquals("Loser buys pizza", ((TextView) invitation.findViewById(R.id.message)).getText().toString());
        // button2 accepts the invitation and button5 leaves for the wheel list. Only the
        // acceptance needs a server reply, so only it is waited for.
        invitation.findViewById(R.id.button2).performClick();
        waitFor(() -> "1".equals(server.store.table("marks").first("kind", "wheel_player").optString("status")));
        invitation.findViewById(R.id.button5).performClick();
        assertEquals(WheelMainActivity.class.getName(), next(invitation).getComponent().getClassName());
    }

    @Test
    public void spinAWheelToItsResult() throws Exception {
        String ben = member("ben").getString("memberKey");
        String ann = signIn("ann").getString("memberKey");
        String wheel = wheel(ann, "Loser buys pizza", 1, "ben");
        accept(ben, wheel);
        // ben's comment is the one row the spin screen's comment list waits for below.
        call("add_lucky_comment", "memberKey", ben, "post_id", wheel, "comment", "good luck", "hash_tag", "", "hash_people", "");
        WheelMainActivity main = open(WheelMainActivity.class, new Intent());
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        card(grid, 0).findViewById(R.id.startgame).performClick();
        WheelSpinActivity spin = open(WheelSpinActivity.class, next(main));
        // lay_up toggles the wheel: the first tap hides it and the second shows it again.
        spin.findViewById(R.id.lay_up).performClick();
        assertEquals(View.GONE, spin.findViewById(R.id.luckyWheel).getVisibility());
        spin.findViewById(R.id.lay_up).performClick();
        assertEquals(View.VISIBLE, spin.findViewById(R.id.luckyWheel).getVisibility());
        // The play button reads "Spin" once the wheel's players have loaded. The draw below then
        // paints the wheel with them on a 480 by 480 bitmap.
        waitFor(() -> ((TextView) spin.findViewById(R.id.play)).getText().toString().equals("Spin"));
        layOut(spin.findViewById(R.id.luckyWheel));
        spin.findViewById(R.id.luckyWheel).draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        ListView comments = spin.findViewById(R.id.listView_comment);
        waitFor(() -> rows(comments) == 1);
        type(spin, R.id.commentEdit, "here we go");
        spin.findViewById(R.id.comment_send).performClick();
        // The store then holds ben's earlier comment and the one typed here, which makes 2.
        waitFor(() -> server.store.table("wheel_comments").where("post_id", wheel).size() == 2);
        waitFor(() -> ((TextView) spin.findViewById(R.id.play)).getText().toString().equals("Spin"));
        spin.findViewById(R.id.play).performClick();
        spinOut();
        // A one-round wheel is completed after its single spin. The winner gets a score of 100 and
        // is one of the two players.
        waitFor(() -> server.store.table("wheels").get(wheel).optString("is_completed").equals("1"));
        JSONObject done = server.store.table("wheels").get(wheel);
        assertEquals(1, done.getInt("current_round"));
        assertEquals(100, done.getJSONObject("scores").getInt(done.getString("winner")));
        assertTrue(done.getString("winner").equals(id("ann")) || done.getString("winner").equals(id("ben")));
    }

    @Test
    public void watchAWheelsResultAndComment() throws Exception {
        String ben = member("ben").getString("memberKey");
        String ann = signIn("ann").getString("memberKey");
        String wheel = wheel(ben, "Loser buys pizza", 1, "ann");
        accept(ann, wheel);
        // Records round 1 as already played with ann as the winner, so the view screen opens
        // straight to the announced result.
        call("send_lucky_item_detail", "memberKey", ben, "id", wheel, "type", "1", "round", "1", "subwinner", id("ann"), "score", "100", "winner", id("ann"));
        WheelMainActivity main = open(WheelMainActivity.class, new Intent());
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        card(grid, 0).findViewById(R.id.viewgame).performClick();
        WheelSpinViewActivity view = open(WheelSpinViewActivity.class, next(main));
        waitFor(() -> ((TextView) view.findViewById(R.id.play)).getText().toString().equals(view.getString(R.string.winner_announced)));
        AdapterView<?> winners = view.findViewById(R.id.gridview_android_example);
        // The winners grid shows one row, ann, for the single round.
        waitFor(() -> rows(winners) == 1);
        type(view, R.id.commentEdit, "well played");
        view.findViewById(R.id.comment_send).performClick();
        waitFor(() -> server.store.table("wheel_comments").where("post_id", wheel).size() == 1);
        ListView comments = view.findViewById(R.id.listView_comment);
        waitFor(() -> rows(comments) == 1);
    }

    @Test
    public void refreshedCardsFollowTheirWheelsNewState() throws Exception {
        String eli = member("eli").getString("memberKey");
        String dora = signIn("dora").getString("memberKey");
        String mine = wheel(dora, "Loser washes the car", 1, "eli");
        String theirs = wheel(eli, "Winner picks the song", 1, "dora");
        // At this point dora has accepted theirs but eli has not accepted mine, and neither wheel
        // has a result.
        accept(dora, theirs);
        WheelMainActivity main = open(WheelMainActivity.class, new Intent());
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Card 0 is theirs and card 1 is mine, as the later done and ready checks on the same
        // positions show. Neither button is usable yet.
        assertFalse(card(grid, 0).findViewById(R.id.viewgame).isEnabled());
        assertFalse(card(grid, 1).findViewById(R.id.startgame).isEnabled());
        accept(eli, mine);
        // After eli's acceptance and this result for theirs, a refresh should show theirs as done
        // and mine as ready to start.
        call("send_lucky_item_detail", "memberKey", eli, "id", theirs, "type", "1", "round", "1", "subwinner", id("dora"), "score", "100", "winner", id("dora"));
        call("set_profile", "memberKey", dora, "user_image", server.url() + "files/dora.jpg");
        // The refresh reloads the same two wheels. The card checks then show whether the rebound
        // cards follow the wheels' new state.
        main.onRefresh();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        View done = card(grid, 0), ready = card(grid, 1);
        assertEquals(View.VISIBLE, done.findViewById(R.id.thumbnail).getVisibility());
        assertTrue(done.findViewById(R.id.viewgame).isEnabled());
        assertTrue(ready.findViewById(R.id.startgame).isEnabled());
        ready.findViewById(R.id.startgame).performClick();
        assertEquals(WheelSpinActivity.class.getName(), next(main).getComponent().getClassName());
        // A third wheel, not yet accepted, appears as card 0 after the refresh. It keeps a visible
        // start button and takes a single column, not the full span.
        wheel(dora, "Loser cooks dinner", 1, "eli");
        main.onRefresh();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        View waiting = card(grid, 0);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.startgame).getVisibility());
        assertFalse(((StaggeredGridLayoutManager.LayoutParams) waiting.getLayoutParams()).isFullSpan());
    }

    @Test
    public void tryADemoWheel() throws Exception {
        signIn("ann");
        WheelMainActivity main = open(WheelMainActivity.class, new Intent());
        main.findViewById(R.id.demobutton).performClick();
        WheelSpinTestActivity demo = open(WheelSpinTestActivity.class, next(main));
        // The demo spins locally with no server wheel. After one spin, the rounds text counts 1 of
        // its 5 rounds.
        demo.findViewById(R.id.play).performClick();
        spinOut();
        assertEquals("Rounds Completed: 1 /5", ((TextView) demo.findViewById(R.id.textView6)).getText().toString());
        // play2 leads from the demo to creating a real wheel.
        demo.findViewById(R.id.play2).performClick();
        assertEquals(WheelCreateActivity.class.getName(), next(demo).getComponent().getClassName());
    }

    @Test
    public void spinTappedBeforeThePlayersArriveCountsNoRound() throws Exception {
        String fay = member("fay").getString("memberKey");
        String gil = signIn("gil").getString("memberKey");
        String wheel = wheel(gil, "Loser walks the dog", 1, "fay");
        accept(fay, wheel);
        WheelSpinActivity spin;
        // The server answers nothing while the test holds its store, so the players have not arrived at the tap.
        synchronized (server.store) {
            spin = open(WheelSpinActivity.class, new Intent().putExtra("item_id", wheel));
            spin.findViewById(R.id.play).performClick();
        }
        TextView play = spin.findViewById(R.id.play);
        waitFor(() -> play.getText().toString().equals("Spin"));
        // Once the reply arrives and play reads "Spin" again, the rounds text is still empty, so
        // the early tap counted no round.
        assertEquals("", ((TextView) spin.findViewById(R.id.textView6)).getText().toString());
    }

    @Test
    public void aMemberWithNoWheelsIsToldThereAreNone() throws Exception {
        signIn("hob");
        WheelMainActivity main = open(WheelMainActivity.class, new Intent());
        // hob follows no one and has no wheels, so the list's reply is empty and the screen shows
        // this text instead of cards.
        waitFor(() -> shows(main.getWindow().getDecorView(), "Sorry, Looks like no recent LuckyWheel were added by people you are connected with."));
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        String ben = member("ben").getString("memberKey");
        member("cat");
        signIn("ann");
        WheelCreateActivity create = open(WheelCreateActivity.class, new Intent());
        type(create, R.id.txtMin, "2");
        type(create, R.id.txtMax, "3");
        // No bet was typed, so the server refuses the wheel. The screen shows its message and the
        // wheels table stays empty.
        create.findViewById(R.id.button2).performClick();
        waitFor(() -> shows(create.getWindow().getDecorView(), "Please write the bet"));
        assertTrue(server.store.table("wheels").all().isEmpty());
        // Only cat is invited to ben's wheel, so opening the invitation as ann brings the server's
        // refusal.
        String wheel = wheel(ben, "Loser buys pizza", 1, "cat");
        LuckyWheelAccept invitation = open(LuckyWheelAccept.class, new Intent().putExtra("item_id", wheel));
        waitFor(() -> shows(invitation.getWindow().getDecorView(), "You are not invited to this wheel"));
    }
}
