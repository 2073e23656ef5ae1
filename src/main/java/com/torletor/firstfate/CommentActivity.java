/*
 * Shows the comments of one post in a pull-to-refresh list, loads them ten at a time from the
 * server, and lets the user add comments with an emoji keyboard. onCreate reads the post id and
 * caller details from the intent, starts LoadCommentsTask for page zero, and builds the adapter
 * over the shared comments list. When the user scrolls near the end, onScroll counts pages and
 * starts more LoadCommentsTask runs. Pull-to-refresh clears the list and starts again from page
 * zero. The loadEnabled flag gates paging, and currentPage is a static counter shared by every
 * instance of the activity.
 */
package com.torletor.firstfate;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.CommentAdapter;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.profile.HomeFragment;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import java.util.ArrayList;

import model.Comment;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class CommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    ListView commentListView;
    ImageView sendButton;
    EmojiEditText commentInput;
    RelativeLayout loadingLayout;

    CommentAdapter commentAdapter;

    /**
     * Set by onRefresh and cleared when the next LoadCommentsTask finishes; while it is true,
     * onPreExecute keeps the full-screen loading layout hidden because the swipe spinner is
     * already showing.
     */
    Boolean refreshing = false;
    /**
     * Sent as post_id in every list, add and delete request.
     */
    int postId;

    SwipeRefreshLayout swipeRefresh;
    Comment currentComment;
    ProgressDialog progressDialog;

    /**
     * Taken from the "from" extra; when it equals "home", each added comment is also queued into
     * HomeFragment under the row position below.
     */
    String source;
    int position;

    /**
     * Zero-based page index, static and so shared across instances; it is reset to 0 by onCreate,
     * initAdapter, onRefresh and AddCommentTask.
     */
    public static int currentPage = 0;
    /**
     * True means the next growth of the list counts as a new page; false means a page has been
     * counted and is waiting for the end of the list to be reached before it loads.
     */
    protected boolean pageCounted = true;
    /**
     * Gates onScroll; while false, no further page is counted or loaded.
     */
    protected boolean loadEnabled = false;

    /**
     * Largest totalItem seen by onScroll; growth beyond it marks the arrival of a new page.
     */
    private int maxVisibleCount = 0;
    /**
     * Extra rows of slack for the end-of-list test; at 0, a load starts only once the last row is
     * in view.
     */
    private int scrollOffset = 0;

    ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Filled from the "is_mine" extra and handed to the adapter.
     */
    String isMine = "no";

    ViewGroup rootView;
    EmojiPopup emojiPopup;
    RelativeLayout backButton;
    ImageView emojiButton;

    // ================= INIT ADAPTER =================
    private void initAdapter() {
        try {
            commentAdapter = new CommentAdapter(
                    CommentActivity.this,
                    comments,
                    isMine,
                    new CommentAdapter.OnReplyListener() {
                        @Override
                        public void onReply(String username) {
                            // Replying prefills the input with "@", the username and a trailing
                            // space, so the user types straight after the mention.
                            commentInput.setText("@" + username + " ");
                        }
                    }
            );

            commentListView.setAdapter(commentAdapter);

            // onCreate calls this after starting LoadCommentsTask, whose onPreExecute has turned
            // loadEnabled off; this switches paging back on while the first page is still loading,
            // and the empty list gives onScroll nothing to count until rows arrive.
            currentPage = 0;
            loadEnabled = true;

        } catch (Exception e) {
        }
    }

    // ================= EMOJI =================
    private void initEmojiPopup() {

        // The popup is measured against the activity's root view so it can take the soft
        // keyboard's place.
        EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(rootView);

        builder.setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View view) {}
        });

        builder.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {}
        });

        builder.setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                // While the popup is up, the button shows a keyboard icon; the dismiss listener
                // below restores the emoji icon.
                emojiButton.setImageResource(R.drawable.ic_keyboard);
            }
        });

        builder.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int keyboardHeight) {}
        });

        builder.setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });

        builder.setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {}
        });

        // Binds the popup to commentInput so that picked emoji go into that field; the other
        // listeners above do nothing.
        emojiPopup = builder.build(commentInput);
    }

    public void deleteComment(String commentor_user_id, String id, Comment comment) {

        // This fills the inherited requestJson, which is then used by sendRequest.
        requestJson = new JSONObject();
        // Stops onScroll from starting a page load while the delete request runs.
        loadEnabled = false;

        try {
            SharedPreferences prefs =
                    getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            requestJson.put("method", "delete_comment");
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("post_id", postId);
            requestJson.put("comment_id", id);

            sendRequest();

            // The local list changes only if sendRequest returns without throwing. Paging is
            // turned back on afterwards, whether or not the request succeeds.
            comments.remove(comment);
            commentAdapter.notifyDataSetChanged();
            // Clears the shared httpCache held by MyApp, so the change is not hidden behind cached
            // responses.
            MyApp.httpCache.evictAll();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadEnabled = true;
    }

    public void dismissEmojiPopup() {
        emojiPopup.dismiss();
    }

    /**
     * Builds a get_comment_list request on the AsyncTask worker thread and returns the response
     * text as JSON. Because result starts as an empty object, any failure in building, sending or
     * parsing returns "{}".
     */
    public String requestCommentList(int page) {

        JSONObject postObject = new JSONObject();
        JSONObject result = new JSONObject();
        loadEnabled = false;

        try {
            SharedPreferences prefs =
                    getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            postObject.put("method", "get_comment_list");
            postObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            postObject.put("post_id", postId);
            // Pages are zero-based here and one-based on the server, so currentPage 1 asks the
            // server for page 2.
            postObject.put("page", page + 1);
            postObject.put("page_num", "10");

            String jsonData = ApiClient.sendRequest(postObject);
            result = new JSONObject(jsonData.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Sends an add_comment request and returns the response as a JSON string, or "{}" if anything
     * fails.
     */
    public String postComment() {

        JSONObject postObject = new JSONObject();
        JSONObject result = new JSONObject();

        try {
            SharedPreferences prefs =
                    getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            postObject.put("method", "add_comment");
            postObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            postObject.put("post_id", postId);
            // Escapes the text Java-style, so a line break is sent as a backslash followed by n;
            // the local copy in AddCommentTask keeps the raw text.
            postObject.put("comment", StringEscapeUtils.escapeJava(commentInput.getText().toString()));
            postObject.put("hash_tag", "");
            postObject.put("hash_people", "");

            String jsonData = ApiClient.sendRequest(postObject);
            result = new JSONObject(jsonData.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    // ================= ASYNC =================
    class LoadCommentsTask extends AsyncTask<Integer, Void, String> {
        /**
         * LoadCommentsTask fetches one page off the main thread and appends its comments on the
         * main thread; the argument is the zero-based page number.
         */
        @Override
        protected String doInBackground(Integer... params) {
            return requestCommentList(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both loading indicators are cleared before parsing, so they go away even when the
            // response is an error.
            loadingLayout.setVisibility(View.GONE);

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            refreshing = false;

            try {
                JSONObject json = new JSONObject(result);

                // Only an OK result appends rows and turns paging back on. A "{}" response has no
                // result key, so getString throws into the catch below, and loadEnabled stays
                // false until initAdapter or onRefresh sets it.
                if (json.getString("result").equalsIgnoreCase("OK")) {

                    JSONObject postItem = json.getJSONObject("post_item");
                    JSONArray arr = postItem.getJSONArray("comment_list");

                    for (int i = 0; i < arr.length(); i++) {
                        // Rows are appended, never replaced, so a refresh depends on onRefresh
                        // clearing the list first.
                        JSONObject obj = new JSONObject(arr.get(i).toString());
                        currentComment = new Comment(obj);
                        comments.add(currentComment);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                    loadEnabled = true;

                } else {
                    SnackbarHelper.showMessage(CommentActivity.this,
                            json.getString("result").equalsIgnoreCase("ERR")
                                    ? json.getString("message")
                                    : json.getString("message"));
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
            // A pull refresh already shows the swipe spinner, so the full-screen loader appears
            // only for first and page loads.
            if (refreshing) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            loadEnabled = false;
        }
    }

    /**
     * Posts the typed comment in the background. On success it appends a locally built Comment
     * instead of reloading the list, and it blocks the screen with progressDialog while the
     * request runs.
     */
    class AddCommentTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return postComment();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Resets paging on every response, whether the post succeeded or not.
            currentPage = 0;

            try {
                JSONObject json = new JSONObject(result);

                if (json.getString("result").equalsIgnoreCase("OK")) {

                    SharedPreferences prefs =
                            getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

                    JSONObject data = new JSONObject();

                    // The local copy uses the raw, unescaped input text and the user's stored
                    // profile. Its id is the new comment's id from the response.
                    data.put("comment", commentInput.getText().toString());
                    data.put("commentor_user_id", prefs.getString(PrefKeys.userId, ""));
                    data.put("user_name", prefs.getString(PrefKeys.userName, ""));
                    data.put("timeAgo", "just now");

                    String imageUrl = prefs.getString(PrefKeys.userImageUrl, "");
                    String videoUri = prefs.getString(PrefKeys.videoThumbUrl, "");
                    String is_video = prefs.getString(PrefKeys.userIsVideo, "");

                    // If user_is_video is "1", the video thumbnail URL becomes the avatar;
                    // otherwise the image URL is used.
                    data.put("user_image", is_video.equals("1") ? videoUri : imageUrl);
                    data.put("user_is_video", is_video);
                    // optString gives "" when the response has no comment_id, so the local Comment
                    // then has an empty id.
                    data.put("id", json.optString("comment_id"));

                    Comment c = new Comment(data);
                    comments.add(c);

                    if (source.equals("home")) {
                        // Hands the new comment to HomeFragment's static pending list along with
                        // the row position the caller passed.
                        HomeFragment.pendingComments.add(data);
                        HomeFragment.pendingPosition = position;
                    }

                    MyApp.httpCache.evictAll();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    SnackbarHelper.showMessage(CommentActivity.this,
                            json.getString("result").equalsIgnoreCase("ERR")
                                    ? json.getString("message")
                                    : json.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here on the main thread and dismissed first thing in onPostExecute.
            progressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open emoji popup; only a second one leaves the screen.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_comment);
        activityList.add(this);

        progressDialog = createProgressDialog(CommentActivity.this);
        rootView = findViewById(R.id.main_root);
        backButton = findViewById(R.id.back);
        commentListView = findViewById(R.id.listView_comment);
        loadingLayout = findViewById(R.id.lay_progress);
        commentInput = findViewById(R.id.commentEdit);
        sendButton = findViewById(R.id.comment_send);
        swipeRefresh = findViewById(R.id.contentContainer);
        emojiButton = findViewById(R.id.emojiBtn);

        swipeRefresh.setOnRefreshListener(this);
        commentListView.setOnScrollListener(this);

        // All four values come from the launching intent's extras.
        postId = getIntent().getExtras().getInt("post_id");
        source = getIntent().getExtras().getString("from");
        isMine = getIntent().getExtras().getString("is_mine");
        position = getIntent().getExtras().getInt("position");

        initEmojiPopup();

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
            }
        });

        // Without a network only the error is shown, and the list stays empty until a refresh
        // succeeds.
        if (isNetworkAvailable(CommentActivity.this)) {
            currentPage = 0;
            new LoadCommentsTask().execute(0);
        } else {
            showNetworkError(CommentActivity.this);
        }

        // This runs after the load has started. That is safe because onPostExecute runs on the
        // main thread only after onCreate returns, and by then the adapter exists.
        initAdapter();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(CommentActivity.this, commentInput);
                dismissEmojiPopup();

                // Text that is blank after trimming is refused with an inline error, but otherwise
                // the untrimmed text is posted.
                if (commentInput.getText().toString().trim().length() == 0) {
                    commentInput.setError(getResources().getString(R.string.error_comment));
                } else {
                    commentInput.setError(null);
                    new AddCommentTask().execute();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Counts a new page once the list has grown, then loads it when the end of the list is reached
    @Override
    public void onScroll(AbsListView view, int firstV, int visibleItem, int totalItem) {

        // Example: after page 0 brings 10 rows, totalItem 10 is greater than maxVisibleCount 0, so
        // currentPage becomes 1 and pageCounted becomes false.
        if (loadEnabled) {

            // maxVisibleCount is reset by onRefresh, so after a refresh a new page is counted
            // once the list grows past its new size.
            if (pageCounted && totalItem > maxVisibleCount) {
                pageCounted = false;
                maxVisibleCount = totalItem;
                currentPage++;
            }

            if (!pageCounted) {
                // Fires when the rows below the visible window are at most firstV plus
                // scrollOffset. With 10 rows, 6 visible and the first at index 4, 10 - 6 = 4 <= 4,
                // so page 1 loads, which is server page 2.
                if (totalItem - visibleItem <= firstV + scrollOffset) {
                    // Page 0 is only loaded by onCreate and onRefresh; pageCounted still goes back
                    // to true so that the next growth is counted.
                    if (currentPage != 0) {
                        new LoadCommentsTask().execute(currentPage);
                    }
                    pageCounted = true;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        currentPage = 0;
        maxVisibleCount = 0;

        // Paging is re-enabled only when there were rows to clear; initAdapter below sets
        // loadEnabled to true in either case.
        if (comments.size() > 0) {
            comments.clear();
            loadEnabled = true;
        }

        if (isNetworkAvailable(CommentActivity.this)) {
            swipeRefresh.setRefreshing(true);
            // The swipe spinner is forced on so that onPostExecute's isRefreshing check turns it
            // off.
            new LoadCommentsTask().execute(0);
        } else {
            swipeRefresh.setRefreshing(false);
            showNetworkError(CommentActivity.this);
        }

        // Builds a new adapter over the same, now empty list, and resets currentPage and
        // loadEnabled again.
        initAdapter();
    }

    @Override
    protected void onStop() {
        // The popup is dismissed every time the activity leaves the screen, not only on back.
        if (emojiPopup != null) emojiPopup.dismiss();
        super.onStop();
    }
}
