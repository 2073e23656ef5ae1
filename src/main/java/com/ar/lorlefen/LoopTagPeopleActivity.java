/*
 * Shows a list of users with pull-to-refresh and a search box: on start it loads the following
 * list, and a search click, or a swipe with text in the box, loads members matching that text in
 * pages of 10. FollowingTask and MemberSearchTask each fetch on a background thread, then on the
 * UI thread append the parsed users to the shared users list and notify the adapter, which
 * refreshAdapter rebuilds over that same list. Before a new load, the previous task is cancelled
 * and users is cleared. onScroll asks for the next search page once the last row comes into view,
 * gated by fetchReady, canLoadMore and lastTotalCount.
 */
package com.ar.lorlefen;

import adapter.ShareFollowingAdapter;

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

import model.FollowableUserSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.R;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

public class LoopTagPeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    ListView listView;
    /**
     * Shared by both tasks and by every adapter built in refreshAdapter; the tasks only append,
     * and each new load clears it first.
     */
    ArrayList<FollowableUserSummary> users = new ArrayList<>();
    ShareFollowingAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout backLayout, noMoreLayout;
    RelativeLayout emptyLayout;
    ProgressWheel progressWheel;
    /**
     * Stays true after onRefresh until a search click resets it, so pages started by scrolling
     * after a refresh also keep the progress wheel hidden.
     */
    Boolean loading = false;
    ImageView searchButton;
    EditText searchInput;
    RelativeLayout searchLayout;
    /**
     * Toggled in onScroll: it is false between noticing that the list grew and requesting the next
     * page, so page is advanced only once for each growth.
     */
    protected boolean canLoadMore = true;
    /**
     * Cleared by fetchMemberList when a request starts and set again by MemberSearchTask only on
     * an OK reply, so a failed page stops scroll loading until a new search or refresh.
     */
    protected boolean fetchReady = false;
    /**
     * Item count when page was last advanced; paging goes on only while new rows arrive. Example:
     * 20 rows before a fetch and 20 after means the page was empty, so no further request follows.
     */
    private int lastTotalCount = 0;
    /**
     * Zero-based; fetchMemberList sends page + 1, so page 1 here asks for server page 2.
     */
    public int page = 0;
    /**
     * With 0, the next page is requested only once the last row is on screen.
     */
    private int visibleThreshold = 0;
    /**
     * Taken from the box at search or refresh time; later typing does not change requests until
     * the next search or refresh.
     */
    private String searchKey = "";
    /**
     * Only this most recent load can be cancelled, and each new load replaces it.
     */
    private AsyncTask<Integer, Void, String> runningTask;

    class FollowingTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected String doInBackground(Integer... integers) {
            // The index is passed on, but fetchFollowingList puts no page field in its request.
            return fetchFollowingList(integers[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressWheel.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            try {
                // A failed fetch returns "{}", so getString("result") throws JSONException here
                // and only the stack trace is printed.
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = object.getJSONArray("user_list");
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is parsed again from its text; a non-object element throws
                        // JSONException, which ends the loop with earlier entries kept but the
                        // adapter not notified.
                        String userJson = array.get(i).toString();
                        JSONObject jsonObject = new JSONObject(userJson);
                        FollowableUserSummary summary = new FollowableUserSummary(jsonObject);
                        users.add(summary);
                    }
                    // Checks the whole accumulated list, not just this reply.
                    if (users.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once, on the adapter last set by refreshAdapter.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(LoopTagPeopleActivity.this, object.getString("message"));
                } else
                    SnackbarHelper.showMessage(LoopTagPeopleActivity.this, object.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both branches keep noMoreLayout visible; only the wheel and the search icon swap.
            emptyLayout.setVisibility(View.GONE);
            // loading is set by onRefresh and cleared by a search click. While it is set, the
            // swipe spinner takes the place of the progress wheel.
            if (loading) {
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
            else {
                noMoreLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the following-list request with the stored member key and user id, each defaulting to
     * an empty string.
     */
    public String fetchFollowingList(int index) {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences fPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            object.put("method", "get_following_list");
            object.put("memberKey", fPreferences.getString(PrefKeys.memberKeyPref, ""));
            object.put("user_id", fPreferences.getString(PrefKeys.userIdPref,""));
            String result = ApiClient.sendRequest(object);
            // Any failure leaves response as an empty object, so callers receive "{}".
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    public String fetchMemberList(int index) {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        // This runs on the worker thread, so onScroll stops requesting pages as soon as this
        // request is under way.
        fetchReady = false;
        try {
            SharedPreferences fPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            object.put("method", "get_member_list");
            object.put("memberKey", fPreferences.getString(PrefKeys.memberKeyPref, ""));
            // Server pages start at 1, while page here starts at 0.
            object.put("page", index + 1);
            object.put("page_num", 10);
            object.put("search_key", searchKey);
            String result = ApiClient.sendRequest(object);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Each call builds a new adapter over the same users list, so a task that finishes later
     * notifies whichever adapter is current; any exception here is swallowed.
     */
    public void refreshAdapter() {
        try {
            adapter = new ShareFollowingAdapter(this, users);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so its result is never appended after users has
     * been cleared for a new load.
     */
    private void cancelRunningTask() {
        if (runningTask != null)
            runningTask.cancel(true);
    }

    @Override
    public void onRefresh() {
        // Reset paging so a fresh search starts again at server page 1.
        loading = true;
        lastTotalCount = 0;
        page = 0;
        fetchReady = true;

        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            if (isNetworkAvailable(this)) {
                cancelRunningTask();
                searchKey = searchInput.getText().toString();
                if (users.size() > 0)
                    users.clear();
                // The swipe spinner stays up until onPostExecute clears it.
                refreshLayout.setRefreshing(true);
                runningTask = new MemberSearchTask().execute(0);
            } else {
                refreshLayout.setRefreshing(false);
                showNetworkError(this);
                // Returns before refreshAdapter, whereas the empty-box branch below still rebuilds
                // the adapter without network.
                return;
            }
        }
        else {
            // In this branch the running task is cancelled even when there is no network.
            cancelRunningTask();
            if (isNetworkAvailable(this)) {
                if (users.size() > 0)
                    users.clear();
                refreshLayout.setRefreshing(true);
                runningTask = new FollowingTask().execute(0);
            } else {
                refreshLayout.setRefreshing(false);
                showNetworkError(this);
            }
        }

        refreshAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.torletor.firstfate.R.layout.lay_tagpeople);
        activityList.add(this);
        backLayout = findViewById(com.torletor.firstfate.R.id.lay_back);
        listView = findViewById(com.torletor.firstfate.R.id.listview_tagpeople);
        emptyLayout = findViewById(com.torletor.firstfate.R.id.nullLay);
        refreshLayout = findViewById(com.torletor.firstfate.R.id.contentContainer);
        noMoreLayout = findViewById(com.torletor.firstfate.R.id.lay_nomore);
        progressWheel = findViewById(com.torletor.firstfate.R.id.progress);
        searchButton = findViewById(com.torletor.firstfate.R.id.img_search);
        searchInput = findViewById(com.torletor.firstfate.R.id.search_people);
        searchLayout = findViewById(com.torletor.firstfate.R.id.lay_search);

        listView.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);

        // The task starts before the adapter exists; this works because onPostExecute is posted to
        // the main thread and cannot run until onCreate returns.
        if (isNetworkAvailable(this)) {
            runningTask = new FollowingTask().execute(0);
            refreshAdapter();
        }
        else {
            showNetworkError(this);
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
                // An empty box does nothing; swiping with an empty box is what reloads the
                // following list.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    if (isNetworkAvailable(LoopTagPeopleActivity.this)) {
                        cancelRunningTask();
                        searchKey = searchInput.getText().toString();
                        // Search clicks show the progress wheel rather than the swipe spinner.
                        loading = false;
                        if (users.size() > 0)
                            users.clear();
                        lastTotalCount = 0;
                        page = 0;
                        fetchReady = true;
                        runningTask = new MemberSearchTask().execute(0);
                        refreshAdapter();
                    } else
                        showNetworkError(LoopTagPeopleActivity.this);
                }
            }
        });

    }

    class MemberSearchTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected String doInBackground(Integer... integers) {
            return fetchMemberList(integers[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressWheel.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = object.getJSONArray("user_list");
                    for (int i = 0; i < array.length(); i++) {
                        String userJson = array.get(i).toString();
                        JSONObject jsonObject = new JSONObject(userJson);
                        FollowableUserSummary summary = new FollowableUserSummary(jsonObject);
                        users.add(summary);
                    }
                    if (users.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Turns scroll paging back on only after a successful page; FollowingTask
                    // never sets this flag.
                    fetchReady = true;
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(LoopTagPeopleActivity.this, object.getString("message"));
                } else
                    SnackbarHelper.showMessage(LoopTagPeopleActivity.this, object.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            emptyLayout.setVisibility(View.GONE);
            // Same rule as FollowingTask: while loading is set the progress wheel stays
            // hidden.
            if (loading) {
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
            else {
                noMoreLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Paging is handled entirely in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging applies only while the box has text, and requests use searchKey as taken at the
        // last search, not the current text.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            if (fetchReady) {
                if (canLoadMore) {
                    // Example: after a search returns 10 rows, totalItemCount 10 > 0, so page
                    // becomes 1 and lastTotalCount 10; once 20 rows arrive, page becomes 2.
                    if (totalItemCount > lastTotalCount) {

                        canLoadMore = false;
                        lastTotalCount = totalItemCount;
                        page++;
                    }
                }

                if (!canLoadMore) {
                    // With threshold 0: 20 rows, 7 visible and first visible 13 give 13 <= 13, so
                    // the last row is showing and the next page is requested.
                    if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {

                        // page is 0 here only when a new search reset it while canLoadMore was
                        // still false; that search already loads server page 1, so this only
                        // re-arms canLoadMore.
                        if (page != 0) {
                            runningTask = new MemberSearchTask().execute(page);
                        }
                        canLoadMore = true;
                    }

                }
            }
        }
    }

}
