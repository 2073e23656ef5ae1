/*
 * Runs a one-to-one chat screen with another member. It loads message history from the server page
 * by page, sends text, image and video messages, shows incoming messages delivered by an in-app
 * broadcast, and opens or starts shared drawing sessions. Each server call runs in an AsyncTask:
 * doInBackground calls a method that posts a JSON request through ApiClient.sendRequest and
 * returns the parsed response as a string, or "{}" if anything throws, and onPostExecute updates
 * the list and state on the UI thread. The acceptState field decides whether sending is allowed
 * and is mirrored, inverted, in SharedPreferences. The isReady field holds back scroll paging
 * while a request is running. memberProfile must be set before any request that reads it.
 */
package com.torletor.firstfate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.livedraw.drawingtest.ui.activity.MainActivity;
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
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import adapter.ChatAdapter;
import model.Message2;
import model2.UserProfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

import view.ProgressWheel;

/**
 * Implements OnScrollListener so that onScroll, registered on messageList in onCreate, can ask for
 * older pages when the list is scrolled to its top.
 */
public class ChatPerform extends BaseActivity implements AbsListView.OnScrollListener {

	ListView messageList;
	EmojiEditText messageInput;
	ImageView sendButton, imageButton,emojiButton;
	EmojiPopup emojiPopup;
	TextView usernameView, lastActiveView;
	Uri photoUri;
	/**
	 * canLoadMore is toggled in onScroll so that each growth of the list leads to at most one
	 * older-page request. isReady is cleared by the request builders and onPreExecute, and set
	 * again after responses, so paging waits while a request runs.
	 */
	protected boolean canLoadMore = true;
	protected boolean isReady = false;
	/**
	 * Item count seen at the last page step; pageCount advances only when the adapter count grows
	 * past this value.
	 */
	private int previousItemCount = 0;
	/**
	 * targetId is the other member's id, used to match incoming broadcasts, to fetch the profile
	 * and inside the stored accept-state key. videoPath is the file recordVideo asks the camera to
	 * write, uploaded on result code 30.
	 */
	String targetName,targetId,videoPath="";
	String pickerPrompt = " Select Recent Images or Open Gallery ";
	/**
	 * pageCount is the number of older pages already requested beyond the first;
	 * buildGetMessagesRequest sends it plus one. acceptState 1 lets the user send and attach
	 * media, and 0 shows a wait-for-reply alert instead.
	 */
	int pageCount = 0, acceptState;
	ChatAdapter chatAdapter;
	/**
	 * Backing list handed to ChatAdapter in setupAdapter; history pages insert at index 0, while
	 * sent and received messages go through the static ChatAdapter.addMessage.
	 */
	ArrayList<Message2> messages = new ArrayList<Message2>();
	ViewGroup rootView;
	/**
	 * Set from the "profile" extra or by LoadProfileTask. The request builders read getUserId from
	 * it; while it is null they throw, catch the exception and return "{}".
	 */
	UserProfile memberProfile;
	ProgressWheel progressWheel;
	RelativeLayout backLayout;
	/**
	 * pendingImagePath is the source cropImage reads. cropSourcePath is the crop destination and
	 * later the upload source, and uploadPath holds a copy for the upload. uploadedImage and
	 * uploadedVideo hold the server result of an upload until it is sent as message content, and
	 * pendingText holds text waiting for SendTextTask.
	 */
	String pendingImagePath="",pendingText,cropSourcePath,uploadedVideo,uploadedImage,cameraImagePath,uploadPath;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only delivers while this
	 * activity exists.
	 */
	BroadcastReceiver messageReceiver=new MessageReceiver();
	ImageView drawButton;
	
