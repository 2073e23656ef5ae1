/*
 * Shows a paged feed of lucky wheels in a two-column staggered grid and routes card actions to
 * other screens. LoadWheelsTask runs fetchPage in the background and appends the parsed WheelGame
 * objects to wheels. That same list is held by LuckyWheelAdapter, so each append is followed by an
 * adapter notify. Paging uses three shared fields: page, lastPage and loadTask. onItemBound
 * advances to the next page, onRefresh resets all three, and loadTask marks the one load whose
 * result is accepted. reportPost sends a report and removes the matching card once the server
 * confirms.
 */
package com.torletor.firstfate.luckywheel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.http.ResponseData;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.model.WheelGame;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class WheelMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView backButton;
    private TextView filterText;
    public RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefresh;
    /**
     * Zero-based page index. fetchPage converts it to the server's one-based numbering.
     */
    int page;
    RelativeLayout emptyLayout;
    private LuckyWheelAdapter adapter;
    /**
     * The same list object the adapter displays. Additions and removals here show on screen only
     * after an adapter notify call.
     */
    private ArrayList<WheelGame> wheels;
    /**
     * Non-null while a load is in flight. onItemBound starts a new page only while this is null.
     */
    private LoadWheelsTask loadTask;
    /**
     * Set when a page arrives with fewer than 10 items. It stops further page requests until
     * onRefresh resets it.
     */
    private boolean lastPage;

    /**
     * The page sent comes from requestedPage. Returns "{}" when the
     * request or parsing fails.
     */
    public String fetchPage(final int requestedPage) {

        JSONObject jobj = new JSONObject();
        JSONObject jRetObj = new JSONObject();

        try {
            SharedPreferences sp = getSharedPreferences(
                    getResources().getString(R.string.app_name), MODE_PRIVATE);
            jobj.put("method", "get_wheel_item_list");
            jobj.put("memberKey", sp.getString(PrefKeys.memberKeyPref, ""));
            // The server counts pages from 1, so requestedPage 0 asks for page 1. The size of 10
            // matches the 10 used for lastPage and for the paging check in onItemBound.
            jobj.put("page", requestedPage + 1);
            jobj.put("page_num", 10);

            String result = ApiClient.sendRequest(jobj);

            jRetObj = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jRetObj.toString();
    }

    /**
     * Reports a wheel by id through an asynchronous JSON post, with a progress indicator shown for
     * the duration. hideProgress runs first in the callback, so the indicator is cleared whatever
     * the reply holds.
     */
    public void reportPost(final String postId, final int position) {

        HashMap<String, String> params = new HashMap<>();
        SharedPreferences sp = getSharedPreferences(getResources()
                .getString(R.string.app_name), MODE_PRIVATE);

        params.put("method", "wheel_report_post");
        params.put("memberKey", sp.getString(PrefKeys.memberKeyPref, ""));
        params.put("post_id", postId);

        showProgress();

        ApiClient.postJson("https://www.wheelapp.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                hideProgress();
                try {
                    JSONObject resultJson = new JSONObject(responseData.getData());
                    if (resultJson.getString("result").equalsIgnoreCase("OK")) {

                        SnackbarHelper.showMessage(WheelMainActivity.this, resultJson.getString("message"));
                        // The item is removed only after the server answers "OK". The wheel is
                        // found again by its id, since the list may have changed since the tap.
                        int index = indexOfWheel(postId);
                        if (index >= 0) {
                            WheelMainActivity.this.adapter.removeItem(index);
                        }

                    } else if (resultJson.getString("result").equalsIgnoreCase("ERR")) {

                        SnackbarHelper.showMessage(WheelMainActivity.this,
                                resultJson.getString("message"));

                    } else {
                        SnackbarHelper.showMessage(WheelMainActivity.this, resultJson.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    SnackbarHelper.showMessage(WheelMainActivity.this,
                            getString(R.string.network_error));

                }
            }
        });
    }

    /**
     * Linear search by id. TextUtils.equals treats two nulls as equal and never throws. Returns -1
     * when the wheel is gone, for example after a refresh cleared the list.
     */
    private int indexOfWheel(String wheelId) {
        for (int i = 0; i < wheels.size(); i++) {
            if (TextUtils.equals(wheels.get(i).getId(), wheelId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes a single Integer page index and returns the raw reply string, which is "{}" on
     * failure.
     */
    class LoadWheelsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... page) {
            return fetchPage(page[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onRefresh replaces loadTask, so a load started earlier fails this test and is
            // ignored. Example: page 2 is still loading when the user pulls to refresh. Without
            // this check, page 2's rows would be appended to the freshly cleared list.
            if (this != loadTask) {
                return;
            }
            // Cleared before parsing, so even a failed or empty reply lets onItemBound request
            // again later.
            loadTask = null;

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray wheelList = resultJson.getJSONArray("Wheel_list");
                    // Example: 7 items sets lastPage to true. Exactly 10 leaves it false, so the
                    // next bind may fetch a page that comes back empty, which then sets lastPage
                    // and shows the message below.
                    lastPage = wheelList.length() < 10;
                    hideProgress();
                    if (wheelList.length() == 0) {
                        SnackbarHelper.showMessage(WheelMainActivity.this,
                                "Sorry, Looks like no recent LuckyWheel " +
                                        "were added by people you are connected with.");
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        // The list size before this page is appended. Example: 10 existing plus 10
                        // new gives an inserted range that starts at 10 with count 10.
                        int curr_size = 0;
                        if (!wheels.isEmpty()) {
                            curr_size = wheels.size();
                        }

                        for (int i = 0; i < wheelList.length(); i++) {

                            // Each array element is re-parsed from its string form into a
                            // standalone JSONObject for the WheelGame constructor.
                            JSONObject item = new JSONObject(wheelList.get(i).toString());

                            WheelGame wheel = new WheelGame(item);
                            wheels.add(wheel);
                        }
                        // Page 0 follows a cleared list, so the whole data set is reported as
                        // changed. Later pages report the inserted range and then a full change as
                        // well.
                        if (page == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRangeInserted(curr_size, wheels.size() - curr_size);
                            adapter.notifyDataSetChanged();
                        }

                    }

                } else if (resultJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(WheelMainActivity.this,
                            resultJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(WheelMainActivity.this, resultJson.getString("message"));
                }
            } catch (JSONException e) {
                // A "{}" reply from a failed fetch ends here, because getString("result") throws.
                // No message is shown; only the empty-state check below runs.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The empty view follows the list contents whatever the outcome of the request. A
            // failed refresh on an empty list therefore shows it.
            if (!wheels.isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onRefresh() {
        // The order matters. Clearing the list and resetting page and lastPage come first. The new
        // task is stored in loadTask before it runs, so any older task's result is filtered out.
        // The notify then removes the old rows from the grid at once.
        wheels.clear();
        page = 0;
        lastPage = false;
        loadTask = new LoadWheelsTask();
        loadTask.execute(page);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideProgress();
        finish();
    }

    public WheelMainActivity() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        builder.build();
        // The feed starts from the first page. onCreate's first load passes this value.
        page = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_wheel);

        ImageLoader.getInstance();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        swipeRefresh.setOnRefreshListener(this);

        emptyLayout = (RelativeLayout) findViewById(R.id.nulllay);

        backButton = (ImageView) findViewById(R.id.image_menu);

        backButton.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        finish();
                    }
                }
        );

        filterText = (TextView) findViewById(R.id.txtFilter);

        // Created before the adapter so both refer to the same list for the life of the screen.
        wheels = new ArrayList<>();
        adapter = new LuckyWheelAdapter(this,
                wheels,
                new LuckyWheelAdapter.CardActionListener() {
                    @Override
                    public void onItemBound(int position) {
                        // More pages are requested only once the list holds at least one full page
                        // of 10. A first page shorter than 10 never triggers another load. A bind
                        // of the last item advances page and starts a request when no load is
                        // running and the last page has not arrived.
                        if (wheels.size() >= 10 && loadTask == null && !lastPage
                                && position == wheels.size() - 1) {
                            page = page + 1;
                            loadTask = new LoadWheelsTask();
                            loadTask.execute(page);
                        }

                    }

                    @Override
                    public void onProfileClick(int position) {
                        // Positions from the adapter index straight into wheels. This holds
                        // because the adapter was built on this same list.
                        WheelGame wheel = wheels.get(position);
                        String userId = wheel.getUserId();
                        Intent intent = new Intent( WheelMainActivity.this,
                                OtherProfile.class);
                        intent.putExtra("user_id", userId);
                        startActivity(intent);
                    }

                    @Override
                    public void onFavouriteClick(int position) {
                        WheelGame wheel = wheels.get(position);

                        String wheelId = wheel.getId();

                        Intent intent = new Intent( WheelMainActivity.this,
                                WheelTagPeopleActivity.class);
                        intent.putExtra("item_id",wheelId);
                        startActivity(intent);
                    }

                    @Override
                    public void onThumbnailClick(int position, ImageView imageView) {
                        WheelGame wheel = wheels.get(position);
                        // The thumbnail opens the winner's profile, not the creator's profile that
                        // onProfileClick opens.
                        String userId = wheel.getWinnerUserId();
                        Intent intent = new Intent( WheelMainActivity.this,
                                OtherProfile.class);
                        intent.putExtra("user_id", userId);
                        startActivity(intent);
                    }

                    @Override
                    public void onPlayNextClick(int position) {

                        WheelGame wheel = wheels.get(position);
                        String wheelId = wheel.getId();

                        // This card action reports the wheel. The position is passed along, but
                        // the removal relies on a fresh lookup by id.
                        reportPost(wheelId, position);

                    }

                    @Override
                    public void onStartGameClick(int position) {
                        WheelGame wheel = wheels.get(position);
                        String wheelId = wheel.getId();
                        Intent intent = new Intent( WheelMainActivity.this,
                                WheelSpinActivity.class);
                        intent.putExtra("item_id",wheelId);
                        startActivity(intent);

                    }

                    @Override
                    public void onViewGameClick(int position) {
                        WheelGame wheel = wheels.get(position);
                        String wheelId = wheel.getId();
                        Intent intent = new Intent( WheelMainActivity.this,
                                WheelSpinViewActivity.class);
                        intent.putExtra("item_id",wheelId);
                        startActivity(intent);
                    }
                });

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // First load of page 0, started only after the adapter is attached so the results have
        // somewhere to show.
        loadTask = new LoadWheelsTask();
        loadTask.execute(page);

        filterText.setOnClickListener(
        new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {

                // The filter label opens the wheel creation screen.
                Intent goToCreateEvent = new Intent(
                        getApplicationContext(), WheelCreateActivity.class);

                startActivity(goToCreateEvent);
            }
        }
    );

        // The demo button opens the local spin test screen with a slide-in transition.
        findViewById(R.id.demobutton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent( WheelMainActivity.this,
                                WheelSpinTestActivity.class);
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_to_left);
                    }
                }
        );

    }
}
