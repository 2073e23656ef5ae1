/*
 * Runs an unpaged top search for the text in SearchActivity's shared field and lists the returned
 * user profiles in a ListView. Typing three or more non-space characters, or a swipe refresh,
 * starts a TopSearchTask. The task calls fetchTop off the UI thread and, on an OK result, replaces
 * the whole static topItems list before notifying the adapter. Unlike the place and tag tabs it
 * keeps no page or generation state, and it does not search on creation even if the field already
 * holds text.
 */
package com.torletor.firstfate.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.SearchResultAdapter;
import com.torletor.firstfate.R;
import com.torletor.firstfate.SearchActivity;
import model.UserProfile;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    SearchResultAdapter adapter;
    ListView listView;
    /**
     * Static, so it is shared by every instance. onActivityCreated empties it, and each OK
     * response fully replaces its contents.
     */
    static ArrayList<UserProfile> topItems=new ArrayList<UserProfile>();
    EditText searchInput;
    /**
     * Filled on the UI thread by onPreExecute and read by fetchTop on the background thread, hence
     * volatile.
     */
    volatile String searchKey;
    TextWatcher searchWatcher;
    /**
     * While true, onPreExecute hides SearchActivity's progress view because the swipe spinner is
     * already showing.
     */
    Boolean refreshRequested = false;
    SwipeRefreshLayout refreshLayout;
    public SearchTopFragment() {

    }









    /**
     * Creates a new adapter over the shared topItems list. onPostExecute notifies whichever
     * adapter this last created.
     */
    private  void bindAdapter()
    {
        adapter = new SearchResultAdapter(getActivity(),topItems);
        listView.setAdapter(adapter);
    }





    /**
     * Runs on the background thread. Posts a search_top request with the stored member key and
     * searchKey, with no paging fields. On any exception it returns an empty object's text, and
     * because that object has no result key, onPostExecute ends in its JSONException catch.
     */
    public String fetchTop() {
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            SharedPreferences shareds = getActivity().getSharedPreferences(getActivity().getResources().getString( R.string.app_name),
                    Context.MODE_PRIVATE);


            jsonObject.put("method", "search_top");
                  jsonObject.put("memberKey", shareds.getString(PrefKeys.MEMBER_KEY, ""));
            jsonObject.put("search_key",  searchKey);

                String jsonString = ApiClient.sendRequest(jsonObject);

                jsonObject1 = new JSONObject(jsonString.trim());



        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject1.toString();

    }


    @Override
    public void onRefresh() {
        refreshRequested=true;
        // Any non-space character allows a refresh, although typing needs three.
        if(searchInput.getText().toString().replace(" ","").length()>0){
                if(topItems.size()>0) topItems.clear();
                if (BaseActivity.isNetworkAvailable(getActivity())) {
                    refreshLayout.setRefreshing(true);
                    new TopSearchTask().execute();
                } else {
                    refreshLayout.setRefreshing(false);
                    BaseActivity.showNetworkError(getActivity());
                }
                // Rebinding over the emptied list clears the view right away, before the response
                // arrives.
                bindAdapter();
            }
            else
            {
                refreshLayout.setRefreshing(false);
            }

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // topItems is static, so results left by an earlier instance are cleared before this view
        // binds to it.
        if(topItems.size()>0)topItems.clear();

        listView = (ListView)this.getView().findViewById(R.id.listView);
        this.refreshLayout=(SwipeRefreshLayout)this.getView().findViewById(R.id.contentContainer);

                  refreshLayout.setOnRefreshListener(this);
        // The EditText belongs to SearchActivity, so the watcher registered below is removed in
        // onDestroyView.
        this.searchInput=SearchActivity.searchText;

        this.searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped before the length check, so "a bc" counts as three
                // characters and starts a search. Shorter keys leave the current list as it is.
                searchKey=searchInput.getText().toString().replace(" ","");
                if(searchKey.length()>2){
                     refreshRequested=false;
                     new TopSearchTask().execute();
                }



            }
        });

                 // The adapter is bound before any task's onPostExecute can run, since that runs
                 // on the UI thread after this method returns.
                 bindAdapter();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removing the watcher keeps edits in the longer-lived activity field from starting tasks
        // for this destroyed view.
        if (searchInput != null && searchWatcher != null) searchInput.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.lay_searchtop, container, false);
    }


    class TopSearchTask extends AsyncTask<Void,Void,String>
    {


        @Override
        protected String doInBackground(Void... params) {

            return fetchTop();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress views are hidden first, so they clear even when parsing the response
            // fails.
            SearchActivity.searchProgress.setVisibility(View.GONE);
            if(refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                       // Every OK response replaces the list, so with no paging the latest
                       // response to finish is the one shown.
                       if(topItems.size()>0) topItems.clear();



                    JSONArray topJson = jsonObject.getJSONArray("list");


                            for (int i = 0; i < topJson.length(); i++) {

                                Object obj = topJson.get(i);
                                String jStr = obj.toString();
                                JSONObject itemObj = new JSONObject(jStr);

                                UserProfile u = new UserProfile(itemObj);
                                topItems.add(u);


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
            // searchKey is re-read from the field just before the background fetch, so the request
            // uses the text as it is when the task starts.
            searchKey=searchInput.getText().toString().replace(" ","");

            if(refreshRequested) SearchActivity.searchProgress.setVisibility(View.GONE);
            else SearchActivity.searchProgress.setVisibility(View.VISIBLE);
        }
    }



}
