/*
 * Lets the user pick people to tag on a wheel post and send that tag list to the server. On open
 * it fetches the people the signed-in user follows; the search button, or a swipe while the box
 * holds text, instead fetches the first ten members matching that text. Each fetch runs in an
 * AsyncTask whose background step builds a JSON request for ApiClient and whose UI step appends
 * the returned users to the shared users list behind UserListAdapter. Submitting joins the static
 * selectedUserIds with commas, sends them with the post id from the launching intent, and on
 * success opens WheelMainActivity.
 */
package com.torletor.firstfate.luckywheel;

import adapter.UserListAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.R;

import model.FollowableUserSummary;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

public class WheelTagPeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static ArrayList<String> userIds = new ArrayList<String>();
    /**
     * Static, so the selection belongs to the class rather than to this screen instance;
     * submitTags reads it on the background thread when the submit task runs, and nothing in this
     * class clears it.
     */
    public static  ArrayList<String> selectedUserIds = new ArrayList<String>();
    RelativeLayout backLayout,searchLayout,noMoreLayout,emptyLayout;
    ListView listView;
    UserListAdapter adapter;
    ProgressWheel progressWheel;
    SwipeRefreshLayout refreshLayout;
    /**
     * Shared by reference with every UserListAdapter that bindAdapter creates; callers empty it
     * before starting a fetch and onPostExecute only appends, so it holds the rows of the fetches
     * run since the last clear.
     */
    ArrayList<FollowableUserSummary> users = new ArrayList<>();
    Boolean  isRefreshing = false;
    EditText searchInput;
    /** Search box text read on the UI thread when the search task starts. */
    volatile String searchKey = "";
    ImageView searchIcon,submitIcon;
    /**
     * Replaced in onCreate by the intent's item_id extra and sent as post_id when tags are
     * submitted.
     */
    String postId="";


    /**
     * Background half of FollowingListTask; the offset argument is not part of the request, which
     * carries only the stored member key and user id.
     */
    public String getFollowingList(int offset) {
        String stringResponse = "";
        JSONObject json_data = new JSONObject();
        // Falls back to an empty object when the request fails
        JSONObject jsonObject = new JSONObject();
        try {

            // Credentials come from a private preferences file named after the app_name string; a
            // missing key is sent as an empty string.
            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            json_data.put("method", "get_following_list");
            json_data.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            json_data.put("user_id", pref.getString(PrefKeys.userIdPref, ""));

            stringResponse = ApiClient.sendRequest(json_data);

            // trim drops surrounding whitespace before parsing; if sendRequest throws or the body
            // is not a JSON object, jsonObject stays empty and the caller receives "{}".
            jsonObject = new JSONObject(stringResponse.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Background half of MemberSearchTask; it asks for page 1 with 10 results per page, so only
     * that first page of matches for searchKey is ever requested.
     */
    public String getMemberList(int offset) {
        String stringResponse = "";
        JSONObject json_data = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {

            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            json_data.put("method", "get_member_list");
            json_data.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            json_data.put("page", 1);
            json_data.put("page_num", 10);
            json_data.put("search_key",searchKey);

            stringResponse = ApiClient.sendRequest(json_data);

            jsonObject = new JSONObject(stringResponse.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Background half of TagSubmitTask. For example selectedUserIds ["12", "40"] is joined into
     * user_list "12,40".
     */
    public String submitTags(int offset) {
        String stringResponse = "";
        JSONObject json_data = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // This local shadows the static userIds field; only the joined selection is sent.
            String userIds = StringUtils.join(selectedUserIds, ",");

            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            json_data.put("method", "set_usertag_wheel");
            json_data.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            json_data.put("user_list", userIds);
            json_data.put("post_id", postId);
            stringResponse = ApiClient.sendRequest(json_data);

            jsonObject = new JSONObject(stringResponse.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }



    /**
     * Loads followed users: onPreExecute picks the progress indicator, doInBackground calls
     * getFollowingList off the UI thread, and onPostExecute appends rows and switches between the
     * list and the empty view.
     */
    class FollowingListTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected String doInBackground(Integer... params) {

            return getFollowingList(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Progress views are reset before parsing, so they return to their idle state even
            // when the response is "{}" and parsing fails.
            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);

            // Ends a swipe refresh started by onRefresh; for a load started any other way the
            // indicator is not showing and this is skipped.
            if(refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when result is missing, as in the "{}" returned
                // after a failed request; the catch below only logs it, and the empty view stays
                // hidden from onPreExecute.
                String result = jsonObject.getString("result");
                if(result.equalsIgnoreCase("OK")){
                    JSONArray jsonArray  = jsonObject.getJSONArray("user_list");
                    for(int i=0;i<jsonArray.length();i++){
                        // Each element is round-tripped through toString into a fresh JSONObject
                        // before FollowableUserSummary reads it.
                        JSONObject object = new JSONObject(jsonArray.get(i).toString());
                        FollowableUserSummary user = new FollowableUserSummary(object);

                        users.add(user);
                    }
                    // The check counts every row held in users, not only this response's, so the
                    // empty view appears only when nothing has been accumulated.
                    if(users.size()>0){
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else{
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once; it tells the adapter that users has grown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
                else{
                    // Both branches show the server's message; a non-OK reply without a message
                    // key throws here and is only logged.
                    if(result.equalsIgnoreCase("ERR")){
                        SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));
                    }
                    else {
                        SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));
                    }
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
            emptyLayout.setVisibility(View.GONE);

            // During a swipe refresh the swipe indicator already shows progress, so the wheel
            // stays hidden. isRefreshing is set by a swipe and cleared again by the search and
            // submit buttons.
            if(isRefreshing){
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
            else{
                noMoreLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Same flow as FollowingListTask but searches all members; the difference is that onPreExecute
     * captures the search text before the background request.
     */
    class MemberSearchTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected String doInBackground(Integer... params) {

            return getMemberList(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);

            if(refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("result");
                if(result.equalsIgnoreCase("OK")){
                    JSONArray jsonArray  = jsonObject.getJSONArray("user_list");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = new JSONObject(jsonArray.get(i).toString());
                        FollowableUserSummary user = new FollowableUserSummary(object);

                        users.add(user);
                    }
                    if(users.size()>0){
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else{
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
                else{
                    if(result.equalsIgnoreCase("ERR")){
                        SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));
                    }
                    else {
                        SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));
                    }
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
            // AsyncTask runs onPreExecute on the UI thread before doInBackground, so getMemberList
            // sends the text as it was when the task started, even if the user keeps typing.
            searchKey = searchInput.getText().toString();
            emptyLayout.setVisibility(View.GONE);

            if(isRefreshing){
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
            else{
                noMoreLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sends the selected ids; it leaves users and the list views alone, and on success opens
     * WheelMainActivity rather than refreshing this screen.
     */
    class TagSubmitTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected String doInBackground(Integer... params) {

            return submitTags(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);

            if(refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("result");
                // Success shows the server message and then starts WheelMainActivity; this screen
                // is not finished here.
                if(result.equalsIgnoreCase("OK")){
                    SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));

                    Intent intent = new Intent(WheelTagPeopleActivity.this, WheelMainActivity.class);
                    startActivity(intent);

                }
                else{
                    if(result.equalsIgnoreCase("ERR")){
                        SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));
                    }
                    else {
                        SnackbarHelper.showMessage(WheelTagPeopleActivity.this, jsonObject.getString("message"));
                    }
                }

            } catch (JSONException e) {
                // Unlike the list tasks, a parse failure here, including the "{}" returned after a
                // failed request, also shows the network error.
                e.printStackTrace();
                showNetworkError(WheelTagPeopleActivity.this);

            } catch (NullPointerException e) {
                e.printStackTrace();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setVisibility(View.GONE);

            if(isRefreshing){
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
            else{
                noMoreLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Each call wraps the same users list in a new adapter, so rows a task appends later still
     * appear once it calls notifyDataSetChanged; any exception while binding is discarded.
     */
    public void bindAdapter() {
        try {
         adapter = new UserListAdapter(this, users);
            listView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }
    @Override
    public void onRefresh() {
        // Set before the task starts so its onPreExecute keeps the progress wheel hidden under the
        // swipe indicator.
        isRefreshing = true;
        // A non-empty search box makes a swipe repeat the search; an empty box reloads the
        // followed users instead.
        if(!TextUtils.isEmpty(searchInput.getText().toString())) {
            if (!isNetworkAvailable(this)) {
                refreshLayout.setRefreshing(false);
                showNetworkError(this);
                return;
            }
            if(users.size()>0)
                users.clear();
            // Keeps the swipe indicator on until the task's onPostExecute turns it off.
            refreshLayout.setRefreshing(true);
            new MemberSearchTask().execute(0);
        }else{
            if (isNetworkAvailable(this)) {
                if(users.size()>0)
                    users.clear();
                refreshLayout.setRefreshing(true);
                new FollowingListTask().execute(0);
            } else {
                refreshLayout.setRefreshing(false);
                showNetworkError(this);
            }
        }

        // Reached on every path except the offline search, which returns early; binding right away
        // shows the just-cleared list, so old rows leave the screen before new ones arrive.
        bindAdapter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_storytagpeople);
        activityList.add(this);

        Intent intent = getIntent();
        // Kept for submitTags, which sends it as post_id.
        postId = intent.getStringExtra("item_id");

        backLayout = findViewById(R.id.lay_back);
        listView = findViewById(R.id.listview_tagpeople);
        emptyLayout = findViewById(R.id.nullLay);
        refreshLayout = findViewById(R.id.contentContainer);
        noMoreLayout = findViewById(R.id.lay_nomore);
        progressWheel = findViewById(R.id.progress);
        searchIcon = findViewById(R.id.img_search);
        submitIcon = findViewById(R.id.img_submit);
        searchInput = findViewById(R.id.search_people);
        searchLayout = findViewById(R.id.lay_search);
        refreshLayout.setOnRefreshListener(this);

        // Offline, only the error is shown and no adapter is bound until a later search or swipe
        // calls bindAdapter.
        if(isNetworkAvailable(this)){
            new FollowingListTask().execute(0);
            bindAdapter();
        }
        else{
            showNetworkError(this);

        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty search box this button does nothing; a swipe covers that case by
                // reloading followed users.
                if(!TextUtils.isEmpty(searchInput.getText().toString())){
                    if(isNetworkAvailable(WheelTagPeopleActivity.this)){
                        if(users.size()>0)
                            users.clear();
                        // Cleared so the search task shows the progress wheel rather than relying
                        // on the swipe indicator.
                        isRefreshing = false;
                        new MemberSearchTask().execute(0);
                        bindAdapter();
                    }
                    else{
                        showNetworkError(WheelTagPeopleActivity.this);

                    }
                }
            }
        });

        submitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network check is made here; when the request fails, TagSubmitTask's
                // onPostExecute shows the network error through its JSONException handler.
                isRefreshing = false;
                new TagSubmitTask().execute(0);

            }
        });


    }
}
