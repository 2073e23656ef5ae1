/*
 * Shows a paged, swipeable slider of nearby posts fetched from the server for the post type and
 * coordinates passed in the launching intent, with the active card's details in animated labels
 * beside it. onCreate shows a loading dialog and starts FetchJourneysTask for page 0. fetchPage
 * sends the request on a background thread, and onPostExecute appends each post's fields to eight
 * parallel lists, where index i in every list belongs to the same post. The first non-empty page
 * builds the slider, the labels and the views, which read index 0; later pages only extend the
 * adapter. When the slider settles or a card is clicked, showItem refreshes every label from the
 * lists and, on the last card, requests the next page.
 */
package com.torletor.firstfate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pkmmte.view.CircularImageView;
import com.ramotion.cardslider.CardSliderLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torletor.firstfate.cards.CardAdapter;
import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;
import model2.UserSummary;

public class FriendJourney extends AppCompatActivity {
    private CircularImageView userImage;
    private String postType;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    /**
     * Parallel lists filled by onPostExecute: index i of these lists, of journeyItems and of
     * selfRates all come from the i-th post received across all pages. placeImages also backs the
     * card adapter, so its size is the card count.
     */
    private ArrayList<String> placeImages = new ArrayList<>();
    private ArrayList<String> messages = new ArrayList<>();
    private ArrayList<String> cities = new ArrayList<>();
    private ArrayList<String> placeNames = new ArrayList<>();
    private ArrayList<String> rates = new ArrayList<>();
    private ArrayList<String> times = new ArrayList<>();
    private ArrayList<UserSummary> journeyItems = new ArrayList<>();
    private ArrayList<String> selfRates = new ArrayList<>();
    /**
     * Search coordinates taken from the launching intent, 0 when the extra is absent; they are
     * sent with every page request.
     */
    public double latitude = 0;
    public double longitude = 0;
    /**
     * Zero-based count of pages requested. Zero marks the first load in onPostExecute, and
     * fetchPage sends this value plus one.
     */
    public int pageNumber = 0;
    private CardSliderLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private CardAdapter adapter;

    /**
     * Adapter position whose details the labels currently show. It starts at 0 to match bindViews,
     * and onCardIdle skips a redraw when the active card equals it.
     */
    private int currentPosition;
    /**
     * Pixel x positions for the two country labels: the shown label rests at leftOffset, and the
     * hidden one starts from or leaves to either 0 or cardWidth.
     */
    private int cardWidth;
    private int leftOffset;
    private long labelsAnimationDuration;

    private TextView countryText1;
    private TextView countryText2;
    private TextView usernameText;
    private TextView fullnameText;
    private TextView badgeCountText;
    private TextView journeyCountText;
    private TextView reputationText;

    private TextSwitcher descriptionSwitcher;
    private TextSwitcher temperatureSwitcher;
    private TextSwitcher placeSwitcher;
    private TextSwitcher clockSwitcher;

    private RelativeLayout imageLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout videoProgressLayout;
    private android.widget.VideoView videoView;
    private ImageButton videoButton;

    private RatingBar ratingBar;
    private ImageView reputationImage;
    private ImageView badgeImage;
    private ImageView cityImage;

    /**
     * Prepares the two country labels for cross-fading: the first sits at leftOffset showing the
     * first post's city, and the second waits fully transparent at cardWidth. cities must already
     * hold an entry, which holds because onPostExecute calls this only after a non-empty first
     * page.
     */
    private void initCountryLabels() {
        labelsAnimationDuration = getResources().getInteger(R.integer.labels_animation_duration);
        leftOffset = getResources().getDimensionPixelSize(R.dimen.left_offset);
        cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);

