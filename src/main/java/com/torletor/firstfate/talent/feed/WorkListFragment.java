/*
 * Shows a member's work items in a two-column staggered grid, loaded ten per page from a remote
 * service and narrowed by a search box. onActivityCreated wires the views and starts the first
 * LoadWorkTask. fetchWorkPage runs on a background thread to send the request, and onPostExecute
 * parses the reply into the items list that WorkAdapter renders. Search, swipe refresh and paging
 * share the page, query, hasMore and loadTask fields: each one resets or advances page and then
 * starts a new task. The adapter plays mp4 items muted in ExoPlayer and pauses neighbouring
 * players, and deleteWork removes an item on the server and then from the list once a dialog
 * confirms it.
 */
package com.torletor.firstfate.talent.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torletor.firstfate.R;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.talent.TalentAddWork;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.torletor.firstfate.talent.TalentWorkUserActivity;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import app.http.ResponseData;
import model2.Photo;
import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;

public class WorkListFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Callbacks from the adapter to the fragment: onItemClick receives the adapter position that
     * was bound, and onLoadMore is called when the last item of a long enough list is bound.
     */
    public interface WorkItemListener {
        void onItemClick(int position);
        void onLoadMore();
    }
    EditText searchInput;
    ImageView menuButton;
    TextView titleView;
    TextView filterView;
    RelativeLayout topLayout;
    RecyclerView recyclerView;
    WorkAdapter adapter;
    /**
     * The same list object is handed to WorkAdapter, so clearing or appending here changes what
     * the grid shows, and each change is followed by a notify call.
     */
    ArrayList<Photo> items;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Zero-based page index. fetchWorkPage sends page + 1, so page 0 asks the server for page 1.
     */
    int page = 0;
    String query = "";
    /**
     * Set to false only when the server answers with result ERR. Search and swipe refresh set it
     * back to true.
     */
    boolean hasMore = true;
    /**
     * The most recently started load. Only the search path cancels the previous one before
     * starting another.
     */
    LoadWorkTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_view_by_talent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActivity();
        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        swipeRefresh.setOnRefreshListener(this);
        // The empty-state text stays visible until a reply with result OK hides it.
        getView().findViewById(R.id.nulltext).setVisibility(View.VISIBLE);
        filterView = (TextView) getView().findViewById(R.id.txtFilter);
        filterView.setVisibility(View.GONE);
        searchInput = (EditText) getView().findViewById(R.id.search_txt);
        topLayout = getView().findViewById(R.id.lay_top);
        topLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.myblue));
        menuButton = (ImageView) getView().findViewById(R.id.image_menu);
        titleView = (TextView) getView().findViewById(R.id.event_top_title);
        titleView.setText("Your Work Requirements");
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TalentMainActivity) getActivity()).toggleDrawer();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                query = editable.toString();
                // Search only once at least three characters are typed; an empty query reloads all
                if (query.length() > 0 && query.length() < 3) {
                    return;
                }
                // A new search starts again from the first page with an empty list, so results
                // from the old query don't mix with the new ones.
                hasMore = true;

                items.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the reply to
                // the earlier query is not appended to the new results.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new LoadWorkTask();
                loadTask.execute(page);
            }
        });
        getView().findViewById(R.id.txtAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addWork = new Intent(getActivity(), TalentAddWork.class);
                getActivity().startActivity(addWork);
            }
        });

        // The list is created before the adapter, which keeps a reference to it; all later loads
        // fill this same instance.
        items = new ArrayList<>();
        // Two columns that scroll vertically; items of different heights are packed without lining
        // up in rows.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView)getView().findViewById(R.id.talent_view);
        adapter = new WorkAdapter(items, getActivity(), new WorkItemListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Advance to the next zero-based page; the reply is appended by onPostExecute
                    // rather than replacing the list.
                    page++;
                    loadTask = new WorkListFragment.LoadWorkTask();
                    loadTask.execute(page);
                }
            }
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), TalentWorkUserActivity.class);
                // position indexes the shared items list, so it must still match the list when the
                // click happens.
                intent.putExtra("item_id", items.get(position).getId());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // First load uses page 0 and the empty query, which the server receives as key "".
        page = 0;
        loadTask = new LoadWorkTask();
        loadTask.execute(page);
    }
    @Override
    public boolean onBackPressed() {
        // While the drawer is closed, Back opens it instead of leaving the screen; only when it is
        // already open does Back fall through to the superclass. The return value is false on both
        // paths.
        if (!((TalentMainActivity) getActivity()).isDrawerOpen()) {
            ((TalentMainActivity) getActivity()).toggleDrawer();
        } else {
            super.onBackPressed();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Refresh empties the list and reloads from page 0. The spinner started here is stopped in
        // onPostExecute once the reply arrives.
        items.clear();
        page = 0;
        loadTask = new LoadWorkTask();
        loadTask.execute(page);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        // This inherited flag is set to true here and set back to false when a load or delete
        // reply arrives.
        uploadNeeded = true;
        hasMore = true;
    }
    /**
     * Binds each Photo to a grid cell with a thumbnail or a muted video. The players list is
     * indexed by adapter position so that neighbouring videos can be paused. One track selector
     * and one cache-backed data source factory are shared by every player the adapter builds.
     */
    public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.WorkViewHolder> {
        WorkItemListener listener;
        ArrayList<SimpleExoPlayer> players = new ArrayList<>();
        private List<Photo> items;
        Context context;
        com.google.android.exoplayer2.trackselection.TrackSelector trackSelector;
        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
        public WorkAdapter(List<Photo> items, Context context, WorkItemListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new  com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            this.trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
            // The two size arguments work out to 104,857,600 and 8,388,608 bytes.
            dataSourceFactory = new CacheDataSourceFactory(context, 100 * 1024 * 1024, 8 * 1024 * 1024);
        }
        /**
         * Pads the list with nulls until the index exists, then stores the player there. Example:
         * with size 2 and position 5, four nulls are added to reach size 6, and index 5 is then
         * set.
         */
        private void putPlayer(int position, SimpleExoPlayer player) {
            while (players.size() <= position) {
                players.add(null);
            }
            players.set(position, player);
        }
        @Override
        public WorkAdapter.WorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_view_item, parent, false);
            return new WorkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(WorkViewHolder holder, int position) {
            final Photo photo = items.get(position);
            // The filename is loaded into the image view even for videos; for mp4 items that view
            // is hidden further down.
            GlideHelper.with(context)
                    .load(photo.getFilename())
                    .into(holder.image);
            // Java escape sequences in the title are turned into real characters, then each <br>
            // becomes a line break.
            holder.titleView.setText(StringEscapeUtils.unescapeJava(photo.getTitle()).replaceAll("<br>", "\n"));

            GlideHelper.with(context)
                    .load(photo.getUserImage())
                    .into(holder.userImage);
            holder.username.setText(photo.getUserName());
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(context, TalentUserProfile.class);
                    userIntent.putExtra("user_id", photo.getUserId());
                    getActivity().startActivity(userIntent);
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and is passed to the fragment's
                    // listener as it is.
                    listener.onItemClick(position);
                }
            });
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            // Fires only when the last item is bound and its index is at least 9. A list of fewer
            // than 10 items therefore never asks for the next page.
            if (position >= 9 && position == items.size() - 1) {
                listener.onLoadMore();
            }
            // A recycled holder may still own a player from an earlier item. It is released first,
            // so each holder keeps at most one live player. A new player is built on every bind,
            // image items included.
            if (holder.player != null) {
                holder.player.release();
            }
            holder.player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
            // Any filename containing ".mp4" anywhere in it is treated as a video.
            if (photo.getFilename().contains(".mp4")) {
                holder.videoView.setPlayer(holder.player);
                com.google.android.exoplayer2.source.ProgressiveMediaSource media =
                        new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(photo.getFilename()));
                holder.player.prepare(media);
                // Videos start playing as soon as they are ready, with the sound off.
                holder.player.setVolume(0);
                holder.player.setPlayWhenReady(true);
                holder.image.setVisibility(View.GONE);
                // Stored at the item's position, so this list matches adapter positions.
                putPlayer(position, holder.player);
                holder.videoView.setVisibility(View.VISIBLE);
            } else {
                // A null entry stands for an image item and is skipped in the neighbour pause
                // below.
                putPlayer(position, null);
                holder.videoView.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            }
            if (photo.isVerified()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }

            // The listener sizes the player view from the video's own dimensions once they are
            // known, so it only matters for items whose player was given a media source.
            holder.player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
                @Override
                public void onVideoSizeChanged(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params = holder.videoView.getLayoutParams();
                    params.width = width;
                    // The height follows the video's aspect ratio at full screen width. Example: a
                    // 1920x1080 video on a 1080-pixel-wide screen gives 1080 * 1080 / 1920 = 607
                    // px, which is raised to 300 dp if 300 dp is larger.
                    params.height = width * videoHeight / videoWidth;
                    if (params.height < ApiClient.dpToPx(context, 300.0F)) {
                        params.height = ApiClient.dpToPx(context, 300.0F);
                    }

                    // Very tall videos get a fixed height
                    if (videoHeight > (int) (videoWidth*1.26)) {
                        ViewGroup.LayoutParams params2 = holder.videoView.getLayoutParams();
                        params2.height = ApiClient.dpToPx(context, 400.0F);
                        holder.videoView.setLayoutParams(params2);
                    } else {
                        holder.videoView.setLayoutParams(params);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });
            // Pause the players of the neighbouring items
            try {
                if (players != null && players.size() > 1) {
                    if (position > 0 && players.get(position - 1) != null) {
                        players.get(position - 1).setPlayWhenReady(false);
                    }
                    if (position + 1 < players.size() && players.get(position + 1) != null) {
                        players.get(position + 1).setPlayWhenReady(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The delete button is shown on every item this adapter binds.
            holder.deleteButton.setVisibility(View.VISIBLE);
            // Each listener holds the position of the bind that created it, and that position is
            // later passed to deleteWork.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class WorkViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            TextView username;
            CircleImageView userImage;
            EmojiTextView titleView;
            PlayerView videoView;
            public ImageView verifiedBadge;
            SimpleExoPlayer player;
            ImageView deleteButton;
            public WorkViewHolder(View v) {
                super(v);

                image = (ImageView) v.findViewById(R.id.image);
                username = (TextView) v.findViewById(R.id.username);
                userImage = (CircleImageView) v.findViewById(R.id.user_image);

                titleView = (EmojiTextView)v.findViewById(R.id.title);
                verifiedBadge = (ImageView) v.findViewById(R.id.verified);
                videoView = (PlayerView)v.findViewById(R.id.videoview);
                deleteButton = (ImageView)v.findViewById(R.id.delete);
            }
        }
        /**
         * Asks for confirmation before deleting. The dialog can't be dismissed by tapping outside
         * it or by pressing Back, so the user must pick Delete or Back.
         */
        class DeleteClickListener implements View.OnClickListener {
            final int position;
            DeleteClickListener(int position) {
                this.position = position;
            }
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure you want to delete this collaboration request and its responses?")
                        .setCancelable(false)
                        .setPositiveButton("Delete", new ConfirmDeleteListener())
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Delete Project");
                alert.show();
            }

            class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteWork(position);
                }
            }
        }
    }

    /**
     * Fetches one page on a background thread and merges it into the shared list on the main
     * thread. Search, refresh, paging and the first load each create a new instance, because an
     * AsyncTask can be executed only once.
     */
    class LoadWorkTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... pageNo) {
            // pageNo[0] is the zero-based page passed to execute.
            return fetchWorkPage(pageNo[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // This flag is cleared for any reply, whether it reports success or not.
            uploadNeeded = false;
            try {
                // When the request fails, fetchWorkPage returns "{}". getString("result") then
                // throws JSONException, which is caught below, so only the spinner and the
                // progress state change. A NullPointerException from getView() after the view is
                // gone is caught the same way.
                JSONObject jsonRootObject = new JSONObject(response.toString());
                int size = 0;
                if (jsonRootObject.getString("result").equalsIgnoreCase("OK")) {
                    getView().findViewById(R.id.nulltext).setVisibility(View.GONE);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("work_list");
                    hideProgress();
                    if (jsonArray.length() > 0) {
                        // size records where the new rows begin, so only the appended range is
                        // announced. It stays 0 when the list is empty.
                        if (!items.isEmpty()) {
                            size = items.size();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str = jsonArray.get(i).toString();
                            JSONObject jsonobject = new JSONObject(str);
                            Photo item = new Photo(jsonobject);
                            items.add(item);
                        }
                        if (page == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // Example: with 10 items already shown and 10 more received, this
                            // announces an insertion of 10 items starting at index 10. A full
                            // data-set refresh follows.
                            adapter.notifyItemRangeInserted(size, items.size() - size);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (page == 0) {
                        // The empty-list message appears only for the first page; an empty later
                        // page adds nothing and shows nothing.
                        SnackbarHelper.showMessage(getActivity(),"Sorry, Looks like you haven't posted any recently.");
                    }
                } else {
                    if (jsonRootObject.getString("result").equalsIgnoreCase("ERR")) {
                        // Only ERR stops further page requests. Any other non-OK result shows the
                        // message but lets paging continue.
                        hasMore = false;
                        SnackbarHelper.showMessage(getActivity(),jsonRootObject.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),jsonRootObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            hideProgress();
        }
    }
    /**
     * Sends a list request for one page of the member's items and returns the reply as a JSON
     * string, or "{}" if building, sending or parsing fails. The member key comes from the app's
     * private preferences and defaults to the empty string. key carries the current search text,
     * read when this runs. It runs on the background thread of LoadWorkTask.
     */
    public String fetchWorkPage(int page) {
        JSONObject post = new JSONObject();
        JSONObject jsonobject = new JSONObject();
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getResources().getString(R.string.app_name),
                    getActivity().MODE_PRIVATE);
            post.put("method", "get_my_work_item_list");
            post.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            post.put("key", query);
            // The server counts pages from 1, so zero-based page 0 becomes 1 here.
            post.put("page", page + 1);
            // Ten items per page. This matches the adapter's load-more check, which needs the last
            // bound index to be at least 9, that is, at least 10 items.
            post.put("page_num", 10);

            String responseText = ApiClient.sendRequest(post);
            jsonobject = new JSONObject(responseText.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonobject.toString();
    }

    /**
     * Asks the server to delete the item at the given position and removes it from the list when
     * the reply says OK. The position is the one captured when the row was bound, so it is read
     * from items before the request is sent. showLoader is paired with hideProgress in the reply
     * callback.
     */
    public void deleteWork(int position) {
        HashMap<String, String> post = new HashMap<>();
        post.put("method", "set_delete_work");
        post.put("memberKey", getActivity().getSharedPreferences(
                getResources().getString(R.string.app_name),
                getActivity().MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        post.put("item_id", items.get(position).getId());
        showLoader();
        ApiClient.postJson("https://www.service.example/app/main", post, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                hideProgress();
                uploadNeeded = false;
                JSONObject json;
                try {
                    json = new JSONObject(responseData.getData());
                    // Any result other than OK leaves the list unchanged and shows the server's
                    // message; the ERR branch and the other branch behave the same way.
                    if (json.getString("result").equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(getActivity(),"Deleted your Work/ Collaboration Request");
                        // The item is removed by the position captured earlier, then the whole
                        // grid is redrawn so that later rows shift up.
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                    } else if (json.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),json.getString("message"));
                    }
                } catch (final Exception e) {
                    // A reply that cannot be parsed, or that has no result field, ends here and
                    // leaves the list as it was.
                    e.printStackTrace();
                }

            }
        });


    }

}
