/*
 * Shows places posted by users as a horizontal card slider, loaded from the server ten at a time,
 * and keeps the labels, rating and poster's profile under the slider in step with whichever card
 * is active. Each page of results is parsed into several parallel lists that share one index per
 * card, and these lists feed both the card adapter and the text switchers. onCreate starts the
 * first fetch, and the first successful page builds the slider, the country labels and the profile
 * views in that order. When a scroll settles on a new card, showPosition animates every label to
 * that card's data. Reaching the last card fetches the next page. Typing in the search box
 * restarts loading from page 0, and fetchGeneration makes results from older requests get dropped.
 */
package com.torletor.firstfate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pkmmte.view.CircularImageView;
import com.ramotion.cardslider.CardSliderLayoutManager;
import com.ramotion.cardslider.CardSnapHelper;
import com.torletor.firstfate.cards.CardAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model2.UserSummary;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Shows the active card's poster image. It is also a tap target that opens that user's
     * profile.
     */
    private CircularImageView userImage;
    private TextSwitcher placeSwitcher;
    private TextSwitcher temperatureSwitcher;
    private TextSwitcher clockSwitcher;
    private TextSwitcher descriptionSwitcher;

    /**
     * countryView1 and countryView2 take turns showing the city label. animateCountryChange
     * crossfades them, and whichever is more opaque counts as the visible one.
     */
    private TextView usernameView, fullNameView, badgeCountView, journeyCountView, reputationCountView, countryView1, countryView2;
    private RatingBar ratingBar;
    private ImageView reputationImage, badgeImage, cityImage;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private RelativeLayout imageLayout, videoLayout, videoProgressLayout;
    private ImageButton videoPlayButton;
    private VideoView profileVideoView;
    private ProgressDialog loadingDialog;

    /**
     * placeImages, messages, cities, placeNames, rates, times, selfRates and items are filled
     * together in onPostExecute, one entry per card, so index i in each list describes the same
     * card. placeImages is also the adapter's backing list, and the search path clears it on its
     * own before clearLists empties the rest.
     */
    private ArrayList<String> placeImages = new ArrayList<>();
    private ArrayList<String> messages = new ArrayList<>();
    private ArrayList<String> cities = new ArrayList<>();
    private ArrayList<String> placeNames = new ArrayList<>();
    private ArrayList<String> rates = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayList<UserSummary> items = new ArrayList<>();
    private ArrayList<String> selfRates = new ArrayList<>();
    private String postType;

    private CardAdapter adapter;

    private RecyclerView recyclerView;

    private CardSliderLayoutManager layoutManager;

    /**
     * cardWidth and leftOffset are the two x positions the country labels slide between:
     * leftOffset is where the shown label rests and cardWidth is the far edge.
     */
    private int cardWidth;
    private int leftOffset;
    private long animationDuration;
    /**
     * Adapter position of the card whose data the labels show now. It starts at 0, which matches
     * the first page's initial state.
     */
    private int currentPosition;
    /**
     * Zero-based page counter. fetchPlacesJson turns it into the one-based page number it sends,
     * and showPosition advances it when the last card becomes active.
     */
    public int pageIndex = 0;

    EditText searchText;
    /**
     * searchQuery is sent with every fetch. searchActive tells onPostExecute to rebuild the cards
     * from a fresh result rather than append to them.
     */
    String searchQuery = "";
    boolean searchActive = false;
    /**
     * Bumped on each new search. A FetchPlacesTask remembers the value it was created with and
     * discards its result if the value has changed since, so a late page from an older query
     * cannot mix into the new one.
     */
    int fetchGeneration = 0;


    /**
     * Needs at least one entry in cities, so it runs only after a non-empty first page has been
     * parsed. Label 1 starts visible at leftOffset with the first city, and label 2 waits fully
     * transparent at cardWidth.
     */
    private void initCountryViews() {
        animationDuration = getResources().getInteger(R.integer.labels_animation_duration);
        leftOffset = getResources().getDimensionPixelSize(R.dimen.left_offset);
        cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);

        countryView1 = (TextView) findViewById(R.id.tv_country_1);
        countryView2 = (TextView) findViewById(R.id.tv_country_2);

        countryView1.setX(leftOffset);
        countryView2.setX(cardWidth);

        countryView1.setText(cities.get(0));
        countryView2.setAlpha(0f);
    }

    private void initCardSlider() {
        // The adapter is given the live placeImages list plus an explicit count. Later pages
        // update that count through setItemCount.
        adapter = new CardAdapter(placeImages, placeImages.size(), new CardClickListener());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);

        // Labels update only once scrolling has stopped, so the text does not change card by card
        // during a fling.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onCardSettled();
                }
            }
        });

        // The cast requires the RecyclerView's layout manager to be a CardSliderLayoutManager, or
        // it throws ClassCastException. The click handlers and onCardSettled depend on this field.
        layoutManager = (CardSliderLayoutManager) recyclerView.getLayoutManager();

        // SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener is
        // already set, so any existing one is cleared first.
        recyclerView.setOnFlingListener(null);
        new CardSnapHelper().attachToRecyclerView(recyclerView);
    }

    /**
     * Fills every profile and label view from index 0 of the parallel lists, then wires the tap
     * handlers. It runs after initCardSlider because those handlers read layoutManager. It ends by
     * dismissing the loading dialog shown in onCreate.
     */
    private void initProfileViews() {
        userImage = findViewById(R.id.userimg);
        usernameView = (TextView) findViewById(R.id.text_username);
        fullNameView = (TextView) findViewById(R.id.text_fullname);
        badgeCountView = (TextView) findViewById(R.id.txt_count_badge);
        journeyCountView = (TextView) findViewById(R.id.txt_count_journey);
        reputationCountView = (TextView) findViewById(R.id.txt_count_rep);
        imageLayout = (RelativeLayout) findViewById(R.id.lay_body_imageview);
        videoLayout = (RelativeLayout) findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout) findViewById(R.id.lay_progress_video);
        profileVideoView = (VideoView) findViewById(R.id.videoview_profile);
        videoPlayButton = (ImageButton) findViewById(R.id.lay_user_video_btn);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        reputationImage = findViewById(R.id.image_reputation);
        badgeImage = findViewById(R.id.image_badge);
        cityImage = findViewById(R.id.image_city_wise);

        temperatureSwitcher = (TextSwitcher) findViewById(R.id.ts_temperature);
        temperatureSwitcher.setFactory(new TextFactory(R.style.TemperatureTextView, true));
        temperatureSwitcher.setCurrentText(rates.get(0));

        placeSwitcher = (TextSwitcher) findViewById(R.id.ts_place);
        placeSwitcher.setFactory(new TextFactory(R.style.PlaceTextView, false));
        placeSwitcher.setCurrentText(placeNames.get(0));

        // selfrate arrives as a string from the server and is parsed into the bar's float rating
        // here.
        ratingBar.setRating(Float.valueOf(selfRates.get(0)));

        clockSwitcher = (TextSwitcher) findViewById(R.id.ts_clock);
        clockSwitcher.setFactory(new TextFactory(R.style.ClockTextView, false));
        clockSwitcher.setCurrentText(times.get(0));

        descriptionSwitcher = (TextSwitcher) findViewById(R.id.ts_description);
        descriptionSwitcher.setInAnimation(this, android.R.anim.fade_in);
        descriptionSwitcher.setOutAnimation(this, android.R.anim.fade_out);
        descriptionSwitcher.setFactory(new TextFactory(R.style.DescriptionTextView, false));
        descriptionSwitcher.setCurrentText(messages.get(0));

        usernameView.setText("@" + items.get(0).getUserName());
        fullNameView.setText(items.get(0).getFullName());
        badgeCountView.setText(items.get(0).getBadge());
        journeyCountView.setText(items.get(0).getJourney());
        reputationCountView.setText(items.get(0).getReputation());
        loadMedia(0);

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = layoutManager.getActiveCardPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Reduces the adapter position modulo the list size so the lookup stays inside
                // items. With 20 items, position 7 maps to 7.
                String userid = items.get(pos % items.size()).getUserId();
                Intent intent = new Intent(MainActivity.this, OtherProfile.class);
                intent.putExtra("user_id", userid);
                startActivity(intent);

            }
        });

        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = layoutManager.getActiveCardPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String userid = items.get(pos % items.size()).getUserId();
                Intent intent = new Intent(MainActivity.this, OtherProfile.class);
                intent.putExtra("user_id", userid);
                startActivity(intent);
            }
        });

        fullNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = layoutManager.getActiveCardPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String userid = items.get(pos % items.size()).getUserId();
                Intent intent = new Intent(MainActivity.this, OtherProfile.class);
                intent.putExtra("user_id", userid);
                startActivity(intent);
            }
        });

        // The three stat icons only show an explanatory snackbar naming the active card's user.
        // They do not navigate anywhere.
        reputationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = layoutManager.getActiveCardPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String userid = items.get(pos % items.size()).getUserId();
                SnackbarHelper.showMessage(MainActivity.this, " Reputation Score of " + items.get(pos % items.size()).getFullName());
            }
        });

        badgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = layoutManager.getActiveCardPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String userid = items.get(pos % items.size()).getUserId();
                SnackbarHelper.showMessage(MainActivity.this, " Number of Badges Earned by " + items.get(pos % items.size()).getFullName());
            }
        });

        cityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = layoutManager.getActiveCardPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String userid = items.get(pos % items.size()).getUserId();
                SnackbarHelper.showMessage(MainActivity.this, " Number of TravelCards added by " + items.get(pos % items.size()).getFullName());
            }
        });
        hideLoading();
    }

    /**
     * Called when scrolling goes idle. If the active card is unchanged, for example after
     * CardClickListener has already called showPosition for the target, it returns without
     * repeating the animations.
     */
    private void onCardSettled() {
        int position = layoutManager.getActiveCardPosition();

        if (position == RecyclerView.NO_POSITION || position == currentPosition) {
            return;
        }

        showPosition(position);
    }

    private void showPosition(int position) {
        int horizontalTextAnimation[] = {
                R.anim.slide_in_right,
                R.anim.slide_out_left
        };
        int verticalDateAnimation[] = {
                R.anim.slide_in_top,
                R.anim.slide_out_bottom
        };
        // The last loaded card becoming active triggers the next page. With 10 cards loaded,
        // reaching position 9 raises pageIndex from 0 to 1 and requests page 2.
        if (position == adapter.getItemCount() - 1) {
            pageIndex = pageIndex + 1;
            new FetchPlacesTask().execute(pageIndex);
        }
        // Moving to a lower position, which is a swipe back, reverses every slide direction so the
        // text enters from the side the user is moving toward.
        boolean left2right = position < currentPosition;
        if (left2right) {
            horizontalTextAnimation[0] = R.anim.slide_in_left;
            horizontalTextAnimation[1] = R.anim.slide_out_right;
            verticalDateAnimation[0] = R.anim.slide_in_bottom;
            verticalDateAnimation[1] = R.anim.slide_out_top;
        }

        animateCountryChange(cities.get(position % cities.size()), left2right);

        temperatureSwitcher.setInAnimation(this, horizontalTextAnimation[0]);
        temperatureSwitcher.setOutAnimation(this, horizontalTextAnimation[1]);
        temperatureSwitcher.setText(rates.get(position % rates.size()));

        placeSwitcher.setInAnimation(this, verticalDateAnimation[0]);
        placeSwitcher.setOutAnimation(this, verticalDateAnimation[1]);
        placeSwitcher.setText(placeNames.get(position % placeNames.size()));

        clockSwitcher.setInAnimation(this, verticalDateAnimation[0]);
        clockSwitcher.setOutAnimation(this, verticalDateAnimation[1]);
        clockSwitcher.setText(times.get(position % times.size()));

        usernameView.setText("@" + items.get(position % items.size()).getUserName());
        fullNameView.setText(items.get(position % items.size()).getFullName());
        badgeCountView.setText(items.get(position % items.size()).getBadge());
        journeyCountView.setText(items.get(position % items.size()).getJourney());
        reputationCountView.setText(items.get(position % items.size()).getReputation());

        descriptionSwitcher.setText(messages.get(position % messages.size()));

        loadMedia(position);

        ratingBar.setRating(Float.valueOf(selfRates.get(position % selfRates.size())));
        // Stored last so that the direction test above always compares against the previously
        // shown card.
        currentPosition = position;
    }

    private void animateCountryChange(String nextText, boolean left2right) {
        TextView invisibleText;
        TextView visibleText;
        // When both alphas are equal, countryView2 is treated as the visible one.
        if (countryView1.getAlpha() > countryView2.getAlpha()) {
            visibleText = countryView1;
            invisibleText = countryView2;
        } else {
            visibleText = countryView2;
            invisibleText = countryView1;
        }

        // Moving forward, the incoming label starts at cardWidth and slides left to leftOffset
        // while the old one slides to 0. Moving back, the incoming label starts at 0 and the old
        // one slides out to cardWidth.
        final int vishibleTextOffset = left2right ? 0 : cardWidth;
        final int invisibleTextOffset = left2right ? cardWidth : 0;

        invisibleText.setX(vishibleTextOffset);
        invisibleText.setText(nextText);

        final ObjectAnimator iAlpha = ObjectAnimator.ofFloat(invisibleText, "alpha", 1f);
        final ObjectAnimator vAlpha = ObjectAnimator.ofFloat(visibleText, "alpha", 0f);
        final ObjectAnimator iX = ObjectAnimator.ofFloat(invisibleText, "x", leftOffset);
        final ObjectAnimator vX = ObjectAnimator.ofFloat(visibleText, "x", invisibleTextOffset);

        final AnimatorSet animSet = new AnimatorSet();
        // All four animators run together over animationDuration, so the fade and the slide finish
        // together.
        animSet.playTogether(iAlpha, vAlpha, iX, vX);
        animSet.setDuration(animationDuration);
        animSet.start();
    }

    /**
     * Chooses between the video player and the still image from the URL of the user at this
     * position. The mp4 test is a case-sensitive suffix match.
     */
    private void loadMedia(int pos) {
        final String mediaUrl = items.get(pos % items.size()).getUserImage();

        if (mediaUrl.endsWith(".mp4")) {
            videoLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            videoPlayButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);
            // The click listeners are replaced on every call. Each captures the current mediaUrl,
            // so a tap always plays the video of the card being shown.
            videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoPlayButton.setVisibility(View.GONE);
                    // Tapping during playback stops the video and shows the play button again.
                    // Otherwise the video is loaded, the progress overlay shows until it is
                    // prepared, and then it starts.
                    if (profileVideoView.isPlaying()) {
                        profileVideoView.stopPlayback();
                        videoPlayButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        profileVideoView.setVideoURI(Uri.parse(mediaUrl));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                profileVideoView.requestFocus();
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        profileVideoView.start();
                                    }

                                });
                            }
                        });

                        // When the video ends it is started again, so it keeps looping until
                        // tapped.
                        profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        profileVideoView.start();
                                    }

                                });
                                videoProgressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // Tapping anywhere on the video area behaves exactly like the play button.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoPlayButton.setVisibility(View.GONE);
                    if (profileVideoView.isPlaying()) {
                        profileVideoView.stopPlayback();
                        videoPlayButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        profileVideoView.setVideoURI(Uri.parse(mediaUrl));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                profileVideoView.requestFocus();
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        profileVideoView.start();
                                    }

                                });
                            }
                        });

                        profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        profileVideoView.start();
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
            videoLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            // An empty image URL shows the bundled default photo rather than asking the loader to
            // fetch nothing.
            if (!TextUtils.isEmpty(mediaUrl)) {
                imageLoader.displayImage(mediaUrl, userImage);
            } else {
                userImage.setImageResource(R.drawable.profile_default_photo);
            }
        }
    }

    /**
     * Fetches one page on a background thread, then merges the result into the lists and views on
     * the UI thread. The Integer argument is the zero-based page index.
     */
    class FetchPlacesTask extends AsyncTask<Integer, Void, String> {
        /**
         * Captured when the task is constructed, on the UI thread, and compared against
         * fetchGeneration once the result arrives.
         */
        private final int generation = fetchGeneration;

        @Override
        protected String doInBackground(Integer... params) {
            return fetchPlacesJson(params[0]);
        }

        @Override
        protected void onPostExecute(String placesJSONStr) {
            super.onPostExecute(placesJSONStr);
            // A stale result returns here, before hideLoading, so it changes neither the lists nor
            // the dialog.
            if (generation != fetchGeneration) {
                return;
            }
            try {
                JSONObject responseInfo = new JSONObject(placesJSONStr);
                if (responseInfo.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray postArray = responseInfo.getJSONArray("post_item_list");
                    if (postArray.length() > 0) {
                        int curSize;
                        // curSize is the number of cards present before this page is added, and it
                        // is 0 right after a search has cleared placeImages.
                        if (!placeImages.isEmpty()) {
                            curSize = placeImages.size();
                        } else {
                            curSize = 0;
                        }

                        // The first page of a search empties the other parallel lists through
                        // clearLists, so they line up again with the already cleared placeImages.
                        if (searchActive && curSize == 0) {
                            clearLists();
                        }

                        for (int i = 0; i < postArray.length(); i++) {
                            // Every field is read with getString, so an item missing any of them
                            // throws a JSONException partway through the loop, leaving the items
                            // before it already added.
                            JSONObject item = new JSONObject(postArray.get(i).toString());
                            placeImages.add(item.getString("place_image"));
                            messages.add(item.getString("message"));
                            cities.add(item.getString("city"));
                            placeNames.add(item.getString("place_name"));
                            rates.add(item.getString("rate"));
                            times.add(item.getString("time"));
                            selfRates.add(item.getString("selfrate"));
                            UserSummary user = new UserSummary(item);
                            MainActivity.this.items.add(user);
                        }

                        // Only the very first unfiltered page builds the views. Every later page,
                        // and every search result, updates the existing adapter instead.
                        if (pageIndex == 0 && !searchActive) {
                            initCardSlider();
                            initCountryViews();
                            initProfileViews();
                        } else {
                            if (!searchActive || curSize != 0) {
                                // Appends only the new range. With 10 cards present and 10
                                // arriving, items 10 to 19 are announced as inserted and the count
                                // becomes 20.
                                adapter.notifyItemRangeInserted(curSize, placeImages.size() - curSize);
                                adapter.setItemCount(placeImages.size());
                            } else {
                                // A fresh search result replaces everything, so the whole data set
                                // is refreshed and the labels jump to card 0.
                                adapter.setItemCount(placeImages.size());
                                adapter.notifyDataSetChanged();
                                recyclerView.requestLayout();
                                showPosition(0);
                            }
                        }
                    } else {
                        // An OK response with an empty list ends loading and tells the user. Cards
                        // already loaded stay in place.
                        hideLoading();
                        SnackbarHelper.showMessage(MainActivity.this, "Sorry, Looks like no recent places were added in Map My Journey.");
                        // A search that finds nothing has already emptied placeImages, so its old
                        // cards are dropped too.
                        if (searchActive && placeImages.isEmpty() && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (responseInfo.getString("result").equalsIgnoreCase("ERR")) {
                    // Both the ERR result and any other result show the server's own message text.
                    SnackbarHelper.showMessage(MainActivity.this, responseInfo.getString("message"));
                } else {
                    SnackbarHelper.showMessage(MainActivity.this, responseInfo.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(MainActivity.this, "Could not load places. Please check your connection and try again.");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Runs after every branch that was not discarded as stale, so the dialog closes
            // whether the page succeeded, was empty or failed.
            hideLoading();

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Handles taps on cards. Tapping the active card opens its details, tapping a card to its
     * right scrolls there, and taps on cards to its left do nothing.
     */
    private class CardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CardSliderLayoutManager lm = (CardSliderLayoutManager) recyclerView.getLayoutManager();

            // Taps are ignored while the slider is still animating, because the active position is
            // not settled yet.
            if (lm.isSmoothScrolling()) {
                return;
            }

            int pos = lm.getActiveCardPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            final int clickedPos = recyclerView.getChildAdapterPosition(view);

            if (clickedPos == pos) {
                Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                // The place image URL is passed under an empty-string extra key.
                intent.putExtra("", placeImages.get(pos % placeImages.size()));

                // Shared-element transitions need Lollipop. Older devices get a plain activity
                // start.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent);
                } else {
                    CardView cardView = (CardView) view;
                    // The card's last child is used as the shared element, under the transition
                    // name shared.
                    View sharedView = cardView.getChildAt(cardView.getChildCount() - 1);
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(
                                    MainActivity.this,
                                    sharedView,
                                    "shared");
                    startActivity(intent, options.toBundle());
                }

            } else if (clickedPos > pos) {
                recyclerView.smoothScrollToPosition(clickedPos);
                // Labels are updated right away rather than waiting for the scroll to settle.
                // onCardSettled then sees the same position and skips a second update.
                showPosition(clickedPos);
            }
        }
    }

    /**
     * Builds the TextViews that each TextSwitcher swaps between, applying one text style and
     * optionally centring the text.
     */
    private class TextFactory implements ViewSwitcher.ViewFactory {
        final int textAppearance;
        final boolean centerText;

        TextFactory(int textAppearance, boolean centerText) {
            this.textAppearance = textAppearance;
            this.centerText = centerText;
        }

        @Override
        public View makeView() {
            final TextView textView = new TextView(MainActivity.this);
            if (centerText) {
                textView.setGravity(Gravity.CENTER);
            }
            // The one-argument setTextAppearance exists only from API 23, so older versions use
            // the form that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setTextAppearance(MainActivity.this, textAppearance);
            } else {
                textView.setTextAppearance(textAppearance);
            }
            return textView;
        }
    }

    /**
     * Empties every parallel list except placeImages, which the search path clears before
     * fetching. It then refreshes the adapter; runOnUiThread runs the refresh at once when already
     * on the UI thread.
     */
    public void clearLists() {
        messages.clear();
        cities.clear();
        placeNames.clear();
        rates.clear();
        times.clear();
        selfRates.clear();
        items.clear();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void hideLoading() {
        // Safe to call repeatedly: it dismisses the dialog only if it is showing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the background thread. position is the zero-based page index and is sent as the
     * one-based page, so 0 requests page 1, ten items at a time. The member key comes from the
     * app's private preferences and is empty if none is stored.
     */
    public String fetchPlacesJson(int position) {
        JSONObject jsonObject = new JSONObject();
        JSONObject placesResponse = new JSONObject();
        try {
            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonObject.put("method", "get_place_item_list");
            jsonObject.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("request_type", postType);
            jsonObject.put("search_place", searchQuery);
            jsonObject.put("page", position + 1);
            jsonObject.put("page_num", 10);
            String response = ApiClient.sendRequest(jsonObject);
            // trim() drops surrounding whitespace before parsing. If the request or the parse
            // throws, placesResponse stays empty and the method returns {}.
            placesResponse = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return placesResponse.toString();
    }

    /**
     * Does nothing if the dialog is already up. The custom layout is set after show(), replacing
     * the dialog's default progress content.
     */
    public void showLoading() {
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
        loadingDialog.setContentView(R.layout.dialog_loading);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideLoading();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mainer);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Requires the launching intent to carry extras. post_type is sent as request_type on
        // every fetch.
        postType = getIntent().getExtras().getString("post_type");

        loadingDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        loadingDialog.setMessage(getString(R.string.t_loading));
        // Neither the back key nor an outside touch can close the dialog, so it stays up until a
        // fetch completes.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        showLoading();
        // The first page is requested before the search box is wired, and its result builds all
        // the views.
        new FetchPlacesTask().execute(0);

        searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // debounce: restart the search only after typing pauses
                timer.cancel();
                // A Timer cannot take new tasks once cancelled, so each keystroke replaces it with
                // a fresh one.
                timer = new Timer();
                // Fires 700 ms after typing stops and hands the work to the UI thread. A query of
                // one or two characters does not search. Any other length restarts from page 0
                // with searchActive set.
                timer.schedule(new TimerTask() {
                                   public void run() {
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               // The work runs on the UI thread, so the lists and
                                               // counters below are changed only from that thread,
                                               // the same thread onPostExecute runs on.
                                               searchQuery = editable.toString();
                                               if (searchQuery.length() > 0 && searchQuery.length() < 3) {
                                                   searchActive = false;
                                               } else {
                                                   // Clearing placeImages first makes the next result
                                                   // see curSize 0. Bumping fetchGeneration voids any
                                                   // page request still in flight.
                                                   placeImages.clear();
                                                   searchActive = true;
                                                   pageIndex = 0;
                                                   fetchGeneration++;
                                                   new FetchPlacesTask().execute(0);
                                               }
                                           }
                                       });
                                   }
                               },
                        700);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