	/**
	 * Permissions checked by checkPermissions; any that are not yet granted are requested together
	 * under request code 111.
	 */
	String[] permissions = new String[]{
	  		 
	  		  Manifest.permission.WRITE_EXTERNAL_STORAGE,
	  		  Manifest.permission.CAMERA,
	  		  
	  		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_chatperform);
		// The receiver is registered first, before any view lookup, and RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps from reaching it.
		IntentFilter intentFilter=new IntentFilter("com.torletor.firstfate.ChatPerform");
		registerReceiver(messageReceiver, intentFilter,
				Context.RECEIVER_NOT_EXPORTED);
		initActivity(ChatPerform.this);
		rootView = (ViewGroup) findViewById(R.id.main_root);
		progressWheel=(ProgressWheel)findViewById(R.id.progress);
		backLayout=(RelativeLayout)findViewById(R.id.lay_back);
		messageList = (ListView) findViewById(R.id.listview);
		messageInput = (EmojiEditText) findViewById(R.id.text_send);
		sendButton = (ImageView) findViewById(R.id.btn_send);
		imageButton = (ImageView) findViewById(R.id.image_select);
		emojiButton = (ImageView) findViewById(R.id.emojiBtn);
		usernameView = (TextView) findViewById(R.id.text_username);
		lastActiveView = (TextView) findViewById(R.id.text_lastactive);
		drawButton = (ImageView) findViewById(R.id.image_livedraw);
		drawButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CanDrawTask asks the server whether a drawing session with this member already
				// exists; its onPostExecute either opens that session or offers to create one.
				new CanDrawTask().execute();
				
			}
		});
		// The launching intent must carry extras with a "type" value. When launched from the
		// notification service, only ids are given, so LoadProfileTask fetches the profile and
		// then calls loadProfile. On the other path the profile arrives as a serializable extra
		// and loadProfile runs directly.
		if(getIntent().getExtras().getString("type").equals("GcmService")){
			targetName = getIntent().getExtras().getString("target_name");
			targetId=getIntent().getExtras().getString("target_id");
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			// The stored flag is the inverse of acceptState. For stored user id "7" and target
			// "12", the key is "7accept_state12". A missing entry reads as 0 and gives acceptState
			// 1, so sending is allowed; a stored 1 gives acceptState 0.
			int storedAcceptState=mPrefs.getInt(mPrefs.getString(PrefKeys.userIdPref,"")+"accept_state"+targetId,0);
			if(storedAcceptState==0){
				acceptState=1;
			}else{
				acceptState=0;
			}
			
			if (isNetworkAvailable(this)) {
				// LoadProfileTask ends by calling loadProfile, which loads history and attaches
				// the adapter once memberProfile exists.
				new LoadProfileTask().execute();
			} else {
				showNetworkError(this);
			}
			
		}else{
		
		// GET DATA
		memberProfile = (UserProfile) getIntent().getSerializableExtra("profile");
		// Same accept-state lookup as the notification path, done after the profile has been taken
		// from the intent.
		targetName = getIntent().getExtras().getString("target_name");
		targetId=getIntent().getExtras().getString("target_id");
		SharedPreferences mPrefs = getSharedPreferences(
				getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		int storedAcceptState=mPrefs.getInt(mPrefs.getString(PrefKeys.userIdPref,"")+"accept_state"+targetId,0);
		if(storedAcceptState==0){
			acceptState=1;
		}else{
			acceptState=0;
		}		
		// Starts the first history page and sets up the adapter; memberProfile was read just above
		// and must be present for the request.
		loadProfile();
		}
		// SET UP HEADER
		usernameView.setText(targetName);
		// Tapping the name opens OtherProfile for targetId, which is known on both launch paths
		// even before the profile loads.
		usernameView.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(
						ChatPerform.this,
						OtherProfile.class);
				intent.putExtra("user_id", targetId);
				startActivity(intent);
			}
		});

		messageList.setOnScrollListener(this);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatPerform.this.finish();
			}
		});

	}

	// CHECK PERMISSIONS
	private void checkPermissions() {

		  // Collects each permission not yet granted. If the list is non-empty it requests them
		  // all and returns, and the chooser is then shown from onRequestPermissionsResult. If
		  // every permission is already granted, the chooser opens right away.
		  final List<String> permissionsList = new ArrayList<String>();
		  for (String p:permissions)
		  {
		   int result = ActivityCompat.checkSelfPermission(this, p);
		   //if permission is not granted then add the permission to the list
		   if (result != PackageManager.PERMISSION_GRANTED){
		    permissionsList.add(p);
		   }
		  }
		  //if there are permissions that needs to request then convert the list to an array of string and request the permissions
		  if (!permissionsList.isEmpty()){
		   ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),   111);
		    return;
		  }
		  
		if(acceptState==1){
			// The choice is dispatched by comparing the tapped label with resource strings, so two
			// resources with the same text would always run the first matching branch.
			final CharSequence[] items = {
					getResources().getString(R.string.take_photo_gallery), getResources().getString(R.string.take_photo_camera),
					getResources().getString(R.string.take_video_challeng),getResources().getString(R.string.take_video_camera), "cancel" };

			AlertDialog.Builder builder = new AlertDialog.Builder(ChatPerform.this);
			builder.setTitle("How do you want to take your photo?");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(getResources().getString(R.string.take_photo_gallery))) {
						pickFromGallery();
					} else if (items[item].equals(getResources().getString(R.string.take_video_challeng))) {
						pickVideo();
					} else if (items[item].equals(getResources().getString(R.string.take_photo_camera))) {

						openCamera();

					} else if (items[item].equals(getResources().getString(R.string.take_video_camera))) {
						// Recording needs a camera feature; without one only a snackbar with the
						// camera error is shown.
						if(hasCamera()){
							recordVideo();
						}else{
							SnackbarHelper.showMessage(ChatPerform.this,
				            		getResources().getString(R.string.error_camera));
							
						}
						
					} else if (items[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}else{
			
			// While acceptState is 0, attaching media is blocked and an alert names the other
			// member as the one who must reply first.
			AlertDialog alertDialog = new AlertDialog.Builder(ChatPerform.this).create();
			alertDialog.setTitle("Alert!");
			alertDialog.setMessage("Please wait until "+targetName+" reply to you.");
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
			
		}



	}

	// OPEN CAMERA
	private void openCamera() {
		// The camera writes into a fixed temp.jpg in the external storage root, shared through the
		// app's FileProvider authority; every call reuses that name. The path is kept in
		// cameraImagePath so result code 10 can crop it or delete it on cancel.
		File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		cameraImagePath=f.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
				this,
				"com.torletor.firstfate.provider", f));
		startActivityForResult(intent, 10);
	}
	
	/**
	 * Builds, but does not create, a timestamped path under Pictures/FirstFate, creating the
	 * folder when missing. Type 1 gives IMG_yyyyMMdd_HHmmss.jpg and type 2 gives
	 * VID_yyyyMMdd_HHmmss.mp4. Any other type, or a folder that cannot be made, returns null. Two
	 * calls within the same second yield the same name.
	 */
	private static String createMediaFile(int type) {
		File mediaFile;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"FirstFate");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault());
		String timeStamp = sdf.format(new Date());
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == 2) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");

		} else {
			return null;
		}
		return mediaFile.getAbsolutePath();
	}


	// PICK FROM GALLERY
	private void pickFromGallery() {
		   // Opens a bottom-sheet image picker. The last chosen uri is passed back in as the
		   // selected one, so a reopened picker shows it marked. A pick resolves the uri to a file
		   // path and goes straight into cropImage.
		   TedBottomPicker.with(ChatPerform.this)
				 .setPeekHeight(1600)
				 .showTitle(true)
				 .setPreviewMaxCount(500)
				 .setSelectedUri(photoUri)
				 .setTitleBackgroundResId(R.color.myblue)
				 .setTitle(pickerPrompt)
				 .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
				  @Override
				  public void onImageSelected(Uri uri) {
				   photoUri = uri;
				   pendingImagePath=FilePathResolver.getFilePath(ChatPerform.this, photoUri);
				   cropImage(20);

				  }
				 });
		  }
	

	// PICK VIDEO
	private void pickVideo() {
		// Opens the system video picker; the choice returns under request code 31 and is uploaded
		// as is, without cropping.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		startActivityForResult(intent, 31);
	}

	// SETUP LISTENERS
	private void setupListeners() {

		// EMOJI SETUP
		setupEmojiPopup();
		// Called from LoadMessagesTask after each successful page, so these handlers exist only
		// once history has loaded. Re-running it rebuilds the emoji popup and replaces each click
		// listener.
		emojiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emojiPopup.toggle();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending requires acceptState 1 and a non-empty input; otherwise a snackbar or
				// the wait alert is shown and nothing is queued.
				if(acceptState==1){
					if(messageInput.getText().toString().length()>0){
						// PREPARE MESSAGE
						
						
						// HIDE KEYBOARD
						hideKeyboard(ChatPerform.this, messageInput);
						hideKeyboard();
						// The text is captured into pendingText before the input is cleared,
						// because SendTextTask reads this field on its background thread and
						// resets it there.
						pendingText=messageInput.getText().toString().trim();
						messageInput.setText("");
						SharedPreferences mPrefs = getSharedPreferences(
								getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
						
						// A local copy of the message is shown at once, before the server answers,
						// stamped with the current time in milliseconds and carrying type "0", the
						// same text type the request sends.
						JSONObject data=new JSONObject();
					try{
						 data.put("Content", pendingText);
						 data.put("Created_On", System.currentTimeMillis());
						 data.put("Message_from",memberProfile.getUserId());
						 data.put("Message_to",mPrefs.getString(PrefKeys.userIdPref, ""));
						 data.put("type", "0");
						  }catch (JSONException e) {
							e.printStackTrace();
						  }
						Message2 newMessage = new Message2(data);
						// setIsRead(true) is the same flag LoadMessagesTask sets on messages whose
						// sender is the stored user id.
						newMessage.setIsRead(true);
						ChatAdapter.addMessage(newMessage);
						chatAdapter.notifyDataSetChanged();
						// Scrolling to the adapter count brings the newly appended message into
						// view.
						messageList.smoothScrollToPosition(chatAdapter
								.getCount());
								new SendTextTask().execute();
								
					}else{
						SnackbarHelper.showMessage(ChatPerform.this, "Please Enter A Message");
					}


				}else{
					AlertDialog alertDialog = new AlertDialog.Builder(ChatPerform.this).create();
					alertDialog.setTitle("Alert!");
					alertDialog.setMessage("Please wait until "+targetName+" reply to you.");
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
				}
			
		});

