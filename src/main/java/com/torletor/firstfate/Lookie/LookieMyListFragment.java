/*
 * Shows the member's own posts in a paged list, ten rows per request, using the
 * "get_my_lookie_list" method. reloadList resets the paging state, binds a fresh adapter and asks
 * for page 0. readResult handles the response in responseJson, turning each entry into a Post and
 * refreshing the adapter. onScroll advances pageCount and calls loadPage when the last row comes
 * into view. Swipe-to-refresh, onDataLoaded and an "updated list" broadcast all lead back to
 * reloadList, and tapping a row opens LookieDetailActivity with that Post.
 */
package com.torletor.firstfate.Lookie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;

import untils.PrefKeys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookieMyListFragment extends MediaPickerFragment {

    /**
     * Static, so every instance of this fragment shares one value; it holds the page index for the
     * next request and is reset to 0 by reloadList.
     */
    public static int pageCount;
    Post currentItem;
    private ArrayList<Post> items = new ArrayList<>();
    FriendLookieAdapter listAdapter;
    ListView listView;

    /**
     * True while onScroll may advance pageCount; cleared when it advances and set again once the
     * bottom test fires.
     */
    protected boolean scrollArmed = true;
    /**
     * Gates all of onScroll: loadPage clears it while a request is pending, and setupAdapter or a
     * non-empty page sets it.
     */
    protected boolean dataLoaded = false;

    /**
     * Row count at the moment pageCount last advanced; reset to 0 by reloadList.
     */
    private int previousItemCount = 0;
    /**
     * Rows before the end at which the load trigger fires; 0 means the last row must be visible.
     */
    private int scrollThreshold = 0;
    private boolean skipNextLoad = false;

    /**
     * The page goes out as a string index and page_num is fixed at "10"; memberKey comes from the
     * preferences file named after the app, or "" if absent. An exception is printed and
     * swallowed, leaving dataLoaded false, so scrolling stays inert until something sets it again.
     */
    private void loadPage(int index) {
        try {
            dataLoaded = false;
            // requestJson is a shared field; readResult reads its "method" to decide whether the
            // response belongs to this list.
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_my_lookie_list");
            requestJson.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("page", String.valueOf(index));
            requestJson.put("page_num", "10");
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While pageCount is 1 or less, a response replaces the list instead of appending to it. It
     * also sets skipNextLoad, which consumes the next bottom-of-list trigger. An error result or
     * an exception decrements pageCount, so the next trigger asks for the same page again. An
     * empty page also decrements it and stops paging until the next reload. setItems passes the
     * adapter the current list, because items may have just been replaced.
     */
    @Override
    public void readResult() {
        super.readResult();
        try {
            // The spinner is stopped before the result is checked, so it stops on errors too.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            uploadNeeded = false;
            // Responses for any other method get only the super call.
            if (requestJson.get("method").toString().equals("get_my_lookie_list")) {
                JSONObject jsonObject = responseJson;
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    if (pageCount <= 1) {
                        items = new ArrayList<>();
                        skipNextLoad = true;
                    }
                    JSONArray postArray = jsonObject.getJSONArray("post_item_list");
                    for (int t = 0; t < postArray.length(); t++) {
                        JSONObject postObject = (JSONObject) postArray.get(t);
                        currentItem = new Post(postObject);
                        items.add(currentItem);
                    }

                    if (postArray.length() <= 0) {
                        --pageCount;
                    }
                    listAdapter.setItems(items);
                    listAdapter.notifyDataSetChanged();
                    dataLoaded = postArray.length() > 0;
                } else {

                    showSnackbar(jsonObject.getString("result").equalsIgnoreCase("ERR")
                            ? jsonObject.getString("message") : jsonObject.getString("message"));
                    --pageCount;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            --pageCount;
        }
    }

    /**
     * Order matters: all paging fields are reset before loadPage(pageCount), so the first request
     * is always page 0. setupAdapter sets dataLoaded true, but loadPage clears it again straight
     * away.
     */
    public void reloadList() {
        uploadNeeded = false;
        // Items are cleared in place, and setupAdapter then binds a new adapter to this same list.
        if (items.size() > 0) {
            items.clear();
        }
        dataLoaded = false;
        scrollArmed = true;
        previousItemCount = 0;
        pageCount = 0;
        scrollThreshold = 0;
        setupAdapter();
        loadPage(pageCount);
    }

    /**
     * position is used directly as an index into items.
     */
    public void openDetail(int position) {
        Post post = items.get(position);
        Intent intent = new Intent(getActivity(), LookieDetailActivity.class);
        intent.putExtra("detailInfo", post);
        startActivity(intent);
    }

    /**
     * Any exception is swallowed silently, for example a null listView when this runs before
     * onActivityCreated.
     */
    protected void setupAdapter() {
        try {
            listAdapter = new FriendLookieAdapter(getActivity(), items);
            listView.setAdapter(listAdapter);
            dataLoaded = true;
        } catch (Exception e) {
        }
    }

    SwipeRefreshLayout refreshLayout;

    @Override
    public void onDataLoaded() {
        // The spinner shown here is hidden again by readResult.
        refreshLayout.setRefreshing(true);
        uploadNeeded = true;
        reloadList();

    }

    @Override
    public void onRefreshed() {
        uploadNeeded = true;
        reloadList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView is only usable from here, so every view lookup and listener registration happens
        // in this method; listView must be set before setupAdapter can bind.
        super.onActivityCreated(savedInstanceState);
        initActivity();
        listView = (ListView) getView().findViewById(R.id.dataListView);
        RelativeLayout emptyView = (RelativeLayout) getView().findViewById(R.id.lay_nomore);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position);
            }
        });
        listView.setOnScrollListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so broadcasts arrive for the whole life of the fragment; see
        // onDestroy.
        registerUpdateReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lookie_mylookie_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerUpdateReceiver in onCreate.
        getActivity().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Because the test is >=, an armed call with an unchanged row count still advances
        // pageCount. Example: after a reload shows 10 rows, the first call moves pageCount from 0
        // to 1; reaching the bottom spends skipNextLoad and re-arms; the next call moves it to 2
        // and loadPage(2) runs.
        if (dataLoaded) {
            if (scrollArmed) {
                if (totalItemCount >= previousItemCount) {
                    scrollArmed = false;
                    previousItemCount = totalItemCount;
                    pageCount++;
                }
            }

            // Example: 10 rows, 6 visible, first visible row 4: 10 - 6 = 4 <= 4, so the bottom has
            // been reached.
            if (!scrollArmed && totalItemCount - visibleItemCount <= firstVisibleItem + scrollThreshold) {
                // pageCount 0 means paging has not advanced yet, so no request is sent.
                if (pageCount != 0) {
                    if (skipNextLoad) {
                        skipNextLoad = false;
                    } else {
                        loadPage(pageCount);
                    }
                }
                scrollArmed = true;
            }
        }
    }

    /**
     * Any intent with the "updated list" action reloads the list from page 0.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updated list")) {
                reloadList();
            }
        }
    };

    /**
     * Needs an attached activity, since the receiver is registered on getActivity().
     */
    public void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updated list");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
