/*
 * Robolectric tests that drive the app's talent screens against a local test server, checking both
 * what the screens show and which rows the server's store holds. Each test seeds rows through
 * call(...) as one member, signs in as another, reaches the talent main screen through the home
 * hub and welcome slides, then taps through drawer rows, list rows, dialogs and popups. Static
 * helpers build fixtures, lay lists out so their rows exist, and build whichever activity a screen
 * just started. Tests count on the @Before hook emptying the talent tables, and some hold the lock
 * on server.store so UI actions are issued before any answer returns.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.torletor.firstfate.talent.PopUpMainActivity;
import com.torletor.firstfate.talent.PortfolioDetailActivity;
import com.torletor.firstfate.talent.TalentAddCommentActivity;
import com.torletor.firstfate.talent.TalentDetailActivity;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.torletor.firstfate.talent.TalentWorkUserActivity;
import com.torletor.firstfate.talent.TalentWelcomeActivity;
import com.torletor.firstfate.talent.feed.TalentFeedFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Talents, portfolios, talent items and works. */
public class TalentTest extends ServerTest {

    /** Each test starts with no talents, portfolios, items, works, marks or notes (users stay). */
    @org.junit.Before
    public void emptyTables() {
        // Clears each listed table row by row, using each row's id. Users are not in the list, so
        // members fetched through member(...) carry over between tests. Tests assert exact counts,
        // such as one mark or two portfolios, and those counts depend on starting from empty
        // tables.
        for (String table : new String[] {"talents", "portfolios", "talent_items", "talent_comments", "works", "marks", "notifications", "testimonials", "talent_settings"})
            for (JSONObject row : server.store.table(table).all()) server.store.table(table).remove(row.optString("id"));
    }

    /** Bob's two talents (Guitar, Painting), each with a portfolio of one item; returns bob's member key. */
    static String bobsTalents() throws Exception {
        // The member key returned here is what authenticates each seeding call made on bob's
        // behalf.
        String key = member("bob").getString("memberKey");
        // Each pair is a title and its primary category id: Guitar goes in category 1 and Painting
        // in category 2.
        String[][] talents = {{"Guitar", "1"}, {"Painting", "2"}};
        for (String[] t : talents) {
            call("add_new_talent", "memberKey", key, "title", t[0], "primary_category", t[1], "description", "About " + t[0]);
            // The new talent's id is read back by title. That is unambiguous only because the
            // talents table started empty and the two titles differ.
            String id = server.store.table("talents").first("title", t[0]).getString("id");
            // With is_new_portfolio set to "1", each item comes with a portfolio titled "Live
            // <title>". Later tests find items by message ("My Guitar", "My Painting") and
            // portfolios by these titles, and theOwnerDeletesAPortfolio expects two portfolios to
            // exist.
            call("add_talent_item", "memberKey", key, "talent_id", id, "is_new_portfolio", "1", "portfolio_title", "Live " + t[0],
                    "file_url", server.url() + "files/none.jpg", "message", "My " + t[0]);
        }
        // Callers use this key to make further calls as bob, such as comments or deletions.
        return key;
    }

    static String id(String table, String key, String value) {
        // Looks up the first row whose column equals the value and returns its id through
        // optString, so the result is always a String.
        return server.store.table(table).first(key, value).optString("id");
    }

    /** Opens the hub page of the main screen and taps Talent, through the welcome slides once. */
    static TalentMainActivity talentMain() throws Exception {
        // setup() runs the activity through create, start, postCreate, resume and visible, so its
        // views can be tapped straight away.
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        // Tapping the talent tile makes the home screen start the welcome screen; next(home) then
        // supplies that intent to the following build.
        home.findViewById(R.id.lay_talent).performClick();
        // On the first visit the welcome screen shows its slides; on later visits it starts the
        // main screen at once, as enterTalentThroughTheWelcomeSlides checks.
        TalentWelcomeActivity welcome = Robolectric.buildActivity(TalentWelcomeActivity.class, next(home)).setup().get();
        Intent main = next(welcome);
        // Taps Next at most seven times, stopping as soon as the welcome screen has started
        // something. If it starts the main screen straight away, the loop body never runs.
        for (int i = 0; main == null && i < 7; i++) {
            welcome.findViewById(R.id.btn_next).performClick();
            main = next(welcome);
        }
        // Builds the main screen from the intent the welcome screen started.
        return Robolectric.buildActivity(TalentMainActivity.class, main).setup().get();
    }

    /** Taps a row of the talent drawer. */
    static void drawer(TalentMainActivity main, int position) throws Exception {
        // Drawer positions used in this class: 2 portfolio feed, 3 talent list, 4 people search, 5
        // liked items, 6 add talent, 7 works feed, 8 my works, 10 settings.
        RecyclerView list = main.findViewById(R.id.list);
        // The list is measured and laid out at a fixed 480 by 4000 size. Without this layout pass,
        // findViewHolderForAdapterPosition finds no holder and the click on the next line has
        // nothing to act on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The condition holds at once, so waitFor returns after its first check. Throughout the
        // class this form serves as a settle step after taps.
        waitFor(() -> true);
    }