// Hides the keyboard and emoji popup first. From Android M on, permissions are granted at run
// time, so the chooser goes through checkPermissions; older versions grant them at install and
// show it directly.
imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideKeyboard(ChatPerform.this, messageInput);
				hideKeyboard();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		            checkPermissions();

		        }else{
		        	
		        	if(acceptState==1){
		    			final CharSequence[] items = {
		    					getResources().getString(R.string.take_photo_gallery), getResources().getString(R.string.take_photo_camera),
		    					getResources().getString(R.string.take_video_challeng),getResources().getString(R.string.take_video_camera), "cancel" };

		    			AlertDialog.Builder builder = new AlertDialog.Builder(ChatPerform.this);
		    			builder.setTitle("How do you want to take your photo?");
		    			builder.setItems(items, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int item) {
		    					if (items[item].equals(getResources().getString(R.string.take_photo_gallery))) {
		    						pickFromGallery();
		    					}else if(items[item].equals(getResources().getString(R.string.take_photo_camera))) {
		    						openCamera();
		    					} else if (items[item].equals(getResources().getString(R.string.take_video_challeng))) {
		    						pickVideo();
		    					} else if (items[item].equals(getResources().getString(R.string.take_video_camera))) {
		    						if(hasCamera()){
		    							recordVideo();
		    						}else{
		    							SnackbarHelper.showMessage(ChatPerform.this,
		    				            		getResources().getString(R.string.error_camera));
		    							
		    						}
		    						
		    					} else if (items[item].equals("Cancel")) {
		    						dialog.dismiss();
		    					}
		    				}
		    			});
		    			builder.show();
		    		}else{
		    			
		    			AlertDialog alertDialog = new AlertDialog.Builder(ChatPerform.this).create();
		    			alertDialog.setTitle("Alert!");
		    			alertDialog.setMessage("Please wait until "+targetName+" reply to you.");
		    			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
		    					new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.dismiss();
		    				}
		    			});
		    			alertDialog.show();
		    			
		    		}
		        }
				
				
			}
		});

	}
	
	private boolean hasCamera() {
		// Reports whether the device declares a camera feature; only recordVideo is guarded by
		// this check.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {

			return false;
		}
	}
	
	// RECORD VIDEO
	private void recordVideo() {
		// The camera is told to write to a fresh VID_ path from createMediaFile, at quality 1 and
		// with a 10-second limit, through the FileProvider uri. The result arrives under request
		// code 30.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		videoPath =  createMediaFile(2);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); // limit in seconds
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(this,
						"com.torletor.firstfate.provider", new File(
								videoPath)));
		startActivityForResult(intent, 30);
	}
	//SETUP ADAPTER
	private void setupAdapter() {
		// Wraps the shared messages list so later inserts show after notifyDataSetChanged. isReady
		// set here enables scroll paging, and any exception leaves it false with no message.
		try {
			chatAdapter = new ChatAdapter(this, messages);
					messageList.setAdapter(chatAdapter
							);
					isReady = true;
				} catch (Exception e) {
				}
		}
	

	// SETUP EMOJI POPUP
	private void setupEmojiPopup() {
		// The popup is anchored to the root view and bound to messageInput in build. Only the
		// shown and dismiss listeners act, switching emojiButton between the keyboard and emoji
		// icons so it reflects what a tap will open.
		EmojiPopup.Builder builder = EmojiPopup.Builder
				.fromRootView(rootView);
		builder.setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {

			@Override
			public void onEmojiBackspaceClick(View view) {

			}
		});
		builder.setOnEmojiClickListener(new OnEmojiClickListener() {

			@Override
			public void onEmojiClick(EmojiImageView emoji, Emoji selectedEmoji) {

			}
		});
		builder.setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {

			@Override
			public void onEmojiPopupShown() {
				emojiButton.setImageResource(R.drawable.ic_keyboard);
			}
		});
		builder.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {

			@Override
			public void onKeyboardOpen(int softKeyboardHeight) {

			}
		});
		builder.setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {

			@Override
			public void onEmojiPopupDismiss() {
				emojiButton.setImageResource(R.drawable.ic_emoji);
			}
		});
		builder.setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {

			@Override
			public void onKeyboardClose() {

			}
		});
		emojiPopup = builder.build(messageInput);
	}

	/**
	 * Runs on CanDrawTask's background thread. It posts a can_draw request with the stored member
	 * key and the other member's id, and returns the response text, or "{}" when building, sending
	 * or parsing throws.
	 */
	public String canDraw() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		isReady=false;
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "can_draw");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("receiver", memberProfile.getUserId());

			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}
	/**
	 * Called from the confirm button of the no-session dialog shown by CanDrawTask.
	 */
	public void startDrawSession(){
		 new CreateDrawTask().execute();
	}
	
	/**
	 * Same request pattern as canDraw with method create_draw; CreateDrawTask reads the new
	 * session id from the response.
	 */
	public String createDraw() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		isReady=false;
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "create_draw");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("receiver", memberProfile.getUserId());

			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}

	/**
	 * Requests page index 0, sent as page 1. The adapter is attached right away, before the
	 * response arrives, and is attached even when offline, when only the network error is shown.
	 */
	public void loadProfile() {
		if (isNetworkAvailable(this)) {
			new LoadMessagesTask().execute(0);
		} else {
			showNetworkError(this);
		}
		setupAdapter();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands on the results a fragment asked for, such as the picker sheet's gallery pick.
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 10 is the camera capture from openCamera.
		if (requestCode == 10) {
			try {
				if (resultCode == RESULT_OK) {
					// An empty cameraImagePath leaves any earlier pendingImagePath in place;
					// cropImage does nothing if that is also empty.
					if(!TextUtils.isEmpty(cameraImagePath)){
						pendingImagePath = cameraImagePath;
					}
					cropImage(10);
				}else{
					// On cancel, cameraImagePath is parsed as a Uri and its file deleted. Any
					// exception only shows the image-not-found message.
					FilePathResolver.deleteFile(this, Uri.parse(cameraImagePath));
				
				}
			} catch (Exception e) {
				SnackbarHelper.showResourceMessage(ChatPerform.this, R.string.error_img_not_found);
			}

		} else if (resultCode == RESULT_OK && requestCode == 20) {
			// Request code 20 carries a content uri in data, which is resolved to a file path
			// before cropping.
			try {
				pendingImagePath = FilePathResolver.getFilePath(ChatPerform.this, data.getData());
				cropImage(20);
			} catch (Exception e) {
				SnackbarHelper.showResourceMessage(ChatPerform.this, R.string.error_img_not_found);
			}

		} else if (requestCode == 50 || requestCode == 60 || requestCode == 110) {
			// These codes upload cropSourcePath directly, without cropping, and stop early if the
			// file is missing or empty.
			if (resultCode != RESULT_OK) {
				return;
			}
			final File file = new File(cropSourcePath);

	        if (!file.exists()||file.length()<=0) {
	      	 return;
	        }
			uploadPath=cropSourcePath;
			// On success the upload result string becomes the content SendImageTask sends; on
			// failure the returned text, or a default, is shown in a toast.
			new ImageUploadTask(this, new UploadCallback() {
				@Override
				public void onResult(boolean success, Object result) {
					if (success) {
						uploadedImage=(String) result;
						new SendImageTask().execute();
						
					} else {
						String error = (String) result;
						Toast.makeText(ChatPerform.this, TextUtils.isEmpty(error) ?
								"Picture Upload Error. Please try again." : error,
								Toast.LENGTH_LONG).show();
					}
				}
			},uploadPath,true).execute("");
			// The task already holds the path string, so clearing the fields right after starting
			// it does not change what is uploaded.
			uploadPath="";
			cropSourcePath="";

		} else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			
			UCrop.getOutput(data);
			// The output is read from cropSourcePath, the file passed as destination in cropImage.
			uploadPath=cropSourcePath;
			new ImageUploadTask(this, new UploadCallback() {
				@Override
				public void onResult(boolean success, Object result) {
					if (success) {
						uploadedImage=(String) result;
						new SendImageTask().execute();
						
					} else {
						String error = (String) result;
						Toast.makeText(ChatPerform.this, TextUtils.isEmpty(error) ?
								"Picture Upload Error. Please try again." : error,
								Toast.LENGTH_LONG).show();
					}
				}
			},uploadPath,true).execute("");
			uploadPath="";
			cropSourcePath="";

		
		} else if (requestCode == 30) {
			// Request code 30 returns from recordVideo; the file at videoPath is uploaded and the
			// result sent by SendVideoTask.
			if (resultCode == RESULT_OK) {
				if (isNetworkAvailable(ChatPerform.this)) {
					new ImageUploadTask(this, new UploadCallback() {
						@Override
						public void onResult(boolean success, Object result) {
							if (success) {
								uploadedVideo=(String) result;
								new SendVideoTask().execute();
								
							} else {
								String error = (String) result;
								Toast.makeText(ChatPerform.this, TextUtils.isEmpty(error) ?
										"Picture Upload Error. Please try again." : error,
										Toast.LENGTH_LONG).show();
							}
						}
					},videoPath,true).execute("");
				} else {
					showNetworkError(ChatPerform.this);
				}
			} else {
				// RESULT_CANCELED gets the cancel message; any other non-OK code reads as a failed
				// recording.
				SnackbarHelper.showMessage(ChatPerform.this,
						resultCode == RESULT_CANCELED ? getResources().getString(
								R.string.cancel_VIDEO) : getResources().getString(
								R.string.failed_record));
			}
		} else if (resultCode == RESULT_OK && requestCode == 31) {
			// Request code 31 returns from pickVideo; the picked uri is resolved to a file path
			// and uploaded without cropping.
			Uri uri = data.getData();
			if (isNetworkAvailable(ChatPerform.this)) {
				new ImageUploadTask(this, new UploadCallback() {
					@Override
					public void onResult(boolean success, Object result) {
						if (success) {
							uploadedVideo=(String) result;
							new SendVideoTask().execute();
							
						} else {
							String error = (String) result;
							Toast.makeText(ChatPerform.this, TextUtils.isEmpty(error) ?
									"Video Upload Error. Please try again." : error,
									Toast.LENGTH_LONG).show();
						}
					}
				},FilePathResolver.getFilePath(ChatPerform.this, uri),true).execute("");
			} else {
				showNetworkError(ChatPerform.this);
			}
		}else if(resultCode ==RESULT_OK && requestCode ==70){
			// Request code 70 arrives from a document picker whose grant is kept across restarts
			// before the image is cropped.
			try {
				Uri photoUri = data.getData();
				int takeFlags = data.getFlags();
                // takePersistableUriPermission accepts only the read and write grant bits, so
                // every other flag is masked off; flags of read, write and anything else reduce to
                // read plus write.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                
                getContentResolver().takePersistableUriPermission(photoUri, takeFlags);
				pendingImagePath=FilePathResolver.getFilePath(ChatPerform.this, photoUri);
				cropImage(70);
			} catch (Exception e) {
				SnackbarHelper.showResourceMessage(ChatPerform.this, R.string.error_img_not_found);
			}
		}else if (resultCode == UCrop.RESULT_ERROR) {
			// A crop failure shows the library's error message when it has one, else the
			// image-not-found text.
			Throwable cropError = UCrop.getError(data);
			if (cropError != null && !TextUtils.isEmpty(cropError.getMessage())) {
				SnackbarHelper.showMessage(ChatPerform.this, cropError.getMessage());
			} else {
				SnackbarHelper.showResourceMessage(ChatPerform.this, R.string.error_img_not_found);
			}
		} 

	}
	@Override
	public void onBackPressed() {
		// Back first closes an open emoji popup and only closes the screen when no popup is
		// showing.
		if (emojiPopup != null && emojiPopup.isShowing()) {
			emojiPopup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		
	}
	
	/**
	 * Does nothing when pendingImagePath is empty. The source is shared through the FileProvider
	 * and the destination is a plain file uri. Aspect ratio 0 by 0 lets the user crop freely,
	 * output is limited to 1024 by 1024 pixels, and the result returns as UCrop.REQUEST_CROP.
	 */
	private void cropImage(int reqCode) {
		/* Crop the selected image with uCrop */
		if (!TextUtils.isEmpty(pendingImagePath)) {
			File file = FilePathResolver.createImageFile();
			if (file == null) {
				return;
			}
			// Crop output goes to a new file from FilePathResolver.createImageFile; if none can be made,
			// no crop starts.
			cropSourcePath = file.getAbsolutePath();
			final Uri destinationUri = Uri.fromFile(file);
			cropSourcePath = file.getAbsolutePath();
            UCrop.of(FileProvider.getUriForFile(ChatPerform.this,"com.torletor.firstfate.provider", new File(pendingImagePath)),destinationUri)
            .withAspectRatio(0, 0)
            .withMaxResultSize(1024, 1024)
            .start(this);
        }
		
	}
	/**
	 * Only request code 111 from checkPermissions is handled. Any denied entry shows an alert and
	 * stops. An empty result array passes the loop, so the chooser is shown just as when all are
	 * granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
		
		switch (requestCode) {
		case 111: {
			for(int i = 0; i < grantResults.length; i++) {
				
				if (grantResults[i]== PackageManager.PERMISSION_DENIED) {
					showAlert("Needed to Take Photos and Videos for sharing");

					return;
				}
			}
			
               // Same chooser and wait alert as in checkPermissions, shown here once the requested
               // permissions are granted.
               if(acceptState==1){
     			final CharSequence[] items = {
     					getResources().getString(R.string.take_photo_gallery), getResources().getString(R.string.take_photo_camera),
     					getResources().getString(R.string.take_video_challeng),getResources().getString(R.string.take_video_camera), "cancel" };

     			AlertDialog.Builder builder = new AlertDialog.Builder(ChatPerform.this);
     			builder.setTitle("How do you want to take your photo?");
     			builder.setItems(items, new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int item) {
     					if (items[item].equals(getResources().getString(R.string.take_photo_gallery))) {
     						pickFromGallery();
     					} else if (items[item].equals(getResources().getString(R.string.take_photo_camera))) {
     						openCamera();

     					} else if (items[item].equals(getResources().getString(R.string.take_video_challeng))) {
     						pickVideo();
     					} else if (items[item].equals(getResources().getString(R.string.take_video_camera))) {
     						if(hasCamera()){
     							recordVideo();
     						}else{
     							SnackbarHelper.showMessage(ChatPerform.this,
     				            		getResources().getString(R.string.error_camera));
     						}
     					} else if (items[item].equals("Cancel")) {
     						dialog.dismiss();
     					}
     				}
     			});
     			builder.show();
     		}else{
     			
     			AlertDialog alertDialog = new AlertDialog.Builder(ChatPerform.this).create();
     			alertDialog.setTitle("Alert!");
     			alertDialog.setMessage("Please wait until "+targetName+" reply to you.");
     			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
     					new DialogInterface.OnClickListener() {
     				public void onClick(DialogInterface dialog, int which) {
     					dialog.dismiss();
     				}
     			});
     			alertDialog.show();
     			
     		}


			
		}

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(messageReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		

	}

	@Override
	public void onResume() {
		super.onResume();
		

	}

	/**
	 * Paging trace: the first page makes the count grow from 0 to 20, so canLoadMore turns false,
	 * previousItemCount becomes 20 and pageCount 1. Once the first item is visible, page index 1
	 * (server page 2) is requested and canLoadMore resets. When 40 items arrive, pageCount becomes
	 * 2, and so on.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Skips paging while a request is running, so no duplicate page loads start.
		if (!isReady) {
			return;
		}

		if (canLoadMore && totalItemCount > previousItemCount) {
			canLoadMore = false;

			previousItemCount = totalItemCount;
			pageCount++;
		}

		if (!canLoadMore && firstVisibleItem == 0) {

			// pageCount 0 means the first page is still the only one, so no load starts, but
			// canLoadMore still resets.
			if (pageCount != 0)

				new LoadMessagesTask().execute(pageCount);

			canLoadMore = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Unused listener
	}

	@Override
	protected void onStop() {
		// The popup window is closed when the screen stops, so it is not left showing over other
		// screens.
		if (emojiPopup != null) {
			emojiPopup.dismiss();
		}

		super.onStop();
	}
	
	/**
	 * This overload only dismisses the emoji popup, which must already exist; setupListeners
	 * builds it.
	 */
	public void hideKeyboard() {
		emojiPopup.dismiss();
	}
	
	/**
	 * Image messages go as send_msg with type 1 and the uploaded image result as content;
	 * uploadedImage must be set first by the upload callback.
	 */
	public String buildSendImageRequest() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		isReady=false;
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "send_msg");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("receiver_id", memberProfile.getUserId());
			requestData.put("type", 1);
			requestData.put("content",uploadedImage);
			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}
	
	/**
	 * The server pages count from 1, so index 0 becomes page 1. Each page holds 20 messages, the
	 * same 20 LoadMessagesTask uses to restore the scroll position.
	 */
	public String buildGetMessagesRequest(Integer pageNumber) {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		isReady=false;
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "get_msg");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("target_id", memberProfile.getUserId());
			requestData.put("page", pageNumber+1);
			requestData.put("page_num", 20);
			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}
	
	/**
	 * Looks up the other member by targetId alone, since memberProfile is not known yet on the
	 * notification path; unlike the other builders it leaves isReady unchanged.
	 */
	public String buildOtherProfileRequest() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "get_other_profile");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("user_id", targetId);

			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}
	
	/**
	 * The text is Java-escaped before sending, so a line break goes as backslash n and a quote as
	 * backslash quote. pendingText is cleared before the request is posted.
	 */
	public String buildSendTextRequest() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		isReady=false;
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "send_msg");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("receiver_id", memberProfile.getUserId());
			requestData.put("type", 0);
			requestData.put("content", StringEscapeUtils.escapeJava(pendingText));
			pendingText="";
			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}
	
	/**
	 * Video messages also go out with type 1, carrying the uploaded video result as content.
	 */
	public String buildSendVideoRequest() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData=new JSONObject();
		isReady=false;
		try {
			SharedPreferences mPrefs = getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestData.put("method", "send_msg");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("receiver_id", memberProfile.getUserId());
			requestData.put("type", 1);
			requestData.put("content", uploadedVideo);
			String response=ApiClient.sendRequest(requestData);
			 responseData=new JSONObject(response.trim());

			} catch (JSONException e) {
			e.printStackTrace();
			} catch (Exception e) {
			e.printStackTrace();
			}
		return responseData.toString();
		}
	
	
	/**
	 * Runs after the local copy of a text message is already shown; the response only updates
	 * isReady and the accept state, and an error shows the server message.
	 */
	class SendTextTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... voids) {

			return buildSendTextRequest();
					}

		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			try {
				
				JSONObject jObject = new JSONObject(data);
				if (jObject.getString("result").equalsIgnoreCase("OK")) {
					isReady=true;
						// contact_data and msg_data arrive as JSON text inside string fields, so
						// each is parsed a second time.
						JSONObject contactData = new JSONObject(jObject.getString("contact_data"));
					
					JSONObject upData = new JSONObject(jObject.getString("msg_data"));
					SharedPreferences mPrefs = getSharedPreferences(
							getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPrefs.edit();
					// Server accept_state 1 enables sending and stores 0; any other value disables
					// it and stores 1, keyed on the message's sender and receiver ids, e.g.
					// "7accept_state12".
					int serverAcceptState=contactData.getInt("accept_state");
					if(serverAcceptState==1){
						acceptState=1;
						editor.putInt(upData.getString("Message_from")+"accept_state"+upData.getString("Message_to"), 0);
					}else{
						acceptState=0;
						editor.putInt(upData.getString("Message_from")+"accept_state"+upData.getString("Message_to"), 1);
					}
					editor.commit();
				
				} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

				} else {
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch(NullPointerException e){
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isReady = false;
		}

	} 
	
	
/**
 * Fetches one history page, prepends it to messages and restores the scroll position; on the first
 * success it also wires up the input controls.
 */
class LoadMessagesTask extends AsyncTask<Integer, Void, String> {
		
		@Override
		protected String doInBackground(Integer... pageNumber) {

			return buildGetMessagesRequest(pageNumber[0]);
					}

		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			// The image button is hidden while loading and shown again whatever the response.
			imageButton.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			try {
				
				JSONObject jObject = new JSONObject(data);
				if (jObject.getString("result").equalsIgnoreCase("OK")) {
					SharedPreferences mPrefs = getSharedPreferences(
							getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
						JSONArray msgData=jObject.getJSONArray("mag_list");
						// An empty active_since hides the last-active line; otherwise it is shown
						// after the "Last Active " prefix.
						String activeSince=jObject.getString("active_since");
						if(activeSince.equals("")){
							lastActiveView.setVisibility(View.GONE);
						}else{
							lastActiveView.setVisibility(View.VISIBLE);
							lastActiveView.setText("Last Active "+activeSince);
						}
				
						
						// Each entry is inserted at index 0, so a page in server order a, b, c
						// ends up as c, b, a ahead of the existing messages.
						for(int i=0;i<msgData.length();i++){
							
							
							String item = msgData.get(i).toString();
							JSONObject pObject = new JSONObject(item);
							Message2 newMessage = new Message2(pObject);
							// Every message gets the other member's video url or image as its
							// subject, chosen by the profile's video flag.
							if(memberProfile.getVideo()){
								newMessage.setIsArchived(true);
								newMessage.setSubject(memberProfile.getVideoUrl());
								}else{
								newMessage.setIsArchived(false);
									newMessage.setSubject(memberProfile.getUserImage());
								}
							// A message counts as read when its sender is the stored user id, so
							// the current user's own messages are marked read.
							newMessage.setIsRead(mPrefs.getString(PrefKeys.userIdPref, "").equals(
									newMessage.getMessageFrom()) ? true : false);
							messages.add(0, newMessage);
							
							
						}
						// Sets up the send, image and emoji handlers; they are wired only here,
						// after a page has loaded.
						setupListeners();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							chatAdapter.notifyDataSetChanged();
							
							// For pages after the first, the selection keeps the formerly first
							// message in view: with pageCount 1 and 40 items, 40 - 1 * 20 selects
							// index 20.
							if (pageCount > 0) {
								messageList.setSelection(chatAdapter.getCount()
										- (pageCount * 20));
							}
							
						}
					});
					isReady=true;
				} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));
					
				} else {
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch(NullPointerException e){
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressWheel.setVisibility(View.VISIBLE);
			imageButton.setVisibility(View.GONE);
			isReady = false;
		}

	} 

	// LOAD TARGET PROFILE
	class LoadProfileTask extends AsyncTask<Void, Void, String> {

		/**
		 * Fetches the other member's profile by targetId; on OK, memberInfo becomes memberProfile
		 * and loadProfile then loads history, which needs that profile.
		 */
		@Override
		protected String doInBackground(Void... voids) {

			return buildOtherProfileRequest();
					}

		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			imageButton.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			try {
				JSONObject jObject = new JSONObject(data);
				if (jObject.getString("result").equalsIgnoreCase("OK")) {
				
					JSONObject pData=jObject.getJSONObject("memberInfo");
					memberProfile= new UserProfile(pData);
						
					loadProfile();
					isReady=true;
				} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {

					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));
							
				} else {
					
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch(NullPointerException e){
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressWheel.setVisibility(View.VISIBLE);
			imageButton.setVisibility(View.GONE);
			isReady = false;
		}

	}

