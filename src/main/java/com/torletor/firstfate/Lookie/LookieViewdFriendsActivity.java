/*
 * Shows a grid of users linked to the lookie id passed in the intent and opens OtherProfile for
 * the tapped user. onCreate wires the grid and calls requestFriendList, which fills the inherited
 * requestJson and sends it through BaseActivity. The inherited onResponse callback then matches on
 * the request's method, parses the "list" array into UserInfo objects appended to friends, and
 * hands that list to the adapter on the UI thread. Because the adapter gets the same list, a grid
 * position indexes friends directly.
 */
package com.torletor.firstfate.Lookie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LookieViewdFriendsActivity extends BaseActivity {

    RelativeLayout backLayout;
    GridView friendsGrid;
    LookieFriendsAdapter friendsAdapter;
    /**
     * Replaced by the "lookie_id" extra in onCreate, which is null if the extra is absent.
     */
    String lookieId = "";
    /**
     * Successful responses append to this list rather than replace it, so a second response would
     * duplicate entries.
     */
    private ArrayList<UserInfo> friends = new ArrayList<>();

    /**
     * @see untils.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lookie_view_friend_list);

        ImageLoader.getInstance();
        lookieId = getIntent().getStringExtra("lookie_id");

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        friendsGrid = (GridView) findViewById(R.id.friendsGridView);
        friendsAdapter = new LookieFriendsAdapter(this);
        friendsGrid.setAdapter(friendsAdapter);

        friendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i indexes friends directly, which holds only because the adapter was given this
                // same list.
                UserInfo friend = friends.get(i);
                Intent intent = new Intent(LookieViewdFriendsActivity.this, OtherProfile.class);
                intent.putExtra("user_id", friends.get(i).getId());
                startActivity(intent);
            }
        });


        requestFriendList();
    }


    private void requestFriendList() {

        // Requests only the first page, with 200 users per page; both values are sent as strings.
        int page = 1;
        int page_num = 200;
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_user_list_for_lookie_view");
// The preference file is named after the app_name string, and an unstored member key is sent as
// "".
String prefname = getResources().getString(R.string.app_name);
SharedPreferences sharedPreferences = getSharedPreferences(prefname,MODE_PRIVATE);
            requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref,""));
            requestJson.put("lookie_id", lookieId);
            requestJson.put("page", String.valueOf(page));
            requestJson.put("page_num", String.valueOf(page_num));
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * @see untils.BaseActivity#onResponse()
     */
    @Override
    public void onResponse() {
        super.onResponse();
        try {

            isActive = Boolean.FALSE;
            // The handling is chosen by the method stored in requestJson, so a response is matched
            // to the request most recently built on this activity.
            String method = requestJson.get("method").toString();

            if(method.equals("get_user_list_for_lookie_view")){
                String status = responseJson.getString("result");
                // "OK" is compared without regard to case.
                if (status.equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = responseJson.getJSONArray("list");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A list entry that is not a JSON object fails this cast, and the catch
                        // below shows the network error message.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        UserInfo friend = new UserInfo(jsonObject);
                        friends.add(friend);
                    }

                    // The adapter update is posted to the UI thread so the grid changes there
                    // whatever thread delivered the response.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            friendsAdapter.setItems(friends);
                            friendsAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    // Every non-OK result shows the server's "message". If that field is missing,
                    // getString throws and the network error text is shown instead.
                    String errMsg = responseJson.getString("result");
                    if (errMsg.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(LookieViewdFriendsActivity.this, responseJson.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(LookieViewdFriendsActivity.this, responseJson.getString("message"));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing "result" or "list", ends in the generic network
            // error message.
            e.printStackTrace();
            SnackbarHelper.showMessage(LookieViewdFriendsActivity.this, getString(R.string.network_error));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isActive = Boolean.TRUE;
    }
}
