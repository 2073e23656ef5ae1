/*
 * Lists one user's reviewed places in a city. It fetches the server's place list for that city and
 * keeps only entries whose user_id matches the passed one. places holds the raw JSON and labels
 * the display text; both are refilled together on each response, so one list position indexes
 * both. onResume sends the request again, so coming back from the detail or edit screen reloads
 * the list. requestJson, requestHelper, sendRequest and responseJson are inherited from
 * BaseActivity; onResponse handles the reply.
 */
package com.torletor.firstfate.journey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.firstfate.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * The places a user ("user_id") reviewed in one city ("city_name", "country_name"). A place opens
 * its reviews (JourneyDetail); a long press on one of the own places opens JourneyEditActivity.
 */
public class JourneyUserCity extends BaseActivity {
    /**
     * Index-aligned with labels; open reads the place id from here by list position.
     */
    ArrayList<JSONObject> places = new ArrayList<JSONObject>();
    ArrayList<String> labels = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    String userId, cityName;
    boolean mine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_user_city);
        userId = getIntent().getStringExtra("user_id");
        cityName = getIntent().getStringExtra("city_name");
        // True only when the shown user is the logged-in one; a null user_id extra counts as not
        // own.
        mine = userId != null && userId.equals(getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.userIdPref, ""));
        ((TextView) findViewById(R.id.text_city)).setText(cityName + ", " + getIntent().getStringExtra("country_name"));
        ListView list = (ListView) findViewById(R.id.list_places);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(JourneyDetail.class, position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mine) open(JourneyEditActivity.class, position);
                // Returning false for other users' places leaves the long press unconsumed.
                return mine;
            }
        });
        findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rebuilt on every resume; errors while building are only printed.
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_place_item_list");
            requestJson.put("memberKey", getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("request_type", "1");
            requestJson.put("search_place", cityName);
            requestJson.put("page", 1);
            // Asks for the first 100 places of the city in one page. Filtering by user happens on
            // the client, so only that user's entries among those 100 appear.
            requestJson.put("page_num", 100);
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void open(Class<?> screen, int position) {
        Intent intent = new Intent(this, screen);
        // optString gives an empty place_id when the entry has no placeid.
        intent.putExtra("place_id", places.get(position).optString("placeid"));
        startActivity(intent);
    }

    @Override
    public void onResponse() {
        super.onResponse();
        // On failure the previous list stays on screen, and the server's message is shown, or
        // "Network error" when there is none.
        if (!responseJson.optString("result").equals("OK")) {
            SnackbarHelper.showMessage(this, responseJson.optString("message", "Network error"));
            return;
        }
        places.clear();
        labels.clear();
        JSONArray list = responseJson.optJSONArray("post_item_list");
        // A missing post_item_list leaves both lists empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject place = list.optJSONObject(i);
            // Example: with userId "7", entries from users "7" and "9" keep only the "7" entry. A
            // null userId matches none, since optString never returns null.
            if (!place.optString("user_id").equals(userId)) continue;
            places.add(place);
            // Label is the name, two spaces, the self rating with a star, then the message on a
            // second line, for example "Cafe  4★" over "Great coffee".
            labels.add(place.optString("place_name") + "  " + place.optString("selfrate") + "★\n" + place.optString("message"));
        }
        adapter.notifyDataSetChanged();
    }
}
