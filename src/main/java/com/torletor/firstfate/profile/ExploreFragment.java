/*
 * Shows two paged grids, explore posts and activity items, fetched from the app server, above a
 * row of up to ten story thumbnails. onActivityCreated binds the views, starts LoadStoriesTask for
 * the thumbnails and loads the first explore page. After that, the tab listeners, onRefresh and
 * onScroll call loadExplorePosts or loadActivities, chosen by exploreMode. The paging fields
 * loaded, pageTriggered, maxScrollItem and the static page are shared between those callers and
 * the network callbacks, and onScroll does nothing while loaded is false. Tapping a thumbnail runs
 * OpenStoryTask, which fetches that story's file list and opens DetailStory.
 */
package com.torletor.firstfate.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.DetailActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.Lookie.ActivityItem;
import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.WheelMainActivity;
import com.torletor.firstfate.story.DetailStory;
import com.torletor.firstfate.story.StoriesActivity;
import com.torletor.firstfate.story.StoryItem;

import adapter.ExploreAdapter;
import untils.ApiClient;
import app.http.ResponseData;
import model2.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * The fragment is its own listener three times over: onClick serves the ten story thumbnails,
 * onRefresh serves both swipe layouts, and onScroll serves both grids, with exploreMode telling
 * the shared handlers which tab is active.
 */
