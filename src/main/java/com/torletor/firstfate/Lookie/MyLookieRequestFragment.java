/*
 * Shows the signed-in member's own Lookie requests in a pull-to-refresh list, filtered by a status
 * string. reload clears the list, binds a fresh adapter over the same items list and calls
 * loadPage, which fills the inherited requestJson and calls fetchJson. The readResult override
 * parses post_item_list from responseJson into Post rows and refreshes the adapter. onScroll
 * requests further pages as the user nears the bottom, using dataLoaded, canLoadMore,
 * previousItemCount and the static pageIndex. Tapping a completed request opens
 * LookieCompletedListActivity, and confirmDelete removes a request through a separate ApiClient
 * call and then reloads.
 */
package com.torletor.firstfate.Lookie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ApiClient;
import app.http.ResponseData;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class MyLookieRequestFragment extends MediaPickerFragment  {
    /**
     * Backing list for the adapter. setupAdapter wraps this same instance, so rows appended in
     * readResult appear after notifyDataSetChanged, and reload clears it in place rather than
     * replacing it.
     */
    private ArrayList<Post> items = new ArrayList<>();
    protected boolean canLoadMore = true;
    /**
     * False while a page request is outstanding. readResult sets it true only when the response
     * carries post_item_list, and onScroll ignores scrolling while it is false.
     */
    protected boolean dataLoaded = false;
    private int previousItemCount = 0;
    private int scrollThreshold = 0;
    ListView listView;
    RequestListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    Post lastItem;
    String status = "";
    /**
     * Static, so every instance of this class shares one page counter. onScroll advances it and
     * passes it to loadPage as the zero-based page.
     */
    public static int pageIndex = 0;

    /**
     * load a page of requests
     *
     * @param page zero-based page index
     */
    private void loadPage(int page) {
        try {
            // Cleared first so onScroll cannot start another page while this one is in flight.
            dataLoaded = false;
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_my_lookie_request_list");
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

            // The member key comes from the app-private preferences file named after the app_name
            // string; an absent key is sent as an empty string.
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            // The server receives page + 1, so loadPage(0) sends page 1 and loadPage(1) sends page
            // 2.
            requestJson.put("page",        page + 1);
            requestJson.put("page_num","500");
            // The filter stored by reload goes out with every page, so later pages use the same
            // filter as the first.
            requestJson.put("status",status);

            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * read server response
     */
    @Override
    public void readResult() {
        super.readResult();

        try {
            // Stops any pull-to-refresh spinner, including the one onDataLoaded starts, before the
            // response is examined.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            uploadNeeded = false;
            // Only list responses are handled here. The method name is read back from requestJson,
            // the request that was built last.
            if (requestJson.get("method").toString().equals("get_my_lookie_request_list")) {
                if (responseJson.getString("result").equalsIgnoreCase(
                        "OK")) {

                    JSONArray feedList = null;
                    // A response without post_item_list leaves dataLoaded false, so onScroll stays
                    // idle until the next reload.
                    if (responseJson.has("post_item_list")) {
                        feedList = responseJson.getJSONArray("post_item_list");
                        JSONObject item;
                        for (int i = 0; i < (feedList.length()); i++) {
                            item = (JSONObject) feedList.get(i);
                            lastItem = new Post(item);
                            items.add(lastItem);
                        }
                        // The adapter refresh is posted with runOnUiThread because list views may
                        // only be touched on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        dataLoaded = true;
                    }

                } else if (responseJson.getString("result")
                        .equalsIgnoreCase("ERR")) {
                    showSnackbar(responseJson.getString("message"));
                } else {
                    showSnackbar(responseJson.getString("message"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON error, such as a missing result or message key, is reported as the generic
            // network error.
            showSnackbarResource(R.string.network_error);
        }

    }

    /**
     * Same navigation as a row tap, but it sends an empty user_id where the tap listener sends
     * "check". Statuses other than pending and complete do nothing.
     */
    public void openRequest(Post post){
        if (post.getStatus().equals("pending")) {
            // pending requests have nothing to show yet
        }else if (post.getStatus().equals("complete")) {
            Intent intent = new Intent(getActivity(), LookieCompletedListActivity.class);
            intent.putExtra("user_id", "");
            intent.putExtra("location", "");
            intent.putExtra("request_id", post.getId());
            intent.putExtra("isByUserID", "2");
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation, then posts delete_lookie_request with the member key and request id
     * through ApiClient instead of fetchJson, so readResult is not involved. On OK the list
     * reloads with the current status and the server message is shown.
     */
    public void confirmDelete(final String requestId){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
        builder.setTitle("Delete Request").setMessage("Are you going to delete this request?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("method", "delete_lookie_request");
                SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
                params.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
                params.put("id", requestId);
                ApiClient.postJson("https://api.service.example/main", params, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(ResponseData response) {
                        try {
                        JSONObject responseJson = new JSONObject(response.getData());
                            if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                                reload(status);
                                SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                            } else if (responseJson.getString("result")
                                    .equalsIgnoreCase("ERR")) {
                                showSnackbar(responseJson.getString("message"));
                            } else {
                                showSnackbar(responseJson.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A response body that is not valid JSON also ends here and shows the
                            // network error.
                            showSnackbarResource(R.string.network_error);
                        }

                    }
                });
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();

    }

    /**
     * Empties the list, binds a fresh adapter and fetches page 0 with the given status filter.
     * pageIndex, previousItemCount and canLoadMore keep their current values.
     */
    public void reload(String status){
        if (items.size() > 0) {
            items.clear();
            dataLoaded = false;
        }
        uploadNeeded = false;
        // status must be stored before loadPage runs, because loadPage reads this field into the
        // request.
        this.status=status;
        // A new adapter is bound over the same cleared items list each time.
        setupAdapter();
       loadPage(0);

    }

    /**
     * Builds the adapter over items, binds it to the list and registers this fragment as its
     * listener. It sets dataLoaded true, but loadPage resets it straight after when reload calls
     * both. Any exception is caught and ignored.
     */
    protected void setupAdapter() {
        try {
            adapter = new RequestListAdapter(getActivity(), items);
            listView.setAdapter(adapter);
            adapter.setListener(this);
            dataLoaded = true;
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the refresh spinner before reloading; readResult hides it again.
     */
    @Override
    public void onDataLoaded() {
        refreshLayout.setRefreshing(true);
        uploadNeeded = true;
       reload(status);
    }

    @Override
    public void onRefreshed() {
        uploadNeeded = true;
       reload(status);
    }

    /**
     * Views are looked up through getView(), which holds the layout returned by onCreateView, so
     * this must run after it; the fragment lifecycle guarantees that order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();

        listView = (ListView) getView().findViewById(R.id.dataListView);
        RelativeLayout lay_nomore = (RelativeLayout) getView()
                .findViewById(R.id.lay_nomore);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);

        // The fragment itself receives pull-to-refresh events.
        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // position indexes directly into items, which matches the adapter rows because
                // both use the same list.
                Post post = items.get(position);
                if (post.getStatus().equals("pending")) {
                    // pending requests have nothing to show yet
                }else if (post.getStatus().equals("complete")) {
                    Intent intent = new Intent(getActivity(), LookieCompletedListActivity.class);
                    intent.putExtra("user_id", "check");
                    intent.putExtra("location", "");
                    intent.putExtra("request_id", items.get(position).getId());
                    intent.putExtra("isByUserID", "2");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lookie_my_request_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Paging runs in two steps. First, once a page has arrived and the row count has grown
        // past previousItemCount, the new count is recorded, pageIndex advances and canLoadMore
        // drops. Then the next page is fetched only when the user reaches the bottom.
        if (dataLoaded) {
            if (canLoadMore) {
                // Example: the first page brings 20 rows, so 20 > 0 records 20 and pageIndex goes
                // from 0 to 1. With 8 rows visible at firstVisibleItem 12, 20 - 8 <= 12 + 0 holds
                // and loadPage(1) asks for page 2. canLoadMore is then true again, and if that
                // page adds no rows the count never grows, so no further page is requested.
                if (totalItemCount > previousItemCount) {
                    canLoadMore = false;
                    previousItemCount = totalItemCount;
                    pageIndex++;

                }
            }

            if (!canLoadMore) {
                if (totalItemCount - visibleItemCount <= firstVisibleItem
                        + scrollThreshold) {
                    //call for new page data
                    if (pageIndex != 0) {
                        // reload fetches page 0 itself, so this path only requests pages after a
                        // row count has been recorded.
                        loadPage(pageIndex);

                    }

                    canLoadMore = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
