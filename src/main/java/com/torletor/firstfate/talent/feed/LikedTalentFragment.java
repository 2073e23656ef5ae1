/*
 * Shows a two-column staggered grid of liked items that the API returns ten per page, narrowed by
 * a search key and by a type chosen in a popup. Each search change, applied filter or pull to
 * refresh clears the list, bumps fetchGeneration, resets page to 0 and starts a FetchTalentsTask.
 * That task calls fetchPage in the background, then appends parsed Photo items on the UI thread,
 * but only if no newer reset happened meanwhile. Binding the last item at position 10 or later
 * asks for the next page. The nested adapter plays video items in muted per-holder ExoPlayer
 * instances, which onDestroyView releases.
 */
package com.torletor.firstfate.talent.feed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.torletor.firstfate.talent.PortfolioDetailActivity;
import com.torletor.firstfate.talent.TalentDetailActivity;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.torletor.firstfate.talent.TalentMainActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.vanniktech.emoji.EmojiTextView;

import model2.Photo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;
import view.CircleImageView;

public class LikedTalentFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filter choices for the popup spinner, refilled by setupTypeSpinner so a spinner index maps
     * straight onto this list.
     */
    public ArrayList<String> typeOptions = new ArrayList<>();
    TextView filterLabel;
    RecyclerView recyclerView;
    ArrayList<Photo> talents;
    RelativeLayout topLayout;
    EditText searchInput;
    ImageView menuButton;
    SwipeRefreshLayout swipeRefresh;
    ArrayAdapter<String> typeAdapter;
    Spinner typeSpinner;
    TextView titleView;
    /**
     * Type picked in the spinner but not yet in use; it becomes talentType only when the popup's
     * yes button is pressed.
     */
    String appliedType;
    /**
     * Popup content, inflated on the first filter tap and reused afterwards.
     */
    View filterView = null;
    private PopupWindow filterPopup = null;
    TalentAdapter adapter;
    /**
     * Zero-based page index; fetchPage sends page+1 to the server.
     */
    int page = 0;
    String searchKey = "";
    /**
     * Applied filter, sent as talent_type and used by onItemClick to choose the detail screen.
     */
    String talentType = "";
    /**
     * Cleared when a page comes back empty or with ERR, which stops onLoadMore until a reset sets
     * it again.
     */
    boolean hasMore = true;
    /**
     * Incremented on every list reset; each FetchTalentsTask captures it when built and drops its
     * result if the value has moved on, so a slow response to an old query cannot append to the
     * new list.
     */
    int fetchGeneration = 0;
    /**
     * Set in onPreExecute and cleared when a current-generation task finishes; onLoadMore requests
     * nothing while it is set.
     */
    boolean loading = false;
    String titlePrefix = "What you liked in: ";

    /**
     * Fills the three options, binds them to the spinner and records each selection in
     * appliedType. Any exception is shown as a snackbar message instead of propagating.
     */
    private void setupTypeSpinner(View view) {
        try {
            typeOptions.clear();

            typeOptions.add("Talent");
            typeOptions.add("Portfolio");
            typeOptions.add("Content");
            // Stages "Talent", the spinner's first entry, the first time the popup is built; the
            // shown type stays until yes is pressed.
            appliedType = typeOptions.get(0);

            // The title shows talentType, the applied filter, not the staged one.
            titleView.setText("What you liked - " + talentType);

            typeAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, typeOptions);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeSpinner.setAdapter(typeAdapter);

            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Selecting only stages the type; nothing is fetched until yes is pressed.
                    appliedType = typeOptions.get(i);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } catch (Exception ex) {
            SnackbarHelper.showMessage(getActivity(), ex.getMessage());
        }

    }



    /**
     * Wires the popup's buttons and spinner, once, when the popup is first built. The listeners
     * read filterPopup at click time, and the caller assigns it right after this returns.
     */
    private void setupFilterPopup(View view) {

        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopup.dismiss();
            }
        });


        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the staged type and restarts from the first page; bumping
                // fetchGeneration before the new fetch makes any task still running for the old
                // type discard its result.
                filterPopup.dismiss();

                talentType = appliedType;
                //FETCH
                hasMore = true;
                talents.clear();
                fetchGeneration++;

                titleView.setText(titlePrefix);
                titleView.append(" - " + talentType);

                adapter.notifyDataSetChanged();
                page = 0;
                new FetchTalentsTask().execute(page);

            }
        });


        // The spinner must be found before setupTypeSpinner sets its adapter.
        typeSpinner = view.findViewById(R.id.spinner_posttype);

        setupTypeSpinner(view);

    }


    /**
     * Runs on the background thread of FetchTalentsTask. Builds the request from the stored member
     * key, searchKey and talentType with ten items per page, sends it synchronously through
     * ApiClient and returns the parsed response as a string. On any exception the empty object is
     * returned; onPostExecute then finds no result key, catches the JSONException and adds
     * nothing.
     */
    public String fetchPage(int page) {
        JSONObject requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();

        try {
            SharedPreferences mPrefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);

            requestJson.put("method", "get_liked_item_list");
            requestJson.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("key", searchKey);
            requestJson.put("talent_type", talentType);
            // Server pages are one-based: page 0 is sent as 1, page 2 as 3.
            requestJson.put("page", page+1);
            requestJson.put("page_num", 10);

            String response = ApiClient.sendRequest(requestJson);
            // Trimmed so whitespace around the body does not break parsing.
            responseJson = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return responseJson.toString();
    }

    @Override
    public void onRefresh() {
        // Restarts from page 0 under a new generation; the refresh spinner stays on until the new
        // task's onPostExecute turns it off.
        talents.clear();
        fetchGeneration++;
        page = 0;

        new FetchTalentsTask().execute(page);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);

        // Inherited flag, set while the refresh is pending and cleared in onPostExecute.
        uploadNeeded = true;
        hasMore = true;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Finds the views, installs listeners and the adapter, then starts the first fetch with
        // the default Content type.
        initActivity();
        super.onActivityCreated(savedInstanceState);
        swipeRefresh = getView().findViewById(R.id.contentContainer);
        swipeRefresh.setOnRefreshListener(this);
        // Default filter; the spinner's first entry is only staged later and changes nothing until
        // yes is pressed.
        talentType = "Content";

        filterLabel = getView().findViewById(R.id.txtFilter);
        searchInput = getView().findViewById(R.id.search_txt);
        topLayout = getView().findViewById(R.id.lay_top);
        topLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.myblue));
        menuButton = getView().findViewById(R.id.image_menu);
        titleView = getView().findViewById(R.id.event_top_title);

        titleView.setText("What you liked - " + talentType);


        // The cast assumes the host is a TalentMainActivity; any other host makes this click throw
        // ClassCastException.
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
                searchKey = editable.toString();

                // Only search once at least three characters are typed, or when cleared
                if (searchKey.length() > 0 && searchKey.length() < 3) {
                    return;
                }

                // For example, typing "ab" fetches nothing, "abc" fetches with key abc, and
                // clearing the field fetches with an empty key.
                hasMore = true;
                talents.clear();
                fetchGeneration++;
                adapter.notifyDataSetChanged();
                page = 0;
                new FetchTalentsTask().execute(page);
            }
        });

        filterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label toggles: a tap while the popup is showing dismisses it.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {

                    // Popup and view are built on first use and reused, so the button and spinner
                    // listeners are set up once.
                    if (filterPopup == null) {
                        if (filterView == null) {
                            filterView = getLayoutInflater().inflate(R.layout.fav_talent_filter_popup, null);
                        }
                        setupFilterPopup(filterView);
                        filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }


                    filterPopup.setAnimationStyle(-1);

                    filterPopup.showAsDropDown(filterLabel, 0, -15);

                    filterPopup.showAtLocation(filterView, Gravity.TOP | Gravity.LEFT, 0, 0);

                    filterPopup.setFocusable(true);
                    // Applies the focusable change to the popup that is already showing.
                    filterPopup.update();
                }
            }
        });

        // The adapter keeps this same list, so every clear or append here is what it renders, and
        // each is followed by a notify call.
        talents = new ArrayList<Photo>();

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) getView().findViewById(R.id.talent_view);

        adapter = new TalentAdapter(talents, getActivity(), new ItemListener() {
            @Override
            public void onLoadMore() {

                // Prevents duplicate requests while one is in flight and after the last page.
                if (hasMore && !loading) {
                    page += 1;
                    new FetchTalentsTask().execute(page);
                }
            }

            @Override
            public void onItemClick(int position) {
                Intent intent;
                // The detail screen and extra key follow the applied type; any other value ignores
                // the tap.
                switch(talentType) {
                    case "Talent":
                        intent = new Intent(getActivity(), TalentDetailActivity.class);
                        intent.putExtra("talent_id", talents.get(position).getId());
                        break;
                    case "Portfolio":
                        intent = new Intent(getActivity(), PortfolioDetailActivity.class);
                        intent.putExtra("portfolio_id", talents.get(position).getId());
                        break;
                    case "Content":
                        intent = new Intent(getActivity(), TalentItemDetailActivity.class);
                        intent.putExtra("item_id", talents.get(position).getId());
                        break;
                    default:
                        return;
                }


                getActivity().startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(adapter);

        // First fetch for the default type.
        page = 0;
        hasMore = true;
        new FetchTalentsTask().execute(page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_view_by_talent, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases each player the adapter built, then empties the list so none is released twice.
        if (adapter != null) {
            for (SimpleExoPlayer player : adapter.players) {
                if (player != null)
                    player.release();
            }
            adapter.players.clear();
        }
        super.onDestroyView();
    }

    /**
     * Callbacks from the adapter to the fragment for paging and item taps.
     */
    public interface ItemListener {
        void onLoadMore();

        void onItemClick(int position);
    }

    /**
     * Fetches one page off the main thread and merges it into talents on the UI thread. generation
     * is captured at construction, which each reset does right after bumping fetchGeneration.
     */
    class FetchTalentsTask extends AsyncTask<Integer, Void, String> {
        int generation = fetchGeneration;

        @Override
        protected String doInBackground(Integer... params) {
            return fetchPage(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A stale task returns here before touching loading, the refresh spinner or the list.
            if (generation != fetchGeneration)
                return;
            loading = false;


            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            uploadNeeded = false;

            try {

                JSONObject responseJson = new JSONObject(response);
                int prevSize = 0;

                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = responseJson.getJSONArray("talent_list");

                    hideProgress();
                    if (jsonArray.length() > 0) {
                        // prevSize marks where new items start; 10 existing plus 10 received gives
                        // an inserted range starting at 10 with count 10.
                        if (!talents.isEmpty())
                            prevSize = talents.size();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            String item = jsonArray.get(i).toString();
                            JSONObject itemObject = new JSONObject(item);
                            Photo photoItem = new Photo(itemObject);
                            talents.add(photoItem);
                        }

                        if (page == 0)
                            adapter.notifyDataSetChanged();
                        else {
                            adapter.notifyItemRangeInserted(prevSize, talents.size() - prevSize);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page ends paging; the message appears only when nothing at all
                        // was loaded.
                        hasMore = false;
                        if (talents.isEmpty())
                            SnackbarHelper.showMessage(getActivity(), "Sorry, Looks like you havent liked any recently. Try changing your Filters or explore recent portfolios and talents.");
                    }
                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    // ERR also ends paging, while any other result shows the message and leaves
                    // hasMore set.
                    hasMore = false;

                    SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Runs for every current-generation result, error and parse paths included.
            hideProgress();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;

        }
    }

    /**
     * Binds liked items as thumbnails or muted, autoplaying video. One player is created per view holder.
     */
    public class TalentAdapter extends RecyclerView.Adapter<TalentAdapter.TalentViewHolder> {
        /**
         * Same list object the fragment fills.
         */
        private List<Photo> talents;
        Context context;
        ItemListener listener;
        TrackSelector trackSelector;
        /**
         * One entry per player built in onBindViewHolder; onDestroyView releases them all.
         */
        ArrayList<SimpleExoPlayer> players = new ArrayList<>();
        DataSource.Factory dataSourceFactory;


        /**
         * One track selector and one cached data source factory are shared by every player this
         * adapter builds.
         */
        public TalentAdapter(List<Photo> talents, Context context, ItemListener listener) {
            this.talents = talents;
            this.context = context;
            this.listener = listener;

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            // The two size arguments are 104,857,600 and 8,388,608 bytes.
            dataSourceFactory = new CacheDataSourceFactory(context, 100 * 1024 * 1024, 8 * 1024 * 1024);

        }

        @Override
        public TalentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talent_view_item, parent, false);

            return new TalentViewHolder(itemView);
        }


        /**
         * Binds text and images, asks for more near the end, then points the holder's player at
         * the item's video or stops it. Holders are recycled, so both branches set every
         * visibility explicitly.
         */
        @Override
        public void onBindViewHolder(final TalentViewHolder holder, final int position) {
            final Photo item = talents.get(position);
            GlideHelper.with(context).load(item.getFilename()).into(holder.thumbnail);

            // Titles arrive Java-escaped with <br> tags; unescaping and turning each <br> into a
            // newline shows them as separate lines.
            holder.title.setText(StringEscapeUtils.unescapeJava(item.getTitle()).replaceAll("<br>", "\n"));
            GlideHelper.with(context).load(item.getUserImage()).into(holder.userImage);
            holder.username.setText(item.getUserName());

            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent nextIntent = new Intent(context, TalentUserProfile.class);
                    nextIntent.putExtra("user_id", item.getUserId());
                    getActivity().startActivity(nextIntent);
                }
            });

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is passed to onItemClick.
                    listener.onItemClick(position);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });

            // With 20 items, binding position 19 calls onLoadMore; in a list shorter than 11 items
            // no position does.
            if (position >= 10) {
                if (position == talents.size() - 1) {
                    listener.onLoadMore();
                }
            }

            // A player is built on a holder's first bind and kept across recycling; newPlayer
            // gates the one-time steps below.
            boolean newPlayer = holder.player == null;
            if (newPlayer)
                holder.player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
            // Items whose file name contains .mp4 count as video: the thumbnail is hidden and the
            // muted player starts once ready.
            if (item.getFilename().contains(".mp4")) {
                holder.playerView.setPlayer(holder.player);
                com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(item.getFilename()));
                holder.player.prepare(mediaSource);
                holder.player.setVolume(0f);
                holder.player.setPlayWhenReady(true);

                holder.thumbnail.setVisibility(View.GONE);
                // players gains one entry per created player, so each can be released once.
                if (newPlayer)
                    players.add(holder.player);
                holder.playerView.setVisibility(View.VISIBLE);
            } else {
                if (newPlayer)
                    players.add(holder.player);
                // Stopping the player keeps a recycled holder from still playing its previous
                // video behind an image item.
                holder.player.stop();
                holder.playerView.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
            }

            if (item.isVerified()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }

            // Added only for a new player so recycled holders do not stack listeners.
            if (newPlayer) holder.player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Fits the player to screen width with the video's aspect ratio, raised to
                    // 300dp if smaller; videos taller than 1.26 times their width get a fixed
                    // 400dp instead. On a 1080px screen a 1920x1080 clip gives 1080*1080/1920 =
                    // 607px, while a 1080x1920 clip exceeds 1080*1.26 = 1360 and gets 400dp.
                    int videoLayoutWidth = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams layoutParams = holder.playerView.getLayoutParams();
                    layoutParams.width = videoLayoutWidth;
                    if (videoLayoutWidth > width) {
                        layoutParams.height = videoLayoutWidth * height / width;
                    } else {
                        layoutParams.height = videoLayoutWidth * height / width;
                    }

                    if (layoutParams.height < ApiClient.dpToPx(context, 300)) {
                        layoutParams.height = ApiClient.dpToPx(context, 300);
                    }

                    if (height > (int) (width * 1.26)) {
                        ViewGroup.LayoutParams existingParams = holder.playerView.getLayoutParams();
                        existingParams.height = ApiClient.dpToPx(context, 400);
                        holder.playerView.setLayoutParams(existingParams);
                    } else {
                        holder.playerView.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });

            // Pause the players of the neighbouring items
            try {
                // Any failure here is caught so binding continues.
                if (players != null && players.size() > 1) {
                    if (position > 0)
                        pausePlayerAt(position - 1);
                    pausePlayerAt(position + 1);
                }
            } catch (Exception ex) {

            }

        }

        @Override
        public int getItemCount() {
            return talents.size();
        }

        /**
         * Only holders still attached are found; for any other position the lookup yields null and
         * nothing is paused.
         */
        private void pausePlayerAt(int pos) {
            RecyclerView.ViewHolder neighbour = recyclerView.findViewHolderForAdapterPosition(pos);
            if (neighbour instanceof TalentViewHolder && ((TalentViewHolder) neighbour).player != null)
                ((TalentViewHolder) neighbour).player.setPlayWhenReady(false);
        }


        /**
         * Holds one item's views plus the player bound to it, which lives as long as the holder.
         */
        public class TalentViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail, verifiedBadge;
            CircleImageView userImage;
            TextView username;
            EmojiTextView title;
            PlayerView playerView;
            SimpleExoPlayer player;

            public TalentViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.image);
                username = (TextView) view.findViewById(R.id.username);
                userImage = (CircleImageView) view.findViewById(R.id.user_image);
                title = (EmojiTextView) view.findViewById(R.id.title);
                verifiedBadge = (ImageView) view.findViewById(R.id.verified);

                playerView = (PlayerView) view.findViewById(R.id.videoview);

            }
        }


    }

}
