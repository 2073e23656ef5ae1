/*
 * Shows the most used hashtags over a chosen time window as a list of labelled horizontal bars. A
 * spinner picks the window, and each selection stores it in seconds in timeRange. It then starts a
 * fresh TopTagsTask after cancelling any earlier one. The task clears the list and shows a
 * progress wheel, then calls fetchTopHashtags in the background to post a request carrying the
 * member key and the window. Back on the main thread it parses the reply and hands the tag array
 * to renderTags, which draws one bar per tag scaled against the first entry.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

public class MostTagsActivity extends BaseActivity {

    Display display;
    LinearLayout listContainer;
    View itemView;
    LayoutInflater inflater;
    int displayWidth;
    ProgressWheel progressWheel;
    /**
     * Window in seconds, sent as old_time; it starts at one hour, matching the first spinner
     * label.
     */
    int timeRange = 3600;
    Spinner filterSpinner;
    ArrayAdapter<String> adapter;
    ArrayList<String> filterLabels = new ArrayList<>();
    TopTagsTask topTagsTask;

    public void setupFilterSpinner() {
        // These labels must match the case strings in onItemSelected exactly; a label with no
        // matching case leaves timeRange at its previous value.
        filterLabels.add("1 hour");
        filterLabels.add("12 hours");
        filterLabels.add("1 day");
        filterLabels.add("1 week");

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, filterLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Example: position 2 is "1 day", which gives 60*60*24 = 86400 seconds.
                String item = filterLabels.get(position);
                switch (item) {
                    case "1 hour":
                        timeRange = 60 * 60;
                        break;
                    case "12 hours":
                        timeRange = 60 * 60 * 12;
                        break;
                    case "1 day":
                        timeRange = 60 * 60 * 24;
                        break;
                    case "1 week":
                        timeRange = 60 * 60 * 24 * 7;
                        break;
                }

                if (isNetworkAvailable(MostTagsActivity.this)) {
                    if (topTagsTask != null) {
                        // cancel(false) does not interrupt a request in flight, but AsyncTask
                        // skips onPostExecute for a cancelled task, so a slower earlier reply
                        // cannot overwrite the list for the newer window.
                        topTagsTask.cancel(false);
                    }
                    topTagsTask = new TopTagsTask();
                    topTagsTask.execute();
                } else {
                    showNetworkError(MostTagsActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_most_tags);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // Pixel width of the default display; renderTags uses it to size the bars.
        displayWidth = display.getWidth();
        listContainer = findViewById(R.id.lay_add);
        progressWheel = findViewById(R.id.progress);
        filterSpinner = findViewById(R.id.spinner_filter_name);
        setupFilterSpinner();
        // Assigned after setupFilterSpinner; renderTags only needs it once a reply arrives, which
        // is posted to the main thread after onCreate returns.
        inflater = getLayoutInflater();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    class TopTagsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchTopHashtags();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The wheel is hidden before parsing, so it disappears on success and on every error
            // path alike.
            progressWheel.setVisibility(View.GONE);
            try {
                // On any fetch failure, fetchTopHashtags returns "{}". getString("result") then
                // throws, the error is logged and shown, and the list stays empty.
                JSONObject json = new JSONObject(result);
                // Only "OK" with a non-empty "list" draws bars; "ERR" or any other value shows the
                // server's "message" instead.
                if (json.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray tags = json.getJSONArray("list");
                    if (tags.length() > 0) {
                        renderTags(tags);
                    }
                }
                else if (json.getString("result").equalsIgnoreCase("ERR"))
                {
                    SnackbarHelper.showMessage(MostTagsActivity.this, json.getString("message"));
                }else {
                    SnackbarHelper.showMessage(MostTagsActivity.this, json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showNetworkError(MostTagsActivity.this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressWheel.setVisibility(View.VISIBLE);
            // Clearing here removes the old bars as soon as a new window is chosen, before the
            // reply arrives.
            listContainer.removeAllViews();
        }
    }


    /**
     * The first entry sets the scale. Its bar fills the width (MATCH_PARENT) and is 50 px
     * high. Each later bar is 3/4 of the display width times its count over the first count. For
     * example, with displayWidth 1080, a first count of 200 and a count of 50, the width is
     * 3*1080*50/(4*200) = 202 after integer truncation.
     */
    public void renderTags(JSONArray jsonArray) {
        String firstCount = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each row is added to the container before its JSON is read, so a row whose entry
            // fails to parse keeps the layout's default label and bar.
            itemView = inflater.inflate(R.layout.mosttag_item, null);
            listContainer.addView(itemView);
            TextView label = (TextView) itemView.findViewById(R.id.text_hash_name);
            try {
                JSONObject tagJson = new JSONObject(jsonArray.get(i).toString());

                label.setText(tagJson.getString("tag_name"));
                ImageView imageView;
                if (i == 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
                    imageView = (ImageView) itemView.findViewById(R.id.image_hash);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setBackgroundColor(0xFF835B5A);
                    // Kept as a string and parsed again for every later row; the list is treated
                    // as already sorted by count.
                    firstCount = tagJson.getString("tag_count");

                } else {
                    // Bar width relative to the first (largest) tag, at most three quarters of the screen
                    String tagCount = tagJson.getString("tag_count");
                    // The product is computed in int before dividing, so 3*displayWidth*count must
                    // stay within Integer.MAX_VALUE; with a width of 1080 that holds for counts up
                    // to about 662,000.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            3 * (displayWidth) * Integer.parseInt(tagCount) / (4 * Integer.parseInt(firstCount)),
                            50);
                    imageView = (ImageView) itemView.findViewById(R.id.image_hash);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setBackgroundColor(0xFF835B5A);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public String fetchTopHashtags() {
        JSONObject json = new JSONObject();
        JSONObject result = new JSONObject();
        String response = "";
        try {
            // The preferences file is named after the app_name string; when no member key is
            // stored, an empty string is sent.
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            json.put("method", "search_top_hashtag");
            json.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            // Read on the background thread, so the request uses whatever window timeRange holds
            // when this line runs.
            json.put("old_time", timeRange);
            response = ApiClient.sendRequest(json);
            // The response is trimmed before parsing; if sendRequest or the parsing throws, result
            // keeps the empty object created above.
            result = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
