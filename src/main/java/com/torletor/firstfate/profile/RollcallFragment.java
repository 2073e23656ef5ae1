/*
 * Shows the users on an event's rollcall and lets the user search them. Each load runs a
 * UserListTask. onPreExecute shows a loading indicator, doInBackground calls requestUserList for
 * the server's JSON, and onPostExecute replaces the contents of people and notifies the adapter.
 * people is shared with the adapter that bindAdapter last created, so changes appear only after
 * notifyDataSetChanged. Loads start when the view is created, when the search area is tapped with
 * text in the box, and on a swipe refresh; the swipe refresh sets refreshing so that onPreExecute
 * leaves the swipe spinner in place of the wheel.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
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

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import adapter.ShareFollowingAdapter2;
import model.FollowableUserSummary;

import view.ProgressWheel;

public class RollcallFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {

    EditText searchInput;

    int eventId;

    ListView listView;

    /**
     * Rebuilt by each bindAdapter call, always over the same people list.
     */
    ShareFollowingAdapter2 adapter;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout emptyLayout, noMoreLayout, searchLayout;
    ArrayList<FollowableUserSummary> people = new ArrayList<>();
    /**
     * True while a swipe-refresh load is pending. It is reset in onPostExecute and readResult, but
     * not on the no-network paths of onRefresh.
     */
    Boolean refreshing = Boolean.valueOf(false);

    ProgressWheel progressWheel;
    ImageView searchIcon;

    LinearLayout bottomLayout;

    private void hideKeyboard() {

        showTextError(searchInput);
    }

    class UserListTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {

            // Runs on a worker thread; the argument is passed through as position.
            return requestUserList(params[0]);
        }

        @Override
        protected void onPostExecute(String data) {

            super.onPostExecute(data);

            progressWheel.setVisibility(View.GONE);

            searchIcon.setVisibility(View.VISIBLE);

            noMoreLayout.setVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.VISIBLE);

            hideKeyboard();

            // Old entries are cleared only after the request returns. Every reply, even an error,
            // therefore replaces the list rather than adding to it.
            if (people.size() > 0) {

                people.clear();
                adapter.notifyDataSetChanged();
            }

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            refreshing = Boolean.valueOf(false);

            try {

                // data is never null, because requestUserList returns "{}" when the request fails.
                // In that case getString("result") throws JSONException, which shows the network error.
                JSONObject jsonData = new JSONObject(data);

                // Example: an OK reply with three users in user_list leaves three entries and
                // shows the list. An OK reply with an empty array shows emptyLayout instead.
                if (jsonData.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jArray = jsonData.getJSONArray("user_list");
                    for (int i = 0; i < jArray.length(); i++) {
                        String json = jArray.get(i).toString();
                        JSONObject jObject = new JSONObject(json);

                        FollowableUserSummary user = new FollowableUserSummary(jObject);
                        // Every entry is marked not followable before the adapter sees it.
                        user.isFollowable = Boolean.valueOf(false);

                        people.add(user);
                    }

                    if (people.size() > 0) {

                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                    } else {

                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    (RollcallFragment.this.activity).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            adapter.notifyDataSetChanged();
                        }
                    });

                } else if (jsonData.getString("result").equalsIgnoreCase("ERR")) {

                    // On ERR or any other result, the list was already cleared above and
                    // emptyLayout is still hidden from onPreExecute. The screen therefore shows an
                    // empty list along with the message.
                    SnackbarHelper.showMessage(activity,
                            jsonData.getString("message")
                    );

                } else {

                    SnackbarHelper.showMessage(activity,
                            jsonData.getString("message")
                    );
                }

            } catch (JSONException e) {

                e.printStackTrace();
                BaseActivity.showNetworkError(activity);

            } catch (NullPointerException e) {

                e.printStackTrace();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            bottomLayout.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.GONE);

            // A swipe refresh already shows the SwipeRefreshLayout spinner, so the search icon
            // stays. A plain load replaces the icon with progressWheel until onPostExecute.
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

    }

    @Override
    public void readResult() {

        super.readResult();

        try {

            try {

                // Any reply handled here ends a pending swipe refresh, whatever its method.
                if (refreshLayout.isRefreshing()) {

                    refreshLayout.setRefreshing(false);
                }

                refreshing = Boolean.valueOf(false);

                // Only set_event_invite replies show a message. The three branches differ only in
                // the result they match.
                if (requestJson.get("method").toString().equals("set_event_invite")) {

                    if (responseJson.getString("result").equalsIgnoreCase("OK")) {

                        SnackbarHelper.showMessage(activity,
                                responseJson.getString("message")
                        );

                    } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {

                        SnackbarHelper.showMessage(activity,
                                responseJson.getString("message")
                        );

                    } else {

                        SnackbarHelper.showMessage(activity,
                                responseJson.getString("message")
                        );
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
    }

    @Override
    public void onJsonReceived(JSONObject json) {

        try {

            // A missing "id" throws and leaves eventId unchanged (0 by default), and that value is
            // then sent as event_id.
            eventId = json.getInt("id");

        } catch (Exception ex) {

        }

    }

    @Override
    public void onRefreshed() {

        hideKeyboard();
    }

    public String requestUserList(int position) {

        String result = null;
        JSONObject request = new JSONObject();
        JSONObject jObject = new JSONObject();
        try {

            // Runs on the worker thread. The member key is read from the app-named private
            // preferences and is empty if unset.
            SharedPreferences preferences = activity.getSharedPreferences(getResources().getString(R.string.app_name), activity.MODE_PRIVATE);

            request.put("method", "get_event_rollcall_user_list");
            request.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            request.put("event_id", eventId);
            // Always requests the first page, with 10 users per page.
            request.put("page", 1);
            request.put("page_num", 10);

            // searchInput is null only before onCreateView assigns it. An empty box still sends
            // "key" as an empty string.
            if (searchInput != null) {

                request.put("key", searchInput.getText().toString());

            }

            result = ApiClient.sendRequest(request);
            // Parsing here means a reply that is not JSON, or a null reply, lands in the catch
            // blocks and leaves jObject empty.
            jObject = new JSONObject(result.trim());

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Re-serializes the parsed reply, so onPostExecute always receives JSON text.
        return jObject.toString();
    }

    public void bindAdapter() {

        try {

            // Called right after a task starts, so the adapter is attached before onPostExecute
            // fills people. Exceptions, such as from a null listView, are dropped.
            adapter = new ShareFollowingAdapter2(activity, people);
            listView.setAdapter(adapter);

        } catch (Exception e) {

        }
    }

    @Override
    public void onRefresh() {

        refreshing = Boolean.valueOf(true);
        // With search text, people is cleared later by onPostExecute. Without text, it is cleared
        // below even when there is no network.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {

            if (!BaseActivity.isNetworkAvailable(activity)) {

                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(activity);
                // This return skips bindAdapter. The empty-search path, by contrast, rebinds even
                // after showing the network error.
                return;

            } else {

                refreshLayout.setRefreshing(true);

                new UserListTask().execute(new Integer[]{Integer.valueOf(0)});

            }

        } else {

            if (people.size() > 0) {

                people.clear();
            }

            if (BaseActivity.isNetworkAvailable(activity)) {

                refreshLayout.setRefreshing(true);

                new UserListTask().execute(new Integer[]{Integer.valueOf(0)});
            } else {
                refreshLayout.setRefreshing(false);
                BaseActivity.showNetworkError(activity);
            }
        }

        // Attaches a fresh adapter at once. It shows whatever people holds until onPostExecute
        // clears and refills it.
        bindAdapter();
    }

    @SuppressLint({"WrongViewCast"})
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @SuppressLint({"NewApi"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lay_myevent_rollcall_fragment, container, false);

        listView = view.findViewById(R.id.listview_tagpeople);

        emptyLayout = view.findViewById(R.id.nullLay);

        refreshLayout = view.findViewById(R.id.contentContainer);

        noMoreLayout = view.findViewById(R.id.lay_nomore);

        searchIcon = view.findViewById(R.id.img_search);

        searchInput = view.findViewById(R.id.search_people);

        searchLayout = view.findViewById(R.id.lay_search);

        progressWheel = view.findViewById(R.id.progress);

        // Swipe gestures on this layout call onRefresh.
        refreshLayout.setOnRefreshListener(this);

        // Empties the shared AppCache.taggedPeople each time this view is created.
        AppCache.taggedPeople.clear();

        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hideKeyboard();

                // With an empty box, the tap only runs hideKeyboard.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {

                    if (BaseActivity.isNetworkAvailable(activity)) {

                        if (people.size() > 0) {

                            people.clear();
                        }

                        new UserListTask().execute(new Integer[]{Integer.valueOf(0)});

                        bindAdapter();

                    } else {

                        BaseActivity.showNetworkError(activity);
                    }
                }
            }
        });

        TextView txtBack = view.findViewById(R.id.txtBack);

        // bottomLayout must be found before the first UserListTask below, because onPreExecute
        // hides it immediately.
        bottomLayout = view.findViewById(R.id.lay_bottom);

        view.findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.actionMode = 0;
                activity.refresh();
            }
        });

        // Without a network, no adapter is bound at creation. The list stays without one until a
        // search or a refresh binds it.
        if (BaseActivity.isNetworkAvailable(activity)) {

            new UserListTask().execute(new Integer[]{Integer.valueOf(0)});

            bindAdapter();

        } else {

            BaseActivity.showNetworkError(activity);
        }

        return view;
    }
}
