/*
 * Screen where the user adds a caption, a location and a visibility choice to an image, video or
 * audio file passed in the launching intent, then posts it. A video is first compressed in the
 * background and a thumbnail is saved. On upload, the file goes up through ImageUploadTask. For a
 * video, the thumbnail goes up first into preFileUrl and the media file goes up next into fileUrl.
 * UploadPostTask then sends an add_lookie_post request with both URLs. The location comes from the
 * autocomplete list or from the Places picker, and the picker result is also stored in preferences
 * and reported through uploadNewLocation.
 */
package com.torletor.firstfate.Lookie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.ShareToActivity;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import adapter.PlaceAutocompleteAdapter;
import app.session.SessionState;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

import view.ProgressWheel;
import view.URLMediaPlayerActivity;
import view.WheelView;

/**
 * Holds the selected media, location and post options in instance fields that the upload chain
 * reads when the post is finally sent.
 */
public class LookiePostActivity extends BaseActivity {
    ViewGroup rootView;
    private AutoCompleteTextView locationInput;
    private RelativeLayout backLayout, uploadLayout;
    private ImageView emojiButton, locationButton;
    /**
     * Static: each onCreate replaces it with the current screen's caption field, and
     * buildPostRequest reads its text when the post is sent.
     */
    public static EmojiEditText captionEditText;
    com.vanniktech.emoji.EmojiPopup emojiPopup;
    String filePath;
    private VideoView fileVideoView;
    private ImageView fileImage;
    String uploadType;
    String requestId;
    ImageUploadTask uploadTask;
    LinearLayout addPostLayout;
    Switch addPostSwitch;
    Bitmap imageBitmap;
    String postType;
    /**
     * Handle returned by the transcoder; it is cancelled from onBackPressed and from the upload
     * button while isCompressing is still true.
     */
    Future<Void> compressFuture;
    private TextView previewText, txt_visible;
    private ProgressWheel progressWheel;
    String thumbnailPath;
    /**
     * Location text parts. Place and autocomplete selections overwrite them, and restoreLocation
     * reloads them from prefs on every resume.
     */
    String address = "", placeName = "";
    String fileUrl;
    /**
     * Thumbnail URL; it stays empty for image posts, because only uploadVideo fills it.
     */
    String preFileUrl = "";
    String isLive = "0";
    String visibleType = "Everyone";
    private PlaceAutocompleteAdapter placesAdapter;
    /**
     * Request code that onActivityResult matches to recognise the Places autocomplete result.
     */
    int PLACES_REQUEST_CODE = 200;
    /**
     * Static preferences opened from the event_data file in onCreate. saveLocation writes the
     * chosen place here and restoreLocation reads it back.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Zero for both counts as "no location" in the upload button's check, so a place at exactly
     * 0,0 would be treated as untagged.
     */
    private double latitude = 0, longitude = 0;
    String placeId = "";

    static {
        new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    }

