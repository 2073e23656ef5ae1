/*
 * Shows one talent portfolio item and lets the viewer like, report or delete it. onCreate looks up
 * the views, shows a shimmer placeholder and starts LoadPortfolioTask with the portfolio_id extra.
 * The task calls fetchPortfolioDetail off the main thread, parses the reply into a TalentPortfolio
 * and hands it to bindPortfolio, which fills the views, wires every click handler and builds the
 * ExoPlayer. Likes and reports go through ApiClient.postJson callbacks, while deletion runs
 * DeletePortfolioTask after a confirmation dialog. The player exists only after bindPortfolio, so
 * the pause, resume and destroy hooks all check it for null.
 */
package com.torletor.firstfate.talent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;
import com.cyvevex.utils.DisplayUtils;

import app.dialog.PortfolioLikeListFragment;
import untils.ApiClient;
import app.http.ResponseData;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.HashMap;

import model2.TalentPortfolio;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;
import view.ProgressWheel;

public class PortfolioDetailActivity extends AppCompatActivity {
    Context context;
    ImageView muteImage;
    LinearLayout contentLayout;
    ShimmerLayout loadingLayout;
    TrackSelector trackSelector;
    DataSource.Factory cacheDataSourceFactory;
    ImageView verifiedImage;
    CircleImageView userImage;
    TextView userNameText;
    TextView timeAgoText;
    ImageView lookieImage;
    PlayerView videoView;
    ImageView reportImage;
    ShineButton likeButton;
    TextView likedScoreText;
    ImageView deleteImage;
    ImageView statusImage;
    TextView countText;
    EmojiTextView titleText;
    TextView categoryText;
    EmojiTextView descriptionText;
    TextView readMoreText;
    TextView locationNameText;
    TextView viewPortfolioText;
    TextView sendMessageText;
    TextView exploreTalentText;
    /**
     * Tracks whether the description is shown at full height; the Read More handler flips it each
     * time it switches between 45dp and wrap_content.
     */
    boolean descriptionExpanded = false;
    /**
     * Mirrors the player volume (true means 0, false means 1) so the mute button knows which way
     * to toggle and which icon to show.
     */
    boolean muted = false;


    /**
     * Id of the item on screen, read from the launching intent in onCreate; the delete, report and
     * like-list calls all use it rather than the id inside the parsed data.
     */
    String portfolioId = "";


