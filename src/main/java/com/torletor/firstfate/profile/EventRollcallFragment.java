/*
 * Lists the users returned by a get_event_winner_user_list request for one event, with search,
 * pull-to-refresh and a back action. onJsonReceived only stores the event id. onCreateView starts
 * the first WinnerLoadTask itself, using whatever eventId holds at that moment. Each task hides
 * the bottom bar and indicators, fetches from a background thread in fetchWinnersJson, then clears
 * users and refills it from the reply for the adapter that bindAdapter built over that same list.
 * The refreshing flag chooses the indicator and is reset by onPostExecute or readResult.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class EventRollcallFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Stays null until onCreateView assigns it, which is why fetchWinnersJson checks it before
     * adding the search key.
     */
    EditText searchEdit = null;
    ListView listView;
    ShareFollowingAdapter2 adapter;
    ArrayList<FollowableUserSummary> users = new ArrayList<>();
    RelativeLayout emptyLayout;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout noMoreLayout;
    LinearLayout bottomLayout;
    ImageView imgSearch;
    Boolean refreshing = false;
    RelativeLayout searchLayout;
    /**
     * Stays 0 until onJsonReceived reads the "id" field.
     */
    int eventId = 0;
    ProgressWheel progressWheel;

    private void hideKeyboard() {
        showTextError(searchEdit);
    }

    @Override
    public void onRefreshed() {
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.lay_myevent_rollcall_fragment, container, false);

        listView = (ListView) layout.findViewById(R.id.listview_tagpeople);
        emptyLayout = (RelativeLayout) layout.findViewById(R.id.nullLay);
        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.contentContainer);
        noMoreLayout = (RelativeLayout) layout.findViewById(R.id.lay_nomore);
        imgSearch = (ImageView)layout.findViewById(R.id.img_search);
        searchEdit = (EditText)layout.findViewById(R.id.search_people);
        searchLayout = (RelativeLayout)layout.findViewById(R.id.lay_search);
        progressWheel = (ProgressWheel)layout.findViewById(R.id.progress);

        refreshLayout.setOnRefreshListener(this);

        AppCache.taggedPeople.clear();

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, even when the text is empty and nothing is loaded.
                hideKeyboard();
                if(!TextUtils.isEmpty(searchEdit.getText().toString()))
                {
                    if(BaseActivity.isNetworkAvailable(activity))
                    {
                        if(users.size() > 0) users.clear();
                        new WinnerLoadTask().execute(0);
                        // The adapter is bound on this thread before the queued onPostExecute
                        // runs, so the result lands in this adapter.
                        bindAdapter();
                    }
                    else BaseActivity.showNetworkError(activity);
                }

            }
        });

        TextView txtBack = (TextView) layout.findViewById(R.id.txtBack);
        bottomLayout = (LinearLayout) layout.findViewById(R.id.lay_bottom);

        layout.findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets actionMode on the host activity to 0 and asks it to refresh; nothing in
                // this fragment is reloaded.
                activity.actionMode = 0;
                activity.refresh();
            }
        });

        // The first load starts as soon as the view is built, so if onJsonReceived has not run
        // yet, the request carries event_id 0.
        if(BaseActivity.isNetworkAvailable(activity))
        {
            new WinnerLoadTask().execute(0);
            bindAdapter();
        }
        else BaseActivity.showNetworkError(activity);
        return layout;
    }

    @Override
    public void onJsonReceived(JSONObject jsonObject) {
        try {
            // Only records the id. A new id takes effect on the next search, swipe or view
            // creation, and a missing or non-numeric id is silently ignored.
            eventId = jsonObject.getInt("id");
        } catch (Exception e) { }
    }

    class WinnerLoadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchWinnersJson(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bottom bar stays hidden for the whole load and is shown again in onPostExecute.
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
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
            progressWheel.setVisibility(View.GONE);
            imgSearch.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            hideKeyboard();
            // The list is emptied and the adapter told before parsing, so a reply that cannot be
            // read leaves no old rows on screen.
            if(users.size() > 0) users.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            refreshing = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            try {
                // A failed request yields "{}", so getString("result") throws a JSONException,
                // which here also shows the empty layout.
                JSONObject res = new JSONObject(result);
                if (res.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jArray = res.getJSONArray("user_list");
                    for(int i=0; i < jArray.length(); i++){
                        String f = jArray.get(i).toString();
                        // Rebuilding from the string form accepts either a nested object or a
                        // string that holds JSON.
                        JSONObject userJson = new JSONObject(f);

                        FollowableUserSummary user = new FollowableUserSummary(userJson);
                        // Every winner is marked not followable, whatever the reply contains.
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


                    // Already on the main thread, so this runs at once.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Any result other than OK shows the reply's message; a reply without
                    // "message" throws and is only logged.
                    if (res.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(activity, res.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(activity, res.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread and reads the search box text there directly, asking for page
     * 1 with 10 rows. Any failure, including a null or non-JSON response, is logged and leaves
     * json1 empty, so the method returns "{}" and never throws.
     */
    public String fetchWinnersJson(int usrid){
        JSONObject jsonObject = new JSONObject();
        JSONObject json1 = new JSONObject();
        try {
            String Key = this.getResources().getString(R.string.app_name);
            SharedPreferences prefs = activity.getSharedPreferences(Key, Context.MODE_PRIVATE);
            jsonObject.put("method", "get_event_winner_user_list");
            jsonObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("event_id", eventId);
            jsonObject.put("page", 1);
            jsonObject.put("page_num", 10);
            // Before onCreateView the field is null and the request goes out with no "key".
            if(searchEdit != null)
                jsonObject.put("key", searchEdit.getText().toString());

            String j = ApiClient.sendRequest(jsonObject);
            json1 = new JSONObject(j.trim());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return json1.toString();
    }

    /**
     * Each call builds a new adapter over the same users list; any exception is swallowed.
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
        // Set before execute, because onPreExecute runs inside execute and reads it.
        refreshing = true;
        // An empty search clears users up front, even when offline; with text the rows stay until
        // onPostExecute clears them.
        if(TextUtils.isEmpty(searchEdit.getText().toString())) {
            if (users.size() > 0) users.clear();
            if (BaseActivity.isNetworkAvailable(activity)) {
                refreshLayout.setRefreshing(true);
                new WinnerLoadTask().execute(0);
            } else {
                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(activity);
            }
        }
        else{
            if(BaseActivity.isNetworkAvailable(activity))
            {
                refreshLayout.setRefreshing(true);
                new WinnerLoadTask().execute(0);
            }
            else{
                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(activity);
                // The offline search branch skips bindAdapter; the offline empty-search branch
                // still rebinds.
                return;
            }
        }

        bindAdapter();
    }

    @Override
    public void readResult(){
        super.readResult();
        try {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshing = false;
            // Only a reply to set_event_invite shows a message, for every result value. For other
            // methods this only stops the refresh indicator, and a missing key throws and is
            // logged.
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

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent newMedia) {
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);

        // Only obtains the image loader singleton; the returned instance is discarded.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
