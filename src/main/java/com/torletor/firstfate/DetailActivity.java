/*
 * Shows one post in full, fetched by the integer id passed as the "item_id" extra, and lets the
 * current user rate, comment on, share, report, delete or mark interest in it. Each resume or
 * swipe-to-refresh runs LoadPostTask. Its background step posts a "get_post_item" request. Its UI
 * step builds a Post, calls populateViews to fill the layout and bind every click handler, then
 * adds rating chips, the user's own reaction and the comment rows. Other actions follow the same
 * pattern: a helper builds a JSON request carrying the stored member key, an AsyncTask sends it
 * off the UI thread, and onPostExecute reads the reply's "result" and "message" keys. Rating state
 * lives in currentRating, hasRated and rateId. applyRate sets them from the server's rate list,
 * and they decide whether the comment and score panels open.
 */
package com.torletor.firstfate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.irshulx.Editor;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.robertlevonyan.views.chip.Chip;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.profile.MainTabsFragment;
import com.torletor.firstfate.profile.FragmentSwitcher;
import com.vanniktech.emoji.EmojiTextView;

import app.dialog.DialogClickListener;
import app.dialog.ReportDialog2;
import app.dialog.ReportDialog;

import model.Comment;
import model.Reaction;
import model2.Post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

import untils.BaseActivity;
import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.ApiClient;

import view.ProgressWheel;

/**
 * Keeps a single SimpleExoPlayer for the post video for the whole life of the screen, while
 * postInfo and every view binding may be rebuilt many times in between by repeated loads.
 */