    /**
     * Blocking call, run from LoadPortfolioTask.doInBackground rather than the main thread. It
     * sends get_portfolio_detail with the stored member key and returns the server reply
     * re-serialized as JSON text. If the request or parsing throws, objectReceive is still the
     * empty object, so the caller gets "{}" and its getString("result") fails inside its
     * JSONException catch, leaving the shimmer on screen.
     */
    public String fetchPortfolioDetail(String itemId) {
        JSONObject objectSend = new JSONObject();
        JSONObject objectReceive = new JSONObject();
        try {
            SharedPreferences settings = getSharedPreferences(
                    getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
            objectSend.put("method", "get_portfolio_detail");
            objectSend.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            objectSend.put("item_id", itemId);
            // sendRequest returns the raw response body, which is trimmed so surrounding
            // whitespace does not break the JSONObject parse.
            String result = ApiClient.sendRequest(objectSend);
            result = result.trim();
            objectReceive = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectReceive.toString();
    }

    /**
     * Blocking call made by DeletePortfolioTask. The request names the item through the
     * portfolioId field, not through status_id. On any exception it returns "{}", the same as
     * fetchPortfolioDetail.
     */
    public String deletePortfolio(int status_id) {
        JSONObject objectSend = new JSONObject();
        JSONObject objectReceive = new JSONObject();
        try {
            SharedPreferences settings = getSharedPreferences(
                    getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
            objectSend.put("method", "delete_portfolio");
            objectSend.put("post_id", portfolioId);
            objectSend.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            String result = ApiClient.sendRequest(objectSend);
            result = result.trim();
            objectReceive = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objectReceive.toString();
    }

    /**
     * Runs on the main thread from LoadPortfolioTask.onPostExecute once the item has loaded. It
     * swaps the shimmer for the content, fills the text and image views, attaches every click
     * handler that depends on the loaded data, and builds the player and starts playback.
     */
    public void bindPortfolio(TalentPortfolio data) {
        loadingLayout.stopShimmerAnimation();
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // The player is created here rather than in onCreate, so onPause, onResume and onDestroy
        // see null until the first successful load.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        countText.setText(String.valueOf(data.getLikeCount()));
        String description = data.getMessage();
        // The server text carries Java-style escapes and <br> tags; unescaping and turning <br>
        // into newlines gives plain multi-line text for the emoji view. The title below gets the
        // same treatment.
        description = org.apache.commons.text.StringEscapeUtils.unescapeJava(description);
        description = description.replaceAll("<br>", "\n");
        descriptionText.setText(description);
        // LinkifyTransformation marks web, email and phone spans, and LinkMovementMethod makes
        // those spans respond to taps.
        descriptionText.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, context));
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Read More appears only when the description is longer than 20 characters; shorter text
        // keeps whatever visibility the layout gives it.
        if (descriptionText.getText().toString().length() > 20)
            readMoreText.setVisibility(View.VISIBLE);
        readMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing fixes the height at 45dp converted to pixels, and expanding uses
                // wrap_content so the whole text shows. The label and descriptionExpanded change
                // together so the next tap reverses the change.
                boolean isExpand = descriptionExpanded;
                ViewGroup.LayoutParams params = descriptionText.getLayoutParams();
                if (isExpand) {
                    params.height = (int) DisplayUtils.dpToPx(context, 45);
                    descriptionText.setLayoutParams(params);
                    readMoreText.setText("Read More");
                    descriptionExpanded = false;

                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    descriptionText.setLayoutParams(params);
                    readMoreText.setText("Less");
                    descriptionExpanded = true;

                }

            }
        });
        lookieImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortfolioDetailActivity.this, PopUpMainActivity.class);
                // The item list is passed as its toString form under "data"; the media image and
                // the View Portfolio text send the same extra to PopUpMainActivity.
                intent.putExtra("data", data.getItemList().toString());
                startActivity(intent);
            }
        });
        exploreTalentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortfolioDetailActivity.this, TalentDetailActivity.class);
                intent.putExtra("talent_id", data.getTalentId());
                startActivity(intent);
            }
        });
        categoryText.setText(data.getCategory());
        titleText.setText(StringEscapeUtils.unescapeJava(data.getTitle()).replaceAll("<br>", "\n"));
        // The cast holds because context is assigned this activity in onCreate.
        likeButton.init((Activity) context);


        // The initial checked state is set before the listener is attached, so restoring the
        // server's liked flag does not send a like request back.
        if (data.getLiked().equals("1"))
            likeButton.setChecked(true);
        else
            likeButton.setChecked(false);
        likeButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                // Each toggle sends its own request carrying the new checked state; there is no
                // debounce, so quick taps send one request per change.
                setLike(data.getItemId(), checked, data.getUserId());
            }
        });
        userNameText.setText(data.getUserName());

        reportImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showReportMenu(reportImage);
            }
        });
        // An empty location string gets the fixed "Unknown Location" label instead of a blank
        // field.
        if (data.getLocation().equals("")) {
            locationNameText.setText("Unknown Location");
        } else
            locationNameText.setText(data.getLocation());

        sendMessageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OtherProfile.class);
                intent.putExtra("user_id", data.getUserId());
                startActivity(intent);
            }
        });
        // The label shows the localized view_portfolio text followed by the item count in
        // parentheses, for example "View Portfolio (7)" when getItemCount gives 7.
        viewPortfolioText.setText(getResources().getString(R.string.view_portfolio) + " (" + data.getItemCount() + ")");
        viewPortfolioText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortfolioDetailActivity.this, PopUpMainActivity.class);
                intent.putExtra("data", data.getItemList().toString());
                startActivity(intent);
            }
        });
        if (data.getUserImage().equals("")) {
            userImage.setImageResource(R.drawable.profile_default_photo);
        } else {
            GlideHelper.with(this).load(data.getUserImage()).into(userImage);
        }
        if (data.getVerified().equals("1")) {
            verifiedImage.setVisibility(View.VISIBLE);
        } else {
            verifiedImage.setVisibility(View.GONE);
        }

        SharedPreferences settings = getSharedPreferences(
                getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        // The owner check compares the item's user id with the id saved in preferences. For the
        // owner the delete icon is shown and the message link is hidden; for anyone else both keep
        // their layout state.
        String user_id = settings.getString(PrefKeys.userIdPref, "");
        if (data.getUserId().equals(user_id)) {
            deleteImage.setVisibility(View.VISIBLE);
            sendMessageText.setVisibility(View.GONE);
        }
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PortfolioDetailActivity.this);
                // The dialog cannot be cancelled from outside, so only the Delete or Back button
                // closes it. Delete starts DeletePortfolioTask with a dummy 0 argument.
                builder.setMessage(R.string.sure_delete_portfolio)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new DeletePortfolioTask().execute(0);
                                    }
                                }).setNegativeButton(R.string.back,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.setTitle("Delete Portfolio");
                alert.show();
            }
        });
        // likedScoreText shows the like count with a plus sign, for example "+12".
        likedScoreText.setText("+" + data.getLikeCount());
        // countText was given the like count earlier in this method; this later call replaces it
        // with the view count.
        countText.setText(data.getViewCount());
        timeAgoText.setText(data.getTimeAgo());
        likedScoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any dialog already shown under the tag "dialog" is removed in the same
                // transaction, so repeated taps do not stack like lists. addToBackStack lets the
                // back button pop the transaction and dismiss the dialog.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                PortfolioLikeListFragment newFragment = PortfolioLikeListFragment.newInstance(portfolioId);
                newFragment.show(ft, "dialog");
            }
        });
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortfolioDetailActivity.this, TalentUserProfile.class);
                intent.putExtra("user_id", data.getUserId());
                startActivity(intent);
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PortfolioDetailActivity.this, TalentUserProfile.class);
                intent.putExtra("user_id", data.getUserId());
                startActivity(intent);
            }
        });
        // onVideoSizeChanged fits the player to the screen width with a height from the video's
        // aspect ratio, clamped by the size rules below.
        player.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The values are copied into locals under clearer names for the height
                // calculation.
                final int videoWidth = width;
                final int userHeight = height;
                int maxVideoWidth = context.getResources().getDisplayMetrics().widthPixels;
                int maxVideoHeight = 0;

                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = maxVideoWidth;
                // Both branches compute the same height: screen width times video height divided
                // by video width. For a 1080px screen and a 1280x720 video that gives
                // 1080*720/1280 = 607px, which the 300dp minimum then raises, to 900px at density
                // 3.
                if (maxVideoWidth > videoWidth) {
                    maxVideoHeight = (maxVideoWidth * userHeight) / videoWidth;
                } else {
                    maxVideoHeight = (maxVideoWidth * userHeight) / videoWidth;

                }
                params.height = maxVideoHeight;
                // Keep the player at least 300dp tall; very tall videos get a fixed 400dp
                if (params.height < ApiClient.dpToPx(context, 300))
                    params.height = ApiClient.dpToPx(context, 300);
                // Portrait-like videos, taller than 1.26 times their width, ignore the computed
                // height and use a fixed 400dp. A 720x1280 video qualifies because 1280 > 907.
                if (userHeight > (int) (1.26 * videoWidth)) {
                    ViewGroup.LayoutParams params2 = videoView.getLayoutParams();
                    params2.height = ApiClient.dpToPx(context, 400);
                    videoView.setLayoutParams(params2);
                } else
                    videoView.setLayoutParams(params);
            }
        });
        muteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute button changes both the player volume and its own background icon, and
                // muted keeps the two in step for the next tap.
                if (muted) {
                    player.setVolume(1f);
                    muted = false;
                    muteImage.setBackground(ContextCompat.getDrawable(context, R.drawable.unmute));


                } else {
                    player.setVolume(0f);
                    muteImage.setBackground(ContextCompat.getDrawable(context, R.drawable.mute));
                    muted = true;
                }
            }
        });
        // The filename decides the media type: any URL containing ".mp4" plays in the video view
        // through the cache-backed source, and anything else loads as an image with Glide. The
        // view not in use is hidden.
        String mediaUrl = data.getFilename();
        if (mediaUrl.contains(".mp4")) {
            videoView.setPlayer(player);
            // cacheDataSourceFactory was built in onCreate, so video bytes are fetched through the
            // local cache wrapper rather than straight from the network.
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(data.getFilename()));
            player.prepare(videoSource);
            player.setVolume(1f);
            // Playback starts unmuted each time an item binds, whatever the muted flag holds.
            player.setPlayWhenReady(true);
            videoView.setVisibility(View.VISIBLE);
            lookieImage.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            lookieImage.setVisibility(View.VISIBLE);
            GlideHelper.with(context).load(mediaUrl).into(lookieImage);
        }

    }

    /**
     * Loads the item for onCreate. doInBackground takes the portfolio id as its only parameter,
     * and onPostExecute runs on the main thread, where views can be touched.
     */
    class LoadPortfolioTask extends AsyncTask<String, Void, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchPortfolioDetail(params[0]);
        }

        @Override
        protected void onPostExecute(String outputString) {
            super.onPostExecute(outputString);
            // A screen already destroyed would get a player that nothing releases.
            if (isDestroyed()) return;
            try {
                JSONObject resultObj = new JSONObject(outputString);
                String result = resultObj.getString("result");

                // The reply must have result "OK" and a "portfolio_list" object, which the
                // TalentPortfolio constructor parses. Every other result shows the server's
                // message in a snackbar. A reply with no "result" key throws JSONException and is
                // only logged.
                if (result.equalsIgnoreCase("OK")) {
                    JSONObject dataObj = resultObj.getJSONObject("portfolio_list");
                    TalentPortfolio data = new TalentPortfolio(dataObj);
                    bindPortfolio(data);
                } else {
                    if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(context, resultObj
                                .getString("message"));
                    } else {
                        SnackbarHelper.showMessage(context, resultObj
                                .getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built in bindPortfolio and released and cleared in onDestroy. It stays null until a load
     * succeeds, so every use outside bindPortfolio checks it first.
     */
    SimpleExoPlayer player;


    /**
     * Deletes the current item. The Integer argument is passed through to deletePortfolio, which
     * sends portfolioId instead.
     */
    class DeletePortfolioTask extends AsyncTask<Integer, Void, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return deletePortfolio(params[0]);
        }

        @Override
        protected void onPostExecute(String outputString) {
            super.onPostExecute(outputString);
            try {
                JSONObject resultObj = new JSONObject(outputString);
                String result = resultObj.getString("result");

                if (result.equalsIgnoreCase("OK")) {
                    // After a successful delete the app-wide HTTP cache is cleared, so screens
                    // reading cached responses fetch fresh data that no longer includes this item,
                    // and then this screen closes.
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(PortfolioDetailActivity.this, resultObj.getString("message"));
                    finish();
                } else {
                    if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(PortfolioDetailActivity.this, resultObj
                                .getString("message"));
                    } else {
                        SnackbarHelper.showMessage(PortfolioDetailActivity.this, resultObj
                                .getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Sends a like or unlike asynchronously, with is_like set to "1" or "0", and the ApiClient
     * callback handles the reply. The like button stays in its toggled state even if the server
     * rejects the change.
     */
    public void setLike(final String statusId, boolean isLike, String modelId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "set_like_portfolio");
        SharedPreferences settings = getSharedPreferences(
                getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        params.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
        params.put("item_id", statusId);
        params.put("user_id", modelId);
        params.put("is_like", isLike ? "1" : "0");
        ApiClient.postJson("https://www.app-server.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                try {
                    JSONObject jsonResult = new JSONObject(responseData.getData());
                    // An "OK" reply needs no further work because the button already shows the new
                    // state. Any other result shows the server message, and parse failures show
                    // the generic network error.
                    if (jsonResult.getString("result").equalsIgnoreCase("OK")) {

                    } else {
                        if (jsonResult.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(context, jsonResult
                                    .getString("message"));

                        } else {
                            SnackbarHelper.showMessage(context, jsonResult
                                    .getString("message"));
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    SnackbarHelper.showMessage(context, getString(R.string.network_error));
                }

            }
        });

    }

    /**
     * Reports the current item under a numeric category from 1 to 5 chosen in the report menu. On
     * "OK" the screen closes. Other results show the server message, and exceptions show the
     * network error string.
     */
    public void reportPortfolio(final int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "portfolio_report_post");
        SharedPreferences settings = getSharedPreferences(
                getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
        params.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
        params.put("item_id", portfolioId);
        params.put("category", String.valueOf(status));
        ApiClient.postJson("https://www.app-server.example/api/main", params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                try {
                    JSONObject jsonResult = new JSONObject(responseData.getData());
                    if (jsonResult.getString("result").equalsIgnoreCase("OK")) {
                        finish();
                    } else {
                        if (jsonResult.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(context, jsonResult
                                    .getString("message"));

                        } else {
                            SnackbarHelper.showMessage(context, jsonResult
                                    .getString("message"));
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    SnackbarHelper.showMessage(context, context.getString(R.string.network_error));
                }

            }
        });

    }

    @SuppressLint("ResourceType")
    void showReportMenu(View view) {

        // The popup is anchored to the view passed in, which is the report icon, and its entries
        // come from menu_report.
        PopupMenu popup = new PopupMenu(context, view);

        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.menu_report, popup.getMenu());

        popup.setOnMenuItemClickListener(new ReportMenuListener());

        popup.show();

    }

    class ReportMenuListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // The first four menu ids map to categories 1 to 4. Any other id still sends category
            // 5 but returns false, telling PopupMenu the click was not consumed.
            switch (item.getItemId()) {
                case R.id.reportfirst:
                    reportPortfolio(1);
                    return true;

                case R.id.reportsecond:
                    reportPortfolio(2);
                    return true;
                case R.id.reportthird:
                    reportPortfolio(3);
                    return true;
                case R.id.reportfourth:
                    reportPortfolio(4);
                    return true;
                default:
                    reportPortfolio(5);
                    return false;

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, and context is assigned
        // before any listener or task can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_portfolio_item_activity);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        // The same track selector goes to the player created later in bindPortfolio.
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        context = this;
        contentLayout = (LinearLayout) findViewById(R.id.maintop);
        // Content stays hidden behind the running shimmer until bindPortfolio swaps them. If
        // loading fails, the shimmer keeps running.
        contentLayout.setVisibility(View.GONE);
        loadingLayout = (ShimmerLayout) findViewById(R.id.shimmer_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startShimmerAnimation();
        // The cache-backed data source factory is built once here and reused when bindPortfolio
        // prepares a video; the two limits are given in bytes.
        cacheDataSourceFactory = new CacheDataSourceFactory(this, 100 * 1024 * 1024, 8 * 1024 * 1024);
        verifiedImage = (ImageView) findViewById(R.id.verifiedImage);
        userImage = (CircleImageView) findViewById(R.id.userImageView);
        userNameText = (TextView) findViewById(R.id.userNameTextView);
        timeAgoText = (TextView) findViewById(R.id.timeAgoTextView);
        RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.lay_body);
        lookieImage = (ImageView) findViewById(R.id.lookieImageView);
        videoView = (PlayerView) findViewById(R.id.videoview);
        ProgressWheel wheel = (ProgressWheel) findViewById(R.id.progressWheel);
        muteImage = findViewById(R.id.imageView13);
        LinearLayout statusBodyLayout = (LinearLayout) findViewById(R.id.statusbody);
        locationNameText = (TextView) findViewById(R.id.locationNameTextView);
        reportImage = (ImageView) findViewById(R.id.reportImageView);
        likeButton = (ShineButton) findViewById(R.id.likeStatusImageView);
        likedScoreText = (TextView) findViewById(R.id.likedScoreTextView);
        deleteImage = (ImageView) findViewById(R.id.imageView7);
        statusImage = (ImageView) findViewById(R.id.statusImageView);
        countText = (TextView) findViewById(R.id.countTextView);
        titleText = (EmojiTextView) findViewById(R.id.titleTextView);
        categoryText = (TextView) findViewById(R.id.categoryTextView);
        descriptionText = (EmojiTextView) findViewById(R.id.descriptionTextView);
        readMoreText = (TextView) findViewById(R.id.readMoreTextView);
        TextView decsTextview2 = (TextView) findViewById(R.id.loadMoreTextView);
        viewPortfolioText = (TextView) findViewById(R.id.viewPortfolio);
        sendMessageText = (TextView) findViewById(R.id.send_message);
        exploreTalentText = (TextView) findViewById(R.id.explore_talent);

        // The launching intent must carry extras with a "portfolio_id" string; without extras
        // getExtras returns null and this line throws. The id is stored in portfolioId before the
        // load starts so the delete, report and like-list calls can use it.
        portfolioId = this.getIntent().getExtras().getString("portfolio_id");
        new LoadPortfolioTask().execute(portfolioId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is stopped and released to free its decoder and network resources, then set
        // to null so later lifecycle calls skip it.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing only clears play-when-ready and keeps the prepared media, so onResume can
            // continue from the same position without reloading.
            player.setPlayWhenReady(false);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always restarts playback if a player exists, even for an item that shows an
        // image instead of a video.
        if (player != null)
            player.setPlayWhenReady(true);

    }


}
