/*
 * Lists users either from the following list fetched with the stored user id or from a paged
 * member search. On creation the following list loads in one request. Tapping the search area with
 * text starts a search, and reaching the bottom of search results loads further pages of ten.
 * Pull-to-refresh reloads whichever mode the search box implies. Each load fetches on an AsyncTask
 * background thread and appends parsed users to users, which is bound to a ShareFollowingAdapter2.
 * searchActive, canLoadMore, lastTotal and page together gate paging in onScroll.
 */
package com.torletor.firstfate;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ShareFollowingAdapter2;
import model.FollowableUserSummary;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

public class TagPeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Both tasks append to this list. It is cleared before a new search or refresh, but never
     * before a further search page.
     */
    ArrayList<FollowableUserSummary> users = new ArrayList<FollowableUserSummary>();
    ShareFollowingAdapter2 adapter;
    RelativeLayout backLayout;
    ListView listView;
    RelativeLayout emptyLayout, noMoreLayout;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set by onRefresh and consumed, then reset, by the next task's onPreExecute.
     */
    Boolean isRefreshing = false;
    /**
     * Latch for onScroll: false once a page is counted, true again after the next page is
     * requested or skipped.
     */
    protected boolean canLoadMore = true;
    /**
     * Set true by a search tap, by a refresh with search text, and after each successful search
     * page. fetchMemberList clears it on the background thread, so paging pauses until that
     * fetch's result is handled.
     */
    protected boolean searchActive = false;
    /**
     * Item count when the page last advanced; a later count above it means new rows arrived.
     */
    private int lastTotal = 0;
    /**
     * Zero-based page index; requests send page + 1.
     */
    public int page = 0;
    /**
     * Zero means a further page loads only once the last row is visible.
     */
    private int scrollThreshold = 0;
    RelativeLayout searchLayout;
    EditText searchEdit;
    /** Search box text read on the UI thread when the search task starts. */
    volatile String searchKey = "";
    ImageView searchIcon;
    ProgressWheel progressWheel;
    /**
     * The most recently started task, cancelled by startLoad before the next one starts.
     */
    private AsyncTask<Integer, Void, String> loadTask;


    /**
     * The page argument is unused, because the whole list is requested with the stored member key
     * and user id. Any failure leaves resultJson empty, so "{}" is returned. Its missing "result"
     * key then raises a JSONException in onPostExecute, which is caught, so nothing is added.
     */
    public String fetchFollowingList(int page) {
        JSONObject request = new JSONObject();
        JSONObject resultJson = new JSONObject();
        try {
            SharedPreferences sp = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
            request.put("method", "get_following_list");
            request.put("memberKey", sp.getString(PrefKeys.MEMBER_KEY, ""));
            request.put("user_id", sp.getString(PrefKeys.USER_ID, ""));

            String response = ApiClient.sendRequest(request);
            String result = response.trim();
            resultJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultJson.toString();
    }

    /**
     * Runs on the background thread. Page 0 is sent as server page 1, ten users per page, filtered
     * by the text captured in onPreExecute. Failures return "{}", as in fetchFollowingList.
     */
    public String fetchMemberList(int page) {
        JSONObject request = new JSONObject();
        JSONObject resultJson = new JSONObject();
        searchActive = false;
        try {
            SharedPreferences sp = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
            request.put("method", "get_member_list");
            request.put("memberKey", sp.getString(PrefKeys.MEMBER_KEY, ""));
            request.put("page", page + 1);
            request.put("page_num", 10);
            request.put("search_key", searchKey);

            String response = ApiClient.sendRequest(request);
            String result = response.trim();
            resultJson = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultJson.toString();
    }

    /**
     * Creates a fresh adapter over the same users list and swallows any exception. Callers run it
     * on the UI thread right after starting a task, so adapter exists before that task's
     * onPostExecute calls notifyDataSetChanged.
     */
    public void bindAdapter() {
        try {
            adapter = new ShareFollowingAdapter2(this, users);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * A cancelled AsyncTask never reaches onPostExecute, so the old task's results are not
     * appended. An AsyncTask can execute only once, so each load needs a new task, and every load
     * started here fetches page 0.
     */
    private void startLoad(AsyncTask<Integer, Void, String> task) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = task;
        task.execute(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_tagpeople);
        activityList.add(this);

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        listView = (ListView) findViewById(R.id.listview_tagpeople);
        emptyLayout = (RelativeLayout) findViewById(R.id.nullLay);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        noMoreLayout = (RelativeLayout) findViewById(R.id.lay_nomore);
        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchEdit = (EditText) findViewById(R.id.search_people);
        searchLayout = (RelativeLayout) findViewById(R.id.lay_search);


        listView.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);

        // When offline at creation, no task starts and no adapter is bound.
        if (BaseActivity.isNetworkAvailable(this)) {
            startLoad(new FollowingListTask());



            bindAdapter();

        } else {
            BaseActivity.showNetworkError(this);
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

                // A tap with empty search text does nothing.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {


                    if (BaseActivity.isNetworkAvailable(TagPeopleActivity.this)) {

                        if (users.size() > 0) {
                            users.clear();
                        }

                        // Resetting lastTotal and page restarts paging from the first page of the
                        // new search.
                        lastTotal = 0;
                        page = 0;
                        searchActive = true;
                        startLoad(new MemberSearchTask());
                        bindAdapter();


                    } else {
                        BaseActivity.showNetworkError(TagPeopleActivity.this);
                    }

                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // When offline, isRefreshing stays true, so the next task to start keeps the progress
        // wheel hidden.
        isRefreshing = true;
        lastTotal = 0;
        page = 0;
        // Paging is armed only when refreshing a search, so the following list never pages.
        searchActive = !TextUtils.isEmpty(searchEdit.getText().toString());
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            if (BaseActivity.isNetworkAvailable(TagPeopleActivity.this)) {
                if (users.size() > 0) {
                    users.clear();
                }

                refreshLayout.setRefreshing(true);
                startLoad(new MemberSearchTask());


            } else {
                // Offline in search mode returns before bindAdapter, but in following mode the
                // adapter is still rebound below.
                refreshLayout.setRefreshing(false);
                showNetworkError(this);
                return;
            }
        } else {
            if (BaseActivity.isNetworkAvailable(TagPeopleActivity.this)) {
                if (users.size() > 0) {
                    users.clear();
                }
                refreshLayout.setRefreshing(true);
                startLoad(new FollowingListTask());
            } else {
                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(TagPeopleActivity.this);
            }

        }

        bindAdapter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Example: the first search page brings 10 rows. Since 10 exceeds lastTotal 0, canLoadMore
     * becomes false, lastTotal 10 and page 1. Once the last row is visible (10 - visible <=
     * firstVisible + 0), page 1 is requested, which the server sees as page 2. A page that adds no
     * rows leaves totalItemCount at lastTotal, so paging stops there.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
            if ((searchActive)) {

                if (canLoadMore && totalItemCount > lastTotal) {
                    canLoadMore = false;
                    lastTotal = totalItemCount;
                    page++;
                }
                if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold)) {
                    MemberSearchTask mst = new MemberSearchTask();
                    // page is 0 here only after a reset made while the latch was still false, so
                    // skipping avoids fetching the first page twice.
                    if (page != 0) {
                        // Started directly rather than through startLoad, so the running task is
                        // not cancelled. loadTask is updated so the next startLoad cancels this
                        // one.
                        loadTask = mst;
                        mst.execute(page);
                    }
                    canLoadMore = true;
                }
            }
        }

    }

    /**
     * Loads the following list; the value passed to execute is ignored by fetchFollowingList.
     */
    class FollowingListTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchFollowingList(params[0]);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Spinner and wheel are reset before parsing, so they clear even when parsing fails.
            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            noMoreLayout.setVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // An "OK" result appends every entry of user_list. Any other result shows the
                // server's message, the same way for "ERR" and other values.
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {


                    JSONArray data = jsonObject.getJSONArray("user_list");

                    for (int i = 0; i < data.length(); i++) {
                        // Each element is re-parsed from its string form into a JSONObject for
                        // FollowableUserSummary.
                        JSONObject userObject = new JSONObject(data.get(i).toString());
                        FollowableUserSummary user = new FollowableUserSummary(userObject);
                        users.add(user);
                    }

                    // The empty view depends on the users gathered in total, not only on this
                    // response.
                    if (users.size() > 0) {

                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });


                } else {
                    if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TagPeopleActivity.this, jsonObject.getString("message"));

                    } else {
                        SnackbarHelper.showMessage(TagPeopleActivity.this, jsonObject.getString("message"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setVisibility(View.GONE);
            // During pull-to-refresh the swipe spinner already shows, so the wheel stays hidden.
            // isRefreshing is set back to false here, so later loads show the wheel again.
            if (isRefreshing) {
                isRefreshing = false;

                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);

            } else {
                noMoreLayout.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Same flow as FollowingListTask but for search pages, where the execute argument is the
     * zero-based page index.
     */
    class MemberSearchTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchMemberList(params[0]);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);

            noMoreLayout.setVisibility(View.VISIBLE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {


                    JSONArray data = jsonObject.getJSONArray("user_list");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject userObject = new JSONObject(data.get(i).toString());
                        FollowableUserSummary user = new FollowableUserSummary(userObject);
                        users.add(user);
                    }

                    if (users.size() > 0) {

                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Re-arms paging after fetchMemberList cleared the flag. A failed page leaves
                    // it false until a new search or refresh.
                    searchActive = true;

                } else {
                    if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TagPeopleActivity.this, jsonObject.getString("message"));

                    } else {
                        SnackbarHelper.showMessage(TagPeopleActivity.this, jsonObject.getString("message"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchKey = searchEdit.getText().toString();
            emptyLayout.setVisibility(View.GONE);
            // Progress handling matches FollowingListTask.onPreExecute.
            if (isRefreshing) {
                isRefreshing = false;

                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);

            } else {
                noMoreLayout.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);

            }

        }
    }


}
