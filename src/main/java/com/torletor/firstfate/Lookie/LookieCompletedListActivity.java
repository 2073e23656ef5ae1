/*
 * Shows a paged list of lookie posts in one of three modes chosen by the isByUserID extra, and
 * offers a fan-out arc menu for creating a post from the camera, gallery, video recorder or audio
 * recorder. List requests go through the inherited requestJson and sendRequest pair; onResponse
 * appends the returned post_item_list to items and refreshes the adapter, while onScroll and
 * onRefresh ask for further or first pages. Capture flows return through onActivityResult: photos
 * are cropped with startCrop and handed to PhotoActivity, and videos and audio go to
 * LookiePostActivity, audio only after an upload. The steps of each flow share state through
 * fields such as imagePath, cropPath, mediaUri and isLive, so each field must be set before its
 * result arrives.
 */
package com.torletor.firstfate.Lookie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.ogaclejapan.arclayout.Arc;
import com.ogaclejapan.arclayout.ArcLayout;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

import view.WheelView;

/**
 * Serves as its own click, refresh and scroll listener, so onClick tells views apart by id and the
 * three list modes share one scroll handler.
 */
public class LookieCompletedListActivity extends BaseActivity
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	/**
	 * Zero-based page index shared by every instance because it is static; onCreate and onRefresh
	 * reset it to 0, and onScroll advances it before requesting the next page.
	 */
	public static int currentPage = 0;
	View menuLayout;
	ArcLayout arcLayout;
	RelativeLayout backLayout;
	ImageView addImage;
	ImageView searchImage;
	SwipeRefreshLayout refreshLayout;
	ListView listView;

	// request code the audio recorder reports its result with
	private static final int AUDIO_RECORD_REQUEST = 0;
	/**
	 * Request code for the video capture intent; a successful result opens LookiePostActivity with
	 * type video.
	 */
	private static final int RECORD_REQUEST = 30;
	/**
	 * Request code whose result takes a persistable read/write grant on the picked URI before
	 * cropping; crop results for it arrive as 110.
	 */
	private static final int PHOTO_PICKER_ID = 70;
	/**
	 * Request code for the camera capture; on success the photo at tempPhotoPath is cropped, and
	 * the crop result arrives as 50.
	 */
	private static final int CAMERA_PICKER_ID = 10;

	/**
	 * Sent as post_type with every PhotoActivity and LookiePostActivity launch from here; it is
	 * static, so every instance uses the same value.
	 */
	static String postType = "common";
	/**
	 * Set to "1" by the camera, video and audio flows and forwarded as is_live to
	 * LookiePostActivity; nothing in this class sets it back to "0".
	 */
	String isLive = "0";
	/**
	 * File URI of the current video or audio capture, made by createMediaUri; its resolved path is
	 * what the post screen or the upload receives.
	 */
	private Uri mediaUri;

	/**
	 * Backing list that the adapter holds directly, so the view updates by adding to or clearing
	 * this list and then calling notifyDataSetChanged.
	 */
	private ArrayList<Post> items = new ArrayList();
	LookieCompletedAdapter adapter;
	/**
	 * Paging gate for onScroll: false means the next page index has been claimed and a request is
	 * due once the end of the list is visible.
	 */
	protected boolean isPageReady = true;
	/**
	 * True once a page has been shown; the request methods clear it, so onScroll does not page
	 * while a request is outstanding.
	 */
	protected boolean isDataLoaded = false;
	/**
	 * Item count seen when the current page was claimed; a new page is claimed only when
	 * totalItemCount grows past it, for example from 0 to 30 after the first response.
	 */
	private int lastItemCount = 0;
	/**
	 * Extra rows of slack in the end-of-list test; at 0 the next page is requested only when the
	 * last row is visible.
	 */
	private int scrollOffset = 0;

	/**
	 * Content URI of the cropped image, passed as data to PhotoActivity.
	 */
	private Uri outputUri;
	// crop results arrive as the source request code + 40
	private static final int REQUEST_PHOTO_CROP = 50;
	/**
	 * Request code for a gallery pick; openGalleryPicker crops with it directly, so its crop
	 * result arrives as 60.
	 */
	private static final int CASE_IMAGE_PICKER_RESULT = 20;
	private static final int UPLOAD_CROPED_IMAGE = 110;
	private static final int UPLOAD_IMAGE = 60;
	/**
	 * Absolute path of the file the crop activity writes to; the crop result branches read it to
	 * check that the file exists and is non-empty.
	 */
	String cropPath;

	/**
	 * Index last confirmed on the status wheel in showFilterDialog.
	 */
	int filterIndex;

	String pickerHint = " Select Recent Images or Open Gallery ";
	Uri imageUri;
	String imagePath = "";
	/**
	 * Path of the camera output file, set in launchCamera and read back when the capture result
	 * arrives.
	 */
	String tempPhotoPath;

	/**
	 * Launch extras: user_id is sent with the my-list request, request_id with the per-request
	 * list, location as place_key for search, and isByUserID picks the mode.
	 */
	String userId = "";
	String requestId = "";
	String placeKey = "";
	String isByUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lookie_completed_list);

		userId = getIntent().getStringExtra("user_id");
		requestId = getIntent().getStringExtra("request_id");
		placeKey = getIntent().getStringExtra("location");
		isByUserId = getIntent().getStringExtra("isByUserID");

		this.backLayout = (RelativeLayout) findViewById(R.id.lay_back);
		backLayout.setOnClickListener(this);
		searchImage = (ImageView) findViewById(R.id.img_search);
		searchImage.setOnClickListener(this);
		this.menuLayout = findViewById(R.id.menu_layout);
		this.arcLayout = (ArcLayout) findViewById(R.id.arc_layout);
		arcLayout.setArc(Arc.BOTTOM);
		this.addImage = (ImageView) findViewById(R.id.img_add);
		this.addImage.setOnClickListener(this);
		// Each arc child is a menu button, and onClick tells them apart by id.
		int i = 0;
		for (int size = arcLayout.getChildCount(); i < size; i++) {
			arcLayout.getChildAt(i).setOnClickListener(this);
		}
		((RelativeLayout.LayoutParams) this.addImage.getLayoutParams()).setLayoutDirection(Gravity.BOTTOM);

		com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.dataListView);
		listView.setOnScrollListener(this);
		// Reset because the static page counter may still hold a value from an earlier instance.
		currentPage = 0;
		// Opens the detail screen for the tapped post; setupAdapter installs an equivalent
		// listener again on each refresh.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Post detailInfo = items.get(position);
				Intent intent = new Intent(LookieCompletedListActivity.this, LookieDetailActivity.class);
				intent.putExtra("detailInfo", detailInfo);
				startActivity(intent);
			}
		});
		// "1" loads the user's own lookies, "2" the lookies for one request and "3" a place
		// search; any other value leaves the list empty.
		if (isByUserId.equals("1")) {
			loadMyLookies();
		} else if (isByUserId.equals("2")) {
			loadRequestLookies();
		} else if (isByUserId.equals("3")) {
			loadSearchLookies();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lay_back:
			finish();
			break;
		case R.id.img_search:
			showFilterDialog();
			break;
		case R.id.img_add:
			// The selected state records whether the arc menu is open, so the same button toggles
			// between expanding and collapsing.
			if (v.isSelected()) {
				collapseMenu();
			} else {
				expandMenu();
			}
			v.setSelected(!v.isSelected());
			break;
		// The four arc buttons each start a capture flow whose result comes back through
		// onActivityResult.
		case R.id.addPhotoBtn:
			SnackbarHelper.showMessage(this, "addPhotoBtn");
			launchCamera();
			break;
		case R.id.addLookieFromGalleryBtn:
			SnackbarHelper.showMessage(this, "addLookieFromGalleryBtn");
			openGalleryPicker();
			break;
		case R.id.addVideoBtn:
			SnackbarHelper.showMessage(this, "addVideoBtn");
			recordVideo();
			break;
		case R.id.addAudioBtn:
			SnackbarHelper.showMessage(this, "addAudioBtn");
			recordAudio();
			break;
		}
	}

	private void launchCamera() {
		// The camera writes to temp.jpg in the external storage root through a FileProvider URI;
		// the plain path is kept for the crop step.
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		isLive = "1";
		tempPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", file));
		startActivityForResult(intent, CAMERA_PICKER_ID);
	}

	private void openGalleryPicker() {
		// Bottom-sheet image picker that shows up to 500 previews with the last chosen URI marked;
		// its callback, not an activity result, delivers the pick.
		gun0912.tedbottompicker.TedBottomSheetDialogFragment.BaseBuilder picker = gun0912.tedbottompicker.TedBottomPicker.with(this);
		picker.showTitle(true);
		picker.setPreviewMaxCount(500);
		picker.setSelectedUri(imageUri);
		picker.setCameraTileBackgroundResId(R.color.myblue);
		picker.setTitle(pickerHint);
		((gun0912.tedbottompicker.TedBottomPicker.Builder) picker).show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {
			@Override
			public void onImageSelected(Uri pickedImageUri) {
				imageUri = pickedImageUri;
				imagePath = FilePathResolver.getFilePath(LookieCompletedListActivity.this, pickedImageUri);
				// Crops with the gallery code, so the crop result arrives as 60 and goes on toward
				// LookiePostActivity.
				startCrop(CASE_IMAGE_PICKER_RESULT);
			}
		});
	}

	private void startCrop(int sourceRequestCode) {
		// Does nothing when no source path was resolved or no output file could be created, so no
		// crop result arrives in those cases.
		if (!TextUtils.isEmpty(imagePath)) {
			Uri photoUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(imagePath));
			Uri cropOutputUri;
			File cropOutputFile = FilePathResolver.createImageFile();
			if (cropOutputFile != null) {
				cropPath = cropOutputFile.getAbsolutePath();
				cropOutputUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", cropOutputFile);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(photoUri, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				// The crop activity gets aspectX and aspectY of 0 and a 1024 by 1024 output size,
				// and is asked to write its result to cropOutputUri.
				intent.putExtra("aspectX", 0);
				intent.putExtra("aspectY", 0);
				intent.putExtra("outputX", 1024);
				intent.putExtra("outputY", 1024);
				intent.putExtra("output", cropOutputUri);
				// Crop result codes are camera 10 → 50, gallery picker 20 → 60 and photo picker 70
				// → 110. onActivityResult sends 50 to PhotoActivity and 60 or 110 to
				// PhotoActivity on its way to LookiePostActivity.
				startActivityForResult(intent, sourceRequestCode + 40);
			}
		}
	}

	private static File createMediaFile(int media_type) {
		File mediaDir;
		// Types 1 (image) and 2 (video) go under Pictures/FirstFate and type 3 (audio) under
		// Music/FirstFate; any other type yields null.
		if (media_type == 1 || media_type == 2) {
			mediaDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirstFate");
		} else if (media_type == 3) {
			mediaDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "FirstFate");
		} else {
			return null;
		}
		// Returns null when the folder is missing and cannot be created, which callers see as a
		// null URI.
		if (!mediaDir.exists() && !mediaDir.mkdirs()) {
			return null;
		}
		File mediaFile;
		// The timestamp has one-second resolution, so two files of the same type made within one
		// second get the same name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

		if (media_type == 1) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else if (media_type == 2) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		} else if (media_type == 3) {
			mediaFile = new File(mediaDir.getPath() + File.separator + "VID_" + timeStamp + ".mp3");
		} else {
			return null;
		}
		return mediaFile;
	}

	/**
	 * Wraps createMediaFile in a FileProvider content URI and passes null through when no file
	 * could be made.
	 */
	public Uri createMediaUri(int mediaType) {
		File mediaFile = LookieCompletedListActivity.createMediaFile(mediaType);
		if (mediaFile == null) {
			return null;
		}
		return FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", mediaFile);
	}

	/**
	 * Animates every arc button at once from the add button's position to its place in the arc,
	 * spinning it twice with a 400 ms overshoot.
	 */
	private void expandMenu() {
		// The layout must be shown before the buttons animate out of it.
		this.menuLayout.setVisibility(View.VISIBLE);
		List<Animator> createAnimators = new ArrayList();
		for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
			createAnimators.add(createExpandAnimator(arcLayout.getChildAt(i)));
		}
		AnimatorSet set = new AnimatorSet();
		set.setDuration(400).setInterpolator(new OvershootInterpolator());
		set.playTogether(createAnimators);
		set.start();
	}

	/**
	 * Reverses expandMenu: every button moves back onto the add button with an anticipate curve
	 * over 400 ms, and then the menu is hidden.
	 */
	private void collapseMenu() {
		List<Animator> createAnimators = new ArrayList();
		for (int i = arcLayout.getChildCount() - 1; i >= 0; i--) {
			createAnimators.add(createReturnAnimator(arcLayout.getChildAt(i)));
		}
		AnimatorSet set = new AnimatorSet();
		set.setDuration(400).setInterpolator(new AnticipateInterpolator());
		set.playTogether(createAnimators);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Hiding the menu only after the animation lets the buttons finish returning on
				// screen.
				LookieCompletedListActivity.this.menuLayout.setVisibility(View.INVISIBLE);
			}
		});
		set.start();
	}

	private Animator createExpandAnimator(View expandView) {
		// Offsets come from getX and getY, which include any current translation;
		// createReturnAnimator resets translation to 0, so this measures from each button's
		// resting place. For example, an add button at x 500 and a button at x 300 give offSetX
		// 200, so the button starts drawn over the add button and slides 200 px left.
		float offSetX = addImage.getX() - expandView.getX();
		float offSetY = this.addImage.getY() - expandView.getY();
		expandView.setRotation(0.0f);
		expandView.setTranslationX(offSetX);
		expandView.setTranslationY(offSetY);
		// Rotating through 720 degrees makes two full turns during the move.
		return ObjectAnimator.ofPropertyValuesHolder(expandView, LookieAnimationValues.rotationValues(0.0f, 720.0f),
				LookieAnimationValues.translationXValues(offSetX, 0.0f),
				LookieAnimationValues.translationYValues(offSetY, 0.0f));
	}

	private Animator createReturnAnimator(View returnView) {
		final View view = returnView;
		float offSetX = addImage.getX() - returnView.getX();
		float offSetY = this.addImage.getY() - returnView.getY();
		Animator animator = ObjectAnimator.ofPropertyValuesHolder(returnView,
				LookieAnimationValues.rotationValues(720.0f, 0.0f),

				LookieAnimationValues.translationXValues(0.0f, offSetX),
				LookieAnimationValues.translationYValues(0.0f, offSetY));
		// Clearing translation at the end puts the button back at its arc position, so the next
		// expand computes its offsets from there.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				view.setTranslationX(0.0f);
				view.setTranslationY(0.0f);
			}
		});
		return animator;
	}

	/**
	 * Clears old rows and refreshes the adapter before fetching page 0, so a reload first shows an
	 * empty list; the two sibling loaders below follow the same steps.
	 */
	private void loadMyLookies() {
		if (items.size() > 0) {
			items.clear();
			isDataLoaded = true;
		}
		setupAdapter();
		requestMyList(0);
	}

	private void loadSearchLookies() {
		if (items.size() > 0) {
			items.clear();
			isDataLoaded = true;
		}
		setupAdapter();
		requestSearchList(0);
	}

	private void loadRequestLookies() {
		if (items.size() > 0) {
			items.clear();
			isDataLoaded = true;
		}
		setupAdapter();
		requestListForRequest(0);
	}

	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		isLoading = Boolean.valueOf(true);
		// Resetting the page counter and lastItemCount lets onScroll claim page 1 again once the
		// first page has filled the list.
		currentPage = 0;
		lastItemCount = 0;
		if (isByUserId.equals("1")) {
			loadMyLookies();
		} else if (isByUserId.equals("2")) {
			loadRequestLookies();
		} else if (isByUserId.equals("3")) {
			loadSearchLookies();
		}
	}

	private void recordVideo() {
		isLive = "1";
		Intent recordVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
		mediaUri = createMediaUri(2);
		// A null URI means no file could be made in Pictures/FirstFate, so nothing is launched.
		if (mediaUri == null) {
			SnackbarHelper.showMessage(this, getResources().getString(R.string.failed_record));
			return;
		}
		// Quality 1 asks for high quality and the duration limit is 5 seconds; the recorder writes
		// to mediaUri, which openPostActivity later resolves to a path.
		recordVideoIntent.putExtra("android.intent.extra.videoQuality", 1);
		recordVideoIntent.putExtra("android.intent.extra.durationLimit", 5);
		recordVideoIntent.putExtra("output", mediaUri);
		startActivityForResult(recordVideoIntent, RECORD_REQUEST);
	}

	public void recordAudio() {
		isLive = "1";
		mediaUri = createMediaUri(3);
		// Recording needs both the audio and the storage permission; if either is missing, both
		// are requested and this call returns without starting the recorder.
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.RECORD_AUDIO",
					"android.permission.WRITE_EXTERNAL_STORAGE" }, 0);
			return;
		}
		// The recorder takes a filesystem path, so the content URI is resolved back to one; the
		// audio result branch resolves mediaUri the same way for the upload.
		String audioPath = FilePathResolver.getFilePath(this, mediaUri);
		int color = ContextCompat.getColor(this, R.color.primary);
		// Records 48 kHz stereo from the microphone, waits for the user to press start and keeps
		// the screen on; the result returns with AUDIO_RECORD_REQUEST.
		AndroidAudioRecorder.with(this).setFilePath(audioPath)
				.setColor(color).setRequestCode(AUDIO_RECORD_REQUEST).setSource(AudioSource.MIC)
				.setChannel(AudioChannel.STEREO).setSampleRate(AudioSampleRate.HZ_48000)
				.setAutoStart(false).setKeepDisplayOn(true).record();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// This branch runs for any result code: success crops the photo, and any other result
		// deletes the temp file.
		if (requestCode == CAMERA_PICKER_ID) {
			try {
				// The camera has written the photo to tempPhotoPath.
				if (resultCode == RESULT_OK) {
					// An empty tempPhotoPath keeps the previous imagePath, and startCrop then
					// skips only if that is empty too.
					if (!TextUtils.isEmpty(tempPhotoPath)) {
						imagePath = tempPhotoPath;
					}
					startCrop(CAMERA_PICKER_ID);
					return;
				}
				FilePathResolver.deleteFile(this, Uri.parse(tempPhotoPath));
				return;
			} catch (Exception ex) {

				SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
				return;
			}
		} else if ((resultCode == RESULT_OK && requestCode == CASE_IMAGE_PICKER_RESULT)
				|| (resultCode == RESULT_OK && requestCode == PHOTO_PICKER_ID)) {
			try {
				Uri photoUri;

				if (requestCode == CASE_IMAGE_PICKER_RESULT) {

					imagePath = FilePathResolver.getFilePath(this, data.getData());

					startCrop(CASE_IMAGE_PICKER_RESULT);
				} else if (requestCode == PHOTO_PICKER_ID) {
					photoUri = data.getData();
					// Only the read and write bits the picker granted are kept, since
					// takePersistableUriPermission accepts only those flags.
					getContentResolver().takePersistableUriPermission(photoUri,
							data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					imagePath = FilePathResolver.getFilePath(this, photoUri);

					startCrop(PHOTO_PICKER_ID);
				}
			} catch (Exception ex) {

				SnackbarHelper.showResourceMessage(this, R.string.error_img_not_found);
			}
		} else if (requestCode == RECORD_REQUEST) {
			// A cancel and a failure get different messages, and a success hands the recorded file
			// straight to the post screen.
			if (resultCode == RESULT_OK) {
				openPostActivity("video");
				return;
			}
			SnackbarHelper.showMessage(this,
					getResources().getString(resultCode == RESULT_CANCELED ? R.string.cancel_VIDEO : R.string.failed_record));
		} else if (requestCode == REQUEST_PHOTO_CROP) {
			if (resultCode != RESULT_OK) {
				return;
			}
			Intent intent;
			File croppedFile = new File(cropPath);
			if (croppedFile.exists() && croppedFile.length() > 0) {
				outputUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", croppedFile);
				intent = new Intent(this, PhotoActivity.class);
				intent.putExtra("e1", 1);
				intent.putExtra("post_type", postType);
				intent.setData(outputUri);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == UPLOAD_IMAGE || requestCode == UPLOAD_CROPED_IMAGE) {
			if (resultCode != RESULT_OK) {
				return;
			}
			File croppedFile = new File(cropPath);
			Intent intent;
			if (croppedFile.exists() && croppedFile.length() > 0) {
				outputUri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", croppedFile);
				intent = new Intent(this, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
				intent.putExtra("e1", 2);
				intent.putExtra("post_type", postType);
				intent.setData(outputUri);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == AUDIO_RECORD_REQUEST) {
			if (resultCode == RESULT_OK) {

				// The recorded audio is uploaded first; the callback's result is the returned path
				// on success or an error text on failure, and an empty error falls back to a
				// generic message.
				new ImageUploadTask(this, new UploadCallback() {

					@Override
					public void onResult(boolean success, Object result) {
						String picturePath = ((String) result);
						if (success) {
							Intent intent = new Intent(LookieCompletedListActivity.this, LookiePostActivity.class);
							intent.putExtra("filePath", picturePath);
							intent.putExtra("type", "music");
							intent.putExtra("post_type", postType);
							intent.putExtra("request_id", "");
							intent.putExtra("is_live", isLive);
							startActivity(intent);

						} else if (TextUtils.isEmpty(picturePath)) {
							SnackbarHelper.showMessage(LookieCompletedListActivity.this,
									getResources().getString(R.string.error_picture_upload));
						} else {
							SnackbarHelper.showMessage(LookieCompletedListActivity.this, picturePath);
						}
					}
				}, FilePathResolver.getFilePath(this, mediaUri), true).execute(new String[] { "" });
			}
		}
	}

	/**
	 * Opens the post editor for the file at mediaUri with an empty request_id; it is used for
	 * recorded video.
	 */
	private void openPostActivity(String type) {
		Intent intent = new Intent(this, LookiePostActivity.class);
		intent.putExtra("filePath", FilePathResolver.getFilePath(this, mediaUri));
		intent.putExtra("type", type);
		intent.putExtra("post_type", postType);
		intent.putExtra("request_id", "");
		intent.putExtra("is_live", isLive);
		startActivity(intent);
	}

	/**
	 * Builds the get_my_lookie_list request on the shared requestJson; pageID is zero-based and is
	 * sent one-based, so 0 becomes page 1, with 30 items per page. Clearing isDataLoaded stops
	 * onScroll paging until the reply is shown.
	 */
	private void requestMyList(int pageID) {
		try {
			isDataLoaded = false;
			requestJson = requestHelper.createRequest();
			requestJson.put("method", "get_my_lookie_list");
			SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
			requestJson.put("page", pageID + 1);
			requestJson.put("page_num", "30");
			requestJson.put("user_id", userId);

			sendRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same shape as requestMyList but for get_search_lookie_list, filtered by place_key taken from
	 * the location extra.
	 */
	private void requestSearchList(int pageID) {
		try {
			isDataLoaded = false;
			requestJson = requestHelper.createRequest();
			requestJson.put("method", "get_search_lookie_list");
			SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
			requestJson.put("page", pageID + 1);
			requestJson.put("page_num", "30");
			requestJson.put("place_key", placeKey);
			sendRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same shape again for get_lookie_list_for_request, filtered by the request_id extra.
	 */
	private void requestListForRequest(int pageID) {
		try {
			isDataLoaded = false;
			requestJson = requestHelper.createRequest();
			requestJson.put("method", "get_lookie_list_for_request");
			SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
			requestJson.put("page", pageID + 1);
			requestJson.put("page_num", "30");
			requestJson.put("request_id", requestId);

			sendRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResponse() {
		super.onResponse();
		try {
			// The spinner is stopped for every reply, including error replies and set_best_lookie
			// replies.
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			isLoading = Boolean.valueOf(false);
			// The response is matched to whichever request was sent last, because each request
			// overwrites requestJson. A set_best_lookie reply falls outside this branch and
			// leaves the list unchanged.
			String method = requestJson.get("method").toString();
			if (method.equals("get_my_lookie_list") || method.equals("get_lookie_list_for_request")
					|| method.equals("get_search_lookie_list")) {
				JSONObject response = this.responseJson;
				// Rows are appended, not replaced; the loaders clear items beforehand when they
				// start again from page 0.
				if (response.getString("result").equalsIgnoreCase("OK")) {
					JSONArray itemArray = response.getJSONArray("post_item_list");
					for (int index = 0; index < itemArray.length(); index++) {
						JSONObject json = (JSONObject) itemArray.get(index);
						Post item = new Post(json);
						items.add(item);
					}
					// The adapter refresh is posted to the UI thread, while the rows are added on
					// whichever thread runs onResponse.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LookieCompletedListActivity.this.setupAdapter();
						}
					});
					isDataLoaded = true;
				} else if (response.getString("result").equalsIgnoreCase("ERR")) {
					SnackbarHelper.showMessage(this, response.getString("message"));
				} else {
					SnackbarHelper.showMessage(this, response.getString("message"));
				}
			}
		} catch (Exception ex) {
			// Parse errors and missing keys end here with a network error message; rows added
			// before the failure stay in items.
			ex.printStackTrace();
			SnackbarHelper.showMessage(this, getString(R.string.network_error));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Pages in two stages: it first claims a new page when the list grows, then requests that page
	 * once the end of the list is in view.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isDataLoaded) {
			if (this.isPageReady && totalItemCount > lastItemCount) {
				this.isPageReady = false;
				lastItemCount = totalItemCount;
				currentPage = currentPage + 1;
			}
			// For example, after the first page fills 30 rows, currentPage becomes 1; with 10 rows
			// visible, the request fires when firstVisibleItem reaches 20, since 30 - 10 <= 20 +
			// 0, and it asks for server page 2.
			if (!this.isPageReady && totalItemCount - visibleItemCount <= firstVisibleItem + scrollOffset) {
				// A currentPage of 0 means no page has been claimed yet, so no request is sent,
				// though isPageReady is still reset.
				if (currentPage != 0) {
					if (isByUserId.equals("1")) {
						requestMyList(currentPage);
					} else if (isByUserId.equals("2")) {
						requestListForRequest(currentPage);
					} else if (isByUserId.equals("3")) {
						requestSearchList(currentPage);
					}
				}
				this.isPageReady = true;
			}
		}
	}

	/**
	 * Called both when loading starts and after each response, so the adapter is created on the
	 * first call and only refreshed after that.
	 */
	protected void setupAdapter() {
		try {
			// The adapter is set once over the items list, and each call refreshes it, so the
			// list view always shows its full current contents.
			if (adapter == null) {
				adapter = new LookieCompletedAdapter(this, items);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			isDataLoaded = true;
			// The best-pick control is shown only in request mode and only when the user_id extra
			// is "check".
			if (isByUserId.equals("2") && userId.equals("check")) {
				adapter.setShowBest(true);
			}else{
				adapter.setShowBest(false);
			}
			// Set again on every call; it reads items at tap time, so it always matches the
			// current rows.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Post detailInfo = items.get(position);
					Intent intent = new Intent(LookieCompletedListActivity.this, LookieDetailActivity.class);
					intent.putExtra("detailInfo", detailInfo);
					startActivity(intent);
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows a bottom sheet with a wheel of the three statuses pending, complete and expire; Done
	 * stores the wheel's index in filterIndex, and Cancel only closes the sheet.
	 */
	public void showFilterDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(R.layout.property_picker_dialog);
		final WheelView wheelView = (WheelView) dialog.findViewById(R.id.main_wv_center);
		TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancelBtnTextView);
		TextView doneTextview = (TextView) dialog.findViewById(R.id.doneBtnTextView);
		List<String> propertyList = new ArrayList();
		propertyList.add("pending");
		propertyList.add("complete");
		propertyList.add("expire");

		wheelView.setOffset(1);
		wheelView.setItems(propertyList);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		doneTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				wheelView.getSeletedItem();
				filterIndex = wheelView.getSeletedIndex();

				dialog.dismiss();
			}
		});
		// The result is a full-width sheet at the bottom of the screen.
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.show();
	}

	/**
	 * Sends set_best_lookie on the shared requestJson, and its reply passes through onResponse
	 * without touching the list. Clearing isDataLoaded makes onScroll ignore scrolling until a
	 * later list load sets it again.
	 */
	public void setBestLookie(String lookieId, String requestId) {
		try {
			isDataLoaded = false;
			requestJson = requestHelper.createRequest();
			requestJson.put("method", "set_best_lookie");
			SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
			requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
			requestJson.put("lookie_id", lookieId);
			requestJson.put("request_id", requestId);
			sendRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
