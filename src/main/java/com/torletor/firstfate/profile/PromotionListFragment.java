/*
 * Shows promotion posts in a swipe-refreshable ListView, one page of 30 at a time, and appends
 * each reply to a static list that every instance of this fragment shares. onActivityCreated binds
 * the views and starts the first load. Pull-to-refresh and onRefreshed clear the list and restart
 * from page zero. onScroll, gated by dataReady and canLoadMore, asks for the next page near the
 * bottom. readResult parses each reply, appends its items, toggles the empty-state layout and
 * redraws the adapter on the UI thread.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.PromotionAdapter;
import model.DiscoveryPost;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Lists promotions 30 at a time, filtered by app.category and app.country. Requests go out
 * through MediaPickerFragment's requestJson and fetchJson, and responses arrive in readResult.
 */
public class PromotionListFragment extends  MediaPickerFragment implements   SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener  {

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    PromotionAdapter adapter=null;

    RelativeLayout nullLayout;
    /**
     * onScroll sets this false once the list has grown and pageCount has advanced, then true again
     * after the end of the list is reached and the next page is requested.
     */
    protected boolean canLoadMore = true;
    /**
     * Set false while a request is outstanding so onScroll does nothing. After a reply it is true
     * only when a full page of 30 arrived, so a short page stops further paging.
     */
    protected boolean dataReady = false;
    private int lastScrollTotal = 0; // This is used to trigger load more if user has scrolled down
    /**
     * Number of rows that may remain below the visible ones and still count as the end of the
     * list; at 0 the last row must be visible.
     */
    private int visibleBuffer = 0;
    /**
     * The adapter is built on this same list, so clearing or appending here changes what the
     * ListView shows once notifyDataSetChanged runs.
     */
    public static ArrayList<DiscoveryPost> promotionItems = new ArrayList<DiscoveryPost>();
    /**
     * Zero-based; loadPromotions sends pageCount + 1 as the server page number.
     */
    public static int pageCount = 0;
    DiscoveryPost lastPromotion;

    public PromotionListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_my_promotions_fragment, container, false);
        return v;
    }

    protected void setupAdapter() {
        try {
            // The adapter is created once and then reused across refreshes. Exceptions are
            // swallowed, so if the list view is not yet bound, dataReady is left unchanged.
            if (adapter == null)
                adapter = new PromotionAdapter(getActivity(), promotionItems,false);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            dataReady = true;
        } catch (Exception e) {}
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.listview);
        nullLayout = (RelativeLayout)getView().findViewById(R.id.nullLay);
        refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        resetAndLoad();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void clearFilters() {

    }
    private void resetAndLoad() {
        if(promotionItems.size() > 0) {
            promotionItems.clear();
            dataReady = true;
        }
        setupAdapter();
        // Counters restart so the first page's growth from 0 rows is detected in onScroll.
        pageCount = 0;
        lastScrollTotal = 0;
        loadPromotions(pageCount);


    }
    private void loadPromotions( int page ) {
        try {
            dataReady = false;
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_focus_discovery_promotion_list");
            // The member key comes from the preferences file named after the app name, with an
            // empty string when it has not been stored.
            SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey",settings.getString(PrefKeys.memberKeyPref,""));
            requestJson.put("category", app.category);
            requestJson.put("country", app.country);
            requestJson.put("page", page + 1);
            requestJson.put("page_num", "30");
            fetchJson();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public void readResult( ) {

        super.readResult();
        try {
            try {
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // This check runs before the new items are added, so the empty-state layout is
                // shown on any reply that arrives while the list is empty. It is hidden again
                // below if the adapter then has rows.
                if( promotionItems.size() == 0 ) {
                    nullLayout.setVisibility(View.VISIBLE);
                }

                // Only replies to the promotion-list method are handled; other methods fall
                // through silently.
                if(requestJson.get("method").toString().equals("get_focus_discovery_promotion_list")) {
                    JSONObject object = responseJson;
                    if(object.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray items = object.getJSONArray("item_list");
                        for(int i=0;i<items.length();i++){
                            JSONObject item =(JSONObject)items.get(i);
                            lastPromotion = new DiscoveryPost(item);
                            promotionItems.add(lastPromotion);
                        }
                        // For example, 30 items leaves paging enabled, while 12 items sets
                        // dataReady false and no further page is requested until a refresh.
                        if( items.length() < 30 )
                            dataReady = false;
                        else
                            dataReady = true;
                        if( adapter.getCount() > 0 )
                            nullLayout.setVisibility(View.GONE);

                        // Skipped when the fragment is detached, in which case the new items sit
                        // in the list without a redraw.
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    else if(object.getString("result").equalsIgnoreCase("ERR")) {
                        String errMsg = object.getString("message");
                        SnackbarHelper.showMessage(activity, errMsg);
                    }
                    else {
                        String errMsg = object.getString("message");
                        SnackbarHelper.showMessage(activity, errMsg);

                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                // Any parse failure, such as a missing result, item_list or message key, is
                // reported as a network error.
                SnackbarHelper.showMessage(activity, activity.getString(R.string.network_error));
            }

        }catch (Throwable t)
        {
            throw t;
        }

    }

    @Override
    public void onRefresh() {
        resetAndLoad();
    }

    @Override
    public void onJsonReceived(JSONObject object) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {

        if (dataReady) {
            if (canLoadMore) { // Ensure you call it only once
                // Trace: the first page raises totalCount from 0 to 30, which is more than
                // lastScrollTotal 0, so pageCount becomes 1 and canLoadMore becomes false.
                if (totalCount > lastScrollTotal) {
                    // the list has grown, so move on to the next page
                    canLoadMore = false;
                    lastScrollTotal = totalCount;
                    pageCount++;
                }
            }
            if (!canLoadMore) {
                // Example with visibleBuffer 0: with 30 rows and 10 visible, this holds once
                // firstVisible reaches 20, that is, when the last row is on screen.
                if ((totalCount - visibleCount) <= firstVisible + visibleBuffer) {
                    // reached the end of the list: request the next page
                    if (pageCount != 0) {
                        loadPromotions(pageCount);
                    }
                    canLoadMore = true; // it means we can load more now
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onDataLoaded() {
        // The refresh spinner is shown here and is cleared at the start of readResult.
        refreshLayout.setRefreshing(true);
        setupAdapter();
    }
    @Override
    public void onRefreshed() {

        clearFilters();
        resetAndLoad();
    }
}