    /** The confirmation the screen just showed (a progress dialog may have opened after it). */
    static android.app.AlertDialog confirmation() throws Exception {
        // A one-element array carries the result out of the lambda, which may only capture
        // effectively final locals.
        android.app.AlertDialog[] found = new android.app.AlertDialog[1];
        waitFor(() -> {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly. Among the matching
            // dialogs still showing, the last one in the shown list wins.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) found[0] = (android.app.AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    static Fragment shown(FragmentActivity activity) {
        // Returns the fragment occupying the container slot, which holds the main screen's current
        // page.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void layOut(View v) {
        // The 8000-pixel height lets long lists lay out many rows at once. For the paging test,
        // this height is what brings the last row into view.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 8000);
    }

    /**
     * On the first visit the main screen opens on the feed. On a second visit the welcome screen
     * skips its slides and starts the main screen with no taps.
     */
    @Test
    public void enterTalentThroughTheWelcomeSlides() throws Exception {
        signIn("alice");
        TalentMainActivity main = talentMain();
        assertTrue(shown(main) instanceof TalentFeedFragment);
        // A fresh home screen and welcome screen are built here, so the only thing carried over
        // from the first visit is what the app itself remembered.
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        home.findViewById(R.id.lay_talent).performClick();
        Activity again = Robolectric.buildActivity(TalentWelcomeActivity.class, next(home)).setup().get();
        // No Next taps happen before next(again), so the main screen must have been started
        // directly.
        assertEquals(TalentMainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    /**
     * Alice sees items posted by bob, so the feed is not limited to the viewer's own posts.
     */
    @Test
    public void talentFeedShowsEveryonesItems() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentMainActivity main = talentMain();
        View feed = shown(main).getView();
        RecyclerView items = feed.findViewById(R.id.feed_view);
        // Waits for at least two rows, one for each of bob's items, since the feed loads
        // asynchronously.
        waitFor(() -> items.getAdapter().getItemCount() >= 2);
        // Lays the page out so the rows are bound before their text is searched.
        layOut(feed);
        assertTrue(shows(items, "My Guitar") && shows(items, "My Painting"));
    }

    static View row(RecyclerView list, int position) throws Exception {
        // Lays out first. If the row still has no holder because it falls outside the laid-out
        // area, scrolls to it and lays out again before returning its view.
        layOut(list);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            layOut(list);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The feed with bob's items as alice sees it. */
    static RecyclerView feed(TalentMainActivity main) throws Exception {
        // Waits for bob's two items to arrive before handing the list to the caller.
        RecyclerView items = shown(main).getView().findViewById(R.id.feed_view);
        waitFor(() -> items.getAdapter().getItemCount() >= 2);
        return items;
    }

    /** Picks an entry of the last popup menu shown (the androidx menus show as a list popup). */
    static void pickFromPopup(int position) throws Exception {
        // Takes the application's most recent popup window and clicks an entry by position on the
        // first ListView inside it. A null view is passed, so only the position picks the entry.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = find(popup.getContentView(), android.widget.ListView.class);
        list.performItemClick(null, position, 0);
        waitFor(() -> true);
    }

    /**
     * Row 0 is Painting and row 1 is Guitar. After Painting is reported away, Guitar moves to row
     * 0, and the like tapped there must be recorded against Guitar's id.
     */
    @Test
    public void likeThenReportAnItemInTheFeed() throws Exception {
        bobsTalents();
        JSONObject alice = signIn("alice");
        RecyclerView items = feed(talentMain());
        row(items, 0).findViewById(R.id.likeStatusImageView).performClick();
        // A like is stored as a mark of kind talent_like.
        waitFor(() -> server.store.table("marks").where("kind", "talent_like").size() == 1);
        row(items, 0).findViewById(R.id.statusImageView).performClick();
        // The first popup entry is the report action; the talent_item_report mark asserted below
        // confirms this.
        pickFromPopup(0);
        // The reported item leaves the feed: two rows become one.
        waitFor(() -> items.getAdapter().getItemCount() == 1);
        assertEquals(1, server.store.table("marks").where("kind", "talent_item_report").size());
        row(items, 0).findViewById(R.id.likeStatusImageView).performClick();
        // Only one mark carries Guitar's item id, so the second like went to Guitar and not to the
        // reported Painting.
        waitFor(() -> server.store.table("marks").where("item_id", id("talent_items", "message", "My Guitar")).size() == 1);
    }

    /**
     * Two searches start while the server is held back, "My " and then "My G". Only the second
     * answer may show, so the list ends with Guitar alone rather than two rows or duplicates.
     */
    @Test
    public void searchingTheFeedShowsEachItemOnce() throws Exception {
        bobsTalents();
        signIn("sam");
        TalentMainActivity main = talentMain();
        RecyclerView items = feed(main);
        android.widget.EditText search = shown(main).getView().findViewById(R.id.search_text);
        // The server answers nothing until both searches have started.
        synchronized (server.store) {
            // Each setText change starts a search request; holding server.store keeps both answers
            // from arriving before both requests exist.
            search.setText("My ");
            search.setText("My G");
        }
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the latch reaches zero
        // only after every task queued before it has finished.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        waitFor(() -> true);
        // One row means the "My G" answer replaced everything the "My " answer could have added.
        assertEquals(1, items.getAdapter().getItemCount());
        layOut(items);
        assertTrue(shows(items, "My Guitar"));
    }

    /**
     * Position 3 of the drawer is the talent list. Row 0 is Painting and row 1 is Guitar. Tapping
     * a row's image opens a dialog whose see-more button starts TalentDetailActivity with the
     * talent's id.
     */
    @Test
    public void talentListOpensATalent() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentMainActivity main = talentMain();
        RecyclerView menu = main.findViewById(R.id.list);
        layOut(menu);
        // The drawer is laid out directly here rather than through drawer(), so both taps reach
        // the same, possibly stale, row view.
        View entry = menu.findViewHolderForAdapterPosition(3).itemView;
        entry.performClick();
        entry.performClick(); // a second tap before the menu is laid out again
        waitFor(() -> true);
        RecyclerView talents = shown(main).getView().findViewById(R.id.talent_view);
        waitFor(() -> talents.getAdapter().getItemCount() == 2);
        // row() lays out the list again for each lookup, so both rows are bound.
        assertTrue(shows(row(talents, 0), "Painting") && shows(row(talents, 1), "Guitar"));
        row(talents, 1).findViewById(R.id.image).performClick();
        dialog().findViewById(R.id.seemore).performClick();
        Intent detail = next(main);
        assertEquals(com.torletor.firstfate.talent.TalentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent carries Guitar's id under talent_id.
        assertEquals(id("talents", "title", "Guitar"), detail.getStringExtra("talent_id"));
    }

    /**
     * Drawer position 2 lists portfolios, with Painting's portfolio in row 0 and Guitar's in row
     * 1. Tapping the lookie image on a row must start some screen.
     */
    @Test
    public void portfolioFeedOpensTheViewer() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentMainActivity main = talentMain();
        drawer(main, 2);
        RecyclerView portfolios = shown(main).getView().findViewById(R.id.feed_view);
        waitFor(() -> portfolios.getAdapter().getItemCount() == 2);
        assertTrue(shows(row(portfolios, 0), "Live Painting") && shows(row(portfolios, 1), "Live Guitar"));
        row(portfolios, 1).findViewById(R.id.lookieImageView).performClick();
        waitFor(() -> next(main) != null);
    }

    /**
     * Alice likes both of bob's items through the server before opening drawer position 5, so the
     * liked list starts with both. Row 0 is Painting and row 1 is Guitar.
     */
    @Test
    public void likedListShowsWhatILiked() throws Exception {
        bobsTalents();
        JSONObject alice = signIn("alice");
        for (JSONObject item : server.store.table("talent_items").all())
            call("set_like_talent_item", "memberKey", alice.getString("memberKey"), "item_id", item.getString("id"), "is_like", "1");
        TalentMainActivity main = talentMain();
        drawer(main, 5);
        RecyclerView liked = shown(main).getView().findViewById(R.id.talent_view);
        waitFor(() -> liked.getAdapter().getItemCount() == 2);
        assertTrue(shows(row(liked, 0), "My Painting") && shows(row(liked, 1), "My Guitar"));
        row(liked, 0).findViewById(R.id.image).performClick();
        // Tapping the image of row 0 starts a screen carrying Painting's item id.
        assertEquals(id("talent_items", "message", "My Painting"), next(main).getStringExtra("item_id"));
        // The filter control opens a popup window, which is closed through its no button. After
        // that, row 1 must still open Guitar's item detail.
        shown(main).getView().findViewById(R.id.txtFilter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.no_btn).performClick();
        row(liked, 1).findViewById(R.id.image).performClick();
        Intent open = next(main);
        // Checks both the screen class and the item id, so the row still maps to Guitar once the
        // filter popup has closed.
        assertEquals(TalentItemDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id("talent_items", "message", "My Guitar"), open.getStringExtra("item_id"));
    }

    /** Builds the screen the activity just started. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // Waits until the activity has started something, takes that intent, fails the test if it
        // names a different screen, and builds the started screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Alice opens bob's talent through the talent list. */
    static TalentDetailActivity talentDetail(String title) throws Exception {
        // Requires bob's two talents to exist. Guitar is row 1 and Painting is row 0, matching the
        // order talentListOpensATalent checks, so any other title is treated as Painting.
        TalentMainActivity main = talentMain();
        drawer(main, 3);
        RecyclerView talents = shown(main).getView().findViewById(R.id.talent_view);
        waitFor(() -> talents.getAdapter().getItemCount() == 2);
        row(talents, title.equals("Guitar") ? 1 : 0).findViewById(R.id.image).performClick();
        dialog().findViewById(R.id.seemore).performClick();
        return open(main, TalentDetailActivity.class);
    }

    /**
     * Bob and alice each comment on Painting, and alice likes it. The detail screen must list both
     * comments and a like count of 1, and tapping the count shows a dialog naming alice.
     */
    @Test
    public void itemDetailShowsCommentsAndLikers() throws Exception {
        String bob = bobsTalents();
        JSONObject alice = signIn("alice");
        String item = id("talent_items", "message", "My Painting");
        call("add_talent_item_comment", "memberKey", bob, "item_id", item, "comment", "Thanks all");
        call("add_talent_item_comment", "memberKey", alice.getString("memberKey"), "item_id", item, "comment", "Lovely colours");
        call("set_like_talent_item", "memberKey", alice.getString("memberKey"), "item_id", item, "is_like", "1");
        TalentMainActivity main = talentMain();
        RecyclerView items = feed(main);
        // Row 0 of the feed is Painting; its button6 opens the item detail.
        row(items, 0).findViewById(R.id.button6).performClick();
        TalentItemDetailActivity detail = open(main, TalentItemDetailActivity.class);
        android.widget.ListView comments = detail.findViewById(R.id.commentListView);
        // The two comments load asynchronously into the ListView's adapter.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertTrue(shows(detail.getWindow().getDecorView(), "My Painting"));
        assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.likedScoreTextView)).getText().toString());
        detail.findViewById(R.id.likedScoreTextView).performClick();
        // The likers dialog is added to the platform fragment manager under the tag "dialog"; the
        // wait ends once its view shows alice.
        waitFor(() -> detail.getFragmentManager().findFragmentByTag("dialog") != null
                && shows(detail.getFragmentManager().findFragmentByTag("dialog").getView(), "alice"));
    }

