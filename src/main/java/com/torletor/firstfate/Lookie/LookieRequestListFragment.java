/*
 * Shows the member's favourite Lookie items, 30 per request, using the "get_favorite_lookie_list"
 * method. reload clears items, binds a new FavoriteListAdapter and calls requestPage(0), which
 * asks for page 1. readResult appends each returned entry as a LookieItem and notifies the adapter
 * on the UI thread. onScroll holds the rule that asks for later pages as the list grows. Tapping a
 * row opens LookieDetailActivity with that item's getLookie() value.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.Intent;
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
import untils.SnackbarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookieRequestListFragment extends MediaPickerFragment {

    /**
     * Static, so every instance of this fragment shares it; it is a zero-based page index that
     * requestPage sends plus one.
     */
    public static int pageCount;
    private ArrayList<LookieItem> items = new ArrayList<>();
    FavoriteListAdapter listAdapter;

    ListView listView;

    LookieItem currentItem;

    /**
     * True while onScroll may advance pageCount; cleared on advance and set again after the bottom
     * test fires.
     */
    protected boolean scrollArmed = true;
    /**
     * Gates onScroll: requestPage clears it, and only a successful page or setupAdapter sets it.
     */
    protected boolean dataLoaded = false;

    /**
     * Row count when pageCount last advanced.
     */
    private int previousItemCount = 0;
    private int scrollThreshold = 0;

    /**
     * The index is zero-based and goes out as a number plus one, so index 0 requests page 1;
     * page_num is fixed at "30". Exceptions are printed and swallowed, leaving dataLoaded false.
     */
    private void requestPage(int index) {
        try {
            dataLoaded = false;
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_favorite_lookie_list");
            requestJson.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("page", index + 1);
            requestJson.put("page_num", "30");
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

            // Responses for any other method get only the super call.
            if (requestJson.get("method").toString().equals("get_favorite_lookie_list")) {
                JSONObject jsonObject = responseJson;

                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {

                    // Without "post_item_list" the list is left unchanged, "No data" is shown, and
                    // dataLoaded stays false from requestPage, so scrolling does not ask again.
                    if (jsonObject.has("post_item_list")) {
                        JSONArray postArray = jsonObject.getJSONArray("post_item_list");
                        for (int t = 0; t < postArray.length(); t++) {

                            JSONObject postObject = (JSONObject) postArray.get(t);
                            currentItem = new LookieItem(postObject);
                            items.add(currentItem);
                        }
                        // Items are appended in place, and only the adapter notification is posted
                        // to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                        dataLoaded = true;
                    } else {

                        SnackbarHelper.showMessage(getActivity(), "No data");
                    }
                } else {

                    // Any non-OK result shows the server's "message"; if that key is missing,
                    // getString throws and the catch shows network_error instead.
                    showSnackbar(jsonObject.getString("result").equalsIgnoreCase("ERR")
                            ? jsonObject.getString("message") : jsonObject.getString("message"));
                }
            }
        } catch (Exception e) {
            // pageCount is left unchanged here, so a later trigger moves on to the following
            // index.
            e.printStackTrace();
            showSnackbarResource(R.string.network_error);
        }
    }

    /**
     * Resets only items, dataLoaded and uploadNeeded; pageCount, previousItemCount and scrollArmed
     * keep their values across a reload.
     */
    public void reload() {

        if (items.size() > 0) {
            items.clear();
            // setupAdapter sets dataLoaded true either way, and requestPage clears it again before
            // the request goes out.
            dataLoaded = true;
        }
        uploadNeeded = false;
        setupAdapter();
        requestPage(0);
    }


    /**
     * Any exception is swallowed silently, for example a null listView before onActivityCreated.
     */
    protected void setupAdapter() {
        try {
            listAdapter = new FavoriteListAdapter(getActivity(), items);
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
        reload();
    }

    @Override
    public void onRefreshed() {
        uploadNeeded = true;
        reload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView is only usable from here, so view lookups and listeners are set up in this
        // method.
        super.onActivityCreated(savedInstanceState);

               initActivity();
        listView = (ListView) getView().findViewById(R.id.dataListView);
        RelativeLayout emptyView = (RelativeLayout) getView().findViewById(R.id.lay_nomore);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView <?> parent, View view, int position, long id) {

                // position is used directly as an index into items.
                LookieItem item = items.get(position);

                Intent intent = new Intent(getActivity(), LookieDetailActivity.class);
                // The detail screen receives the item's getLookie() value, not the LookieItem
                // itself.
                intent.putExtra("detailInfo", item.getLookie());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lookie_my_request_list_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();


    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * When the item count has grown past previousItemCount, paging disarms and pageCount
     * advances. With a threshold of 0, reaching the last row requests pageCount and re-arms.
     * Example: after 30 rows, pageCount goes from 0 to 1 and requestPage(1) sends page 2.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (dataLoaded) {
            if (scrollArmed) {
                if (totalItemCount > previousItemCount) {
                    scrollArmed = false;
                    previousItemCount = totalItemCount;
                    pageCount++;
                }
            }
            if (!scrollArmed && totalItemCount - visibleItemCount <= firstVisibleItem + scrollThreshold) {
                // Index 0 is never requested here; the first page comes from reload.
                if (pageCount != 0) {
                    requestPage(pageCount);
                }
                scrollArmed = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
