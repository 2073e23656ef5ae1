/*
 * Runs a paged place search for the text in SearchActivity's shared search field and shows the
 * results in a grid, where a tap opens DetailActivity for that item. A PlaceSearchTask is started
 * by a text edit, a swipe refresh, scrolling near the grid's end, or a non-blank field at startup.
 * Each task calls fetchPlaces off the UI thread, then replaces or extends the static places list
 * and notifies the adapter. The static page and searchGeneration counters are shared by every
 * instance. Bumping searchGeneration makes tasks already running discard their results, and page
 * sets both the requested page and whether results replace the list.
 */
package com.torletor.firstfate.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.ExploreAdapter2;
import com.torletor.firstfate.DetailActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.SearchActivity;
import model.MediaPost;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlaceFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{


    ExploreAdapter2 adapter;
    GridView gridView;

    /**
     * Static, so it outlives the fragment and is shared by every instance. It is only changed on
     * the UI thread: here, in onRefresh, and in onPostExecute.
     */
    static ArrayList<MediaPost> places = new ArrayList<MediaPost>();
    EditText searchInput;
    /**
     * Written in onPreExecute on the UI thread and read by fetchPlaces on the background thread,
     * which is why it is volatile.
     */
    volatile String searchKey;
    /**
     * True while a swipe refresh drives the request, so onPreExecute keeps SearchActivity's
     * progress view hidden and only the swipe spinner shows.
     */
    Boolean refreshRequested = false;
    SwipeRefreshLayout refreshLayout;


    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = createImageOptions();
      protected boolean canLoadNext = true;
      protected boolean loaded = false;
      /**
       * Item count at which onScroll last advanced page. Together with canLoadNext it forms
       * onScroll's two-step paging state.
       */
      private int lastTotal = 0;
    /**
     * Number of trailing items that still count as the end of the grid. At 0, the next page loads
     * only once the last item is in view.
     */
    private int visibleThreshold = 0;
    /**
     * Zero-based page of the latest batch. fetchPlaces sends it plus one, and onPostExecute clears
     * the list only while it is 0.
     */
    public static int page=0;
    /**
     * Bumped on every new search, refresh and startup. Each task copies it when created and drops
     * its response if it has changed since.
     */
    static int searchGeneration=0;
    private TextWatcher searchWatcher;




    public SearchPlaceFragment() {

    }




    /**
     * Runs on the background thread. Builds the search_place request for zero-based page p (sent
     * as p+1, 30 per page) with the stored member key, and returns the server's JSON reply as
     * text. On any exception it returns the text of an empty object. That object has no result
     * key, so onPostExecute throws and catches a JSONException and shows nothing.
     */
    public String fetchPlaces(int p) {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        loaded = false;

        try {
            SharedPreferences shareds = getActivity().getSharedPreferences(getActivity().getResources().getString( R.string.app_name),
                    Context.MODE_PRIVATE);


            jsonObject.put("method", "search_place");
            jsonObject.put("memberKey", shareds.getString(PrefKeys.MEMBER_KEY, ""));
            jsonObject.put("search_key",  searchKey);
            jsonObject.put("page",  String.valueOf(p+1));
            jsonObject.put("page_num",  "30");

                String jsonString = ApiClient.sendRequest(jsonObject);

                jsonObject1 = new JSONObject(jsonString.trim());



        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject1.toString();

    }



    /**
     * Wraps the shared places list in a fresh adapter and sets loaded so onScroll may page. It
     * must run before any task's onPostExecute, because that method calls notifyDataSetChanged on
     * this adapter.
     */
    protected void setupAdapter()
    {
        adapter = new ExploreAdapter2(getActivity(),places,imageOptions);
        gridView.setAdapter(adapter);
          loaded = true;

    }


    @Override
    public void onRefresh() {
         // Resets paging to page 0, and bumps the generation so responses from searches already in
         // flight are ignored.
         loaded = false;
        canLoadNext=true;
        lastTotal = 0;
        page = 0;
        visibleThreshold=0;

        refreshRequested=true;
        searchGeneration++;
        // A refresh needs only one non-space character, whereas the text watcher requires three.
        if(searchInput.getText().toString().replace(" ","").length()>0){
                if(places.size()>0) {
                    places.clear();
                    loaded = true;
                }
                if (BaseActivity.isNetworkAvailable(getActivity())) {
                    refreshLayout.setRefreshing(true);
                    // refreshRequested is already true, so onPreExecute leaves the separate
                    // progress view hidden.
                    new PlaceSearchTask().execute(page);
                } else {
                    refreshLayout.setRefreshing(false);
                    BaseActivity.showNetworkError(getActivity());
                }
                // Binds a new adapter to the now-empty list so the grid clears at once. This also
                // sets loaded to true.
                setupAdapter();
            }
            else
            {
                refreshLayout.setRefreshing(false);
            }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // places is static, so results left by an earlier instance are dropped here, and the
        // generation bump discards any of its tasks still running.
        if(places.size()>0)places.clear();
        searchGeneration++;
        page=0;

        refreshLayout=(SwipeRefreshLayout)this.getView().findViewById(R.id.contentContainer);
        gridView = (GridView)this.getView().findViewById(R.id.gridview);

        refreshLayout.setOnRefreshListener(this);
        // The EditText belongs to SearchActivity rather than this fragment's layout, so the
        // watcher added below is removed again in onDestroyView.
        this.searchInput=SearchActivity.searchText;




        // Unlike the watcher, any non-blank text starts a search here. searchKey itself is filled
        // in by onPreExecute.
        if(searchInput.getText().toString().replace(" ","").length()>0) {
             new PlaceSearchTask().execute(0);


        }

        this.searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped, so "ab c" becomes "abc" and qualifies with three
                // characters. Shorter keys still reset page and bump the generation, so a pending
                // response is dropped without starting a new search.
                searchKey=searchInput.getText().toString().replace(" ","");
                page=0;
                searchGeneration++;
                if(searchKey.length()>2){
                        refreshRequested=false;
                        canLoadNext=true;
                        lastTotal=0;

                        new PlaceSearchTask().execute(page);

                }



            }
        });


               // Runs after the task was started. That is fine because onPostExecute runs on the
               // UI thread only after this method returns, so the adapter exists by then.
               setupAdapter();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int p, long id) {

                Intent myIntent = new Intent(getActivity(), DetailActivity.class);
                // The clicked position indexes the shared list, and the item's string id is parsed
                // to an int for DetailActivity.
                myIntent.putExtra("item_id", Integer.parseInt(places.get(p).getId()));
                startActivity(myIntent);

            }
        });
        gridView.setOnScrollListener(this);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.lay_searchplace, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops edits in the longer-lived activity field from starting searches for this destroyed
        // view.
        if (searchWatcher != null) searchInput.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }






    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

              if (loaded)
              {
                  // Advance the page once new items have arrived, then load it when scrolled near the end
                  if (canLoadNext && (totalItemCount > lastTotal)) {
                      canLoadNext = false;

                      lastTotal = totalItemCount;
                      page++;


                  }

                  // With visibleThreshold 0 this fires when the last item is visible. For example,
                  // after 30 results, first=20 and visible=10 give 30-10 <= 20, so page 1 is
                  // fetched as server page 2. If all items fit on screen, both steps run in the
                  // same call.
                  if (!canLoadNext && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // page is 0 here if it was reset after the first step, for example by a text
                    // edit too short to search. The request is then skipped, but canLoadNext is
                    // still re-armed.
                    if(page!=0) new PlaceSearchTask().execute(page);
                      canLoadNext = true;
                  }
              }



    }



    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }




    class PlaceSearchTask extends AsyncTask<Integer,Void,String>
    {
        /**
         * Captured when the task is constructed, after the caller has already bumped
         * searchGeneration for this search.
         */
        final int generation = searchGeneration;


        @Override
        protected String doInBackground(Integer... params) {

            return fetchPlaces(params[0]);
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinners are cleared before the staleness check, so a discarded response still
            // hides them.
            SearchActivity.searchProgress.setVisibility(View.GONE);
            if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            if (generation != searchGeneration) return;

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {

                             // page is read now, not when the task started. A value of 0 means a
                             // fresh search whose results replace the list, while a later page
                             // appends.
                             if(places.size()>0 && page<=0) places.clear();
                    loaded = true;

                    JSONArray placesJson = jsonObject.getJSONArray("list");

                            for (int i = 0; i < placesJson.length(); i++) {

                                Object obj = placesJson.get(i);
                                String jStr = obj.toString();
                                JSONObject itemObj = new JSONObject(jStr);

                                MediaPost p = new MediaPost(itemObj);
                                places.add(p);
                            }
                            adapter.notifyDataSetChanged();



                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    // Any non-OK result shows the server's message. A missing message key throws a
                    // JSONException, which is caught below.
                    SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }




        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                // Keeps onScroll from queuing another page while this one is in flight.
                loaded = false;
            searchKey=searchInput.getText().toString().replace(" ","");
            if(refreshRequested) SearchActivity.searchProgress.setVisibility(View.GONE);
            else SearchActivity.searchProgress.setVisibility(View.VISIBLE);
        }
    }



}