/**
 * Sends an uploaded image and appends the message the server echoes back in msg_data, rather than
 * a local copy, then applies the returned accept state.
 */
class SendImageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... voids) {

			return buildSendImageRequest();
					}

		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			progressDialog.dismiss();
			isReady=true;
			try {
				
				JSONObject jObject = new JSONObject(data);
				if (jObject.getString("result").equalsIgnoreCase("OK")) {
					// PREPARE MESSAGE
					JSONObject messageData=new JSONObject();
					JSONObject upData = new JSONObject(jObject.getString("msg_data"));
				try{
					 // The echoed fields are copied as strings, so Created_On and type arrive here
					 // as text even though the sent text message used numbers.
					 messageData.put("Content", upData.getString("Content"));
					 messageData.put("Created_On", upData.getString("Created_On"));
					 messageData.put("Message_from", upData.getString("Message_from"));
					 messageData.put("Message_to", upData.getString("Message_to"));
					 messageData.put("type", upData.getString("type"));
					  }catch (JSONException e) {
						e.printStackTrace();
					  }
					Message2 newMessage = new Message2(messageData);
					newMessage.setIsRead(true);
					ChatAdapter.addMessage(newMessage);
					chatAdapter.notifyDataSetChanged();
					messageList.smoothScrollToPosition(chatAdapter
							.getCount());
					// Clearing the uploaded result keeps a later send from reusing this image.
					uploadedImage="";
					JSONObject contactData = new JSONObject(jObject.getString("contact_data"));
					SharedPreferences mPrefs = getSharedPreferences(
							getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPrefs.edit();
					// Same accept-state rule as SendTextTask: 1 enables sending and stores 0,
					// anything else disables it and stores 1.
					int serverAcceptState=contactData.getInt("accept_state");
					if(serverAcceptState==1){
						acceptState=1;
						editor.putInt(upData.getString("Message_from")+"accept_state"+upData.getString("Message_to"), 0);
					}else{
						acceptState=0;
						editor.putInt(upData.getString("Message_from")+"accept_state"+upData.getString("Message_to"), 1);
					}
					editor.commit();
					
				} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

				} else {
					SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch(NullPointerException e){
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
 * Same flow as SendImageTask for an uploaded video, clearing uploadedVideo after the echoed
 * message is shown.
 */
class SendVideoTask extends AsyncTask<Void, Void, String> {
	
	@Override
	protected String doInBackground(Void... voids) {

		return buildSendVideoRequest();
				}

	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		progressDialog.dismiss();
		isReady=true;
		try {
			
			JSONObject jObject = new JSONObject(data);
			if (jObject.getString("result").equalsIgnoreCase("OK")) {
				// PREPARE MESSAGE
				JSONObject messageData=new JSONObject();
				
				JSONObject upData = new JSONObject(jObject.getString("msg_data"));
			try{
				messageData.put("Content", upData.getString("Content"));
				messageData.put("Created_On", upData.getString("Created_On"));
				messageData.put("Message_from", upData.getString("Message_from"));
				messageData.put("Message_to", upData.getString("Message_to"));
				messageData.put("type", upData.getString("type"));
				  }catch (JSONException e) {
					e.printStackTrace();
				  }
				Message2 newMessage = new Message2(messageData);
				newMessage.setIsRead(true);
				ChatAdapter.addMessage(newMessage);
				chatAdapter.notifyDataSetChanged();
				messageList.smoothScrollToPosition(chatAdapter
						.getCount());
				uploadedVideo="";
				JSONObject contactData = new JSONObject(jObject.getString("contact_data"));
				SharedPreferences mPrefs = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				// Same accept-state update as the text and image tasks, keyed on the echoed sender
				// and receiver ids.
				int serverAcceptState=contactData.getInt("accept_state");
				if(serverAcceptState==1){
					acceptState=1;
					editor.putInt(upData.getString("Message_from")+"accept_state"+upData.getString("Message_to"), 0);
				}else{
					acceptState=0;
					editor.putInt(upData.getString("Message_from")+"accept_state"+upData.getString("Message_to"), 1);
				}
				editor.commit();
				
			} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {
				SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

			} else {
				SnackbarHelper.showMessage(ChatPerform.this,jObject.getString("message"));

			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e){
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
 * The result codes carry their own meaning here: OK means no session exists and the user is
 * offered a new one, ERR carries the existing session in data, and anything else shows the server
 * message.
 */
class CanDrawTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... voids) {

		return canDraw();
	}

	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		progressDialog.dismiss();
		isReady=true;
		try {
			JSONObject jObject = new JSONObject(data);
			if (jObject.getString("result").equalsIgnoreCase("OK")) {
				// NO SESSION YET, OFFER TO START ONE
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ChatPerform.this,
						android.R.style.Theme_DeviceDefault_Light));
				builder.setMessage("Currently, you don't have any LiveDraw sessions with this user. LiveDraw sessions allow you to instantly share graphics/images and collaborate with friends and co-workers in realtime..\n \n Do you wish to start a Session?");
				builder.setPositiveButton("Yes, let's go", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startDrawSession();
					}
				});
				builder.setNeutralButton("No, Maybe Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {
				// OPEN THE EXISTING SESSION
				JSONObject drawData = jObject.getJSONObject("data");
				SharedPreferences mPrefs = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				Intent intent = new Intent(ChatPerform.this, MainActivity.class);
				mPrefs.getString(PrefKeys.userIdPref, "");
				intent.putExtra("creator", drawData.getString("creator"));
				intent.putExtra("receiver", drawData.getString("receiver"));
				intent.putExtra("item_id", drawData.getInt("sno"));
				intent.putExtra("is_new", "no");
				startActivity(intent);
			} else {
				SnackbarHelper.showMessage(ChatPerform.this,
						jObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	protected void onPreExecute() {
	super.onPreExecute();
	progressDialog.show();
	}

	}
	
/**
 * Creates a session on the server and opens it with the current user as creator, the returned id
 * as item_id and is_new "yes".
 */
class CreateDrawTask extends AsyncTask<Void, Void, String> {
	
	@Override
	protected String doInBackground(Void... voids) {

		return createDraw();
	}
	
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		progressDialog.dismiss();
		isReady=true;
		try {
			JSONObject jObject = new JSONObject(data);
			if (jObject.getString("result").equalsIgnoreCase("OK")) {
			
				int sessionId=jObject.getInt("id");
				SharedPreferences mPrefs = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				Intent intent = new Intent(ChatPerform.this, MainActivity.class);
				intent.putExtra("creator", mPrefs.getString(PrefKeys.userIdPref, ""));
				intent.putExtra("item_id", sessionId);
				intent.putExtra("receiver", memberProfile.getUserId());
				intent.putExtra("is_new", "yes");
				startActivity(intent);
			} else if (jObject.getString("result").equalsIgnoreCase("ERR")) {
				SnackbarHelper.showMessage(ChatPerform.this,
						jObject.getString("message"));
				
			} else {
				SnackbarHelper.showMessage(ChatPerform.this,
						jObject.getString("message"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	
	}

	protected void onPreExecute() {
	super.onPreExecute();
	progressDialog.show();
	}
	
	}

/**
 * Handles in-app message broadcasts. Only broadcasts whose sender_id matches the open chat's
 * targetId are shown, and only once memberProfile has loaded; others are ignored.
 */
public class MessageReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.torletor.firstfate.ChatPerform")) {
			// The content and type default to empty strings when missing; the sender id has no
			// default, so a missing one makes the match below false.
			String content = intent.getExtras().getString("DATA","");
			String type = intent.getExtras().getString("TYPE","");
			String targetId = intent.getExtras().getString("sender_id");
			intent.getExtras().getString("REJECT");
			// ChatPerform.this.targetId names the field, since a local variable of the same name
			// holds the broadcast's sender.
			if(ChatPerform.this.targetId.equals(targetId) && memberProfile != null){
				// PREPARE MESSAGE
				
				SharedPreferences mPrefs = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				
				JSONObject data=new JSONObject();
			try{
				 data.put("Content", content);
				 data.put("Created_On", System.currentTimeMillis());
				 // The sender is the other member and the receiver is the stored user id, the
				 // reverse of a message this user sends.
				 data.put("Message_from",memberProfile.getUserId());
				 data.put("Message_to",mPrefs.getString(PrefKeys.userIdPref, ""));
				 data.put("type", type);
				  }catch (JSONException e) {
					e.printStackTrace();
				  }
				Message2 newMessage = new Message2(data);
				if(memberProfile.getVideo()){
				newMessage.setIsArchived(true);
				newMessage.setSubject(memberProfile.getVideoUrl());
				}else{
				newMessage.setIsArchived(false);
				newMessage.setSubject(memberProfile.getUserImage());
					}
				// Incoming messages are marked not read, the reverse of messages sent from this
				// screen.
				newMessage.setIsRead(false);
				ChatAdapter.addMessage(newMessage);
				chatAdapter.notifyDataSetChanged();
				messageList.smoothScrollToPosition(chatAdapter
						.getCount());
				
				SharedPreferences mPrefs2 = getSharedPreferences(
						getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs2.edit();
				// A message from the other member enables sending: acceptState becomes 1 and 0 is
				// stored under the current user id + "accept_state" + the other member's id, the
				// key onCreate reads.
				acceptState=1;
				editor.putInt(mPrefs2.getString(PrefKeys.userIdPref, "")+"accept_state"+memberProfile.getUserId(), 0);
				editor.commit();
				
				
				
			}
		}
		
	}
	
}
	

}
