/*
 * Shows one talent item: its header, tagged-people chips, description and media, with a paged
 * comment list below. onResume and swipe-to-refresh drive each load. With an item id they run
 * LoadItemTask, which fetches the item on a background thread, then calls loadComments for page 1
 * and showItem. Without an id they reuse item as it stands. showItem binds item to the views and
 * rebuilds the ExoPlayer, so it is called again after a like toggles. Comment paging shares the
 * static currentPage counter with onScroll, which advances the page and calls loadComments to
 * append rows to the comments list that backs LookieCommentAdapter.
 */
package com.torletor.firstfate.talent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.robertlevonyan.views.chip.Chip;
import com.robertlevonyan.views.chip.OnChipClickListener;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.Lookie.LookieCommentAdapter;
import com.torletor.firstfate.Lookie.LookieCommentData;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.PhotoViewActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;
import com.cyvevex.utils.DisplayUtils;

import app.dialog.TalentLikesDialog;

import app.http.ResponseData;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model2.Post2;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

import untils.ApiClient;
import untils.BaseActivity;
import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;
import view.ProgressWheel;
import view.WheelView;

/**
 * Activity for a single talent item. It is also the scroll listener of its own comment list, so
 * reaching the last row can request the next page.
 */
public class TalentItemDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    CircleImageView userImage;
    /**
     * Item id taken from the launching intent. When it is null or empty, reloads skip the network
     * fetch and showItem copies the id from item instead.
     */
    String itemId = "";
    /**
     * Parsed item, null until LoadItemTask succeeds. Click handlers, showItem, loadComments,
     * toggleLike and submitReport all read it.
     */
    Post2 item;

    /**
     * Builds the launch intent. The "item_id" extra set here is the one onCreate reads back into
     * itemId.
     */
    public static Intent newIntent(Context context, String item_id) {
        Intent intent = new Intent(context, TalentItemDetailActivity.class);
        intent.putExtra("item_id", item_id);
        return intent;
    }

    TextView readMoreView;
    EmojiTextView descriptionView;
    TextView userNameView;
    TextView timeAgoView;
    TextView locationView;
    TextView likedScoreView;
    TextView countView;
    TextView loadMoreView;
    TextView openTalentView;
    TextView viewPortfolioView;
    LinearLayout writeCommentLayout;
    ListView commentListView;
    LookieCommentAdapter commentAdapter;
    ImageLoader imageLoader;
    LinearLayout contentLayout;
    private SwipeRefreshLayout refreshLayout;
    LinearLayout chipsLayout;
    /**
     * Rows shown by commentAdapter and indexed by the list click handler. loadComments replaces
     * this list on page 1 and appends to it on later pages, so positions stay aligned with the
     * adapter.
     */
    private ArrayList<LookieCommentData> comments = new ArrayList<LookieCommentData>();
    ShimmerLayout shimmerLayout;
    Slider imageSlider;

    ImageView photoImage;
    ImageView reportImage;
    ImageView likedImage;
    ImageView statusImage;
    ImageView muteImage;
    PlayerView videoView;
    ProgressWheel progressWheel;
    ImageButton playButton;
    SimpleExoPlayer player;
    /**
     * State of the mute toggle for player; true means the volume was set to 0.
     */
    boolean muted=false;
    /**
     * Report reason sent by submitReport, as a 1-based index into the wheel choices.
     * showReportDialog overwrites it before each report.
     */
    String reportCategory = "1";
    ImageView deleteImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_talent_detail);

        // Null when the extra is absent, which is why onResume and onRefresh check both null and
        // empty before choosing the fetch path.
        itemId = getIntent().getStringExtra("item_id");
        muteImage = (ImageView) findViewById(R.id.imageView19);
        imageLoader = ImageLoader.getInstance();

        contentLayout = (LinearLayout) findViewById(R.id.complete_lay);
        shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        // The shimmer placeholder runs while the real content stays INVISIBLE (measured but not
        // drawn) until showItem swaps the two.
        shimmerLayout.startShimmerAnimation();
        contentLayout.setVisibility(View.INVISIBLE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reload path as onResume: paging goes back to page 1, then the item is
                // either fetched by id or redrawn from the current item.
                refreshLayout.setRefreshing(true);
                showProgress = true;
                currentPage = 1;
                if (itemId != null && !itemId.equals("")) {
                    new LoadItemTask().execute(0);
                } else {
                    loadComments(1);
                    showItem();
                }
            }
        });

        userImage = (CircleImageView) findViewById(R.id.userImageView);
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the user id at click time, so it opens the profile of whichever item was
                // shown last.
                Intent intent = new Intent(TalentItemDetailActivity.this, OtherProfile.class);
                intent.putExtra("user_id", item.getUserId());
                startActivity(intent);
            }
        });

        photoImage = (ImageView) findViewById(R.id.lookieImageView);
        videoView = (PlayerView) findViewById(R.id.lookieVideoView);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        playButton = (ImageButton) findViewById(R.id.playImageButton);
        deleteImage = (ImageView) findViewById(R.id.imageView7);
        imageSlider = (Slider) findViewById(R.id.shuffle);

        reportImage = (ImageView) findViewById(R.id.reportImageView);
        likedImage = (ImageView) findViewById(R.id.likedImageView);
        statusImage = (ImageView) findViewById(R.id.statusImageView);

        viewPortfolioView = (TextView) findViewById(R.id.viewPortfolio);
        openTalentView = (TextView) findViewById(R.id.openTalent);
        chipsLayout = (LinearLayout) findViewById(R.id.chipslay);

        viewPortfolioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TalentItemDetailActivity.this, PortfolioDetailActivity.class);
                intent.putExtra("portfolio_id", item.getPortfolioId());
                startActivity(intent);
            }
        });
        openTalentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TalentItemDetailActivity.this, TalentDetailActivity.class);
                intent.putExtra("talent_id", item.getTalentId());
                startActivity(intent);
            }
        });
        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TalentItemDetailActivity.this, PhotoViewActivity.class);
                intent.putExtra("imgUrl", item.getFilename());
                startActivity(intent);
            }
        });
        likedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike();
            }
        });
        reportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

        readMoreView = (TextView) findViewById(R.id.readMoreTextView);
        userNameView = (TextView) findViewById(R.id.userNameTextView);
        timeAgoView = (TextView) findViewById(R.id.timeAgoTextView);
        locationView = (TextView) findViewById(R.id.locationNameTextView);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPopup(item.getLocation());
            }
        });
        likedScoreView = (TextView) findViewById(R.id.likedScoreTextView);
        countView = (TextView) findViewById(R.id.countTextView);
        descriptionView = (EmojiTextView) findViewById(R.id.descriptionTextView);
        loadMoreView = (TextView) findViewById(R.id.loadMoreTextView);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        likedScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Any earlier fragment tagged "dialog" is removed in the same transaction, so a
                // second tap replaces the likes dialog instead of stacking another one.
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                // With the transaction on the back stack, pressing back dismisses the dialog by
                // popping it.
                transaction.addToBackStack(null);

                // Add the fragment to the activity, pushing this transaction
                // on to the back stack.
                TalentLikesDialog dialogFragment = TalentLikesDialog.newInstance(itemId);
                dialogFragment.show(transaction, "dialog");
            }
        });

        readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // descriptionExpanded starts false, so the first tap expands the description from
                // the 45dp clamp to WRAP_CONTENT and relabels the toggle "Less". The next tap
                // restores the 45dp clamp and "Read More".
                boolean expanded = descriptionExpanded;

                ViewGroup.LayoutParams params = descriptionView.getLayoutParams();
                if (expanded) {
                    params.height = (int) DisplayUtils.dpToPx(TalentItemDetailActivity.this, 45);
                    descriptionView.setLayoutParams(params);
                    readMoreView.setText("Read More");
                    descriptionExpanded = false;
                } else {
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    descriptionView.setLayoutParams(params);
                    readMoreView.setText("Less");
                    descriptionExpanded = true;
                }
            }
        });

        writeCommentLayout = (LinearLayout) findViewById(R.id.writeCommentLayout);
        writeCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TalentItemDetailActivity.this, TalentAddCommentActivity.class);
                // Passes item's own id to the add-comment screen. On return, onResume reloads the
                // item and page 1 of comments.
                intent.putExtra("item_id", item.getId());
                startActivity(intent);
            }
        });

        commentAdapter = new LookieCommentAdapter(this);
        commentListView = (ListView) findViewById(R.id.commentListView);
        commentListView.setAdapter(commentAdapter);
        // Registering the activity here is what routes list scrolling into onScroll and comment
        // paging.
        commentListView.setOnScrollListener(this);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into comments because the adapter is always handed this
                // same list.
                LookieCommentData comment = comments.get(position);
                showCommentPopup(comment.getComment());
            }
        });

    }

    /**
     * Sends the blocking get_talent_item request for itemId and returns the reply as a JSON
     * string. Its only caller is LoadItemTask.doInBackground, so it runs off the main thread.
     */
    public String requestItem(int wallId) {
        JSONObject json = new JSONObject();
        JSONObject result = new JSONObject();
        // Clearing hasLoaded stops onScroll from claiming new pages while the item is being
        // refetched.
        hasLoaded = false;

        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            json.put("method", "get_talent_item");
            json.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            json.put("item_id", itemId);

            String body = ApiClient.sendRequest(json);

            // Any network or parse failure leaves result as an empty object, so the method returns
            // "{}". LoadItemTask then fails on getString("result") and takes its network-error
            // path.
            result = new JSONObject(body.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Fetches the item on a background thread, then on the main thread either shows it or closes
     * the activity.
     */
    class LoadItemTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return requestItem(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Stops the pull-to-refresh spinner and clears showProgress whatever the outcome.
            refreshLayout.setRefreshing(false);
            showProgress = false;

            try {
                JSONObject result = new JSONObject(s);
                if (result.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject itemObj = result.getJSONObject("post_item");
                    // Replaces item wholesale, so local state such as the like flag is taken from
                    // the server again.
                    item = new Post2(itemObj);

                    // The page counter is reset before loading, so the comments reply replaces the
                    // list instead of appending to it.
                    currentPage = 1;
                    // showItem binds whatever comments are present now; the loadComments callback
                    // rebinds the adapter when its page arrives.
                    loadComments(1);

                    showItem();
                } else if (result.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, result.getString("message"));
                    finish();
                } else {
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, result.getString("message"));
                    finish();
                }
            } catch (Exception e) {
                // Malformed or empty replies, including the "{}" from a failed request, show the
                // generic network error and close the screen.
                e.printStackTrace();
                SnackbarHelper.showMessage(TalentItemDetailActivity.this, getString(R.string.network_error));
                finish();
            } finally {

            }
        }
    }

    /**
     * Binds item to every view and rebuilds the media player. It runs after each fetch, on the
     * no-id reload path and after a like toggles, so each step must tolerate being repeated.
     */
    public void showItem() {

        shimmerLayout.stopShimmerAnimation();
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        imageLoader.displayImage(item.getUserImage(), userImage);

        // After a launch without an id, this copies the id from the loaded item, so later reloads
        // take the fetch path.
        if (itemId == null || itemId.equals("")) {
            itemId = item.getId();
        }

        userNameView.setText(item.getUserName());
        timeAgoView.setText(item.getTimeAgo());
        imageSlider.setVisibility(View.GONE);
        locationView.setText(item.getLocation());
        // A like flag of "1" shows the filled star; any other value shows the outline star.
        likedImage.setImageDrawable(item.getLike().equals("1") ? ContextCompat.getDrawable(this, R.drawable.star_liked) : ContextCompat.getDrawable(this, R.drawable.star_icon_25));
        likedScoreView.setText(String.valueOf(item.getRatedUserCount()));
        statusImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.eye_2_512));
        countView.setText(String.valueOf(item.getViewCount()));
        // unescapeJava first turns stored escape sequences into real characters, then each literal
        // "<br>" becomes a newline. For example, "Hi<br>there" is shown on two lines.
        descriptionView.setText(StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>", "\n"));
        // The link transformation together with LinkMovementMethod makes web URLs, email addresses
        // and phone numbers tappable.
        descriptionView.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, this));
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        // Only descriptions longer than 20 characters get the Read More toggle: 21 characters
        // shows it, 20 does not.
        if (descriptionView.getText().toString().length() > 20) {
            readMoreView.setVisibility(View.VISIBLE);
        }

        if (item.getPeopleFlag()) {
            // Chips are cleared first because showItem runs repeatedly and would otherwise add the
            // same tags again.
            chipsLayout.removeAllViews();
            // Splits on "@" along with any spaces around it, so "@anna @ben" gives ["", "anna",
            // "ben"]. String.split drops only trailing empty tokens, so the leading empty one is
            // left for the check below to skip.
            final ArrayList<String> tags = new ArrayList<>(Arrays.asList(item.getPeople().split("\\s*@\\s*")));

            if (tags.size() > 0) {
                int chipMargin = ApiClient.dpToPx(this, 2);
                for (int i = 0; i < tags.size(); i++) {
                    Chip chip = new Chip(this);
                    chip.changeBackgroundColor(getResources().getColor(R.color.chipcolor));
                    chip.setChipText(tags.get(i));
                    chip.setHasIcon(true);

                    // Final copy of the loop index so the click listener can capture it.
                    final int position = i;

                    if (!tags.get(i).equals("")) {
                        chip.setChipIcon(ContextCompat.getDrawable(this, R.drawable.reg_name));

                        chip.setOnChipClickListener(new OnChipClickListener() {
                            @Override
                            public void onChipClick(View v) {
                                // Tapping a chip looks the tagged name up on the server and opens
                                // that profile when found.
                                new ProfileByNameTask().execute(tags.get(position));
                            }
                        });

                        // Chips are full width, with 2dp margins on the left, top and bottom and
                        // none on the right.
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layoutParams.setMargins(chipMargin, chipMargin, 0, chipMargin);
                        chip.setLayoutParams(layoutParams);
                        chip.requestLayout();
                        chipsLayout.addView(chip);
                    }
                }
            }
        }

        // Hands the current comments list to the adapter so it is redrawn along with the item.
        commentAdapter.setComments(comments);
        commentAdapter.notifyDataSetChanged();

        SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        final String userIdPref = sharedPref.getString(PrefKeys.userIdPref, "");
        // The delete icon appears only when the stored user id equals the item owner's id.
        if (userIdPref.equals(item.getUserId())) {
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(trackSelectionFactory);
        // The two size arguments evaluate to 104,857,600 and 8,388,608.
        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(this, 100 * 1024 * 1024, 8 * 1024 * 1024);

        // showItem builds a new player on every call, so the previous one is released first rather
        // than left holding its resources.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog. Only "Delete" starts DeleteItemTask, and
                // setCancelable(false) means it can't be dismissed by tapping outside or pressing
                // back.
                AlertDialog.Builder builder = new AlertDialog.Builder(TalentItemDetailActivity.this);
                builder.setMessage("Are you sure, you want to delete this item? You cannot restore it  later .")
                        .setCancelable(false)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new DeleteItemTask().execute(0);
                            }
                        })
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.setTitle("Delete Talent Item/Content");
                alert.show();
            }
        });

        photoImage = (ImageView) findViewById(R.id.lookieImageView);
        videoView = (PlayerView) findViewById(R.id.lookieVideoView);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        playButton = (ImageButton) findViewById(R.id.playImageButton);

        muteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the current player between full and zero volume and swaps the icon to
                // match; muted records which state is active.
                if (muted) {
                    player.setVolume(1f);
                    muted = false;
                    muteImage.setBackground(ContextCompat.getDrawable(TalentItemDetailActivity.this, R.drawable.unmute));
                } else {
                    player.setVolume(0f);
                    muteImage.setBackground(ContextCompat.getDrawable(TalentItemDetailActivity.this, R.drawable.mute));
                    muted = true;
                }
            }
        });

        // Three layouts: multiple files use the slider, a video uses the player, and anything else
        // a single image. The mute button stays visible only for video.
        if (item.isMultiple()) {
            imageSlider.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            photoImage.setVisibility(View.GONE);

            ItemImageSliderAdapter adapter = new ItemImageSliderAdapter();
            muteImage.setVisibility(View.GONE);
            // Joins the main file with the other filenames, and setUrls splits on commas. For
            // example, "a.jpg" plus "b.jpg, c.jpg" gives three slides.
            adapter.setUrls(item.getFilename() + "," + item.getOtherFilename());
            imageSlider.setAdapter(adapter);
            imageSlider.setOnSlideClickListener(new OnSlideClickListener() {
                @Override
                public void onSlideClick(int position) {
                    Intent intent = new Intent(TalentItemDetailActivity.this, PhotoViewActivity.class);
                    // The adapter's URL list has the same order as the slides, so position picks
                    // the tapped image.
                    intent.putExtra("imgUrl", adapter.getUrl(position));
                    startActivity(intent);
                }
            });
        } else if (item.getVideo()) {

            videoView.setVisibility(View.VISIBLE);
            photoImage.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
            // Kept in a local variable so the video listener below can read display metrics and
            // convert dp sizes.
            Activity activity = this;
            videoView.setPlayer(player);
            ProgressiveMediaSource videoSource =
                    new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                            .createMediaSource(Uri.parse(item.getFilename()));
            // The video is streamed through the cache-backed data source factory built above.
            player.prepare(videoSource);

            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                    // Width fills the screen and height keeps the aspect ratio, with a 300dp
                    // minimum. A 1920x1080 video on a 1080-pixel-wide screen gets 1080*1080/1920 =
                    // 607 pixels, raised if 300dp converts to more.
                    int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                    params.width = screenWidth;
                    params.height = screenWidth * height / width;
                    if (params.height < ApiClient.dpToPx(activity, 300)) {
                        params.height = ApiClient.dpToPx(activity, 300);
                    }

                    // Videos more than 1.26 times taller than wide get a fixed 400dp height
                    // instead. 720x1280 qualifies (1280 > 907.2); 1000x1260 does not (1260 is not
                    // greater than 1260.0).
                    if (height > width * 1.26) {
                        ViewGroup.LayoutParams params1 = videoView.getLayoutParams();
                        params1.height = ApiClient.dpToPx(activity, 400);
                        videoView.setLayoutParams(params1);
                    } else {
                        videoView.setLayoutParams(params);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });
            player.setVolume(1.0f);
            // Playback starts at full volume as soon as the player is ready.
            player.setPlayWhenReady(true);
        } else {
            muteImage.setVisibility(View.GONE);
            photoImage.setVisibility(View.VISIBLE);

            imageLoader.displayImage(item.getFilename(), photoImage, imageOptions);
            videoView.setVisibility(View.GONE);
        }

        // The play button and progress wheel are hidden whichever media branch ran.
        playButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Field initializer, so it runs when the activity object is constructed, before onCreate.
     */
    public DisplayImageOptions imageOptions = getImageOptions();

    /**
     * Cleared by onScroll when it claims the next page, and set again once that page has been
     * requested.
     */
    protected boolean canLoadMore = true;
    /**
     * True only after a comments page loaded successfully; while it is false, onScroll does
     * nothing.
     */
    protected boolean hasLoaded = false;
    /**
     * Row count recorded when the last page was claimed. A new page is claimed only if the list
     * has not shrunk since.
     */
    private int lastTotalItemCount = 0;
    /**
     * With 0, a load fires only once the last row is in view.
     */
    private int visibleThreshold = 0;

    /**
     * Static, so every instance of this activity shares one page counter. onResume and refresh
     * reset it to 1.
     */
    public static int currentPage = 1;

    /**
     * Resolves a tagged user name to a member id and opens that member's profile.
     */
    class ProfileByNameTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = new JSONObject();
            JSONObject result = new JSONObject();

            try {
                SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

                json.put("method", "get_other_profile_for_name");
                json.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
                json.put("user_name", params[0]);

                String body = ApiClient.sendRequest(json);

                result = new JSONObject(body.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.getString("result").equalsIgnoreCase("OK")) {
                    // memberInfo arrives as a JSON string, so it is parsed a second time to read
                    // the id.
                    JSONObject userInfo = new JSONObject(result.getString("memberInfo"));
                    final Intent intent = new Intent(TalentItemDetailActivity.this, OtherProfile.class);
                    intent.putExtra("user_id", userInfo.getString("id"));
                    startActivity(intent);
                } else if (result.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, result.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, result.getString("message"));
                }
            } catch (JSONException e) {
                // A "{}" reply from a failed request also ends up here, because
                // getString("result") throws on it.
                e.printStackTrace();
                SnackbarHelper.showMessage(TalentItemDetailActivity.this, getString(R.string.network_error));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {

            }
        }
    }

    /**
     * Shows a bottom wheel picker of four report reasons. Done converts the chosen index into
     * reportCategory and sends the report; Cancel just closes the picker.
     */
    public void showReportDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.property_picker_dialog);

        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.main_wv_center);

        TextView cancelView = (TextView) dialog.findViewById(R.id.cancelBtnTextView);
        TextView doneView = (TextView) dialog.findViewById(R.id.doneBtnTextView);

        List<String> list = new ArrayList<>();
        list.add("I don't like this photo");
        list.add("This photo is spam or scam");
        list.add("This photo puts people at risk");
        list.add("This photo shouldn't be on PalSpace");

        wheelView.setOffset(1);
        wheelView.setItems(list);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first reason, index 0, becomes "1", so categories run from "1" to "4".
                reportCategory = String.valueOf(wheelView.getSeletedIndex() + 1);
                submitReport();
                dialog.dismiss();
            }
        });

        // Anchors the picker to the bottom edge at full width, with height wrapping its content.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }

    /**
     * Flips the like on the server, then mirrors the change locally. The request sends the
     * opposite of the current flag, so "1" sends is_like "0".
     */
    public void toggleLike() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "set_like_talent_item");
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        String memberKey = settings.getString(PrefKeys.memberKeyPref, "");
        params.put("memberKey", memberKey);
        params.put("item_id", item.getId());
        if (item.getLike().equals("1")) {
            params.put("is_like", "0");
        } else {
            params.put("is_like", "1");
        }

        showProgress();
        ApiClient.postJson("https://www.app.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                hideProgress();
                try {
                    JSONObject json = new JSONObject(responseData.getData());
                    String result = json.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        // On OK, the flag and the count change by one and showItem redraws without
                        // refetching. For example, liked with 5 ratings becomes unliked with 4.
                        if (item.getLike().equals("1")) {
                            item.setLike("0");
                            item.setRatedUserCount(String.valueOf(item.getRatedUserCount() - 1));
                        } else {
                            item.setLike("1");
                            item.setRatedUserCount(String.valueOf(item.getRatedUserCount() + 1));
                        }
                        // Empties the shared HTTP cache before redrawing.
                        MyApp.httpCache.evictAll();
                        showItem();
                    } else if (result.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentItemDetailActivity.this, json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentItemDetailActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, getString(R.string.network_error));
                } finally {
                }
            }
        });
    }

    /**
     * Posts a report for this item with reportCategory. A successful reply shows the server
     * message and closes the screen.
     */
    public void submitReport() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "talent_item_report_post");
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        String memberKey = settings.getString(PrefKeys.memberKeyPref, "");
        params.put("memberKey", memberKey);
        params.put("item_id", item.getId());
        params.put("report_category", reportCategory);

        showProgress();
        ApiClient.postJson("https://www.app.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                hideProgress();
                try {
                    JSONObject json = new JSONObject(responseData.getData());
                    String result = json.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(TalentItemDetailActivity.this, json.getString("message"));
                        finish();
                    } else if (result.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentItemDetailActivity.this, json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentItemDetailActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, getString(R.string.network_error));
                } finally {
                }
            }
        });
    }

    /**
     * Requests one page of 10 comments for item. Page 1 replaces comments and later pages append,
     * while an empty page steps currentPage back so the same page is requested again.
     */
    public void loadComments(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "get_talent_item_comment_list");
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        String memberKey = settings.getString(PrefKeys.memberKeyPref, "");
        params.put("memberKey", memberKey);
        params.put("item_id", item.getId());
        params.put("page", String.valueOf(page));
        params.put("page_num", "10");

        // Clearing hasLoaded keeps onScroll from claiming another page until this reply is
        // handled.
        hasLoaded = false;
        // The progress indicator appears only when a reload asked for it. The callback clears the
        // flag, so later pages load quietly.
        if (showProgress) {
            showProgress();
        }
        ApiClient.postJson("https://www.app.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                refreshLayout.setRefreshing(false);
                hideProgress();
                showProgress = false;

                try {
                    JSONObject json = new JSONObject(responseData.getData());
                    String result = json.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        hasLoaded = true;
                        // Tests the shared currentPage rather than the page argument; on reloads
                        // both are 1.
                        if (currentPage == 1) {
                            comments = new ArrayList<>();
                        }
                        JSONArray jsonArray = json.getJSONArray("comment_item_list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject commentJson = (JSONObject) jsonArray.get(i);
                            LookieCommentData comment = new LookieCommentData(commentJson);
                            comments.add(comment);
                        }

                        // For example, if page 3 comes back empty, currentPage drops to 2, so the
                        // next claim asks for page 3 again.
                        if (jsonArray.length() <= 0) {
                            currentPage--;
                        }

                        // The adapter update is posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentAdapter.setComments(comments);
                                commentAdapter.notifyDataSetChanged();
                            }
                        });

                    } else if (!result.equalsIgnoreCase("ERR")) {
                        // An "ERR" result is silent here; any other non-OK result shows the server
                        // message.
                        SnackbarHelper.showMessage(TalentItemDetailActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed or malformed reply also rolls the page counter back by one.
                    currentPage--;
                } finally {
                }
            }
        });
    }

    /**
     * Shows a comment's full text in a centered dialog, decoded the same way as the description:
     * Java escapes first, then "<br>" to newlines.
     */
    public void showCommentPopup(String text) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.comment_popup);

        EmojiTextView commentTextView = (EmojiTextView) dialog.findViewById(R.id.commentTextView);
        commentTextView.setText(StringEscapeUtils.unescapeJava(text).replaceAll("<br>", "\n"));

        TextView closeTextView = (TextView) dialog.findViewById(R.id.closeTextView);

        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }

    /**
     * Shows the location text in a centered dialog with its bottom line hidden; tapping outside
     * dismisses it.
     */
    public void showLocationPopup(String text) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.location_popup);

        TextView locationTextView = (TextView) dialog.findViewById(R.id.locationTextView);
        TextView bottomTextView = (TextView) dialog.findViewById(R.id.bottomTextView);

        bottomTextView.setVisibility(View.GONE);
        locationTextView.setText(text);

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }

    /**
     * Sends the blocking delete_talent_item request for itemId. Like requestItem, a failure yields
     * "{}".
     */
    public String requestDeleteItem(int wallId) {
        JSONObject json = new JSONObject();
        JSONObject result = new JSONObject();

        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            json.put("method", "delete_talent_item");
            json.put("item_id", itemId);
            json.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));

            String body = ApiClient.sendRequest(json);

            result = new JSONObject(body.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Runs the delete on a background thread and closes the screen on success.
     */
    class DeleteItemTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return requestDeleteItem(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject result = new JSONObject(s);
                if (result.getString("result").equalsIgnoreCase("OK")) {
                    // After a successful delete, the HTTP cache is emptied before the screen
                    // closes.
                    MyApp.httpCache.evictAll();
                    finish();
                } else if (result.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, result.getString("message"));
                } else {
                    SnackbarHelper.showMessage(TalentItemDetailActivity.this, result.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(TalentItemDetailActivity.this, getString(R.string.network_error));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            } finally {

            }
        }
    }

    /**
     * Builds the delete_talent_item_comment request in requestJson and sends it through
     * sendRequest. It then removes the comment from the local list and refreshes the adapter,
     * without reading any reply here.
     */
    public void deleteComment(String commentId, String item_id, final LookieCommentData comment) {
        requestJson = new JSONObject();

        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("method", "delete_talent_item_comment");
            requestJson.put("item_id", item_id);
            requestJson.put("id", commentId);
            requestJson.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));

            sendRequest();

            comments.remove(comment);
            commentAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Runs after onCreate and each time the screen returns, so it performs the first load as well
     * as later reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        showProgress = true;
        currentPage = 1;
        if (itemId != null && !itemId.equals("")) {
            new LoadItemTask().execute(0);
        } else {
            loadComments(1);
            showItem();
        }
    }

    /**
     * Broadcasts the action "updated list" before closing, for any receiver registered for it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction("updated list");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Only stops the player. The next showItem, run from onResume, releases it and builds a new
     * one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Slider adapter over a comma-separated list of image URLs.
     */
    public class ItemImageSliderAdapter extends SliderAdapter {
        ArrayList<String> urls = new ArrayList<>();

        public String getUrl(int position) {
            return urls.get(position);
        }

        public void setUrls(String str) {
            // Spaces around each comma are dropped along with the comma; String.split also drops
            // empty trailing parts.
            urls = new ArrayList<>(Arrays.asList(str.split("\\s*,\\s*")));
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
            imageSlideViewHolder.bindImageSlide(urls.get(position));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Pages the comment list: it claims the next page number when the list has not shrunk, then
     * loads it once the last row is visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!hasLoaded) {

        } else {
            if (canLoadMore) {
                if (totalItemCount >= lastTotalItemCount) {
                    canLoadMore = false;
                    lastTotalItemCount = totalItemCount;
                    currentPage++;
                }
            }

            // For example, with 10 rows, 4 visible and the first visible at 6: 10 - 4 = 6 <= 6 +
            // 0, so page 2 is requested.
            if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Page 1 is never requested from here; it comes only from the reload paths.
                if (currentPage != 1) {
                    loadComments(currentPage);
                }
                canLoadMore = true;
            }
        }
    }

    /**
     * Read More state: false means the description is clamped to 45dp.
     */
    boolean descriptionExpanded = false;
}
