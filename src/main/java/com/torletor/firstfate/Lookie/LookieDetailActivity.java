/*
 * Shows one post in detail (author, media, like and view counts, description and a paged comment
 * list) and lets the viewer like, report, delete, comment on it and play its media. onCreate finds
 * the views and attaches listeners. onResume then either binds the Post passed in the intent or,
 * when an item_id was given, fetches the post with loadLookie, which replaces lookieInfo, resets
 * paging, loads comments, rebinds and records a view. Each server callback reads a "result" of OK
 * or ERR, updates lookieInfo and calls bindViews again. Comment paging is shared by the static
 * pageNumber, the loaded and loading flags and onScroll, which asks for the next page once the
 * last row is on screen.
 */
package com.torletor.firstfate.Lookie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.PhotoViewActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;
import com.cyvevex.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.LookieLikeListFragment;
import untils.ApiClient;
import app.http.ResponseData;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;
import view.ProgressWheel;
import view.URLMediaPlayerActivity;
import view.WheelView;

public class LookieDetailActivity extends BaseActivity implements OnScrollListener {
    CircleImageView userImageView; // User Image View

    TextView userNameTextView; // User Name Text View

    TextView timeAgoTextView; // Time Ago Text view

    TextView locationNameTextView; // Location Name Text View

    LinearLayout writeCommentLayout; // Write Comment Layout

    ListView commentListView; // Comment List View

    LookieCommentAdapter commentAdapter; // Adapter of ListView

    /**
     * Source of every value bindViews shows. It is replaced by loadLookie, and toggleLike and
     * recordView change it in place before rebinding.
     */
    Post lookieInfo; // Lookie Info Object

    TextView likedScoreTextView, countTextView, loadMoreTextView, readMoreTextView; // Number of likes, number of views, load more, read more / less
    EmojiTextView descriptionTextView; // Description load from json
    /**
     * Backing list handed to the adapter by setComments. It is replaced by a new list when page 1
     * arrives, appended to for later pages, and shrunk by deleteComment.
     */
    private ArrayList<LookieCommentData> comments = new ArrayList<LookieCommentData>(); // Comment List in array list type
    /**
     * One-based reason number sent as report_category. showReportDialog overwrites it just before
     * reportPost runs.
     */
    String reportCategory = "1"; // Report category of post

    ImageView lookieImageView, liveImageView, reportImageView, likedImageView, statusImageView; // Lookie Image View, Live or Waiting buddy image view
    VideoView lookieVideoView; // Lookie Video View
    ProgressWheel progressWheel; // Progress Wheel View
    ImageButton playImageButton; // Play Video or Audio
    MediaController mediaController;
    ImageView deleteImageView;
    /**
     * Used only when the post is shown as a picture; the video preview and the avatar load without
     * these options.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = getImageOptions();


    /**
     * True while onScroll waits for the list to grow to scrollMark before advancing the page
     * counter. Starting true lets the first scroll event after a load advance it.
     */
    protected boolean loading = true;
    /**
     * Cleared when a comment request starts and set only by an OK reply, so onScroll does nothing
     * while a page is in flight or after a failed one.
     */
    protected boolean loaded = false;
    /**
     * Item count recorded the last time pageNumber advanced; the counter advances again only once
     * totalItemCount is at least this.
     */
    private int scrollMark = 0;
    /**
     * Extra rows of slack before the end. At 0 the next page is requested only when the last row
     * is visible.
     */
    private int scrollOffset = 0;
    /**
     * Static, so every instance of this screen shares it. The loadComments callback reads this
     * field, not its own parameter, to choose between replacing and appending.
     */
    public static int pageNumber;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private SwipeRefreshLayout refreshLayout; // SwipeRefreshLayout
    /**
     * Taken from the "item_id" extra. When it is null or empty, the intent's Post is shown and
     * bindViews fills this field from it.
     */
    String itemId = "";
    /**
     * Tracks whether the description currently shows at full height or clipped to 45dp.
     */
    boolean descriptionExpanded = false;

