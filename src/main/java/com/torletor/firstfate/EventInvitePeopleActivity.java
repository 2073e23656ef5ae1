/*
 * Lets the user pick people to invite to the event whose id arrives as the item_id extra. On open
 * it loads the user's following list on an AsyncTask; a search tap, or pull-to-refresh with search
 * text, loads member search results instead. Both tasks append parsed users to the users list
 * backing the adapter. Selections are held by user name in ShareFragment.taggedPeople; sendInvites
 * maps them back to ids and posts set_event_invite, and onResponse closes the screen when the
 * server answers OK.
 */
package com.torletor.firstfate;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

import adapter.ShareFollowingAdapter2;

import com.torletor.firstfate.profile.ShareFragment;

import model.FollowableUserSummary;

import view.ProgressWheel;

public class EventInvitePeopleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	ProgressWheel progressWheel;
	/**
	 * Shared by both tasks and the adapter; callers clear it before a new load and the tasks
	 * append to it.
	 */
	ArrayList<FollowableUserSummary> users = new ArrayList<FollowableUserSummary>();
	RelativeLayout backLayout, emptyLayout, noMoreLayout, searchLayout;
	SwipeRefreshLayout refreshLayout;

	ListView listView;
	EditText searchInput;
	/** Search box text read on the UI thread when the search task starts. */
	volatile String searchKey = "";
	ImageView searchIcon;
	ShareFollowingAdapter2 userAdapter;

	Boolean loading = false;

	int eventId = 0;

	/**
	 * Only the task started in onCreate is kept here, so a search tap can cancel it. cancel(false)
	 * lets doInBackground finish but stops onPostExecute from running, so its results never join
	 * the list.
	 */
	FollowingTask followingTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_event_invite_people);

		BaseActivity.activityList.add(this);

		// A missing item_id yields 0 from getInt.
		eventId = this.getIntent().getExtras().getInt("item_id");

		backLayout = (RelativeLayout)findViewById(R.id.lay_back);
		listView = (ListView)findViewById(R.id.listview_tagpeople);
		emptyLayout = (RelativeLayout)findViewById(R.id.nullLay);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.contentContainer);
		noMoreLayout = (RelativeLayout)findViewById(R.id.lay_nomore);
		progressWheel = (ProgressWheel)findViewById(R.id.progress);
		searchIcon = (ImageView)findViewById(R.id.img_search);
		searchInput = (EditText)findViewById(R.id.search_people);
		searchLayout = (RelativeLayout)findViewById(R.id.lay_search);

		// The send button stays hidden until a task's onPostExecute shows it.
		findViewById(R.id.txtSendInvite).setVisibility(View.GONE);
		

		refreshLayout.setOnRefreshListener(this);

		// taggedPeople is static and shared with ShareFragment; clearing it keeps names selected
		// elsewhere out of this invite list.
		ShareFragment.taggedPeople.clear();

		if(isNetworkAvailable(this)) {
			followingTask = new FollowingTask();
			followingTask.execute(0);
			// The adapter is bound to the same users list the task fills; onPostExecute notifies
			// it once results are added.
			refreshAdapter();
		} else showNetworkError(this);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.txtSendInvite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvites();
			}
		});
		
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty search box does nothing.
				if(TextUtils.isEmpty(searchInput.getText().toString())) return;
				if(!isNetworkAvailable(EventInvitePeopleActivity.this)) {
					showNetworkError(EventInvitePeopleActivity.this);
					return;
				}
				if(followingTask != null) followingTask.cancel(false);
				// Cleared before the search so its results replace the list instead of adding to
				// it.
				if(users.size() > 0) users.clear();
				new MemberSearchTask().execute(0);
				refreshAdapter();
			}
		});

    }
	
	/**
	 * Returns the ids of users whose name is in taggedPeople, comma-separated in users order.
	 * Example: users A (id 5), B (id 7), C (id 9) with A and C tagged gives "5,9". Tagged names
	 * not in the current list contribute nothing.
	 */
	private String selectedUserIds() {
		String answer = "";
		for(int i = 0; i < users.size(); i ++) {
			String userName = users.get(i).getUserName();
			if(ShareFragment.taggedPeople.contains(userName)) {
				if(!answer.equals("")) answer += ",";
				answer += users.get(i).getId() + "";
			}
		}
		return answer;
	}
	
	private void hideKeyboard() {
		hideKeyboard(EventInvitePeopleActivity.this, searchInput);
	}

	/**
	 * With no selection a message is shown and no request is sent; otherwise the request carries
	 * the stored member key, the event id and the id list, and the reply goes to onResponse.
	 */
	private void sendInvites() {
		try {
			String ids = selectedUserIds();
			if(ids.equals("")) {
				SnackbarHelper.showMessage(this, "Please,let you select users for invite.");
				return;
			}
			requestJson = requestHelper.createRequest();
			requestJson.put("method", "set_event_invite");
			SharedPreferences prefs = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
			requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
			requestJson.put("event_id", eventId);
			requestJson.put("invited_user_ids", ids);
			sendRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onPreExecute sets the progress state on the UI thread, doInBackground fetches the following
	 * list off it, and onPostExecute parses the reply, appends users and updates the empty or list
	 * view.
	 */
	class FollowingTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressWheel.setVisibility(View.GONE);
			searchIcon.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.VISIBLE);
			hideKeyboard();
			findViewById(R.id.txtSendInvite).setVisibility(View.VISIBLE);

			if(refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(false);
			}

			try{
				// A failed fetch yields an empty object with no result key, so getString throws a
				// JSONException that is only printed and no message is shown.
				JSONObject jObj = new JSONObject(result);
				if(jObj.getString("result").equalsIgnoreCase("OK")){
					JSONArray userarray = jObj.getJSONArray("user_list");
					for(int i = 0; i < userarray.length(); i++){
						JSONObject userObject = new JSONObject(userarray.get(i).toString());
						FollowableUserSummary user = new FollowableUserSummary(userObject);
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
							userAdapter.notifyDataSetChanged();
						}
					});
				}
				else if(jObj.getString("result").equalsIgnoreCase("ERR")){
					SnackbarHelper.showMessage(EventInvitePeopleActivity.this, jObj.getString("message"));
				}
				else{
					SnackbarHelper.showMessage(EventInvitePeopleActivity.this, jObj.getString("message"));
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

			// loading is true only when onRefresh started the task, where the swipe spinner
			// already shows progress, so the central wheel stays hidden; otherwise the wheel
			// replaces the search icon.
			if(loading)
			{
				loading = false;
				noMoreLayout.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				noMoreLayout.setVisibility(View.GONE);
				searchIcon.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Integer... args) {
			return fetchFollowingList(args[0]);
		}



	}

	/**
	 * Works like FollowingTask, except that it snapshots the search text first and fetches member
	 * search results.
	 */
	class MemberSearchTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressWheel.setVisibility(View.GONE);
			searchIcon.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.VISIBLE);
			hideKeyboard();
			findViewById(R.id.txtSendInvite).setVisibility(View.VISIBLE);

			if(refreshLayout.isRefreshing()){
				refreshLayout.setRefreshing(false);
			}

			try{
				JSONObject jObj = new JSONObject(result);
				if(jObj.getString("result").equalsIgnoreCase("OK")){
					JSONArray userarray = jObj.getJSONArray("user_list");
					for(int i = 0; i < userarray.length(); i++){
						JSONObject userObject = new JSONObject(userarray.get(i).toString());
						FollowableUserSummary user = new FollowableUserSummary(userObject);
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
							userAdapter.notifyDataSetChanged();
						}
					});
				}
				else if(jObj.getString("result").equalsIgnoreCase("ERR")){
					SnackbarHelper.showMessage(EventInvitePeopleActivity.this, jObj.getString("message"));
				}
				else{
					SnackbarHelper.showMessage(EventInvitePeopleActivity.this, jObj.getString("message"));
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
			// The EditText may only be read on the UI thread, so the text is copied here for
			// fetchMemberList to use in the background.
			searchKey = searchInput.getText().toString();
			emptyLayout.setVisibility(View.GONE);

			if(loading)
			{
				loading = false;
				noMoreLayout.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				noMoreLayout.setVisibility(View.GONE);
				searchIcon.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Integer... args) {
			return fetchMemberList(args[0]);
		}

	}

	/**
	 * Only the set_event_invite reply is handled: OK shows the server message and closes the
	 * screen, any other result shows the message, and any exception shows the network error text.
	 */
	@Override
	public void onResponse() {
		super.onResponse();
		try {
			try {
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
				loading= false;

				if(requestJson.get("method").toString().equals("set_event_invite")) {
					JSONObject jObj = responseJson;
					if(jObj.getString("result").equalsIgnoreCase("OK")){
						SnackbarHelper.showMessage(EventInvitePeopleActivity.this, jObj.getString("message"));
						finish();
					} else {
						String msg = jObj.getString("result").equalsIgnoreCase("ERR") ? jObj.getString("message") : jObj.getString("message");
						SnackbarHelper.showMessage(EventInvitePeopleActivity.this, msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SnackbarHelper.showMessage(EventInvitePeopleActivity.this, getString(R.string.network_error));
			} 
		} finally {}
	}

	/**
	 * Runs on the background thread and returns the server's JSON object as text, or "{}" when the
	 * request or parsing fails, because jObj starts empty.
	 */
	public String fetchFollowingList(int num){
		String result="";
		JSONObject jObj = new JSONObject();
		try {
			SharedPreferences prefs = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
		
			JSONObject getFollowListRequestObject = new JSONObject();
			getFollowListRequestObject.put("method", "get_following_list");
			getFollowListRequestObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref,""));
			getFollowListRequestObject.put("user_id", prefs.getString(PrefKeys.userIdPref,""));
			String jsonResponse = ApiClient.sendRequest(getFollowListRequestObject);
			jObj = new JSONObject(jsonResponse.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = jObj.toString();
		return result;
	}

	public String fetchMemberList(int num){
		String result="";
		JSONObject jObj = new JSONObject();
		try {
			SharedPreferences prefs = this.getSharedPreferences(this.getResources().getString(R.string.app_name), MODE_PRIVATE);
			JSONObject memberListRequest = new JSONObject();
			memberListRequest.put("method", "get_member_list");
			memberListRequest.put("memberKey", prefs.getString(PrefKeys.memberKeyPref,""));
			// Only the first page of 10 matching members is requested.
			memberListRequest.put("page", 1);
			memberListRequest.put("page_num", 10);
			memberListRequest.put("search_key", searchKey);

			String jsonResponse = ApiClient.sendRequest(memberListRequest);
			jObj = new JSONObject(jsonResponse.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = jObj.toString();
		return result;
	}

	/**
	 * Creates a new adapter over the same users list each time; any exception is swallowed.
	 */
	public void refreshAdapter()
	{
		try {
			userAdapter = new ShareFollowingAdapter2(this, users);
			listView.setAdapter(userAdapter);
		} catch (Exception e) {
		}

	}

	@Override
	public void onRefresh() {
		// Set before a task starts, so its onPreExecute takes the pull-to-refresh branch.
		// The task's onPreExecute sets it back to false.
		loading = true;	
		// Text in the search box means the refresh repeats the member search; otherwise it reloads
		// the following list.
		if(!TextUtils.isEmpty(searchInput.getText().toString()))
		{
			if(!isNetworkAvailable(this)) {
				refreshLayout.setRefreshing(false);
				showNetworkError(this);
				return;
			} else {
				if(users.size() > 0) users.clear();
				refreshLayout.setRefreshing(true);
				new MemberSearchTask().execute(0);
			}
		}
		else{
			if(users.size() > 0) users.clear();
			if(!isNetworkAvailable(this)) {
				refreshLayout.setRefreshing(false);
				showNetworkError(this);
			} else {
				refreshLayout.setRefreshing(true);
				new FollowingTask().execute(0);
			}
		}
		// Rebinds the adapter after either branch, including the offline ones that start no task.
		refreshAdapter();	 
	}

}
