/*
 * Runs one lucky-wheel contest for a single item, with a comment thread beside the wheel.
 * ItemDetailTask fetches the entries, the round count and whether this user created the contest,
 * fills wheelItems, then starts ImageLoadTask, which loads each avatar and hands the list to
 * luckyWheel. Each Play click spins once, adds 100 to the entry landed on and reports it through
 * ScoreSendTask. The wheel's stop callback then redraws the wheel, or resolves the winner once the
 * rounds are used up. Comments load page by page through CommentLoadTask, driven by onScroll and
 * reset by onRefresh, and CommentPostTask appends a posted comment locally.
 */
package com.torletor.firstfate.luckywheel;

import adapter.CommentAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.model.WheelData;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.Comment;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import untils.EscapedText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class WheelSpinActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
    /**
     * Wheel view: it receives the entry list through setData, and spinTo and the stop callback
     * both use indexes into that list.
     */
    LuckyWheelView luckyWheel;
    /**
     * Entries on the wheel, in server order until a tie-break replaces the list with only the tied
     * entries. Their WheelData objects are mutated in place for score and bitmap.
     */
    List<WheelData> wheelItems = new ArrayList<>();
    /**
     * Rounds spun so far. It starts from the server's current_round when resuming and is sent as
     * "round" by sendItemDetail.
     */
    int round = 0;
    TextView roundsText;
    RelativeLayout progressLayout;
    ImageLoader imageManager;
    /**
     * Score just given to the entry landed on in the latest spin, written by the Play handler.
     */
    int currentScore;
    /**
     * Target size for the synchronous avatar loads in ImageLoadTask.
     */
    ImageSize imageSize = new ImageSize(50, 50);
    /**
     * With both caches off, each ImageLoadTask run loads every avatar again from its URL.
     */
    DisplayImageOptions displayOptions =  new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();
    Button playButton;
    /**
     * Parallel to winnerIndices: position k of both lists describes the same top-scoring entry, as
     * user id and as index into wheelItems.
     */
    ArrayList<String> winnerNames =  new ArrayList<>();
    ArrayList<Integer> winnerIndices =  new ArrayList<>();
    /**
     * Winner reported to the server: one user id, or the tied ids joined with commas when the
     * tie-break is declined.
     */
    String winnerName = "";
    /**
     * User id of the entry the latest spin landed on, sent as "subwinner".
     */
    String subWinnerName = "";
    ViewGroup rootView;
    EmojiEditText commentEdit;
    EmojiPopup emojiPopup;
    ImageView sendButton, emojiButton, upImage;
    ProgressDialog progressDialog;
    String itemId = "";
    /**
     * Total rounds allowed, from the server field "round". Play is disabled once round reaches it.
     */
    int totalRounds = 0;
    /**
     * Rounds already spun before this screen opened. Any value above zero means scores must be
     * restored from score_list.
     */
    int currentRound;
    /**
     * True only during onRefresh. execute() runs CommentLoadTask.onPreExecute synchronously, so
     * the flag is still set when that method decides whether to show the progress layout.
     */
    Boolean isRefreshing = false;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Alternates in onScroll: false after the next page is claimed, true again once its load is
     * started.
     */
    protected boolean canLoadMore = true;
    /**
     * Zero-based comment page. fetchComments sends page + 1, so page 0 asks the server for page 1.
     */
    public static int commentPage;
    ListView commentList;
    /**
     * Gate for onScroll paging, cleared while a comment load is being prepared or fetched.
     */
    protected boolean commentsReady = false;
    /**
     * List item count recorded when the last page was claimed. A page is claimed only after the
     * count grows past it.
     */
    private int lastTotalCount = 0;
    /**
     * Rows of slack before the end of the list. Zero means the next page loads only when the last
     * row is on screen.
     */
    private int visibleThreshold = 0;
    ArrayList<Comment> comments = new ArrayList<>();
    CommentAdapter commentAdapter;
    Comment currentComment;
    boolean isUpPanelHidden = false;
    RelativeLayout upLayout;
    /**
     * Once set by a tie-break choice, the next wheel stop shows the final result card instead of
     * resolving rounds.
     */
    boolean isResultPending;
    /**
     * Server message shown on the result card, stored in escaped form and unescaped when
     * displayed.
     */
    String betMessage = "";
    /**
     * Server flag; 0 hides the Play button so only the contest creator can spin.
     */
    int isCreator;

    /**
     * Looks up the views, wires the comment, emoji and wheel listeners, and starts the comment and
     * item-detail requests. The listeners depend on fields that those requests fill in later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_spin);
        luckyWheel = findViewById(R.id.luckyWheel);
        imageManager = ImageLoader.getInstance();
        Bundle extras = getIntent().getExtras();
        // The item id from the launching intent identifies this contest in every request the
        // screen sends.
        itemId = extras.getString("item_id");
        roundsText = findViewById(R.id.textView6);
        rootView = (ViewGroup)findViewById(R.id.main_root);
        // Shared progress dialog, shown and dismissed by CommentPostTask.
        progressDialog = createProgressDialog(this);
        commentList = findViewById(R.id.listView_comment);
        progressLayout = findViewById(R.id.lay_progress);
        commentEdit = findViewById(R.id.commentEdit);
        sendButton = findViewById(R.id.comment_send);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        emojiButton = findViewById(R.id.emojiBtn);
        swipeRefresh.setOnRefreshListener(this);
        commentList.setOnTouchListener(null);
        commentList.setOnScrollListener(this);
        // No adapter is attached yet at this point, so this call returns without measuring
        // anything. The height is measured again after every comment load.
        setListViewHeight(commentList);
        //Remove scroll issue
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops parent containers from taking over drags inside the list. Returning false
                // still lets the list handle the touch itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        //Initialize Emojies
       setupEmojiPopup();
        // Emoji button listener
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
            }
        });
        //Setup comments
        if(isNetworkAvailable(this)) {
            commentPage = 0;
            // Queued before the adapter exists. onPostExecute runs on the UI thread after onCreate
            // returns, by which time comments is bound to commentAdapter.
            new CommentLoadTask().execute(commentPage);
        }else{
            showNetworkError(this);
        }
        // Also sets commentPage back to 0 and commentsReady to true, overriding the false value
        // that the load's onPreExecute has just set.
        setupCommentAdapter();
        //Send comment listener
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Hide key board
                hideKeyboard(WheelSpinActivity.this,commentEdit);
                //Hide emoji popup
               hideEmojiPopup();
                // Blank or whitespace-only text shows an error on the field and sends nothing.
                if (commentEdit.getText().toString().trim().length() == 0) {
                    commentEdit.setError(getResources().getString(R.string.error_comment));
                } else {
                    commentEdit.setError(null);
                    new CommentPostTask().execute();
                }
            }
        });
        //Pick Random number of rounds between 5-10
        luckyWheel.setRound(pickRoundCount());
        upImage = findViewById(R.id.up_img);
        upLayout = findViewById(R.id.lay_up);
        playButton = (Button)findViewById(R.id.play);
        //Start playing event
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until ItemDetailTask has filled the list, which also protects
                // pickSpinTarget from calling nextInt(0).
                if (wheelItems.isEmpty()) {
                    return;
                }
                // The count rises before the spin, so both the label and the score request report
                // the round now being played. For example, the third click shows 3/totalRounds.
                round = round + 1;
                roundsText.setText("Rounds Completed: "+round+"/"+totalRounds);
                int index = pickSpinTarget();
                //Start the wheel from random point
                luckyWheel.spinTo(index);
                //Retive the other values of selected item
                WheelData item = wheelItems.get(index);
                // The score is kept as a string. For example, "200" is parsed, raised to 300 and
                // stored back as "300" on the same shared object.
                int currentScore = Integer.parseInt(item.score);
                currentScore = currentScore + 100;
                item.score = String.valueOf(currentScore);
                WheelSpinActivity.this.currentScore = currentScore;
                //Assign the new score value
                wheelItems.set(index,item);
                //Sub winner name
                subWinnerName = wheelItems.get(index).userId;
                //Send score
                new ScoreSendTask().execute(0);
                // Disabling here blocks further spins. The winner is only resolved when the wheel
                // reports that the final spin has stopped.
                if(round>=totalRounds){
                    playButton.setEnabled(false);
                    playButton.setClickable(false);
                }
            }
        });
        //Wheel item selected listener
       luckyWheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Only the tie-break paths in showWinnerDialog set this. Here it marks the stop of
                // the tie-break spin, so the card shows the entry the wheel landed on.
                if(isResultPending){
                    Dialog dialog = new Dialog(WheelSpinActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.setContentView(R.layout.luckywheel_card);
                    dialog.setCancelable(false);
                    EmojiTextView emojiText = dialog.findViewById(R.id.messageview);
                    String comment = EscapedText.unescapeOrRaw(betMessage);
                    // The message is unescaped first, then each literal <br> becomes a line break
                    // for the emoji text view.
                    emojiText.setText(comment.replaceAll("<br>", "\n"));
                    ImageView thumbnail = (ImageView) dialog.findViewById(R.id.thumbnail);
                    TextView user_name = (TextView) dialog.findViewById(R.id.text_username);
                    TextView full_name = (TextView) dialog.findViewById(R.id.text_fullname);
                    Button titleview = (Button) dialog.findViewById(R.id.title);
                    // The card cannot be cancelled. Its title button returns to WheelMainActivity
                    // and closes this screen.
                    titleview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(WheelSpinActivity.this, WheelMainActivity.class);
                            startActivity(intent);
                            WheelSpinActivity.this.finish();
                        }
                    });
                    //Dialog content
                    imageManager.displayImage(wheelItems.get(index).imageUrl, thumbnail);
                    full_name.setText(wheelItems.get(index).fullName);
                    user_name.setText(wheelItems.get(index).userName);
                    dialog.show();
                }else {
                    // After the last round's spin stops, the winner is worked out. Before that,
                    // the list with the updated score is handed back to the wheel.
                    if (round >= totalRounds) {
                        //Show result and user confirmation
                        showWinnerDialog();
                    } else {
                        //Update the wheel data
                        luckyWheel.setData(wheelItems);
                    }
                }
            }
        });
        //Load item details
        new ItemDetailTask().execute(0);
        //Toggle the wheel panel
        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Hiding the wheel, Play button and round label lets the comment thread use the
              // space, and the arrow icon shows which way the panel will toggle next.
              if(!isUpPanelHidden){
                  luckyWheel.setVisibility(View.GONE);
                  playButton.setVisibility(View.GONE);
                  roundsText.setVisibility(View.GONE);
                  upImage.setImageDrawable(getResources().getDrawable(R.drawable.tooltip_arrow_down));
                  isUpPanelHidden = true;
              }else {
                  luckyWheel.setVisibility(View.VISIBLE);
                  playButton.setVisibility(View.VISIBLE);
                  roundsText.setVisibility(View.VISIBLE);
                  upImage.setImageDrawable(getResources().getDrawable(R.drawable.tooltip_arrow_up));
                  isUpPanelHidden = false;
              }
            }
        });
    }
    /**
     * Scans every entry for the highest score and collects all entries that share it. For example,
     * scores 300, 100 and 300 give max 300, winnerIndices [0, 2] and the matching user ids. If
     * every score is still 0, the first entry already equals max, so all entries end up tied. A
     * tie asks whether to spin again among the tied entries. A single winner is reported and shown
     * at once.
     */
    private void showWinnerDialog() {
        int max = 0;
        for (int i = 0; i < wheelItems.size(); i++) {
            int data = Integer.parseInt(wheelItems.get(i).score);
            if (max<data) {
                max = data;
                // A new, higher score makes every earlier candidate invalid, so both parallel
                // lists restart with this entry.
                winnerNames.clear();
                winnerIndices.clear();
                winnerNames.add(wheelItems.get(i).userId);
                winnerIndices.add(i);
            } else if (max==data){
                winnerNames.add(wheelItems.get(i).userId);
                winnerIndices.add(i);
            }
        }
        if(winnerNames.size()>1){
            new AlertDialog.Builder(this).setTitle("Multiple Winners Found")
                    .setMessage(getResources().getString(R.string.tie_breaker))
                    .setCancelable(false)
                    .setNeutralButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining the tie-break reports all tied ids joined by commas. For
                            // example, ids 12 and 40 give "12,40".
                            winnerName = StringUtils.join(winnerNames, ",");
                            isResultPending = true;
                            new ScoreSendTask().execute(0);
                        }}
                    )
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          // Keeps only the tied entries, in their original order, so positions in
                          // the new list run from 0 to the tie count minus one.
                          List<WheelData> items = new ArrayList<>();
                            for(int i=0;i<winnerIndices.size();i++) {
                                items.add(wheelItems.get(winnerIndices.get(i)));
                            }
                            wheelItems = items;
                            luckyWheel.setData(items);
                            dialog.dismiss();
                            // Set before the spin starts, so the stop callback takes the
                            // result-card branch instead of resolving rounds again.
                            isResultPending = true;
                            // The tie count is at least two here, so nextInt always gets a
                            // positive bound.
                            int index = pickRandomIndex(winnerIndices.size());
                            // The winner is chosen and reported before the wheel moves. spinTo
                            // then uses the same index, so the wheel lands on the entry already
                            // sent.
                            winnerName = wheelItems.get(index).userId;
                            new ScoreSendTask().execute(0);
                            luckyWheel.spinTo(index);
                        }
                    })
                    .show();
        }else if(winnerNames.size()>0){
            // Exactly one top score: it is reported and its card is shown straight away, with no
            // extra spin.
            int indexFinal = winnerIndices.get(0);
            winnerName = winnerNames.get(0);
            new ScoreSendTask().execute(0);
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(R.layout.luckywheel_card);
            dialog.setCancelable(false);
            EmojiTextView emojiText = dialog.findViewById(R.id.messageview);
            String comment = EscapedText.unescapeOrRaw(betMessage);
            emojiText.setText(comment.replaceAll("<br>", "\n"));
            ImageView thumbnail = (ImageView) dialog.findViewById(R.id.thumbnail);
            TextView user_name = (TextView) dialog.findViewById(R.id.text_username);
            TextView full_name = (TextView) dialog.findViewById(R.id.text_fullname);
            Button titleview = (Button) dialog.findViewById(R.id.title);
            titleview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WheelSpinActivity.this, WheelMainActivity.class);
                    startActivity(intent);
                    WheelSpinActivity.this.finish();
                }
            });
            //Dialog content
            imageManager.displayImage(wheelItems.get(indexFinal).imageUrl, thumbnail);
            full_name.setText(wheelItems.get(indexFinal).fullName);
            user_name.setText(wheelItems.get(indexFinal).userName);
            dialog.show();
        }
    }

    /**
     * Uniform index over the current wheel entries. The list must be non-empty, because nextInt
     * rejects a bound of 0.
     */
    private int pickSpinTarget(){
        Random random = new Random();
        return random.nextInt(wheelItems.size());
    }

    private int pickRoundCount(){
        Random random = new Random();
        return random.nextInt(6) + 5;
    }

    /**
     * Returns a value from 0 to max - 1, and max must be positive.
     */
    private int pickRandomIndex(int max){
        Random random = new Random();
        return random.nextInt(max);
    }

    //Setup comments
    private void setupCommentAdapter() {
        // Binds a new adapter over the shared comments list. A reply prefills the input with
        // "@name ". Called from onCreate and from onRefresh, both of which reset paging state
        // afterwards.
        try {
            commentAdapter = new CommentAdapter(this,
                    comments, new CommentAdapter.OnReplyListener() {
                @Override
                public void onReply(String userName) {
                   commentEdit.setText("@"+userName+" ");

                }
            });

            commentList.setAdapter(commentAdapter);
            commentPage = 0;
            commentsReady = true;
        } catch (Exception e) {

        }
    }

    //Set list height
    public static void setListViewHeight(ListView listView) {
        // Sets the list's height to the sum of every row's measured height plus the dividers
        // between them, so the list lays out at full size inside its scrolling parent. For
        // example, three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter can reuse it
            // while each row is measured in turn.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each row is measured without height limits to get its natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Builds the emoji popup over rootView, attached to commentEdit, so it must run after those
     * views and emojiButton are looked up. The shown and dismiss listeners switch the button icon
     * between keyboard and emoji. The other listeners do nothing.
     */
    private void setupEmojiPopup() {
        EmojiPopup.Builder builder = EmojiPopup.Builder
                .fromRootView(rootView);
        builder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {

            @Override
            public void onEmojiBackspaceClick(View view) {
            }
        });
        builder.setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, com.vanniktech.emoji.emoji.Emoji emoji) {
            }
        });
        builder.setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
               emojiButton.setImageResource(R.drawable.ic_keyboard);
            }
        });
        builder.setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int i) {

            }
        });
        builder.setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
               emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });
        builder.setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {

            }
        });
        emojiPopup = builder.build(commentEdit);
    }

    void loadItemImages(){
        new ImageLoadTask().execute(0);
    }

    /**
     * Fetches the item detail off the UI thread and turns the reply into wheel entries and round
     * state.
     */
    class ItemDetailTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return fetchItemDetail(params[0]);
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try {
                // fetchItemDetail returns "{}" when the request fails, so getString("result")
                // throws JSONException here and the catch skips everything without a message.
                JSONObject jsonObject =  new JSONObject(result);
                String resultStr =  jsonObject.getString("result");
                if (resultStr.equalsIgnoreCase("OK")){
                    //Set default loading
                      playButton.setText("Loading..Please wait");
                     // round, current_round, is_creator and bet_message are read before the list
                     // is checked, so a reply missing any of them is dropped by the JSONException
                     // catch.
                     JSONArray items = jsonObject.getJSONArray("item_list");
                      totalRounds = jsonObject.getInt("round");
                      currentRound = jsonObject.getInt("current_round");
                      isCreator = jsonObject.getInt("is_creator");
                      betMessage = jsonObject.getString("bet_message");
                    if (items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject_array = new JSONObject(items.get(i).toString());
                           String url =  jsonObject_array.getString("user_image");
                            WheelData item = new WheelData();
                            item.imageUrl = url;
                            item.userName = jsonObject_array.getString("user_name");
                            item.fullName = jsonObject_array.getString("user_full_name");
                            item.score = "0";
                            item.userId = jsonObject_array.getString("user_id");
                            // Colours repeat every three entries. For example, four entries get
                            // the first, second, third and first colour again.
                            switch (i % 3) {
                                case 0:
                                    item.color = 0xfffff3e0;
                                    break;
                                case 1:
                                    item.color = 0xffffe0b2;
                                    break;
                                default:
                                    item.color = 0xffffcc80;
                                    break;
                            }
                            wheelItems.add(item);
                        }

                        // Images load in the background, and only after they finish does the wheel
                        // receive the list and the button read "Spin".
                        loadItemImages();
                        if(isCreator==0){
                            //Block for non creator
                            playButton.setVisibility(View.INVISIBLE);
                        }

                        // When resuming, each score_list record is matched to an entry by user_id,
                        // and records with no matching entry are ignored.
                        if(currentRound>0){
                            //Condition for already roll the wheel
                            round = currentRound;
                            roundsText.setText("Rounds Completed: "+round+"/"+totalRounds);
                            JSONArray scores = jsonObject.getJSONArray("score_list");
                            for (int i = 0; i < scores.length(); i++) {
                                for (int j = 0; j < wheelItems.size(); j++) {
                                    JSONObject jsonObject_array = new JSONObject(scores.get(i).toString());
                                    String user_id =  jsonObject_array.getString("user_id");
                                    WheelData item = wheelItems.get(j);
                                    if(user_id.equals(item.userId)) {
                                        item.score = jsonObject_array.getString("score");
                                        wheelItems.set(j, item);
                                    }
                                }
                            }
                        }
                    }else{
                        SnackbarHelper.showMessage(WheelSpinActivity.this, "Sorry, Looks like no pending contests are remaining.");
                    }
                }else if(resultStr.equalsIgnoreCase("ERR")){
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
                }else{
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    //Load image
    class ImageLoadTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Loads each avatar synchronously on the background thread and stores the bitmap on
            // the shared WheelData object that the wheel will draw.
            for(int i=0;i<wheelItems.size();i++){
                WheelData item = wheelItems.get(i);
                item.bitmap = imageManager.loadImageSync(item.imageUrl, imageSize, displayOptions);
                wheelItems.set(i,item);
            }
           return "complete";
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Runs on the UI thread once every bitmap is loaded. Handing the list over here means
            // the wheel never draws before the images are ready.
            luckyWheel.setData(wheelItems);
            playButton.setText("Spin");
        }

    }

    //Dismiss emoji panel
    public void hideEmojiPopup() {
        emojiPopup.dismiss();
    }

    //Fetch item details
    public String fetchItemDetail(int page) {
        // Runs on the AsyncTask background thread. The member key comes from preferences,
        // defaulting to empty. Any exception is printed and the method returns "{}", which
        // onPostExecute treats as a parse failure.
        JSONObject jsonobj =  new JSONObject();
        JSONObject finalObj = new JSONObject();
        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonobj.put("method", "get_lucky_item_detail");
            jsonobj.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            jsonobj.put("id", itemId);
            jsonobj.put("type", 1);
            String response =  ApiClient.sendRequest(jsonobj);
            finalObj = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalObj.toString();
    }

    //Fetch comments
    public String fetchComments(int page) {
        JSONObject jsonobj =  new JSONObject();
        JSONObject finalObj = new JSONObject();
        // Cleared here as well as in onPreExecute, so onScroll cannot claim another page while
        // this request is in flight.
        commentsReady = false;
        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonobj.put("method", "get_lucky_comment_list");
            jsonobj.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            jsonobj.put("post_id", itemId);
            jsonobj.put("page", page + 1);
            // Asks for ten comments per page, sent as a string.
            jsonobj.put("page_num", "10");
            String response =  ApiClient.sendRequest(jsonobj);
            finalObj = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalObj.toString();
    }

    //Send the lucky item details
    public String sendItemDetail(int page) {
        // Reads round, winnerName and subWinnerName when the background task runs, not when
        // execute was called. The "score" field is always 100, matching the per-spin increment.
        JSONObject jsonobj =  new JSONObject();
        JSONObject finalObj = new JSONObject();
        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonobj.put("method", "send_lucky_item_detail");
            jsonobj.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            jsonobj.put("id", itemId);
            jsonobj.put("type", 1);
            jsonobj.put("round", round);
            jsonobj.put("winner", winnerName);
            jsonobj.put("subwinner", subWinnerName);
            jsonobj.put("score", 100);
            String response =  ApiClient.sendRequest(jsonobj);
            finalObj = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalObj.toString();
    }

    //Post comment
    public String postComment(){
        JSONObject jsonobj =  new JSONObject();
        JSONObject finalObj = new JSONObject();
        try {
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonobj.put("method", "add_lucky_comment");
            jsonobj.put("memberKey", settings.getString(PrefKeys.memberKeyPref, ""));
            jsonobj.put("post_id",itemId);
            jsonobj.put("comment", StringEscapeUtils.escapeJava(commentEdit.getText().toString()));
            jsonobj.put("hash_tag","");
            jsonobj.put("hash_people","");
            String response =  ApiClient.sendRequest(jsonobj);
            finalObj = new JSONObject(response.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalObj.toString();
    }
    /**
     * Comment send asynctask
     */
    class CommentPostTask extends AsyncTask<Void, Void, String> {
        /**
         * Posts the comment in the background while the shared progress dialog is shown by
         * onPreExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            //Get JSON
            return postComment();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            //hide progress bar
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                //Convert string JSON
                JSONObject jsonObject =  new JSONObject(result);
                String resultStr =  jsonObject.getString("result");
                if (resultStr.equalsIgnoreCase("OK")){
                    // On success, the comment is not reloaded from the server. A local copy is
                    // built from the field text and the stored user preferences, and shown as
                    // "just now".
                    SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                    JSONObject newObj = new JSONObject();
                    newObj.put("comment",commentEdit.getText().toString());
                    newObj.put("commentor_user_id",settings.getString(PrefKeys.commentorUserIdPref, ""));
                    newObj.put("user_name",settings.getString(PrefKeys.userNamePref, ""));
                    newObj.put("timeAgo","just now");
                    // A user whose video flag is "1" is shown with the video image instead of the
                    // normal avatar.
                    if(settings.getString(PrefKeys.userIsVideoPref, "").equals("1")) {
                        newObj.put("user_image", settings.getString(PrefKeys.userVideoImagePref, ""));
                    }else{
                        newObj.put("user_image", settings.getString(PrefKeys.userImagePref, ""));
                    }
                    newObj.put("user_is_video",settings.getString(PrefKeys.userIsVideoPref, ""));
                    newObj.put("id",settings.getString(PrefKeys.commentorUserIdPref, ""));
                    Comment comment = new Comment(newObj);
                    comments.add(comment);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // After appending, the adapter is refreshed and the list height
                            // measured again so the new row is visible.
                            commentAdapter.notifyDataSetChanged();
                            setListViewHeight(commentList);
                        }
                    });
                }else if(resultStr.equalsIgnoreCase("ERR")){
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
                }else{
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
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
     * Comment AsyncTask load function
     */
    class CommentLoadTask extends AsyncTask<Integer, Void, String> {
        /**
         * Fetches one comment page in the background. The page index comes from the caller: 0 from
         * onCreate and onRefresh, or a higher value from onScroll.
         */
        @Override
        protected String doInBackground(Integer... params) {
            //Get JSON
            return fetchComments(params[0]);
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            //Hide progress bar
            progressLayout.setVisibility(View.GONE);
            //Hide the refresh
            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }
            try {
                //Convert string JSON
                JSONObject jsonObject =  new JSONObject(result);
                String resultStr =  jsonObject.getString("result");

                if (resultStr.equalsIgnoreCase("OK")){
                    JSONObject resObj = jsonObject.getJSONObject("post_item");
                    JSONArray commentsArr = resObj.getJSONArray("comment_list");
                    // An empty array prints as "[]", so this check passes and the loop simply adds
                    // nothing.
                    if (!TextUtils.isEmpty(commentsArr.toString())) {
                        for (int i = 0; i < commentsArr.length(); i++) {
                            JSONObject jsonObject_array = new JSONObject(commentsArr.get(i).toString());
                            currentComment = new Comment(jsonObject_array);
                            // New rows are appended to the existing list. Only onRefresh clears
                            // it.
                            comments.add(currentComment);
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                commentAdapter.notifyDataSetChanged();
                                setListViewHeight(commentList);
                            }
                        });
                        // Paging is re-enabled only after a successful OK page. Failed loads leave
                        // onScroll idle until a refresh.
                        commentsReady = true;
                    }
                }else if(resultStr.equalsIgnoreCase("ERR")){
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
                }else{
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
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
            if(isRefreshing){
                progressLayout.setVisibility(View.GONE);
            }else {
                // A pull-to-refresh already shows its own spinner, so the full progress layout
                // appears only for the first load and for paging loads.
                progressLayout.setVisibility(View.VISIBLE);
            }
            commentsReady = false;
        }
    }

    /**
     * Scrore send AsyncTask
     */
    class ScoreSendTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reports the latest round state to the server. Only a failure is shown to the user; an OK
         * reply needs no action.
         */
        @Override
        protected String doInBackground(Integer... params) {
            return sendItemDetail(params[0]);
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try {
                JSONObject jsonObject =  new JSONObject(result);
                String resultStr =  jsonObject.getString("result");
                if (resultStr.equalsIgnoreCase("OK")){

                }else if(resultStr.equalsIgnoreCase("ERR")){
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
                }else{
                    String errorStr =  jsonObject.getString("message");
                    SnackbarHelper.showMessage(WheelSpinActivity.this, errorStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Two-step paging: growth in the item count claims the next page, then reaching the end of
        // the list loads it. For example, after 10 rows load, lastTotalCount becomes 10 and
        // commentPage 1. Once the last row is visible, page 1 (server page 2) is requested. No
        // more pages are claimed until the count exceeds 10.
        if (commentsReady) {
            if (canLoadMore && totalItemCount > lastTotalCount) {
                canLoadMore = false;
                lastTotalCount = totalItemCount;
                commentPage++;

            }
            if (!canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Page 0 is never requested from here, because onCreate and onRefresh already load
                // it.
                if (commentPage != 0) {
                    new CommentLoadTask().execute(commentPage);
                }
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resets every paging counter and the list, then reloads page 0. isRefreshing is only read
        // during execute(), so it can be cleared straight after.
        isRefreshing = true;
        commentPage = 0;
        lastTotalCount = 0;
        if (comments.size() > 0) {
            comments.clear();
            commentsReady = true;
        }
        if(isNetworkAvailable(WheelSpinActivity.this)) {
            swipeRefresh.setRefreshing(true);
            new CommentLoadTask().execute(commentPage);
        }else{
            swipeRefresh.setRefreshing(false);
            showNetworkError(WheelSpinActivity.this);
        }
        isRefreshing = false;
        // A fresh adapter is bound over the cleared list, and commentsReady is set back to true.
        setupCommentAdapter();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open emoji popup, and the next one leaves the screen.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // The popup is closed whenever the screen stops, so it is not left open over another
        // screen.
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Frees every avatar bitmap that is not already recycled. After this, the wheel entries
        // can no longer be drawn.
        for (int i = 0; i < wheelItems.size(); i++) {
            if (wheelItems.get(i).bitmap != null && !wheelItems.get(i).bitmap.isRecycled()) {
                wheelItems.get(i).bitmap.recycle();
            }
        }
    }
}