    // Delete Comment
    public void deleteComment(String commentId, String postId, LookieCommentData comment) {
        // The request goes into the inherited requestJson and is sent by the inherited
        // sendRequest. The post id comes from itemId, not from the postId argument.
        requestJson = new JSONObject();
        try {
            SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("method", "delete_lookie_comment");
            requestJson.put("lookie_id", itemId);
            requestJson.put("id", commentId);
            // The member key is read from the preferences file named after the app; an absent key
            // is sent as an empty string.
            requestJson.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
            sendRequest();
            // The comment is removed locally right after sending, with no reply read, so the list
            // changes whatever the server decides.
            comments.remove(comment);
            commentAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bind the views with corresponding variable
    public void bindViews() {
        // Runs after every load, like toggle and view record, so all values and click listeners
        // here are set again from the current lookieInfo each time.
        imageLoader.displayImage(lookieInfo.getUserImage(), userImageView);

        // When the screen opened with a Post rather than an id, the post's own id fills itemId.
        // The like list and deleteLookie then have an id to send.
        if(itemId== null || itemId.equals("")){
            itemId = lookieInfo.getId();
        }
        userNameTextView.setText(lookieInfo.getUserName());
        timeAgoTextView.setText(lookieInfo.getTimeAgo());

        // Only "1" counts as live; any other value shows the waiting icon. The like star uses the
        // same "1" test.
        if (lookieInfo.getIsLive().equals("1")) {
            liveImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.live));
        } else {
            liveImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.waiting_icon));
        }
        locationNameTextView.setText(lookieInfo.getLocation());
        if (lookieInfo.getIsLike().equals("1")) {
            likedImageView.setImageDrawable(ContextCompat
                    .getDrawable(this, R.drawable.star_liked));
        } else {
            likedImageView.setImageDrawable(ContextCompat
                    .getDrawable(this, R.drawable.star_icon_25));
        }
        likedScoreTextView.setText(lookieInfo.getLikes());
        statusImageView.setImageDrawable(ContextCompat
                .getDrawable(this, R.drawable.eye_2_512));
        countTextView.setText(lookieInfo.getViewCount());
        // The message is stored with Java escapes and <br> tags. Unescaping and then turning each
        // <br> into a newline means "a<br>b" shows as two lines.
        descriptionTextView.setText(StringEscapeUtils.unescapeJava(lookieInfo.getMessage()).replaceAll("<br>", "\n"));
        // URLs, email addresses and phone numbers become links. LinkMovementMethod is what makes
        // those links respond to taps.
        descriptionTextView.setTransformationMethod(new LinkifyTransformation(
                Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, this));
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A 21-character description shows the toggle and a 20-character one does not. This method
        // only ever makes it visible.
        if (descriptionTextView.getText().toString().length() > 20) {
            readMoreTextView.setVisibility(View.VISIBLE);
        }

        likedScoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any fragment tagged "dialog" is removed first, so only one like list is open at
                // a time. The back stack entry lets Back close it.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                LookieLikeListFragment fragment = LookieLikeListFragment.newInstance(itemId);
                fragment.show(ft, "dialog");
            }
        });

        // Gives the adapter the current list object, which loadComments may have replaced since
        // the last bind.
        commentAdapter.setComments(comments);
        commentAdapter.notifyDataSetChanged();
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        String userId = sp.getString(PrefKeys.userIdPref, "");
        // The delete icon appears only when the stored user id matches the post author's id. A
        // missing stored id compares as "".
        if (userId.equals(lookieInfo.getUserId())) {
            deleteImageView.setVisibility(View.VISIBLE);
        } else {
            deleteImageView.setVisibility(View.GONE);
        }
        deleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LookieDetailActivity.this);
                builder.setMessage("Are you sure, you want to delete this Lookie? You cannot restore it later .").setCancelable(false)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletion runs in DeleteLookieTask because deleteLookie makes a
                                // blocking request.
                                new DeleteLookieTask().execute(0);
                            }
                        }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setTitle("Delete Lookie");
                alert.show();
            }
        });

        // These views were already found in onCreate; looking them up again returns the same views
        // from the current layout.
        lookieImageView = (ImageView) findViewById(R.id.lookieImageView);
        lookieVideoView = (VideoView) findViewById(R.id.lookieVideoView);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        playImageButton = (ImageButton) findViewById(R.id.playImageButton);

        // Render View
        if (lookieInfo.getUploadType().equals("video")) {
            lookieVideoView.setVisibility(View.GONE);
            lookieImageView.setVisibility(View.VISIBLE);
            // A video first shows its preview image (getPreFilename). The real file is loaded only
            // when play is tapped.
            imageLoader.displayImage(lookieInfo.getPreFilename(), lookieImageView);
            playImageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_play_video));
            // This is checked on every rebind, so a rebind during playback keeps the wheel showing
            // instead of the play button.
            if (lookieVideoView.isPlaying()) {
                playImageButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                playImageButton.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
            // A new controller is made and anchored to the video view on each bind.
            mediaController = new MediaController(this);
            mediaController.setAnchorView(lookieVideoView);
            lookieVideoView.setMediaController(mediaController);
            playImageButton.setOnClickListener(new OnClickListener() {

                // Tapping swaps the preview for the video view. If playback is running it is
                // stopped; otherwise the file is loaded and the wheel shows until it is prepared.
                public void onClick(View v) {

                    lookieVideoView.setVisibility(View.VISIBLE);
                    lookieImageView.setVisibility(View.GONE);
                    playImageButton.setVisibility(View.GONE);
                    if (lookieVideoView.isPlaying()) {
                        lookieVideoView.stopPlayback();
                        playImageButton.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        lookieVideoView.setVideoPath(lookieInfo.getFilename());
                        progressWheel.setVisibility(View.VISIBLE);
                        // Playback starts only once the player is prepared, which is also when the
                        // wheel is hidden.
                        lookieVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {

                                progressWheel.setVisibility(View.GONE);
                                lookieVideoView.requestFocus();
                                lookieVideoView.start();

                            }
                        });
                        // When playback ends, the preview image and play button return so the
                        // video can be replayed.
                        lookieVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playImageButton.setVisibility(View.VISIBLE);
                                lookieImageView.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.GONE);
                            }
                        });
                        // Returning true marks the error as handled, so VideoView does not show
                        // its own error dialog or call the completion listener. The preview and
                        // play button are restored here instead.
                        lookieVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("video", "setOnErrorListener ");
                                progressWheel.setVisibility(View.GONE);
                                playImageButton.setVisibility(View.VISIBLE);
                                lookieImageView.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }
                }
            });
        } else if (lookieInfo.getUploadType().equals("image")
                || !lookieInfo.getUploadType().equals("music") && !lookieInfo.getUploadType().equals("audio")) {
            // Images and any unknown upload type are shown as a picture
            lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(lookieInfo.getFilename(), lookieImageView, displayOptions);
            lookieVideoView.setVisibility(View.GONE);
            playImageButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        } else {
            // Audio and music have no picture of their own, so a fixed background is shown with an
            // audio play button.
            lookieImageView.setVisibility(View.VISIBLE);
            lookieImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.audio_background));
            lookieVideoView.setVisibility(View.GONE);
            playImageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_play));
            playImageButton.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            playImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback happens in URLMediaPlayerActivity, which receives the file URL, an
                    // empty image URL and the post message as its title.
                    Intent mainIntent = new Intent(LookieDetailActivity.this, URLMediaPlayerActivity.class);
                    mainIntent.putExtra("audio_url", lookieInfo.getFilename());
                    mainIntent.putExtra("image_url", "");
                    mainIntent.putExtra("lookie_title", lookieInfo.getMessage());
                    startActivity(mainIntent);
                }
            });
        }
    }

    // Load Lookie Info
    public void loadLookie() {
        // Fetches the post for itemId with the member key. Called from onResume and on
        // pull-to-refresh when an id is known.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "get_lookie_item");
        SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        postData.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
        postData.put("post_id", itemId);
        showProgress();
        ApiClient.postJson("https://www.lookie-app.example/ff/main", postData, new ApiClient.ResponseCallback() {

            @Override
            public void onResponse(ResponseData data) {

                // The refresh spinner, progress and refreshing flag are cleared before parsing, so
                // they reset whatever the result.
                refreshLayout.setRefreshing(false);
                hideProgress();
                refreshing = false;

                try {
                    JSONObject response = new JSONObject(data.getData());
                    String result = response.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        JSONObject postItem = response.getJSONObject("post_item");
                        // The parsed post replaces lookieInfo; the comment load, bind and view
                        // record that follow all read from it.
                        lookieInfo = new Post(postItem);
                        // Comments reload from page 1, so the list is replaced.
                        pageNumber = 1;
                        loadComments(1);
                        // recordView's OK reply increments the view count and binds a second time.
                        bindViews();
                        recordView();
                    } else if (result.equalsIgnoreCase("ERR")) {
                        // The screen cannot show anything without the post, so ERR or any other
                        // result shows the server message and closes the activity.
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                        finish();
                    } else {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                        finish();
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or lacks "result" or "post_item", lands here and
                    // also closes the screen.
                    e.printStackTrace();
                    SnackbarHelper.showMessage(LookieDetailActivity.this, getString(R.string.network_error));
                    finish();
                }

            }
        });
    }

    // Delete Lookie
    public String deleteLookie(int input) {
        // This starts as an empty object, so any failure returns "{}". onPostExecute then cannot
        // read "result" and shows the network error.
        JSONObject response = new JSONObject();
        // Asks the server to delete the post identified by itemId for this member.
        JSONObject requestObject = new JSONObject();
        try {
            SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestObject.put("method", "delete_lookie");
            requestObject.put("lookie_id", itemId);
            requestObject.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
            // ApiClient.sendRequest blocks until the reply arrives, which is why this runs inside
            // doInBackground.
            String responseText = ApiClient.sendRequest(requestObject);
            // Whitespace around the reply is trimmed before parsing, so stray leading or trailing
            // newlines still parse.
            responseText = responseText.trim();
            response = new JSONObject(responseText);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned as text and parsed again in onPostExecute on the UI thread.
        return response.toString();
    }

    // Show the report dialog
    public void showReportDialog() {
        // Bottom sheet with a wheel of four report reasons and cancel and done buttons.
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.property_picker_dialog);
        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.main_wv_center);
        TextView cancelBtnTextView = (TextView) dialog.findViewById(R.id.cancelBtnTextView);
        TextView doneBtnTextView = (TextView) dialog.findViewById(R.id.doneBtnTextView);

        List<String> reasons = new ArrayList<String>();
        reasons.add("I don't like this photo");
        reasons.add("This photo is spam or scam");
        reasons.add("This photo puts people at risk");
        reasons.add("This photo shouldn't be on BlueMeadow");
        wheelView.setOffset(1);
        wheelView.setItems(reasons);

        cancelBtnTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        doneBtnTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel index plus one becomes the category, so the first reason sends "1" and
                // the fourth sends "4".
                reportCategory = String.valueOf(wheelView.getSeletedIndex() + 1);
                reportPost();
                dialog.dismiss();
            }
        });

        // The window attributes are set before show: bottom gravity, full width and content
        // height, with the shared dialog animation.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        dialog.show();
    }

    // Toggle the like status for lookie
    public void toggleLike() {
        // Sends the opposite of the current like state: "1" in lookieInfo sends is_like "0",
        // anything else sends "1".
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "set_like_lookie");
        SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        postData.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
        postData.put("lookie_id", lookieInfo.getId());
        if (lookieInfo.getIsLike().equals("1")) {
            postData.put("is_like", "0");
        } else {
            postData.put("is_like", "1");
        }
        showProgress();
        ApiClient.postJson("https://www.lookie-app.example/ff/main", postData, new ApiClient.ResponseCallback() {

            @Override
            public void onResponse(ResponseData data) {

                hideProgress();
                try {
                    JSONObject response = new JSONObject(data.getData());
                    String result = response.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        // Only an OK reply flips the state locally. For example, liked with "5"
                        // likes becomes not liked with "4". A count that is not a number throws,
                        // and the catch shows the network error.
                        if (lookieInfo.getIsLike().equals("1")) {
                            lookieInfo.setIsLike("0");
                            lookieInfo.setLikes(String.valueOf(Integer.parseInt(lookieInfo.getLikes()) - 1));
                        } else {
                            lookieInfo.setIsLike("1");
                            lookieInfo.setLikes(String.valueOf(Integer.parseInt(lookieInfo.getLikes()) + 1));
                        }
                        bindViews();
                    } else if (result.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(LookieDetailActivity.this, getString(R.string.network_error));
                }

            }
        });
    }

    /**
     * Sends a report with the category chosen in showReportDialog. Every outcome only shows a
     * message, since nothing on screen changes.
     */
    public void reportPost() {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "lookie_report_post");
        SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        postData.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
        postData.put("post_id", lookieInfo.getId());
        postData.put("report_category", reportCategory);
        showProgress();
        ApiClient.postJson("https://www.lookie-app.example/ff/main", postData, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                hideProgress();
                try {
                    JSONObject response = new JSONObject(data.getData());
                    String result = response.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    } else if (result.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(LookieDetailActivity.this, getString(R.string.network_error));
                }

            }
        });
    }

    /**
     * Records one view of the post for this member. It is called after each full load and on
     * resume when no id is known.
     */
    public void recordView() {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "set_view_lookie");
        SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        postData.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
        postData.put("lookie_id", lookieInfo.getId());

        showProgress();
        ApiClient.postJson("https://www.lookie-app.example/ff/main", postData, new ApiClient.ResponseCallback() {

            @Override
            public void onResponse(ResponseData data) {
                hideProgress();
                try {
                    JSONObject response = new JSONObject(data.getData());
                    String result = response.getString("result");

                    if (result.equalsIgnoreCase("OK")) {
                        // On OK the count is raised locally, for example "12" to "13", and the
                        // screen rebinds; the post is not fetched again.
                        lookieInfo.setViewCount(String.valueOf(Integer.parseInt(lookieInfo.getViewCount()) + 1));
                        bindViews();
                    } else if (result.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(LookieDetailActivity.this, getString(R.string.network_error));
                }

            }
        });
    }

    // Async Task for Delete Lookie
    class DeleteLookieTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // The single integer argument is passed through to deleteLookie.
            return deleteLookie(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // When the request failed, deleteLookie returns "{}". getString("result") then
                // throws JSONException, which shows the network error.
                JSONObject response = new JSONObject(result);
                if (response.getString("result").equalsIgnoreCase("OK")) {
                    // After a successful delete, MyApp.httpCache is emptied and the screen closes.
                    MyApp.httpCache.evictAll();
                    finish();
                } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                } else {
                    SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(LookieDetailActivity.this, getString(R.string.network_error));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    // Load Comments for lookie
    public void loadComments(int pageNumber) {
        // Requests one page of 10 comments ("page_num") for the page given.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "get_lookie_comment_list");
        SharedPreferences pre = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        postData.put("memberKey", pre.getString(PrefKeys.memberKeyPref, ""));
        postData.put("post_id", lookieInfo.getId());
        postData.put("page", String.valueOf(pageNumber));
        postData.put("page_num", "10");
        // Clearing loaded pauses onScroll until this page's OK reply arrives.
        loaded = false;

        // The progress overlay shows only for resume and pull-to-refresh loads, not for pages
        // fetched by scrolling.
        if (refreshing) {
            showProgress();
        }

        ApiClient.postJson("https://www.lookie-app.example/ff/main", postData, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData data) {
                refreshLayout.setRefreshing(false);
                hideProgress();
                refreshing = false;
                try {
                    JSONObject response = new JSONObject(data.getData());
                    String result = response.getString("result");
                    if (result.equalsIgnoreCase("OK")) {
                        loaded = true;
                        // The static counter decides whether to replace or append: page 1 starts a
                        // new list and later pages add to the current one.
                        if (LookieDetailActivity.pageNumber == 1) {
                            comments = new ArrayList<LookieCommentData>();
                        }
                        JSONArray jArrayComments = response.getJSONArray("comment_item_list");
                        for (int i = 0; i < jArrayComments.length(); i++) {
                            JSONObject commentInfo = (JSONObject) jArrayComments.get(i);
                            LookieCommentData comment = new LookieCommentData(commentInfo);
                            comments.add(comment);
                        }
                        // An empty page steps the counter back, undoing onScroll's advance. For
                        // example, page 3 returning nothing leaves pageNumber at 2, and the next
                        // advance asks for 3 again.
                        if (jArrayComments.length() <= 0) {
                            LookieDetailActivity.pageNumber--;
                        }

                        // The adapter is updated through runOnUiThread, which runs the update on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentAdapter.setComments(comments);
                                commentAdapter.notifyDataSetChanged();
                            }
                        });
                    } else if (result.equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(LookieDetailActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed parse also steps the counter back, so the same page is asked for
                    // again. An ERR reply does not step it back.
                    LookieDetailActivity.pageNumber--;
                }

            }
        });
    }

    // Show Comment Pop Up
    public void showCommentPopup(String comment) {
        // Centered dialog showing one comment in full, unescaped and with <br> turned into
        // newlines the same way as the description.
        final Dialog operationDialog = new Dialog(this, R.style.DialogTheme);
        operationDialog.setContentView(R.layout.comment_popup);
        EmojiTextView commentTextView = (EmojiTextView) operationDialog.findViewById(R.id.commentTextView);
        commentTextView.setText(StringEscapeUtils.unescapeJava(comment).replaceAll("<br>", "\n"));
        TextView closeTextView = (TextView) operationDialog.findViewById(R.id.closeTextView);
        closeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                operationDialog.dismiss();
            }

        });
        operationDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        operationDialog.setCancelable(true);
        operationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        operationDialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        operationDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        operationDialog.show();
    }

    // Show Location Pop Up
    public void showLocationPopup(String location) {
        // Centered dialog showing the full location text; it closes by tapping outside or pressing
        // Back.
        final Dialog operationDialog = new Dialog(this, R.style.DialogTheme);
        operationDialog.setContentView(R.layout.location_popup);
        TextView locationTextView = (TextView) operationDialog.findViewById(R.id.locationTextView);
        locationTextView.setText(location);
        operationDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        operationDialog.setCancelable(true);
        operationDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        operationDialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        operationDialog.getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        operationDialog.show();
    }

    // Listener For OnBackPressedEvent
    @Override
    public void onBackPressed() {
        // Broadcasts the "updated list" action before closing, so a receiver registered for it can
        // refresh after likes, views or comments change here.
        Intent returnIntent = new Intent();
        returnIntent.setAction("updated list");
        sendBroadcast(returnIntent);
        finish();
    }

    //Activity Event Handler
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_detail);
        // Either extra may be absent. With an item_id the post is fetched in onResume; without
        // one, the serialized Post is shown as passed.
        itemId = getIntent().getStringExtra("item_id");
        lookieInfo = (Post) getIntent().getSerializableExtra("detailInfo");
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Swipe Refresh Layout
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        // Pull-to-refresh follows the same split as onResume. With no id it reloads comments from
        // page 1 and rebinds the existing post; with an id it reloads the whole post.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refreshing = true;
                if(itemId== null || itemId.equals("")) {
                    pageNumber = 1;
                    loadComments(1);
                    bindViews();
                }else{
                    loadLookie();
                }
            }
        });


        userImageView = (CircleImageView) findViewById(R.id.userImageView);
        userImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(LookieDetailActivity.this, OtherProfile.class);
                mainIntent.putExtra("user_id", lookieInfo.getUserId());
                startActivity(mainIntent);
            }
        });
        lookieImageView = (ImageView) findViewById(R.id.lookieImageView);
        lookieVideoView = (VideoView) findViewById(R.id.lookieVideoView);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        playImageButton = (ImageButton) findViewById(R.id.playImageButton);
        // The delete icon stays hidden or shown according to bindViews' author check.
        deleteImageView = (ImageView) findViewById(R.id.imageView7);

        liveImageView = (ImageView) findViewById(R.id.liveImageView);
        reportImageView = (ImageView) findViewById(R.id.reportImageView);
        likedImageView = (ImageView) findViewById(R.id.likedImageView);

        statusImageView = (ImageView) findViewById(R.id.statusImageView);

        // Tapping the media image opens the full-screen viewer on the post's file URL, whatever
        // the upload type.
        lookieImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(LookieDetailActivity.this, PhotoViewActivity.class);
                mainIntent.putExtra("imgUrl", lookieInfo.getFilename());
                startActivity(mainIntent);
            }
        });

        // The eye icon opens the list of viewers for this post.
        statusImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(LookieDetailActivity.this, LookieViewdFriendsActivity.class);
                mainIntent.putExtra("lookie_id", lookieInfo.getId());
                startActivity(mainIntent);
            }
        });
        likedImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        reportImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        readMoreTextView = (TextView) findViewById(R.id.readMoreTextView);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);

        timeAgoTextView = (TextView) findViewById(R.id.timeAgoTextView);
        locationNameTextView = (TextView) findViewById(R.id.locationNameTextView);
        locationNameTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPopup(lookieInfo.getLocation());
            }
        });
        likedScoreTextView = (TextView) findViewById(R.id.likedScoreTextView);
        countTextView = (TextView) findViewById(R.id.countTextView);
        descriptionTextView = (EmojiTextView) findViewById(R.id.descriptionTextView);

        loadMoreTextView = (TextView) findViewById(R.id.loadMoreTextView);
        loadMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        readMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between a fixed 45dp height, which clips the text, and wrap content,
                // changing the label to match.
                final ViewGroup.LayoutParams params = descriptionTextView.getLayoutParams();
                if (descriptionExpanded) {
                    params.height = (int) DisplayUtils.dpToPx(LookieDetailActivity.this, 45);
                    descriptionTextView.setLayoutParams(params);
                    readMoreTextView.setText("Read More");
                    descriptionExpanded = false;
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    descriptionTextView.setLayoutParams(params);
                    readMoreTextView.setText("Less");
                    descriptionExpanded = true;
                }
            }
        });

        writeCommentLayout = (LinearLayout) findViewById(R.id.writeCommentLayout);
        writeCommentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment editor for this post. onResume reloads the comments when this
                // screen returns to the front.
                Intent mainIntent = new Intent(LookieDetailActivity.this, LookieAddCommentActivity.class);
                mainIntent.putExtra("item_id", lookieInfo.getId());
                startActivity(mainIntent);
            }
        });
        // The adapter must exist before onResume, because bindViews and loadComments both use it.
        commentAdapter = new LookieCommentAdapter(this);
        commentListView = (ListView) findViewById(R.id.commentListView);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnScrollListener(this);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into comments, and the full text opens in a
                // popup.
                showCommentPopup(comments.get(position).getComment());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting refreshing makes loadComments show progress for this load.
        refreshing = true;
        // Without an id, the page is reset to 1 so the list is replaced. The id path resets it
        // in loadLookie.
        if(itemId== null || itemId.equals("")) {
            pageNumber = 1;
            loadComments(1);
            // With no id there is no fetch, so the intent's Post is bound at once and a view is
            // recorded for it.
            bindViews();
            recordView();
        }else{
            loadLookie();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Does nothing until a page has loaded. Example: 10 rows, 5 visible, first visible 5: the
        // counter advances, 10 − 5 ≤ 5 holds, so the next page is requested and loading is set
        // again.
        if (loaded) {
            if (loading) {
                // Advancing only when the list has reached scrollMark stops several scroll events
                // from advancing the counter more than once for the same list size.
                if (totalItemCount >= scrollMark) {
                    loading = false;
                    scrollMark = totalItemCount;
                    pageNumber++;
                }
            }

            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollOffset)) {
                // Pages are requested only while the counter is nonzero. Repeated step-backs after
                // empty or failed pages can bring it down to 0.
                if (pageNumber != 0) {
                    loadComments(pageNumber);
                }
                loading = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
