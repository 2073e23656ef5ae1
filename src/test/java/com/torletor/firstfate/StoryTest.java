/*
 * Drives the story screens end to end against the test server shared by the class. Helpers create
 * stories through the API, open StoriesActivity once its list matches the server's count, fetch a
 * card by adapter position, tap popup menu items and write small JPEGs that stand for shared
 * photos. Each test seeds members and stories, acts on real views, then checks the server's
 * "stories" and "marks" tables, toasts or the next started Intent. Since rows from other tests
 * stay on the server, counts are read with visible() instead of being assumed. storage() runs the
 * camera setup before every test.
 */
package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torletor.firstfate.story.DetailStory;
import com.torletor.firstfate.story.StoriesActivity;
import com.torletor.firstfate.story.StoryTagPeopleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browse, read, like, hide, delete, report, recommend and create stories. */
public class StoryTest extends ServerTest {

    /** Shares a story of two pages as the given member; returns the stored story. */
    static JSONObject story(JSONObject owner, String title) throws Exception {
        // The two comma-joined file URLs are what later yields a two-page story:
        // browseAndReadStories expects a list of two pages.
        call("add_story_item", "memberKey", owner.getString("memberKey"), "title", title, "message", title + " text",
                "file_url", server.url() + "files/a.jpg," + server.url() + "files/b.jpg", "is_post", "0", "post_type", "story",
                "visibility", "public", "category", "Travel", "is_video", "0");
        // Found by title, so each test uses titles no other test in the class uses.
        return server.store.table("stories").first("title", title);
    }

    /** The stories the viewer may see now (other tests' stories too: the server lives as long as the class). */
    static int visible(JSONObject viewer) throws Exception {
        // The same query whose count stories() compares the list screen's adapter against.
        return call("get_stories_item_list", "memberKey", viewer.getString("memberKey"), "page", "1", "page_num", "10").getJSONArray("stories_list").length();
    }

    /** The story list as Explore opens it, once the first page is shown. */
    static StoriesActivity stories(JSONObject viewer) throws Exception {
        // Read before the screen opens, so the wait compares the adapter with the server's answer
        // at that moment.
        int count = visible(viewer);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("post_type", "1");
        StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
        // Both parts are needed: the item count alone does not mean a card has been laid out for
        // card() or for clicks.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == count && activity.recyclerView.getChildCount() > 0);
        return activity;
    }

    static View card(StoriesActivity activity, int position) throws Exception {
        // RecyclerView binds holders only near the visible area, so it scrolls first, then waits
        // until the holder for that position exists.
        activity.recyclerView.scrollToPosition(position);
        waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an item of the open popup menu, as a tap on it would. */
    static void menu(int id) throws Exception {
        // A condition that always holds, so this call only gives pending work a turn before the
        // popup's window is searched.
        waitFor(() -> true);
        // WindowManagerGlobal is a hidden framework class, reached by reflection to list the root
        // view of every attached window, the popup's included.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        @SuppressWarnings("unchecked")
        List<View> roots = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        // Iterates over a copy, so the loop is not walking the live window list while a click
        // changes it.
        for (View root : new ArrayList<>(roots)) {
            ListView list = find(root);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                    // Clicks with no row view and the item id as the row id, then stops at the
                    // first match.
                    list.performItemClick(null, i, id);
                    return;
                }
        }
        // No window held a menu list with an item of that id.
        throw new AssertionError("no menu");
    }

