/*
 * Searches lookies by user or by place and shows the results in a grid, loading more pages as the
 * user scrolls. Tab clicks and the search icon reset the list and call searchLookies, which sends
 * get_search_lookie_list through the inherited request machinery. onResponse appends the returned
 * posts and turns paging on. onScroll then asks for the next page once the last row is visible,
 * tracking progress in previousItemCount, pageReady and the static currentPage. A tapped cell
 * opens LookieCompletedListActivity for that user or place.
 */
package com.torletor.firstfate.Lookie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LookieSearchFriendActivity extends BaseActivity implements AbsListView.OnScrollListener {
    EditText searchEditText;
    RelativeLayout backLayout;
    ImageView searchImageView;
    GridView resultGridView;
    LookieResultAdapter resultAdapter;
    TextView userTabView, placeTabView;
    /**
     * Decides which key the keyword is sent under and how the adapter draws cells; only the two
     * tabs change it.
     */
    boolean searchByUser = true;
    private ArrayList<Post> results = new ArrayList<Post>();
    /**
     * pageReady goes false once a newly arrived page has been counted, and true again after the
     * next request is sent.
     */
    protected boolean pageReady = true;
    /**
     * Stays false after a reset until the first successful response, so onScroll does nothing
     * before then.
     */
    protected boolean pagingEnabled = false;
    /**
     * Item count recorded when the last page was counted; a larger totalItemCount means new items
     * have arrived.
     */
    private int previousItemCount = 0;
    /**
     * Rows of slack before the end at which the next page is fetched; 0 means the last row must be
     * visible.
     */
    private int loadThreshold = 0;
    /**
     * Static, so the page number is shared by every instance; resetResults sets it back to 1.
     */
    public static int currentPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_search_activity);
        ImageLoader.getInstance();
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        userTabView = (TextView) findViewById(R.id.userTabTextView);
        placeTabView = (TextView) findViewById(R.id.placeTabTextView);
        // Each tab resets the list before switching mode, so user and place results never mix,
        // then reruns the current keyword if there is one.
        userTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetResults();
                searchByUser = true;
                userTabView.setBackgroundColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.myblue));
                userTabView.setTextColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.white));

                placeTabView.setBackgroundColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.white));
                placeTabView.setTextColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.gray_text));
                if (searchEditText.getText().toString().length() > 0) {
                    searchLookies(searchEditText.getText().toString());
                }
            }
        });
        placeTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetResults();
                searchByUser = false;
                placeTabView.setBackgroundColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.myblue));
                userTabView.setTextColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.gray_text));

                userTabView.setBackgroundColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.white));
                placeTabView.setTextColor(ContextCompat.getColor(LookieSearchFriendActivity.this, R.color.white));
                if (searchEditText.getText().toString().length() > 0) {
                    searchLookies(searchEditText.getText().toString());
                }
            }
        });
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchImageView = (ImageView) findViewById(R.id.searchImageView);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetResults();
                if (searchEditText.getText().toString().length() > 0) {
                    searchLookies(searchEditText.getText().toString());
                }
            }
        });
        resultGridView = (GridView) findViewById(R.id.resultGridView);
        // The row id l is used as the index into results. A user cell opens with isByUserID "1"
        // and an empty location; a place cell opens with "3" and the post's location.
        resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (searchByUser) {
                    Intent intent = new Intent(LookieSearchFriendActivity.this, LookieCompletedListActivity.class);
                    intent.putExtra("user_id", results.get((int) l).getUserId());
                    intent.putExtra("request_id", "");
                    intent.putExtra("isByUserID", "1");
                    intent.putExtra("location", "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LookieSearchFriendActivity.this, LookieCompletedListActivity.class);
                    intent.putExtra("user_id", results.get((int) l).getUserId());
                    intent.putExtra("request_id", "");
                    intent.putExtra("isByUserID", "3");
                    intent.putExtra("location", results.get((int) l).getLocation());
                    startActivity(intent);
                }

            }
        });
        resultAdapter = new LookieResultAdapter(this);
        resultGridView.setAdapter(resultAdapter);
        resultGridView.setOnScrollListener(this);
    }
    /** A new search or tab starts with no results, from page 1. */
    private void resetResults() {
        // With paging off, scrolling the emptied grid cannot send a page request before the new
        // search answers.
        pagingEnabled = false;
        pageReady = true;
        previousItemCount = 0;
        currentPage = 1;
        loadThreshold = 0;
        // A fresh list goes to the adapter, and onResponse appends into this same list.
        results = new ArrayList<Post>();
        resultAdapter.setItems(results);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one page of results; a null or empty keyword does nothing. The keyword goes in
     * user_key or place_key according to the tab, with the other set to "". currentPage and the
     * page size 10 are sent as strings. The reply arrives in onResponse.
     */
    public void searchLookies(String keyword)
    {
        if (keyword != null && keyword.length() > 0)
        {
            try
            {
                requestJson = requestHelper.createRequest();
                requestJson.put("method", "get_search_lookie_list");
                SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
                if (searchByUser)
                {
                    requestJson.put("user_key", keyword);
                    requestJson.put("place_key", "");
                }
                else
                {
                    requestJson.put("user_key", "");
                    requestJson.put("place_key", keyword);
                }
                requestJson.put("page", String.valueOf(currentPage));
                requestJson.put("page_num", "10");
                sendRequest();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse() {
        super.onResponse();
        try {
            // The inherited requestJson holds the last request sent, so its method name tells
            // which call this response answers.
            if (requestJson.get("method").toString().equals("get_search_lookie_list"))
            {
                JSONObject jObject = responseJson;
                // On success the posts are appended rather than replacing the list, so each page
                // adds to the grid, and paging turns on after the first page. ERR and any other
                // code both just show the server message.
                if (jObject.getString("result").equalsIgnoreCase("")) {

                    JSONArray jsonArray = jObject.getJSONArray("post_item_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        Post result = new Post(jsonObject);
                        results.add(result);
                    }
                    resultAdapter.setImageMode(searchByUser);
                    resultAdapter.setItems(results);
                    resultAdapter.notifyDataSetChanged();
                    pagingEnabled = true;
                } else if (jObject.getString("result").equalsIgnoreCase("ERR")){
                    String msg = jObject.getString("message");
                    SnackbarHelper.showMessage(this, msg);
                } else {
                    String msg = jObject.getString("message");
                    SnackbarHelper.showMessage(this, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Paging works in two steps. When totalItemCount rises above previousItemCount, the count is
     * recorded, currentPage advances and pageReady goes false. Once the last row is visible, that
     * page is requested and pageReady goes true. Example: page 1 returns 10 items with 6 visible,
     * so the count becomes 10 and the page 2. When firstVisibleItem reaches 4, 10 - 6 <= 4 + 0
     * sends page 2. An empty page keeps the count at 10, so no further request follows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pagingEnabled)
        {
            if (this.pageReady && totalItemCount > previousItemCount)
            {
                pageReady = false;
                previousItemCount = totalItemCount;
                currentPage++;
            }

            if (!this.pageReady)
            {
                if (totalItemCount - visibleItemCount <= firstVisibleItem + loadThreshold)
                {
                    if (currentPage != 0)
                        searchLookies(searchEditText.getText().toString());
                    this.pageReady = true;
                }
            }

        }
    }
}
