/*
 * Shows a user's list of timeloop posts with pull-to-refresh and loads further pages when the list
 * is scrolled to its last row. Each action builds a request into the inherited requestJson and
 * calls sendRequest, and onResponse decides how to read the reply from the method name left in
 * requestJson. Received posts accumulate in loops, and bindAdapter then wraps loops in a new
 * adapter. Paging depends on idle, canLoadMore, maxItemCount and the static page, which reloadList
 * resets.
 */
package com.ar.lorlefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.ar.lorlefen.viewpagercards.LoopMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.R;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class AugmentedListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    AugmentedListAdapter adapter;

    SwipeRefreshLayout refreshLayout;

    ListView listView;
    ImageView mapSearchButton;

    RelativeLayout backLayout;

    /**
     * Backing list for every adapter that bindAdapter creates; pages are appended here and
     * deleteLoop removes from it.
     */
    private ArrayList<NearbyPost> loops = new ArrayList<NearbyPost>();
    /**
     * Largest totalItemCount that onScroll has seen; the page number moves forward only when the
     * list grows past this value.
     */
    private int maxItemCount = 0;
    /**
     * With zero padding, the load condition in onScroll holds only once the last row is visible.
     */
    private int scrollPadding = 0;
    /**
     * While false, onScroll ignores scrolling; it is cleared when a request is built and set again
     * once the list is rebound.
     */
    protected boolean idle = false;
    protected boolean canLoadMore = true;

    String userId = "";

    /**
     * Static, so it is shared by all instances; reloadList sets it and maxItemCount back to 0.
     */
    public static int page = 0;


    /**
     * Empties the list, resets paging, binds an empty adapter so stale rows disappear, then asks
     * for the first page.
     */
    private void reloadList() {

        if (this.loops.size() > 0)
        {
            this.loops.clear();
            idle = true;
        }

        page = 0;
        maxItemCount = 0;
        bindAdapter();
        requestTimeloopPage(0);
    }

    /**
     * The parameter hides the static page; the zero-based index is sent one-based, so index 0 goes
     * out as "page": 1, with 30 rows per page.
     */
    private void requestTimeloopPage(int page) {
        try {
            idle = false;

            requestJson = requestHelper.createRequest();

            requestJson.put("method", "get_public_user_timeloop_list");
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            // Exceptions from building or sending the request are only printed, and idle then
            // stays false, so scrolling triggers nothing more.
            requestJson.put("page", page + 1);
            requestJson.put("page_num", "30");
            requestJson.put("user_id", userId);

            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse() {
        super.onResponse();

        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshing = false;

            // Each request overwrites requestJson, so the most recently sent method decides how
            // this response is read.
            String event = requestJson.get("method").toString();
            // On OK, the rows are appended and the method returns before the snackbar; any other
            // result shows the server's message.
            if (event.equals("get_public_user_timeloop_list")) {
                JSONObject response = responseJson;
                String result = response.getString("result");
                String message = "";
                if (result.equalsIgnoreCase("OK")) {

                    // Rows are added to the existing list rather than replacing it, so pages pile
                    // up until reloadList clears them.
                    JSONArray arr = response.getJSONArray("timeloop_list");
                    for (int i = 0; i < arr.length(); i++) {

                        JSONObject loopJson = (JSONObject) arr.get(i);
                        final NearbyPost loopData = new NearbyPost(loopJson);

                        this.loops.add(loopData);


                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            bindAdapter();
                        }
                    });


                    idle = true;

                    return;
                } else if (result.equalsIgnoreCase("ERR")) {
                    message = response.getString("message");
                } else {
                    message = response.getString("message");
                }

                SnackbarHelper.showMessage(this, message);
            } else if (event.equals("set_delete_loop")) {

                JSONObject response = responseJson;
                String result = response.getString("result");
                String message = "";
                if (result.equalsIgnoreCase("OK")) {

                    message = response.getString("message");
                } else {
                    message = response.getString("message");
                }

                SnackbarHelper.showMessage(this, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(this, getString(com.torletor.firstfate.R.string.network_error));
        }
    }

    /**
     * Creates a fresh adapter on each call rather than notifying the old one. Setting idle here
     * re-enables paging, and any exception is swallowed.
     */
    protected void bindAdapter() {
        try {
            adapter = new AugmentedListAdapter(this, this.loops);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            idle = true;

            // Replaces the click listener set in onCreate with one that does the same thing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NearbyPost loopData = loops.get(position);

                    startActivity(new Intent(AugmentedListActivity.this, LoopMainActivity.class));
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Removes the post from the list before the request is sent. It relies on the adapter that
     * bindAdapter has already created.
     */
    public void deleteLoop(String loopId, NearbyPost data) {

        try {
            idle = false;

            requestJson = requestHelper.createRequest();

            requestJson.put("method", "set_delete_loop");
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("loop_id", loopId);

            loops.remove(data);
            adapter.notifyDataSetChanged();

            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes no local data; it only redraws the rows and sends the like flag.
     */
    public void likeLoop(String loopId, String isLike) {

        try {
            idle = false;

            requestJson = requestHelper.createRequest();

            requestJson.put("method", "set_like_loop");
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("loop_id", loopId);
            requestJson.put("is_like", isLike);

            adapter.notifyDataSetChanged();

            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {
        // refreshing is the inherited flag that onResponse clears again.
        refreshLayout.setRefreshing(true);

        refreshing = true;

        reloadList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.torletor.firstfate.R.layout.augmented_list);

        // getStringExtra returns null when the extra is absent.
        this.userId = getIntent().getStringExtra("user_id");

        backLayout = (RelativeLayout) this.findViewById(com.torletor.firstfate.R.id.lay_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageLoader.getInstance();

        refreshLayout = (SwipeRefreshLayout) findViewById(com.torletor.firstfate.R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView)findViewById(com.torletor.firstfate.R.id.dataListView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                NearbyPost loopData = loops.get(i);

                Intent intent = new Intent(AugmentedListActivity.this, LoopMainActivity.class);
                startActivity(intent);
            }
        });

        mapSearchButton = (ImageView)findViewById(com.torletor.firstfate.R.id.img_map_search);
        mapSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AugmentedListActivity.this, AugmentedMapActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });

        reloadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Example: after the first 30 rows are bound, totalItemCount 30 exceeds maxItemCount 0, so
     * maxItemCount becomes 30, page becomes 1 and canLoadMore is cleared. When the last row shows,
     * page 1 is requested (sent as 2) and canLoadMore is set again. If a page adds no rows, the
     * total never passes 30 again and no further request goes out.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (idle) {
            if (canLoadMore) {
                if (totalItemCount > this.maxItemCount) {
                    canLoadMore = false;
                    this.maxItemCount = totalItemCount;
                    page++;
                }
            }
            if (!canLoadMore) {
                if (totalItemCount - visibleItemCount <= firstVisibleItem + this.scrollPadding) {
                    // Keeps the first page from being fetched a second time, since reloadList
                    // already requested it.
                    if (page != 0) {
                        requestTimeloopPage(page);
                    }
                    canLoadMore = true;
                }
            }
        }
    }
}
