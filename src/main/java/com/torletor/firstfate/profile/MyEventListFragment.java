/*
 * Shows a paged grid of the current member's own events, fetched with method get_event_list and
 * is_own "1", with no search or country field. reloadEvents, run on first view setup, onDataLoaded
 * and onRefreshed, empties the list, resets paging and the adapter, then asks for the first page,
 * and readResult appends each reply's items to events. onScroll requests later pages once the user
 * reaches the end of the grid, and loadFinished blocks new requests from the time one is sent
 * until a successful reply. Tapping an item opens MyEventDetailActivity with its id, image, name
 * and coordinates.
 */
package com.torletor.firstfate.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.EventAdapter;
import model2.EventItem;
import untils.PrefKeys;
import untils.SnackbarHelper;

import com.torletor.firstfate.MyEventDetailActivity;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventListFragment extends MediaPickerFragment {

    GridView gridView;
    EventAdapter eventAdapter;
    EventItem currentEvent;
    /**
     * Passed to each new EventAdapter; the click handler indexes it by grid position.
     */
    private ArrayList<EventItem> events = new ArrayList<>();
    protected boolean canLoadMore = true;
    protected boolean loadFinished = false;
    /**
     * Grid item count at the time the last page was counted by onScroll.
     */
    private int lastTotalCount = 0;
    /**
     * 0 means the next page is requested only once the last item is visible.
     */
    private int scrollThreshold = 0;
    /**
     * Zero-based index of the last page counted; static, so one value is shared by every instance
     * of this class.
     */
    public static int pageNumber = 0;
    RelativeLayout emptyLayout;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Empties the list, resets counters and adapter, then requests page 0, which goes out as page
     * 1.
     */
    private void reloadEvents() {
        if (events.size() > 0) {
            events.clear();
            loadFinished = true;
        }

        pageNumber = 0;
        lastTotalCount = 0;
        setupAdapter();
        requestMyEventPage(0);
    }

    /**
     * Builds a get_event_list request limited to own events; page is sent one higher than given,
     * so pageNumber 1 from onScroll asks for page 2.
     */
    private void requestMyEventPage(int page) {
        try {
            // Stays false until readResult handles an OK reply, which keeps onScroll from sending
            // more requests meanwhile.
            loadFinished = false;
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_event_list");
            // Member key from the preferences file named after the app; an empty string if absent.
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("is_own", "1");
            requestJson.put("key", AppConfig.API_KEY);
            requestJson.put("page", page + 1);
            requestJson.put("page_num", "30");
            fetchJson();
        } catch (Exception e) {
            // A failure here is only printed, and loadFinished stays false until the next reload.
            e.printStackTrace();
        }
    }

    @Override
    public void readResult() {
        super.readResult();
        try {
            // The spinner is hidden on every reply, errors included.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            loading = false;
            if (requestJson.get("method").toString().equals("get_event_list")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = responseJson.getJSONArray("event_list");
                    // Appends, so pages accumulate in events.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        currentEvent = new EventItem(object);
                        events.add(currentEvent);
                    }

                    // Checks the whole list, so an empty later page does not bring up the empty
                    // layout.
                    if (events.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            eventAdapter.notifyDataSetChanged();
                        }
                    });

                    // Set only on an OK result; an ERR or other reply, or an exception, leaves
                    // paging stopped.
                    loadFinished = true;
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
        }


    }

    /**
     * Fresh adapter over events with paging reset; any exception is ignored.
     */
    protected void setupAdapter() {
        try {
            eventAdapter = new EventAdapter(getActivity(), events);
            gridView.setAdapter(eventAdapter);
            loadFinished = true;
            pageNumber = 0;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDataLoaded() {
        // Spinner shown before the reload; readResult hides it.
        swipeRefresh.setRefreshing(true);
        loading = true;
        reloadEvents();
    }

    @Override
    public void onRefreshed() {

        loading = true;
        reloadEvents();

    }

    /**
     * Views are found after initActivity; the first load starts before the scroll listener is
     * attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();
        gridView = (GridView) getView().findViewById(R.id.event_gridview);
        RelativeLayout nomoreLayout = (RelativeLayout) getView().findViewById(R.id.lay_nomore);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.nullLay);

        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        swipeRefresh.setOnRefreshListener(this);
        reloadEvents();

        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyEventDetailActivity.class);
                // position is used directly as an index into events.
                intent.putExtra("item_id", events.get(position).getItemId());
                intent.putExtra("image", events.get(position).getImage());
                intent.putExtra("event_name", events.get(position).getEventName());
                intent.putExtra("latitude", events.get(position).getLatitude());
                intent.putExtra("longitude", events.get(position).getLongitude());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lay_event_list_fragment, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Skips paging while a request is pending or after a failed reply.
        if (loadFinished) {
            // Pagination
            if (canLoadMore && totalItemCount > lastTotalCount) {
                canLoadMore = false;
                lastTotalCount = totalItemCount;
                pageNumber++;
            }
            // With threshold 0 this fires when the last item shows, e.g. firstVisibleItem 18 with
            // 12 of 30 items visible.
            if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold)) {
                // Skips pageNumber 0, which only follows a reload that has already asked for it.
                if (pageNumber != 0)
                    requestMyEventPage(pageNumber);
                // Re-armed so the next growth of the grid counts another page.
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
