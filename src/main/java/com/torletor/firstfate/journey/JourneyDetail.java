/*
 * Shows a place's reviews as a horizontal card slider with the active review's author, rating,
 * time, text and media beside it. Pages of reviews come from the server through ReviewLoader,
 * which calls fetchReviews off the UI thread and appends each post to five parallel lists indexed
 * by card position. The first page builds the slider and header views, and later pages only grow
 * the adapter. When a card settles, updateCard refreshes every view from those lists. Reaching the
 * last card requests the next page. The map button shows the coordinates of the most recently
 * parsed post in a dialog.
 */
package com.torletor.firstfate.journey;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pkmmte.view.CircularImageView;
import com.ramotion.cardslider.CardSliderLayoutManager;
import com.ramotion.cardslider.CardSnapHelper;
import com.torletor.firstfate.DetailsActivity;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.cards.CardAdapter;

import model2.UserSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class JourneyDetail extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CardSliderLayoutManager cardLayoutManager;
    private CardAdapter cardAdapter;
    private TextSwitcher descriptionSwitcher;
    /**
     * Adapter position of the card whose data the header views show; it starts at 0 to match the
     * card that bindProfileViews fills in.
     */
    private int currentPosition;

    private TextView usernameText;
    private TextView fullNameText;
    private TextView placeText;

    private TextView badgeCountText, journeyCountText, repCountText;
    private CircularImageView userImage;

    /**
     * Place name and address come from each successful response and are overwritten with every
     * page, so they always hold the latest page's values.
     */
    String placeName = "";
    String placeAddress = "";

    private RelativeLayout imageBodyLayout;
    private RelativeLayout videoBodyLayout;
    private RelativeLayout videoProgressLayout;
    private ImageLoader imageLoader;

    private ImageView repImage;
    private ImageView badgeImage;
    private ImageView cityImage;

    private ImageButton playButton;
    private VideoView videoView;
    private RatingBar ratingBar;

    private TextSwitcher clockSwitcher;
    /**
     * Parallel lists: the same index in photoUrls, messages, times, ratings and reviewItems
     * belongs to the same post, and each page appends to all five inside one loop.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private ArrayList<String> messages = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayList<String> ratings = new ArrayList<>();
    private ProgressDialog loadingDialog;

    private TextView countryText1;
    private TextView countryText2;
    /**
     * Geometry and duration for the place-name cross-fade, read from resources in initCountryText
     * before any animation runs.
     */
    private int leftOffset;
    private int cardWidth;
    private long animDuration;
    private ArrayList<UserSummary> reviewItems = new ArrayList<>();
    private String placeId;
    /**
     * Zero-based index of the last page requested; fetchReviews sends it plus one, and a failed
     * page steps it back so the next request retries the same page.
     */
    public int pageNumber = 0;
    ImageView mapImage, addJourneyImage;
    /**
     * Coordinates of the last post parsed, overwritten per post; null until a page has loaded,
     * which the map button checks.
     */
    LatLng placeLatLng;




    /**
     * Prepares the two labels that animateCountryText alternates between, and needs placeName, so
     * it runs only after the first page is parsed.
     */
    private void initCountryText() {
        animDuration = getResources().getInteger(R.integer.labels_animation_duration);
        leftOffset = getResources().getDimensionPixelSize(R.dimen.left_offset);
        cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);

        // To initiate the TextView
        countryText1 = (TextView) findViewById(R.id.tv_country_1);
        countryText2 = (TextView) findViewById(R.id.tv_country_2);
        // The visible label sits at leftOffset and the hidden one waits off to the right at
        // cardWidth with alpha 0. animateCountryText relies on the higher alpha to tell which
        // label is showing.
        countryText1.setX(leftOffset);
        countryText2.setX(cardWidth);
        countryText1.setText(placeName);
        countryText2.setAlpha(0f);
    }

    /**
     * The adapter receives the shared photoUrls list and its current size. Later pages change the
     * count through setItemCount rather than rebuilding the adapter.
     */
    private void setupCardSlider() {
        cardAdapter = new CardAdapter(photoUrls, photoUrls.size(), new CardClickListener());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Card data is refreshed only once scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onCardIdle();
                }
            }
        });

        // The cast assumes the layout declares a CardSliderLayoutManager on this RecyclerView; the
        // other methods read the active card through it.
        cardLayoutManager = (CardSliderLayoutManager) recyclerView.getLayoutManager();

        // Snaps each fling so that exactly one card ends up active.
        new CardSnapHelper().attachToRecyclerView(recyclerView);
    }

    /**
     * Binds the header and profile views and fills them from index 0. This runs only after the
     * first page adds at least one post, so every list has an entry 0.
     */
    private void bindProfileViews() {
        userImage = (CircularImageView) findViewById(R.id.userimg);
        usernameText = (TextView) findViewById(R.id.text_username);
        fullNameText = (TextView) findViewById(R.id.text_fullname);

        badgeCountText = (TextView) findViewById(R.id.txt_count_badge);
        journeyCountText = (TextView) findViewById(R.id.txt_count_journey);
        repCountText = (TextView) findViewById(R.id.txt_count_rep);

        imageBodyLayout = (RelativeLayout) findViewById(R.id.lay_body_imageview);
        videoBodyLayout = (RelativeLayout) findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout) findViewById(R.id.lay_progress_video);
        videoView = (VideoView) findViewById(R.id.videoview_profile);
        playButton = (ImageButton) findViewById(R.id.lay_user_video_btn);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);

        repImage = (ImageView) findViewById(R.id.image_reputation);
        badgeImage = (ImageView) findViewById(R.id.image_badge);
        cityImage = (ImageView) findViewById(R.id.image_city_wise);


        placeText = (TextView) findViewById(R.id.ts_place);
        placeText.setText(placeAddress);
        // The rating arrives as a string from the selfrate field and is parsed to a float here.
        ratingBar.setRating(Float.valueOf(ratings.get(0)));

        clockSwitcher = (TextSwitcher) findViewById(R.id.ts_clock);
        // The factory gives the switcher its two TextViews in the clock style; setCurrentText
        // changes them without animating, while updateCard later uses setText to animate.
        clockSwitcher.setFactory(new TextViewFactory(R.style.ClockTextView, false));
        clockSwitcher.setCurrentText(times.get(0));

        descriptionSwitcher = (TextSwitcher) findViewById(R.id.ts_description);
        descriptionSwitcher.setInAnimation(JourneyDetail.this, android.R.anim.fade_in);
        descriptionSwitcher.setOutAnimation(JourneyDetail.this, android.R.anim.fade_out);
        descriptionSwitcher.setFactory(new TextViewFactory(R.style.DescriptionTextView, false));
        descriptionSwitcher.setCurrentText(messages.get(0));

        // Reviewer details for the first card; updateCard replaces them as cards change.
        usernameText.setText("@" + reviewItems.get(0).getUserName());
        fullNameText.setText(reviewItems.get(0).getFullName());

        badgeCountText.setText(reviewItems.get(0).getBadge());
        journeyCountText.setText(reviewItems.get(0).getJourney());
        repCountText.setText(reviewItems.get(0).getReputation());

        // Shows the first reviewer's image or video controls.
        setupMedia(0);

        userImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click reads the active card at click time, not the card bound earlier, and
                // wraps it with a modulo so the index stays within reviewItems. For example,
                // position 12 on a 10-entry list would read entry 2. The profile screen receives
                // the reviewer id under user_id.
                int position = cardLayoutManager.getActiveCardPosition();// position of card visible
                String userId = reviewItems.get(position % reviewItems.size()).getUserId();
                Intent intent1 = new Intent(JourneyDetail.this, OtherProfile.class);
                intent1.putExtra("user_id", userId);
                startActivity(intent1);

            }

        });

        usernameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = cardLayoutManager.getActiveCardPosition();// position of card visible
                String userId = reviewItems.get(position % reviewItems.size()).getUserId();
                Intent intent1 = new Intent(JourneyDetail.this, OtherProfile.class);
                intent1.putExtra("user_id", userId);
                startActivity(intent1);

            }

        });

        fullNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = cardLayoutManager.getActiveCardPosition();// position of card visible
                String userId = reviewItems.get(position % reviewItems.size()).getUserId();
                Intent intent1 = new Intent(JourneyDetail.this, OtherProfile.class);
                intent1.putExtra("user_id", userId);
                startActivity(intent1);

            }

        });

        // The reputation, badge and city icons show only a snackbar naming the active reviewer,
        // and open no screen.
        repImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = cardLayoutManager.getActiveCardPosition();// position of card visible
                String userId = reviewItems.get(position % reviewItems.size()).getUserId();
                SnackbarHelper.showMessage(JourneyDetail.this, " Reputation Score of " + reviewItems.get(position % reviewItems.size()).getFullName());

            }

        });

        badgeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = cardLayoutManager.getActiveCardPosition();// position of card visible
                String userId = reviewItems.get(position % reviewItems.size()).getUserId();
                SnackbarHelper.showMessage(JourneyDetail.this, " Number of Badges Earned by "+ reviewItems.get(position % reviewItems.size()).getFullName());

            }

        });

        cityImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = cardLayoutManager.getActiveCardPosition();// position of card visible
                String userId = reviewItems.get(position % reviewItems.size()).getUserId();
                SnackbarHelper.showMessage(JourneyDetail.this, " Number of TravelCards added by "+ reviewItems.get(position % reviewItems.size()).getFullName());

            }

        });
        // Dismisses the loading dialog that onCreate showed, now that the first page is on screen.
        hideLoading();

    }

    /**
     * Called when scrolling goes idle; it refreshes the header only for a real change of card.
     */
    private void onCardIdle() {
        int cardPosition = cardLayoutManager.getActiveCardPosition();// position of card visible
        // -1 means the layout manager has no active card. Skipping the current position avoids
        // replaying the animations when the same card settles again.
        if (cardPosition != -1 && cardPosition != currentPosition) {
            updateCard(cardPosition);
        }
    }

    /**
     * Refreshes all header views for the given card with direction-aware animations, and asks for
     * the next page when the last loaded card becomes active.
     */
    private void updateCard(final int cardPosition) {
        final int animH[] = new int[]{R.anim.slide_in_right, R.anim.slide_out_left};
        final int animV[] = new int[]{R.anim.slide_in_top, R.anim.slide_out_bottom};

        // Reaching the last card loads the next page
        if (cardPosition == cardAdapter.getItemCount() - 1) {
            // With 10 cards loaded, reaching position 9 raises pageNumber from 0 to 1.
            // fetchReviews then sends page 2, and onPostExecute appends its posts to the adapter.
            pageNumber++;
            new ReviewLoader().execute(new Integer[]{pageNumber});
        }

        // Moving to an earlier card counts as left2right and mirrors both the horizontal and the
        // vertical animations; a later card keeps the defaults set above.
        final boolean left2right = cardPosition < currentPosition;
        if (left2right) {
            animH[0] = R.anim.slide_in_left;
            animH[1] = R.anim.slide_out_right;

            animV[0] = R.anim.slide_in_bottom;
            animV[1] = R.anim.slide_out_top;
        }

        animateCountryText(placeName, left2right);
        placeText.setText(placeAddress);

        clockSwitcher.setInAnimation(JourneyDetail.this, animV[0]);
        clockSwitcher.setOutAnimation(JourneyDetail.this, animV[1]);
        // Every list read uses a modulo of that list's own size, so a position past one list's end
        // wraps instead of going out of range.
        clockSwitcher.setText(times.get(cardPosition % times.size()));

        usernameText.setText("@" + reviewItems.get(cardPosition % reviewItems.size()).getUserName());
        fullNameText.setText(reviewItems.get(cardPosition % reviewItems.size()).getFullName());

        badgeCountText.setText(reviewItems.get(cardPosition % reviewItems.size()).getBadge());
        journeyCountText.setText(reviewItems.get(cardPosition % reviewItems.size()).getJourney());
        repCountText.setText(reviewItems.get(cardPosition % reviewItems.size()).getReputation());

        descriptionSwitcher.setText(messages.get(cardPosition % messages.size()));
        setupMedia(cardPosition);

        ratingBar.setRating(Float.valueOf(ratings.get(cardPosition % ratings.size())));

        // Stored last, so onCardIdle and the next call compare against the card just shown.
        currentPosition = cardPosition;
    }

    /**
     * Cross-fades the place name between the two labels. The incoming label slides to leftOffset
     * while fading in, and the outgoing one slides away while fading out.
     */
    private void animateCountryText(final String countryName, final boolean left2right) {

        final TextView invisibleText;
        final TextView visibleText;
        // Whichever label is more opaque is treated as the one showing. On a tie, such as both at
        // 0, countryText2 is taken as visible.
        if (countryText1.getAlpha() > countryText2.getAlpha()) {
            visibleText = countryText1;
            invisibleText = countryText2;
        } else {
            visibleText = countryText2;
            invisibleText = countryText1;
        }

        final int vOffset;
        // Going forward, the incoming label starts at cardWidth and slides left to leftOffset
        // while the outgoing label slides to x 0. Going back, the incoming label starts at 0 and
        // the outgoing one slides to cardWidth.
        if (left2right) {
            invisibleText.setX(0);
            vOffset = cardWidth;
        } else {
            invisibleText.setX(cardWidth);
            vOffset = 0;
        }

        invisibleText.setText(countryName);

        final ObjectAnimator iAlpha = ObjectAnimator.ofFloat(invisibleText, "alpha", 1f);
        final ObjectAnimator vAlpha = ObjectAnimator.ofFloat(visibleText, "alpha", 0f);
        final ObjectAnimator iX = ObjectAnimator.ofFloat(invisibleText, "x", leftOffset);
        final ObjectAnimator vX = ObjectAnimator.ofFloat(visibleText, "x", vOffset);

        // All four animators share animDuration and start together, so alpha and position finish
        // at the same moment.
        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(iAlpha, vAlpha, iX, vX);
        animSet.setDuration(animDuration);
        animSet.start();
    }

    /**
     * Chooses the media for a card from the reviewer's image URL: a URL ending in .mp4 shows the
     * video panel, and any other value shows the image panel.
     */
    private void setupMedia(int index) {
        final String photoUrl = reviewItems.get(index % reviewItems.size()).getUserImage();
        // The suffix test is case-sensitive and looks only at the end of the string, so a URL with
        // a query string after .mp4 takes the image branch.
        if (photoUrl.endsWith(".mp4")) {

            videoBodyLayout.setVisibility(View.VISIBLE);
            imageBodyLayout.setVisibility(View.GONE);

            playButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);

            // The URL is captured per call, so each card refresh replaces this handler with one
            // for the new card's video. A tap stops playback if it is playing; otherwise it loads
            // the URL and shows the progress layout until the player is ready.
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playButton.setVisibility(View.GONE);

                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        playButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {

                        videoView.setVideoURI(Uri.parse(photoUrl));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        // Playback starts only once the media is prepared, and the progress layout
                        // is hidden at that point.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                videoView.requestFocus();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoView.start();
                                    }
                                });

                            }
                        });
                        // On completion the video is started again, so it loops until the user
                        // taps to stop it.
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                JourneyDetail.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        videoView.start();
                                    }
                                });

                                videoProgressLayout.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            });

            // Tapping anywhere on the video panel does the same toggle as the play button.
            videoBodyLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playButton.setVisibility(View.GONE);

                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        playButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {

                        videoView.setVideoURI(Uri.parse(photoUrl));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                videoView.requestFocus();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoView.start();
                                    }
                                });

                            }
                        });
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                JourneyDetail.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        videoView.start();
                                    }
                                });

                                videoProgressLayout.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            });

        } else {
            videoProgressLayout.setVisibility(View.GONE);
            videoBodyLayout.setVisibility(View.GONE);
            imageBodyLayout.setVisibility(View.VISIBLE);

            // An empty URL falls back to the bundled default photo; otherwise the image loader
            // loads it into the circular profile image.
            if (!TextUtils.isEmpty(photoUrl)) {
                imageLoader.displayImage(photoUrl, userImage);
            } else {
                userImage.setImageResource(R.drawable.profile_default_photo);
            }

        }
    }

    /**
     * hideLoading and showLoading both dereference loadingDialog, which onCreate creates before
     * the first load starts.
     */
    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The early return keeps repeat calls from showing the dialog again. setContentView runs after
     * show, so the custom loading layout replaces the dialog's default content.
     */
    public void showLoading() {
        if (loadingDialog.isShowing()) return; // do nothing if already showing
        loadingDialog.show();
        loadingDialog.setContentView(R.layout.dialog_loading);
    }

    /**
     * Also dismisses the loading dialog if it is still showing when the screen is closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideLoading();
        finish();

    }



    /**
     * Requires a place_id extra. The loading dialog is built and shown before the first page is
     * requested, because onPostExecute calls hideLoading on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_detail);
        imageLoader = ImageLoader.getInstance();
        // getExtras must return a bundle here; starting this screen without extras throws at this
        // point.
        placeId = getIntent().getExtras().getString("place_id");
        loadingDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        loadingDialog.setMessage(getString(R.string.t_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        showLoading();
        // Starts page 0. The slider and header views are built only when this page returns posts.
        new ReviewLoader().execute(new Integer[]{0});
        addJourneyImage = (ImageView) findViewById(R.id.imageView16);
        addJourneyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the place id and the current placeName, which is still empty if the first
                // page has not arrived yet.
                Intent intent1 = new Intent(JourneyDetail.this, AddJourneyActivity.class);
                intent1.putExtra("place_id", placeId);
                intent1.putExtra("place_name", placeName);
                startActivity(intent1);

            }

        });

        mapImage = (ImageView) findViewById(R.id.imageView2);
        mapImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing to show before any post has supplied coordinates.
                if (placeLatLng == null) {
                    return;
                }
                final Dialog dialogmap = new Dialog(JourneyDetail.this);
                dialogmap.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The activity behind the map dialog is not dimmed.
                dialogmap.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialogmap.setContentView(R.layout.dialogmap);
                dialogmap.setCancelable(true);

                final MapView mapView = (MapView) dialogmap.findViewById(R.id.mapView);
                MapsInitializer.initialize(JourneyDetail.this);
                // A MapView outside a fragment needs its lifecycle forwarded by hand. It is
                // created and resumed here, and paused and destroyed when the dialog is dismissed.
                mapView.onCreate(dialogmap.onSaveInstanceState());
                mapView.onResume();
                // Forwarding pause and destroy on dismiss releases the map along with the dialog.
                dialogmap.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mapView.onPause();
                        mapView.onDestroy();
                    }
                });
                mapView.getMapAsync(new OnMapReadyCallback() {


                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        LatLng position = placeLatLng;

                        MarkerOptions options = new MarkerOptions();
                        options.position(position);
                        options.title(placeName);
                        googleMap.addMarker(options);
                        // The camera centres on the marker first, then animates to zoom level 15
                        // over 2000 ms.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f), 2000, null);
                    }
                });

                Button closedialog = (Button) dialogmap.findViewById(R.id.button3);
                closedialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogmap.dismiss();
                    }
                });

                dialogmap.show();

            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the TextViews a TextSwitcher swaps between; the switcher calls makeView for each of
     * its two children.
     */
    private class TextViewFactory implements ViewSwitcher.ViewFactory {

        final int styleId;
        final boolean center;

        TextViewFactory(@StyleRes int styleId, boolean center) {
            this.styleId = styleId;
            this.center = center;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View makeView() {
            final TextView textView = new TextView(JourneyDetail.this);

            // Both uses in this class pass false, so the gravity stays at the TextView default.
            if (center) {
                textView.setGravity(Gravity.CENTER);
            }

            // Below API 23 only the deprecated overload that takes a Context exists; from 23 on,
            // the single-argument form applies the style.
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(JourneyDetail.this, styleId);
            } else {
                textView.setTextAppearance(styleId);
            }

            return textView;
        }

    }

    /**
     * Handles taps on slider cards: the active card opens its detail screen, and a card further
     * right is scrolled into place.
     */
    private class CardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CardSliderLayoutManager lm = (CardSliderLayoutManager) recyclerView.getLayoutManager();

            // Taps during a smooth scroll are ignored, so the active position read below is
            // stable.
            if (lm.isSmoothScrolling()) {
                return;
            }

            int selectedPos = lm.getActiveCardPosition();
            if (selectedPos == -1) {
                return;
            }

            final int clickedPos = recyclerView.getChildAdapterPosition(view);
            // Tapping the active card opens the detail screen with its photo URL. A card to the
            // right is scrolled to and shown at once through updateCard. Taps on cards to the left
            // match neither branch and do nothing.
            if (clickedPos == selectedPos) {
                final Intent intent = new Intent(JourneyDetail.this, DetailsActivity.class);
                intent.putExtra("", photoUrls.get(selectedPos % photoUrls.size()));
                // Before Lollipop the screen opens plainly. From Lollipop on, the card's last
                // child is shared under the transition name shared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent);
                } else {
                    final CardView cardView = (CardView) view;
                    final View sharedView = cardView.getChildAt(cardView.getChildCount() - 1);
                    final ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(JourneyDetail.this, sharedView, "shared");
                    startActivity(intent, options.toBundle());
                }
            } else if (clickedPos > selectedPos) {
                // updateCard runs right away rather than waiting for the idle scroll state. Its
                // own currentPosition check then keeps onCardIdle from repeating the update.
                recyclerView.smoothScrollToPosition(clickedPos);
                updateCard(clickedPos);
            }
        }

    }

    /**
     * Runs fetchReviews on a background thread and parses the result on the UI thread, appending
     * posts or building the first screen.
     */
    class ReviewLoader extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... data) {
            // Only the first argument is used: the zero-based page index.
            return fetchReviews(data[0]);
        }

        /**
         * Runs on the UI thread. A failed request arrives as "{}", so getString("result") throws;
         * the JSONException then steps the page counter back and shows a message. hideLoading at the end
         * runs on every path that does not throw some other exception.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject jsonO = new JSONObject(response);
                if (jsonO.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray postList = jsonO.getJSONArray("post_item_list");
                    // An empty array skips all view setup. On page 0 this leaves the slider
                    // unbuilt and only shows the snackbar.
                    if (!TextUtils.isEmpty(postList.toString()) && postList.length() > 0) {
                        int old = 0;
                        // The list size before appending marks where the new adapter rows begin;
                        // for example, 10 existing cards and 10 new posts insert rows 10 to 19.
                        if (!photoUrls.isEmpty()) {
                            old = photoUrls.size();
                        }
                        // Name and address are read once per page, before the posts are parsed.
                        placeName = jsonO.getString("place_name");
                        placeAddress = jsonO.getString("address");
                        for (int i = 0; i < postList.length(); i++) {
                            JSONObject jo = new JSONObject(postList.get(i).toString());
                            photoUrls.add(jo.getString("place_image"));
                            messages.add(jo.getString("message"));
                            times.add(jo.getString("time"));
                            // Set for every post, so only the last post's coordinates remain for
                            // the map dialog.
                            placeLatLng = new LatLng(Double.valueOf(jo.getString("latitude")), Double.valueOf(jo.getString("longitude")));
                            ratings.add(jo.getString("selfrate"));
                            final UserSummary post = new UserSummary(jo);
                            reviewItems.add(post);

                        }
                        // pageNumber 0 means the views do not exist yet and must be built in this
                        // order. The slider comes first, then initCountryText, which needs
                        // placeName, then bindProfileViews, which reads index 0 and dismisses the
                        // loading dialog.
                        if (pageNumber == 0) {
                            setupCardSlider();
                            initCountryText();
                            bindProfileViews();
                        } else {
                            // Later pages notify the inserted range and then set the adapter's
                            // item count to the new total, so the added cards become reachable.
                            cardAdapter.notifyItemRangeInserted(old, photoUrls.size() - old);
                            cardAdapter.setItemCount(photoUrls.size());
                            cardAdapter.notifyDataSetChanged();
                        }
                    } else {
                        hideLoading();
                        SnackbarHelper.showMessage(JourneyDetail.this, "Sorry, Looks like no recent reviews were added in Map My Journey.");
                    }
                } else if (jsonO.getString("result").equalsIgnoreCase("ERR")) {
                    // Any result other than OK shows the server's message. If that field is
                    // absent, getString throws and the generic failure message is shown instead.
                    SnackbarHelper.showMessage(JourneyDetail.this, jsonO.getString("message"));
                } else {
                    SnackbarHelper.showMessage(JourneyDetail.this, jsonO.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Stepping back keeps pageNumber on the last page that actually loaded. The guard
                // stops it at 0, so a failed first page does not go negative.
                if (pageNumber > 0) {
                    pageNumber--;
                }
                SnackbarHelper.showMessage(JourneyDetail.this, "Could not load reviews. Please try again.");
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Builds the review-list request for this place and returns the server's JSON as a string. Any
     * failure, including a null or unparsable response, returns an empty JSON object instead.
     */
    public String fetchReviews(int pageNumber) {
        JSONObject postDataParams = new JSONObject();
        SharedPreferences shared;
        JSONObject jsonO = new JSONObject();
        try {
            shared = getSharedPreferences(this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            postDataParams.put("method", "get_place_review_list");
            postDataParams.put("memberKey", shared.getString(PrefKeys.memberKeyPref, ""));
            postDataParams.put("place_id", placeId);
            // The server counts pages from 1, so page index 0 is sent as page 1.
            postDataParams.put("page", pageNumber + 1);
            // Each request asks for 10 posts per page.
            postDataParams.put("page_num", 10);
            String response = ApiClient.sendRequest(postDataParams);
            // The response is trimmed before parsing, so surrounding whitespace does not break the
            // JSON.
            jsonO = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-serialised from the parsed object, so the caller always receives well-formed JSON.
        return jsonO.toString();
    }


}