public class DetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    TextView timeAgoText;
    ClipboardManager clipboard;
    RelativeLayout ratingLayout;
    /**
     * Created in onCreate, paused in onPause, released and set to null in onDestroy; populateViews
     * prepares it with a new media source on every load of a video post.
     */
    private SimpleExoPlayer player;
    ImageView wowButton;
    /**
     * Supplies the data sources from which populateViews builds each ProgressiveMediaSource for
     * the post video.
     */
    DataSource.Factory cacheDataSourceFactory;
    Slider bannerSlider;
    LinearLayout postHorizontalLayout;
    ImageView heartButton;
    LinearLayout bodyLayout;
    ImageView laughButton;
    RelativeLayout topLayout;
    ImageView smileButton;
    ImageView sadButton;
    ImageView rateButton;
    ImageView commentButton;
    ImageView interestButton;
    ImageView moreButton;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    PlayerView playerView;
    ImageView postImage;
    LinearLayout bodyContentLayout;
    LinearLayout rateAddLayout;
    TextView commentUsernameText;
    TextView commentText;
    ImageView locationIcon;
    RelativeLayout videoImageLayout;
    ImageButton videoPlayButton;
    TextView commentCountText;
    LinearLayout commentContentLayout;
    LinearLayout commentAddLayout;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout scoreLayout;
    TextView scoreText;
    TextView headText;
    RelativeLayout imageBodyLayout;
    RelativeLayout videoBodyLayout;
    RelativeLayout videoProgressLayout;
    android.widget.VideoView profileVideoView;
    ImageButton profileVideoButton;
    ImageView verifiedBadge;
    ImageView muteButton;
    LinearLayout textAddLayout;
    ProgressDialog progressDialog;
    /**
     * String form of the post id, set from postInfo by the more-menu handler before SharePostTask
     * or ReportPostTask runs; reportPost reads it on the background thread, so it must be assigned
     * before execute is called.
     */
    String reportPostId;
    /**
     * Read once from the "item_id" extra and sent as post_id by the load, delete, rate and
     * interest requests; PostRateListActivity receives it as a string.
     */
    int postId;
    ProgressWheel progressWheel;
    Display display;
    ImageView deleteButton;
    ProgressWheel imageProgressWheel;
    RelativeLayout backLayout;
    /**
     * Replaced after each successful load and after each successful rating; handlers bound in
     * populateViews read this field when clicked, so they see the newest post object rather than
     * the one present when they were bound.
     */
    Post postInfo;
    TextView shareUsernameText;
    ImageView userAvatar;
    ImageView shareAvatar;
    TextView usernameText;
    RelativeLayout shareTabLayout;
    TextView locationText;
    TextView videoCountText;
    /**
     * Reaction code of the last tapped reaction button: 0 wow, 1 heart, 2 laugh, 3 smile, 4 sad.
     * RatePostTask compares it with currentRating once the reply arrives.
     */
    int selectedRating = 5;
    /**
     * The user's own reaction code on this post, with 5 meaning none; any value below 5 unlocks
     * the comment button and the score and comment panels.
     */
    int currentRating = 5;
    /**
     * Server id of the user's own reaction, taken from the rate list by applyRate; ratePost parses
     * it as an int when sending delete_rate.
     */
    String rateId = "";
    /**
     * True only while a swipe refresh is loading, so LoadPostTask keeps the centre progress wheel
     * hidden while the swipe indicator is already spinning.
     */
    Boolean isRefreshing = Boolean.FALSE;
    /**
     * Once true, applyRate ignores later rate entries and onRatingChosen sends nothing; onRefresh
     * and a load that finds no raters set it back to false.
     */
    Boolean hasRated = Boolean.FALSE;
    /**
     * Report reason 1 to 4 chosen in the report dialog, read by reportPost as report_category.
     */
    int reportCategory = 0;
    /**
     * Value sent as is_interested on the next toggle, which is the opposite of the current state:
     * 0 when the post is already marked, 1 when it is not. onResponse flips it after an OK reply.
     */
    int interestedFlag = 1;
    /**
     * Survives reloads, because populateViews applies it to the player volume each time a video is
     * prepared.
     */
    boolean muted = false;
    /**
     * Held so the previous size listener can be removed before a new one is added; otherwise each
     * reload would attach another resize handler to the same player.
     */
    private VideoListener videoListener;

    /**
     * Fills every view from postInfo and binds every click handler. LoadPostTask calls it after
     * each successful load, so it runs many times on the same views. That is why it clears
     * container layouts and swaps the video listener instead of adding to them. It needs postInfo
     * set and the player not yet released.
     */
    private void populateViews() {
        videoPlayButton.setVisibility(View.GONE);
        // The slider starts hidden on every run and only the multi-image branch below shows it
        // again.
        bannerSlider.setVisibility(View.GONE);
        if (postInfo.isVerified()) {
            verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            verifiedBadge.setVisibility(View.INVISIBLE);
        }
        // Shared posts show a strip with the sharing user's name and avatar above the original
        // poster's header.
        if (postInfo.isShared()) {
            shareUsernameText.setText(postInfo.getSharedUsername());
            GlideHelper.with(this).load(postInfo.getSharedUserImage()).into(shareAvatar);
            shareTabLayout.setVisibility(View.VISIBLE);
        } else {
            shareTabLayout.setVisibility(View.GONE);
        }
        shareUsernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the stored user id with the sharer's id. When they match, the main tabs
                // switch to the profile page by highlighting the profile tab and clearing the
                // other three; otherwise OtherProfile opens with the sharer's id.
                if (getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                        .getString(PrefKeys.USER_ID, "").equals(postInfo.getSharedUserId())) {
                    new FragmentSwitcher();
                    MainTabsFragment.homeTab.setBackgroundDrawable(null);
                    MainTabsFragment.exploreTab.setBackgroundDrawable(null);
                    MainTabsFragment.searchTab.setBackgroundDrawable(null);
                    MainTabsFragment.profileTab.setBackgroundResource(R.color.myblue);
                    MainTabsFragment.selectPageFour();
                } else {
                    Intent intent = new Intent(DetailActivity.this, OtherProfile.class);
                    intent.putExtra("user_id", postInfo.getSharedUserId());
                    startActivity(intent);
                }
            }
        });
        // When the poster's profile media is a video, it plays in profileVideoView on tap;
        // otherwise the avatar image loads from getUserImage, or the default drawable is used when
        // that string is null or empty.
        if (postInfo.getUserIsVideo()) {
            videoBodyLayout.setVisibility(View.VISIBLE);
            imageBodyLayout.setVisibility(View.GONE);
            profileVideoButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);
            profileVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleProfileVideo();
                }
            });
            videoBodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleProfileVideo();
                }
            });
        } else {
            videoProgressLayout.setVisibility(View.GONE);
            videoBodyLayout.setVisibility(View.GONE);
            imageBodyLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(postInfo.getUserImage())) {
                imageLoader.displayImage(postInfo.getUserImage(), userAvatar);
            } else {
                userAvatar.setImageResource(R.drawable.profile_default_photo);
            }
        }
        // replaces the video toggle set above on the same layout
        videoBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPosterProfile();
            }
        });
        // Avatar and name taps lead to the original poster, not to the sharer, even on shared
        // posts.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPosterProfile();
            }
        });
        usernameText.setText(postInfo.getUserName());
        // The delete icon appears when the stored user id matches the owner: the poster for an
        // ordinary post, the sharer for a shared one. For example, on a post shared by user "42",
        // only user "42" sees it, even when someone else wrote the post.
        if (!postInfo.isShared().booleanValue()
                ? getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                .getString(PrefKeys.USER_ID, "").equals(postInfo.getUserId())
                : getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                .getString(PrefKeys.USER_ID, "").equals(postInfo.getSharedUserId())) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation cannot be dismissed by back or an outside touch; only "Delete"
                // starts DeletePostTask, and "Back" just cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                builder.setMessage("Are you sure you want to delete this post? You cannot restore it later.")
                        .setCancelable(false).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        new DeletePostTask().execute(0);
                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setTitle("Delete Post");
                dialog.show();
            }
        });
        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPosterProfile();
            }
        });
        // TextUtils.isEmpty covers both null and empty, so either hides the pin and clears the
        // text; a real location becomes a tap target that searches by that place name.
        if (TextUtils.isEmpty(postInfo.getLocation())) {
            locationIcon.setVisibility(View.GONE);
            locationText.setText("");
        } else {
            locationIcon.setVisibility(View.VISIBLE);
            locationText.setText(postInfo.getLocation());
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DetailActivity.this, SearchActivity.class);
                    intent.putExtra("placename", postInfo.getLocation());
                    startActivity(intent);
                }
            });
        }
        timeAgoText.setText(postInfo.getTimeAgo());
        // The player and the view counter start hidden on each run; only the video branch below
        // makes them visible.
        playerView.setVisibility(View.GONE);
        videoCountText.setVisibility(View.GONE);
        if (postInfo.isVideo()) {
            headText.setText("VIDEO");
            // The raw view count is formatted by ApiClient.formatCount and then suffixed with "
            // views".
            String viewCount = ApiClient.formatCount(postInfo.getViewCount(), 1);
            videoCountText.setText(viewCount + " views");
            videoCountText.setVisibility(View.VISIBLE);
            // A preview frame loads into postImage; its callbacks show the overlay and wheel while
            // loading and hide the overlay and the play button on failure or cancel.
            imageLoader.displayImage(postInfo.getPreFilename(), postImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {}

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    videoImageLayout.setVisibility(View.VISIBLE);
                    imageProgressWheel.setVisibility(View.VISIBLE);
                    videoPlayButton.setVisibility(View.GONE);
                    postImage.setImageDrawable(null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    imageProgressWheel.setVisibility(View.GONE);
                    videoImageLayout.setVisibility(View.GONE);
                    videoPlayButton.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageProgressWheel.setVisibility(View.GONE);
                    videoImageLayout.setVisibility(View.GONE);
                    videoPlayButton.setVisibility(View.GONE);
                }
            });
            // The player is bound to the view and then prepared with a fresh progressive source
            // for the post's file URL, so each reload restarts the video from the beginning;
            // playWhenReady starts it as soon as enough is buffered.
            playerView.setPlayer(player);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(Uri.parse(postInfo.getFilename()));
            player.prepare(mediaSource);
            // Each load applies the volume that the mute button shows.
            player.setVolume(muted ? 0.0F : 1.0F);
            player.setPlayWhenReady(true);
            videoPlayButton.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            postImage.setVisibility(View.GONE);
            videoImageLayout.setVisibility(View.GONE);
            imageProgressWheel.setVisibility(View.GONE);
            // The old listener is removed before the new one is added so that repeated loads leave
            // exactly one resize handler on the player.
            if (videoListener != null) {
                player.removeVideoListener(videoListener);
            }
            videoListener = new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                               float pixelWidthHeightRatio) {
                    // fit the player to the screen width, at least 300dp high; tall videos get 400dp
                    int widthPixels = getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
                    layoutParams.width = widthPixels;
                    // Integer arithmetic scales the height to the screen width. For example, a
                    // 1080 pixel screen and a 1280x720 video give 1080*720/1280 = 607 pixels
                    // before the minimum check below.
                    layoutParams.height = widthPixels * height / width;
                    if (layoutParams.height < ApiClient.dpToPx(DetailActivity.this, 300.0F)) {
                        layoutParams.height = ApiClient.dpToPx(DetailActivity.this, 300.0F);
                    }
                    // Portrait test: a 720x1280 video gives (int)(720*1.26) = 907, and 1280 > 907,
                    // so the fixed 400 height is used; a 1000x1260 video gives 1260, which is not
                    // greater, so the scaled height stays.
                    if (height > (int) (width * 1.26)) {
                        ViewGroup.LayoutParams tallParams = playerView.getLayoutParams();
                        tallParams.width = layoutParams.width;
                        tallParams.height = ApiClient.dpToPx(DetailActivity.this, 400.0F);
                        playerView.setLayoutParams(tallParams);
                    } else {
                        playerView.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onRenderedFirstFrame() {}
            };
            player.addVideoListener(videoListener);
            // Each tap flips the volume between 0 and 1 and swaps the icon; the muted flag carries
            // the choice into the next load.
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (muted) {
                        player.setVolume(1.0F);
                        muted = false;
                        muteButton.setBackground(ContextCompat.getDrawable(DetailActivity.this, R.drawable.unmute));
                    } else {
                        player.setVolume(0.0F);
                        muteButton.setBackground(ContextCompat.getDrawable(DetailActivity.this, R.drawable.mute));
                        muted = true;
                    }
                }
            });
        } else {
            // Image posts have no sound, so the mute icon is hidden.
            muteButton.setVisibility(View.GONE);
            if (postInfo.isMultiple()) {
                // Several images go into the slider instead of postImage; tapping a slide opens
                // that slide's URL in PhotoViewActivity.
                bannerSlider.setVisibility(View.VISIBLE);
                postImage.setVisibility(View.GONE);
                ImageSliderAdapter sliderAdapter = new ImageSliderAdapter();
                // The main file and the comma list of the others are joined, then split by the
                // adapter. For example, "a.jpg" plus "b.jpg, c.jpg" gives three URLs. An empty
                // other list leaves "a.jpg,", which split reduces to one URL because trailing
                // empty strings are dropped.
                sliderAdapter.setImages(postInfo.getFilename() + "," + postInfo.getOtherFilename());
                bannerSlider.setAdapter(sliderAdapter);
                bannerSlider.setOnSlideClickListener(new OnSlideClickListener() {
                    @Override
                    public void onSlideClick(int position) {
                        Intent intent = new Intent(DetailActivity.this, PhotoViewActivity.class);
                        intent.putExtra("imgUrl", sliderAdapter.getImageUrl(position));
                        startActivity(intent);
                    }
                });
                imageProgressWheel.setVisibility(View.GONE);
                videoImageLayout.setVisibility(View.GONE);
            } else {
                // A single image shows the wheel and overlay while loading and hides both on
                // completion, failure or cancel.
                imageLoader.displayImage(postInfo.getFilename(), postImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        imageProgressWheel.setVisibility(View.GONE);
                        videoImageLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressWheel.setVisibility(View.VISIBLE);
                        videoImageLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        imageProgressWheel.setVisibility(View.GONE);
                        videoImageLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressWheel.setVisibility(View.GONE);
                        videoImageLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
        // The reaction picker closes on every load, and the text container is emptied so repeated
        // loads never stack a second message view.
        ratingLayout.setVisibility(View.GONE);
        textAddLayout.removeAllViews();
        // The message view is built in code as a SocialTextView so hashtags and mentions can be
        // coloured and tapped.
        com.hendraanggrian.appcompat.widget.SocialTextView postText = new com.hendraanggrian.appcompat.widget.SocialTextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel values given to LayoutParams, not converted from dp.
        params.setMargins(9, 5, 5, 5);
        postText.setLayoutParams(params);
        postText.setTextColor(Color.BLACK);
        postText.setTextSize(14.0F);
        postText.setEmojiSize(ApiClient.dpToPx(this, 20.0F));
        // "<br>" markers become newlines first, then Java escapes are resolved, so a stored
        // backslash followed by n also becomes a newline and backslash-u sequences become
        // characters.
        postText.setText(StringEscapeUtils.unescapeJava(postInfo.getMessage().replaceAll("<br>", "\n")));
        postText.setTransformationMethod(new LinkifyTransformation(7, this));
        postText.setMovementMethod(LinkMovementMethod.getInstance());
        postText.setHashtagEnabled(true);
        postText.setMentionEnabled(true);
        postText.setHashtagColor(ContextCompat.getColor(this, R.color.myblue));
        postText.setMentionColor(ContextCompat.getColor(this, R.color.blue_500));
        // A hashtag tap opens SearchActivity with the tapped text as "tagname".
        postText.setOnHashtagClickListener(new com.hendraanggrian.appcompat.widget.SocialView.OnClickListener() {
            @Override
            public void onClick(com.hendraanggrian.appcompat.widget.SocialView socialView, CharSequence text) {
                Intent intent = new Intent(DetailActivity.this, SearchActivity.class);
                intent.putExtra("tagname", text.toString());
                startActivity(intent);
            }
        });
        postText.setOnMentionClickListener(new com.hendraanggrian.appcompat.widget.SocialView.OnClickListener() {
            @Override
            public void onClick(com.hendraanggrian.appcompat.widget.SocialView socialView, CharSequence text) {
                // A mention of the user's own name goes straight to the profile page; any other
                // name is resolved to a user id by OpenMentionProfileTask, because only the name
                // is known here.
                if (getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                        .getString(PrefKeys.USER_NAME, "").equals(text.toString())) {
                    MainTabsFragment.selectPageFour();
                } else {
                    new OpenMentionProfileTask().execute(text.toString());
                }
            }
        });
        textAddLayout.addView(postText);
        rateAddLayout.removeAllViews();
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the picker hidden and at least one rater, the tap opens the rater list
                // instead of the picker, so the picker only opens on a post with no raters; a tap
                // while the picker is open closes it. For example, a rated user count of 0 becomes
                // the string "0" and shows the picker.
                if (ratingLayout.getVisibility() == View.GONE) {
                    if (!String.valueOf(postInfo.getRatedUserCount()).equals("0")) {
                        Intent intent = new Intent(DetailActivity.this, PostRateListActivity.class);
                        intent.putExtra("post_id", String.valueOf(postId));
                        startActivity(intent);
                        return;
                    }
                    ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingLayout.setVisibility(View.GONE);
                }
            }
        });
        // The five reaction buttons map to codes 0 to 4, the same order used by the icon array in
        // LoadPostTask, by applyRate and by the flags in ratePost.
        wowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRatingChosen(0);
            }
        });
        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRatingChosen(1);
            }
        });
        laughButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRatingChosen(2);
            }
        });
        smileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRatingChosen(3);
            }
        });
        sadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRatingChosen(4);
            }
        });
        // A positive count shows a "View all N Comments" label; zero or less shows the no-comment
        // string.
        if (postInfo.getCommentCount() > 0) {
            commentCountText.setText("View all " + postInfo.getCommentCount() + " Comments");
        } else {
            commentCountText.setText(getResources().getString(R.string.hasno_comment));
        }
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commenting needs the user's own reaction on the post (currentRating below 5);
                // otherwise an alert explains the rule.
                if (currentRating < 5) {
                    Intent intent = new Intent(DetailActivity.this, CommentActivity.class);
                    intent.putExtra("post_id", postInfo.getPostId());
                    intent.putExtra("from", "detail");
                    intent.putExtra("position", -1);
                    SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                            .getString(R.string.app_name), MODE_PRIVATE);
                    // is_mine is "yes" when the user is the poster or the sharer, so
                    // CommentActivity can treat the owner differently; position -1 and from
                    // "detail" tell it where it was opened from.
                    if (sharedPreferences.getString(PrefKeys.USER_ID, "").equals(postInfo.getUserId())
                            || sharedPreferences.getString(PrefKeys.USER_ID, "").equals(postInfo.getSharedUserId())) {
                        intent.putExtra("is_mine", "yes");
                    } else {
                        intent.putExtra("is_mine", "no");
                    }
                    startActivity(intent);
                } else {
                    showAlert(getResources().getString(R.string.error_leave_comment));
                }
            }
        });
        // Post type "1" renders as a blog: the plain message becomes the headline and the HTML
        // message is drawn by the Editor, while the header, image, player, mute icon and text view
        // are hidden.
        if (postInfo.getPostType().equals("1")) {
            headText.setText("BLOG");
            topLayout.setVisibility(View.GONE);
            TextView headlineText = (TextView) findViewById(R.id.headline_txt);
            headlineText.setText(postInfo.getMessage());
            headlineText.setVisibility(View.VISIBLE);
            interestButton.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.VISIBLE);
            imageProgressWheel.setVisibility(View.GONE);
            videoImageLayout.setVisibility(View.GONE);
            postImage.setVisibility(View.GONE);
            textAddLayout.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
            Editor editor = (Editor) findViewById(R.id.renderer);
            // The editor is cleared before rendering so a reload does not append a second copy of
            // the blog; fonts and item templates are set before render reads them.
            editor.clearAllContents();
            editor.setHeadingTypeface(getHeadingTypeface());
            editor.setDividerLayout(R.layout.tmpl_divider_layout);
            editor.setEditorImageLayout(R.layout.tmpl_image_view);
            editor.setListItemLayout(R.layout.tmpl_list_item);
            String blogContent = postInfo.getHtmlMessage();
            editor.setEditorListener(new com.github.irshulx.EditorListener() {
                @Override
                public void onLinkClicked(String text) {}

                @Override
                public void onTextChanged(EditText editText, Editable editable) {}

                @Override
                public void onUpload(String first, String second) {}
            });
            editor.render(blogContent);
            // getInterested of 1 means the post is already marked, so the next request must send 0
            // and the filled icon is shown.
            if (postInfo.getInterested() == 1) {
                interestedFlag = 0;
                interestButton.setImageResource(R.drawable.home_interested_ok);
            } else {
                interestedFlag = 1;
                interestButton.setImageResource(R.drawable.home_interested);
            }
            interestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleInterested();
                }
            });
        } else {
            interestButton.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
        }
        // A long press on the player opens the post's file URL in PhotoViewActivity; a plain tap
        // on postImage does so only for posts that are not videos.
        playerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(DetailActivity.this, PhotoViewActivity.class);
                intent.putExtra("imgUrl", postInfo.getFilename());
                startActivity(intent);
                return true;
            }
        });
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!postInfo.isVideo()) {
                    Intent intent = new Intent(DetailActivity.this, PhotoViewActivity.class);
                    intent.putExtra("imgUrl", postInfo.getFilename());
                    startActivity(intent);
                }
            }
        });
        scoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The score panel toggles only for users with their own reaction; others get an
                // alert instead.
                if (currentRating < 5) {
                    if (rateAddLayout.getVisibility() == View.GONE) {
                        rateAddLayout.setVisibility(View.VISIBLE);
                    } else {
                        rateAddLayout.setVisibility(View.GONE);
                    }
                } else {
                    showAlert(getResources().getString(R.string.error_see_rate));
                }
            }
        });
        commentContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the score panel: the comment list toggles only for users who
                // reacted.
                if (currentRating < 5) {
                    if (commentAddLayout.getVisibility() == View.GONE) {
                        commentAddLayout.setVisibility(View.VISIBLE);
                    } else {
                        commentAddLayout.setVisibility(View.GONE);
                    }
                } else {
                    showAlert(getResources().getString(R.string.error_see_comment));
                }
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post id is captured as a string before the menu opens, because the share and
                // report tasks read it from this field.
                reportPostId = Integer.toString(postInfo.getPostId());
                ReportDialog2 menuDialog = new ReportDialog2(DetailActivity.this);
                menuDialog.setListener(new DialogClickListener() {
                    @Override
                    public void onViewClick(View item) {
                        // Menu ids: the first entry shares the post, the third copies a link and
                        // the second opens the report dialog. The menu is dismissed after any tap,
                        // including taps on ids that match no case.
                        switch (item.getId()) {
                            case R.id.lay_report_one: {
                                new SharePostTask().execute(reportPostId);
                                break;
                            }
                            case R.id.lay_report_three: {
                                // The clipboard receives a fixed message ending in the post id,
                                // labelled "link", and a snackbar confirms the copy.
                                ClipData data = ClipData.newPlainText("link",
                                        "See this post on Sample Social App. Check this out:  https://www.social-app.example/p/"
                                        + reportPostId);
                                clipboard.setPrimaryClip(data);
                                SnackbarHelper.showMessage(DetailActivity.this, "Copied");
                                break;
                            }
                            case R.id.lay_report_two: {
                                ReportDialog reportDialog = new ReportDialog(DetailActivity.this);
                                reportPostId = Integer.toString(postInfo.getPostId());
                                reportDialog.setListener(new DialogClickListener() {
                                    @Override
                                    public void onViewClick(View reason) {
                                        // Each reason id maps to a category from 1 to 4. The field
                                        // is set before ReportPostTask runs because reportPost
                                        // reads it on the background thread. The dialog closes
                                        // after any tap.
                                        switch (reason.getId()) {
                                            case R.id.lay_report_four: {
                                                reportCategory = 4;
                                                new ReportPostTask().execute();
                                                break;
                                            }
                                            case R.id.lay_report_one: {
                                                reportCategory = 1;
                                                new ReportPostTask().execute();
                                                break;
                                            }
                                            case R.id.lay_report_three: {
                                                reportCategory = 3;
                                                new ReportPostTask().execute();
                                                break;
                                            }
                                            case R.id.lay_report_two: {
                                                reportCategory = 2;
                                                new ReportPostTask().execute();
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        reportDialog.dismiss();
                                    }
                                });
                                reportDialog.show();
                                break;
                            }
                            default:
                                break;
                        }
                        menuDialog.dismiss();
                    }
                });
                menuDialog.show();
            }
        });
    }

    // starts or stops the poster's profile video
    private void toggleProfileVideo() {
        // The button hides on every tap. A playing video is stopped and the button restored.
        // Otherwise the URI is set and the progress layout shows until prepared, then playback
        // starts; the completion listener restarts it, so the video loops until tapped again.
        profileVideoButton.setVisibility(View.GONE);
        if (profileVideoView.isPlaying()) {
            profileVideoView.stopPlayback();
            profileVideoButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);
        } else {
            profileVideoView.setVideoURI(Uri.parse(postInfo.getUserImage()));
            videoProgressLayout.setVisibility(View.VISIBLE);
            profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoProgressLayout.setVisibility(View.GONE);
                    profileVideoView.requestFocus();
                    profileVideoView.start();
                }
            });
            profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    profileVideoView.start();
                    videoProgressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    // own posts lead back to the main screen, others to their profile
    private void openPosterProfile() {
        // For the user's own post, CLEAR_TOP returns to an existing FragmentChangeActivity in the
        // task and removes the screens above it, and finish closes this one; any other poster
        // opens in OtherProfile.
        if (getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE)
                .getString(PrefKeys.USER_ID, "").equals(postInfo.getUserId())) {
            Intent intent = new Intent(DetailActivity.this, FragmentChangeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "detail");
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(DetailActivity.this, OtherProfile.class);
            intent.putExtra("user_id", postInfo.getUserId());
            startActivity(intent);
        }
    }

    private void onRatingChosen(int rating) {
        // The picker closes and the code is stored first; a user with a recorded reaction gets a
        // message instead of a request.
        ratingLayout.setVisibility(View.GONE);
        selectedRating = rating;
        if (!hasRated) {
            new RatePostTask().execute(selectedRating);
        } else {
            SnackbarHelper.showMessage(DetailActivity.this, "Rating can be Only Once!");
        }
    }

    /**
     * The reply arrives in onResponse, which checks the "method" key to recognise it.
     * Errors while building the request are dropped, so nothing is sent.
     */
    private void toggleInterested() {
        try {
            // The request object and sender are inherited from BaseActivity; interestedFlag is not
            // changed here but only in onResponse after an OK reply.
            requestJson = requestHelper.createRequest();
            SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                    .getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
            requestJson.put("method", "set_interested");
            requestJson.put("post_id", postId);
            requestJson.put("is_interested", interestedFlag);
            sendRequest();
        } catch (Exception e) {}
    }

    /**
     * The OK button only dismisses the dialog.
     */
    public void showAlert(String message) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {}
        };
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(getResources().getString(R.string.okay), okListener).show();
    }

    @Override
    public void onResponse() {
        // The base class handles the reply first. Only replies whose request carried method
        // "set_interested" are handled, and MyApp.dataState is marked changed for any such reply.
        // On "OK" the flag and icon flip; for example, flag 0 with an OK reply becomes flag 1 with
        // the unfilled icon. Any exception, such as a missing key, shows the network error
        // message.
        super.onResponse();
        try {
            if (requestJson.get("method").toString().equals("set_interested")) {
                String result = responseJson.get("result").toString();
                MyApp.dataState.markChanged();
                if (result.equals("OK")) {
                    if (interestedFlag == 0) {
                        interestedFlag = 1;
                        interestButton.setImageResource(R.drawable.home_interested);
                    } else {
                        interestedFlag = 0;
                        interestButton.setImageResource(R.drawable.home_interested_ok);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(this, getString(R.string.network_error));
        }
    }

    /**
     * Maps heading keys 0 to 3 to font asset paths; the blog branch of populateViews passes this
     * map to the Editor before rendering.
     */
    public Map<Integer, String> getHeadingTypeface() {
        Map<Integer, String> map = new HashMap<>();
        map.put(0, "fonts/GreycliffCF-Bold.ttf");
        map.put(1, "fonts/GreycliffCF-Heavy.ttf");
        map.put(2, "fonts/GreycliffCF-Heavy.ttf");
        map.put(3, "fonts/GreycliffCF-Bold.ttf");
        return map;
    }

    /**
     * Shows the comment panel collapsed and replaces any earlier rows with one inflated row per
     * entry. A malformed entry throws inside the loop, so only that row is skipped and the rest
     * still appear.
     */
    public void showComments(JSONArray array) {
        commentContentLayout.setVisibility(View.VISIBLE);
        commentAddLayout.setVisibility(View.GONE);
        commentAddLayout.removeAllViews();
        for (int index = 0; index < array.length(); index++) {
            try {
                String item = array.get(index).toString();
                JSONObject object = new JSONObject(item);
                View row = getLayoutInflater().inflate(R.layout.lay_comment_row, null);
                commentAddLayout.addView(row);
                // These fields are overwritten for every row; after the loop they point at the
                // last row's views.
                commentUsernameText = (TextView) row.findViewById(R.id.comment_username);
                commentText = (EmojiTextView) row.findViewById(R.id.comment_text);
                Comment comment = new Comment(object);
                commentUsernameText.setText(comment.getUserName());
                commentText.setText(StringEscapeUtils.unescapeJava(comment.getComment().replaceAll("<br>", "\n")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // remembers the current user's own rate on this post
    public void applyRate(JSONObject object) {
        // Only the first reaction by the current user is taken, because hasRated stops every later
        // call. If a reaction has several flags set, the last check wins: heart and sad both true
        // leave currentRating at 4. rateAddLayout is hidden after each call, whoever the rater is.
        if (hasRated) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                .getString(R.string.app_name), MODE_PRIVATE);
        Reaction reaction = new Reaction(object);
        // Other users' reactions change nothing except hiding the rate panel.
        if (reaction.getRaterUserId().equals(sharedPreferences.getString(PrefKeys.USER_ID, ""))) {
            hasRated = Boolean.TRUE;
            rateId = reaction.getId();
            if (reaction.getIsWow()) {
                rateButton.setImageResource(R.drawable.home_wow);
                currentRating = 0;
            }
            if (reaction.getIsHeart()) {
                rateButton.setImageResource(R.drawable.home_heart);
                currentRating = 1;
            }
            if (reaction.getIsLaugh()) {
                rateButton.setImageResource(R.drawable.home_laugh);
                currentRating = 2;
            }
            if (reaction.getIsSmile()) {
                rateButton.setImageResource(R.drawable.home_smile);
                currentRating = 3;
            }
            if (reaction.getIsSad()) {
                rateButton.setImageResource(R.drawable.home_sad);
                currentRating = 4;
            }
        }
        rateAddLayout.setVisibility(View.GONE);
    }

    /**
     * Runs inside LoadPostTask.doInBackground, off the UI thread. On any exception the response
     * stays an empty object, so "{}" is returned, and getString("result") then throws in
     * onPostExecute, where the JSONException is caught.
     */
    public String loadPostItem(int unused) {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                    .getString(R.string.app_name), MODE_PRIVATE);
            object.put("method", "get_post_item");
            object.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
            object.put("post_id", postId);
            String result = ApiClient.sendRequest(object);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Reads reportPostId and reportCategory, which the report dialog sets on the UI thread before
     * the task starts; failures return "{}" like the other request helpers.
     */
    public String reportPost() {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                    .getString(R.string.app_name), MODE_PRIVATE);
            object.put("method", "report_post");
            object.put("post_id", reportPostId);
            object.put("report_category", reportCategory);
            object.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
            String result = ApiClient.sendRequest(object);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Deletes the post with this screen's postId; DeletePostTask reads the reply.
     */
    public String deletePost(int unused) {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                    .getString(R.string.app_name), MODE_PRIVATE);
            object.put("method", "delete_post");
            object.put("post_id", postId);
            object.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
            String result = ApiClient.sendRequest(object);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    // choosing the current rating again removes it, otherwise the chosen one is added
    public String ratePost(int rating) {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                    .getString(R.string.app_name), MODE_PRIVATE);
            // A repeated choice of the user's current reaction sends delete_rate with only the
            // rate id. If rateId cannot be parsed, the exception is caught and "{}" is returned.
            if (currentRating == rating) {
                object.put("method", "delete_rate");
                object.put("rate_id", Integer.parseInt(rateId));
            } else {
                object.put("method", "add_rate");
                object.put("post_id", postId);
                // The add path sets exactly one of the five flags to 1. For example, rating 2
                // sends is_laugh 1 and the others 0; a code outside 0 to 4 sends no flags at all.
                if (rating != 0) {
                    if (rating != 1) {
                        if (rating != 2) {
                            if (rating != 3) {
                                if (rating == 4) {
                                    object.put("is_wow", 0);
                                    object.put("is_heart", 0);
                                    object.put("is_laugh", 0);
                                    object.put("is_smile", 0);
                                    object.put("is_sad", 1);
                                }
                            } else {
                                object.put("is_wow", 0);
                                object.put("is_heart", 0);
                                object.put("is_laugh", 0);
                                object.put("is_smile", 1);
                                object.put("is_sad", 0);
                            }
                        } else {
                            object.put("is_wow", 0);
                            object.put("is_heart", 0);
                            object.put("is_laugh", 1);
                            object.put("is_smile", 0);
                            object.put("is_sad", 0);
                        }
                    } else {
                        object.put("is_wow", 0);
                        object.put("is_heart", 1);
                        object.put("is_laugh", 0);
                        object.put("is_smile", 0);
                        object.put("is_sad", 0);
                    }
                } else {
                    object.put("is_wow", 1);
                    object.put("is_heart", 0);
                    object.put("is_laugh", 0);
                    object.put("is_smile", 0);
                    object.put("is_sad", 0);
                }
            }
            object.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
            String result = ApiClient.sendRequest(object);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * The post id arrives as a string from reportPostId via SharePostTask; the reply's message is
     * shown to the user whatever the result.
     */
    public String createSharedPost(String sharedPostId) {
        JSONObject object = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                    .getString(R.string.app_name), MODE_PRIVATE);
            object.put("method", "create_shared_post");
            object.put("post_id", sharedPostId);
            object.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
            String result = ApiClient.sendRequest(object);
            response = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    @Override
    public void onRefresh() {
        // hasRated is reset so the reloaded rate list can set the user's reaction again, and old
        // rate and comment views are removed before the load starts. Without a network the swipe
        // indicator stops and an error is shown instead.
        isRefreshing = Boolean.TRUE;
        hasRated = Boolean.FALSE;
        rateAddLayout.removeAllViews();
        commentAddLayout.removeAllViews();
        if (BaseActivity.isNetworkAvailable(this)) {
            swipeRefresh.setRefreshing(true);
            new LoadPostTask().execute(0);
        } else {
            swipeRefresh.setRefreshing(false);
            BaseActivity.showNetworkError(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lay_detail);
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getWidth();
        display.getWidth();
        // This dialog is shown by OpenMentionProfileTask and ReportPostTask while their requests
        // run.
        progressDialog = createProgressDialog(this);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The activity is registered in the list kept by BaseActivity.
        BaseActivity.activityList.add(this);
        // The extras bundle must be present; a bundle without "item_id" yields 0 from getInt.
        postId = getIntent().getExtras().getInt("item_id");
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        topLayout = (RelativeLayout) findViewById(R.id.lay_top);
        deleteButton = (ImageView) findViewById(R.id.imageView7);
        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        imageProgressWheel = (ProgressWheel) findViewById(R.id.progress_image);
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        userAvatar = (ImageView) findViewById(R.id.userimg);
        usernameText = (TextView) findViewById(R.id.text_username);
        LinearLayout locationLayout = (LinearLayout) findViewById(R.id.lay_location);
        locationText = (TextView) findViewById(R.id.text_location);
        postImage = (ImageView) findViewById(R.id.image_image);
        ratingLayout = (RelativeLayout) findViewById(R.id.lay_rating);
        wowButton = (ImageView) findViewById(R.id.home_wow);
        heartButton = (ImageView) findViewById(R.id.home_heart);
        laughButton = (ImageView) findViewById(R.id.home_laugh);
        smileButton = (ImageView) findViewById(R.id.home_smile);
        sadButton = (ImageView) findViewById(R.id.home_sad);
        rateButton = (ImageView) findViewById(R.id.image_rating);
        commentButton = (ImageView) findViewById(R.id.image_comment);
        interestButton = (ImageView) findViewById(R.id.image_interest);
        moreButton = (ImageView) findViewById(R.id.image_more);
        timeAgoText = (TextView) findViewById(R.id.text_timeago);
        headText = (TextView) findViewById(R.id.head);
        playerView = (PlayerView) findViewById(R.id.videoview);
        videoCountText = (TextView) findViewById(R.id.video_count);
        bannerSlider = (Slider) findViewById(R.id.shuffle);
        bodyContentLayout = (LinearLayout) findViewById(R.id.lay_body);
        rateAddLayout = (LinearLayout) findViewById(R.id.lay_rate_add);
        locationIcon = (ImageView) findViewById(R.id.image_location);
        videoImageLayout = (RelativeLayout) findViewById(R.id.lay_video_img);
        videoPlayButton = (ImageButton) findViewById(R.id.video_play_btn);
        commentCountText = (TextView) findViewById(R.id.text_comment_count);
        commentContentLayout = (LinearLayout) findViewById(R.id.lay_comment_content);
        commentAddLayout = (LinearLayout) findViewById(R.id.lay_comment_add);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        scoreLayout = (LinearLayout) findViewById(R.id.lay_score);
        scoreText = (TextView) findViewById(R.id.text_score);
        imageBodyLayout = (RelativeLayout) findViewById(R.id.lay_body_imageview);
        videoBodyLayout = (RelativeLayout) findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout) findViewById(R.id.lay_progress_video);
        profileVideoView = (android.widget.VideoView) findViewById(R.id.videoview_profile);
        profileVideoButton = (ImageButton) findViewById(R.id.lay_user_video_btn);
        textAddLayout = (LinearLayout) findViewById(R.id.lay_text_add);
        verifiedBadge = (ImageView) findViewById(R.id.imageView4);
        // The swipe container forwards the pull gesture to onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        muteButton = (ImageView) findViewById(R.id.imageView13);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        postHorizontalLayout = (LinearLayout) findViewById(R.id.posthorizontal);
        shareUsernameText = (TextView) findViewById(R.id.text_share_username);
        shareAvatar = (ImageView) findViewById(R.id.shareuserimg);
        shareTabLayout = (RelativeLayout) findViewById(R.id.share_tab);
        bodyLayout = (LinearLayout) findViewById(R.id.body);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The player uses a DefaultTrackSelector with an adaptive selection factory; it exists
        // before any load, because populateViews prepares it.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(trackSelectionFactory)).build();
        // Both size arguments go to CacheDataSourceFactory, whose factory then feeds every video
        // source.
        cacheDataSourceFactory = new CacheDataSourceFactory(this, 104857600L, 8388608L);
        // The back area simply closes this screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releasing frees the player's resources, and the null reference lets the checks here and
        // in onPause skip a released player.
        super.onDestroy();
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPause() {
        // Playback only pauses here; onResume reloads the post, and populateViews prepares the
        // player again with playWhenReady set.
        super.onPause();
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        // Every return to this screen reloads the whole post, so changes made in the comment or
        // rater screens appear. Containers are cleared first, and isRefreshing false makes
        // LoadPostTask show the centre wheel.
        super.onResume();
        rateAddLayout.removeAllViews();
        commentAddLayout.removeAllViews();
        textAddLayout.removeAllViews();
        isRefreshing = Boolean.FALSE;
        if (BaseActivity.isNetworkAvailable(this)) {
            new LoadPostTask().execute(0);
        } else {
            BaseActivity.showNetworkError(this);
        }
    }

    /**
     * Holds the image URLs for the slider; positions index straight into the list, which setImages
     * replaces as a whole.
     */
    public class ImageSliderAdapter extends SliderAdapter {
        ArrayList<String> images = new ArrayList<>();

        public String getImageUrl(int position) {
            return images.get(position);
        }

        public void setImages(String commaSeparated) {
            // The pattern also swallows spaces around each comma, so "a.jpg , b.jpg" yields
            // "a.jpg" and "b.jpg".
            images = new ArrayList<>(Arrays.asList(commaSeparated.split("\\s*,\\s*")));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder holder) {
            holder.bindImageSlide(images.get(position));
        }
    }

    /**
     * Shares the post id given as its only parameter and reports the outcome in a snackbar.
     */
    class SharePostTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return createSharedPost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Every outcome shows the server's message; only "OK" also marks MyApp.dataState as
            // changed. Parse errors and missing keys are caught and nothing is shown.
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    MyApp.dataState.markChanged();
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Deletes this screen's post; on success it leaves for the main screen.
     */
    class DeletePostTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return deletePost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject object = new JSONObject(result);
                // On "OK", data is marked changed, the existing FragmentChangeActivity is brought
                // to the top with CLEAR_TOP, the message is shown and this screen finishes; other
                // results just show the message.
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    MyApp.dataState.markChanged();
                    Intent intent = new Intent(DetailActivity.this, FragmentChangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "detail");
                    startActivity(intent);
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                    finish();
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends a rating choice and refreshes the rate state from the reply.
     */
    class RatePostTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return ratePost(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The icon is reset to neutral before parsing, so a removed reaction leaves it
            // neutral; applyRate sets it again if the user's reaction is still in the returned
            // list.
            rateButton.setImageResource(R.drawable.home_rate);
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    // Equal codes mean ratePost sent delete_rate, so the user no longer has a
                    // reaction. For example, currentRating 1 and a tap on heart (1) send
                    // delete_rate, and an OK reply sets currentRating back to 5.
                    if (currentRating == selectedRating) {
                        currentRating = 5;
                    }
                    MyApp.dataState.markChanged();
                    // The reply's "postInfo" object replaces postInfo, and its "rate_list" is
                    // applied again to find the user's reaction.
                    JSONObject jsonObject = object.getJSONObject("postInfo");
                    postInfo = new Post(jsonObject);
                    rateAddLayout.removeAllViews();
                    JSONArray jsonArray = jsonObject.getJSONArray("rate_list");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        String item = jsonArray.get(index).toString();
                        JSONObject rateObject = new JSONObject(item);
                        applyRate(rateObject);
                    }
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Resolves a mentioned user name to a profile id on a background thread, then opens that
     * profile.
     */
    class OpenMentionProfileTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject object = new JSONObject();
            JSONObject response = new JSONObject();
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                        .getString(R.string.app_name), MODE_PRIVATE);
                object.put("method", "get_other_profile_for_name");
                object.put("memberKey", sharedPreferences.getString(PrefKeys.MEMBER_KEY, ""));
                object.put("user_name", params[0]);
                String result = ApiClient.sendRequest(object);
                response = new JSONObject(result.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog shown in onPreExecute is dismissed only if it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    // "memberInfo" holds JSON text, so it is parsed a second time to read the user
                    // id.
                    JSONObject memberInfo = new JSONObject(object.getString("memberInfo"));
                    Intent intent = new Intent(DetailActivity.this, OtherProfile.class);
                    intent.putExtra("user_id", memberInfo.getString("id"));
                    startActivity(intent);
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error, which includes the empty "{}" returned after a failed request,
                // shows the network error message.
                SnackbarHelper.showMessage(DetailActivity.this, getString(R.string.network_error));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Reports the post using the fields set by the report dialog; a progress dialog covers the
     * request.
     */
    class ReportPostTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return reportPost();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                JSONObject object = new JSONObject(result);
                // "OK" shows a thank-you toast; any other result shows the server's message.
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    Toast.makeText(DetailActivity.this, "Success,. Thanks for reporting!", Toast.LENGTH_SHORT).show();
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    /**
     * Fetches the post for postId and rebuilds the whole screen from the reply.
     */
    class LoadPostTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return loadPostItem(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Whatever the result, the centre wheel hides, the body shows and the swipe indicator
            // stops.
            progressWheel.setVisibility(View.GONE);
            bodyContentLayout.setVisibility(View.VISIBLE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // The neutral icon is set before populating; applyRate replaces it when the rate list
            // holds the user's own reaction.
            rateButton.setImageResource(R.drawable.home_rate);
            try {
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject jsonObject = object.getJSONObject("post_item");
                    postInfo = new Post(jsonObject);
                    populateViews();
                    // The score section and chips appear only when at least one user has rated.
                    if (postInfo.getRatedUserCount() > 0) {
                        scoreLayout.setVisibility(View.VISIBLE);
                        scoreText.setText(postInfo.getPostScore());
                        // The counts come as a comma list in the order wow, heart, laugh, smile,
                        // sad, matching the icons array; zero counts get no chip. For example, "0,
                        // 3,0,1,0" gives a heart chip "3" and a smile chip "1".
                        List<String> counts = Arrays.asList(postInfo.getRateCountEach().split("\\s*,\\s*"));
                        int[] icons = {R.drawable.home_wow, R.drawable.home_heart, R.drawable.home_laugh,
                                R.drawable.home_smile, R.drawable.home_sad};
                        // Old chips are removed so reloads do not duplicate them.
                        postHorizontalLayout.removeAllViews();
                        for (int index = 0; index < counts.size(); index++) {
                            if (!counts.get(index).equals("0")) {
                                Chip chip = new Chip(DetailActivity.this);
                                chip.changeBackgroundColor(getResources().getColor(R.color.chipcolor));
                                chip.setChipText(counts.get(index));
                                chip.setHasIcon(true);
                                chip.setChipIcon(ContextCompat.getDrawable(DetailActivity.this, icons[index]));
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT));
                                params.setMargins(5, 0, 5, 0);
                                chip.setLayoutParams(params);
                                chip.requestLayout();
                                postHorizontalLayout.addView(chip);
                            }
                        }
                        rateAddLayout.removeAllViews();
                        JSONArray jsonArray = jsonObject.getJSONArray("rate_list");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            String item = jsonArray.get(index).toString();
                            JSONObject rateObject = new JSONObject(item);
                            applyRate(rateObject);
                        }
                    } else {
                        scoreLayout.setVisibility(View.GONE);
                        // With no raters there is no reaction to find, so hasRated is cleared.
                        hasRated = Boolean.FALSE;
                    }
                    // Comment rows are built only when the count is positive; otherwise the
                    // comment panel is hidden.
                    if (postInfo.getCommentCount() > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("comment_list");
                        showComments(jsonArray);
                    } else {
                        commentContentLayout.setVisibility(View.GONE);
                    }
                } else if (object.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                } else {
                    SnackbarHelper.showMessage(DetailActivity.this, object.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The body hides while loading; the centre wheel shows only for loads not started by
            // the swipe gesture.
            bodyContentLayout.setVisibility(View.GONE);
            if (isRefreshing) {
                progressWheel.setVisibility(View.GONE);
            } else {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }
    }
}