    static ListView find(View v) {
        // A ListView counts as the popup's list only when its first adapter item is a MenuItem;
        // the depth-first search returns the first such list.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof android.view.MenuItem) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The device's storage and permissions, as the camera tests set them. */
    @org.junit.Before
    public void storage() throws Exception {
        // Reuses CaptureTest's camera() setup by creating an instance of that test.
        new CaptureTest().camera();
    }

    @Test
    public void browseAndReadStories() throws Exception {
        JSONObject ann = member("ann");
        story(ann, "Lisbon trip");
        story(ann, "Harbour walk");
        StoriesActivity activity = stories(signIn("bea"));
        // The story shared second is expected on the first card, together with its owner's display
        // name.
        assertTrue(shows(card(activity, 0), "Harbour walk"));
        assertTrue(shows(card(activity, 0), "Firstann Last"));
        type(activity, R.id.search_txt, "Lisbon");
        // Typing "Lisbon" narrows the list to the one matching story.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 1 && activity.recyclerView.getChildCount() > 0);
        View lisbon = card(activity, 0);
        assertTrue(shows(lisbon, "Lisbon trip"));
        lisbon.findViewById(R.id.thumbnail).performClick();
        // A one-element array lets the lambda keep the Intent it found, since lambdas capture only
        // effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(activity)) != null);
        Intent read = started[0];
        assertEquals(DetailStory.class.getName(), read.getComponent().getClassName());
        // Two pages, from the two file URLs story() sent.
        assertEquals(2, read.getStringArrayListExtra("list").size());
        // Opening the story from its card is expected to count exactly one view on the server.
        assertEquals("1", server.store.table("stories").first("title", "Lisbon trip").getString("view_count"));
        DetailStory book = Robolectric.buildActivity(DetailStory.class, read).setup().get();
        assertTrue(((android.view.ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0) instanceof com.torletor.firstfate.story.PageFlipView);
        // selectedPaths is static and is expected to hold one path per page of the book just
        // opened.
        assertEquals(2, com.torletor.firstfate.story.StoryImageCache.selectedPaths.size());

        // A notification names only the story: the book loads its pages from the server.
        Intent note = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailStory.class).putExtra("post_id", read.getStringExtra("post_id"));
        final DetailStory fromNote;
        // The activity is built and touched while this thread holds the store's monitor, and the
        // wait below runs only after it is released. With DOWN = 0, MOVE = 2 and UP = 1, the
        // touches land at x = 100, 140 and 120.
        synchronized (server.store) {
            fromNote = Robolectric.buildActivity(DetailStory.class, note).setup().get();
            // A touch while the pages are still on their way does nothing.
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP})
                fromNote.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 100 + action * 20, 100, 0));
        }
        // Passes once the pages from the server are in storyFiles and the page-flip view has
        // replaced the content root's first child.
        waitFor(() -> fromNote.storyFiles != null && fromNote.storyFiles.size() == 2
                && ((android.view.ViewGroup) fromNote.findViewById(android.R.id.content)).getChildAt(0) instanceof com.torletor.firstfate.story.PageFlipView);
    }

    @Test
    public void likeHideAndUndo() throws Exception {
        JSONObject cid = member("cid");
        JSONObject first = story(cid, "Morning run");
        story(cid, "Evening swim");
        JSONObject dee = signIn("dee");
        StoriesActivity activity = stories(dee);
        // Counted after the screen is open, so the hide and undo below compare against this
        // figure.
        int count = visible(dee);
        View swim = card(activity, 0);
        // The first card is "Evening swim", the newer of cid's two stories.
        swim.findViewById(R.id.likedImageView).performClick();
        // The card is fetched again because rebinding may give position 0 a different view; it
        // then has to show a like count of 1.
        waitFor(() -> shows(card(activity, 0), "1"));
        // The liked story heads dee's favourites, and the server also counts one like for it.
        assertEquals("1", call("get_stories_item_list", "memberKey", dee.getString("memberKey"), "story_type", "My Favorites")
                .getJSONArray("stories_list").getJSONObject(0).getString("likes_count"));

        // Calls the swipe callback directly with a left swipe on position 1, where "Morning run"
        // sits below the newer story.
        activity.onSwiped(activity.recyclerView.getChildViewHolder(card(activity, 1)), ItemTouchHelper.LEFT, 1);
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == count - 1);
        // The hide is kept on the server as one "story_hide" mark for that story.
        assertEquals(1, hidden(first));
        waitFor(() -> shows(activity.getWindow().getDecorView(), "UNDO"));
        click(activity.getWindow().getDecorView(), "UNDO");
        // Undo has to restore both the list count and the server, where the mark is removed.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == count && hidden(first) == 0);
        assertTrue(shows(card(activity, 1), first.getString("title")));
    }

    static long hidden(JSONObject story) {
        // Counts the marks for this story's id whose kind is "story_hide"; optString gives "" for
        // a missing field, so such rows never match.
        return server.store.table("marks").where("item_id", story.optString("id")).stream().filter(m -> m.optString("kind").equals("story_hide")).count();
    }

    static boolean click(View view, String text) {
        // Depth-first: the first TextView whose text matches exactly is clicked, and its
        // performClick result is returned. A false result lets the search go on to later siblings.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void deleteMyStoryAndReportAnother() throws Exception {
        JSONObject eve = member("eve");
        story(eve, "Eve's garden");
        JSONObject fin = signIn("fin");
        story(fin, "Fin's boat");
        StoriesActivity activity = stories(fin);
        int count = visible(fin);
        // fin's own story is the newest, so it is on the first card; a long press on it is
        // expected to open a confirm dialog.
        card(activity, 0).findViewById(R.id.card_view).performLongClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The story is gone from both the server and the list.
        waitFor(() -> server.store.table("stories").first("title", "Fin's boat") == null && activity.recyclerView.getAdapter().getItemCount() == count - 1);

        // With fin's story deleted, the first card now holds a story fin does not own.
        card(activity, 0).findViewById(R.id.overflow).performClick();
        // Reporting goes through the menu item whose id is action_play_next.
        menu(R.id.action_play_next);
        // The reported story also leaves the list, two below the starting count.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == count - 2);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "Thank you for your report"));
        // One "story_report" mark in the whole table, so no other test in this class reports a
        // story.
        assertEquals(1, server.store.table("marks").where("kind", "story_report").size());
        // A report hides the story for the reporter only; the row stays on the server.
        assertNotNull(server.store.table("stories").first("title", "Eve's garden"));
    }

    @Test
    public void recommendAStoryToPeople() throws Exception {
        JSONObject gus = member("gus");
        JSONObject hal = member("hal");
        JSONObject ida = signIn("ida");
        // ida follows both members, and the tag screen below is expected to list exactly two
        // people.
        call("set_follow", "memberKey", ida.getString("memberKey"), "user_id", gus.getJSONObject("userInfo").getString("id"));
        call("set_follow", "memberKey", ida.getString("memberKey"), "user_id", hal.getJSONObject("userInfo").getString("id"));
        story(gus, "Gus's hike");
        story(hal, "Hal's band");
        StoriesActivity activity = stories(ida);
        // Position 1 holds "Gus's hike", since "Hal's band" was shared later.
        card(activity, 1).findViewById(R.id.overflow).performClick();
        // Recommending goes through the item whose id is action_add_favourite.
        menu(R.id.action_add_favourite);
        Intent tag = next(activity);
        assertEquals(StoryTagPeopleActivity.class.getName(), tag.getComponent().getClassName());
        StoryTagPeopleActivity people = Robolectric.buildActivity(StoryTagPeopleActivity.class, tag).setup().get();
        ListView list = people.findViewById(R.id.listview_tagpeople);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView with a null view builds a new row each time; each checkbox is clicked once, so
        // both people are ticked.
        for (int i = 0; i < 2; i++) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox).performClick();
        people.findViewById(R.id.img_submit).performClick();
        waitFor(() -> shows(people.getWindow().getDecorView(), "Story recommended"));
        // Summed over both members, so the check holds whichever order the two people are listed
        // in.
        assertEquals(2, call("get_stories_item_list", "memberKey", hal.getString("memberKey"), "story_type", "Referred by Friends").getJSONArray("stories_list").length()
                + call("get_stories_item_list", "memberKey", gus.getString("memberKey"), "story_type", "Referred by Friends").getJSONArray("stories_list").length());
    }

    @Test
    public void anUntickedPersonIsNotRecommendedTheStory() throws Exception {
        JSONObject pat = member("pat");
        JSONObject ray = member("ray");
        JSONObject sue = signIn("sue");
        call("set_follow", "memberKey", sue.getString("memberKey"), "user_id", pat.getJSONObject("userInfo").getString("id"));
        call("set_follow", "memberKey", sue.getString("memberKey"), "user_id", ray.getJSONObject("userInfo").getString("id"));
        // tom is not followed by sue, so he is not among the two people listed.
        story(member("tom"), "Tom's kite");
        StoriesActivity activity = stories(sue);
        card(activity, 0).findViewById(R.id.overflow).performClick();
        menu(R.id.action_add_favourite);
        StoryTagPeopleActivity people = Robolectric.buildActivity(StoryTagPeopleActivity.class, next(activity)).setup().get();
        ListView list = people.findViewById(R.id.listview_tagpeople);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The first row's checkbox is kept so the same view can be clicked twice below.
        View first = list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox);
        // Ticks the second person; the first is then ticked and unticked again.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
        first.performClick();
        first.performClick();
        people.findViewById(R.id.img_submit).performClick();
        waitFor(() -> shows(people.getWindow().getDecorView(), "Story recommended"));
        // Only the second person is left ticked, so the two lists hold one story between them.
        assertEquals(1, call("get_stories_item_list", "memberKey", pat.getString("memberKey"), "story_type", "Referred by Friends").getJSONArray("stories_list").length()
                + call("get_stories_item_list", "memberKey", ray.getString("memberKey"), "story_type", "Referred by Friends").getJSONArray("stories_list").length());
    }

    @Test
    public void searchFindingNothingShowsAnEmptyList() throws Exception {
        JSONObject jo = member("jo");
        story(jo, "Quiet lake");
        story(jo, "Busy street");
        JSONObject kim = signIn("kim");
        StoriesActivity activity = stories(kim);
        // A two-letter query is expected to leave the list at the full visible count.
        type(activity, R.id.search_txt, "zz");
        waitFor(() -> true);
        assertEquals(visible(kim), activity.recyclerView.getAdapter().getItemCount());
        // A query that matches no title empties the list.
        type(activity, R.id.search_txt, "volcano");
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 0);
        assertFalse(shows(activity.getWindow().getDecorView(), "Quiet lake"));
    }

    /** Writes a small photo into the app's cache, as another app would share it. */
    static android.net.Uri photo(String name, int color) throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 40 by 30 bitmap filled with one colour, so photos of different colours give different
        // files.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            // Saved as JPEG at quality 90; reusing a name overwrites the earlier file in the cache
            // directory.
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return android.net.Uri.fromFile(f);
    }

    @Test
    public void createAStoryFromSharedPhotos() throws Exception {
        JSONObject lea = signIn("lea");
        // Two photos in EXTRA_STREAM, as a gallery sends them with ACTION_SEND_MULTIPLE.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(List.of(photo("one.jpg", android.graphics.Color.RED), photo("two.jpg", android.graphics.Color.BLUE))));
        // setClass directs the share Intent to ShareGallayActivity itself.
        ShareGallayActivity share = Robolectric.buildActivity(ShareGallayActivity.class, send.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShareGallayActivity.class)).setup().get();
        waitFor(() -> true);
        // The chooser dialog's card_story entry picks a story.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.card_story).performClick();
        Intent bulk = next(share);
        assertEquals(com.torletor.firstfate.story.PhotoBulkActivity.class.getName(), bulk.getComponent().getClassName());
        com.torletor.firstfate.story.PhotoBulkActivity filters = Robolectric.buildActivity(com.torletor.firstfate.story.PhotoBulkActivity.class, bulk).setup().get();
        Intent[] started = new Intent[1];
        android.widget.ImageView preview = filters.findViewById(R.id.image_preview);
        android.graphics.Bitmap[] shown = new android.graphics.Bitmap[1];
        for (int i = 0; i < 2; i++) {
            // Save once each photo shows; the first Save is tapped twice, the second tap while the first save runs.
            waitFor(() -> preview.getDrawable() != null && ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap() != shown[0]);
            // shown[0] starts null, so the first wait needs only a drawable; the later round waits
            // for a different bitmap, the second photo.
            shown[0] = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
            org.robolectric.Shadows.shadowOf(filters).clickMenuItem(R.id.action_save);
            if (i == 0) org.robolectric.Shadows.shadowOf(filters).clickMenuItem(R.id.action_save);
        }
        // Screens started earlier in the test share the queue: wait for the publishing screen.
        waitFor(() -> (started[0] = next(filters)) != null && started[0].getComponent().getClassName().endsWith("StoryShareActivity"));
        // The publishing screen gets one comma-joined path per saved photo, and the two paths must
        // differ.
        String[] pages = started[0].getStringExtra("filePath").split(",");
        assertEquals(2, pages.length);
        assertFalse(pages[0].equals(pages[1]));
        // An earlier publishing screen left two uploaded photos behind.
        com.torletor.firstfate.story.StoryShareActivity.uploadedUrlsByIndex.put(0, "https://old.example/a.jpg");
        com.torletor.firstfate.story.StoryShareActivity.uploadedUrlsByIndex.put(1, "https://old.example/b.jpg");
        com.torletor.firstfate.story.StoryShareActivity publish = Robolectric.buildActivity(com.torletor.firstfate.story.StoryShareActivity.class, started[0]).setup().get();
        android.widget.Spinner category = publish.findViewById(R.id.spinner_story);
        // More than two categories have to be present for index 2 to exist.
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() > 2);
        category.setSelection(2);
        type(publish, R.id.textTitle, "Red and blue");
        type(publish, R.id.text_caption, "Two colours");
        publish.findViewById(R.id.lay_share).performClick();
        // A second tap while the photos are still uploading.
        publish.findViewById(R.id.lay_share).performClick();
        waitFor(() -> (started[0] = next(publish)) != null);
        assertEquals(FragmentChangeActivity.class.getName(), started[0].getComponent().getClassName());
        // The story is sent once.
        settle(2000);
        assertEquals(1, server.store.table("stories").where("title", "Red and blue").size());
        JSONObject stored = server.store.table("stories").first("title", "Red and blue");
        // The story belongs to the signed-in member lea.
        assertEquals(lea.getString("id"), stored.getString("user_id"));
        // The category stored is the text of the entry chosen in the spinner.
        assertEquals(category.getAdapter().getItem(2), stored.getString("category"));
        assertEquals(2, stored.getString("filename").split(",").length);
        assertFalse(stored.getString("filename").contains("old.example"));
        assertEquals("Two colours", stored.getString("message"));
    }

    @Test
    public void aTurnedPhotoEditorKeepsItsPhotoAndFilters() throws Exception {
        // One cyan photo is passed as the "multiple" extra, with the extras "e1" = 2 and post_type
        // "common".
        Intent bulk = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.torletor.firstfate.story.PhotoBulkActivity.class)
                .putExtra("e1", 2).putExtra("post_type", "common")
                .putParcelableArrayListExtra("multiple", new ArrayList<>(List.of(photo("five.jpg", android.graphics.Color.CYAN))));
        org.robolectric.android.controller.ActivityController<com.torletor.firstfate.story.PhotoBulkActivity> editor =
                Robolectric.buildActivity(com.torletor.firstfate.story.PhotoBulkActivity.class, bulk).setup();
        waitFor(() -> ((android.widget.ImageView) editor.get().findViewById(R.id.image_preview)).getDrawable() != null);
        // Turning the device builds the screen again from its saved state.
        com.torletor.firstfate.story.PhotoBulkActivity turned = editor.recreate().get();
        android.widget.ImageView preview = turned.findViewById(R.id.image_preview);
        RecyclerView strip = find(turned.findViewById(R.id.viewpager), RecyclerView.class);
        // The filter strip is expected to offer six items once the screen is built again.
        waitFor(() -> preview.getDrawable() != null && strip.getAdapter().getItemCount() == 6 && strip.getChildCount() > 0);
        android.graphics.Bitmap photo = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        strip.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        // Tapping the first thumbnail applies a filter, so the preview shows a different bitmap.
        assertFalse(photo == ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap());
        org.robolectric.Shadows.shadowOf(turned).clickMenuItem(R.id.action_save);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(turned)) != null && started[0].getComponent().getClassName().endsWith("StoryShareActivity"));
        // One photo in, so the publishing screen receives one path.
        assertEquals(1, started[0].getStringExtra("filePath").split(",").length);
    }

    @Test
    public void backInTheShareChooserClosesTheScreen() throws Exception {
        signIn("una");
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(List.of(photo("four.jpg", android.graphics.Color.YELLOW))));
        ShareGallayActivity share = Robolectric.buildActivity(ShareGallayActivity.class, send.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShareGallayActivity.class)).setup().get();
        waitFor(() -> true);
        // The neutral button of the share chooser acts as Back here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> true);
        assertTrue(share.isFinishing());
    }

    @Test
    public void storyTitlesAreCheckedAsTyped() throws Exception {
        JSONObject max = signIn("max");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.torletor.firstfate.story.StoryShareActivity.class)
                .putExtra("filePath", photo("three.jpg", android.graphics.Color.GREEN).getPath()).putExtra("type", "image").putExtra("post_type", "story");
        com.torletor.firstfate.story.StoryShareActivity publish = Robolectric.buildActivity(com.torletor.firstfate.story.StoryShareActivity.class, intent).setup().get();
        // With no title typed, sharing is refused with a toast and no screen is started.
        publish.findViewById(R.id.lay_share).performClick();
        assertEquals("Oops. Story Title is a bit too short..we guess..", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(publish));
        // Accented letters count once each, not as the escapes sent for them.
        type(publish, R.id.textTitle, "Été à Zürich, café crème");
        publish.findViewById(R.id.lay_share).performClick();
        waitFor(() -> next(publish) != null);
        // The accented title was accepted, and exactly one story is stored for max.
        assertEquals(1, server.store.table("stories").where("user_id", max.getString("id")).size());
    }

    @Test
    public void aPhotoDeletedAfterAFailedUploadIsNotSent() throws Exception {
        signIn("wyn");
        // Three photos, shared in the order red, green, blue.
        String red = photo("six.jpg", android.graphics.Color.RED).getPath(), green = photo("seven.jpg", android.graphics.Color.GREEN).getPath();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.torletor.firstfate.story.StoryShareActivity.class)
                .putExtra("filePath", red + "," + green + "," + photo("eight.jpg", android.graphics.Color.BLUE).getPath()).putExtra("type", "image").putExtra("post_type", "story");
        com.torletor.firstfate.story.StoryShareActivity publish = Robolectric.buildActivity(com.torletor.firstfate.story.StoryShareActivity.class, intent).setup().get();
        type(publish, R.id.textTitle, "Three colours");
        // The green photo cannot be read while it uploads, so only its upload fails.
        new java.io.File(green).delete();
        publish.findViewById(R.id.lay_share).performClick();
        // The toast for the third of three uploads means the first share has tried every photo.
        waitFor(() -> "Uploading Image 3 of 3".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Index 0 is the red photo, the first in filePath.
        String redUrl = com.torletor.firstfate.story.StoryShareActivity.uploadedUrlsByIndex.get(0);
        // The green photo is readable again; the red one is deleted, then the story is shared again.
        photo("seven.jpg", android.graphics.Color.GREEN);
        android.widget.GridView grid = publish.findViewById(R.id.gridview_android_example);
        // Long-pressing grid item 0, the red photo, opens a dialog whose positive button deletes
        // it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        publish.findViewById(R.id.lay_share).performClick();
        waitFor(() -> next(publish) != null);
        String pages = server.store.table("stories").first("title", "Three colours").getString("filename");
        // Two pages remain, and the red photo's earlier upload is not among them.
        assertEquals(2, pages.split(",").length);
        assertFalse(pages.contains(redUrl));
    }

    @Test
    public void anExpiredSessionShowsTheServersMessage() throws Exception {
        JSONObject ned = member("ned");
        story(ned, "Old news");
        JSONObject ola = signIn("ola");
        StoriesActivity activity = stories(ola);
        // member("ola") is called again after the screen has taken ola's key, and the like below
        // is expected to meet "session expired".
        member("ola");
        card(activity, 0).findViewById(R.id.likedImageView).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), "session expired"));
        // No "story_like" mark was stored for the liked story.
        assertEquals(0, server.store.table("marks").where("kind", "story_like").stream()
                .filter(m -> m.optString("item_id").equals(server.store.table("stories").first("title", "Old news").optString("id"))).count());
    }
}
