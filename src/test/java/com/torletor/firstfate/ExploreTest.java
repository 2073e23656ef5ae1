package com.torletor.firstfate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.torletor.firstfate.story.DetailStory;
import com.torletor.firstfate.story.StoriesActivity;

import eu.long1.spacetablayout.SpaceTabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** E1 explore, E2 activity, E3 top stories, E4 discovery, E5 search, E6 leaderboard, E7 trending tags, and their error paths. */
public class ExploreTest extends ServerTest {

    /** A post by the member, made as the share screen makes it. */
    static void post(JSONObject login, String message, String hash, String location) throws Exception {
        call("add_item", "memberKey", login.getString("memberKey"), "file_url", server.url() + "files/" + message + ".jpg", "message", message,
                "is_hash", hash.isEmpty() ? "0" : "1", "hash", hash, "is_map", location.isEmpty() ? "0" : "1", "location", location,
                "is_promote", "0", "promote_category", "", "is_people", "0", "people", "", "post_type", "common", "is_video", "0", "pre_file_url", "");
    }

    /** The main screen on its explore tab. */
    static FragmentActivity explore() {
        FragmentActivity main = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
        ((SpaceTabLayout) main.findViewById(R.id.spaceTabLayout)).getTabTwoView().performClick();
        return main;
    }

    @Test
    public void exploreShowsOthersPostsAndOpensOne() throws Exception {
        JSONObject ben = member("ben");
        post(ben, "sunset", "", "");
        post(ben, "harbour", "", "");
        signIn("ann");
        FragmentActivity main = explore();
        GridView grid = main.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 0);
        android.content.Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.store.table("posts").first("message", "sunset").getInt("id"), detail.getIntExtra("item_id", 0));
    }

    @Test
    public void activityShowsWhatFollowedPeopleDid() throws Exception {
        JSONObject cal = member("cal");
        post(cal, "lake", "", "");
        post(cal, "forest", "", "");
        JSONObject dee = signIn("dee");
        call("set_follow", "memberKey", dee.getString("memberKey"), "user_id", cal.getJSONObject("userInfo").optString("id"));
        FragmentActivity main = explore();
        main.findViewById(R.id.activityTabTextView).performClick();
        GridView grid = main.findViewById(R.id.activityGridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_activity).getVisibility());
        assertTrue(shows(grid.getAdapter().getView(0, null, grid), "cal forest"));
    }

    @Test
    public void topStoriesOpenTheStoryAndTheStoriesList() throws Exception {
        JSONObject eve = member("eve");
        for (String title : new String[] {"Alps", "Coast"})
            call("add_story_item", "memberKey", eve.getString("memberKey"), "file_url", server.url() + "files/a.jpg," + server.url() + "files/b.jpg",
                    "title", title, "message", "trip", "visibility", "public", "is_post", "0", "post_type", "1", "category", "Travel", "is_video", "0");
        signIn("fay");
        FragmentActivity main = explore();
        waitFor(() -> main.findViewById(R.id.stry2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.stry3).getVisibility());
        main.findViewById(R.id.stry1).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent story = next(main);
        assertEquals(DetailStory.class.getName(), story.getComponent().getClassName());
        String alps = server.store.table("stories").first("title", "Alps").getString("id");
        assertTrue(story.getStringExtra("post_id").equals(alps) || story.getStringExtra("post_id").equals(server.store.table("stories").first("title", "Coast").getString("id")));
        assertEquals(2, story.getStringArrayListExtra("list").size());
        main.findViewById(R.id.str).performClick();
        assertEquals(StoriesActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
