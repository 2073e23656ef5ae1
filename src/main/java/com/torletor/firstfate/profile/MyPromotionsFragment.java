/*
 * Shows the member's interested discovery posts as a paged list with pull-to-refresh and
 * load-on-scroll. Each page request carries the member key and app.category and app.country, and
 * readResult appends the returned posts to the static promotions list behind the adapter.
 * refreshPromotions clears that list and starts again from page 1. onScroll then loads later pages
 * when the end of the list comes into view. A page with fewer than 30 items marks the end of the
 * data.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.R;

import model.DiscoveryPost;

import adapter.PromotionAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class MyPromotionsFragment extends MediaPickerFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    SwipeRefreshLayout refreshLayout;

    ListView listView;

    RelativeLayout emptyLayout;

    /**
     * Static, so the rows and page counter are shared by every instance of this fragment and
     * survive recreation.
     */
    public static ArrayList<DiscoveryPost> promotions = new ArrayList<DiscoveryPost>();

    public static int currentPage = 0;

    PromotionAdapter promotionAdapter = null;

    /**
     * Paging gate for onScroll: false while a page advance is waiting for the list end to come
     * into view.
     */
    protected boolean canLoadMore = true;

    /**
     * Set false when each request is sent and set again from the reply, so onScroll does not page
     * while a request is pending.
     */
    protected boolean hasMoreItems = false;

    /**
     * The list size at the last page advance; onScroll advances only when the list has grown past
     * it.
     */
    private int lastTotalCount = 0;

    /**
     * Zero means the next page loads only once the last row is on screen.
     */
    private int preloadOffset = 0;

    DiscoveryPost lastPromotion;

    private void clearState() {
    }

    /**
     * Clears the shared rows, binds the adapter, resets paging, then requests page 1. setupAdapter
     * must run first because readResult calls promotionAdapter.getCount.
     */
    private void refreshPromotions() {
        if (MyPromotionsFragment.promotions.size() > 0) {
            MyPromotionsFragment.promotions.clear();
            hasMoreItems = true;
        }
        setupAdapter();
        currentPage = 0;
        lastTotalCount = 0;
        loadPage(0);
    }

    /**
     * Page numbers here are zero-based; the request sends page + 1, so loadPage(0) asks for page
     * 1.
     */
    private void loadPage(int page) {
        try {

            hasMoreItems = false;
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_interested_discovery_promotion_list");
            SharedPreferences sharedPref = getActivity().getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            String memberKeyValue = sharedPref.getString(PrefKeys.memberKeyPref, "");
            requestJson.put("memberKey", memberKeyValue);
            requestJson.put("category", app.category);
            requestJson.put("country", app.country);
            requestJson.put("page", page + 1);
            // Must match the threshold of 30 in readResult, which treats a shorter page as the
            // last one.
            requestJson.put("page_num", "30");
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonReceived(JSONObject responseJson) {

    }

    /**
     * Stops the refresh spinner and shows the empty view while no rows are held, then appends the
     * parsed posts. The empty view is hidden once the adapter has rows.
     */
    @Override
    public void readResult() {
        super.readResult();
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if(promotions.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            String method = requestJson.get("method").toString();

            if (method.equals("get_interested_discovery_promotion_list")) {
                if (responseJson.getString("result")
                        .equalsIgnoreCase("OK")) {
                    JSONArray item_list = responseJson.getJSONArray("item_list");
                    for (int i = 0; i < item_list.length(); i++) {
                        JSONObject obj = (JSONObject) item_list.get(i);
                        DiscoveryPost promotion = new DiscoveryPost(obj);
                        lastPromotion = promotion;
                        MyPromotionsFragment.promotions.add(promotion);
                    }
                    // For example, 30 items keep paging on, while 12 items turn it off.
                    if (item_list.length() < 30) {
                        hasMoreItems = false;
                    } else {
                        hasMoreItems = true;
                    }
                    if(promotionAdapter.getCount() > 0){
                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (getActivity() != null) {
                        // The adapter is notified on the UI thread, because readResult may run
                        // elsewhere.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                promotionAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(activity, activity.getString(R.string.network_error));
        }

    }

    /**
     * Called by the discovery pager after the filter is applied or a post is hidden or marked
     * interested, so the list reloads with the current filter.
     */
    @Override
    public void onRefreshed() {
        clearState();
        refreshPromotions();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

    /**
     * Reuses one adapter over the static list and sets hasMoreItems so scrolling can page.
     * Exceptions here are ignored.
     */
    protected void setupAdapter() {
        try{
        if (promotionAdapter == null) {
            promotionAdapter = new PromotionAdapter(getActivity(), promotions, true);
        }

        listView.setAdapter(promotionAdapter);

        hasMoreItems = true;
    }catch (Exception e){

    }
}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_my_promotions_fragment, container, false);
    }

    /**
     * Shows the refresh indicator and rebinds the adapter; it does not request data itself.
     */
    @Override
    public void onDataLoaded() {
        refreshLayout.setRefreshing(true);
        setupAdapter();
    }

    @Override
    public void onRefresh() {
        refreshPromotions();
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.listview);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.nullLay);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        refreshPromotions();
        listView.setOnScrollListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();

    }

    /**
     * When the list has grown past the last size seen, advance currentPage once, then load that
     * page once the end is in view. Example: after 30 rows, currentPage becomes 1 and
     * lastTotalCount 30. Scrolling to the end then calls loadPage(1), which sends page 2.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // Nothing pages while hasMoreItems is false, that is while a request is pending or after
        // the last short page.
        if (hasMoreItems) {
            if (canLoadMore && totalItemCount > lastTotalCount) {
                canLoadMore = false;
                lastTotalCount = totalItemCount;
                currentPage = currentPage + 1;
            }

            if (!canLoadMore) {
                // For example, with 30 rows, 10 visible and the first visible at index 20, 30 - 10
                // is at most 20 + 0, so the next page loads.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + preloadOffset)) {
                    // currentPage 0 means page 1 is already loaded by refreshPromotions, so no
                    // request is sent for it here.
                    if (currentPage != 0) {
                        loadPage(currentPage);
                    }

                    canLoadMore = true;
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
