/*
 * Shows one lucky-wheel contest: its participants, live spin results, the winners once the contest
 * ends, and a paged comment thread. On start, ItemDetailTask fetches the item; for a running
 * contest it fills wheelItems, loads their images in the background and begins polling round
 * status every five seconds, and each new round spins the wheel to the server's winner. When the
 * server reports the contest over, polling stops and item detail is fetched again, this time to
 * fill the winner grid. Comments load ten per request, load further pages on scroll, reload on
 * pull-to-refresh and can be posted from an emoji-enabled field. Every request carries the stored
 * member key and itemId, and each response is handled on the UI thread.
 */
package com.torletor.firstfate.luckywheel;

import adapter.CommentAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;

import com.torletor.firstfate.luckywheel.model.WheelData;
import model.Comment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.text.StringEscapeUtils;
import untils.EscapedText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Acts as the pull-to-refresh listener and as the scroll listener that pages the comment list;
 * both work on comments, commentPage and hasMore.
 */
public class WheelSpinViewActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	LuckyWheelView wheelView;
	ImageLoader imageLoader;
	TextView roundsLabel;
	ImageView arrowImage;
	Button playButton;
	TextView winText;
	RelativeLayout toggleLayout;
	LinearLayout winnerLayout;
	ViewGroup rootView;
	ListView commentList;
	SwipeRefreshLayout swipeLayout;
	CommentAdapter commentAdapter;
	RelativeLayout progressLayout;
	EmojiEditText commentEdit;
	ImageView sendButton, emojiButton;
	ProgressDialog loadingDialog;
	
	EmojiPopup emojiPopup;

	Comment lastComment;

	String creatorFlag, creatorName;

	/**
	 * Participants in wheel order; a slice index reported by LuckyWheelView is used directly as an
	 * index into this list, so the order must match what was passed to setData.
	 */
	List<WheelData> wheelItems = new ArrayList<WheelData>();

	/**
	 * Created together with roundTimer in startRoundPolling and cancelled with it.
	 */
	private TimerTask roundTimerTask;
	/**
	 * Target size passed to loadImageSync for each participant image.
	 */
	ImageSize imageSize = new ImageSize(100, 100);
	GridView winnerGridView;

	DisplayImageOptions imageOptions;
	
	/**
	 * The options built here turn off both memory and disk caching for the wheel images and winner
	 * thumbnails loaded with them.
	 */
	public WheelSpinViewActivity() {
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(false);
		builder.cacheOnDisk(false);
		imageOptions = builder.build();

	}

	/**
	 * Read by LoadCommentsTask.onPreExecute to keep the full-screen progress overlay hidden during
	 * pull-to-refresh.
	 */
	Boolean isRefreshing = Boolean.FALSE;

	/**
	 * pageArmed and hasMore together gate paging in onScroll; hasMore is cleared while a page
	 * request is in flight and set again only when a page comes back with enough rows.
	 */
	protected boolean pageArmed = true, hasMore;
	/**
	 * Zero-based page index of the comment list; fetchCommentPage sends it plus one. It is static,
	 * so every instance of this activity shares it.
	 */
	public static int commentPage;
	/**
	 * lastTotal holds the row count at the last page advance, so onScroll advances only after the
	 * list has grown; visibleThreshold is how many rows before the end a load may start.
	 */
	private int lastTotal, visibleThreshold;
	WinnerGridAdapter winnerAdapter;
	List<WheelData> winners = new ArrayList<WheelData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_main_spin);

		wheelView = (LuckyWheelView) findViewById(R.id.luckyWheel);
		imageLoader = ImageLoader.getInstance();

		roundsLabel = (TextView) findViewById(R.id.textView6);
		winnerLayout = (LinearLayout) findViewById(R.id.winn);

		// The launching intent must carry extras with an item_id string; without extras this line
		// throws. itemId goes into every request this screen makes.
		itemId = getIntent().getExtras().getString("item_id");

		// Gives the wheel a round count picked by randomRoundCount.
		wheelView.setRound(randomRoundCount());

		arrowImage = (ImageView) findViewById(R.id.up_img);
		rootView = (ViewGroup) findViewById(R.id.main_root);
		toggleLayout = (RelativeLayout) findViewById(R.id.lay_up);
		winText = (TextView) findViewById(R.id.wintext);
		
		// The play button stays disabled; its text serves as a status line that the tasks update.
		playButton = (Button) findViewById(R.id.play);
		playButton.setClickable(false);
		playButton.setEnabled(false);
		playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
            
        });
		playButton.setText("Waiting");

		// The wheel reports the slice it stopped on; the index is a position in wheelItems.
		wheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
            	
                // The score field holds the participant's score as a decimal string. Each landing
                // adds 100, e.g. "300" becomes "400". A non-numeric value throws
                // NumberFormatException.
                WheelData item = wheelItems.get(index);
                int score = Integer.parseInt(item.score) + 100;
                
                item.score = String.valueOf(score);
                wheelItems.set(index, item);
                // Passing the list back makes the wheel redraw with the new score.
                wheelView.setData(wheelItems);

            }
        });

		// Shown by SendCommentTask while a comment is being posted.
		loadingDialog = createProgressDialog(this);

		commentList = (ListView) findViewById(R.id.listView_comment);
		progressLayout = (RelativeLayout) findViewById(R.id.lay_progress);
		commentEdit = (EmojiEditText) findViewById(R.id.commentEdit);
		sendButton = (ImageView) findViewById(R.id.comment_send);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
		emojiButton = (ImageView) findViewById(R.id.emojiBtn);

		swipeLayout.setOnRefreshListener(this);
		commentList.setOnScrollListener(this);
		
		getIntent().getExtras().getInt("post_id");
		setupEmojiPopup();
		emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                emojiPopup.toggle();
            }
        });
		
		// Fetches the item first; its result decides whether the wheel or the winner grid is shown
		// and whether round polling starts.
		new ItemDetailTask().execute(new Integer[] { 0 });

		// The list has no adapter yet at this point, so this call returns without resizing; the
		// height is fitted again after each comment load.
		fitListHeight(commentList);
		commentList.setOnTouchListener(new View.OnTouchListener() {
		    // Setting on Touch Listener for handling the touch inside ScrollView
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    // Disallow the touch request for parent scroll on touch of child view
		    v.getParent().requestDisallowInterceptTouchEvent(true);
		    return false;
		    }
		});
		
		// Requests the first comment page; commentPage is reset so the scroll handler treats page
		// 0 as already loaded.
		if (BaseActivity.isNetworkAvailable(this)) {
			commentPage = 0;
			new LoadCommentsTask().execute(new Integer[] { 0 });
		} else {
			BaseActivity.showNetworkError(this);
		}

		// Runs after the first LoadCommentsTask has started; execute ran its onPreExecute at once,
		// clearing hasMore, and this call sets hasMore back to true. The task's result arrives
		// later on the UI thread and appends to the same comments list this adapter wraps.
		setupCommentAdapter();

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseActivity.hideKeyboard(WheelSpinViewActivity.this, commentEdit);
				hideEmojiPopup();
				
				String comment = commentEdit.getText().toString();
				// Whitespace-only text is rejected with an error on the field; otherwise the error
				// is cleared and SendCommentTask reads the field itself on its background thread.
				if (comment.trim().length() == 0) {
					commentEdit.setError(getResources().getString(
							R.string.error_comment));
				} else {
					commentEdit.setError(null);
					new SendCommentTask().execute();
				}
			}
		});
		
		toggleLayout.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View view) {

						// Collapsing hides the wheel and play button; expanding restores the wheel
						// only while the winner layout is hidden, so a finished contest keeps
						// showing its winners.
						if (!panelCollapsed) {
							wheelView.setVisibility(View.GONE);
							playButton.setVisibility(View.GONE);
							
							arrowImage.setImageDrawable(getResources().getDrawable(
									R.drawable.tooltip_arrow_down));
							panelCollapsed = true;

						} else {

							if(winnerLayout.getVisibility()!= View.VISIBLE) {
								wheelView.setVisibility(View.VISIBLE);
							}
							playButton.setVisibility(View.VISIBLE);
							roundsLabel.setVisibility(View.VISIBLE);

							arrowImage.setImageDrawable(getResources().getDrawable(
									R.drawable.tooltip_arrow_up));
							panelCollapsed = false;

						}
	            }
	        });
	}

	/**
	 * finished becomes true once the contest is reported complete; it makes ItemDetailTask take
	 * the winner branch and stops onResume from restarting polling.
	 */
	boolean finished = false;
	boolean panelCollapsed = false;
	/**
	 * Highest round number already acted on; RoundStatusTask compares the server's round to it so
	 * each round spins the wheel once.
	 */
	int completedRounds = 0;

	private Timer roundTimer;

	/**
	 * Set in onPause when a timer was live, so onResume knows to restart polling.
	 */
	boolean pollingPaused = false;

	/**
	 * Created when the activity is constructed, so its posts run on the main thread; the polling
	 * timer uses it to leave its own thread.
	 */
	private Handler uiHandler = new Handler();

	String participantNames = "";
	/**
	 * Slice index of the latest round's winner, set when RoundStatusTask spins the wheel.
	 */
	int winnerIndex;

	/**
	 * Uniform in 5..10: nextInt(10 - 5 + 1) yields 0..5 and 5 is added, so a draw of 3 gives 8
	 * rounds.
	 */
	private int randomRoundCount() {

		int min = 5;
		int max = 10;

		Random r = new Random();
		return r.nextInt(max - min + 1) + min;
	}

	/**
	 * Total rounds reported by item detail; used as the denominator of the rounds label.
	 */
	int roundCount = 0;

	private void setupCommentAdapter() {
		try {
			commentAdapter = new CommentAdapter(this, comments,
					new CommentAdapter.OnReplyListener() {

						@Override
						public void onReply(String authorName) {
							commentEdit.setText("@" + authorName + " ");
						}
					});

			commentList.setAdapter(commentAdapter);
			commentPage = 0;
			hasMore = true;
		} catch (Exception e) {
		}

	}
	
	/**
	 * Sizes a ListView to the sum of its rows so it can sit inside a scrolling parent without
	 * scrolling on its own. Each row is measured against the list's current width, heights are
	 * summed, and one divider is added between each pair of rows: three rows of 100 px with a 2 px
	 * divider give 300 + 2 * 2 = 304 px. A list without an adapter is left unchanged.
	 */
	public static void fitListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }
        
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
 
        for (int i = 0; i < adapter.getCount(); i++ ) {
            // The previous row view goes back in as convertView, so the adapter may reuse a single
            // view for the whole measuring pass.
            view = adapter.getView(i, view, listView);

            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
		
	}
	
	/**
	 * Builds the emoji popup anchored on rootView and bound to commentEdit; the shown and
	 * dismissed listeners swap the toggle icon between keyboard and emoji. It needs rootView,
	 * commentEdit and emojiButton found first.
	 */
	private void setupEmojiPopup() {
        final EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(rootView);
        builder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener(){

			@Override
			public void onEmojiBackspaceClick(View emoji) {
				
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
            public void onKeyboardOpen(final int keyBoardHeight) {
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
	
	/**
	 * The first tick comes after one second, then one every five seconds. Timer ticks run on the
	 * timer's own thread, so each tick posts to uiHandler and the AsyncTask is started from the
	 * main thread, as AsyncTask requires.
	 */
	private void startRoundPolling() {
		roundTimer = new Timer();

		roundTimerTask = new TimerTask() {

			@Override
			public void run() {

				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						new RoundStatusTask().execute(new Integer[] { 0 });
					}
				});

			}

		};

		roundTimer.schedule(roundTimerTask, 1000, 5000);

	}
	
	/**
	 * Does nothing when no timer exists; otherwise cancels it and clears the reference, so
	 * roundTimer != null means polling is live, which onPause relies on.
	 */
	private void stopRoundPolling() {
		if (roundTimer != null) {
			roundTimer.cancel();
			roundTimer.purge();
			roundTimer = null;
		}

	}

	void loadWheelImages() {
		new LoadWheelImagesTask().execute(new Integer[] { 0 });

	}
	
	public void hideEmojiPopup() {
        emojiPopup.dismiss();
    }

	/**
	 * Loads each participant image synchronously on the background thread at 100 by 100 and stores
	 * the bitmap on its WheelData; when done it hands the list to the wheel and shows the
	 * waiting-for-creator text.
	 */
	class LoadWheelImagesTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {

			for (int i = 0; i < wheelItems.size(); i++) {

				WheelData item = wheelItems.get(i);
				
				item.bitmap = imageLoader
						.loadImageSync(item.imageUrl, imageSize, imageOptions);

				wheelItems.set(i, item);

			}

			return "complete";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			wheelView.setData(wheelItems);
			
			playButton.setText("Wait for " + creatorName
					+ " to Spin the LuckyWheel");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	String itemId = "";

	/**
	 * Requests one page of ten comments for itemId; the server count starts at one, so page 0 asks
	 * for page 1. hasMore is cleared before the call. On any failure the result stays an empty
	 * JSON object, so the caller's lookup of "result" throws JSONException and that response is
	 * dropped.
	 */
	public String fetchCommentPage(int page) {
		
		JSONObject json_obj = new JSONObject();
		JSONObject json_result = new JSONObject();

		hasMore = false;

		try {

			SharedPreferences _sp = this.getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);

			json_obj.put("method", "get_lucky_comment_list");
			json_obj.put("memberKey", _sp.getString(PrefKeys.memberKeyPref, ""));
			json_obj.put("post_id", itemId);
			json_obj.put("page", page + 1);
			json_obj.put("page_num", "10");

			String result = ApiClient.sendRequest(json_obj);
			json_result = new JSONObject(result.trim());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json_result.toString();

	}

	/**
	 * Requests the item's state: participants, round count, creator, saved scores, completion flag
	 * and, once completed, winners and the bet message. Failures return an empty JSON object, as
	 * in fetchCommentPage.
	 */
	public String fetchItemDetail(int type) {
		
		JSONObject json_obj = new JSONObject();
		JSONObject json_result = new JSONObject();

		try {

			SharedPreferences _sp = this.getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);

			json_obj.put("method", "get_lucky_item_detail");
			json_obj.put("memberKey", _sp.getString(PrefKeys.memberKeyPref, ""));
			json_obj.put("id", itemId);
			json_obj.put("type", 1);

			String result = ApiClient.sendRequest(json_obj);
			json_result = new JSONObject(result.trim());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json_result.toString();
		
	}
	
	/**
	 * Same request shape as fetchItemDetail with a different method; the response carries the
	 * current round, winner_id and the is_running and is_completed flags that RoundStatusTask
	 * reads.
	 */
	public String fetchRoundDetail(int type) {
		
		JSONObject json_obj = new JSONObject();
		JSONObject json_result = new JSONObject();

		try {

			SharedPreferences _sp = this.getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);

			json_obj.put("method", "get_lucky_round_detail");
			json_obj.put("memberKey", _sp.getString(PrefKeys.memberKeyPref, ""));
			json_obj.put("id", itemId);
			json_obj.put("type", 1);

			String result = ApiClient.sendRequest(json_obj);
			json_result = new JSONObject(result.trim());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json_result.toString();
		
	}

	/**
	 * Fetches item detail again; RoundStatusTask calls it after setting finished, so the new
	 * result is shown as the winner grid.
	 */
	public void loadItemDetail() {
		new ItemDetailTask().execute(new Integer[] { 0 });

	}

	/**
	 * Sends the current input text with Java string escaping, so quotes, backslashes and control
	 * characters go out as escape sequences, for example a newline as \n. Called on
	 * SendCommentTask's background thread.
	 */
	public String postComment() {
		
		JSONObject json_obj = new JSONObject();
		JSONObject json_result = new JSONObject();

		try {

			SharedPreferences _sp = this.getSharedPreferences(getResources()
					.getString(R.string.app_name), Context.MODE_PRIVATE);

			json_obj.put("method", "add_lucky_comment");
			json_obj.put("memberKey", _sp.getString(PrefKeys.memberKeyPref, ""));
			json_obj.put("post_id", itemId);
			json_obj.put("comment",	StringEscapeUtils.escapeJava(commentEdit.getText().toString()));
			json_obj.put("hash_tag", "");
			json_obj.put("hash_people", "");

			String result = ApiClient.sendRequest(json_obj);
			json_result = new JSONObject(result.trim());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json_result.toString();
	}

	/**
	 * Parses item detail on the UI thread and takes one of two paths: a finished contest fills the
	 * winner grid and stops, a running one fills the wheel and starts polling.
	 */
	class ItemDetailTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {

			return fetchItemDetail(params[0]);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);

			try {

				JSONObject json = new JSONObject(data);

				String result = json.getString("result");

				if (result.equalsIgnoreCase("OK")) {
					
					// A completed contest marks finished here, so the winner branch below runs and
					// returns before any participants are parsed.
					if(json.getString("is_completed").equals("1")) {
						playButton.setText(getResources().getString(R.string.winner_announced));
						wheelView.setVisibility(View.GONE);
						
						if(!finished) {
							finished = true;
								
						}
						
					}

					// Rebuilds winners from winner_list, attaches a fresh grid adapter, and on a
					// tap opens a card dialog with the bet message and that winner's details.
					if(finished) {
						winnerLayout.setVisibility(View.VISIBLE);
						
						JSONArray data_json = json.getJSONArray("winner_list");
						winners.clear();
						if (!TextUtils.isEmpty(data_json.toString())) {
							
							for (int i = 0; i < data_json.length(); i++) {
								
								JSONObject item_obj = new JSONObject(data_json.get(i).toString());

								
								String image_url = item_obj
										.getString("user_image");

								WheelData item = new WheelData();

								item.imageUrl = image_url;

								item.userName = item_obj.getString("user_name");
								item.fullName = item_obj.getString("user_full_name");

								item.score = "0";

								item.userId = item_obj.getString("user_id");


								// Slice colours rotate through three shades by index, so four
								// entries get the first, second, third, then the first shade
								// again.
								switch (i % 3) {
								case 0:
									item.color = 0xFFFFF3E0;
									break;
								case 1:
									item.color = 0xFFFFE0B2;
									break;
								default:
									item.color = 0xFFFFCC80;
								}
									
								

								winners.add(item);

							}

							winText.setVisibility(View.VISIBLE);

						}
						
						winnerAdapter = new WinnerGridAdapter(WheelSpinViewActivity.this);
						winnerGridView = (GridView) findViewById(R.id.gridview_android_example);
						winnerGridView.setAdapter(winnerAdapter);
						
						// Read once and captured by the click listener, so every winner card shows
						// the same message.
						final String betMessage = json.getString("bet_message");
						
						winnerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view, final int position, long id) {
									
									final Dialog dialog = new Dialog(
											WheelSpinViewActivity.this);
	
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									
									dialog.setContentView(R.layout.luckywheel_card);
										
									dialog.setCancelable(true);
									
									EmojiTextView messageView = (EmojiTextView) dialog.findViewById(R.id.messageview);
									// "<br>" tags in the message become line breaks.
									messageView.setText(EscapedText.unescapeOrRaw(betMessage).replaceAll("<br>", "\n"));
									
									
									ImageView image = (ImageView) dialog
											.findViewById(R.id.thumbnail);
									
									TextView name = (TextView) dialog
											.findViewById(R.id.text_username);
									
									TextView fullname = (TextView) dialog
											.findViewById(R.id.text_fullname);

									Button title = (Button) dialog
											.findViewById(R.id.title);
									
									title.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											
											// Close returns to WheelMainActivity with CLEAR_TOP,
											// which removes any activities above an existing
											// instance, and then finishes this screen.
											Intent intent = new Intent(WheelSpinViewActivity.this, WheelMainActivity.class);
											
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											
											
											finish();
										}
										
									});
									
									title.setText("Close");

									imageLoader.displayImage(
											winners
													.get(position).imageUrl,
											image);
									
									fullname.setText(winners
											.get(position).fullName);
									
									name.setText(winners
											.get(position).userName);
		
									// The image, full name and username each open that winner's
									// profile, passing its user_id.
									image.setOnClickListener(new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
	
											Intent _intent = new Intent(
													WheelSpinViewActivity.this,
													OtherProfile.class);
											
											_intent.putExtra("user_id",
													winners
															.get(position).userId);
											
											startActivity(_intent);
	
										}
	
									});
									
									fullname.setOnClickListener(new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
	
											Intent _intent = new Intent(
													WheelSpinViewActivity.this,
													OtherProfile.class);
											
											_intent.putExtra("user_id",
													winners
															.get(position).userId);
											
											startActivity(_intent);
	
										}
	
									});
									
									name.setOnClickListener(new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
	
											Intent _intent = new Intent(
													 WheelSpinViewActivity.this,
													OtherProfile.class);
											
											_intent.putExtra("user_id",
													winners
															.get(position).userId);
											
											startActivity(_intent);
	
										}
	
									});
	
									dialog.show();
									
								}

							});

						// Returning here skips participant parsing and polling for a finished
						// contest.
						return;

					}

					// Running contest: participants arrive in item_list order and are appended to
					// wheelItems in that order, which fixes each slice index.
					JSONArray data_json = json.getJSONArray("item_list");
					roundCount = json.getInt("round");
					creatorFlag = json.getString("is_creator");
					creatorName = json.getString("creator_name");

					playButton.setText(getResources().getString(R.string.loading_participants));

					if (data_json.length() > 0) {
						
						for (int i = 0; i < data_json.length(); i++) {
							
							JSONObject item_obj = new JSONObject(data_json.get(i).toString());

							
							String image_url = item_obj.getString("user_image");

							WheelData item = new WheelData();

							item.imageUrl = image_url;

							participantNames += "@" + item_obj.getString("user_name") + ", ";
							item.userName = item_obj.getString("user_name");
							item.fullName = item_obj.getString("user_full_name");

							item.score = "0";

							item.userId = item_obj.getString("user_id");

							switch (i % 3) {
							case 0:
								item.color = 0xFFFFF3E0;
								break;
							case 1:
								item.color = 0xFFFFE0B2;
								break;
							default:
								item.color = 0xFFFFCC80;
							}

							wheelItems.add(item);

						}
						
						winText.setText("Participants: " + participantNames);
						
						// Image loading starts before the scores below are applied; both write to
						// the same WheelData objects, and the wheel receives the list only when
						// loading finishes.
						loadWheelImages();
						
						
						// For a contest already under way, the server's saved scores replace the
						// default "0" of each participant whose user_id matches.
						if(json.getInt("round") > 0) {
							JSONArray score_json = json.getJSONArray("score_list");
							for (int i = 0; i < score_json.length(); i++) {
								
								// A score is matched to a slice by user_id, which is stored in
								// userId. Scores with no matching participant are ignored.
								for(int j = 0; j < wheelItems.size(); j++) {
									
									JSONObject scoreObj = new JSONObject(score_json.get(i).toString());
									
									String user_id = scoreObj.getString("user_id");
									
									WheelData wheelItem = wheelItems.get(j);
									
									if(user_id.equals(wheelItem.userId)) {
										
										wheelItem.score = scoreObj.getString("score");
										
										wheelItems.set(j, wheelItem);
									}
								}
							}
						}
						
						// Polling starts only when participants exist; an empty item_list shows a
						// message and leaves the screen idle.
						startRoundPolling();

					} else {
						
						SnackbarHelper.showMessage(WheelSpinViewActivity.this,
								"Sorry, Looks like no pending contests are remaining.");
					}

				} else if (result.equalsIgnoreCase("ERR")) {
					
					SnackbarHelper.showMessage(WheelSpinViewActivity.this,
							json.getString("message"));

				} else {
					
					SnackbarHelper.showMessage(WheelSpinViewActivity.this,
							json.getString("message"));
				}

			} catch (JSONException e) {

				// A missing key or unparsable response is printed and otherwise ignored, leaving
				// the screen as it was.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	/**
	 * Polls round state; each new round spins the wheel to the server's winner, and the end of the
	 * contest stops polling and reloads item detail.
	 */
	class RoundStatusTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			
			return fetchRoundDetail(params[0]);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);

			try {

				JSONObject json = new JSONObject(data);
				String result = json.getString("result");

				if (result.equalsIgnoreCase("OK")) {

					int round = json.getInt("round");
					String winner_id = json.getString("winner_id");
					String is_running = json.getString("is_running");

					// Example: with completedRounds 1, a response of round 2 and is_running "1"
					// spins to the slice whose userId equals winner_id and shows "Rounds
					// Completed: 2/5" when roundCount is 5. If winner_id matches no slice the
					// wheel does not spin, but the round is still counted.
					if (completedRounds < round) {
						
						if (is_running.equals("1")) {

							for(int i = 0; i < wheelItems.size(); i++) {
								
								if(winner_id.equals(wheelItems.get(i).userId)) {
									
									wheelView.spinTo(i);
									winnerIndex = i;
									break;
									
								}
								
							}
							

							completedRounds = round;
							

							roundsLabel.setText("Rounds Completed: "
									+ completedRounds + "/" + roundCount);

						} else {
							// A new round that is not running ends polling and reloads detail,
							// which takes the winner branch because finished is now set.
							stopRoundPolling();
							finished = true;
							completedRounds = round;
							loadItemDetail();
						}
						
					}
					
					// Checked separately, so a completed contest ends polling even when no new
					// round was reported; the finished guard keeps the reload to a single call.
					if(json.getString("is_completed").equals("1")) {
						playButton.setText(getResources().getString(R.string.winner_announced));
						wheelView.setVisibility(View.GONE);
						
						if(!finished) {
							finished = true;
							completedRounds = round;
							stopRoundPolling();
							loadItemDetail();
						}
						
					}

				} else if (result.equalsIgnoreCase("ERR")) {
					
					// ERR stops polling without a message; any other non-OK result shows the
					// server message and polling continues.
					stopRoundPolling();

				} else {
					
					SnackbarHelper.showMessage(WheelSpinViewActivity.this,
							json.getString("message"));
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

		}
	}

	@Override
	public void onBackPressed() {
		
		// Back closes an open emoji popup first; the next press leaves the screen.
		if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        } else {
            super.onBackPressed();

        }
	}

	@Override
	protected void onStop() {
		// The emoji popup is closed whenever the screen stops.
		if (emojiPopup != null) {
			emojiPopup.dismiss();
		}

		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Records whether polling was running before stopping it, so onResume restarts it only
		// then and only while the contest is not finished.
		pollingPaused = roundTimer != null;
		stopRoundPolling();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pollingPaused && !finished) {
			pollingPaused = false;
			startRoundPolling();
		}
	}

	/**
	 * Shared with the adapter: the tasks append here and then notify the adapter.
	 */
	ArrayList<Comment> comments = new ArrayList<Comment>();

	@Override
	public void onRefresh() {
		// isRefreshing is true only around execute; AsyncTask.execute runs onPreExecute at once on
		// the calling thread, so the task sees true and keeps the full-screen overlay hidden while
		// the swipe spinner shows.
		isRefreshing = true;

		commentPage = 0;
		lastTotal = 0;

		if (comments.size() > 0) {
			comments.clear();
			hasMore = true;
		}

		if (BaseActivity.isNetworkAvailable(this)) {
			swipeLayout.setRefreshing(true);
			new LoadCommentsTask().execute(new Integer[] { 0 });
		} else {
			swipeLayout.setRefreshing(false);
			BaseActivity.showNetworkError(this);
		}
		isRefreshing = false;

		// A new adapter replaces the old one over the cleared list; this also resets commentPage
		// and sets hasMore to true.
		setupCommentAdapter();
	}

	class LoadCommentsTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {

			return fetchCommentPage(params[0]);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);

			// The overlay and swipe spinner are cleared whatever the response turns out to be.
			progressLayout.setVisibility(View.GONE);

			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}

			try {

				JSONObject json = new JSONObject(data);

				String result = json.getString("result");

				if (result.equalsIgnoreCase("OK")) {

					JSONArray data_json = json
							.getJSONObject("post_item")
							.getJSONArray("comment_list");

					if (!TextUtils.isEmpty(data_json.toString())) {
						for (int i = 0; i < data_json.length(); i++) {
							JSONObject item_obj = new JSONObject(data_json.get(i).toString());
							lastComment = new Comment(item_obj);
							comments.add(lastComment);
						}

						runOnUiThread(new Runnable() {
							public void run() {

								commentAdapter.notifyDataSetChanged();
								fitListHeight(commentList);
							}
						});

						// A batch of at least six rows keeps paging on; ten rows allow another
						// page, four end it.
						hasMore = true;

						if (data_json.length() < 6) {
							hasMore = false;
						}

					}

				} else if (!result.equalsIgnoreCase("ERR")) {
					
					SnackbarHelper.showMessage(WheelSpinViewActivity.this, json.getString("message"));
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

			if (isRefreshing) {
				progressLayout.setVisibility(View.GONE);
			} else {
				progressLayout.setVisibility(View.VISIBLE);
			}

			// Cleared while the request is in flight so onScroll cannot start another load until
			// this one returns.
			hasMore = false;
		}
	}

	/**
	 * Shows the blocking dialog, posts the comment, and on OK appends a locally built Comment made
	 * from stored profile preferences so the thread updates without a reload.
	 */
	class SendCommentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			return postComment();
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);

			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			try {

				JSONObject json = new JSONObject(data);

				String result = json.getString("result");
				if (result.equalsIgnoreCase("OK")) {
					
					 SharedPreferences _sp = getSharedPreferences(getResources().
		                        getString(R.string.app_name), Context.MODE_PRIVATE);
					JSONObject commentJs = new JSONObject();
					// The text is read from the input again when the response arrives.
					commentJs.put("comment", commentEdit.getText().toString());
					commentJs.put("commentor_user_id", _sp.getString(PrefKeys.userIdPref, ""));
					commentJs.put("user_name", _sp.getString(PrefKeys.userNamePref, ""));
					commentJs.put("timeAgo", "just now");
					
					// When the stored video flag is "1", the video image preference is used as the
					// avatar instead of the normal profile image.
					if(_sp.getString(PrefKeys.userIsVideoPref, "").equals("1")) {
						commentJs.put("user_image",	_sp.getString(PrefKeys.userVideoImagePref, ""));
						
					} else {
						commentJs.put("user_image",
								_sp.getString(PrefKeys.userImagePref, ""));
						
					}
					
					commentJs.put("user_is_video", _sp.getString(PrefKeys.userIsVideoPref, ""));
					commentJs.put("id", _sp.getString(PrefKeys.userIdPref, ""));
					
					final Comment comment = new Comment(commentJs);
					
					comments.add(comment);
					
					runOnUiThread(new Runnable() {
						public void run() {

							commentAdapter.notifyDataSetChanged();
							fitListHeight(commentList);
						}
					});

				} else if (result.equalsIgnoreCase("ERR")) {
					
					SnackbarHelper.showMessage(WheelSpinViewActivity.this, json.getString("message"));

				} else {
					
					SnackbarHelper.showMessage(WheelSpinViewActivity.this, json.getString("message"));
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

			loadingDialog.show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Works in two phases. While armed, growth beyond lastTotal advances commentPage and disarms.
	 * While disarmed, a load starts once the last visible row is within visibleThreshold of the
	 * end, then paging re-arms. Example: after a first page of 10, lastTotal 0 moves commentPage
	 * to 1 and lastTotal to 10; with 5 rows visible from index 5, 10 - 5 <= 5 + visibleThreshold,
	 * so page 1 (server page 2) is requested.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (hasMore) {

			if (pageArmed && totalItemCount > lastTotal) {
				pageArmed = false;
				lastTotal = totalItemCount;

				commentPage++;
			}

			if (!pageArmed
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// Page 0 is already loaded by onCreate or onRefresh, so it is never requested from
				// here.
				if (commentPage != 0)
					new LoadCommentsTask().execute(new Integer[] { commentPage });

				pageArmed = true;
			}
		}
	}

	/**
	 * One square thumbnail per entry of the outer winners list.
	 */
	public class WinnerGridAdapter extends BaseAdapter {

		private Context context;

		public WinnerGridAdapter(Context c) {
			context = c;
		}

		public int getCount() {

			return winners.size();

		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Bitmap bmap = null;
			ImageView imageView = (ImageView) convertView;

			// New cells are a third of the screen width on each side, so 1080 px gives 360 px
			// cells, three per row; recycled cells keep their size and padding.
			if (convertView == null) {
				imageView = new ImageView(context);
				
				int width = getResources().getDisplayMetrics().widthPixels;
				int cellWidth = width / 3;
				imageView.setLayoutParams(new GridView.LayoutParams(cellWidth, cellWidth));
			
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(16, 16, 16, 16);
			}

			// A non-empty URL is loaded with a fallback image on failure. An empty URL cancels any
			// pending load on the recycled view, so an earlier winner's image cannot land on it,
			// and shows the default drawable.
			if (!winners.get(position).imageUrl.equals("")) {

				imageLoader.displayImage(winners.get(position).imageUrl, imageView,
						new DisplayImageOptions.Builder().cloneFrom(imageOptions)
								.showImageOnFail(R.drawable.profile1).build());
				return imageView;
			} else {

				imageLoader.cancelDisplayTask(imageView);

				bmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.profile1);
			}
			
			
			imageView.setImageBitmap(bmap);

			return imageView;

		}

	}

	/**
	 * Bitmaps loaded for the wheel are recycled here, after which they can no longer be drawn.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// don't forget to recycle the bitmaps
		for (int i = 0; i < wheelItems.size(); i++) {
			if (wheelItems.get(i).bitmap != null
					&& !wheelItems.get(i).bitmap.isRecycled()) {
				wheelItems.get(i).bitmap.recycle();
			}
		}
	}
	
}
