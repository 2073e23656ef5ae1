/*
 * Shows a paged leaderboard sorted by a chosen field. A header above it holds the current user's
 * score, current rank and best rank, plus either a looping profile video or their photo. reload
 * starts everything: it resets paging state, installs a fresh adapter and this scroll listener,
 * fires LeaderboardPageTask for the first page and calls loadMyRank for the header. onScroll then
 * requests later pages of 100 rows, which the task appends to items and hands to the adapter.
 * showSortDialog changes sortField and reloads, and the views must be bound in onActivityCreated
 * before reload runs.
 */
package com.torletor.firstfate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.CircleImageView;
import view.ProgressWheel;
import view.WheelView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import untils.ApiClient;
import app.http.ResponseData;
import com.torletor.firstfate.Lookie.LeaderboardAdapter;
import com.torletor.firstfate.Lookie.LeaderboardEntry;
import com.torletor.firstfate.profile.MediaPickerFragment;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LeaderboardFragment extends MediaPickerFragment implements
        OnScrollListener {
    /**
     * Rows gathered across pages in arrival order; reload empties it, and item clicks index into
     * it by list position, so it must stay in step with what the adapter shows.
     */
    private ArrayList<LeaderboardEntry> items = new ArrayList<LeaderboardEntry>();
    LeaderboardEntry currentItem;
    LeaderboardAdapter adapter;
    ListView listView;
    /**
     * Row count recorded when the last page request was armed; a larger totalItemCount in onScroll
     * means a new page has landed.
     */
    private int previousTotal = 0;
    /**
     * How many rows from the end the next fetch fires; with 0 it fires only once the last row is
     * on screen.
     */
    private int visibleThreshold = 0;
    /**
     * True while waiting for a new page to grow the list; onScroll clears it when growth is seen
     * and sets it again after starting the next fetch.
     */
    protected boolean canLoadMore = true;
    /**
     * Gate for all paging in onScroll; a page with fewer than 100 rows turns it off.
     */
    protected boolean hasMorePages = false;
    /**
     * Static, so every instance shares it; reload resets it to 0, and onResume does so when no rows
     * are loaded, before paging starts again.
     */
    public static int page=0;
    ImageLoader imageLoader;
    /**
     * Server field that both the list and the header are ranked by; fetchPage sends it and the
     * adapter is given it as its sort key.
     */
    String sortField = "reputation_score";
    private TextView filterText, rankText, bestRankText, scoreText;
    private CircleImageView userImage;
    RelativeLayout videoLayout;
    android.widget.VideoView videoView;
    ProgressWheel loadingWheel;
    ImageButton videoButton;
    ImageView videoBackImage;


    /**
     * Calls the overridden createImageOptions during construction, before any view exists.
     */
    public LeaderboardFragment() {
        createImageOptions();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater
                .inflate(R.layout.leaderboard_list_activity, container, false);
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Resets paging counters only while no rows are loaded; it neither clears items nor fetches, so
     * data appears only after reload runs.
     */
    @Override
    public void onResume(){
        super.onResume();

        if (items.isEmpty()) {
            hasMorePages = true;
            canLoadMore = true;
            previousTotal = 0;
            page = 0;
            visibleThreshold = 0;
        }
    }



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    /**
     * Restarts the list from the first page under the current sortField and refreshes the header.
     * It needs listView and the header views bound in onActivityCreated, and it runs again each
     * time a new sort is picked.
     */
    public void reload(){
        this.uploadNeeded = Boolean.FALSE;

        //refresh the data
        if(this.items.size() > 0) this.items.clear();

        // Same reset as onResume, so the next onScroll treats the first page as new growth.
        hasMorePages = true;
        canLoadMore = true;
        previousTotal = 0;
        page = 0;
        visibleThreshold = 0;

        adapter = new LeaderboardAdapter(getActivity());
        listView.setAdapter(adapter);
        // The scroll listener is attached only here, so paging begins only after reload.
        listView.setOnScrollListener(this);

        SharedPreferences prefs = getActivity().getSharedPreferences(
                getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        // The video header is used only when the stored flag is exactly "1"; any other value,
        // including a missing one, shows the photo instead.
        if(prefs.getString( PrefKeys.showVideoPref, "").equals("1")){
            videoLayout.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.GONE);
            videoButton.setVisibility(View.VISIBLE);
            loadingWheel.setVisibility(View.GONE);

            // Tapping toggles playback. A playing video is stopped and the play button returns;
            // otherwise the stored video URI is loaded and the wheel shows until it is prepared.
            // Playback restarts on every completion, so the video loops.
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoButton.setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        loadingWheel.setVisibility(View.GONE);

                    }else{
                        videoView.setVideoURI(Uri.parse(prefs.getString( PrefKeys.videoUriPref, "")));
                        loadingWheel.setVisibility(View.VISIBLE);

                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                loadingWheel.setVisibility(View.GONE);
                                videoView.requestFocus();
                                videoView.start();
                            }
                        });
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                videoView.start();
                                loadingWheel.setVisibility(View.GONE);
                            }
                        });
                        // Returning true marks the error as handled by this listener; the wheel is
                        // hidden and the play button shown so the user can try again.
                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("video", "setOnErrorListener ");
                                loadingWheel.setVisibility(View.GONE);
                                videoButton.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }
                }
            });

            // Tapping the video backdrop toggles playback in the same way as the play button.
            videoBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoButton.setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        loadingWheel.setVisibility(View.GONE);

                    }else{
                        videoView.setVideoURI(Uri.parse(prefs.getString( PrefKeys.videoUriPref, "")));
                        loadingWheel.setVisibility(View.VISIBLE);

                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                loadingWheel.setVisibility(View.GONE);
                                videoView.requestFocus();
                                videoView.start();
                            }
                        });
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                videoView.start();
                                loadingWheel.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });



        }else
        {
            videoLayout.setVisibility(View.GONE);
            userImage.setVisibility(View.VISIBLE);
            // Falls back to the bundled default photo when no image URL is stored.
            if(!TextUtils.isEmpty(prefs.getString( PrefKeys.userImagePref, ""))){
                imageLoader.displayImage(prefs.getString( PrefKeys.userImagePref, ""), userImage);
            }else{
                userImage.setImageResource(R.drawable.profile_default_photo);
            }

        }


        // The first page is fetched here with page 0, which is sent as server page 1; onScroll
        // skips page 0 so it is not requested twice.
        LeaderboardPageTask firstPage = new LeaderboardPageTask();
        firstPage.execute(0);

        // The header request runs alongside the list fetch, and both call showLoader and
        // hideProgress.
        loadMyRank();

    }
    /**
     * Fetches the current user's own leaderboard entry and ranks, and writes score, current rank
     * and best rank into the header for the active sortField. Only the first element of list is
     * used; if the list is empty, a blank LeaderboardEntry is read instead. Any exception while
     * parsing or formatting is caught and printed, leaving the header texts as they were.
     */
    public void loadMyRank(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "get_leaderboard_item");
        SharedPreferences myPrefs = getActivity().getSharedPreferences(
                getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        params.put("memberKey", myPrefs.getString( PrefKeys.memberKeyPref, ""));
        params.put("user_id", myPrefs.getString( PrefKeys.userIdPref, ""));

        showLoader();
        ApiClient.postJson("https://api.app.example/ff/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                hideProgress();
                try {
                    JSONObject responseObject = new JSONObject(response.getData());
                    if (responseObject.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray entryList = responseObject.getJSONArray("list");

                        JSONObject feedObject;
                        LeaderboardEntry leaderboardEntry = new LeaderboardEntry();

                        if(entryList.length()>0){
                            feedObject = (JSONObject) entryList.get(0);
                            leaderboardEntry = new LeaderboardEntry(feedObject);
                        }

                        JSONObject rankObject = responseObject.getJSONObject("rank_list");
                        // These are separate ifs, but sortField holds one value, so at most one
                        // branch runs. Only the reputation score is formatted as a number through
                        // ApiClient.formatCount; the others are set straight from the entry's
                        // getters.
                        if(sortField.equals("reputation_score")){
                            scoreText.setText(ApiClient.formatCount(Double.parseDouble(leaderboardEntry.getReputationScore()), 0));
                            rankText.setText(rankObject.getString("repu_rank"));
                            bestRankText.setText(leaderboardEntry.getBestRepuRank());
                        } if(sortField.equals("lookie_score")){
                            scoreText.setText(leaderboardEntry.getLookieScore());
                            rankText.setText(rankObject.getString("lookie_rank"));
                            bestRankText.setText(leaderboardEntry.getBestLookieRank());

                        } if(sortField.equals("badges_count")){
                            scoreText.setText(leaderboardEntry.getBadgesCount());
                            rankText.setText(rankObject.getString("badge_rank"));
                            bestRankText.setText(leaderboardEntry.getBestBadgeRank());

                        } if(sortField.equals("journies_count")){
                            scoreText.setText(leaderboardEntry.getJourniesCount());
                            rankText.setText(rankObject.getString("journey_rank"));
                            bestRankText.setText(leaderboardEntry.getBestJourneyRank());

                        } if(sortField.equals("talent_score")){
                            scoreText.setText(leaderboardEntry.getTalentScore());
                            rankText.setText(rankObject.getString("talent_rank"));
                            bestRankText.setText(leaderboardEntry.getBestTalentRank());

                        }
                    } else if (responseObject.getString("result").equalsIgnoreCase("ERR")) {
                        showSnackbar(responseObject.getString("message"));

                    } else {
                        showSnackbar(responseObject.getString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();

        filterText = (TextView) getView().findViewById(R.id.filterTextView);
        rankText = (TextView) getView().findViewById(R.id.yourRankTextView);
        bestRankText = (TextView) getView().findViewById(R.id.yourBestRankTextView);
        scoreText = (TextView) getView().findViewById(R.id.userScoreTextView);
        userImage = (CircleImageView) getView().findViewById(R.id.userImageView);

        videoLayout = (RelativeLayout) getView().findViewById(R.id.lay_body_videoview);
        videoView = (android.widget.VideoView) getView().findViewById(R.id.videoview_profile);
        loadingWheel = (ProgressWheel) getView().findViewById(R.id.progress_video);
        videoButton = (ImageButton) getView().findViewById(R.id.lay_user_video_btn);
        videoBackImage = (ImageView) getView().findViewById(R.id.image_video_back);


        // reload replaces this adapter; no scroll listener is attached yet, so no paging happens
        // until reload runs.
        listView = (ListView) getView().findViewById(R.id.dataListView);
        adapter = new LeaderboardAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes items directly, which holds because the adapter was given this
                // same items list.
                LeaderboardEntry gridItem = items.get(position);
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

                // own entry opens the main profile screen, others open their profile
                if(prefs.getString( PrefKeys.userIdPref, "").equals(gridItem.getUserId())){
                    Intent profileIntent = new Intent(getActivity(), FragmentChangeActivity.class);
                    // CLEAR_TOP brings an existing FragmentChangeActivity to the front and
                    // finishes the activities above it, instead of stacking a new one.
                    profileIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    profileIntent.putExtra("from", "detail");
                    startActivity(profileIntent);

                }else{
                    Intent otherProfileIntent = new Intent(getActivity(), OtherProfile.class);
                    otherProfileIntent.putExtra("user_id", gridItem.getUserId());
                    startActivity(otherProfileIntent);
                }
            }
        });

        imageLoader = ImageLoader.getInstance();

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();

            }
        });

    }
    /**
     * Shows a bottom-anchored wheel picker of five sort labels. Done maps the selected index to a
     * server field, puts the label in filterText and reloads; Cancel just closes the dialog.
     */
    public void showSortDialog(){
        final Dialog dialog = new Dialog(getActivity(),
                R.style.DialogTheme);
        dialog.setContentView(R.layout.property_picker_dialog);

        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.main_wv_center);
        TextView  cancelBtnTextView = (TextView) dialog.findViewById(R.id.cancelBtnTextView);
        TextView  doneBtnTextView = (TextView) dialog.findViewById(R.id.doneBtnTextView);

        List<String> dataList = new ArrayList<String>();
        dataList.add("Reputation");
        dataList.add("Lookie Score");
        dataList.add("Badges");
        dataList.add("Travelcards");
        dataList.add("Talent Score");

        wheelView.setOffset(1);
        wheelView.setItems(dataList);

        cancelBtnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneBtnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(wheelView.getSeletedItem());
                // Index order must match dataList: picking "Badges" gives index 2 and sortField
                // badges_count. An index outside 0 to 4 leaves sortField unchanged but still
                // reloads.
                if(wheelView.getSeletedIndex() == 0){
                    sortField = "reputation_score";

                } else if(wheelView.getSeletedIndex() == 1){
                    sortField = "lookie_score";

                } else if(wheelView.getSeletedIndex() == 2){
                    sortField = "badges_count";

                } else if(wheelView.getSeletedIndex() == 3){
                    sortField = "journies_count";

                } else if(wheelView.getSeletedIndex() == 4){
                    sortField = "talent_score";

                }
                reload();
                dialog.dismiss();

            }
        });
        // Window attributes are set before show so the dialog opens full width at the bottom with
        // the custom animation.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.show();
    }


    /**
     * Drives paging in two steps. With previousTotal 0 and page 0, a first page of 100 rows makes
     * totalItemCount 100, so step one records previousTotal 100 and page 1. Step two fires when
     * the last row is visible: with 100 rows, 10 visible and firstVisibleItem 90, 100 - 10 <= 90 +
     * 0, so page 1 is fetched as server page 2. canLoadMore is then set again to wait for the next
     * growth.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if(hasMorePages){
            if (canLoadMore && totalItemCount > previousTotal) {
                canLoadMore = false;
                previousTotal = totalItemCount;
                page++;
            }

            if (!canLoadMore
                    && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                // Page 0 is the page reload already fetched, so it is never requested from here.
                if (page != 0) {
                    LeaderboardPageTask task = new LeaderboardPageTask();
                    task.execute(page);
                }
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Fetches one page off the main thread and appends it on the main thread. The sort field is
     * captured when the task is created, so a result that arrives after the user picked another
     * sort is discarded.
     */
    class LeaderboardPageTask extends AsyncTask<Integer, Void, String> {
        private final String taskSortField = sortField;

        @Override
        protected String doInBackground(Integer... params) {
            return fetchPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loader is hidden even for a discarded result.
            hideProgress();
            if (!taskSortField.equals(sortField)) return;
            // Turns paging back on; the length check below turns it off again on a short page. On
            // ERR or any other result it stays on.
            hasMorePages = true;
            JSONArray arr = null;
            try {
                JSONObject jsonMainObject = new JSONObject(result);
                if (jsonMainObject.getString("result").equalsIgnoreCase("OK")) {
                    arr = jsonMainObject.getJSONArray("list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        currentItem = new LeaderboardEntry(obj);
                        items.add(currentItem);
                    }

                    // A full page has 100 rows, matching page_num in fetchPage; a shorter page
                    // counts as the last, so 37 rows stops further requests.
                    if(arr.length() < 100) hasMorePages = false;

                    // onPostExecute already runs on the main thread, so this runnable runs at
                    // once; each time, the adapter receives the whole accumulated list.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setSortKey(sortField);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } else if (jsonMainObject.getString("result").equalsIgnoreCase("ERR")) {

                    SnackbarHelper.showMessage(getActivity(), jsonMainObject.getString("message"));

                } else {

                    SnackbarHelper.showMessage(getActivity(), jsonMainObject.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            showLoader();
        }

    }

    /**
     * Runs on the AsyncTask worker thread. It builds the get_leaderboard_list request from the
     * current sortField and a zero-based page that is sent one-based, so page 0 asks for page 1.
     * Any failure is caught and printed and an empty JSON object is returned; onPostExecute then
     * fails to read "result" and ignores it.
     */
    public String fetchPage(int page) {
        JSONObject param = new JSONObject();
        String jsonString;
        JSONObject jsonMainObject = new JSONObject();
        try {
            SharedPreferences myPref = getActivity().getSharedPreferences(
                    getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            param.put("method", "get_leaderboard_list");
            param.put("sort_field", sortField);

            param.put("page", String.valueOf(page + 1));
            param.put("page_num", "100");
            param.put("memberKey", myPref.getString( PrefKeys.memberKeyPref, ""));
            jsonString = ApiClient.sendRequest(param);

            jsonMainObject = new JSONObject(jsonString.trim());
            // Cleared only after a response parses; onPostExecute sets it again before deciding
            // from the row count.
            hasMorePages = false;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMainObject.toString();
    }

    /**
     * Overrides the superclass image options. It sets no placeholder for empty or failed URLs,
     * resets the view before each load, caches in memory and on disk, and scales exactly. Bitmaps
     * use RGB_565 at two bytes per pixel, EXIF rotation is honoured and the fade lasts 0 ms.
     */
    @Override
    public DisplayImageOptions createImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);

        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        FadeInBitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(0);
        builder.displayer(fadeInBitmapDisplayer);
        return builder.build();
    }

}
