/*
 * Shows the signed-in user's profile header and a paged grid of badges, and lets the user replace
 * the avatar, the cover picture or the profile video. onActivityCreated binds the views, starts
 * the first badge request (its reply is handled in readResult), and runs ProfileLoadTask, whose
 * reply fills the header through bindProfile. A new picture goes from a chooser dialog to the
 * camera or a gallery picker, then to uCrop and PhotoActivity. onActivityResult dispatches on the
 * request code, shows the file and uploads it through untils.ImageUploadTask. The inner AsyncTasks
 * then call set_profile and mirror the saved URLs into SharedPreferences, with fields such as
 * cropTarget, sourcePath, imageUrl and videoUrl carrying state between these asynchronous steps.
 */
package com.torletor.firstfate.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapter.BadgeRowAdapter;
import model2.Badge;
import model2.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Overrides the MediaPickerFragment hooks getOutputUri, showMediaChooser, takePhotoWithCamera,
 * readResult and onScroll, so the media and paging flow below is driven through those methods.
 */
public class MyProfileFragment2 extends MediaPickerFragment {

	/**
	 * Backing list for badgeAdapter: readResult appends to it, reloadBadges clears it, and the
	 * grid click handler indexes into it by position, so the adapter must be built over this same
	 * list object.
	 */
	private ArrayList<Badge> badges = new ArrayList<Badge>();
	
	ImageView backImage, profileImage, coverImage;
	
	/**
	 * Paging state read by onScroll: true once the pending page has been requested, false after a
	 * growth in the grid's item count has been noticed.
	 */
	protected boolean pageLoaded = true;
	/**
	 * False while a badge request is in flight (requestBadges clears it) and set back to true by
	 * readResult on an OK reply or by setupBadgeAdapter, so onScroll cannot stack requests.
	 */
	protected boolean canLoadMore = false;
	/**
	 * Item count seen at the last page advance; onScroll moves to the next page only when the
	 * grid's total grows past this value.
	 */
	private int previousTotalItems = 0;
	/**
	 * Extra items of look-ahead; at 0 the next page is requested only when the last item is on
	 * screen.
	 */
	private int visibleThreshold = 0;
	/**
	 * Static, so one counter is shared by every instance of this fragment. reloadBadges resets
	 * it.
	 */
	public static int pageIndex = 0;

	BadgeRowAdapter badgeAdapter;
	
	/**
	 * Taken from the library singleton in onActivityCreated and used by bindProfile to load the
	 * avatar and cover URLs.
	 */
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	TextView usernameTxt, followerTxt, followingTxt, photoTxt, alTxt, scoreTxt,followerLabel,followingLabel,photoLabel;
	
	/**
	 * Sent as user_id with every badge request.
	 */
	String userId = "";
	
	GridView badgeGrid;
	ImageView profileAvatar;
	
	RelativeLayout editLayout,editBackLayout,badgeBackLayout,badgeLayout, photoLayout,photoBackLayout;

	RelativeLayout videoLayout,imageLayout,videoProgressLayout;
	VideoView profileVideoView;
	ImageButton playButton;
	RelativeLayout videoButtonLayout;
	/**
	 * Target of the last avatar (1) or cover (2) click, kept so onRequestPermissionsResult can
	 * open the chooser for the same target once permissions are granted.
	 */
	int pendingPhotoType;
	/**
	 * Holds the badge parsed most recently by readResult.
	 */
	Badge lastBadge;
	
	/**
	 * sourcePath is the local image handed to startCrop; croppedPath is the video thumbnail
	 * uploaded by uploadProfileImage; imageUrl, videoUrl and previewVideoUrl are server results
	 * that saveProfileImage and saveProfileVideo read.
	 */
	String sourcePath = "", uploadPath,imageUrl, videoUrl,previewVideoUrl, croppedPath;
	private Uri videoUri;
	/**
	 * 1 for the avatar, 2 for the cover; set in startCrop and read again when PhotoActivity
	 * returns with code 1100.
	 */
	int cropTarget = 1;
	/**
	 * picturePath is the crop destination read by the 700/1000 branch; cameraFilePath is the
	 * camera's temp output, used as the crop source after codes 500 and 800.
	 */
	String picturePath,cameraFilePath;

	/**
	 * Checked before starting video capture, so a device with no camera gets the error_camera
	 * message instead of an intent.
	 */
	private boolean hasCamera(){
		if (getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Records at most 10 seconds at high quality into a new VID_ file. videoUri keeps that URI
	 * for the code-30 result, which plays and uploads it.
	 */
	private void startVideoCapture(){
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Null when the media folder cannot be created, which the next check turns into a
		// failed_record message.
		videoUri = getOutputUri(2);
		if (videoUri == null) {
			SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.failed_record));
			return;
		}
		// Value 1 requests the high-quality setting of the capture intent.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); // 10 seconds max

		intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

		// Code 30 is matched in onActivityResult for both the success and the cancel or failure
		// messages.
		startActivityForResult(intent, 30);
	}

