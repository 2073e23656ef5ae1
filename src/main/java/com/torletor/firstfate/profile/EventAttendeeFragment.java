/*
 * Lists the users returned by a get_event_attending_user_list request for one event, with a search
 * box and pull-to-refresh. onJsonReceived stores the event id and starts an AttendeeLoadTask, and
 * a search tap with text or a swipe starts another. Each task copies the search text into
 * searchKey on the UI thread and sends the request from a background thread through
 * fetchAttendeesJson. It then refills the shared users list, which bindAdapter wraps in a new
 * adapter. The refreshing flag picks which loading indicator shows, and it is cleared when a load
 * finishes or when readResult runs.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ShareFollowingAdapter2;
import model.FollowableUserSummary;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

public class EventAttendeeFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener
{
    EditText searchEdit;
    ListView listView;
    ShareFollowingAdapter2 adapter;
    /**
     * This is the single list shared by every adapter that bindAdapter builds and by the load
     * task, which refills it in place so whichever adapter is current sees the new rows after
     * notifyDataSetChanged.
     */
    ArrayList<FollowableUserSummary> users = new ArrayList<>();
    RelativeLayout emptyLayout;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout noMoreLayout;
    ImageView imgSearch;
    Boolean refreshing = false;
    RelativeLayout searchLayout;
    /**
     * Stays 0 until onJsonReceived reads the "id" field, so any request sent before then carries
     * event_id 0.
     */
    int eventId = 0;
    ProgressWheel progressWheel;
    /**
     * Copied from the search box in onPreExecute on the UI thread, so fetchAttendeesJson reads
     * this string on the background thread instead of touching the view.
     */
    String searchKey = "";

    private void checkSearchText() {
        showTextError(searchEdit);

    }

    @Override
    public void onRefreshed() {
        checkSearchText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.lay_myevent_who_attend_fragment, container, false);

        listView = (ListView) layout.findViewById(R.id.listview_tagpeople);
        emptyLayout = (RelativeLayout) layout.findViewById(R.id.nullLay);
        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.contentContainer);
        noMoreLayout = (RelativeLayout) layout.findViewById(R.id.lay_nomore);
        imgSearch = (ImageView)layout.findViewById(R.id.img_search);
        searchEdit = (EditText)layout.findViewById(R.id.search_people);
        searchLayout = (RelativeLayout)layout.findViewById(R.id.lay_search);
        progressWheel = (ProgressWheel)layout.findViewById(R.id.progress);

        refreshLayout.setOnRefreshListener(this);

        // The shared AppCache.taggedPeople collection is emptied every time this view is inflated.
        AppCache.taggedPeople.clear();

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with empty search text does nothing; only non-empty text clears the list
                // and starts a load.
                if(!TextUtils.isEmpty(searchEdit.getText().toString()))
                {
                    if(BaseActivity.isNetworkAvailable(activity))
                    {
                        if(users.size() > 0) users.clear();
                        new AttendeeLoadTask().execute(0);
                        // execute only runs onPreExecute here and queues the background work, and
                        // onPostExecute is posted later to this same thread, so this adapter
                        // already exists when the result is applied.
                        bindAdapter();
                    }
                    else BaseActivity.showNetworkError(activity);
                }

            }
        });


        return layout;
    }

    @Override
    public void onJsonReceived(JSONObject jsonObject) {
        try {
            // If "id" is missing or not a number, getInt throws, the catch swallows it and no load
            // starts.
            eventId = jsonObject.getInt("id");
            if(BaseActivity.isNetworkAvailable(activity))
            {
                if(users.size() > 0) users.clear();
                new AttendeeLoadTask().execute(0);
                bindAdapter();
            }
            else BaseActivity.showNetworkError(activity);
        } catch (Exception e) {
        }
    }

    class AttendeeLoadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchAttendeesJson(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchKey = searchEdit.getText().toString();
            emptyLayout.setVisibility(View.GONE);
            // During a swipe refresh the SwipeRefreshLayout shows its own spinner, so the progress
            // wheel stays hidden. The flag is set in onRefresh and cleared in onPostExecute and readResult.
            if(refreshing){
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                imgSearch.setVisibility(View.VISIBLE);
            }
            else{
                noMoreLayout.setVisibility(View.GONE);
                imgSearch.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Indicators are reset before parsing, so they return to idle even when the reply
            // cannot be read.
            progressWheel.setVisibility(View.GONE);
            imgSearch.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            checkSearchText();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshing = false;



            try {
                // When the request failed, fetchAttendeesJson returns "{}", so getString("result")
                // throws a JSONException that is only logged, and the empty view stays hidden as
                // onPreExecute left it.
                JSONObject res = new JSONObject(result);
                if (res.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jArray = res.getJSONArray("user_list");
                    // Each load asks for page 1, so its reply replaces the list; two loads in
                    // flight (the event is fetched in onCreate and again in onResume) list each
                    // attendee once.
                    users.clear();
                    for(int i=0; i < jArray.length(); i++){
                        // Rebuilding each element from its string form accepts either a nested
                        // object or a string that holds JSON.
                        JSONObject userJson = new JSONObject(jArray.get(i).toString());

                        FollowableUserSummary user = new FollowableUserSummary(userJson);
                        // Every attendee is marked not followable, whatever the reply contains.
                        user.isFollowable = false;
                        users.add(user);
                    }

                    // An OK reply with an empty user_list shows the empty layout instead of the
                    // list.
                    if(users.size() > 0){
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else{
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }


                    // onPostExecute already runs on the main thread, so runOnUiThread runs this at
                    // once instead of queueing it.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Any result other than OK, ERR or not, shows the reply's message; a reply
                    // without "message" throws and is only logged.
                    if (res.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(activity, res.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(activity, res.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread. It reads memberKey from the private preferences file named
     * after the app_name string and asks for results filtered by searchKey. Any failure, including
     * a null or non-JSON response (trim on null throws and is caught), is logged and leaves
     * resultJson empty, so the method returns "{}" and never throws.
     */
    public String fetchAttendeesJson(int usrid){
        JSONObject jsonObject = new JSONObject();
        JSONObject resultJson = new JSONObject();
        try {
            String prefsName = this.getResources().getString(R.string.app_name);
            SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            jsonObject.put("method", "get_event_attending_user_list");
            jsonObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("event_id", eventId);
            // Page and size are fixed, so each load requests only page 1 with 10 rows.
            jsonObject.put("page", 1);
            jsonObject.put("page_num", 10);
            jsonObject.put("key", searchKey);

            String response = ApiClient.sendRequest(jsonObject);
            resultJson = new JSONObject(response.trim());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * Each call builds a new adapter over the same users list and attaches it; any exception here
     * is swallowed.
     */
    public void bindAdapter (){
        try {
            adapter = new ShareFollowingAdapter2(activity, users);
            listView.setAdapter(adapter);
        }
        catch(Exception ex){

        }
    }

    @Override
    public void onRefresh() {
        // Set first because execute runs onPreExecute synchronously, and onPreExecute reads this
        // flag to choose the swipe layout.
        refreshing = true;
        if(TextUtils.isEmpty(searchEdit.getText().toString())) {
            // With an empty search the list is cleared even when offline; with text it is cleared
            // only after the network check passes.
            if (users.size() > 0) users.clear();
            if (BaseActivity.isNetworkAvailable(activity)) {
                refreshLayout.setRefreshing(true);
                new AttendeeLoadTask().execute(0);
            } else {
                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(activity);
            }
        }
        else{
            if(BaseActivity.isNetworkAvailable(activity))
            {
                if(users.size() > 0) users.clear();
                refreshLayout.setRefreshing(true);
                new AttendeeLoadTask().execute(0);
            }
            else{
                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(activity);
                // The offline search branch returns before bindAdapter, while the offline
                // empty-search branch still rebinds the cleared list.
                return;
            }
        }

        bindAdapter();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent newMedia) {
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);

        // Only obtains the image loader singleton; the returned instance is not kept.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    public void readResult(){
        super.readResult();
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshing = false;
            // Only a reply to set_event_invite shows a message, and it does so for every result
            // value. For other methods this just stops the refresh indicator, and a missing key
            // throws and is logged.
            if(requestJson.get("method").toString().equals("set_event_invite")){

                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                }
                else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                }
                else{
                    SnackbarHelper.showMessage(activity, responseJson.getString("message"));
                }
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
