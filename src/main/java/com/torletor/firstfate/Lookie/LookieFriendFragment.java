/*
 * Shows the friends' post list in a pull-to-refresh ListView and loads it from the server page by
 * page. A refresh clears the list, resets the paging state and requests page 0. readResult fills
 * the item list from the JSON response and notifies FriendLookieAdapter, and onScroll asks for
 * further pages as the user nears the bottom. The ready flag keeps onScroll from requesting a page
 * while another is pending. A broadcast with action "updated list" triggers the same refresh, and
 * tapping a row opens LookieDetailActivity for that post.
 */
package com.torletor.firstfate.Lookie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.PrefKeys;

public class LookieFriendFragment extends MediaPickerFragment {

    /**
     * The list the adapter displays; readResult may replace it with a new list and then passes
     * that list to the adapter.
     */
    private ArrayList<Post> items = new ArrayList<Post>();
    FriendLookieAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Static, so the current page is shared by every instance of this fragment. refreshList sets
     * it to 0, and onScroll increments it before each further load.
     */
    public static int pageNumber;
    Post lastItem;
    /**
     * True while the next page number is still unclaimed. onScroll claims it by incrementing
     * pageNumber, and sets this back to true once it reaches the bottom.
     */
    protected boolean awaitingScroll = true;
    /**
     * Paging proceeds only while this is true; loadPage clears it, and readResult sets it from the
     * response.
     */
    protected boolean ready = false;
    /**
     * The item count at the last claim; a new claim needs the list to be at least this long.
     */
    private int previousItemCount = 0;
    /**
     * How many rows from the bottom the next page loads; 0 means only once the last row is
     * visible.
     */
    private int scrollThreshold = 0;
    /**
     * Set when page 0 or 1 replaces the list, so the first near-bottom check after that loads
     * nothing.
     */
    private boolean skipNextLoad = false;

    /**
     * Refreshes the list whenever a broadcast with action "updated list" arrives.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updated list"))
            {
                refreshList();
            }
        }
    };

    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("updated list");

        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Gives the ListView a new adapter over the current items list and marks paging ready;
     * listView must already be found in onActivityCreated.
     */
    protected void setupAdapter() {
        try {
            adapter = new FriendLookieAdapter(getActivity(), items);
            listView.setAdapter(adapter);
            ready = true;
        } catch (Exception e) {

        }
    }

    public LookieFriendFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lookie_friend_lookielist_fragment, container, false);
    }

    /**
     * Shows the refresh spinner before reloading; readResult hides it when the response comes
     * back.
     */
    @Override
    public void onDataLoaded() {
        refreshLayout.setRefreshing(true);
        uploadNeeded = true;
        refreshList();
    }

    @Override
    public void onRefreshed() {
        uploadNeeded = true;
        refreshList();
    }

    /**
     * Builds a request for one page of ten posts for the member key stored in the app-named shared
     * preferences, and sends it with fetchJson; ready stays false until the answer is read.
     */
    private void loadPage(int page) {
        try {
            ready = false;

            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_friend_lookie_list");
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));

            requestJson.put("page", String.valueOf(page));
            requestJson.put("page_num", "10");
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readResult() {
        super.readResult();
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            uploadNeeded = false;

            // Responses to any other method leave the list and paging state untouched.
            if (requestJson.get("method").toString().equals("get_friend_lookie_list")) {
                // The request is answered, so a failed page can be loaded again on a later scroll.
                ready = true;
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    // Page 0 or 1 starts a fresh list, so a refresh replaces old rows instead of
                    // appending to them.
                    if(pageNumber <= 1)
                    {
                        items = new ArrayList<>();
                        skipNextLoad = true;
                    }

                    JSONArray itemsArray = responseJson.getJSONArray("post_item_list");
                    for(int i = 0; i < itemsArray.length(); i++) {
                        JSONObject item = (JSONObject) itemsArray.get(i);
                        // lastItem ends up as the final post of the last non-empty page.
                        lastItem = new Post(item);
                        items.add(lastItem);
                    }

                    // An empty page steps back the page number and stops paging until the next refresh.
                    if(itemsArray.length() <= 0)
                    {
                        pageNumber--;
                    }

                    // Re-pointing the adapter is needed because items may have been replaced by a
                    // new list above.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    ready = itemsArray.length() > 0;
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    showSnackbar(responseJson.getString("message"));
                    // An error steps the page back while ready stays true, so the next scroll
                    // requests the same page again. For example, a failed page 3 sets pageNumber
                    // to 2, and onScroll raises it back to 3 and reloads.
                    pageNumber--;
                } else {
                    // error message
                    showSnackbar(responseJson.getString("message"));
                    pageNumber--;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed response also steps the page back.
            pageNumber--;
        }
    }
    // refresh list
    public void refreshList() {
        uploadNeeded = false;

        if (items.size() > 0) {
            items.clear();
        }

        ready = false;
        awaitingScroll = true;
        previousItemCount = 0;
        pageNumber = 0;
        scrollThreshold = 0;
        // setupAdapter sets ready to true, but loadPage clears it again straight away.
        setupAdapter();
        loadPage(pageNumber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();
        listView = (ListView) getView().findViewById(R.id.dataListView);

        RelativeLayout layout_nomore = (RelativeLayout) getView().findViewById(R.id.lay_nomore);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        // The fragment, through its base class, handles the pull-to-refresh gesture.
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same items list the adapter shows. Post must be Serializable
                // or Parcelable to travel as the "detailInfo" extra.
                Post post = items.get(position);
                Intent intent = new Intent(getActivity(), LookieDetailActivity.class);
                intent.putExtra("detailInfo", post);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts refresh the list for the
        // fragment's whole life, even while it is paused.
        registerRefreshReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    /**
     * Example: after a refresh fills 10 rows, the first scroll event claims page 1
     * (previousItemCount becomes 10). Once the last row shows, skipNextLoad swallows that load.
     * The next event claims page 2, and reaching the bottom again calls loadPage(2).
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if (ready) {
            if (awaitingScroll && (totalItemCount >= previousItemCount)) {
                awaitingScroll = false;
                previousItemCount = totalItemCount;
                pageNumber++;
            }

            if (!awaitingScroll
                    && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold))) {
                // Page 0 is never requested from here. For example, if page 0 fails, pageNumber
                // drops to -1, the next claim brings it back to 0, and nothing loads.
                if (pageNumber != 0)
                {
                    // the first page after a refresh is already being loaded
                    if(skipNextLoad)
                    {
                        skipNextLoad = false;
                    } else {
                        loadPage(pageNumber);
                    }
                }

                // Re-armed whether or not a load was sent, so the next scroll event claims the
                // following page number.
                awaitingScroll = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