	/**
	 * Requests only the permissions not yet granted, under code 111; the grant result arrives in
	 * onRequestPermissionsResult, which reads pendingPhotoType because type is not carried through
	 * the request.
	 */
	private void checkPermissionsAndPick(int type) {
		List<String> missing = new ArrayList<>();
		for (String p : requiredPermissions) {
			if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
		}
		if (!missing.isEmpty()) {
			requestPermissions(missing.toArray(new String[0]), 111);
		} else {
			// Every permission is already granted, so the chooser opens right away with no system
			// prompt.
			showMediaChooser(type);
		}
	}

	/**
	 * Has no body; each navigation handler set up in bindProfile calls it before switching
	 * fragments.
	 */
	private void prepareNavigation() {
	}

	/**
	 * Clears the list only when it has items, resets the shared pageIndex, rebuilds the adapter
	 * over the emptied list and asks for page 0, which requestBadges sends as page 1.
	 */
	private void reloadBadges() {
		if (badges.size() > 0) {
			badges.clear();
			canLoadMore = true;
		}
		pageIndex = 0;
		setupBadgeAdapter();
		requestBadges(0);
	}

	/**
	 * Uses getView(), so it must run after onCreateView has inflated the layout; onActivityCreated
	 * calls it before any view field is touched.
	 */
	private void bindViews() {
		editBackLayout = (RelativeLayout) getView().findViewById(R.id.my_edit_back);
		badgeBackLayout = (RelativeLayout) getView().findViewById(R.id.my_badge_back);
		editLayout = (RelativeLayout) getView().findViewById(R.id.my_edit);
		badgeLayout = (RelativeLayout) getView().findViewById(R.id.my_badge);
		photoLayout = getView().findViewById(R.id.my_photo);
		photoBackLayout = (RelativeLayout) getView().findViewById(R.id.my_photo_back);
		profileAvatar = (ImageView) getView().findViewById(R.id.profile_img);
		photoTxt = (TextView) getView().findViewById(R.id.photo_number);
		followerTxt = (TextView) getView().findViewById(R.id.follower_number);
		followingTxt = (TextView) getView().findViewById(R.id.following_number);
		scoreTxt = (TextView) getView().findViewById(R.id.text_score);
		// Selecting the text view lets a marquee ellipsize scroll, if the layout sets one.
		scoreTxt.setSelected(true);
		alTxt = (TextView) getView().findViewById(R.id.text_alt);
		usernameTxt = (TextView) getView().findViewById(R.id.text_username);
		backImage = (ImageView) getView().findViewById(R.id.img_back);
		profileImage = (ImageView) getView().findViewById(R.id.img_profile);
		coverImage = (ImageView) getView().findViewById(R.id.profileCover);

		// Initialize video layouts
		videoLayout = getView().findViewById(R.id.lay_body_videoview);
		imageLayout = getView().findViewById(R.id.lay_body_imageview);
		videoProgressLayout = getView().findViewById(R.id.lay_progress_video);
		profileVideoView = (VideoView) getView().findViewById(R.id.videoview_profile);
		playButton = (ImageButton) getView().findViewById(R.id.lay_user_video_btn);
		videoButtonLayout = (RelativeLayout) getView().findViewById(R.id.lay_videobtn);
		followerLabel = (TextView)getView().findViewById(R.id.text_follower);
		followingLabel = (TextView)getView().findViewById(R.id.text_following);
		photoLabel = (TextView)getView().findViewById(R.id.text_photo);

	}



	/**
	 * Builds a get_badge_category request of 50 badges per page, turning the zero-based page into
	 * the server's one-based one: page 0 is sent as "page":1, page 1 as 2.
	 */
	private void requestBadges(int page) {
		try {
			// Cleared before anything else so onScroll cannot fire a second request; if an
			// exception is thrown below it stays false.
			canLoadMore = false;
			requestJson = ApiClient.createRequest();
			requestJson.put("method", "get_badge_category");
			SharedPreferences preferences = getActivity().getSharedPreferences(
					getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			requestJson.put("memberKey",
					preferences.getString(PrefKeys.memberKeyPref, ""));

			requestJson.put("user_id", userId);
			// The one-based conversion keeps onScroll's pageIndex and reloadBadges' 0 in the same
			// zero-based numbering.
			requestJson.put("page", page+1);
			requestJson.put("page_num", "50");
			fetchJson();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Second step of a video update: uploads the thumbnail at croppedPath, keeps the returned
	 * value as previewVideoUrl and only then runs VideoUploadTask, so set_profile is sent with
	 * both video and preview URLs set.
	 */
	void uploadProfileImage(){

		new untils.ImageUploadTask(MyProfileFragment2.this.getActivity(), new UploadCallback() {
			@Override
			public void onResult(boolean success, Object result) {
				if (success) {
					previewVideoUrl = (String) result;
					new VideoUploadTask().execute();
				} else {
					// File upload failed
					String errorMessage = (String) result;
					String message;
					// An empty error string from the upload falls back to the error_picture_upload
					// resource text.
					if (TextUtils.isEmpty(errorMessage)) {
						message = getResources().getString(R.string.error_picture_upload);
					} else {
						message = errorMessage;
					}

					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), message);
				}
			}
		}, croppedPath, true).execute("");
	}

	/**
	 * Both are checked at runtime in checkPermissionsAndPick before the chooser opens.
	 */
	String[] requiredPermissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};