    /**
     * Row 1 of the feed is Guitar. The comment written through the add-comment screen must be
     * stored with post_id equal to Guitar's item id.
     */
    @Test
    public void commentOnAnItem() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentMainActivity main = talentMain();
        row(feed(main), 1).findViewById(R.id.button6).performClick();
        TalentItemDetailActivity detail = open(main, TalentItemDetailActivity.class);
        waitFor(() -> shows(detail.getWindow().getDecorView(), "My Guitar"));
        // The write-comment row starts TalentAddCommentActivity, which open() checks and builds.
        detail.findViewById(R.id.writeCommentLayout).performClick();
        TalentAddCommentActivity add = open(detail, TalentAddCommentActivity.class);
        type(add, R.id.contentEditText, "Great riff");
        add.findViewById(R.id.addTextView).performClick();
        // Waits for a stored comment keyed to Guitar's item id.
        waitFor(() -> server.store.table("talent_comments").first("post_id", id("talent_items", "message", "My Guitar")) != null);
        // The table started empty, so the first row is the new comment.
        assertTrue(server.store.table("talent_comments").all().get(0).toString().contains("Great riff"));
    }

    /**
     * Guitar starts with 0 endorsements. After the tap, the button reads ENDORSING and one
     * talent_endorse mark exists.
     */
    @Test
    public void endorseATalent() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentDetailActivity detail = talentDetail("Guitar");
        TextView count = detail.findViewById(R.id.endorsement_count);
        waitFor(() -> count.getText().toString().equals("0"));
        assertTrue(shows(detail.getWindow().getDecorView(), "Guitar"));
        detail.findViewById(R.id.btn_endorse).performClick();
        // The label change is the screen's sign that the endorsement went through.
        waitFor(() -> ((TextView) detail.findViewById(R.id.btn_endorse)).getText().toString().equals("ENDORSING"));
        assertEquals(1, server.store.table("marks").where("kind", "talent_endorse").size());
    }

    /**
     * Painting has a single portfolio. A viewer other than the owner sees no imageView7 control,
     * and liking the portfolio stores one portfolio_like mark.
     */
    @Test
    public void likeAPortfolio() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentDetailActivity talent = talentDetail("Painting");
        RecyclerView portfolios = talent.findViewById(R.id.item_picker);
        // The adapter may be attached later than the view, hence the null check before counting.
        waitFor(() -> portfolios.getAdapter() != null && portfolios.getAdapter().getItemCount() == 1);
        row(portfolios, 0).findViewById(R.id.imageView).performClick();
        PortfolioDetailActivity portfolio = open(talent, PortfolioDetailActivity.class);
        waitFor(() -> shows(portfolio.getWindow().getDecorView(), "Live Painting"));
        // imageView7 is the control bob sees on his own portfolio in the next test; for alice it
        // stays GONE.
        assertEquals(View.GONE, portfolio.findViewById(R.id.imageView7).getVisibility());
        portfolio.findViewById(R.id.likeStatusImageView).performClick();
        waitFor(() -> server.store.table("marks").where("kind", "portfolio_like").size() == 1);
    }

    /**
     * The portfolio screen is built directly with Painting's portfolio id. The owner's control
     * becomes visible once the portfolio has loaded, and a confirmed delete drops the portfolio
     * count from two to one.
     */
    @Test
    public void theOwnerDeletesAPortfolio() throws Exception {
        bobsTalents();
        signIn("bob");
        Intent own = new Intent(RuntimeEnvironment.getApplication(), PortfolioDetailActivity.class).putExtra("portfolio_id", id("portfolios", "title", "Live Painting"));
        PortfolioDetailActivity mine = Robolectric.buildActivity(PortfolioDetailActivity.class, own).setup().get();
        // Waits for visibility because the owner check happens only after the portfolio loads.
        waitFor(() -> mine.findViewById(R.id.imageView7).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.imageView7).performClick();
        // confirmation() skips any progress dialog, so the positive button belongs to the delete
        // prompt.
        confirmation().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.table("portfolios").all().size() == 1);
    }

    /**
     * Adds a third portfolio, "Gig clip", holding an mp4, to Guitar. vera opens it three ways: on
     * a screen destroyed before the data arrives, on a screen that is paused and resumed, and in
     * the item list opened from it.
     */
    @Test
    public void aVideoPortfolioPlaysAfterAPauseAndInItsItems() throws Exception {
        String bob = bobsTalents();
        call("add_talent_item", "memberKey", bob, "talent_id", id("talents", "title", "Guitar"), "is_new_portfolio", "1", "portfolio_title", "Gig clip",
                "file_url", server.url() + "files/gig.mp4", "message", "My gig");
        signIn("vera");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortfolioDetailActivity.class).putExtra("portfolio_id", id("portfolios", "title", "Gig clip"));
        // Left before the post arrives: no player is made for the closed screen.
        org.robolectric.android.controller.ActivityController<PortfolioDetailActivity> left;
        // While server.store is held, the screen is set up and then paused, stopped and destroyed,
        // so its request cannot complete before the screen is gone.
        synchronized (server.store) {
            left = Robolectric.buildActivity(PortfolioDetailActivity.class, intent).setup();
            left.pause().stop().destroy();
        }
        // The latch is queued behind any tasks already on the serial executor, so its countdown
        // means those tasks have finished.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        waitFor(() -> true);
        // No player is attached to the destroyed screen's PlayerView once its answer has been
        // handled.
        assertEquals(null, ((PlayerView) left.get().findViewById(R.id.videoview)).getPlayer());
        // Back from a pause, the video still has its source and plays.
        org.robolectric.android.controller.ActivityController<PortfolioDetailActivity> shown = Robolectric.buildActivity(PortfolioDetailActivity.class, intent).setup();
        // Once the portfolio loads, a player is attached to the view.
        PlayerView video = shown.get().findViewById(R.id.videoview);
        waitFor(() -> video.getPlayer() != null);
        // After pause and resume, the player still holds exactly one media item and is set to play
        // when ready.
        shown.pause().resume();
        assertEquals(1, video.getPlayer().getMediaItemCount());
        assertTrue(video.getPlayer().getPlayWhenReady());
        // The item list starts the shown page's video a second after it opens, and again after a pause.
        shown.get().findViewById(R.id.viewPortfolio).performClick();
        // started(...) supplies the intent the viewPortfolio tap produced, which is used to build
        // PopUpMainActivity.
        org.robolectric.android.controller.ActivityController<PopUpMainActivity> items = Robolectric.buildActivity(PopUpMainActivity.class, started(shown.get())).setup();
        PlayerView[] clip = new PlayerView[1];
        // Stores the found PlayerView in the array so later lambdas can reuse it, and waits until
        // it has a player.
        waitFor(() -> (clip[0] = find(items.get().getWindow().getDecorView(), PlayerView.class)) != null && clip[0].getPlayer() != null);
        // Advances the main looper's clock by one second so that work posted with that delay runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> clip[0].getPlayer().getPlayWhenReady());
        // After a pause and resume the clock is advanced again. The player must then be set to
        // play and have left STATE_IDLE, so the video really restarts.
        items.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> clip[0].getPlayer().getPlayWhenReady() && clip[0].getPlayer().getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE);
    }

    /** Twelve people, prefix1 to prefix12, mark the thing: more than one page of ten. */
    static void markedByTwelve(String prefix, String method, String key, String id, String flag) throws Exception {
        // Twelve members, prefix1 to prefix12, each call the given method with the id under the
        // given key and the flag set to "1". member(...) supplies each one's key.
        for (int i = 1; i <= 12; i++)
            call(method, "memberKey", member(prefix + i).getString("memberKey"), key, id, flag, "1");
    }

    /** The dialog's list once a person has swiped to its end until all twelve rows came, shown from the top. */
    static android.widget.ListView scrolledToTheEnd(android.app.Fragment dialog) throws Exception {
        // Expects the dialog's ListView to show one page of ten rows first.
        android.widget.ListView list = dialog.getView().findViewById(R.id.dataListView);
        waitFor(() -> list.getCount() == 10);
        // Each check selects the last row and lays the list out, which is how the list reaches its
        // end. The check repeats until the second page has arrived and the count is 12.
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            layOut(list);
            return list.getCount() == 12;
        });
        // Scrolls back to the top and lays out, so getChildAt(0) is the first row.
        list.setSelection(0);
        layOut(list);
        return list;
    }

    /**
     * Twelve fans like Painting's portfolio. The screen shows "+12", and the likers dialog must
     * page from ten rows to all twelve with fan1 first.
     */
    @Test
    public void portfolioLikersScrollPastTheFirstPage() throws Exception {
        bobsTalents();
        String painting = id("portfolios", "title", "Live Painting");
        markedByTwelve("fan", "set_like_portfolio", "item_id", painting, "is_like");
        signIn("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortfolioDetailActivity.class).putExtra("portfolio_id", painting);
        PortfolioDetailActivity portfolio = Robolectric.buildActivity(PortfolioDetailActivity.class, intent).setup().get();
        // The screen renders the like count with a leading plus sign.
        waitFor(() -> shows(portfolio.getWindow().getDecorView(), "+12"));
        portfolio.findViewById(R.id.likedScoreTextView).performClick();
        waitFor(() -> portfolio.getFragmentManager().findFragmentByTag("dialog") != null);
        android.widget.ListView likers = scrolledToTheEnd(portfolio.getFragmentManager().findFragmentByTag("dialog"));
        assertTrue(shows(likers.getChildAt(0), "fan1"));
        // Each of the twelve names must appear somewhere in the laid-out list.
        for (int i = 1; i <= 12; i++) assertTrue(shows(likers, "fan" + i));
    }

    /**
     * Twelve backers endorse Guitar. The count reads "12", the endorsers dialog pages to all
     * twelve with backer1 first, and a screen built after the API address is changed reports a
     * network error.
     */
    @Test
    public void endorsersScrollPastTheFirstPage() throws Exception {
        bobsTalents();
        String guitar = id("talents", "title", "Guitar");
        markedByTwelve("backer", "set_endorse", "talent_id", guitar, "is_endorse");
        signIn("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentDetailActivity.class).putExtra("talent_id", guitar);
        TalentDetailActivity talent = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        TextView count = talent.findViewById(R.id.endorsement_count);
        // The endorsement count text is the number of endorse marks.
        waitFor(() -> count.getText().toString().equals("12"));
        count.performClick();
        waitFor(() -> talent.getFragmentManager().findFragmentByTag("dialog") != null);
        android.widget.ListView endorsers = scrolledToTheEnd(talent.getFragmentManager().findFragmentByTag("dialog"));
        assertTrue(shows(endorsers.getChildAt(0), "backer1"));
        for (int i = 1; i <= 12; i++) assertTrue(shows(endorsers, "backer" + i));
        // With the server out of reach, the screen says so instead of loading on.
        app.http.ApiClient.serverUrl = "http://127.0.0.1:1/";
        // ApiClient.serverUrl is a static field, so this screen's requests go to port 1 on the
        // loopback address and not to the test server.
        TalentDetailActivity offline = Robolectric.buildActivity(TalentDetailActivity.class, intent).setup().get();
        // The screen must show this exact message rather than keep loading.
        waitFor(() -> shows(offline.getWindow().getDecorView(), "Network error. Please try again."));
    }

    /** Bob's two works (gigs), in Music and Art. */
    static String bobsWorks() throws Exception {
        // Bob posts two works: "Need a drummer" in category 1 at Beginner, then "Need a mural" in
        // category 2 at Expert. The key is returned for later calls as bob.
        String key = member("bob").getString("memberKey");
        call("add_new_talent_work", "memberKey", key, "primary_category", "1", "message", "Need a drummer", "level", "Beginner");
        call("add_new_talent_work", "memberKey", key, "primary_category", "2", "message", "Need a mural", "level", "Expert");
        return key;
    }

    /**
     * Row 0 of the talent list is Painting, owned by bob; tapping its user image opens bob's
     * profile, which shows his two talents and two portfolios. A testimonial with a title,
     * description and a rating of 4 is stored.
     */
    @Test
    public void talentProfileShowsTalentsPortfoliosAndTakesATestimonial() throws Exception {
        bobsTalents();
        signIn("alice");
        TalentMainActivity main = talentMain();
        drawer(main, 3);
        RecyclerView talents = shown(main).getView().findViewById(R.id.talent_view);
        waitFor(() -> talents.getAdapter().getItemCount() == 2);
        row(talents, 0).findViewById(R.id.user_image).performClick();
        TalentUserProfile profile = open(main, TalentUserProfile.class);
        RecyclerView talentList = profile.findViewById(R.id.talent_picker), portfolioList = profile.findViewById(R.id.item_picker);
        // Both lists must be filled: two talents and two portfolios.
        waitFor(() -> talentList.getAdapter().getItemCount() == 2 && portfolioList.getAdapter().getItemCount() == 2);
        profile.findViewById(R.id.btn_testimonial).performClick();
        // dialog() returns the testimonial form that the button opened.
        android.app.AlertDialog write = dialog();
        ((TextView) write.findViewById(R.id.title)).setText("Great teacher");
        ((TextView) write.findViewById(R.id.description)).setText("Taught me three chords");
        ((android.widget.RatingBar) write.findViewById(R.id.ratingBar1)).setRating(4);
        // The positive button submits the form; the profile then shows "Testimonial added".
        write.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(profile.getWindow().getDecorView(), "Testimonial added"));
        assertTrue(server.store.table("testimonials").all().get(0).toString().contains("Taught me three chords"));
    }

    /**
     * Drawer position 10 is the settings page. Saving turns the map on and notifications off. Then
     * the map row is tapped, two places are added and the first is closed, and after a second save
     * the remaining place must fill slot 1.
     */
    @Test
    public void talentSettingsAreSaved() throws Exception {
        JSONObject alice = signIn("alice");
        TalentMainActivity main = talentMain();
        drawer(main, 10);
        View settings = shown(main).getView();
        // The page writes the stored map setting, "0" for a new member, into preferences once it
        // has loaded; waiting for it keeps the switch changes from being overwritten.
        waitFor(() -> StartTest.prefs().getString(untils.PrefKeys.talentMapPref, "").equals("0"));
        ((android.widget.Switch) settings.findViewById(R.id.mapSwitch)).setChecked(true);
        ((android.widget.Switch) settings.findViewById(R.id.notiSwitch)).setChecked(false);
        settings.findViewById(R.id.save).performClick();
        // Saved values arrive as strings: "1" for a checked switch and "0" for an unchecked one.
        waitFor(() -> server.store.table("talent_settings").first("user_id", alice.getString("id")).optString("is_map").equals("1"));
        assertEquals("0", server.store.table("talent_settings").first("user_id", alice.getString("id")).optString("is_talent_notification"));
        // Tapping the map row turns the map off; closing the first of two places keeps the second with its own coordinates.
        settings.findViewById(R.id.mapSwitchLayout).performClick();
        // The shown page is cast to TalentSettingsFragment so places can be added without a place
        // picker.
        com.torletor.firstfate.talent.feed.TalentSettingsFragment fragment = (com.torletor.firstfate.talent.feed.TalentSettingsFragment) shown(main);
        // addLocation takes a name, a latitude and a longitude as strings.
        fragment.addLocation("Louvre", "48.86", "2.33");
        fragment.addLocation("Lyon", "45.76", "4.84");
        ((android.view.ViewGroup) settings.findViewById(R.id.location1)).getChildAt(2).performClick();
        // With the first place closed, this save must move Lyon into the first slot.
        settings.findViewById(R.id.save).performClick();
        waitFor(() -> server.store.table("talent_settings").first("user_id", alice.getString("id")).optString("is_map").equals("0"));
        JSONObject saved = server.store.table("talent_settings").first("user_id", alice.getString("id"));
        // Worked case: Louvre at 48.86, 2.33 and Lyon at 45.76, 4.84; closing the first place
        // stores "Lyon 45.76 4.84" in location, latitude and longitude.
        assertEquals("Lyon 45.76 4.84", saved.getString("location") + " " + saved.getString("latitude") + " " + saved.getString("longitude"));
        // The second slot is left empty, so Lyon's coordinates are not also saved there.
        assertEquals("", saved.getString("latitude2"));
    }

    /**
     * Drawer position 7 lists works, with the mural in row 0 and the drummer in row 1. Alice marks
     * interest in the drummer, reports the mural away, then taps the first row again to withdraw
     * interest.
     */
    @Test
    public void worksFeedTakesInterest() throws Exception {
        bobsWorks();
        signIn("alice");
        TalentMainActivity main = talentMain();
        drawer(main, 7);
        RecyclerView works = shown(main).getView().findViewById(R.id.feed_view);
        waitFor(() -> works.getAdapter().getItemCount() == 2);
        assertTrue(shows(row(works, 0), "Need a mural") && shows(row(works, 1), "Need a drummer"));
        row(works, 1).findViewById(R.id.likeStatusImageView).performClick();
        // Interest in a work is stored as a mark of kind work_interest.
        waitFor(() -> server.store.table("marks").where("kind", "work_interest").size() == 1);
        // After the mural is reported away, the drummer's row (now first) still withdraws the drummer's interest.
        row(works, 0).findViewById(R.id.statusImageView).performClick();
        // The first popup entry reports the work, which removes it from the feed.
        pickFromPopup(0);
        waitFor(() -> works.getAdapter().getItemCount() == 1);
        row(works, 0).findViewById(R.id.likeStatusImageView).performClick();
        // The drummer's interest mark must be gone, so the row kept the drummer's liked state when
        // it moved up from row 1 to row 0.
        waitFor(() -> server.store.table("marks").where("kind", "work_interest").isEmpty());
    }

    /**
     * Alice marks interest in the drummer work through the server. Bob's own works list, at drawer
     * position 8, shows both works; the drummer row opens a list naming alice and can be deleted
     * after confirmation.
     */
    @Test
    public void myWorksShowInterestedPeopleAndDelete() throws Exception {
        bobsWorks();
        String alice = member("alice").getString("memberKey");
        String drummer = id("works", "message", "Need a drummer");
        call("set_interest_talent_work", "memberKey", alice, "item_id", drummer, "is_like", "1");
        signIn("bob");
        TalentMainActivity main = talentMain();
        drawer(main, 8);
        RecyclerView works = shown(main).getView().findViewById(R.id.talent_view);
        waitFor(() -> works.getAdapter().getItemCount() == 2);
        // Row 1 is the drummer work; tapping its image starts TalentWorkUserActivity.
        row(works, 1).findViewById(R.id.image).performClick();
        TalentWorkUserActivity people = open(main, TalentWorkUserActivity.class);
        waitFor(() -> shows(people.getWindow().getDecorView(), "alice"));
        // The list of works is still on the main screen, so its row can be used after the people
        // screen is opened.
        row(works, 1).findViewById(R.id.delete).performClick();
        confirmation().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The server row is removed, and then the list drops to one row.
        waitFor(() -> server.store.table("works").all().size() == 1);
        waitFor(() -> works.getAdapter().getItemCount() == 1);
    }

    /**
     * With eleven works, the first page holds ten. Laying the list out brings its last row into
     * view, after which the eleventh work loads: 11 = 10 + 1.
     */
    @Test
    public void myWorksLoadTheNextPageAfterAFullFirstPage() throws Exception {
        String key = member("bob").getString("memberKey");
        for (int i = 1; i <= 11; i++)
            call("add_new_talent_work", "memberKey", key, "primary_category", "1", "message", "Gig " + i, "level", "Beginner");
        signIn("bob");
        TalentMainActivity main = talentMain();
        drawer(main, 8);
        RecyclerView works = shown(main).getView().findViewById(R.id.talent_view);
        // The first page stops at ten works.
        waitFor(() -> works.getAdapter().getItemCount() == 10);
        // The 8000-pixel layout reaches the tenth row, which starts the next page.
        layOut(works);
        waitFor(() -> works.getAdapter().getItemCount() == 11);
    }

    /**
     * xavier marks interest in wendy's work and then blocks wendy. When wendy taps follow on
     * xavier in the list of interested people, the screen shows the server's refusal and the
     * button keeps its FOLLOW label.
     */
    @Test
    public void aRefusedFollowIsNotShownAsFollowing() throws Exception {
        String owner = member("wendy").getString("memberKey");
        call("add_new_talent_work", "memberKey", owner, "primary_category", "1", "message", "Need a singer", "level", "Beginner");
        String singer = id("works", "message", "Need a singer");
        String fan = member("xavier").getString("memberKey");
        call("set_interest_talent_work", "memberKey", fan, "item_id", singer, "is_like", "1");
        // set_block is called as xavier, with wendy's user id looked up from the users table.
        call("set_block", "memberKey", fan, "user_id", id("users", "user_name", "wendy"));
        signIn("wendy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentWorkUserActivity.class).putExtra("item_id", singer);
        TalentWorkUserActivity people = Robolectric.buildActivity(TalentWorkUserActivity.class, intent).setup().get();
        waitFor(() -> shows(people.getWindow().getDecorView(), "xavier"));
        people.findViewById(R.id.btn_follow_user).performClick();
        waitFor(() -> shows(people.getWindow().getDecorView(), "You can't follow this user"));
        // The label does not switch to a following state after a refused request.
        assertEquals("FOLLOW", ((TextView) people.findViewById(R.id.btn_follow_user)).getText().toString());
    }

    /**
     * yara (Lisbon) and zeno (Oslo) both have "Folk songs" talents. While the server is held, the
     * people screen opens and "Oslo" is typed. When every request has finished, only zeno's card
     * may remain.
     */
    @Test
    public void aNewSearchShowsOnlyItsOwnAnswer() throws Exception {
        for (String[] who : new String[][] {{"yara", "Lisbon"}, {"zeno", "Oslo"}}) {
            String key = member(who[0]).getString("memberKey");
            call("add_new_talent", "memberKey", key, "title", "Folk songs", "primary_category", "1", "description", "Folk");
            // Each member's first saved place is set to their city, which the search text is
            // matched against.
            call("set_talent_settings", "memberKey", key, "is_map", "0", "is_talent_notification", "1", "location1", who[1]);
        }
        signIn("quinn");
        TalentUserActivity people;
        // The first list is still on its way when the search starts.
        synchronized (server.store) {
            // Building the screen sends its first list request, which cannot be answered while
            // server.store is held.
            people = Robolectric.buildActivity(TalentUserActivity.class).setup().get();
            type(people, R.id.searchText, "Oslo");
            // Advancing the clock one second lets the typed search go out while the first request
            // is still unanswered.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // Reads ApiClient's private static executor by reflection; get(null) works because the
        // field is static.
        java.lang.reflect.Field f = app.http.ApiClient.class.getDeclaredField("executor");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        RecyclerView cards = people.findViewById(R.id.item_picker);
        // The wait ends only when cards exist and the request pool has no running and no queued
        // work, so both answers have been handled.
        waitFor(() -> cards.getAdapter().getItemCount() > 0 && requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // Runs the main looper once more so any results posted from the pool reach the adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, cards.getAdapter().getItemCount());
        // The name is read from the TextSwitcher's current child, which is the one on screen.
        assertEquals("zeno", ((TextView) ((android.widget.TextSwitcher) people.findViewById(R.id.user_name)).getCurrentView()).getText().toString());
    }

    /** Carol's talent, so that two people have talents besides bob's two. */
    static String carolsTalent() throws Exception {
        // carol gets a Ballet talent in category 5, so two members besides alice have talents.
        String key = member("carol").getString("memberKey");
        call("add_new_talent", "memberKey", key, "title", "Ballet", "primary_category", "5", "description", "Classical");
        return key;
    }

    /**
     * Drawer position 4 opens the people search as its own activity, with a card for bob and one
     * for carol. Following from the current card stores a follow from alice to the member whose
     * name that card shows.
     */
    @Test
    public void findTalentedPeopleAndFollowOne() throws Exception {
        bobsTalents();
        carolsTalent();
        JSONObject alice = signIn("alice");
        TalentMainActivity main = talentMain();
        drawer(main, 4);
        TalentUserActivity people = open(main, TalentUserActivity.class);
        RecyclerView cards = people.findViewById(R.id.item_picker);
        // Two cards: alice has no talent of her own.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        people.findViewById(R.id.btn_follow_user).performClick();
        // Reads the card's name right after the tap, before any wait, so it names the member who
        // was just followed.
        String shown = ((TextView) ((android.widget.TextSwitcher) people.findViewById(R.id.user_name)).getCurrentView()).getText().toString();
        waitFor(() -> server.store.table("follows").where("user_id", alice.getString("id")).size() == 1);
        // Resolves follow_id to a user row and compares its user_name with the name shown on the
        // card.
        assertEquals(shown, server.store.table("users").get(server.store.table("follows").first("user_id", alice.getString("id")).getString("follow_id")).getString("user_name"));
    }

    /**
     * bob and carol share their place in Paris on the map, and alice turns the map on in settings
     * with her position set near them. The map must then show two talent markers, and alice's
     * stored latitude must follow her position.
     */
    @Test
    public void talentOnTheMap() throws Exception {
        String bob = bobsTalents(), carol = carolsTalent();
        for (String key : new String[] {bob, carol})
            call("set_talent_settings", "memberKey", key, "is_map", "1", "is_talent_notification", "1", "location1", "Paris", "latitude1", "48.86", "longitude1", "2.35");
        signIn("alice");
        // 48.857, 2.35 is close to the place saved for bob and carol.
        JourneyTest.placeMe(48.857, 2.35);
        TalentMainActivity main = talentMain();
        drawer(main, 10);
        View settings = shown(main).getView();
        waitFor(() -> StartTest.prefs().getString(untils.PrefKeys.talentMapPref, "").equals("0"));
        ((android.widget.Switch) settings.findViewById(R.id.mapSwitch)).setChecked(true);
        settings.findViewById(R.id.save).performClick();
        // The preference turns to "1" once the saved map setting comes back.
        waitFor(() -> StartTest.prefs().getString(untils.PrefKeys.talentMapPref, "").equals("1"));
        // Three rows have the map on: bob, carol and alice.
        assertEquals(3, server.store.table("talent_settings").where("is_map", "1").size());
        drawer(main, 4);
        TalentUserActivity people = open(main, TalentUserActivity.class);
        people.findViewById(R.id.mapView).performClick();
        com.torletor.firstfate.talent.TalentMapStartActivity start = open(people, com.torletor.firstfate.talent.TalentMapStartActivity.class);
        // Without a fix yet the screen asks to try again, as a person then would.
        for (int i = 0; i < 3 && shadowOf(start).peekNextStartedActivity() == null; i++) {
            // Taps the track button up to three times, stopping once the screen has started
            // something; the first tap may come before a position fix exists.
            start.findViewById(R.id.txtTrackMyLocation).performClick();
            waitFor(() -> true);
        }
        com.torletor.firstfate.talent.TalentMapActivity map = open(start, com.torletor.firstfate.talent.TalentMapActivity.class);
        // Markers tagged with a TalentUser are counted, so the count of 2 is bob and carol.
        waitFor(() -> talentMarkers(map) == 2);
        // Alice's user row must now hold a latitude starting with her placed 48.857.
        waitFor(() -> server.store.table("users").first("user_name", "alice").optString("latitude").startsWith("48.857"));
    }

    static int talentMarkers(Activity map) throws Exception {
        // Reads the activity's private googleMap field by reflection and returns 0 while it is
        // null.
        java.lang.reflect.Field f = map.getClass().getDeclaredField("googleMap");
        f.setAccessible(true);
        Object google = f.get(map);
        if (google == null) return 0;
        // Reads the map object's own private markers list and counts only markers whose tag is a
        // TalentUser, skipping markers with any other tag or none.
        java.lang.reflect.Field m = google.getClass().getDeclaredField("markers");
        m.setAccessible(true);
        int n = 0;
        for (Object marker : (java.util.List<?>) m.get(google))
            if (((com.google.android.gms.maps.model.Marker) marker).getTag() instanceof com.torletor.firstfate.talent.feed.TalentUser) n++;
        return n;
    }

    /**
     * Only a title is filled before submitting, so the screen says "Fill all details" and stores
     * nothing. The dialog stays open with the title kept, and after the rest is filled the next
     * submit stores one testimonial.
     */
    @Test
    public void aTestimonialNeedsEveryField() throws Exception {
        bobsTalents();
        signIn("alice");
        // The profile is built directly with bob's user id instead of through the talent list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentUserProfile.class).putExtra("user_id", id("users", "user_name", "bob"));
        TalentUserProfile profile = Robolectric.buildActivity(TalentUserProfile.class, intent).setup().get();
        profile.findViewById(R.id.btn_testimonial).performClick();
        android.app.AlertDialog write = dialog();
        ((TextView) write.findViewById(R.id.title)).setText("Great teacher");
        write.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(profile.getWindow().getDecorView(), "Fill all details"));
        // Nothing is stored when a field is missing.
        assertEquals(0, server.store.table("testimonials").all().size());
        // The dialog stays open with what was typed, so the rest can be filled in.
        assertTrue(write.isShowing());
        // The typed title is still present, so only the missing fields need entering.
        assertEquals("Great teacher", ((TextView) write.findViewById(R.id.title)).getText().toString());
        ((TextView) write.findViewById(R.id.description)).setText("Patient and clear");
        ((android.widget.RatingBar) write.findViewById(R.id.ratingBar1)).setRating(5);
        write.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.table("testimonials").all().size() == 1);
    }

    /**
     * An empty comment is sent first and stores nothing. Bob then deletes the item; the comment
     * alice sends next must show the server's own message for a deleted item, and still nothing is
     * stored.
     */
    @Test
    public void commentOnAnItemJustDeletedShowsTheServersMessage() throws Exception {
        String bob = bobsTalents();
        signIn("alice");
        String item = id("talent_items", "message", "My Guitar");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAddCommentActivity.class).putExtra("item_id", item);
        TalentAddCommentActivity add = Robolectric.buildActivity(TalentAddCommentActivity.class, intent).setup().get();
        // Tapping add with no text typed.
        add.findViewById(R.id.addTextView).performClick();
        waitFor(() -> true);
        assertEquals(0, server.store.table("talent_comments").all().size());
        call("delete_talent_item", "memberKey", bob, "item_id", item);
        type(add, R.id.contentEditText, "Great riff");
        add.findViewById(R.id.addTextView).performClick();
        // The same add_talent_item_comment request on the deleted item yields the message the
        // screen is expected to show.
        String message = call("add_talent_item_comment", "memberKey", bob, "item_id", item, "comment", "x").getString("message");
        waitFor(() -> shows(add.getWindow().getDecorView(), message));
        assertEquals(0, server.store.table("talent_comments").all().size());
    }

    /**
     * Alice never turns the map on, so the stored setting stays "0". Tapping track on the map
     * start screen shows the disabled message and starts nothing.
     */
    @Test
    public void theTalentMapIsClosedUntilTheSettingAllowsIt() throws Exception {
        signIn("alice");
        JourneyTest.placeMe(48.857, 2.35);
        TalentMainActivity main = talentMain();
        drawer(main, 10);
        // Waiting for the preference makes sure the saved map setting is known before the map is
        // opened.
        waitFor(() -> StartTest.prefs().getString(untils.PrefKeys.talentMapPref, "").equals("0"));
        drawer(main, 4);
        TalentUserActivity people = open(main, TalentUserActivity.class);
        people.findViewById(R.id.mapView).performClick();
        com.torletor.firstfate.talent.TalentMapStartActivity start = open(people, com.torletor.firstfate.talent.TalentMapStartActivity.class);
        start.findViewById(R.id.txtTrackMyLocation).performClick();
        waitFor(() -> shows(start.getWindow().getDecorView(), "You have disabled Talent Map. Please enable it by going to Talent Settings."));
        // next(start) is null, so no map screen was started.
        assertEquals(null, next(start));
    }

    /** A small photo on the device, as the gallery returns it. */
    static android.net.Uri photo(String name) throws Exception {
        // Writes an 8 by 8 bitmap as a JPEG at quality 90 into the app's cache directory and
        // returns a file Uri, the form the gallery result carries.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return android.net.Uri.fromFile(file);
    }

    /** Picks a photo through the picker sheet's gallery tile. */
    static void pickFromGallery(FragmentActivity activity, android.net.Uri photo) throws Exception {
        // Finds the TedBottomSheetDialogFragment among the activity's fragments; if there are
        // several, the last one wins. The sheet must exist, or the next lookup fails.
        waitFor(() -> true);
        androidx.fragment.app.DialogFragment sheet = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof gun0912.tedbottompicker.TedBottomSheetDialogFragment) sheet = (androidx.fragment.app.DialogFragment) f;
        // The tiles are the first RecyclerView in the sheet's dialog; the Gallery tile is at index
        // 0 or 1, whichever shows the word.
        RecyclerView tiles = find(sheet.getDialog().getWindow().getDecorView(), RecyclerView.class);
        (shows(row(tiles, 0), "Gallery") ? row(tiles, 0) : row(tiles, 1)).performClick();
        // The gallery tap starts an activity for result, and that request is captured so its
        // result can be delivered.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        next(activity); // the gallery's intent also waits in the list of started activities, before the screen the pick opens
        // Delivers RESULT_OK with the photo's Uri as data, as the gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> true);
        // When the sheet's dialog is already gone, the pick ended on its own and there is no Done
        // button to press.
        android.widget.Button done = sheet.getDialog() == null ? null : find(sheet.getDialog().getWindow().getDecorView(), android.widget.Button.class);
        if (done != null) done.performClick(); // a sheet that takes several photos takes them on its Done button
    }

    /**
     * Alice goes through the four steps of adding a talent. The Art sub-category chosen first must
     * be cleared when she switches back to Music, and the stored talent must carry Music's ids, a
     * default level of Beginner and an uploaded file.
     */
    @Test
    public void addATalent() throws Exception {
        signIn("alice");
        // Storage permissions are granted so the photo picker can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TalentMainActivity main = talentMain();
        drawer(main, 6);
        com.torletor.firstfate.talent.TalentAddActivityMain add = open(main, com.torletor.firstfate.talent.TalentAddActivityMain.class);
        add.findViewById(R.id.add_talent).performClick();
        com.torletor.firstfate.talent.TalentAddTalent steps = open(add, com.torletor.firstfate.talent.TalentAddTalent.class);
        RecyclerView primary = steps.findViewById(R.id.primary_recycleview), secondary = steps.findViewById(R.id.secondary_recycleview);
        // Step one lists six primary categories.
        waitFor(() -> primary.getAdapter().getItemCount() == 6);
        // A sub-category of Art, then back to Music: step 2 asks for a sub-category again.
        row(primary, 1).findViewById(R.id.imageView).performClick();
        // Row 1 is Art; its sub-category row 0 is chosen, and then step one is revisited.
        steps.findViewById(R.id.button_next_0).performClick();
        waitFor(() -> secondary.getAdapter().getItemCount() == 2);
        row(secondary, 0).findViewById(R.id.imageView).performClick();
        steps.findViewById(R.id.button_prev_1).performClick();
        // Row 0 is Music, which is stored below as primary category "1".
        row(primary, 0).findViewById(R.id.imageView).performClick();
        steps.findViewById(R.id.button_next_0).performClick();
        waitFor(() -> secondary.getAdapter().getItemCount() == 2);
        // Advancing with no sub-category chosen shows the select_sub_category message, so the
        // earlier Art choice was not kept.
        steps.findViewById(R.id.button_next_1).performClick();
        assertTrue(shows(steps.getWindow().getDecorView(), steps.getString(R.string.select_sub_category)));
        // Row 1 of Music's sub-categories is stored as secondary category "12".
        row(secondary, 1).findViewById(R.id.imageView).performClick();
        steps.findViewById(R.id.button_next_1).performClick();
        type(steps, R.id.textTitle, "Drums");
        // Within the limit as typed, though each accented letter is sent as six characters.
        type(steps, R.id.textDescription, "Jazz à la française, été après été, café crème et déjà vu");
        // The upload button opens the picker sheet, and the photo comes through the gallery tile.
        steps.findViewById(R.id.upload_image).performClick();
        pickFromGallery(steps, photo("drums.jpg"));
        steps.findViewById(R.id.button_next_2).performClick();
        // Step three passes with no enter_description error, so the accented text fits.
        assertFalse(shows(steps.getWindow().getDecorView(), steps.getString(R.string.enter_description)));
        steps.findViewById(R.id.button_next_3).performClick();
        waitFor(() -> true);
        // Waits for the talent to appear on the server after the last step.
        waitFor(() -> server.store.table("talents").first("title", "Drums") != null);
        JSONObject talent = server.store.table("talents").first("title", "Drums");
        assertEquals("1", talent.getString("primary_category"));
        assertEquals("12", talent.getString("secondary_category"));
        // No level was chosen, and the stored level is Beginner.
        assertEquals("Beginner", talent.getString("level"));
        // The stored file name points under the server's files path, so the picked photo was
        // uploaded.
        assertTrue(talent.getString("filename").startsWith(server.url() + "files/"));
        // Finishing the steps starts TalentAddActivityMain.
        assertEquals(com.torletor.firstfate.talent.TalentAddActivityMain.class.getName(), started(steps).getComponent().getClassName());
    }

    /**
     * Bob picks Painting and then at once Guitar; only Guitar's single portfolio must be offered.
     * A gallery photo goes through crop and filters to the item form, which shares an item in a
     * new portfolio. A second form built from the same intent shares another item with its own
     * uploaded file.
     */
    @Test
    public void addAPortfolioItem() throws Exception {
        bobsTalents();
        JSONObject bob = signIn("bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TalentMainActivity main = talentMain();
        drawer(main, 6);
        com.torletor.firstfate.talent.TalentAddActivityMain add = open(main, com.torletor.firstfate.talent.TalentAddActivityMain.class);
        RecyclerView talents = add.findViewById(R.id.talent_recycleview);
        // Row 0 is Guitar and row 1 is Painting, so the taps that follow choose Painting and then
        // Guitar.
        waitFor(() -> talents.getAdapter().getItemCount() == 2);
        // Painting, then at once Guitar: only Guitar's portfolio is offered.
        row(talents, 1).findViewById(R.id.imageView).performClick();
        row(talents, 0).findViewById(R.id.imageView).performClick();
        RecyclerView portfolios = add.findViewById(R.id.portfolio_recycleview);
        // Waits until the last row shows Guitar's portfolio, so a late answer for Painting cannot
        // be mistaken for the result.
        waitFor(() -> portfolios.getAdapter().getItemCount() > 0 && shows(row(portfolios, portfolios.getAdapter().getItemCount() - 1), "Live Guitar"));
        assertEquals(1, portfolios.getAdapter().getItemCount());
        add.findViewById(R.id.add_portfolio).performClick();
        // The add-portfolio button opens the camera screen, which offers a gallery option through
        // a dialog.
        com.torletor.firstfate.talent.TalentCameraActivity camera = open(add, com.torletor.firstfate.talent.TalentCameraActivity.class);
        camera.findViewById(R.id.btn_gallery_switch).performClick();
        dialog().findViewById(R.id.card_gallery).performClick();
        pickFromGallery(camera, photo("stage.jpg"));
        com.yalantis.ucrop.UCropActivity crop = open(camera, com.yalantis.ucrop.UCropActivity.class);
        CaptureTest.clickOk(crop);
        // Passes the crop screen's result code and intent back to the camera screen as its
        // activity result.
        shadowOf(camera).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        PhotoActivity filters = open(camera, PhotoActivity.class);
        // save(filters) finishes the filter screen, which then starts the item form.
        save(filters);
        com.torletor.firstfate.talent.TalentAddItemActivity item = open(filters, com.torletor.firstfate.talent.TalentAddItemActivity.class);
        type(item, R.id.textTitle, "On stage");
        type(item, R.id.textDescription, "Summer gigs à Paris, été après été, café crème et déjà vu chez Noël");
        type(item, R.id.text_caption, "First gig #live");
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false); // Robolectric filters on the main thread, where a geocoder's answer can't arrive
        type(item, R.id.mAutocompleteView, "Paris");
        item.findViewById(R.id.lay_share).performClick();
        // Sharing starts the home activity.
        assertEquals(FragmentChangeActivity.class.getName(), started(item).getComponent().getClassName());
        JSONObject stored = server.store.table("talent_items").first("message", "First gig #live");
        assertEquals(bob.getString("id"), stored.getString("user_id"));
        assertEquals(id("talents", "title", "Guitar"), stored.getString("talent_id"));
        // The portfolio the item points to carries the title typed on the form.
        assertEquals("On stage", server.store.table("portfolios").get(stored.getString("portfolio_id")).getString("title"));
        assertEquals("Paris", stored.getString("location"));
        assertTrue(stored.getString("filename").startsWith(server.url() + "files/"));
        // A second form is built from the first form's intent, so it starts with the same photo.
        com.torletor.firstfate.talent.TalentAddItemActivity again = Robolectric.buildActivity(com.torletor.firstfate.talent.TalentAddItemActivity.class, item.getIntent()).setup().get();
        type(again, R.id.textTitle, "Backstage");
        type(again, R.id.textDescription, "Winter gigs");
        type(again, R.id.text_caption, "Second gig");
        again.findViewById(R.id.lay_share).performClick();
        started(again);
        // The second item's file name also points under the server's files path, so its file was
        // uploaded too.
        assertTrue(server.store.table("talent_items").first("message", "Second gig").getString("filename").startsWith(server.url() + "files/"));
    }

    /**
     * Alice posts a work from her works page in four steps: Art, its first sub-category, the third
     * country in the spinner, a description and a gallery photo. The stored work carries those ids
     * and the chosen country as its location.
     */
    @Test
    public void postAWork() throws Exception {
        signIn("alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TalentMainActivity main = talentMain();
        drawer(main, 8);
        shown(main).getView().findViewById(R.id.txtAdd).performClick();
        com.torletor.firstfate.talent.TalentAddWork steps = open(main, com.torletor.firstfate.talent.TalentAddWork.class);
        RecyclerView primary = steps.findViewById(R.id.primary_recycleview), secondary = steps.findViewById(R.id.secondary_recycleview);
        android.widget.Spinner countries = steps.findViewById(R.id.spinner_country);
        // The country spinner fills asynchronously; more than two entries are needed for
        // setSelection(2).
        waitFor(() -> primary.getAdapter().getItemCount() == 6 && countries.getAdapter() != null && countries.getAdapter().getCount() > 2);
        // Art is row 1 and is stored as primary category "2"; its sub-category row 0 is stored as
        // "21".
        row(primary, 1).findViewById(R.id.imageView).performClick();
        steps.findViewById(R.id.button_next_0).performClick();
        waitFor(() -> secondary.getAdapter().getItemCount() == 2);
        row(secondary, 0).findViewById(R.id.imageView).performClick();
        steps.findViewById(R.id.button_next_1).performClick();
        countries.setSelection(2);
        type(steps, R.id.textDescription, "Need a mural for a cafe");
        steps.findViewById(R.id.upload_image).performClick();
        // The upload button opens a dialog whose gallery card brings up the picker sheet.
        dialog().findViewById(R.id.card_gallery).performClick();
        pickFromGallery(steps, photo("wall.jpg"));
        steps.findViewById(R.id.button_next_2).performClick();
        steps.findViewById(R.id.button_next_3).performClick();
        waitFor(() -> server.store.table("works").first("message", "Need a mural for a cafe") != null);
        JSONObject work = server.store.table("works").first("message", "Need a mural for a cafe");
        assertEquals("2", work.getString("primary_category"));
        assertEquals("21", work.getString("secondary_category"));
        // The location stored is the selected spinner item's text.
        assertEquals(countries.getSelectedItem().toString(), work.getString("location"));
        // After the last step the work screen starts TalentMainActivity.
        assertEquals(TalentMainActivity.class.getName(), started(steps).getComponent().getClassName());
    }
}
