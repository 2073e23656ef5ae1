/*
 * Lets the user browse and search people in a list: on start, and on a pull-to-refresh with an
 * empty search box, it loads the following list; with text in the box it loads the member list for
 * that text page by page, adding further pages as the list is scrolled to its end. Each load runs
 * in an AsyncTask. Its background step builds a JSON request from stored preferences and sends it
 * through ApiClient. Its UI-thread step parses user_list into FollowableUserSummary rows appended
 * to the shared people list, which the adapter wraps. A fresh load clears people and bumps
 * loadGeneration so that replies from earlier loads are ignored.
 */
package com.torletor.firstfate.talent;

import adapter.TagPeopleAdapter;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.R;

import model.FollowableUserSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * The activity is its own refresh and scroll listener; onCreate registers it for both.
 */
public class TalentTagPeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
    ProgressWheel progressWheel;
    ImageView searchImage;
    EditText searchEdit;
    /** Search box text read on the UI thread when the search task starts. */
    volatile String searchKey = "";
    RelativeLayout searchLayout;
    RelativeLayout backLayout;
    ListView listView;
    TagPeopleAdapter adapter;
    RelativeLayout nullLayout;
    RelativeLayout noMoreLayout;
    ArrayList<FollowableUserSummary> people = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    Boolean refreshing = false;
    // Bumped whenever people is cleared for a new load; a task from an older load drops its reply.
    private int loadGeneration = 0;

    /**
     * Scroll paging latch: onScroll sets it false when it advances pageIndex for a larger list,
     * and back to true once it has requested that page.
     */
    protected boolean readyToLoad   = true;
    /**
     * Gate for scroll paging. fetchMemberList clears it when a request starts, and only a
     * successful search reply sets it again, so onScroll schedules no new page after a failed
     * reply.
     */
    protected boolean hasResults    = false;
    /**
     * Item count recorded when the last page was scheduled; a page is scheduled only when
     * totalItemCount grows past it, so a reply that adds no rows ends paging.
     */
    private   int lastScrollTotal   = 0;
    /**
     * Zero-based search page; fetchMemberList sends it plus one.
     */
    public    int pageIndex         = 0;
    /**
     * Rows of slack before the end that trigger the next page; at 0 the next page is requested
     * only when the last row is visible.
     */
    private   int scrollThreshold = 0;



    /**
     * Called from FollowingListTask on a background thread; returns the server reply as JSON text.
     */
    public String fetchFollowingList(int page) {
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            // Credentials come from the preferences file named after the app.
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            request.put("method", "get_following_list");
            request.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            request.put("user_id",prefs.getString(PrefKeys.userIdPref,""));

            String response = ApiClient.sendRequest(request);
            data = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Called from MemberSearchTask on a background thread. Clearing hasResults first keeps
     * onScroll from scheduling another page until a successful reply sets it again.
     */
    public String fetchMemberList(int page) {
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();
        hasResults = false;
        try {
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            request.put("method", "get_member_list");
            request.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            // The sent page is one above pageIndex, so the first load asks for page 1 and
            // pageIndex 2 asks for page 3.
            request.put("page",page+1);
            request.put("page_num",10);
            request.put("search_key",searchKey);


            String response = ApiClient.sendRequest(request);
            data = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure data is still the empty object, so the caller receives "{}".
        return data.toString();
    }


    /**
     * Binds a new adapter over people. The tasks later call notifyDataSetChanged on it after
     * appending rows, so it must exist before a reply arrives; callers therefore run this right
     * after starting a task.
     */
    public void updateAdapter() {
        try {
            adapter = new TagPeopleAdapter(this, people);
            listView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }

    @Override
    public void onRefresh() {
        // Cleared again when a load finishes or cannot start, so only tasks started by a refresh
        // show the search icon instead of the progress wheel.
        refreshing = true;
        // Resetting paging makes scrolling schedule page 1 again once the first page of the new
        // load has arrived.
        pageIndex = 0;
        lastScrollTotal = 0;
        pageIndex = 0;
        // Set ahead of the load so a search refresh can page on scroll; fetchMemberList clears it
        // again when the request starts.
        hasResults = !TextUtils.isEmpty(searchEdit.getText().toString());
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            if (isNetworkAvailable(TalentTagPeopleActivity.this)) {
                if (people.size() > 0) {
                    people.clear();
                }
            } else {
                // Offline with search text, the list and adapter are left as they are and no load
                // starts.
                refreshLayout.setRefreshing(false);
                refreshing = false;
                BaseActivity.showNetworkError(TalentTagPeopleActivity.this);
                return;
            }
            // Bumping the generation makes any reply still in flight for the old list get dropped
            // instead of appended to the new one.
            loadGeneration++;
            refreshLayout.setRefreshing(true);
            new MemberSearchTask().execute(pageIndex);

        }else {
            // The following list is cleared only when online, so it stays on screen while offline.
            if (isNetworkAvailable(TalentTagPeopleActivity.this)) {
                if (people.size() > 0) {
                    people.clear();
                }
                loadGeneration++;
                refreshLayout.setRefreshing(true);
                // With an empty box, a refresh reloads the following list; scroll paging stays off
                // because onScroll checks the search text.
                new FollowingListTask().execute(pageIndex);
            } else {
                // Offline here, the method still falls through to updateAdapter, which rebinds the
                // unchanged list.
                refreshLayout.setRefreshing(false);
                refreshing = false;
                BaseActivity.showNetworkError(TalentTagPeopleActivity.this);
            }

        }

        updateAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_tagpeople);
        activityList.add(this);

        backLayout = findViewById(R.id.lay_back);
        listView = findViewById(R.id.listview_tagpeople);
        nullLayout = findViewById(R.id.nullLay);

        refreshLayout = findViewById(R.id.contentContainer);
        noMoreLayout = findViewById(R.id.lay_nomore);
        progressWheel = findViewById(R.id.progress);
        searchImage = findViewById(R.id.img_search);
        searchEdit = findViewById(R.id.search_people);
        searchLayout = findViewById(R.id.lay_search);

        listView.setOnScrollListener(this);

        refreshLayout.setOnRefreshListener(this);

        if (isNetworkAvailable(TalentTagPeopleActivity.this)) {
            // The first load runs with loadGeneration 0 and refreshing false, so the progress
            // wheel shows. When offline, the list starts empty until a refresh or a search fills
            // it.
            new FollowingListTask().execute(pageIndex);
            updateAdapter();
        } else {
            showNetworkError(TalentTagPeopleActivity.this);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty search box, the click does nothing.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    if (isNetworkAvailable(TalentTagPeopleActivity.this)) {
                        if (people.size() > 0) {
                            people.clear();
                        }
                    } else {
                        BaseActivity.showNetworkError(TalentTagPeopleActivity.this);
                        return;
                    }

                    lastScrollTotal = 0;
                    pageIndex = 0;
                    // Example: the start-up following load holds generation 0. A search here moves
                    // to 1, so if the following reply lands afterwards, its rows are not mixed
                    // into the search results.
                    loadGeneration++;
                    hasResults = true;

                    new MemberSearchTask().execute(pageIndex);
                    updateAdapter();
                }
            }
        });

    }

    class FollowingListTask extends AsyncTask<Integer, Void, String>{
        /**
         * Captured when the task is constructed, after any loadGeneration++ by the caller, and
         * compared in onPostExecute.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nullLayout.setVisibility(View.GONE);
            // A refresh has already started the swipe spinner, so the wheel is hidden and the
            // search icon kept.
            if (refreshing) {
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchImage.setVisibility(View.VISIBLE);
            }else {
                noMoreLayout.setVisibility(View.VISIBLE);
                searchImage.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(Integer... page) {
            return fetchFollowingList(page[0]);
        }

        @Override
        protected void onPostExecute(String responseObject) {
            super.onPostExecute(responseObject);
            // A stale reply returns before touching the views; the newer task that replaced it
            // resets the wheel and spinner itself.
            if (generation != loadGeneration) {
                return;
            }

            progressWheel.setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            refreshing = false;

            try {
                // The "{}" from a failed fetch has no result key, so getString throws and the
                // catch below only logs it, leaving the list as it was.
                JSONObject data = new JSONObject(responseObject);

                if (data.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray people_array = data.getJSONArray("user_list");

                    for (int i = 0; i < people_array.length(); i++) {

                        JSONObject personJson = new JSONObject(people_array.get(i).toString());

                        FollowableUserSummary person = new FollowableUserSummary(personJson);

                        // Rows are appended, not replaced; callers clear people before starting a
                        // fresh load.
                        people.add(person);
                    }

                    if (people.size() > 0) {
                        nullLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        nullLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }


                    // onPostExecute already runs on the UI thread, so this runnable runs at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });


                } else {
                    // Any result other than OK shows the server's message; a reply without a
                    // message throws and is only logged.
                    if (data.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentTagPeopleActivity.this, data.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentTagPeopleActivity.this, data.getString("message"));

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }
    }

    class MemberSearchTask extends AsyncTask<Integer, Void, String>{
        /**
         * Scroll-page tasks are created without bumping the generation, so their rows append to
         * the current search results rather than being dropped.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchKey = searchEdit.getText().toString();
            nullLayout.setVisibility(View.GONE);
            if (refreshing) {
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchImage.setVisibility(View.VISIBLE);
            }else {
                noMoreLayout.setVisibility(View.VISIBLE);
                searchImage.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(Integer... page) {
            return fetchMemberList(page[0]);
        }

        @Override
        protected void onPostExecute(String responseObject) {
            super.onPostExecute(responseObject);
            if (generation != loadGeneration) {
                return;
            }

            progressWheel.setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            refreshing = false;

            try {
                JSONObject data = new JSONObject(responseObject);

                if (data.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray people_array = data.getJSONArray("user_list");

                    for (int i = 0; i < people_array.length(); i++) {

                        JSONObject personJson = new JSONObject(people_array.get(i).toString());

                        FollowableUserSummary person = new FollowableUserSummary(personJson);

                        people.add(person);
                    }

                    if (people.size() > 0) {
                        nullLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        nullLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // Re-enables scroll paging only after a successful search reply; an ERR or
                    // unreadable reply leaves it false.
                    hasResults = true;

                } else {
                    if (data.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentTagPeopleActivity.this, data.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentTagPeopleActivity.this, data.getString("message"));

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Loads the next search page once the list is scrolled near its end.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

        // Paging applies only to search results; the following-list request carries no page.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            if (hasResults) {
                if (readyToLoad == true) {
                    // Example: page 0 returns 10 rows with 6 visible. The total of 10 beats
                    // lastScrollTotal 0, so pageIndex becomes 1 and the latch closes at once. The
                    // page is then requested when firstVisibleItem reaches 4, since 10 − 6 ≤ 4 +
                    // 0.
                    if (totalItemCount > lastScrollTotal) {
                        readyToLoad = false;
                        lastScrollTotal = totalItemCount;
                        pageIndex += 1;
                    }
                }
                if (!readyToLoad) {
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold)) {
                        // pageIndex is at least 1 right after the latch closes, so this guard only
                        // matters if a refresh or search reset it to 0 in between.
                        if (pageIndex != 0) {
                            new MemberSearchTask().execute(pageIndex);
                        }
                        // Reopening the latch does not repeat the page, since the next increment
                        // still needs totalItemCount to grow past lastScrollTotal.
                        readyToLoad = true;
                    }
                }
            }
        }

    }
}