        countryText1 = (TextView) findViewById(R.id.tv_country_1);
        countryText2 = (TextView) findViewById(R.id.tv_country_2);
        countryText1.setX(leftOffset);
        countryText2.setX(cardWidth);
        countryText1.setText(cities.get(0));
        countryText2.setAlpha(0f);
    }

    /**
     * Builds the card adapter over placeImages and sets up the slider's scroll and snap behaviour.
     * The scroll listener calls onCardIdle only once motion stops, so the labels change once per
     * swipe rather than on every frame. The layout manager is read back from the RecyclerView and
     * cast, so the view must already carry a CardSliderLayoutManager.
     */
    private void setupCardSlider() {
        adapter = new CardAdapter(placeImages, placeImages.size(), new CardClickListener());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onCardIdle();
                }
            }
        });
        layoutManager = (CardSliderLayoutManager) recyclerView.getLayoutManager();
        com.ramotion.cardslider.CardSnapHelper snapHelper = new com.ramotion.cardslider.CardSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Finds the detail views and fills them with the first post, index 0 of every list, so each
     * list must be non-empty and selfrate must parse as a float for the rating bar. It ends by
     * hiding the loading dialog, because the first page is now on screen.
     */
    private void bindViews() {
        userImage = (CircularImageView) findViewById(R.id.userimg);
        usernameText = (TextView) findViewById(R.id.text_username);
        fullnameText = (TextView) findViewById(R.id.text_fullname);
        badgeCountText = (TextView) findViewById(R.id.txt_count_badge);
        journeyCountText = (TextView) findViewById(R.id.txt_count_journey);
        reputationText = (TextView) findViewById(R.id.txt_count_rep);

        imageLayout = (RelativeLayout) findViewById(R.id.lay_body_imageview);
        videoLayout = (RelativeLayout) findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout) findViewById(R.id.lay_progress_video);
        videoView = (android.widget.VideoView) findViewById(R.id.videoview_profile);
        videoButton = (ImageButton) findViewById(R.id.lay_user_video_btn);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        reputationImage = (ImageView) findViewById(R.id.image_reputation);
        badgeImage = (ImageView) findViewById(R.id.image_badge);
        cityImage = (ImageView) findViewById(R.id.image_city_wise);

        temperatureSwitcher = (TextSwitcher) findViewById(R.id.ts_temperature);
        // The boolean centres the generated TextViews; only the temperature switcher asks for
        // centring.
        temperatureSwitcher.setFactory(new TextViewFactory(R.style.TemperatureTextView, true));
        temperatureSwitcher.setCurrentText(rates.get(0));

        placeSwitcher = (TextSwitcher) findViewById(R.id.ts_place);
        placeSwitcher.setFactory(new TextViewFactory(R.style.PlaceTextView, false));
        placeSwitcher.setCurrentText(placeNames.get(0));

        ratingBar.setRating(Float.valueOf(selfRates.get(0)));

        clockSwitcher = (TextSwitcher) findViewById(R.id.ts_clock);
        clockSwitcher.setFactory(new TextViewFactory(R.style.ClockTextView, false));
        clockSwitcher.setCurrentText(times.get(0));

        descriptionSwitcher = (TextSwitcher) findViewById(R.id.ts_description);
        descriptionSwitcher.setInAnimation(this, android.R.anim.fade_in);
        descriptionSwitcher.setOutAnimation(this, android.R.anim.fade_out);
        descriptionSwitcher.setFactory(new TextViewFactory(R.style.DescriptionTextView, false));
        descriptionSwitcher.setCurrentText(messages.get(0));

        usernameText.setText("@" + journeyItems.get(0).getUserName());
        fullnameText.setText(journeyItems.get(0).getFullName());
        badgeCountText.setText(journeyItems.get(0).getBadge());
        journeyCountText.setText(journeyItems.get(0).getJourney());
        reputationText.setText(journeyItems.get(0).getReputation());

        setupMedia(0);

        // The avatar, the username and the full name each open OtherProfile for the user of the
        // active card. The active position is reduced modulo the list size, so with 10 posts
        // position 12 maps to index 2.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = layoutManager.getActiveCardPosition();
                int currentItem = adapterPosition % journeyItems.size();

                String friendUserId = journeyItems.get(currentItem).getUserId();
                Intent intent = new Intent(FriendJourney.this, OtherProfile.class);
                intent.putExtra("user_id", friendUserId);
                startActivity(intent);
            }
        });

        usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = layoutManager.getActiveCardPosition();
                int currentItem = adapterPosition % journeyItems.size();

                String friendUserId = journeyItems.get(currentItem).getUserId();
                Intent intent = new Intent(FriendJourney.this, OtherProfile.class);
                intent.putExtra("user_id", friendUserId);
                startActivity(intent);
            }
        });

        fullnameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = layoutManager.getActiveCardPosition();
                int currentItem = adapterPosition % journeyItems.size();

                String friendUserId = journeyItems.get(currentItem).getUserId();
                Intent intent = new Intent(FriendJourney.this, OtherProfile.class);
                intent.putExtra("user_id", friendUserId);
                startActivity(intent);
            }
        });

        // The reputation, badge and city icons only show a snackbar naming the active card's user;
        // they do not navigate.
        reputationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = layoutManager.getActiveCardPosition();
                int currentItem = adapterPosition % journeyItems.size();

                String friendUserId = journeyItems.get(currentItem).getUserId();
                SnackbarHelper.showMessage(FriendJourney.this, " Reputation Score of " + journeyItems.get(adapterPosition % journeyItems.size()).getFullName());
            }
        });

        badgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = layoutManager.getActiveCardPosition();
                int currentItem = adapterPosition % journeyItems.size();

                String friendUserId = journeyItems.get(currentItem).getUserId();
                SnackbarHelper.showMessage(FriendJourney.this, " Number of Badges Earned by " + journeyItems.get(adapterPosition % journeyItems.size()).getFullName());
            }
        });

        cityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = layoutManager.getActiveCardPosition();
                int currentItem = adapterPosition % journeyItems.size();

                String friendUserId = journeyItems.get(currentItem).getUserId();
                SnackbarHelper.showMessage(FriendJourney.this, " Number of TravelCards added by " + journeyItems.get(adapterPosition % journeyItems.size()).getFullName());
            }
        });
        hideLoading();
    }

    /**
     * Runs when scrolling stops. It returns when no card is active, or when showItem has already
     * drawn this card, as after a card click, which calls showItem before its scroll ends.
     */
    private void onCardIdle() {
        int adapterPosition = layoutManager.getActiveCardPosition();
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition == currentPosition) {
            return;
        }
        showItem(adapterPosition);
    }

    /**
     * Redraws every detail label for the card at position and records it as current. Each list is
     * indexed at position modulo its own size to stay in range.
     */
    private void showItem(int position) {
        int animH[] = new int[]{R.anim.slide_in_right, R.anim.slide_out_left};
        int animV[] = new int[]{R.anim.slide_in_top, R.anim.slide_out_bottom};
        // Reaching the last card loads the next page
        if (position == (adapter.getItemCount() - 1)) {
            // The counter rises before the task starts, so fetchPage asks for the next page.
            // onCardIdle's currentPosition check keeps a second idle on the same last card from
            // asking again.
            pageNumber++;
            new FetchJourneysTask().execute(pageNumber);
        }
        // Moving to a lower position reverses both animation pairs: horizontal switchers then
        // slide in from the left and vertical ones from the bottom.
        final boolean left2right = position < currentPosition;
        if (left2right) {
            animH[0] = R.anim.slide_in_left;
            animH[1] = R.anim.slide_out_right;

            animV[0] = R.anim.slide_in_bottom;
            animV[1] = R.anim.slide_out_top;
        }
        animateCountry(cities.get(position % cities.size()), left2right);
        temperatureSwitcher.setInAnimation(this, animH[0]);
        temperatureSwitcher.setOutAnimation(this, animH[1]);
        temperatureSwitcher.setText(rates.get(position % rates.size()));
        placeSwitcher.setInAnimation(this, animV[0]);
        placeSwitcher.setOutAnimation(this, animV[1]);
        placeSwitcher.setText(placeNames.get(position % placeNames.size()));
        clockSwitcher.setInAnimation(this, animV[0]);
        clockSwitcher.setOutAnimation(this, animV[1]);
        clockSwitcher.setText(times.get(position % times.size()));
        usernameText.setText("@" + journeyItems.get(position % journeyItems.size()).getUserName());
        fullnameText.setText(journeyItems.get(position % journeyItems.size()).getFullName());
        badgeCountText.setText(journeyItems.get(position % journeyItems.size()).getBadge());
        journeyCountText.setText(journeyItems.get(position % journeyItems.size()).getJourney());
        reputationText.setText(journeyItems.get(position % journeyItems.size()).getReputation());
        descriptionSwitcher.setText(messages.get(position % messages.size()));
        // Rebinds the media area and its click listeners to this card's user.
        setupMedia(position);
        ratingBar.setRating(Float.valueOf(selfRates.get(position % selfRates.size())));

        // Set only after every label is drawn, so that onCardIdle compares against the card just
        // shown.
        currentPosition = position;
    }

    /**
     * Cross-fades the two country labels. Whichever has the higher alpha counts as visible, and on
     * a tie countryText2 does. The incoming label is placed at one edge, given the new city, and
     * animated to leftOffset at full opacity, while the outgoing one fades out and slides to the
     * other edge. All four animations run together for labelsAnimationDuration.
     */
    private void animateCountry(String city, boolean left2right) {
        final TextView invisibleText;
        final TextView visibleText;
        if (countryText1.getAlpha() > countryText2.getAlpha()) {
            visibleText = countryText1;
            invisibleText = countryText2;
        } else {
            visibleText = countryText2;
            invisibleText = countryText1;
        }
        final int visibleTargetX;
        // Going back, the outgoing label leaves toward cardWidth and the incoming one enters from
        // 0; going forward the sides swap.
        if (left2right) {
            visibleTargetX = cardWidth;
            invisibleText.setX(0);
        } else {
            visibleTargetX = 0;
            invisibleText.setX(cardWidth);
        }
        invisibleText.setText(city);
        final ObjectAnimator iAlpha = ObjectAnimator.ofFloat(invisibleText, "alpha", 1f);
        final ObjectAnimator vAlpha = ObjectAnimator.ofFloat(visibleText, "alpha", 0f);
        final ObjectAnimator iX = ObjectAnimator.ofFloat(invisibleText, "x", leftOffset);
        final ObjectAnimator vX = ObjectAnimator.ofFloat(visibleText, "x", visibleTargetX);
        final AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(iAlpha, vAlpha, iX, vX);
        animSet.setDuration(labelsAnimationDuration);
        animSet.start();
    }

    /**
     * Handles taps on slider cards, ignoring them during a smooth scroll or when no card is
     * active. Tapping the active card opens DetailsActivity with that card's place image. Tapping
     * a card at a higher position scrolls there and updates the labels at once, and tapping one at
     * a lower position does nothing.
     */
    private class CardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            final CardSliderLayoutManager lm = (CardSliderLayoutManager) recyclerView.getLayoutManager();
            if (lm.isSmoothScrolling()) {
                return;
            }
            final int adapterPosition = lm.getActiveCardPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            final int clickedPosition = recyclerView.getChildAdapterPosition(view);
            if (clickedPosition == adapterPosition) {
                final Intent intent = new Intent(FriendJourney.this, DetailsActivity.class);
                intent.putExtra("", placeImages.get(adapterPosition % placeImages.size()));
                // Below Lollipop the activity starts with no shared-element transition; otherwise
                // the card's last child animates into the details screen under the transition name
                // "shared".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent);
                } else {
                    final CardView cardView = (CardView) view;
                    final View sharedView = cardView.getChildAt(cardView.getChildCount() - 1);
                    final ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(FriendJourney.this, sharedView, "shared");
                    startActivity(intent, options.toBundle());
                }
            } else if (clickedPosition > adapterPosition) {
                recyclerView.smoothScrollToPosition(clickedPosition);

                // Called right away rather than waiting for onCardIdle; since it sets
                // currentPosition, the idle callback after this scroll returns early.
                showItem(clickedPosition);
            }
        }
    }

    /**
     * Shows the user media for the post at position. A URL ending in .mp4 switches to the video
     * area with a play button; anything else shows the image area, loading the URL into userImage,
     * or the default photo when the URL is empty. The click listeners are set again on every call,
     * so they capture the current card's URL.
     */
    private void setupMedia(int position) {
        String mediaUrl = journeyItems.get(position % journeyItems.size()).getUserImage();
        if (mediaUrl.endsWith(".mp4")) {
            videoLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);

            videoButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);

            // The play button and the video area share one toggle. While a video plays, a tap
            // stops it and shows the button again; otherwise the tap loads the URL and shows the
            // progress overlay until the player is prepared, then starts playback. The button is
            // hidden first and comes back only on stop.
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoButton.setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        videoView.setVideoURI(Uri.parse(mediaUrl));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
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
                        // On completion playback starts again, so the video loops until tapped.
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                runOnUiThread(new Runnable() {
                                    @Override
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
            // The same toggle as the play button, so a tap anywhere on the video area starts or
            // stops playback.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoButton.setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        videoView.setVideoURI(Uri.parse(mediaUrl));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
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
                                runOnUiThread(new Runnable() {
                                    @Override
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
            // Hiding the progress overlay here keeps one left from an earlier video card off this
            // image card.
            videoProgressLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mediaUrl))
                imageLoader.displayImage(mediaUrl, userImage);
            else
                userImage.setImageResource(R.drawable.profile_default_photo);
        }
    }

    /**
     * Creates the TextViews that each TextSwitcher alternates between, with the given text style
     * and optional centring.
     */
    private class TextViewFactory implements ViewSwitcher.ViewFactory {

        final boolean centered;
        final int textStyle;

        TextViewFactory(int styleId, boolean center) {
            textStyle = styleId;
            centered = center;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View makeView() {
            final TextView textView = new TextView(FriendJourney.this);
            if (centered) {
                textView.setGravity(Gravity.CENTER);
            }
            // Below API 23 setTextAppearance needs a Context; the single-argument form is used
            // from then on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setTextAppearance(FriendJourney.this, textStyle);
            } else {
                textView.setTextAppearance(textStyle);
            }
            return textView;
        }
    }

    /**
     * Loads one page: the page index passed to execute reaches fetchPage on a background thread,
     * and onPostExecute handles the JSON on the main thread, where the lists and views may be
     * touched.
     */
    class FetchJourneysTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return fetchPage(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The response must carry "result", and on "OK" the posts are in "post_item_list";
                // a missing key throws a JSONException, which is caught below.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("post_item_list");
                    if (jsonArray.length() > 0) {
                        // placesCount records the list size before appending, marking where the
                        // new cards begin: 10 existing cards plus 10 new posts give an inserted
                        // range that starts at 10 and holds 10 items.
                        int placesCount = 0;
                        if (!placeImages.isEmpty()) {
                            placesCount = placeImages.size();
                        }
                        // Every field is required; getString throws a JSONException for a missing
                        // one, which ends the loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String itemString = jsonArray.get(i).toString();
                            JSONObject item = new JSONObject(itemString);
                            placeImages.add(item.getString("place_image"));
                            messages.add(item.getString("message"));
                            cities.add(item.getString("city"));
                            placeNames.add(item.getString("place_name"));
                            rates.add(item.getString("rate"));
                            times.add(item.getString("time"));
                            selfRates.add(item.getString("selfrate"));
                            UserSummary userSummary;
                            userSummary = new UserSummary(item);
                            journeyItems.add(userSummary);
                        }
                        // The first page builds the slider before the labels and views, since
                        // bindViews needs layoutManager for its listeners and reads index 0 of the
                        // lists. Later pages only tell the adapter about the appended range and
                        // raise its item count.
                        if (pageNumber == 0) {
                            setupCardSlider();
                            initCountryLabels();
                            bindViews();
                        } else {
                            adapter.notifyItemRangeInserted(placesCount, placeImages.size() - placesCount);
                            adapter.setItemCount(placeImages.size());
                        }
                    } else {
                        // An empty page hides the dialog and shows a message; cards from earlier
                        // pages stay in place.
                        hideLoading();
                        SnackbarHelper.showMessage(FriendJourney.this, "Sorry, Looks like no recent places were added in Map My Journey.");
                    }
                } else {
                    // Both branches show the server's "message" for any result other than OK.
                    if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(FriendJourney.this, jsonObject.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(FriendJourney.this, jsonObject.getString("message"));
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
                SnackbarHelper.showMessage(FriendJourney.this, "Sorry, something went wrong. Please check your connection and try again.");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Runs after every handled outcome so the dialog comes down; hideLoading does nothing
            // when the dialog is already gone.
            hideLoading();
        }
    }

    /**
     * Builds the request for one page and blocks on ApiClient.sendRequest, which is why it is
     * called from doInBackground. The parameter shadows the field of the same name. The member key
     * is read from the app's private preferences.
     */
    public String fetchPage(int pageNumber) {
        JSONObject json = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            SharedPreferences sharedPref = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            json.put("method", "get_nearby_item_list");
            json.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));
            json.put("request_type", postType);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            // The server counts pages from 1, so page 0 here is sent as 1; page_num asks for 10
            // posts per page.
            json.put("page", pageNumber + 1);
            json.put("page_num", 10);
            final String response = ApiClient.sendRequest(json);
            jsonObj = new JSONObject(response.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // jsonObj starts empty, so any failure in the request or parse returns "{}". onPostExecute
        // then fails on the missing "result" key, catches the JSONException, shows a message and
        // hides the dialog.
        return jsonObj.toString();
    }

    /**
     * Shows the dialog once, returning early when it is already up. The custom layout is set after
     * show and replaces the dialog's default content.
     */
    public void showLoading() {
        if (progressDialog.isShowing()) return;
        progressDialog.show();
        progressDialog.setContentView(R.layout.dialog_loading);
    }

    public void hideLoading() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Dismisses the loading dialog so it does not outlive the activity, then finishes the activity
     * after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideLoading();
        finish();
    }

    /**
     * Reads the post type and coordinates from the intent; the extras bundle must be present for
     * the post type. It then creates a loading dialog that touches cannot dismiss and shows it
     * before fetching page 0. The dialog must exist before showLoading, and it stays up until
     * bindViews or onPostExecute hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainer);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        postType = getIntent().getExtras().getString("post_type");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        progressDialog = new ProgressDialog(this, R.style.LoadingDialogTheme);
        progressDialog.setMessage(getString(R.string.t_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        showLoading();
        new FetchJourneysTask().execute(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