	/**
	 * Does nothing when there is no source path or no destination file; otherwise records the
	 * target and starts uCrop, whose result comes back through onActivityResult as
	 * UCrop.REQUEST_CROP.
	 */
	private void startCrop(int target) {
		if (TextUtils.isEmpty(sourcePath)) {
			return;
		}
		// Stored here because the crop result and the later PhotoActivity result do not carry the
		// target back.
		cropTarget = target;
		// Generate a file to store the cropped image
		File destinationFile = FilePathResolver.createImageFile();
		if (destinationFile == null) {
			return;
		}
		picturePath = destinationFile.getAbsolutePath();
		// Destination of the cropped image
		Uri destinationUri = Uri.fromFile(destinationFile);
		picturePath = destinationFile.getAbsolutePath();
		// Build the crop request
		UCrop builder = UCrop.of(
				FileProvider.getUriForFile(getActivity(),
						"com.torletor.firstfate.provider", new File(sourcePath)),
				destinationUri);
		// Set ratio
		builder.withAspectRatio(0, 0);
		// Set maximum image size
		builder.withMaxResultSize(1024, 1024);

		// Start cropping Activity
		builder.start(getActivity(), MyProfileFragment2.this);
	}
	/**
	 * Shows the bottom-sheet picker; a pick resolves the URI to a file path and crops it for the
	 * same target, so this route does not use the gallery request codes handled in
	 * onActivityResult.
	 */
	private void pickImageFromGallery(int target) {
		gun0912.tedbottompicker.TedBottomPicker
				.with(getActivity())
				.showTitle(true)
				.setTitle("Pick an image")
				.setPreviewMaxCount(500)
				.setSelectedUri(imageUri)
				.setCameraTileBackgroundResId(R.color.myblue)
				.show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {

					@Override
					public void onImageSelected(Uri resultUri) {
						imageUri = resultUri;
						sourcePath = FilePathResolver.getFilePath(getActivity(), imageUri);
						startCrop(target);
					}
				});

	}

	/**
	 * Builds, but does not create, a timestamped path in an app folder under the public Pictures
	 * directory: type 1 gives IMG_yyyyMMdd_HHmmss.jpg, type 2 gives VID_yyyyMMdd_HHmmss.mp4, and
	 * any other type or a failed mkdirs gives null.
	 */
	private static File createMediaFile(int type) {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"FirstFate");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		// Create the file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
				.format(new Date());
		File mediaFile;
		if (type == 1) { // Photo
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		} else if (type == 2) { // Video
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"
					+ timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * The authority must match the app's declared FileProvider; the same string is used for every
	 * content URI in this class. Null when createMediaFile gives no file.
	 */
	@Override
	public Uri getOutputUri(int type) {
		File mediaFile = createMediaFile(type);
		if (mediaFile == null) {
			return null;
		}
		return FileProvider.getUriForFile(getActivity(),
				"com.torletor.firstfate.provider", mediaFile);
	}

	@Override
	public void readResult() {
		super.readResult();
		try {
			// loading is a field not declared in this class; it is cleared before parsing so a
			// failing reply leaves it cleared too.
			loading = Boolean.FALSE;
			// Tests the method of the request that was sent, not the response, so replies to other
			// requests made through requestJson are left alone here.
			if (requestJson.get("method").toString().equals("get_badge_category")) {
				JSONObject response = responseJson;
				if (response.getString("result").equalsIgnoreCase("OK")) {
					JSONArray badgeList = response.getJSONArray("badge_list");
					for (int i = 0; i < badgeList.length(); i++) {
						JSONObject badgeObject = (JSONObject) badgeList.get(i);
						lastBadge = new Badge(badgeObject);
						badges.add(lastBadge);
					}
					// The list is refreshed on the UI thread
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							badgeAdapter.notifyDataSetChanged();
						}
					});
					canLoadMore = true;
				} else if (response.getString("result").equalsIgnoreCase("ERR")) {
					SnackbarHelper.showMessage(getActivity(), response.getString("message"));
				} else {
					SnackbarHelper.showMessage(getActivity(), response.getString("message"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      return inflater.inflate(R.layout.lay_myprofile_badge, container,
          false);
  }

  @Override
    @SuppressLint("WrongViewCast")
  public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		initActivity();

		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

		InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		bindViews();

		// Must be found before reloadBadges, since setupBadgeAdapter sets its adapter on this
		// grid.
		badgeGrid = (GridView) getView().findViewById(R.id.city_gridview);
		RelativeLayout noMoreLay = (RelativeLayout) getView().findViewById(R.id.lay_nomore);

		// Each tap shows the tapped badge's name and description in a dialog, read from badges by
		// the grid position.
		badgeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parentAdapter, View view, int position,
					long id) {

				String badgeName = badges.get(position).getBadgeName();
				String description = badges.get(position).getDescription();
				showAlertDialog(badgeName, description);
			}

		});

		reloadBadges();

		new ProfileLoadTask().execute(0);
	}


	/**
	 * Runs on the UI thread from ProfileLoadTask.onPostExecute; marks the badge tab as active,
	 * shows either the video or the image area, fills the counts and text, and wires every
	 * navigation and media click handler.
	 */
	public void bindProfile(final UserProfile profile){
		// Grey for the edit and photo tabs and white for the badge tab, which marks the badge tab
		// as the current one.
		editBackLayout.setBackgroundColor(0xffEAEAEA);
		badgeBackLayout.setBackgroundColor(0xffffffff);
		photoBackLayout.setBackgroundColor(0xffEAEAEA);
		if(profile.getVideo()){
			videoLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			videoProgressLayout.setVisibility(View.GONE);

			// The play button and the surrounding button area share the same toggle: a tap while
			// playing stops and restores the button, otherwise the URI is loaded and the progress
			// layout stays shown until the player is prepared.
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playButton.setVisibility(View.GONE);
					if(profileVideoView.isPlaying()){
						profileVideoView.stopPlayback();
						playButton.setVisibility(View.VISIBLE);
						videoProgressLayout.setVisibility(View.GONE);
					}else {
						profileVideoView.setVideoURI(Uri.parse(profile.getVideoUrl()));
						videoProgressLayout.setVisibility(View.VISIBLE);
						profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							// Close the progress bar and play the video
							public void onPrepared(MediaPlayer mp) {
								videoProgressLayout.setVisibility(View.GONE);
								profileVideoView.requestFocus();
								profileVideoView.start();
							}
						});

						// Loop the playback
						profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								profileVideoView.start();
								playButton.setVisibility(View.VISIBLE);
								videoProgressLayout.setVisibility(View.GONE);
							}
						});
					}
				}

			});
			videoButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playButton.setVisibility(View.GONE);
					if(profileVideoView.isPlaying()){
						profileVideoView.stopPlayback();
						playButton.setVisibility(View.VISIBLE);
						videoProgressLayout.setVisibility(View.GONE);
					}else {
						profileVideoView.setVideoURI(Uri.parse(profile.getVideoUrl()));
						videoProgressLayout.setVisibility(View.VISIBLE);
						profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							// Close the progress bar and play the video
							public void onPrepared(MediaPlayer mp) {
								videoProgressLayout.setVisibility(View.GONE);
								profileVideoView.requestFocus();
								profileVideoView.start();
							}
						});

						// Loop the playback
						profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								profileVideoView.start();
								playButton.setVisibility(View.VISIBLE);
								videoProgressLayout.setVisibility(View.GONE);
							}
						});
					}
				}

			});

		}else {
			videoProgressLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
		}
		photoLayout.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						prepareNavigation();
						// currentTab is set before the fragment starts: 0 from the photo views, 1
						// from the follower views and 2 from the following views, as the handlers
						// below repeat.
						MyProfileFragment.currentTab = 0;
						FragmentSwitcher.startFragment(
								new MyProfileFragment(), getActivity());
					}
				});
		editLayout.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						prepareNavigation();
						FragmentSwitcher.startFragment(
								new MyProfileEditFragment(), getActivity());
					}
				});


		// Navigate to the badge fragment
		badgeLayout.setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						prepareNavigation();
						// The badge tab opens a new instance of this same fragment, which reloads
						// badges and profile from scratch.
						FragmentSwitcher.startFragment(
								new MyProfileFragment2(), getActivity());
					}
				});
		// An empty avatar URL shows the default drawable; an empty cover URL leaves the cover view
		// as it is.
		if (!TextUtils.isEmpty(profile.getUserImage())) {
			imageLoader.displayImage(profile.getUserImage(),
					profileAvatar);
		} else {
			profileAvatar.setImageResource(R.drawable.profile_default_photo);
		}
		if(!TextUtils.isEmpty(profile.getBackgroundImage())){
			imageLoader.displayImage(profile.getBackgroundImage(),coverImage);
		}
		usernameTxt.setText(profile.getUserName());
		photoTxt.setText(Integer.toString(profile.getPostCount()));
		followerTxt.setText(Integer.toString(profile.getFollowCount()));
		followingTxt.setText(Integer.toString(profile.getFollowingCount()));
		scoreTxt.setText(Integer.toString(profile.getReputationScore()));
		alTxt.setText("@"+profile.getUserName());
		followerLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareNavigation();
				MyProfileFragment.currentTab = 1;
				FragmentSwitcher.startFragment(
						new MyProfileFragment(), getActivity());
			}
		});
		followingLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareNavigation();
				MyProfileFragment.currentTab = 2;
				FragmentSwitcher.startFragment(
						new MyProfileFragment(), getActivity());
			}
		});
		photoLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareNavigation();
				MyProfileFragment.currentTab = 0;
				FragmentSwitcher.startFragment(
						new MyProfileFragment(), getActivity());
			}
		});
		photoTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareNavigation();
				MyProfileFragment.currentTab = 0;
				FragmentSwitcher.startFragment(
						new MyProfileFragment(), getActivity());
			}
		});
		followerTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareNavigation();
				MyProfileFragment.currentTab = 1;
				FragmentSwitcher.startFragment(
						new MyProfileFragment(), getActivity());
			}
		});
		followingTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareNavigation();
				MyProfileFragment.currentTab = 2;
				FragmentSwitcher.startFragment(
						new MyProfileFragment(), getActivity());
			}
		});
		profileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingPhotoType = 1;
				// Runtime permissions exist from API 23 (M); on older versions the install-time
				// grant is enough, so the chooser opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkPermissionsAndPick(1);
				} else {
					showMediaChooser(1);
				}
			}
		});
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover click follows the avatar path with type 2, which gives the chooser no
				// video option.
				pendingPhotoType = 2;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkPermissionsAndPick(2);
				} else {
					showMediaChooser(2);
				}
			}
		});
	}
	/**
	 * Called from ProfileLoadTask.doInBackground, off the UI thread, with the get_my_profile
	 * method and the stored member key.
	 */
	public String fetchMyProfile(int type) {
		JSONObject requestData = new JSONObject();
		JSONObject responseData = new JSONObject();

		try {

			SharedPreferences mPrefs = getActivity().getSharedPreferences(
					this.getActivity().getResources().getString(R.string.app_name),
					Context.MODE_PRIVATE);

			requestData.put("method", "get_my_profile");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));

			// On any exception, responseData stays empty and the returned string is "{}";
			// ProfileLoadTask then fails on getString("result") and catches the JSONException.
			String jsonString = ApiClient.sendRequest(requestData);
			responseData = new JSONObject(jsonString.trim());


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData.toString();
	}
	/**
	 * Runs in ImageUploadTask.doInBackground after untils.ImageUploadTask has set imageUrl; target
	 * 1 saves it as user_image with is_video "0", any other target as user_background_image with
	 * no is_video field.
	 */
	public String saveProfileImage(int target) {
		JSONObject requestData = new JSONObject();
		JSONObject responseData = new JSONObject();

		try {

			SharedPreferences mPrefs = getActivity().getSharedPreferences(
					this.getActivity().getResources().getString(R.string.app_name),
					Context.MODE_PRIVATE);

			requestData.put("method", "set_profile");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("user_name", mPrefs.getString(PrefKeys.userNamePref, ""));
			if (target == 1) {
				requestData.put("is_video", "0");
				requestData.put("user_image", imageUrl);
			} else {
				requestData.put("user_background_image", imageUrl);
			}

			String jsonString = ApiClient.sendRequest(requestData);
			responseData = new JSONObject(jsonString.trim());


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData.toString();
	}
	/**
	 * Sends is_video "1" with videoUrl and previewVideoUrl, so both must already be set: the first
	 * by the code-30 upload callback, the second by uploadProfileImage's callback.
	 */
	public String saveProfileVideo() {
		JSONObject requestData = new JSONObject();
		JSONObject responseData = new JSONObject();

		try {

			SharedPreferences mPrefs = getActivity().getSharedPreferences(
					this.getActivity().getResources().getString(R.string.app_name),
					Context.MODE_PRIVATE);

			requestData.put("method", "set_profile");
			requestData.put("memberKey", mPrefs.getString(PrefKeys.memberKeyPref, ""));
			requestData.put("user_name", mPrefs.getString(PrefKeys.userNamePref, ""));
			requestData.put("is_video", "1");
			requestData.put("user_video", videoUrl);
			requestData.put("user_pre_video", previewVideoUrl);

			String jsonString = ApiClient.sendRequest(requestData);
			responseData = new JSONObject(jsonString.trim());


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData.toString();
	}
	/**
	 * Builds a new adapter over the same badges list; any exception is swallowed, leaving the
	 * previous adapter and canLoadMore unchanged.
	 */
	protected void setupBadgeAdapter() {
		try {
		badgeAdapter = new BadgeRowAdapter(getActivity(), badges);
		badgeGrid.setAdapter(badgeAdapter);
		canLoadMore = true;
		} catch (Exception e) {
			
		}
	}

	/**
	 * Two phases: a growth of the item count advances pageIndex and marks a page as pending, then
	 * scrolling to the end requests it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (canLoadMore) {
			// For example, after page 1 returns 50 badges, the total 50 exceeds 0, so pageIndex
			// goes from 0 to 1 and previousTotalItems becomes 50.
			if (pageLoaded & (totalItemCount > previousTotalItems)) {
				pageLoaded = false;
				previousTotalItems = totalItemCount;
				pageIndex++;
			}
			// With visibleThreshold 0 this holds once firstVisibleItem plus visibleItemCount
			// reaches totalItemCount; page 1 is then sent as server page 2.
			if (!pageLoaded & ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
				// pageIndex 0 is skipped because reloadBadges has already requested that page.
				if (pageIndex != 0 )
					requestBadges(pageIndex);
				pageLoaded = true;
			}
		}

	}

	/**
	 * Dispatches on the request code: 500/800 for camera photos, 600/900 and 650/950 for gallery
	 * picks, 700/1000 for ready images at picturePath, 30 for video capture, UCrop.REQUEST_CROP
	 * for crops and 1100 for PhotoActivity; the first code of each pair targets the avatar, the
	 * second the cover.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

		if (requestCode == 500 || requestCode == 800) {
			try {
				if (resultCode == Activity.RESULT_OK) {
					// The camera writes to cameraFilePath, so that path becomes the crop source
					// whenever one was recorded.
					if (!TextUtils.isEmpty(cameraFilePath)) {
						sourcePath = cameraFilePath;
					}
					if (requestCode == 500) {
						startCrop(1);
					} else if (requestCode == 800) {
						startCrop(2);
					}
				} else {
					// Capture was canceled: delete the camera's temp file
					FilePathResolver.deleteFile(getActivity(), Uri.parse(cameraFilePath));
				}
			} catch (Exception e) {
				SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
			}
		} else if (resultCode == getActivity().RESULT_OK && (requestCode == 600 || requestCode == 900 || requestCode == 650 || requestCode == 950)) {

			try {
				if (requestCode == 600 || requestCode == 900) {
					Uri pickedImageUri = imageReturnedIntent.getData(); // Pick Photo from gallery
					sourcePath = FilePathResolver.getFilePath(getActivity(), pickedImageUri);

				} else if (requestCode == 650 || requestCode == 950) {
					Uri pickedImageUri = imageReturnedIntent.getData(); // Pick Photo from gallery
					// Only the read and write grant bits are kept, since
					// takePersistableUriPermission accepts no other flags; the grant keeps the
					// picked URI readable across restarts.
					int takeFlags = imageReturnedIntent.getFlags();
					takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getActivity().getContentResolver().takePersistableUriPermission(pickedImageUri, takeFlags);
					sourcePath = FilePathResolver.getFilePath(getActivity(), pickedImageUri);
				}

				if (requestCode == 600 || requestCode == 650) {
					startCrop(1);
				} else if (requestCode == 900 || requestCode == 950) {
					startCrop(2);
				}
			} catch (Exception e) {
				SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
			}


		}else {
				// Shows the picture at picturePath at once, 700 in the avatar view and 1000 in the
				// cover view, then uploads it; on success the avatar case also writes the image
				// prefs before ImageUploadTask saves the profile.
				if (requestCode == 700 || requestCode == 1000) {
					if(resultCode == Activity.RESULT_OK){
						File imgFile = new File(picturePath);
						// A missing or empty file skips the preview, but the upload below still
						// starts with that path.
						if (imgFile.exists() && imgFile.length() > 0) {
							Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							imageLayout.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.GONE);
							videoProgressLayout.setVisibility(View.GONE);
							ImageView myImage = (requestCode == 700) ? profileAvatar : coverImage;
							myImage.setImageBitmap(myBitmap);

						}
						uploadPath = picturePath;
						new untils.ImageUploadTask(getActivity(), new UploadCallback() {
							@Override
							public void onResult(boolean success, Object result) {
								if (success) {
									imageUrl = (String) result;
									SharedPreferences mPrefs;
									if ((requestCode == 700)) {
										mPrefs = getActivity().getSharedPreferences(
												getResources().getString(R.string.app_name),
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = mPrefs.edit();
										editor.putString(PrefKeys.imageUrlPref, imageUrl);
										editor.putString(PrefKeys.isVideoPref, "0");
										editor.putString(PrefKeys.videoUrlPref, "");
										editor.commit();
										new ImageUploadTask().execute(1);
									} else {
										new ImageUploadTask().execute(2);
									}

								} else {
									String errorMessage = (String) result;
									String message;
									if (!TextUtils.isEmpty(errorMessage)) {
										message = "Picture Upload Error. Please try again.";
									} else {
										message = errorMessage;
									}
									Toast.makeText(MyProfileFragment2.this.getActivity(), message, Toast.LENGTH_LONG).show();
								}
							}
						}, uploadPath, true).execute("");
						// untils.ImageUploadTask has already received the path value, so clearing these
						// fields does not affect the running upload.
						uploadPath = "";
						picturePath = "";
					}

				}else if (resultCode == getActivity().RESULT_OK && requestCode == 30) {

					imageLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.VISIBLE);
					profileVideoView.setVideoPath(FilePathResolver.getFilePath(getActivity(), videoUri));
					profileVideoView.start();
					profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							profileVideoView.start();
						}
					});
					if(BaseActivity.isNetworkAvailable(getActivity())) {
						new untils.ImageUploadTask(MyProfileFragment2.this.getActivity(), new UploadCallback() {
							@Override
							public void onResult(boolean success, Object result) {
								if (success) {
									videoUrl = (String) result;

									SharedPreferences mPrefs = getActivity().getSharedPreferences(
											getResources().getString(R.string.app_name),
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = mPrefs.edit();
									editor.putString(PrefKeys.imageUrlPref, "");
									editor.putString(PrefKeys.isVideoPref, "1");
									editor.putString(PrefKeys.videoUrlPref, videoUrl);

									editor.commit();
									// The thumbnail goes to the external storage root, named by
									// the current time in milliseconds.
									File thumb = new File( Environment.getExternalStorageDirectory(),String.valueOf(System.currentTimeMillis())+".jpg");
									FileOutputStream out = null;
									try {
										out = new FileOutputStream( thumb);
										Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(FilePathResolver.getFilePath(getActivity(), videoUri), MediaStore.Video.Thumbnails.MINI_KIND);
										// MINI_KIND frame compressed as JPEG at quality 85; when
										// no frame can be made the file stays empty and is still
										// passed on as croppedPath.
										if (bmThumbnail != null) bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);

										String myFilePath = thumb.toString();
										File mFile = new File(myFilePath);
										Uri contentUri = FileProvider.getUriForFile(getActivity(),
												"com.torletor.firstfate.provider", mFile);
										// The media scan broadcast makes the new thumbnail visible
										// to other apps through its content URI.
										Intent mediaScanIntent = new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
										getActivity().sendBroadcast(mediaScanIntent);

										out.flush();
										out.close();
									} catch (FileNotFoundException e1) {
										e1.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										if (out != null) {
											try {
												out.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}

									croppedPath = thumb.getAbsolutePath();
									uploadProfileImage();
								} else {
									String errorMessage = (String) result;
									String message;
									if (TextUtils.isEmpty(errorMessage)) {
										message = "Picture Upload Error. Please try again.";
									} else {
										message = errorMessage;
									}
									Toast.makeText(MyProfileFragment2.this.getActivity(), message, Toast.LENGTH_LONG).show();
								}
							}
						}, FilePathResolver.getFilePath(getActivity(), videoUri), true).execute("");
					} else {
						BaseActivity.showNetworkError(getActivity());
					}
				} else if (requestCode == 30){
					String errorMessage;
					if (resultCode == Activity.RESULT_CANCELED) {
						errorMessage = "" + getActivity().getResources().getString(R.string.cancel_VIDEO);
					} else {
						errorMessage = "" + getActivity().getResources().getString(R.string.failed_record);
					}
					SnackbarHelper.showMessage(getActivity(), errorMessage);

				} else  if (resultCode == getActivity().RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
						final Uri resultUri = UCrop.getOutput(imageReturnedIntent);
						Intent intent = new Intent(getActivity(), PhotoActivity.class);
						intent.putExtra("e1", 2);
						intent.putExtra("post_type", "common");
						intent.putExtra("fragment", "yes");
						intent.setData(resultUri);
						startActivityForResult(intent, 1100);

					} else if (requestCode != 1100) {
						if (resultCode == UCrop.RESULT_ERROR) {
							UCrop.getError(imageReturnedIntent);
							SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
						}
					} else if (resultCode == Activity.RESULT_OK) {
						// Reached only for 1100 with an OK result. The edited file path
						// comes back in the filepath extra. cropTarget, set in startCrop, picks
						// both the image view and the set_profile field.
						String editedPath;
						editedPath = imageReturnedIntent.getStringExtra("filepath");
						File imgFile = new File(editedPath);
						if (imgFile.exists() && imgFile.length() > 0) {
							Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							imageLayout.setVisibility(View.VISIBLE);
							videoLayout.setVisibility(View.GONE);
							videoProgressLayout.setVisibility(View.GONE);
							ImageView myImage = (cropTarget == 1) ? profileAvatar : coverImage;
							myImage.setImageBitmap(myBitmap);

						}
						uploadPath = editedPath;
						new untils.ImageUploadTask(getActivity(), new UploadCallback() {
							@Override
							public void onResult(boolean success, Object result) {
								if (success) {
									imageUrl = (String) result;

									SharedPreferences mPrefs;
									if (cropTarget == 1) {
										mPrefs = getActivity().getSharedPreferences(
												getResources().getString(R.string.app_name),
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = mPrefs.edit();
										editor.putString(PrefKeys.imageUrlPref, imageUrl);
										editor.putString(PrefKeys.isVideoPref, "0");
										editor.putString(PrefKeys.videoUrlPref, "");
										editor.commit();
										new ImageUploadTask().execute(1);
									} else {
										new ImageUploadTask().execute(2);
									}

								} else {
									String errorMessage = (String) result;
									String message;
									if (TextUtils.isEmpty(errorMessage)) {
										message = "Picture Upload Error. Please try again.";
									} else {
										message = errorMessage;
									}
									Toast.makeText(MyProfileFragment2.this.getActivity(), message, Toast.LENGTH_LONG).show();
								}
							}
						}, uploadPath, true).execute("");
						uploadPath = "";
						picturePath = "";
					}

				}
	}

	/**
	 * Loads the profile off the UI thread; the shared FragmentSwitcher loading view covers the
	 * content until onPostExecute restores it, before parsing, so an error reply still clears the
	 * spinner.
	 */
	class ProfileLoadTask extends
			AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			return MyProfileFragment2.this.fetchMyProfile(params[0]);
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);

			FragmentSwitcher.loadingView.setVisibility(View.GONE);
			FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

			try {
				JSONObject jObj = new JSONObject(responseString);
				if (jObj.getString("result").equalsIgnoreCase("OK")) {
					JSONObject memberInfo = jObj.getJSONObject("memberInfo");
					// The memberInfo object is turned into a UserProfile and drawn by bindProfile.
					UserProfile profile = new UserProfile(memberInfo);
					MyProfileFragment2.this.bindProfile(profile);

				} else if ((jObj.getString("result").equalsIgnoreCase("ERR"))) {
					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), jObj.getString("message"));
				}else{
					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), jObj.getString("message"));
				}
			} catch (JSONException je) {
				je.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentSwitcher.contentView.setVisibility(View.GONE);
			FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves an already-uploaded image URL as the avatar (1) or cover (2) through set_profile, and
	 * on an OK reply stores the avatar prefs and confirms with a toast.
	 */
	class ImageUploadTask extends
			AsyncTask<Integer, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from
		 * doInBackground visible in onPostExecute.
		 */
		private int target;

		@Override
		protected String doInBackground(Integer... params) {
			target = params[0];
			return MyProfileFragment2.this.saveProfileImage(params[0]);
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);

			FragmentSwitcher.loadingView.setVisibility(View.GONE);
			FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

			try {
				JSONObject jObj = new JSONObject(responseString);
				if (jObj.getString("result").equalsIgnoreCase("OK")) {
					SharedPreferences mPrefs = MyProfileFragment2.this.getActivity().getSharedPreferences(
							MyProfileFragment2.this.getResources().getString(R.string.app_name),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPrefs.edit();
					// Only the avatar changes the stored image and video prefs; a cover save
					// leaves them untouched.
					if (target == 1) {
						editor.putString(PrefKeys.isVideoPref, "0");
						editor.putString(PrefKeys.videoUrlPref, "");
						editor.putString(PrefKeys.imageUrlPref, MyProfileFragment2.this.imageUrl);
						editor.commit();
					}
					Toast.makeText(MyProfileFragment2.this.getActivity(), "Image Upload Successful!",
							Toast.LENGTH_LONG).show();
				} else if ((jObj.getString("result").equalsIgnoreCase("ERR"))) {
					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), jObj.getString("message"));
				}else{
					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), jObj.getString("message"));
				}
			} catch (JSONException je) {
				je.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentSwitcher.contentView.setVisibility(View.GONE);
			FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the uploaded video and its preview through set_profile; the video prefs, the cleared
	 * image URL and the preview URL are stored only after the server answers OK.
	 */
	class VideoUploadTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return MyProfileFragment2.this.saveProfileVideo();
		}

		@Override
		protected void onPostExecute(String responseString) {
			super.onPostExecute(responseString);

			FragmentSwitcher.loadingView.setVisibility(View.GONE);
			FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

			try {
				JSONObject jObj = new JSONObject(responseString);
				if (jObj.getString("result").equalsIgnoreCase("OK")) {
					SharedPreferences mPrefs = MyProfileFragment2.this.getActivity().getSharedPreferences(
							MyProfileFragment2.this.getResources().getString(R.string.app_name),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString(PrefKeys.isVideoPref, "1");
					editor.putString(PrefKeys.videoUrlPref, MyProfileFragment2.this.videoUrl);
					editor.putString(PrefKeys.imageUrlPref, "");
					editor.putString(PrefKeys.previewVideoPref, MyProfileFragment2.this.previewVideoUrl);
					editor.commit();

					Toast.makeText(MyProfileFragment2.this.getActivity(), "Video Upload Successful!",
							Toast.LENGTH_LONG).show();
				} else if ((jObj.getString("result").equalsIgnoreCase("ERR"))) {
					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), jObj.getString("message"));
				}else{
					SnackbarHelper.showMessage(MyProfileFragment2.this.getActivity(), jObj.getString("message"));
				}
			} catch (JSONException je) {
				je.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FragmentSwitcher.contentView.setVisibility(View.GONE);
			FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denied permission stops the flow with a message; when every result is granted, or
		// the array is empty, the chooser opens for the target saved in pendingPhotoType.
		if (requestCode == 111) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					SnackbarHelper.showMessage(getActivity(), "Permission needed to access Photos and Videos for sharing");
					return;
				}
			}
			showMediaChooser(pendingPhotoType);
		}
	}

	/**
	 * Type 1 (avatar) offers gallery, camera photo and camera video; any other type omits video,
	 * because a video replaces the avatar rather than the cover.
	 */
	@Override
	public void showMediaChooser(int type) {
		AlertDialog.Builder builder;
		if (type == 1) {
			final CharSequence[] items = {
					getActivity().getResources().getString(R.string.take_photo_gallery),
					getActivity().getResources().getString(R.string.take_photo_camera),
					getActivity().getResources().getString(R.string.take_video_camera),
					"Cancel"};
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("How do you want to take your photo?");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Choices are matched by comparing the item text with the string resources, so
					// the labels must stay distinct from each other and from "Cancel".
					if (items[item].equals(getActivity().getResources().getString(R.string.take_photo_gallery))) {
						pickImageFromGallery(type);
					} else if (items[item].equals(getActivity().getResources().getString(R.string.take_photo_camera))) {

						takePhotoWithCamera(type);
					}else if (items[item].equals(getActivity().getResources().getString(R.string.take_video_camera))) {
						if(hasCamera()){
							startVideoCapture();
						} else {
							SnackbarHelper.showMessage(getActivity(),
									getActivity().getResources().getString(R.string.error_camera));
						}
					} else if (items[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}

			});
		} else {
			final CharSequence[] items = {
					getActivity().getResources().getString(R.string.take_photo_gallery),
					getActivity().getResources().getString(R.string.take_photo_camera),
					"Cancel" };

			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("How do you want to take your photo?");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(getActivity().getResources().getString(R.string.take_photo_gallery))) {
						pickImageFromGallery(type);
					} else if (items[item].equals(getActivity().getResources().getString(R.string.take_photo_camera))) {

						takePhotoWithCamera(type);
					} else if (items[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}

			});
		}

		builder.show();
	}
	/**
	 * Captures to a fixed temp.jpg in the external storage root, overwriting the last capture; the
	 * path is kept in cameraFilePath, and the request code, 500 for the avatar or 800 for the
	 * cover, tells onActivityResult which crop target to use.
	 */
	@Override
	public void takePhotoWithCamera(int type) {
		File mFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		cameraFilePath = mFile.getAbsolutePath();
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
				"com.torletor.firstfate.provider", mFile));
		startActivityForResult(intent, type == 1 ? 500 : 800);
	}
}