public class ExploreFragment extends MediaPickerFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    RelativeLayout layoutNoMore;
    RelativeLayout layoutActivity;

    RelativeLayout storyLayout;
    RelativeLayout luckLayout;
    GridView exploreGrid;
    GridView activityGrid;
    TextView exploreTab;
    TextView activityTab;
    TextView globalTab;
    SwipeRefreshLayout exploreRefresh;
    SwipeRefreshLayout activityRefresh;
    ProgressWheel progressWheel;
    ExploreAdapter exploreAdapter;
    ActivityAdapter activityAdapter;
    Media currentPost;
    ActivityItem currentActivity;
    Boolean isLoading;
    /**
     * Kept in thumbnail order, so stories.get(i) is the story drawn in storyImages[i];
     * LoadStoriesTask clears and refills it as a whole.
     */
    private ArrayList<StoryItem> stories = new ArrayList<>();
    /**
     * The same list object is handed to ExploreAdapter in refreshAdapter, so it is only ever
     * cleared or appended to in place, never replaced, or the grid would keep showing the old
     * list.
     */
    private ArrayList<Media> posts = new ArrayList<>();
    /**
     * Unlike posts, this field is replaced by the tab listeners, which is why loadActivities
     * passes it to activityAdapter.setItems after every page.
     */
    private ArrayList<ActivityItem> activities = new ArrayList<>();
    /**
     * pageTriggered and maxScrollItem let onScroll advance page at most once per growth of the
     * grid's item count.
     */
    protected boolean pageTriggered = true;
    protected boolean loaded = false;
    private int maxScrollItem = 0;
    /**
     * Zero-based page index; requests send page + 1. Being static, it is shared by every instance
     * of this fragment.
     */
    public static int page = 0;
    private int scrollOffset = 0;
    public DisplayImageOptions imageOptions = createImageOptions();
    /**
     * Ten fixed slots, matching the page_num of 10 asked for in fetchTopStoriesJson.
     */
    ImageView[] storyImages = new ImageView[10];
    /**
     * Filled by OpenStoryTask from the comma-separated filename field of the fetched story and
     * passed on to DetailStory.
     */
    public ArrayList<String> storyFiles = new ArrayList<>();

    /**
     * Starts true because onActivityCreated loads the explore tab first; the tab listeners flip
     * it.
     */
    boolean exploreMode = true;

    /**
     * Requests one page of 30 activity items for the member key kept in the app-named preferences,
     * sending pg + 1, so pg 0 asks for page 1. Parsed items are appended to activities and pushed
     * to activityAdapter.
     */
    public void loadActivities(int pg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_activity_list");
        params.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("search_key", "");
        params.put("page", String.valueOf(pg+1));
        params.put("page_num", "30");
        progressWheel.setVisibility(View.VISIBLE);
        // onScroll returns early while this is false; the callback sets it true only after an OK
        // response has been parsed.
        loaded = false;

        ApiClient.postJson("https://www.app-server.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // The progress wheel, refresh spinner and isLoading are reset before parsing, so
                // they clear on success, server error and exception alike.
                progressWheel.setVisibility(View.GONE);
                if (activityRefresh.isRefreshing())
                    activityRefresh.setRefreshing(false);
                isLoading = false;
                try {
                    JSONObject result = new JSONObject(response.getData());
                    if (result.getString("result").equalsIgnoreCase("OK")) {

                        JSONArray itemList = result.getJSONArray("list");
                        // Items are appended, not replaced; callers that want a fresh first page
                        // empty the list beforehand, as onRefresh and the tab listeners do.
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject json = (JSONObject) itemList.get(i);
                            currentActivity = new ActivityItem(json);
                            activities.add(currentActivity);
                        }

                        // The adapter is touched inside runOnUiThread so the grid change runs on
                        // the main thread whichever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            public  void run() {
                                activityAdapter.setItems(activities);
                                activityAdapter.notifyDataSetChanged();
                            }
                        });
                        loaded = true;
                    } else {
                        // A non-OK result shows the server's message and leaves loaded false.
                        showSnackbar(result.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbarResource(R.string.network_error);
                }
            }
        });
    }


    /**
     * Same flow as loadActivities but reads post_item_list into Media objects appended to posts.
     * Only notifyDataSetChanged is needed, since exploreAdapter was built over this same posts
     * list.
     */
    public void loadExplorePosts(int pg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_explore_item_list");
        params.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("search_key", "");
        params.put("page", String.valueOf(pg+1));
        params.put("page_num", "30");
        progressWheel.setVisibility(View.VISIBLE);
        loaded = false;

        ApiClient.postJson("https://www.app-server.example/app/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                progressWheel.setVisibility(View.GONE);
                if (exploreRefresh.isRefreshing())
                    exploreRefresh.setRefreshing(false);
                isLoading = false;
                try {
                    JSONObject result = new JSONObject(response.getData());
                    if (result.getString("result").equalsIgnoreCase("OK")) {

                        JSONArray itemList = result.getJSONArray("post_item_list");
                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject json = (JSONObject) itemList.get(i);
                            currentPost = new Media(json);
                            posts.add(currentPost);
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public  void run() {
                                exploreAdapter.notifyDataSetChanged();
                            }
                        });
                        loaded = true;
                    } else {
                        showSnackbar(result.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbarResource(R.string.network_error);
                }
            }
        });
    }

    /**
     * Blocking request for one page of 10 top stories, called from LoadStoriesTask.doInBackground.
     * On any exception it returns the string of an empty JSON object; LoadStoriesTask then fails
     * on getString("result"), catches the JSONException and shows nothing.
     */
    public String fetchTopStoriesJson(int page){
        JSONObject params=new JSONObject();
        JSONObject jObj=new JSONObject();
        try {
            SharedPreferences sh_prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            params.put("method", "get_top_stories_item_list");
            params.put("memberKey", sh_prefs.getString(PrefKeys.memberKeyPref, ""));
            params.put("page", page + 1);
            params.put("page_num", 10);
            String response=ApiClient.sendRequest(params);
            jObj = new JSONObject(response.trim());
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * Blocking request for one story by post_id, used by OpenStoryTask; like fetchTopStoriesJson
     * it returns an empty JSON object's string on any exception.
     */
    public String fetchStoryJson(String id){
        JSONObject params=new JSONObject();
        JSONObject jObj=new JSONObject();
        try {
            SharedPreferences sh_prefs=getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            params.put("method", "get_detailed_story");
            params.put("memberKey", sh_prefs.getString(PrefKeys.memberKeyPref,""));
            params.put("post_id", id);
            String response=ApiClient.sendRequest(params);
            jObj = new JSONObject(response.trim());
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * Binds a new ExploreAdapter over posts to the explore grid and sets loaded true whether or
     * not a request is still pending; any exception is swallowed.
     */
    public void refreshAdapter(){
        try {
            exploreAdapter=new ExploreAdapter(getActivity(),posts,imageOptions);
            exploreGrid.setAdapter(exploreAdapter);
            loaded=true;
        }catch (Exception e){}
    }

    /**
     * Restarts the current tab from its first page: paging state goes back to page 0, both lists
     * are emptied, and the active tab's loader runs with 0.
     */
    @Override
    public void onRefresh() {
        maxScrollItem = 0;
        page = 0;
        // loaded is set true here only when there was something to clear.
        if(posts.size() > 0 || activities.size() > 0) {
            posts.clear();
            activities.clear();
            loaded = true;
        }
        if (BaseActivity.isNetworkAvailable(getActivity())) {
            (exploreMode ? exploreRefresh : activityRefresh).setRefreshing(true);
            // Only the spinner of the visible tab is started.
            if (exploreMode)
                loadExplorePosts(0);
            else
                loadActivities(0);
        } else {
            // Offline, both spinners are stopped because either one may have started the swipe.
            activityRefresh.setRefreshing(false);
            exploreRefresh.setRefreshing(false);
            BaseActivity.showNetworkError(getActivity());
        }
        // Runs on both tabs and offline too, rebinding the explore grid to the now emptied posts
        // list.
        refreshAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentChangeActivity.isActive = true;
        exploreGrid = (GridView)getView().findViewById(R.id.gridview);
        activityGrid = (GridView)getView().findViewById(R.id.activityGridview);
        layoutNoMore = (RelativeLayout)getView().findViewById(R.id.lay_nomore);
        layoutActivity = (RelativeLayout)getView().findViewById(R.id.lay_activity);

        storyLayout=(RelativeLayout)getView().findViewById(R.id.str);

        exploreTab=(TextView)getView().findViewById(R.id.exploreTabTextView);
        activityTab=(TextView)getView().findViewById(R.id.activityTabTextView);

        storyImages[0]=(ImageView)getView().findViewById(R.id.stry1);
        storyImages[1]=(ImageView)getView().findViewById(R.id.stry2);
        storyImages[2]=(ImageView)getView().findViewById(R.id.stry3);
        storyImages[3]=(ImageView)getView().findViewById(R.id.stry4);
        storyImages[4]=(ImageView)getView().findViewById(R.id.stry5);
        storyImages[5]=(ImageView)getView().findViewById(R.id.stry6);
        storyImages[6]=(ImageView)getView().findViewById(R.id.stry7);
        storyImages[7]=(ImageView)getView().findViewById(R.id.stry8);
        storyImages[8]=(ImageView)getView().findViewById(R.id.stry9);
        storyImages[9]=(ImageView)getView().findViewById(R.id.stry10);

        // Every slot starts hidden; LoadStoriesTask shows only as many slots as stories returned,
        // so a slot can only be tapped once its story exists.
        for(int i=0;i<10;++i) {
            storyImages[i].setVisibility(View.GONE);
            storyImages[i].setOnClickListener(this);
        }

        // Fetches the first page of stories off the main thread.
        new LoadStoriesTask().execute(0);

        // Starts empty; loadActivities fills it once the activity tab is chosen or refreshed.
        activityAdapter = new ActivityAdapter(getActivity());
        activityGrid.setAdapter(activityAdapter);

        luckLayout=(RelativeLayout)getView().findViewById(R.id.luck);

        exploreTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs resets all paging state and starts again from page 0 with empty
                // lists; posts is emptied in place, as the grid's adapter holds it.
                loaded = false;
                pageTriggered = true;
                maxScrollItem = 0;
                page = 0;
                scrollOffset = 0;
                activities = new ArrayList<>();
                posts.clear();
                exploreAdapter.notifyDataSetChanged();
                exploreMode = true;
                exploreTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.discovery_detail_deselect_color));
                activityTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                layoutActivity.setVisibility(View.GONE);
                layoutNoMore.setVisibility(View.VISIBLE);
                loadExplorePosts(page);
            }
        });
        activityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loaded = false;
                pageTriggered = true;
                maxScrollItem = 0;
                page = 0;
                scrollOffset = 0;
                activities = new ArrayList<>();
                posts.clear();
                exploreAdapter.notifyDataSetChanged();
                // Switching exploreMode here makes later onRefresh and onScroll calls page
                // activities instead of posts.
                exploreMode = false;
                exploreTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                activityTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.discovery_detail_deselect_color));
                // The two layouts are shown the other way round from the explore tab listener.
                layoutActivity.setVisibility(View.VISIBLE);
                layoutNoMore.setVisibility(View.GONE);
                loadActivities(page);
            }
        });

        // The wheel and both refresh layouts are bound before the first loadExplorePosts below,
        // because that method and its callback use them.
        progressWheel=(ProgressWheel)getView().findViewById(R.id.progress);

        exploreRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        exploreRefresh.setOnRefreshListener(this);

        activityRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer2);
        activityRefresh.setOnRefreshListener(this);


        globalTab=(TextView)getView().findViewById(R.id.globaltextView);

        if(BaseActivity.isNetworkAvailable(getActivity())) {
            loadExplorePosts(0);
        } else {
            BaseActivity.showNetworkError(getActivity());
        }
        refreshAdapter();

        // position maps straight into posts because the grid's adapter is built over that list.
        exploreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("item_id", posts.get(position).getMediaId());
                startActivity(intent);
            }
        });

        // Both grids share onScroll; exploreMode decides which list is paged.
        exploreGrid.setOnScrollListener(this);

        // The story strip and the global tab open StoriesActivity with the same post_type extra.
        storyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(getActivity(),StoriesActivity.class);
                intent.putExtra("post_type","1");
                startActivity(intent);


            }
        });



        luckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ia=new Intent(getActivity(),WheelMainActivity.class);
                startActivity(ia);


            }
        });

        globalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),StoriesActivity.class);
                intent.putExtra("post_type","1");
                startActivity(intent);
            }
        });

        activityGrid.setOnScrollListener(this);

    }

    /**
     * Maps thumbnail ids stry1 to stry10 onto stories indexes 0 to 9 and fetches that story; each
     * index exists because a slot is only visible once its story has been added.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stry1:

                new OpenStoryTask().execute(stories.get(0).getStoryId());

                break;
            case R.id.stry2:

                new OpenStoryTask().execute(stories.get(1).getStoryId());

                break;
            case R.id.stry3:

                new OpenStoryTask().execute(stories.get(2).getStoryId());

                break;
            case R.id.stry4:

                new OpenStoryTask().execute(stories.get(3).getStoryId());

                break;
            case R.id.stry5:

                new OpenStoryTask().execute(stories.get(4).getStoryId());

                break;
            case R.id.stry6:

                new OpenStoryTask().execute(stories.get(5).getStoryId());

                break;
            case R.id.stry7:

                new OpenStoryTask().execute(stories.get(6).getStoryId());

                break;
            case R.id.stry8:

                new OpenStoryTask().execute(stories.get(7).getStoryId());

                break;
            case R.id.stry9:

                new OpenStoryTask().execute(stories.get(8).getStoryId());

                break;
            case R.id.stry10:

                new OpenStoryTask().execute(stories.get(9).getStoryId());

                break;

            default:
                break;

        }
    }

    /**
     * Fetches one story in the background, then on the main thread opens DetailStory with its
     * files, or shows a message.
     */
    class OpenStoryTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchStoryJson(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // postId and the static storyUsername are reset first so a failed fetch does not carry
            // values over from the previous story.
            String postId = "";
            PrefKeys.storyUsername = "";
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray storyList=jsonObject.getJSONArray("stories_list");
                    if(storyList.length() > 0) {
                        // Each pass overwrites storyFiles, postId, storyUsername and storyTitle,
                        // so with several entries the last one's values are what DetailStory
                        // receives.
                        for (int i = 0; i < storyList.length(); i++) {
                            String elem = storyList.get(i).toString();
                            JSONObject object=new JSONObject(elem);
                            String files=object.getString("filename");
                            // Splits on commas and trims the spaces around them, so "a.jpg ,
                            // b.jpg" gives the list ["a.jpg", "b.jpg"].
                            storyFiles = new ArrayList<String>(Arrays.asList(files.split("\\s*,\\s*")));
                            postId = object.getString("id");
                            PrefKeys.storyUsername = object.getString("username");
                            PrefKeys.storyTitle = object.getString("title");
                        }
                        Intent intent=new Intent(getActivity(),DetailStory.class);
                        intent.putExtra("post_id", postId);
                        intent.putStringArrayListExtra("list",storyFiles);
                        startActivity(intent);
                    }
                    else{
                        SnackbarHelper.showMessage(getActivity(), "Sorry, Unable to load the story. It might have been removed by the user.");
                    }

                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Reached on every path, including the caught exceptions.
            hideProgress();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    //<editor-fold desc="Story Listing Task">
    class LoadStoriesTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected String doInBackground(Integer... params) {
            return fetchTopStoriesJson(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Also stops the explore refresh spinner and resets isLoading, as the explore load
            // callback does.
            if (exploreRefresh.isRefreshing())
                exploreRefresh.setRefreshing(false);
            isLoading = false;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    // Cleared before refilling so index i in stories keeps matching
                    // storyImages[i].
                    stories.clear();
                    JSONArray storyList=jsonObject.getJSONArray("stories_list");
                    hideProgress();
                    if(storyList.length() > 0) {
                        for (int i = 0; i < storyList.length(); i++) {
                            String elem = storyList.get(i).toString();
                            JSONObject object=new JSONObject(elem);
                            // Slot i is shown only for a returned entry; the request asks for 10,
                            // the number of slots.
                            storyImages[i].setVisibility(View.VISIBLE);
                            StoryItem story=new StoryItem(object);
                            // The image comes from main_image in the raw JSON rather than from the
                            // StoryItem.
                            GlideHelper.with(getActivity()).load(object.getString("main_image")).into(storyImages[i]);
                            stories.add(story);
                        }
                    }
                    else{
                        SnackbarHelper.showMessage(getActivity(), "Sorry, Looks like no recent stories were added by people you are connected with.");
                    }

                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            hideProgress();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    //</editor-fold>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in onActivityCreated through
        // getView.
        return inflater.inflate(R.layout.lay_explore_fragment, container, false);
    }
    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState) {

    }

    // Loads the next page once the grid is scrolled close to its end.
    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example on a first page of 30 posts: totalItemCount 30 exceeds maxScrollItem 0, so
        // maxScrollItem becomes 30, page 1, pageTriggered false. With 12 visible and
        // firstVisibleItem 10, 30 - 12 = 18 > 10 returns; once firstVisibleItem reaches 18 it
        // calls loadExplorePosts(1), which asks for server page 2.
        if (exploreMode) {
            if (!loaded)
                return;
            // Advances page only when the grid has grown past the last recorded count, so repeated
            // scroll events over the same items cannot skip pages.
            if (pageTriggered && totalItemCount > maxScrollItem) {
                pageTriggered = false;
                maxScrollItem = totalItemCount;
                page += 1;
            }
            // Returns while the last screen of items is not yet in view; scrollOffset, 0 in every
            // assignment shown, would start the load that many items earlier.
            if (pageTriggered || totalItemCount - visibleItemCount > firstVisibleItem + scrollOffset)
                return;
            // The first page is never requested from here; it comes from the tabs, onRefresh or
            // onActivityCreated.
            if (page != 0)
               loadExplorePosts(page);
        } else {
            if (!loaded)
                return;
            if (pageTriggered && totalItemCount > maxScrollItem) {
                pageTriggered = false;
                maxScrollItem = totalItemCount;
                page += 1;
            }
            if (pageTriggered || totalItemCount - visibleItemCount > firstVisibleItem + scrollOffset)
                return;
            if (page != 0)
                loadActivities(page);
        }
        // Rearms the check so the next growth of totalItemCount advances page again; loaded,
        // cleared by the load just started, keeps onScroll idle until the response arrives.
        pageTriggered = true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
