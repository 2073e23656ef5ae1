/*
 * Screen for tagging people on a story post. On start it loads the signed-in user's following
 * list, and the search box replaces that list with member search results. Pull-to-refresh reruns
 * whichever of the two applies, and the submit icon sends selectedIds as a comma-separated list
 * with the post id. Each request runs in an AsyncTask whose doInBackground builds a JSON call
 * through ApiClient and whose onPostExecute parses the reply on the UI thread, appending to
 * members, the list shown by TagPeopleAdapter. startLoad cancels the previous list task before
 * starting the next; the save task runs beside it.
 */
package com.torletor.firstfate.story;

import adapter.TagPeopleAdapter;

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

public class StoryTagPeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so selections outlive any one instance of this screen; saveTaggedPeople joins
     * selectedIds when submitting.
     */
    public static ArrayList<String> selectedNames = new ArrayList<>();
    public static ArrayList<String> selectedIds = new ArrayList<>();
    RelativeLayout backLayout;
    ListView listView;
    TagPeopleAdapter memberAdapter;
    /**
     * Cleared before each new search or refresh and appended to by the list tasks; refreshAdapter
     * wraps this same list, so adapters built later still show its contents.
     */
    ArrayList<FollowableUserSummary> members = new ArrayList<>();
    RelativeLayout emptyLayout;
    RelativeLayout noMoreLayout;
    SwipeRefreshLayout refreshLayout;
    /**
     * False for the first load; onRefresh sets it to true and the next list task sets it back, so
     * only that task keeps the progress wheel hidden and relies on the swipe spinner.
     */
    Boolean refreshing = false;
    ProgressWheel progressWheel;
    ImageView searchIcon;
    ImageView submitIcon;
    EditText searchEdit;
    RelativeLayout searchLayout;
    String postId="";
    /** Search box text read on the UI thread when the search task starts. */
    volatile String searchKey = "";
    /**
     * The list task most recently started by startLoad, kept so the next one can cancel it.
     */
    private AsyncTask<Integer, Void, String> loadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_storytagpeople);

        activityList.add(this);
        // getStringExtra returns null when the starting intent has no post_id, replacing the empty
        // default.
        postId = getIntent().getStringExtra("post_id");
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        listView=(ListView)findViewById(R.id.listview_tagpeople);
        emptyLayout=(RelativeLayout)findViewById(R.id.nullLay);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.contentContainer);
        noMoreLayout=(RelativeLayout)findViewById(R.id.lay_nomore);
        progressWheel=(ProgressWheel)findViewById(R.id.progress);
        searchIcon=(ImageView)findViewById(R.id.img_search);
        submitIcon=(ImageView)findViewById(R.id.img_submit);
        searchEdit=(EditText)findViewById(R.id.search_people);
        searchLayout=(RelativeLayout)findViewById(R.id.lay_search);

        refreshLayout.setOnRefreshListener(this);

        if (isNetworkAvailable(StoryTagPeopleActivity.this)) {
            // execute runs onPreExecute at once but posts onPostExecute for later, so
            // refreshAdapter below has created memberAdapter before the task calls
            // notifyDataSetChanged on it. Offline, no adapter is created here.
            startLoad(new FollowingListTask());
            refreshAdapter();
        } else {
            showNetworkError(StoryTagPeopleActivity.this);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the box is empty; members is cleared first so the search
                // results replace the following list instead of being appended to it.
                if(!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    if (isNetworkAvailable(StoryTagPeopleActivity.this)) {
                        if (members.size() > 0) {
                            members.clear();
                        }
                        startLoad(new MemberSearchTask());
                        refreshAdapter();

                    } else {
                        showNetworkError(StoryTagPeopleActivity.this);
                    }
                }
            }
        });

        submitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started directly rather than through startLoad, so saving neither cancels nor is
                // cancelled by a list load.
                new SaveTagTask().execute(0);

            }
        });
    }

    /**
     * cancel(true) interrupts the earlier task's request, and a cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so its stale results are not appended to members.
     */
    private void startLoad(AsyncTask<Integer, Void, String> task) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = task;
        task.execute(0);
    }

    public String fetchFollowingList(int page){
        JSONObject userInfo = new JSONObject();
        JSONObject result = new JSONObject();

        try {
            // Credentials come from the preferences file named after the app; a missing key sends
            // an empty string.
            SharedPreferences sp=getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            userInfo.put("method","get_following_list");
            userInfo.put("memberKey",sp.getString(PrefKeys.memberKeyPref,""));
            userInfo.put("user_id",sp.getString(PrefKeys.userIdPref,""));

            // Any failure here, including a null or unparsable reply, leaves result empty, so the
            // method returns "{}"; onPostExecute then fails on getString("result") and only logs
            // the JSONException.
            String res = ApiClient.sendRequest(userInfo);

            result = new JSONObject(res.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Uses the search box text taken when the search task starts, so the query is whatever was
     * typed at that moment.
     */
    public String searchMembers(int page){
        JSONObject userInfo = new JSONObject();
        JSONObject result = new JSONObject();

        try {
            SharedPreferences sp=getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            // Requests page 1 with page_num 10, with searchKey as the query.
            userInfo.put("method","get_member_list");
            userInfo.put("memberKey",sp.getString(PrefKeys.memberKeyPref,""));
            userInfo.put("page",1);
            userInfo.put("page_num",10);
            userInfo.put("search_key",searchKey);
            String res = ApiClient.sendRequest(userInfo);

            result = new JSONObject(res.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    public String saveTaggedPeople(int page){
        JSONObject userInfo = new JSONObject();
        JSONObject result = new JSONObject();
        try {
            // For example, selectedIds ["12", "40"] gives "12,40"; an empty list gives an empty
            // string.
            String taggedPeople = StringUtils.join(selectedIds,",");

            SharedPreferences sp=getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            userInfo.put("method","set_usertag_story");
            userInfo.put("memberKey",sp.getString(PrefKeys.memberKeyPref,""));
            userInfo.put("user_list",taggedPeople);
            userInfo.put("post_id",postId);

            String res = ApiClient.sendRequest(userInfo);

            result = new JSONObject(res.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Builds a new adapter over the shared members list on every call; any exception is swallowed.
     */
    public void refreshAdapter(){
        try {
            memberAdapter = new TagPeopleAdapter(this, members);
            listView.setAdapter(memberAdapter);
        }catch (Exception e){

        }
    }

    @Override
    public void onRefresh() {
        // Set before startLoad because execute runs onPreExecute immediately, and that is where
        // the flag is read and reset. When offline no task starts, so the flag stays true for the
        // next list task.
        refreshing=true;

        // The search box decides which list is reloaded: its text reruns the search, otherwise the
        // following list.
        if(!TextUtils.isEmpty(searchEdit.getText().toString())){
            if(isNetworkAvailable(StoryTagPeopleActivity.this)){
                if (members.size() > 0) {
                    members.clear();
                }
                refreshLayout.setRefreshing(true);
                startLoad(new MemberSearchTask());
            }
            else {
                // Returning here skips refreshAdapter.
                refreshLayout.setRefreshing(false);
                showNetworkError(StoryTagPeopleActivity.this);
                return;
            }
        }
        else {
            if (isNetworkAvailable(StoryTagPeopleActivity.this)) {
                if (members.size() > 0) {
                    members.clear();
                }
                refreshLayout.setRefreshing(true);
                startLoad(new FollowingListTask());
            } else {
                // This offline branch does not return, so refreshAdapter below still runs.
                refreshLayout.setRefreshing(false);
                showNetworkError(StoryTagPeopleActivity.this);
            }
        }

        refreshAdapter();

    }

    /**
     * Loads the following list; started only through startLoad, from onCreate or from onRefresh
     * when the search box is empty.
     */
    class FollowingListTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setVisibility(View.GONE);

            // A swipe refresh already shows its own spinner, so the progress wheel stays hidden;
            // clearing the flag makes later loads show the wheel again.
            if (refreshing) {
                refreshing = false;
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                noMoreLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }


        @Override
        protected String doInBackground(Integer... voids) {
            // voids[0] is the 0 passed to execute.
            return fetchFollowingList(voids[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            // Ends the swipe spinner whether or not the reply parses.
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }


            try {
                JSONObject result = new JSONObject(json);
                JSONArray userListJSON;
                String userListString;

                // result must equal OK ignoring case, e.g. "ok", before user_list is read; a
                // missing user_list throws JSONException and adds nothing.
                if (result.getString("result").equalsIgnoreCase("OK")) {
                    userListJSON=result.getJSONArray("user_list");


                    FollowableUserSummary memberInfo;
                    for (int i=0;i<userListJSON.length();i++){
                        // Each array element is turned back into text and reparsed, giving
                        // FollowableUserSummary its own JSONObject.
                        userListString = userListJSON.get(i).toString();
                        JSONObject memberJSON = new JSONObject(userListString);
                        memberInfo = new FollowableUserSummary(memberJSON);
                        members.add(memberInfo);
                    }

                    // An OK reply that leaves members empty shows the empty layout instead of the
                    // list.
                    if(members.size()>0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once; if no adapter exists it throws NullPointerException, which is caught
                    // below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            memberAdapter.notifyDataSetChanged();

                        }
                    });
                } else {
                    // Every non-OK result shows the server's message; a reply without message
                    // throws JSONException and shows nothing.
                    if (result.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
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
     * Runs the member search; started by the search area click or by a refresh with text in the
     * box.
     */
    class MemberSearchTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before doInBackground starts; searchKey is volatile so the
            // worker thread sees this value.
            searchKey = searchEdit.getText().toString();
            emptyLayout.setVisibility(View.GONE);

            if (refreshing) {
                refreshing = false;
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                noMoreLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }


        @Override
        protected String doInBackground(Integer... voids) {
            return searchMembers(voids[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }


            try {
                JSONObject result = new JSONObject(json);
                JSONArray userListJSON;
                String userListString;

                // Same parsing as the following list: results are appended to members, so the
                // clear done before starting this task is what makes the search replace old
                // entries.
                if (result.getString("result").equalsIgnoreCase("OK")) {
                    userListJSON=result.getJSONArray("user_list");


                    FollowableUserSummary memberInfo;
                    for (int i=0;i<userListJSON.length();i++){
                        userListString = userListJSON.get(i).toString();
                        JSONObject memberJSON = new JSONObject(userListString);
                        memberInfo = new FollowableUserSummary(memberJSON);
                        members.add(memberInfo);
                    }

                    if(members.size()>0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            memberAdapter.notifyDataSetChanged();

                        }
                    });
                } else {
                    if (result.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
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
     * Sends the tag list; the server's message is shown as a snackbar for OK, ERR and any other
     * result alike.
     */
    class SaveTagTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the list-loading visibility rules.
            emptyLayout.setVisibility(View.GONE);

            // Reads refreshing without clearing it, unlike the list tasks, so a pending refresh
            // flag still applies to the next list load.
            if (refreshing) {
                noMoreLayout.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                noMoreLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }

        }


        @Override
        protected String doInBackground(Integer... voids) {
            return saveTaggedPeople(voids[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            progressWheel.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);
            // Also stops a swipe spinner that was running when the save was submitted.
            if(refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }


            try {
                // A "{}" reply from a failed request throws on getString("result") and is only
                // logged, so the user sees no message.
                JSONObject result = new JSONObject(json);

                if (result.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
                } else {
                    if (result.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(StoryTagPeopleActivity.this, result.getString("message"));
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
