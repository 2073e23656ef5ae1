/*
 * Lists, in a paged pull-to-refresh view, the users who gave a post the laugh reaction and lets
 * the viewer follow or unfollow them. refresh resets paging and asks for page 1. onScroll bumps
 * the page counter when a response has added rows, and it sends the next request once the last row
 * is visible. The loadPage callback appends parsed RateItem rows to the list shared with
 * RateListAdapter and reopens paging. Follow taps come back from the adapter into toggleFollow,
 * whose success reloads everything; the post id comes from the host PostRateListActivity, which
 * must therefore host this fragment.
 */
package com.torletor.firstfate;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torletor.firstfate.profile.MediaPickerFragment;
import app.http.ApiClient;
import app.http.ResponseData;
import untils.PrefKeys;

public class LaughRateListFragment extends MediaPickerFragment {


    /**
     * Page counter of this instance; other instances keep their own. The response handler changes
     * this field, not the requested page number.
     */
    public int page;
    /**
     * Created in onActivityCreated with this fragment registered as its follow target.
     */
    RateListAdapter adapter;
    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by reference with the adapter: clearing it in refresh empties the adapter's rows too,
     * and a page-1 response replaces it with a fresh list.
     */
    private ArrayList<RateItem> items = new ArrayList<>();
    /**
     * Set while a request is in flight or its rows are not yet counted; onScroll clears it on row
     * growth and sets it again after sending a page, which keeps one scroll position from
     * repeating a request.
     */
    protected boolean loading3 = true;
    /**
     * False from the start of every request until a successful response, so a failed request halts
     * scroll paging until refresh runs.
     */
    protected boolean canLoadMore = false;
    /**
     * List size recorded at the last page advance; the counter only moves on when the list grows
     * past it.
     */
    private int lastTotal = 0;
    /**
     * Distance from the end at which the next page loads; 0 waits until the last row is visible.
     */
    private int threshold = 0;

    /**
     * Fetches one page of 10 laugh raters for the host activity's post with the stored member key;
     * the callback ignores the result unless the page counter still equals selectedPage.
     */
    public void loadPage (final int selectedPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_rate_info_list");
        params.put("memberKey", getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        params.put("post_id",((PostRateListActivity) getActivity()).postId);
        params.put("rate_type","laugh");
        params.put("page", String.valueOf(selectedPage));
        params.put("page_num","10");
        // Keeps onScroll from paging until this request succeeds.
        canLoadMore = false;
        showLoader();
        ApiClient.postJson("https://www.app-host.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                // A response for an outdated page, e.g. page 3 arriving after refresh set the
                // counter back to 1, is discarded so its rows do not mix into the new list.
                if (selectedPage != page) {
                    return;
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                hideProgress();
                try {
                    JSONObject result = new JSONObject(response.getData());
                    if (result.getString("result").equalsIgnoreCase("OK")) {
                        // Same as testing selectedPage, since the guard above has ensured both are
                        // equal; page 1 begins a new list.
                        if (page <= 1) {
                            items = new ArrayList<RateItem>();
                        }
                        JSONArray itemList = result.getJSONArray("item_list");
                        JSONObject itemObject;
                        RateItem item;
                        for (int i=0; i<itemList.length(); i++) {
                            itemObject = (JSONObject) itemList.get(i);
                            // The full response is passed along so each row can read the shared
                            // rate_tab_info.
                            item = new RateItem(itemObject,result);
                            items.add(item);
                        }
                        // No rows means no further pages: the counter drops back, e.g. from 4 to
                        // 3, and because lastTotal stays the same, onScroll keeps loading3 set and
                        // sends nothing more.
                        if (itemList.length() > 0) {
                        }else{
                            page--;
                        }
                        // Gives the adapter the list reference and redraws with the new rows.
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;

                    } else if (result.getString("result").equalsIgnoreCase("ERR")) {
                        // A server error steps the counter back to the last loaded page; paging
                        // stays disabled because canLoadMore is still false.
                        page--;
                        showSnackbar(result.getString("message"));
                    } else {
                        showSnackbar(result.getString("message"));
                        page--;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached for any parse failure, such as a body that is not JSON or has no
                    // result key; the counter steps back and a generic network error is shown.
                    page--;
                    showSnackbarResource(R.string.network_error);
                }
            }
        });
    }
    /**
     * Puts all paging fields back to their start values and loads page 1. Because the counter is
     * reset first, responses still in flight for later pages fail the guard in loadPage and are
     * dropped.
     */
    public void refresh () {
        uploadNeeded = false;
        if (items.size() > 0)
            items.clear();
        canLoadMore = false;
        loading3 = true;
        lastTotal = 0;
        page = 1;
        threshold = 0;
        loadPage(page);
    }

    /**
     * Chooses set_unfollow when the following flag is "1" and set_follow for any other value, then
     * on success refreshes from page 1 so the rows reflect the server's follow state.
     */
    public void toggleFollow(final RateItem item) {
        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

        // Taps on the viewer's own row are ignored, since the stored user id matches the rater's.
        if (prefs.getString(PrefKeys.userIdPref, "").equals(item.getUserId())) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("method", item.getFollowing().equals("1") ? "set_unfollow" : "set_follow");
        params.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
        params.put("user_id", item.getUserId());
        showLoader();
        ApiClient.postJson("https://www.app-host.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                hideProgress();
                try {
                    JSONObject result = new JSONObject(response.getData());
                    if (result.getString("result").equalsIgnoreCase("OK")) {
                        refresh();
                    } else if (result.getString("result").equalsIgnoreCase("ERR")) {
                        showSnackbar(result.getString("message"));
                    } else {
                        showSnackbar(result.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbarResource(R.string.network_error);
                }
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_rate_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();
        // Looked up here because getView() only has the inflated layout once onCreateView has
        // returned.
        listView = (ListView) getView().findViewById(R.id.dataListView);
        RelativeLayout relativeLayout = getView().findViewById(R.id.lay_nomore);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        // The fragment, through its base class, listens for pull-to-refresh here and for scrolling
        // below.
        swipeRefresh.setOnRefreshListener(this);
        adapter = new RateListAdapter(getActivity());
        // Routes follow taps from the adapter back to this fragment's toggleFollow.
        adapter.setLaughFragment(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        listView.setOnScrollListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataLoaded() {
        // Turns the spinner on; the response handler switches it off after the reload.
        swipeRefresh.setRefreshing(true);
        uploadNeeded = true;
        refresh();
    }

    @Override
    public void onRefreshed() {
        uploadNeeded = true;
        refresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging while a request is outstanding or after one failed.
        if (!canLoadMore) {
            return;
        }
        // When the previous request's rows have arrived, the count passes lastTotal and the
        // counter moves on: 10 rows after page 1 set lastTotal to 10 and page to 2.
        if (loading3) {
            if (totalItemCount > lastTotal) {
                loading3 = false;
                lastTotal = totalItemCount;
                page++;
            }
        }
        // request the next page once the end of the list is visible
        if (!loading3 &&
                (totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)) {
            // With threshold 0 the test passes once the last row shows, e.g. 20 rows, 8 visible
            // from index 12: 20 - 8 <= 12 + 0. Setting loading3 right after stops repeat requests
            // for this page.
            loadPage(page);
            loading3 = true;
        }
    }
}
