/*
 * Shows the "wow" rate items for the post whose id the hosting PostRateListActivity holds,
 * requested ten per page through get_rate_info_list and shown by a RateListAdapter. refresh puts
 * the paging state back to page 1 and loads it. onScroll raises page once the list has grown and
 * requests it when the last row is visible. Each response is applied only if its page still equals
 * the page field. page, loadAllowed, dataLoaded and lastVisibleCount are shared by these methods,
 * and refreshLayout and adapter must be set by onActivityCreated before any response arrives;
 * toggleFollow, onDataLoaded and onRefreshed all finish by calling refresh.
 */
package com.torletor.firstfate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torletor.firstfate.profile.MediaPickerFragment;
import app.http.ApiClient;
import app.http.ResponseData;
import untils.PrefKeys;

public class WowRateListFragment extends MediaPickerFragment {


    ListView listView;
    SwipeRefreshLayout refreshLayout;
    RateListAdapter adapter;
    /**
     * Rows passed to the adapter: a new list when page 1 or lower comes back, extended for higher
     * pages.
     */
    private ArrayList<RateItem> items = new ArrayList<>();
    /**
     * Gate for the page increase in onScroll; false from the increase until the request for that
     * page is sent.
     */
    protected boolean loadAllowed = true;
    /**
     * Cleared by each loadPage call and set only after an OK response, so onScroll stays idle
     * while a request is in flight and after a failure until refresh succeeds.
     */
    protected boolean dataLoaded = false;
    /**
     * Page counter of this instance; other instances keep their own.
     */
    public int page;

    /**
     * Row count when page was last raised; the list must grow past it before page rises again.
     */
    private int lastVisibleCount = 0;
    /**
     * Rows before the end at which the next page is fetched; at 0 only the last row triggers it.
     */
    private int scrollThreshold = 0;


    public WowRateListFragment(){

    }

    /**
     * The cast needs getActivity() to be a PostRateListActivity to read its postId.
     */
    public void loadPage(final int Page){

        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_rate_info_list");
        SharedPreferences share = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        String memberKey = share.getString(PrefKeys.memberKeyPref, "");

        params.put("memberKey", memberKey);
        params.put("post_id", ((PostRateListActivity) getActivity()).postId);
        params.put("rate_type", "wow");
        params.put("page", String.valueOf(Page));
        params.put("page_num", "10");

        dataLoaded = false;
        showLoader();

        ApiClient.postJson("https://www.app.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(final ResponseData response) {
                // A response overtaken by a page change is ignored, for example page 4 still
                // pending after refresh set page to 1; the newer request then handles the loader
                // and counters.
                if (Page != page) {
                    return;
                }
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                hideProgress();

                try {
                    JSONObject jobj = new JSONObject(response.getData());

                    if (jobj.getString("result").equalsIgnoreCase("OK")) {
                        // Tests the page field, not the Page argument; page 1 or lower starts a
                        // new list instead of appending.
                        if (page <= 1){
                            items = new ArrayList<RateItem>();

                        }
                        JSONArray jarr = jobj.getJSONArray("item_list");


                        for(int i=0; i<jarr.length(); i++){

                            JSONObject itemJson = (JSONObject)jarr.get(i);

                            RateItem item = new RateItem(itemJson, jobj);
                            items.add(item);

                        }
                        // No rows means no such page, so page steps back, for example 3 to 2;
                        // lastVisibleCount is kept, so no new increase happens until the list
                        // grows.
                        if(jarr.length() <= 0)
                            page--;

                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();

                        dataLoaded = true;

                    }else if(jobj.getString("result").equalsIgnoreCase("ERR")){
                        // ERR, any other result and a parse exception all take page back by one
                        // with dataLoaded left false.
                        page--;
                        showSnackbar(jobj.getString("message"));
                    }else{
                        showSnackbar(jobj.getString("message"));
                        page--;
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    page--;
                    showSnackbarResource(R.string.network_error);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActivity();

        listView = getView().findViewById(R.id.dataListView);

        RelativeLayout lay_nomore = getView().findViewById(R.id.lay_nomore);

        refreshLayout = getView().findViewById(R.id.contentContainer);
        // This fragment receives the swipe-refresh callbacks and, below, the list's scroll
        // callbacks.
        refreshLayout.setOnRefreshListener(this);

        adapter = new RateListAdapter(getActivity());
        adapter.setWowFragment(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });

        listView.setOnScrollListener(this);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_rate_list_fragment, container, false);
    }

    /**
     * Clears the current list in place and resets all paging counters before loading page 1, so
     * its OK response starts a new list.
     */
    public void refresh() {
        uploadNeeded = false;

        if(items.size() > 0)
            items.clear();

        dataLoaded = false;
        loadAllowed = true;
        lastVisibleCount = 0;
        page = 1;
        scrollThreshold = 0;

        loadPage(page);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(!dataLoaded) // nothing is loaded yet
            return;

        // Check if we should start loading the next page
        if(loadAllowed && totalItemCount > lastVisibleCount){
            loadAllowed = false;
            lastVisibleCount = totalItemCount;
            page++;
        }

        // True once the last row shows: total 20, visible 5, first 15 gives 15 <= 15. When page
        // was raised mid-list, the request is only sent on reaching the end.
        if(!loadAllowed && totalItemCount - visibleItemCount <= firstVisibleItem + scrollThreshold){
            loadPage(page);
            // Re-arms the increment check once a request was sent.
            loadAllowed = true;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    /**
     * Ignores the signed-in user's own item. Otherwise it sends set_unfollow when following is "1"
     * and set_follow for any other value, then on OK reloads from page 1 so the rows reflect the
     * server.
     */
    public void toggleFollow(final RateItem item){
        SharedPreferences share = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);

        String userId = share.getString(PrefKeys.userIdPref, "");

        if(userId.equals(item.getUserId()))
            return;

        HashMap<String, String>params = new HashMap<>();
        params.put("method", item.getFollowing().equals("1")? "set_unfollow" : "set_follow");
        params.put("memberKey", share.getString(PrefKeys.memberKeyPref, ""));
        params.put("user_id", item.getUserId());

        showLoader();

        ApiClient.postJson("https://www.app.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

                hideProgress();

                try {
                    JSONObject jobj = new JSONObject(response.getData());

                    if (jobj.getString("result").equalsIgnoreCase("OK")) {

                        refresh();

                    }else if(jobj.getString("result").equalsIgnoreCase("ERR")){
                        showSnackbar(jobj.getString("message"));
                    }else{
                        showSnackbar(jobj.getString("message"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    showSnackbarResource(R.string.network_error);
                }

            }
        });
    }


    @Override
    public void onDataLoaded() {
        // Turns the swipe spinner on; the next matching loadPage response turns it off.
        refreshLayout.setRefreshing(true);
        uploadNeeded = true;
        refresh();

    }

    @Override
    public void onRefreshed() {
        uploadNeeded = true;
        refresh();

    }

}
