/*
 * Shows a paged grid of events fetched from the server with method get_event_list and is_own "0",
 * optionally narrowed to one country and always carrying the host EventActivity's searchKey. A
 * reload (first view setup, onDataLoaded, onRefreshed, or onStatusChanged2 with a country) empties
 * the list, resets the paging counters and rebuilds the adapter before asking for the first page.
 * Each request is built into the inherited requestJson and handed to fetchJson, and readResult
 * appends the returned items to events. onScroll asks for later pages using canLoadMore,
 * lastTotalCount and pageNumber, while loadFinished blocks new requests from the time one is sent
 * until a successful reply.
 */
package com.torletor.firstfate.profile;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.EventAdapter;
import model2.EventItem;
import untils.PrefKeys;
import untils.SnackbarHelper;

import com.torletor.firstfate.EventDetailActivity;
import com.torletor.firstfate.EventActivity;
import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllEventListFragment extends MediaPickerFragment {
    GridView gridView;
    EventAdapter eventAdapter;
    EventItem currentEvent;
    /**
     * Passed to each new EventAdapter; readResult appends to it, a reload empties it, and the item
     * click handler indexes it by grid position.
     */
    private ArrayList<EventItem> events = new ArrayList<>();
    /**
     * Switches between counting a newly grown page (true) and waiting for the user to reach the
     * end of the grid (false); see onScroll.
     */
    protected boolean canLoadMore = true;
    protected boolean loadFinished = false;
    /**
     * Grid item count at the time the last page was counted; a page is only counted once the grid
     * total grows past it.
     */
    private int lastTotalCount = 0;
    /**
     * Country filter carried into every later page; null means no filter. reloadEventsByCountry
     * sets it and reloadEvents clears it.
     */
    private String selectedCountryCode = null;
    /**
     * Number of items before the end at which the next page is requested; 0 means only once the
     * last item is visible.
     */
    private int scrollThreshold = 0;
    /**
     * Zero-based index of the last page counted by onScroll; static, so one value is shared by
     * every instance of this class.
     */
    public static int pageNumber = 0;
    RelativeLayout emptyLayout;

    SwipeRefreshLayout swipeRefresh;
    /**
     * Both location permissions are checked and requested together under request code 111.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Collects only the location permissions not yet granted and requests those; when all are
     * already granted no request is made.
     */
    private void requestLocationPermissions() {
        List<String> perms = new ArrayList<>();
        for (String permission : locationPermissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                perms.add(permission);
            }
        }
        if (!perms.isEmpty()) {
            // 111 must match the case handled in onRequestPermissionsResult.
            requestPermissions(perms.toArray(new String[perms.size()]), 111);
        }
    }

    /**
     * Starts over without a country filter: empties the list, resets counters and adapter, then
     * asks for page 0, which is sent as page 1.
     */
    private void reloadEvents() {
        if (events.size() > 0) {
            events.clear();
            loadFinished = true;
        }

        pageNumber = 0;
        lastTotalCount = 0;
        // Clearing the filter here also makes the pages onScroll requests afterwards unfiltered.
        selectedCountryCode = null;
        setupAdapter();
        requestEventPage(0);
    }

    /**
     * Same reset as reloadEvents, but stores countryCode so later onScroll pages keep asking for
     * that country.
     */
    private void reloadEventsByCountry(String countryCode) {
        if (events.size() > 0) {
            events.clear();
            loadFinished = true;
        }

        pageNumber = 0;
        lastTotalCount = 0;
        selectedCountryCode = countryCode;
        setupAdapter();
        requestEventPageByCountry(0, countryCode);
    }

    /**
     * Builds a get_event_list request for events with is_own "0" and sends it with fetchJson. page
     * is zero-based here and sent one higher, so pageNumber 2 from onScroll goes out as page 3.
     */
    private void requestEventPage(int page) {
        try {
            // Cleared before sending so onScroll issues no further page until readResult sets it
            // back after an OK reply.
            loadFinished = false;
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_event_list");
            // Member key comes from the preferences file named after the app; if it is absent an
            // empty string is sent.
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("is_own", "0");
            requestJson.put("key", AppConfig.API_KEY);
            requestJson.put("page", page + 1);
            requestJson.put("page_num", "30");
            // Casts the host activity to EventActivity to read its current searchKey.
            requestJson.put("search_key", ((EventActivity) getActivity()).searchKey);
            fetchJson();
        } catch (Exception e) {
            // A failure while building the request is only printed; loadFinished stays false, so
            // scrolling loads nothing more until a reload.
            e.printStackTrace();
        }
    }

    /**
     * Same request as requestEventPage with an extra country field.
     */
    private void requestEventPageByCountry(int page, String countryCode) {
        try {
            loadFinished = false;
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_event_list");
            SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("is_own", "0");
            requestJson.put("country", countryCode);
            requestJson.put("key", AppConfig.API_KEY);
            requestJson.put("page", page + 1);
            requestJson.put("page_num", "30");
            requestJson.put("search_key", ((EventActivity) getActivity()).searchKey);
            fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readResult() {
        super.readResult();
        try {
            // The pull-to-refresh spinner is stopped whatever the reply turns out to be.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            loading = false;
            // Only acts when the request last built into requestJson was get_event_list.
            if (requestJson.get("method").toString().equals("get_event_list")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray array = responseJson.getJSONArray("event_list");
                    // Items are appended, so each page adds to what earlier pages already put in
                    // the list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        currentEvent = new EventItem(object);
                        events.add(currentEvent);
                    }

                    // Emptiness is judged on the whole list, not on this page, so an empty later
                    // page leaves the grid showing.
                    if (events.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    // The adapter refresh is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            eventAdapter.notifyDataSetChanged();
                        }
                    });

                    // Only an OK reply re-enables paging in onScroll; after ERR, any other result
                    // or an exception loadFinished stays false.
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
     * Creates a fresh adapter over events and resets paging; any exception here is ignored.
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
        // Shows the spinner before reloading; readResult hides it when the reply is handled.
        swipeRefresh.setRefreshing(true);
        loading = true;
        reloadEvents();
    }

    @Override
    public void onStatusChanged2(String countryCode) {
        // Reloads with the given country filter, which later pages keep.
        swipeRefresh.setRefreshing(true);
        loading = true;
        reloadEventsByCountry(countryCode);
    }

    @Override
    public void onRefreshed() {

        loading = true;
        reloadEvents();

    }

    /**
     * Views are looked up only after initActivity, and the first load starts before the scroll
     * listener is attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();
        // getView returns the layout inflated in onCreateView.
        gridView = (GridView) getView().findViewById(R.id.event_gridview);
        RelativeLayout nomoreLayout = (RelativeLayout) getView().findViewById(R.id.lay_nomore);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.nullLay);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        // This fragment receives the pull-to-refresh callbacks.
        swipeRefresh.setOnRefreshListener(this);
        reloadEvents();

        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailActivity.class);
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
        // Runtime permission requests exist only from API 23 (M), so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermissions();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_event_list_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111:
                // The first denied permission shows one snackbar and stops; granted results need
                // no action.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showSnackbar("Needed for using MapMy Journey, Lookie, Events and Other Location Based Functionalities.");
                        return;
                    }
                }
                break;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Nothing is paged while a request is pending or after a failed reply.
        if (loadFinished) {
            // Pagination
            if (canLoadMore && totalItemCount > lastTotalCount) {
                canLoadMore = false;
                lastTotalCount = totalItemCount;
                pageNumber++;
            }
            // With scrollThreshold 0 this fires when the last item is visible, e.g. 30 items with
            // 12 visible once firstVisibleItem reaches 18; pageNumber 1 then requests server page
            // 2.
            if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold)) {
                // pageNumber is 0 here only after a reload reset it, and that reload has already
                // asked for page 0.
                if (pageNumber != 0) {
                    if (selectedCountryCode != null)
                        requestEventPageByCountry(pageNumber, selectedCountryCode);
                    else
                        requestEventPage(pageNumber);
                }
                // Re-armed so the next growth of the grid counts another page.
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