    /**
     * True from the start of compressVideo until the transcoder reports failure, cancel or
     * completion.
     */
    boolean isCompressing = false;
    /**
     * Uploads the file at filePath. On success it stores the returned URL in fileUrl and starts
     * UploadPostTask, so the post request is only sent after the file is on the server. On failure
     * it shows the returned message, or a generic picture-upload error if that message is empty.
     */
    private void uploadImage() {
        uploadTask = new ImageUploadTask(LookiePostActivity.this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    fileUrl = (String) result;
                    // Runs in the callback, so fileUrl (and preFileUrl for videos) are already set
                    // when buildPostRequest reads them.
                    new UploadPostTask().execute();
                } else {
                    String errorMessage = (String) result;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getResources().getString(R.string.error_picture_upload);
                    }
                    SnackbarHelper.showMessage(LookiePostActivity.this, errorMessage);
                }
            }
        },filePath,true);

        uploadTask.execute("");

    }
    /**
     * First step of a video post: it uploads the thumbnail from saveVideoThumbnail into
     * preFileUrl, then chains into uploadImage for the video itself. A failure here stops the
     * chain, and neither the video nor the post is sent.
     */
    private void uploadVideo() {


        uploadTask = new ImageUploadTask(LookiePostActivity.this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    preFileUrl = (String) result;
                    // filePath now points at the compressed video if transcoding finished with
                    // code 0, otherwise at the original file.
                    uploadImage();

                } else {
                    String errorMessage = (String) result;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getResources().getString(R.string.error_picture_upload);
                    }
                    SnackbarHelper.showMessage(LookiePostActivity.this, errorMessage);
                }
            }
        },thumbnailPath,true);

        uploadTask.execute("");
    }
    /**
     * Selecting a suggestion fills in the place fields through itemClickListener. The adapter is
     * created here, and the listener reads its items later.
     */
    private void setupAutoComplete() {

        locationInput.setOnItemClickListener(itemClickListener);

        placesAdapter = new PlaceAutocompleteAdapter(this);
        locationInput.setAdapter(placesAdapter);

    }

    /**
     * Finishes the screen and resets the shared SessionState values; the success path in
     * UploadPostTask applies the same reset.
     */
    private void clearSavedData() {
        finish();
        SessionState.value = "";
        SessionState.setMemberKey("");
        SessionState.setUserName("");
    }

    /**
     * Starts a background transcode of filePath into a new file under the app's Pictures folder.
     * On success filePath is switched to the smaller file, so a later upload sends it.
     */
    private void compressVideo() {
        // The thumbnail is taken from the original file before filePath can be switched to the
        // compressed copy.
        saveVideoThumbnail();
        isCompressing = true;
        final String compressedVideoPath = createVideoPath();

        com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder builder = new com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder();

        // Halves each dimension first, so for example 1920x1080 becomes 960x540. The next resizer
        // only scales further when the halved size still goes beyond 1080.
        builder.addResizer(new com.otaliastudios.transcoder.resize.FractionResizer(0.5F));

        builder.addResizer(new com.otaliastudios.transcoder.resize.AtMostResizer(1080));

        com.otaliastudios.transcoder.strategy.DefaultVideoStrategy config = builder.build();

        com.otaliastudios.transcoder.TranscoderOptions.Builder jobBuilder = com.otaliastudios.transcoder.Transcoder.into(compressedVideoPath);
        jobBuilder.addDataSource(filePath);
        jobBuilder.setVideoTrackStrategy(config);

        jobBuilder.setListener(new com.otaliastudios.transcoder.TranscoderListener() {
            @Override
            public void onTranscodeFailed(Throwable e) {
                isCompressing = false;
            }

            @Override
            public void onTranscodeCanceled() {
                isCompressing = false;
            }

            @Override
            public void onTranscodeCompleted(int errorCode) {
                // Only code 0 replaces filePath. Any other completion code keeps the original
                // path, so the upload still has a valid file.
                if (errorCode == 0) {
                    Log.d("completed", "video compressed");
                    filePath = compressedVideoPath;
                }
                // Cleared on every outcome, so onBackPressed and the upload button stop trying to
                // cancel a finished job.
                isCompressing = false;
            }

            @Override
            public void onTranscodeProgress(double percent) {

            }

        });
        // transcode() starts the job and returns at once; the listener above receives the result.
        compressFuture = jobBuilder.transcode();
    }

    /**
     * Yes closes the screen through clearSavedData, and No only dismisses the dialog. Because
     * onBackPressed never calls super, this dialog is the only way back leaves the screen.
     */
    private void confirmExit() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        clearSavedData();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(LookiePostActivity.this);
        builder.setMessage(getResources().getString(R.string.reallyPost)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Loads the location saved by saveLocation into the fields and the input box, and clears any
     * error shown on the box.
     */
    private void restoreLocation(){
        address = prefs.getString("address", "");
        placeName = prefs.getString("place_name", "");
        latitude = prefs.getFloat("latitude", 0);
        longitude = prefs.getFloat("longitude", 0);
        // With no saved place both parts are empty and the result is a single space, which isBlank
        // turns into an empty box; "Cafe" plus "Main St" shows as "Cafe Main St".
        String fullAddress = placeName+" "+address;
        if (StringUtils.isBlank(fullAddress))
            fullAddress = "";
        locationInput.setText(fullAddress);
        locationInput.setError(null);
    }
    /**
     * Initialises the Places SDK with the app key on first use, then opens the overlay
     * autocomplete; the result comes back in onActivityResult under PLACES_REQUEST_CODE.
     */
    private void launchPlacePicker(){
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), PrefKeys.placesApiKey);
        }
        // These are exactly the fields read back in onActivityResult: id, name, address and
        // coordinates.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, PLACES_REQUEST_CODE);
    }
    /**
     * Writes a small JPEG frame of the video at filePath to the external storage root, named by
     * the current time in milliseconds, and records its path in thumbnailPath for uploadVideo.
     */
    private void saveVideoThumbnail() {
        File file = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            // If no frame can be extracted the file is still created, but it stays empty.
            if (bmp != null)
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);

            // Asks the media scanner to index the new file, using a content URI from the app's
            // FileProvider authority.
            Uri uriFile = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(file.toString()));
            Intent shareIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFile);
            sendBroadcast(shareIntent);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set even when writing failed, so uploadVideo always gets a path to try.
        thumbnailPath = file.getAbsolutePath();
    }
    /**
     * Stores the current place in prefs; commit writes synchronously, so the values are there
     * before the next onResume reads them. Coordinates are narrowed to float.
     */
    private void saveLocation(){
        prefsEditor.putFloat("latitude", (float) latitude);
        prefsEditor.putFloat("longitude", (float) longitude);
        prefsEditor.putString("address", address);
        prefsEditor.putString("place_name", placeName);
        prefsEditor.commit();
    }

    /**
     * Fills the location fields from the chosen autocomplete row and shows "name, address" in the
     * box. Unlike the picker result, these values are not written to prefs.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            final PlaceAutocompleteAdapter.Place2 item = placesAdapter.getItem(position);
            placeName = item.getName();
            address = item.getAddress();
            String fullPlaceName = placeName+", "+address;
            locationInput.setText(fullPlaceName);
            longitude = Double.valueOf(item.getLongitude());
            latitude = Double.valueOf(item.getLatitude());

        }
    };
    /**
     * Builds the emoji popup on the root view for the caption field. The popup and keyboard events
     * only swap the emoji button icon and close the popup when the keyboard closes.
     */
    private void setupEmojiPopup() {
        com.vanniktech.emoji.EmojiPopup.Builder emojiPopupBuilder = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView);

        emojiPopupBuilder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View v) {

            }
        });
        emojiPopupBuilder.setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, com.vanniktech.emoji.emoji.Emoji emoji) {

            }
        });
        emojiPopupBuilder.setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                emojiButton.setImageResource(R.drawable.ic_keyboard);
            }
        });
        emojiPopupBuilder.setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }
        });
        emojiPopupBuilder.setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });
        emojiPopupBuilder.setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                // Closing the soft keyboard also closes the popup, so the two are never left open
                // separately.
                if (emojiPopup != null)
                    if (emojiPopup.isShowing())
                        emojiPopup.dismiss();
            }
        });
        // Must run after captionEditText and rootView are found in onCreate; emojiButton's click
        // handler uses the popup this creates.
        emojiPopup = emojiPopupBuilder.build(captionEditText);


    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeId = place.getId();
                placeName = place.getName();
                address = place.getAddress();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                // Saved right away so that the onResume which follows this result restores the new
                // place rather than the old one.
                saveLocation();
                if (!placeName.equals(""))
                    locationInput.setText(placeName);
                else
                    locationInput.setText(address);
                // Runs after the fields are filled, because uploadNewLocation reads placeId,
                // placeName, address and the coordinates.
                uploadNewLocation();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                String statusMsg = Autocomplete.getStatusFromIntent(data).getStatusMessage();
                SnackbarHelper.showMessage(this, TextUtils.isEmpty(statusMsg) ? "Could not select a place" : statusMsg);
            }
        }
    }

    /**
     * Stops everything in progress (emoji popup, file upload, video transcode) before asking
     * whether to leave.
     */
    @Override
    public void onBackPressed() {
        if (emojiPopup != null)
            if (emojiPopup.isShowing())
                emojiPopup.dismiss();
        if (uploadTask!= null)
            if (!uploadTask.isCancelled())
                uploadTask.cancel(true);
        // compressFuture is only touched while a transcode is running.
        if (isCompressing){
            compressFuture.cancel(true);
        }

        confirmExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_request_post);
        activityList.add(this);
        prefs = getSharedPreferences(getResources().getString(R.string.event_data), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // getExtras() must not be null here: the screen needs the filePath and type extras to
        // work.
        filePath = getIntent().getExtras().getString("filePath");
        uploadType = getIntent().getExtras().getString("type");
        postType = getIntent().getExtras().getString("post_type");
        requestId = getIntent().getExtras().getString("request_id");
        isLive = getIntent().getExtras().getString("is_live");
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        uploadLayout = (RelativeLayout)findViewById(R.id.uploadLookieLayout);
        rootView = (ViewGroup) findViewById(R.id.main_root);
        emojiButton = (ImageView) findViewById(R.id.emojiBtnImageView);
        locationButton = (ImageView) findViewById(R.id.locationImageView);
        addPostLayout = (LinearLayout) findViewById(R.id.addpostLayout);
        addPostSwitch = (Switch) findViewById(R.id.addpost);
        fileImage = (ImageView) findViewById(R.id.fileImageView);
        fileVideoView = (VideoView) findViewById(R.id.fileVideoView);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        previewText = (TextView) findViewById(R.id.previewTextView);
        // Tapping anywhere in the row flips the switch; its state decides is_post in the request.
        addPostLayout.setOnClickListener(new View.OnClickListener() {
                                             public void onClick(View v) {
                                                 if (addPostSwitch.isChecked())
                                                     addPostSwitch.setChecked(false);
                                                 else
                                                     addPostSwitch.setChecked(true);
                                             }
                                         });
        txt_visible = (TextView) findViewById(R.id.txt_Visible);
        locationInput = (AutoCompleteTextView)findViewById(R.id.mAutocompleteView);
        captionEditText = (EmojiEditText)findViewById(R.id.text_caption);

        // Writes the still-empty place (0,0 and blank text) to prefs, so the restoreLocation in
        // the first onResume starts with no location.
        saveLocation();

        setupAutoComplete();

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Asks for permission, checks the network and checks the location, then starts the upload
        // chain for the media type. Without a network it only shows an alert.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestPermission(LookiePostActivity.this, ShareToActivity.PERMISSION_REQUEST_CODE);
                new BaseActivity();
                boolean isConnected = BaseActivity.isNetworkAvailable(LookiePostActivity.this);
                if (isConnected) {
                    // A location is only required when there is no request id; a post tied to a
                    // request may be sent without one.
                    if (requestId == null || requestId.equals("")) {
                        if (locationInput.getText().toString().length() <= 0 || (latitude == 0 && longitude == 0)) {
                            SnackbarHelper.showMessage(LookiePostActivity.this, "Oops, looks like you forgot to tag a Location before uploading the Lookie");
                            return; // we can't post a Lookie if location not selected
                        }
                    }
                    // A video still being compressed is cancelled, and the original file at
                    // filePath is uploaded instead.
                    if (uploadType.equals("video")) {
                        if (isCompressing){
                            compressFuture.cancel(true);
                        }
                        uploadVideo();
                    } else
                        uploadImage();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(LookiePostActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle(LookiePostActivity.this.getResources().getString(R.string.Oop));
                    builder.setNeutralButton(LookiePostActivity.this.getResources().getString(R.string.okay) +"!",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.setMessage(LookiePostActivity.this.getResources().getString(R.string.network_error));
                    builder.show();
                }
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                emojiPopup.toggle();
            }
        });
        setupEmojiPopup();
        locationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchPlacePicker();
            }
        });

        txt_visible.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showVisibilityPicker();
            }
        });
        // Image shows the decoded file, video shows a tap-to-play preview, and music shows a fixed
        // background with a preview that opens the player screen.
        if (uploadType.equals("image")) {
            fileVideoView.setVisibility(View.GONE);
            fileImage.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
            File imgFile = new File(filePath);
            if(imgFile.exists()) {
                imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                fileImage.setImageBitmap(imageBitmap);
            }
        }
        else if (uploadType.equals("video")){
            fileVideoView.setVisibility(View.VISIBLE);
            fileImage.setVisibility(View.GONE);
            previewText.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            if (fileVideoView.isPlaying()){
                previewText.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
            }
            else{
                previewText.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
            }
            // The same text works as play and stop: it hides itself while the video loads or plays
            // and reappears on stop, completion or error.
            previewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewText.setVisibility(View.GONE);
                    if (fileVideoView.isPlaying()){
                        fileVideoView.stopPlayback();
                        previewText.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                    }
                    else{
                        // Reads filePath at tap time, so after compression the preview plays the
                        // compressed copy.
                        fileVideoView.setVideoPath(filePath);
                        progressWheel.setVisibility(View.VISIBLE);
                        fileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                progressWheel.setVisibility(View.GONE);
                                fileVideoView.requestFocus();
                                fileVideoView.start();
                            }
                        });

                        fileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {

                                previewText.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.GONE);
                            }
                        });
                        // Returning true marks the error as handled, so VideoView shows no dialog
                        // and does not call the completion listener. The wheel is hidden and the
                        // preview text is shown here instead.
                        fileVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                Log.d("video", "setOnErrorListener ");
                                progressWheel.setVisibility(View.GONE);
                                previewText.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }
                }
            });

            // Runs after the preview is set up; the transcode runs in the background while the
            // user fills in the form.
            compressVideo();
        }
        else if (uploadType.equals("music")){
            fileVideoView.setVisibility(View.GONE);
            fileImage.setVisibility(View.VISIBLE);
            fileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.audio_background));
            previewText.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            // Passes the local path as audio_url, with an empty image and a fixed title.
            previewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(LookiePostActivity.this, URLMediaPlayerActivity.class);
                    intent.putExtra("audio_url", filePath);
                    intent.putExtra("image_url", "");
                    intent.putExtra("lookie_title", "Preview");
                    startActivity(intent);

                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        restoreLocation();
    }
    /**
     * Creates the app-named folder in the public Pictures directory if it is missing, and returns
     * it.
     */
    public File getPicturesAppDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File appDir = new File(pictures, getString(R.string.app_name));
        appDir.mkdirs();
        return appDir;
    }
    public String createVideoPath() {
        // Names have one-second resolution, so two calls in the same second produce the same path.
        String timeStamp = new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date());
        return getPicturesAppDir().getAbsolutePath() + "/VID_" + timeStamp + ".mp4";
    }
    /**
     * Runs on UploadPostTask's worker thread. It gathers the member key, both file URLs, the
     * caption, location, switch, visibility and intent values into an add_lookie_post request and
     * sends it synchronously. It returns the server's JSON as a string.
     */
    public String buildPostRequest() {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        String memberKey;
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonObj.put("method", "add_lookie_post");
            memberKey = prefs.getString(PrefKeys.memberKeyPref, null);
            jsonObj.put("memberKey", memberKey);
            jsonObj.put("file_url", fileUrl);
            jsonObj.put("pre_file_url", preFileUrl);
            jsonObj.put("post_type", postType);
            // Escaped so that line breaks and characters outside printable ASCII, such as emoji,
            // reach the server as backslash escapes.
            jsonObj.put("message", StringEscapeUtils.escapeJava(captionEditText.getText().toString()));
            // The location is sent only when the box has text; coordinates are sent as strings,
            // and is_map flags whether they are present.
            if (locationInput.getText().toString().length() > 0) {
                jsonObj.put("is_map", "1");
                jsonObj.put("location", locationInput.getText().toString());
                jsonObj.put("latitude",String.valueOf(latitude));
                jsonObj.put("longitude",String.valueOf(longitude));
            } else {
                jsonObj.put("is_map", "0");
                jsonObj.put("location", "");
                jsonObj.put("latitude","");
                jsonObj.put("longitude","");
            }
            if (addPostSwitch.isChecked()) {
                jsonObj.put("is_post", "1");
            } else {
                jsonObj.put("is_post", "0");
            }

            jsonObj.put("visible_type", visibleType);
            jsonObj.put("upload_type", uploadType);
            jsonObj.put("is_live", isLive);
            jsonObj.put("is_active", "1");
            // May be null when the intent had no request_id.
            jsonObj.put("request_id", requestId);

            String result = ApiClient.sendRequest(jsonObj);
            // trim removes surrounding whitespace before parsing. Any exception is caught, and the
            // empty object created above is returned as "{}".
            jsonResponse = new JSONObject(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonResponse.toString();
    }
    /**
     * Shows progress, runs buildPostRequest off the main thread, then hides progress and acts on
     * the result field of the response.
     */
    class UploadPostTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return buildPostRequest();
        }

        @Override
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);

            hideProgress();

            try {
                JSONObject jsonResult = new JSONObject(resultJson);
                // "OK" shows the server message and restarts the main screen as a new task, which
                // clears this screen from the back stack. "ERR" shows the logged-out dialog, and
                // any other result shows the message.
                if (jsonResult.getString("result").equalsIgnoreCase("OK")) {

                   SnackbarHelper.showMessage(LookiePostActivity.this, jsonResult.getString("message"));
                    // A new post may appear in feeds, so cached HTTP responses are dropped.
                    if (addPostSwitch.isChecked()) {
                        MyApp.httpCache.evictAll();
                    }
                    Intent intent = new Intent(LookiePostActivity.this, FragmentChangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    SessionState.value = "";
                    SessionState.setMemberKey("");
                    SessionState.setUserName("");
                } else if (jsonResult.getString("result").equalsIgnoreCase("ERR")) {

                   MyApp.showLoggedOutDialog(LookiePostActivity.this);
                } else {

                   SnackbarHelper.showMessage(LookiePostActivity.this, jsonResult.getString("message"));
                }
            } catch (JSONException e) {
                // A "{}" response has no "result" key, so getString throws and ends up here; only
                // the progress hiding above takes effect.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

    }
    /**
     * Bottom sheet with three fixed choices. Done copies the selected label into both the visible
     * text and visibleType, which is sent as visible_type; Cancel keeps the previous value.
     */
    public void showVisibilityPicker() {

        final Dialog dialog = new Dialog(LookiePostActivity.this, R.style.DialogTheme);
        dialog.setContentView(R.layout.property_picker_dialog);
        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.main_wv_center);
        final TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancelBtnTextView);
        final TextView doneBtn = (TextView) dialog.findViewById(R.id.doneBtnTextView);

        List<String> centerContent = new ArrayList<String>();
        centerContent.add("Everyone");
        centerContent.add("Only Me");
        centerContent.add("My Friends");


        wheelView.setOffset(1);
        wheelView.setItems(centerContent);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself is the value sent to the server, so changing these strings
                // changes what the server receives.
                String data = wheelView.getSeletedItem();
                txt_visible.setText(data);
                visibleType = data;

                dialog.dismiss();
            }
        });
        // Pins the dialog to the bottom at full screen width, with height fitted to its content.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }
    /**
     * Reports a place chosen in the Places picker as add_new_location with its id, name, address
     * and coordinates. Any failure is ignored and does not affect the post.
     */
    public void uploadNewLocation(){
        try {
            // the request is built in the inherited requestJson field and sent by sendRequest()
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "add_new_location");
            SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("placeid", placeId);
            requestJson.put("place_name", placeName);
            requestJson.put("address", address);
            // Coordinates go in as JSON numbers here, unlike the string values in
            // buildPostRequest.
            requestJson.put("latitude", latitude);
            requestJson.put("longitude", longitude);

            sendRequest();

        } catch (Exception e) {

        }
    }
}
