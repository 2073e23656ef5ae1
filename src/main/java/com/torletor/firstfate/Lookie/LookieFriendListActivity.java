/*
 * Shows a grid of authors fetched from the server and opens a profile screen when one is tapped.
 * onCreate wires the back button and the grid adapter, then calls requestAuthors, which fills the
 * inherited requestJson and sends it. onResponse parses each entry of post_item_list into a Post,
 * appends it to authors, and hands that list to the adapter on the UI thread. The click handler
 * reads the same authors list, so grid positions line up with it.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LookieFriendListActivity extends BaseActivity {
    RelativeLayout backLayout;
    GridView friendsGrid;
    LookieFriendsAdapter2 adapter;
    /**
     * Entries are only appended here and never cleared, so every successful reply adds to what is
     * already shown.
     */
    private ArrayList<Post> authors = new ArrayList<>();

    private void requestAuthors(){

        try {
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_interesting_authors_list");

            // The member key comes from the preferences file named after the app name string; if
            // no key is stored, an empty string is sent.
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));

            // Asks for page 1 with page_num 200, both sent as strings rather than numbers.
            requestJson.put("page", "1");
            requestJson.put("page_num","200");
            sendRequest();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    public void onResponse()
    {
        super.onResponse();
        try {
            isLoading = false;
            // Only replies to the authors request are handled; a reply for any other method is
            // ignored.
            if (requestJson.get("method").toString().equals("get_interesting_authors_list")) {

                JSONObject jsonObject = responseJson;

                // The result is compared case-insensitively; anything other than OK, whether ERR
                // or not, shows the server's message.
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray lookieList = jsonObject.getJSONArray("post_item_list");

                    for (int i = 0; i<lookieList.length(); i++)
                    {
                        JSONObject lookieObject = (JSONObject) lookieList.get(i);
                        Post lookie = new Post(lookieObject);

                        authors.add(lookie);
                    }

                    // Adapter changes must run on the UI thread; the Thread here only wraps the
                    // Runnable and is never started.
                    runOnUiThread (new Thread(new Runnable() {
                        public void run() {
                            adapter.setItems(authors);
                            adapter.notifyDataSetChanged();

                        }
                    }));
                }
                else if(jsonObject.getString("result").equalsIgnoreCase("ERR"))
                {
                    SnackbarHelper.showMessage(this, jsonObject.getString("message"));
                }
                else
                    SnackbarHelper.showMessage(this, jsonObject.getString("message"));



            }
        }
        catch ( Exception ex ) {
            // Any parsing failure, such as a missing key, is reported as a network error.
            ex.printStackTrace();
            SnackbarHelper.showMessage(this, getString(R.string.network_error));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_friend_list_activity);


        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        friendsGrid = (GridView) findViewById(R.id.friendsGridView);
        adapter = new LookieFriendsAdapter2(this);

        friendsGrid.setAdapter(adapter);

        friendsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                // The position indexes authors directly, because the adapter was given this same
                // list.
                Post item = authors.get(position);

                Intent intent = new Intent(LookieFriendListActivity.this, OtherProfile.class);
                intent.putExtra("user_id", authors.get(position).getUserId());

                startActivity(intent);



            }
        });


        // Runs once per activity creation, not on each resume.
        requestAuthors();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // isLoading is set on every resume and cleared in onResponse.
        isLoading=true;
    }

}
