/*
 * Collects a caption, a location, a privacy level, an optional date and social-sharing choices for
 * one picked image or video, uploads the media and submits it to the server as a loop item.
 * onCreate reads the file path, media type and post type from the intent extras, wires the views
 * and starts three location sources (LocationHelper, LocationManager and the fused client), which
 * all write the shared deviceLatitude, deviceLongitude and altitude fields. Tapping share checks
 * for a usable position, uploads the main file (for a video, then its thumbnail) and runs
 * SubmitLoopTask, whose buildPostJson sends the request. On an OK reply the post is handed to
 * whichever of Twitter, Instagram and Facebook are switched on, and the screen returns to
 * FragmentChangeActivity. A place picked in the map dialog or the Places picker sets hasPlace, and
 * its coordinates then replace the device position everywhere.
 */
package com.ar.lorlefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.otaliastudios.transcoder.resize.FractionResizer;

import com.ar.lorlefen.viewpagercards.LoopMainActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.TwitterWebviewActivity;
import com.torletor.funswitch.FunSwitch;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;
import com.vanniktech.emoji.EmojiPopup;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import adapter.PlaceAutocompleteAdapter;

import gps.tracker.GpsTracker;
import app.session.SessionState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

import untils.ApiClient;
import untils.BaseActivity;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Implements LocationHelper.LocationCallback so the helper can report through onLocationFound,
 * onLocationUpdate and onLocationTimeout. Implements the date picker's OnDateSetListener so
 * openDatePicker can pass this activity and get the chosen day back in onDateSet.
 */
public class ShareLoopActivity extends BaseActivity implements LocationHelper.LocationCallback,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    /**
     * Set up in onCreate so that neither a touch outside nor the back key can cancel it.
     * SubmitLoopTask shows it before the request and dismisses it once the reply has arrived.
     */
    ProgressDialog progressDialog;
    ViewGroup rootLayout;
    RelativeLayout backLayout, shareLayout;
    LinearLayout addPostLayout, tagPeopleLayout, addDateLayout, facebookLayout, twitterLayout, instagramLayout;
    ImageView imageView, locationIcon, facebookIcon, twitterIcon, instagramIcon;
    TextView tagPeopleText, twitterText, facebookText, instagramText;
    FunSwitch addPostSwitch;
    VideoView videoPreview;
    ImageView emojiButton;
    Bitmap bitmap;
    EmojiPopup emojiPopup;
    EmojiEditText captionEdit;
    TriStateToggleButton privacyToggle;
    TextView privacyText;
    TextView locationText;
    LocationManager locationManager;
    GpsTracker gpsTracker;
    /**
     * filePath is the main media file to upload. For a video, onTranscodeCompleted replaces it
     * with the compressed output. videoPath is the JPEG thumbnail written by createVideoThumbnail.
     * fileUrl and videoUrl hold the server URLs returned for these two uploads. mediaType comes
     * from the "type" extra and is compared with "image".
     */
    String filePath, videoPath, fileUrl, videoUrl, mediaType;
    /**
     * Written by every location source. The map dialog's search resets it to 0.0 when a place is
     * chosen there, and buildPostJson sends it whether the device position or a chosen place is
     * used.
     */
    double altitude = 0.0;
    /**
     * Registered for both the GPS and the network provider in onCreate, with a minimum time and
     * distance of zero, and removed again in onDestroy.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                deviceLatitude = location.getLatitude();
                deviceLongitude = location.getLongitude();
                altitude = location.getAltitude();
                // The address is looked up only when latitude, longitude and altitude are all
                // non-zero. A fix whose altitude is exactly 0.0 still updates the coordinates but
                // leaves the label as it was.
                if (deviceLatitude != 0.0 && deviceLongitude != 0.0 && altitude != 0.0) {
                    currentAddress = locationHelper.getAddress(location);
                    currentLocationName = locationHelper.getAddressText(currentAddress);
                    // While a place is chosen, the label keeps showing that place and device fixes
                    // only update the fields behind it.
                    if (!hasPlace)
                        locationText.setText("Your Location: " + currentLocationName);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    TextView contentText;
    private TextView eventEndDateText;
    /**
     * When true, the share check, the map dialog and buildPostJson use placeLatitude and
     * placeLongitude instead of the device position. restoreSavedLocation, the map search and the
     * dialog's clear button change it.
     */
    boolean hasPlace;
    private ImageView eventEndDateIcon;
    private Address currentAddress;
    private LocationHelper locationHelper;
    /**
     * Guard in startLocationTracking, so a second call does not stop and rebuild the helper that
     * is already running.
     */
    private boolean isLocating;
    /**
     * Counts helper restarts made by retryLocation. At 5 the callbacks stop retrying, use what
     * they have and reset it to zero.
     */
    private int locationRetries;
    private double placeLatitude, placeLongitude;
    private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;

    /**
     * placeId is filled only from the Places picker result and is sent by addNewLocation.
     * currentLocationName is the geocoded device address and falls back to the unknown-location
     * title in onCreate.
     */
    String postType, placeId = "", placeName = "", placeAddress = "", currentLocationName;
    /**
     * These three lists are cleared and refilled by every buildPostJson call: words holds the
     * split caption, and hashTags and mentions hold the tags parsed from it.
     */
    ArrayList<String> hashTags = new ArrayList<String>();
    ArrayList<String> mentions = new ArrayList<String>();
    ArrayList<String> words = new ArrayList<String>();
    /**
     * The request codes 200, 19 and 22 tell onActivityResult which flow a result belongs to. Any
     * other code falls through to the Facebook callback manager.
     */
    int placeRequestCode = 200;
    private com.facebook.CallbackManager callbackManager;
    /**
     * requestLocationPermissions asks only for those that are not yet granted, under request code
     * 111.
     */
    String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private twitter4j.Twitter twitterApp;
    private RequestToken requestToken;
    private int twitterRequestCode = 19, instagramRequestCode = 22;
    /**
     * Created in initFacebookShare with facebookCallback registered, so that every share outcome
     * reaches returnToFragments.
     */
    com.facebook.share.widget.ShareDialog facebookShareDialog;

    /**
     * Becomes true after the user agrees to copy once. From then on copyMessage copies without
     * asking again.
     */
    boolean copied = false;
    ClipboardManager clipboard;
    private PlaceAutocompleteAdapter placeAdapter;
    /**
     * Static handles to the event_data preferences, which hold the last chosen place under
     * "latitude", "longitude", "address" and "place_name". onCreate assigns both before any read
     * or write.
     */
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Filled by onDateSet as year-month-day without zero padding. It is sent as wayback_date only
     * for the "gal" post type and stays empty if no date was picked.
     */
    String pickedDate = "";

    /**
     * Collects only the permissions that are not yet granted. When both are already held, no
     * dialog is shown. Otherwise the system prompt's result arrives in onRequestPermissionsResult
     * under code 111.
     */
    private void requestLocationPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        for (String p : locationPermissions) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            }
        }


        if (!permissionsNeeded.isEmpty()) {
            androidx.core.app.ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 111);
        }
    }

    /**
     * Shows serverMessage, which onPostExecute set from the reply before starting the shares. It
     * then clears the task above FragmentChangeActivity, finishes this screen and resets
     * SessionState.value. The Facebook callback and the Instagram flow both end here.
     */
    private void returnToFragments() {
        SnackbarHelper.showMessage(this, serverMessage);
        Intent intent = new Intent(this, FragmentChangeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        SessionState.value = "";
    }

    String serverMessage = "";
    boolean isCompressing = false;

    /**
     * The thumbnail is written first, from the original file, so the preview shows while
     * transcoding runs. Transcoding is asynchronous: its output path is fixed now, but filePath
     * changes only when the listener reports success. The resizers apply in order: the width and
     * height are halved first, so a 1920x1080 clip becomes 960x540, and the second resizer leaves
     * that size alone because both sides are already within 1080.
     */
    private void compressVideo() {
        createVideoThumbnail();
        // Raised before the transcode starts and lowered by each of the failed, canceled and
        // completed callbacks. cancelAndExit and the share button cancel compressTask only while
        // it is true.
        isCompressing = true;
        final String outputPath = createVideoPath();
        final com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder configBuilder = new com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder();

        configBuilder.addResizer(new FractionResizer(0.5F));
        configBuilder.addResizer(new com.otaliastudios.transcoder.resize.AtMostResizer(1080));
        com.otaliastudios.transcoder.strategy.DefaultVideoStrategy config = configBuilder.build();


        final com.otaliastudios.transcoder.TranscoderOptions.Builder compressor = com.otaliastudios.transcoder.Transcoder.into(outputPath);
        compressor.addDataSource(filePath);
        compressor.setVideoTrackStrategy(config);
        compressor.setListener(new com.otaliastudios.transcoder.TranscoderListener() {
            @Override
            public void onTranscodeFailed(Throwable failureException) {
                isCompressing = false;
            }

            @Override
            public void onTranscodeCanceled() {
                isCompressing = false;
            }

            @Override
            public void onTranscodeProgress(double progress) {

            }

            @Override
            public void onTranscodeCompleted(int status) {
                // Only status 0 switches the upload to the compressed file. Any other status, like
                // a failure or a cancel, leaves filePath on the original video.
                if (status == 0) {
                    Log.d("completed", "video compressed");
                    filePath = outputPath;
                }
                isCompressing = false;

            }
        });
        // The returned Future is kept so that a later cancel(true) can stop the transcode.
        compressTask = compressor.transcode();

    }

    /**
     * onBackPressed always routes here. Yes leads to cancelAndExit. No reaches the same listener,
     * which has no case for it, so the dialog just closes and the screen stays.
     */
    private void confirmPost() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cancelAndExit();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.reallyPost)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

    }

    TextView copyText;

    /**
     * After one Yes, later calls copy without asking; No resets copied, so the question comes back
     * next time. The clipboard gets the caption as typed.
     */
    private void copyMessage() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ClipData clip = ClipData.newPlainText("message", captionEdit.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        copied = true;

                        SnackbarHelper.showMessage(ShareLoopActivity.this, "Copied");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        copied = false;
                        break;
                }
            }
        };
        if (!copied) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you wish to copy your message so that you can just paste it on other social apps while sharing?").setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
        } else {

            ClipData clip = ClipData.newPlainText("message", captionEdit.getText().toString());
            clipboard.setPrimaryClip(clip);
            copied = true;

            SnackbarHelper.showMessage(this, "Copied");
        }


    }


    /**
     * The entry point for LocationHelper results. Unlike locationListener, it geocodes every
     * non-null fix even when its values are zero, and it leaves the label alone while a place is
     * chosen.
     */
    private void applyLocation(Location location) {
        if (location != null) {
            deviceLatitude = location.getLatitude();
            deviceLongitude = location.getLongitude();
            altitude = location.getAltitude();
            currentAddress = locationHelper.getAddress(location);
            currentLocationName = locationHelper.getAddressText(currentAddress);
            if (!hasPlace)
                locationText.setText("Your Location: " + currentLocationName);
        }
    }

    /**
     * Expects "year-month-day" and returns the third part. For example "2020-05-17" gives 17. An
     * empty string, or a parsed 0, gives today's day of the month. A non-empty string with fewer
     * than three parts, or a part that is not a number, throws.
     */
    private int dayOf(String birthday) {
        int day = 0;
        final Calendar c = Calendar.getInstance();

        if (!birthday.equals("")) {
            String[] parts = birthday.split("-");
            day = Integer.parseInt(parts[2]);
        }

        if (day == 0) {
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        return day;
    }

    /**
     * For a non-empty "year-month-day" string, the second part is returned as written.
     * openDatePicker passes "", so it gets Calendar.MONTH, which counts January as 0, the same
     * scheme the date picker's newInstance uses.
     */
    private int monthOf(String dob) {
        int month = 0;
        final Calendar c = Calendar.getInstance();
        if (!dob.equals("")) {
            String[] parts = dob.split("-");
            month = Integer.parseInt(parts[1]);
        }

        if (month == 0) {
            month = c.get(Calendar.MONTH);
        }

        return month;
    }

    /**
     * A value of 0.0 means there is no fix yet. The share check and the map dialog refuse to go on
     * while either coordinate is 0.0.
     */
    double deviceLatitude = 0.0, deviceLongitude = 0.0;

    /**
     * Called from onResume. It always overwrites the four place fields from preferences, but sets
     * hasPlace only when both the address and the name are non-empty, and it never clears the
     * flag. The coordinates come back as floats, so for example a stored 12.3456789 returns as
     * about 12.345679.
     */
    private void restoreSavedLocation() {
        placeAddress = sharedPrefs.getString("address", "");
        placeName = sharedPrefs.getString("place_name", "");
        placeLatitude = sharedPrefs.getFloat("latitude", 0);
        placeLongitude = sharedPrefs.getFloat("longitude", 0);
        if (!placeAddress.equals("") && !placeName.equals("")) {
            locationText.setText("Your Location: " + placeName);
            hasPlace = true;
        }
    }

    /**
     * Same contract as dayOf, using the first part. For example "2020-05-17" gives 2020, and "" or
     * a parsed 0 gives the current year.
     */
    private int yearOf(String dob) {
        int year = 0;

        final Calendar c = Calendar.getInstance();

        if (!dob.equals("")) {
            String[] parts = dob.split("-");
            year = Integer.parseInt(parts[0]);
        }

        if (year == 0) {
            year = c.get(Calendar.YEAR);
        }

        return year;
    }

    /**
     * Places is set up with the key on first use. Only the ID, name, address and coordinates are
     * requested, which are exactly the fields onActivityResult reads under placeRequestCode.
     */
    private void openPlacePicker() {
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), PrefKeys.placesApiKey);
        }

        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, placeRequestCode);
    }

    /**
     * Reads the "is_login_facebook" flag from the preferences named after the app name string. The
     * facebookLayout click flips this flag directly. No Facebook login happens, so true here only
     * means sharing to Facebook is switched on.
     */
    private boolean isFacebookLoggedIn() {

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        Log.v("is_login_facebook", "" + sharedPreferences.getBoolean("is_login_facebook", false));
        if (sharedPreferences.getBoolean("is_login_facebook", false)) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Same contract as isFacebookLoggedIn, for the "is_login_instagram" flag that the
     * instagramLayout click toggles.
     */
    private boolean isInstagramLoggedIn() {

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        Log.v("is_login_instagram", "" + sharedPreferences.getBoolean("is_login_instagram", false));
        if (sharedPreferences.getBoolean("is_login_instagram", false)) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Reads "is_login_twitter". Unlike the other two flags, it is set true only after an OAuth
     * access token has been stored in onActivityResult, and the twitterLayout click clears it.
     */
    private boolean isTwitterLoggedIn() {

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        Log.v("is_login_twitter", "" + sharedPreferences.getBoolean("is_login_twitter", false));
        if (sharedPreferences.getBoolean("is_login_twitter", false)) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Saves a MINI_KIND frame of filePath as a JPEG at quality 85, named after the current
     * milliseconds, in the root of external storage, and asks the media scanner to index it. If no
     * frame can be taken, the file is still created empty and the preview shows no image.
     * videoPath points at this file either way, and uploadVideoThenSubmit uploads it.
     */
    private void createVideoThumbnail() {
        Bitmap thumbnail = null;
        final File out = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumbnail != null)
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            imageView.setImageBitmap(thumbnail);
            Uri uri = Uri.fromFile(new File(out.toString()));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            try {
                fos.flush();
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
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

        videoPath = out.getAbsolutePath();
        // Tapping the preview plays whatever filePath holds at that moment, which is the
        // compressed file once transcoding has succeeded. The still image comes back when playback
        // ends.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
                videoPreview.setVisibility(View.VISIBLE);
                videoPreview.setVideoPath(filePath);
                videoPreview.start();
                videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imageView.setVisibility(View.VISIBLE);
                        videoPreview.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Stores the place fields in the event_data preferences. The coordinates are narrowed to
     * float, and commit writes synchronously. onCreate calls it with the empty, zeroed place,
     * which erases any place kept from an earlier visit, and the Places picker result calls it
     * with the chosen place.
     */
    private void saveLocation() {
        prefsEditor.putFloat("latitude", (float) placeLatitude);
        prefsEditor.putFloat("longitude", (float) placeLongitude);
        prefsEditor.putString("address", placeAddress);
        prefsEditor.putString("place_name", placeName);
        prefsEditor.commit();
    }




    /**
     * The popup is anchored to rootLayout and types into captionEdit, so both must already be
     * bound. The shown and dismiss listeners swap emojiButton between the keyboard and emoji
     * icons. Closing the soft keyboard also closes the popup. The backspace, emoji-click and
     * keyboard-open hooks do nothing.
     */
    private void setupEmojiPopup() {
        EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(rootLayout);

        builder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {

            @Override
            public void onEmojiBackspaceClick(View v) {

            }

        });
        builder.setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {

            @Override
            public void onEmojiClick(EmojiImageView v, com.vanniktech.emoji.emoji.Emoji emoji) {


            }
        });
        builder.setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {

            @Override
            public void onEmojiPopupShown() {
                emojiButton.setImageResource(R.drawable.ic_keyboard);


            }
        });
        builder.setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {

            @Override
            public void onKeyboardOpen(int keyboardHeight) {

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
                if (emojiPopup != null)
                    if (emojiPopup.isShowing())
                        emojiPopup.dismiss();
            }
        });


        emojiPopup = builder.build(captionEdit);
    }

    /**
     * callbackManager must exist before initFacebookShare registers the dialog callback.
     * onActivityResult also forwards unmatched results to it.
     */
    protected void initFacebookSdk() {
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = com.facebook.CallbackManager.Factory.create();
    }

    private void initFacebookShare() {
        facebookShareDialog = new com.facebook.share.widget.ShareDialog(this);
        facebookShareDialog.registerCallback(callbackManager, facebookCallback);
    }

    /**
     * Success, cancel and error all end in returnToFragments. An error first shows its own
     * message, which the snackbar with serverMessage then follows.
     */
    FacebookCallback<com.facebook.share.Sharer.Result> facebookCallback = new FacebookCallback<com.facebook.share.Sharer.Result>() {
        @Override
        public void onSuccess(com.facebook.share.Sharer.Result result) {
            returnToFragments();
        }

        @Override
        public void onCancel() {
            returnToFragments();
        }

        @Override
        public void onError(FacebookException error) {
            SnackbarHelper.showMessage(ShareLoopActivity.this, error.getMessage());
            returnToFragments();
        }
    };

    /**
     * Returns true only when the network is available and a new GpsTracker reports that it can get
     * a location. When it can't, an alert explains the problem. With no network, the network error
     * is shown. onCreate ignores the result, and the location icon uses it as a gate.
     */
    private Boolean checkLocationEnabled() {

        if (isNetworkAvailable(getApplicationContext())) {

            gpsTracker = new GpsTracker(this);

            if (!gpsTracker.canGetLocation()) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle(getResources().getString(R.string.location_error));
                alertDialogBuilder.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                alertDialogBuilder.setMessage(getResources().getString(R.string.loc_error_content));
                alertDialogBuilder.show();

                return false;
            } else

                return true;

        } else {
            showNetworkError(this);
            return false;

        }
    }

    /**
     * Both branches build the same FileProvider URI for filePath, and only the MIME type differs;
     * mediaType.contains("image") picks it. If Instagram is among the apps that handle the send
     * intent, the intent is aimed at it and its result comes back under instagramRequestCode. If
     * other apps handle the intent but Instagram does not, the screen returns at once. If no app
     * handles it, nothing happens. Any exception also returns to the fragments.
     */
    private void shareToInstagram() {

        try {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Uri uri;

            if (mediaType.contains("image")) {
                shareIntent.setType("image/*");
                uri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(filePath));
            } else {

                shareIntent.setType("video/*");

                uri = FileProvider.getUriForFile(this, "com.torletor.firstfate.provider", new File(filePath));
            }

            // Grants the receiving app read access to the content URI for the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);

            if (!resInfo.isEmpty()) {
                boolean found = false;
                for (ResolveInfo info : resInfo) {

                    if (info.activityInfo.packageName.toLowerCase().equals("com.instagram.android")) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    shareIntent.setPackage("com.instagram.android");
                    startActivityForResult(shareIntent, instagramRequestCode);

                } else {
                    returnToFragments();

                }
            }
        } catch (Exception e) {
            returnToFragments();
        }
    }


    /**
     * Builds a twitter4j configuration from the app's consumer keys and the token and secret
     * stored after OAuth, then uploads filePath with the text "<app name> : <caption>". The upload
     * runs on the calling thread, which is the UI thread when onPostExecute calls it. A
     * TwitterException is only printed.
     */
    private void shareToTwitter() {
        String twitterText = getResources().getString(ss.com.bannerslider.R.string.app_name) + " : " + captionEdit.getText().toString();
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        twitter4j.conf.ConfigurationBuilder builder = new twitter4j.conf.ConfigurationBuilder();
        builder.setOAuthConsumerKey(PrefKeys.twitterConsumerKey);
        builder.setOAuthConsumerSecret(PrefKeys.twitterConsumerSecret);
        String twitterToken = sharedPreferences.getString("twitter_token", "");
        String twitterSecret = sharedPreferences.getString("twitter_secret", "");
        builder.setOAuthAccessToken(twitterToken);
        builder.setOAuthAccessTokenSecret(twitterSecret);

        builder.setMediaProvider("TWITTER");

        // Pass in Twitter authentication details
        twitter4j.conf.Configuration accessToken = builder.build();
        twitter4j.media.ImageUpload twitter = new twitter4j.media.ImageUploadFactory(accessToken).getInstance();
        File photo = new File(filePath);

        try {
            twitter.upload(photo, twitterText);

        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker opens on today's date, because the helpers fall back to the calendar when given
     * "". It closes on pause, and onDateSet receives the choice.
     */
    private void openDatePicker(Boolean expiry) {
        final Calendar c = Calendar.getInstance();

        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                this, yearOf(""), monthOf(""), dayOf("")
        );


        dpd.setThemeDark(true);
        dpd.vibrate(false);
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(true);

        dpd.setAccentColor(Color.parseColor("#9C27B0"));
        dpd.setTitle("DatePicker");
        dpd.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Any earlier helper is stopped before a new one is created, so two helpers never report into
     * the callbacks at once. Exceptions while starting are printed, and isLocating stays true.
     */
    private void startLocationTracking() {
        if (!isLocating) {
            isLocating = true;

            try {
                if (locationHelper != null) {
                    locationHelper.stop();
                    locationHelper = null;
                }

                locationHelper = new LocationHelper(this);
                locationHelper.setCallback(this);
                locationHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first upload sends filePath. On success the URL goes into fileUrl: an image goes
     * straight to SubmitLoopTask, and anything else first uploads its thumbnail. On failure the
     * returned text is shown, or the generic picture-upload error if that text is empty. Nothing
     * is submitted in that case.
     */
    private void uploadImageThenSubmit() {
        uploadTask = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    fileUrl = (String) result;
                    if (mediaType.equals("image")) {

                        new SubmitLoopTask().execute();
                    } else {
                        uploadVideoThenSubmit();
                    }
                } else {
                    String errorMessage = (String) result;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getResources().getString(R.string.error_picture_upload);
                    }
                    SnackbarHelper.showMessage(ShareLoopActivity.this, errorMessage);
                }
            }

        }, filePath, true);
        uploadTask.execute("");

    }

    /**
     * Uploads the thumbnail at videoPath, stores its URL in videoUrl, which buildPostJson sends as
     * pre_file_url, and then submits. The uploadTask field is replaced, so cancelAndExit cancels
     * whichever upload started last.
     */
    private void uploadVideoThenSubmit() {
        uploadTask = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {

                    videoUrl = (String) result;
                    new SubmitLoopTask().execute();
                } else {


                    String errorMessage = (String) result;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getResources().getString(R.string.error_picture_upload);
                    }
                    SnackbarHelper.showMessage(ShareLoopActivity.this, errorMessage);
                }
            }

        }, videoPath, true);
        uploadTask.execute("");

    }

    /**
     * Stops a running upload and an active transcode before leaving for LoopMainActivity, so
     * neither callback fires into a finished screen. It also resets SessionState.value, as
     * returnToFragments does.
     */
    private void cancelAndExit() {
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
        if (isCompressing) {
            compressTask.cancel(true);
        }
        startActivity(new Intent(getApplicationContext(), LoopMainActivity.class));
        finish();
        SessionState.value = "";

    }

    Future<Void> compressTask;
    ImageUploadTask uploadTask;

    /**
     * monthOfYear counts from 0, hence the +1. For example, year 2021, month 0 and day 5 give
     * "2021-1-5". Clearing the error removes any earlier validation mark from the date field.
     */
    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        pickedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        eventEndDateText.setError(null);
        eventEndDateText.setText(pickedDate);
    }

    /**
     * Moves buildPostJson, which does the blocking network call, to a background thread. The
     * result handling runs on the UI thread, where it can start the share flows and navigation.
     */
    class SubmitLoopTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            return buildPostJson();

        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {

                // A "{}" from a failed request makes getString throw JSONException. The exception
                // is printed, the progress dialog closes and a network error message is shown.
                JSONObject response = new JSONObject(json);
                if (response.getString("result").equalsIgnoreCase("OK")) {

                    // When the item is also posted to the feed, the shared HTTP cache is cleared,
                    // so later reads fetch fresh data.
                    if (addPostSwitch.isChecked())
                        MyApp.httpCache.evictAll();

                    serverMessage = response.getString("message");
                    // Only zero against non-zero matters. With no share target enabled, the screen
                    // leaves at once. Otherwise the Instagram result and the Facebook callback
                    // call returnToFragments. The shares run in a fixed order: the Twitter upload,
                    // then the Instagram intent, then the Facebook dialog.
                    int shareCount = 0;

                    if (isTwitterLoggedIn()) {
                        shareToTwitter();
                        shareCount = 1;
                    }
                    if (isInstagramLoggedIn()) {
                        shareToInstagram();
                        shareCount = 2;
                    }
                    if (isFacebookLoggedIn()) {
                        shareToFacebook();
                        shareCount = 3;
                    }

                    if (shareCount == 0) {

                        SnackbarHelper.showMessage(ShareLoopActivity.this, response.getString("message"));
                        Intent intent = new Intent(ShareLoopActivity.this, FragmentChangeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        SessionState.value = "";
                    }


                } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                    MyApp.showLoggedOutDialog(ShareLoopActivity.this);
                } else {
                    SnackbarHelper.showMessage(ShareLoopActivity.this, response.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(ShareLoopActivity.this, getResources().getString(R.string.network_error));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }

        }
    }

    /**
     * The app-named folder under the public Pictures directory. Nothing here creates it.
     */
    public File getAppPictureDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(ss.com.bannerslider.R.string.app_name));
    }

    /**
     * Builds "VID_" plus year and month, "_", day, "-", then hours, minutes and seconds, and
     * ".mp4". The resolution is one second, so two calls in the same second return the same path.
     */
    public String createVideoPath() {
        return getAppPictureDir().getAbsolutePath() + "/VID_" + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()) + ".mp4";
    }

    /**
     * A static list shared by every instance of this screen. onResume shows it, and buildPostJson
     * appends each entry to the message and the people field. Nothing in this class clears it.
     */
    public static ArrayList<String> taggedUsers = new ArrayList<>();

    public String buildPostJson() {
        // The caption is Java-escaped before splitting, so a newline becomes a backslash followed
        // by n and does not separate words; only spaces do. The words, hashTags and mentions
        // fields are cleared first, then the results are appended to them.
        String text = StringEscapeUtils.escapeJava(captionEdit.getText().toString());
        words.clear();
        hashTags.clear();
        mentions.clear();

        // Splits only on single spaces. For example "hi  #a@b" gives "hi", "" and "#a@b". The
        // empty word adds no tags.
        while (text.indexOf(" ") > -1) {


            int position = text.indexOf(" ");
            words.add(text.substring(0, position));
            text = text.substring(position + 1);


        }
        words.add(text);
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            String hashTag = "";
            String mention = "";
            int state = 0;


            // state is 0 outside a tag, 1 inside a hashtag and 2 inside a mention. A '@' closes an
            // open hashtag, a '#' closes an open mention, and the marker character is kept in the
            // tag. For example "#b@c" gives the hashtag "#b" and the mention "@c". A '#' inside a
            // hashtag does not close it, so "x#y#z" gives the single hashtag "#y#z". Characters
            // after the tag, like "!" in "#fun!", stay part of it.
            for (int j = 0; j < word.length(); j++) {
                if (Character.toString(word.charAt(j)).equals("#")) {
                    if (state == 2) {

                        mentions.add(mention);
                        mention = "";


                    }
                    state = 1;


                } else if (Character.toString(word.charAt(j)).equals("@")) {
                    if (state == 1) {
                        hashTags.add(hashTag);
                        hashTag = "";

                    }
                    state = 2;


                }

                if (state == 1) {
                    hashTag += Character.toString(word.charAt(j));

                } else if (state == 2) {

                    mention += Character.toString(word.charAt(j));
                }


            }
            // Saves the tag still open at the end of the word. At most one of the two states can
            // be active here.
            if (state == 2) {
                mentions.add(mention);
            }
            if (state == 1) {
                hashTags.add(hashTag);
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        JSONObject loopPost = new JSONObject();
        try {
            params.put("method", "add_loop_item");
            // If no member key is stored, the null default makes Android's JSONObject drop the
            // "memberKey" entry. A null fileUrl, videoUrl or location is dropped the same way.
            params.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, null));
            params.put("file_url", fileUrl);
            params.put("post_type", "common");


            String message;

            // Each tagged user becomes " @name" after the escaped caption. For example "hi" with
            // tags ann and bo gives "hi @ann @bo". Mentions were parsed before these were added,
            // so tagged users do not also appear among them.
            message = StringEscapeUtils.escapeJava(captionEdit.getText().toString());
            if (taggedUsers.size() > 0) {

                for (int j = 0; j < taggedUsers.size(); j++) {

                    message += " @" + taggedUsers.get(j);

                }

            }
            params.put("message", message);
            if (hashTags.size() > 0) {
                params.put("is_hash", "1");
                String hashTag = "";
                for (int j = 0; j < hashTags.size(); j++) {

                    // Joined with no separator, for example "#a" and "#b" give "#a#b". Each entry
                    // starts with '#', so the boundaries still show.
                    hashTag += hashTags.get(j);


                }

                params.put("hash", hashTag);

            } else {
                params.put("is_hash", "0");
                params.put("hash", "");

            }

            if (mentions.size() > 0 || taggedUsers.size() > 0) {
                params.put("is_people", "1");
                String people = "";

                // The parsed mentions come first, then "@" plus each tagged user. For example the
                // mention "@x" and the tag "ann" give "@x@ann".
                if (mentions.size() > 0) {
                    for (int j = 0; j < mentions.size(); j++) {

                        people += mentions.get(j);

                    }

                }

                if (taggedUsers.size() > 0) {

                    for (int j = 0; j < taggedUsers.size(); j++) {
                        people += "@" + taggedUsers.get(j);


                    }

                }
                params.put("people", people);

            } else {
                params.put("is_people", "0");
                params.put("people", "");

            }

            String location = "";
            // A chosen place wins over the device position for the coordinates and the location
            // name. Altitude always comes from the shared field, which the map search sets to 0.0.
            if (!hasPlace) {
                params.put("latitude", deviceLatitude);
                params.put("longitude", deviceLongitude);
                params.put("altitude", altitude);
                location = currentLocationName;
            } else {
                params.put("latitude", placeLatitude);
                params.put("longitude", placeLongitude);
                params.put("altitude", altitude);
                location = placeName;
            }

            params.put("location", location);

            if (addPostSwitch.isChecked()) {
                params.put("is_post", "1");
            } else {
                params.put("is_post", "0");
            }
            params.put("is_map", "1");
            // Filled by the privacy toggle: public gives 1 and 0, followers gives 0 and 0, private
            // gives 0 and 1. The defaults match public.
            params.put("is_private", privacyPrivate);
            params.put("is_public", privacyPublic);
            if (postType.equals("gal")) {
                params.put("wayback_date", pickedDate);
            }

            if (mediaType.equals("image")) {
                params.put("is_video", "0");
                params.put("pre_file_url", "");
            } else {

                params.put("pre_file_url", videoUrl);
                params.put("is_video", "1");
            }


            // ApiClient.sendRequest blocks until the reply arrives. If it or the parsing throws,
            // loopPost stays empty and the method returns "{}", which onPostExecute turns into the
            // network error message.
            String json = ApiClient.sendRequest(params);


            json = json.trim();
            loopPost = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return loopPost.toString();
    }

    /**
     * Builds the whole screen: the views and their listeners, the location sources, the preview of
     * the picked media and the share, location, tagging and social-toggle actions. The intent must
     * carry the "filePath", "type" and "post_type" extras. Without them, reading the extras or
     * comparing their values throws.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_shareloop);
        // permitAll lifts StrictMode's thread checks, so the Twitter calls made on the main
        // thread, the token request in the Twitter click and the upload from onPostExecute, are
        // not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // The request is asynchronous. The location calls further down run before the user
        // answers, so they can throw SecurityException on a first run.
        requestLocationPermissions();
        LinearLayout privacyLayout = findViewById(R.id.privacyLayout);

        addDateLayout = findViewById(R.id.addDateLayout);
        // Must be bound before saveLocation below and before onResume calls restoreSavedLocation,
        // since both go through these static fields.
        sharedPrefs = getSharedPreferences(getResources().getString(R.string.event_data), MODE_PRIVATE);

        prefsEditor = sharedPrefs.edit();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        rootLayout = findViewById(R.id.main_root);
        backLayout = findViewById(R.id.lay_back);
        addPostLayout = findViewById(R.id.addpostLayout);
        addPostSwitch = findViewById(R.id.addpost);
        imageView = findViewById(R.id.imageview);
        shareLayout = findViewById(R.id.lay_share);
        privacyText = findViewById(R.id.tstb_text);
        locationText = findViewById(R.id.mAutocompleteView);
        locationIcon = findViewById(R.id.locationImageView);
        captionEdit = findViewById(R.id.text_caption);
        videoPreview = findViewById(R.id.videoPreview);
        final LinearLayout addLocationLayout = findViewById(R.id.lay_add_location);

        TextView addLocationText = findViewById(R.id.text_location);
        tagPeopleLayout = findViewById(R.id.lay_tag_people);
        tagPeopleText = findViewById(R.id.text_tag_people);
        initFacebookSdk();
        initFacebookShare();
        copyText = findViewById(R.id.copytext);


        facebookLayout = findViewById(R.id.lay_facebook);
        twitterLayout = findViewById(R.id.lay_twitter);
        instagramLayout = findViewById(R.id.lay_instagram);


        twitterIcon = findViewById(R.id.image_twitter);
        facebookIcon = findViewById(R.id.image_facebook);
        instagramIcon = findViewById(R.id.image_instagram);

        twitterText = findViewById(R.id.text_twitter);
        facebookText = findViewById(R.id.text_facebook);
        instagramText = findViewById(R.id.text_instagram);


        // Starts with no place, and saveLocation below writes this empty place to preferences.
        // onResume's restore then finds an empty address and leaves hasPlace false until a place
        // is chosen.
        placeLatitude = 0.0;
        placeLongitude = 0.0;
        placeAddress = "";
        placeName = "";
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                copyMessage();

            }
        });


        saveLocation();

        // Used here only for its side effect: an alert when the location service or the network is
        // missing. The returned flag is ignored.
        checkLocationEnabled();

        // Tapping anywhere on the row flips the switch, whose state decides is_post and whether
        // the HTTP cache is cleared.
        addPostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (addPostSwitch.isChecked())
                    addPostSwitch.setChecked(false);
                else
                    addPostSwitch.setChecked(true);

            }
        });

        privacyToggle = findViewById(R.id.tstb);
        // off means public, mid means followers and on means private. Followers is sent as public
        // 0 and private 0. The label changes to match.
        privacyToggle.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                switch (toggleStatus) {
                    case off:

                        privacyPublic = 1;
                        privacyPrivate = 0;
                        privacyText.setText("Public");
                        break;
                    case mid:
                        privacyPublic = 0;
                        privacyPrivate = 0;
                        privacyText.setText("Followers");
                        break;
                    case on:
                        privacyPublic = 0;
                        privacyPrivate = 1;
                        privacyText.setText("Private");
                        break;
                }
            }
        });
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // A SecurityException from a missing permission ends this block silently, and whatever
        // registrations had not yet run are skipped.
        try {

            startLocationTracking();
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0, locationListener);

            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0, locationListener);

            // Gives a starting position before any live fix arrives. The network provider's last
            // fix is tried first, then the GPS one. The fused client's last location, delivered
            // later, overwrites either.
            Location networkLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


            if (networkLocation != null) {


                deviceLatitude = networkLocation.getLatitude();
                deviceLongitude = networkLocation.getLongitude();
                altitude = networkLocation.getAltitude();
            } else {

                Location gpsLocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (gpsLocation != null) {


                    deviceLatitude = gpsLocation.getLatitude();
                    deviceLongitude = gpsLocation.getLongitude();
                    altitude = gpsLocation.getAltitude();
                }
            }
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0,
                    0, locationListener);

            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0, locationListener);
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        deviceLatitude = location.getLatitude();
                        deviceLongitude = location.getLongitude();
                        altitude = location.getAltitude();
                    }


                }
            });

        } catch (SecurityException e) {
        }


        // Live fixes normally arrive after this point, so the label usually starts as the
        // unknown-location title until a fix is geocoded.
        if (com.cyvevex.utils.StringUtils.isEmptyString(currentLocationName)) {
            currentLocationName = getString(R.string.title_unknown_location);

        }
        locationText.setText("Your Location: " + currentLocationName);

        contentText = findViewById(R.id.txtContent);

        contentText.setSelected(true);
        eventEndDateText = findViewById(R.id.txtEventEndDate);
        eventEndDateIcon = findViewById(R.id.imgEventEndDate);
        eventEndDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openDatePicker(false);

            }
        });
        filePath = this.getIntent().getExtras().getString("filePath");
        mediaType = this.getIntent().getExtras().getString("type");
        postType = this.getIntent().getExtras().getString("post_type");


        // An image is decoded at full size and kept in bitmap, because shareToFacebook shares that
        // bitmap. For a video the still thumbnail is shown, and compression starts right away.
        if (mediaType.equals("image")) {
            videoPreview.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            File imgFile = new File(filePath);

            if (imgFile.exists()) {

                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());


                imageView.setImageBitmap(bitmap);

            }
        } else {
            videoPreview.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            compressVideo();


        }


        // The date row appears only for the "gal" post type, the same type for which buildPostJson
        // sends wayback_date.
        if (postType.equals("gal"))
            addDateLayout.setVisibility(View.VISIBLE);
        // Both checks treat an exact 0.0 coordinate as missing. A device position is checked
        // unless a place is chosen, and then the place's own coordinates are checked.
        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!hasPlace) {
                    if (deviceLatitude == 0.0 || deviceLongitude == 0.0) {
                        SnackbarHelper.showMessage(ShareLoopActivity.this, getResources().getString(R.string.cant_get_location));


                        return;
                    }
                } else {
                    if (placeLatitude == 0.0 || placeLongitude == 0.0) {
                        SnackbarHelper.showMessage(ShareLoopActivity.this, "Couldn't get the Location, so unable to create your TimeLoop Moments for now. Re-select the Location.");


                        return;
                    }
                }


                hideKeyboard(ShareLoopActivity.this, captionEdit);
                BaseActivity con0 = new BaseActivity();
                if (isNetworkAvailable(ShareLoopActivity.this)) {
                    // A transcode still running is canceled, so the upload uses the original file
                    // that filePath still names.
                    if (isCompressing) {
                        compressTask.cancel(true);
                    }
                    uploadImageThenSubmit();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareLoopActivity.this);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.Oop));
                    alertDialogBuilder.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });

                    alertDialogBuilder.setMessage(getResources().getString(R.string.network_error));
                    alertDialogBuilder.show();
                    return;
                }


            }


        });

        // Opens the map dialog only when the location check passes and there is a device fix. A
        // device fix is needed even when a place is already chosen. The map's one-element arrays
        // let the callbacks below share the map and the marker, which are set once the map is
        // ready.
        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLocationEnabled())
                    return;

                if (deviceLatitude != 0.0 && deviceLongitude != 0.0) {

                    final Dialog dialog = new Dialog(ShareLoopActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    dialog.setContentView(R.layout.dialogmap);
                    dialog.setCancelable(true);
                    final MapView mapView = (MapView) dialog.findViewById(R.id.mapView);

                    com.google.android.gms.maps.MapsInitializer.initialize(ShareLoopActivity.this);
                    final com.google.android.gms.maps.GoogleMap[] googleMaps = new com.google.android.gms.maps.GoogleMap[1];
                    final com.google.android.gms.maps.model.Marker[] markers = new com.google.android.gms.maps.model.Marker[1];
                    // MapView needs its lifecycle calls made by hand because it lives in a dialog,
                    // so onCreate and onResume are called before it is used.
                    mapView.onCreate(dialog.onSaveInstanceState());
                    mapView.onResume();

                    LinearLayout addLocationLayout = dialog.findViewById(R.id.lay_add_location);
                    ImageView locationImage = dialog.findViewById(R.id.locationImageView);

                    mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                        @Override
                        public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

                            googleMaps[0] = googleMap;
                            LatLng place;
                            if (!hasPlace) {


                                place = new LatLng(deviceLatitude, deviceLongitude);
                                markers[0] = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(place).title("I am here"));
                            } else {


                                place = new LatLng(placeLatitude, placeLongitude);
                                markers[0] = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(place).title("You marked this"));
                            }

                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(place));

                            googleMap.getUiSettings().setZoomControlsEnabled(true);

                            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(15f), 2000, null);

                        }
                    });

                    final AutoCompleteTextView searchView = dialog.findViewById(R.id.mAutocompleteview);
                    Button add = dialog.findViewById(R.id.button2);


                    searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                            // A suggestion with an empty name is shown by its address. The choice
                            // sets the place fields and hasPlace, moves the marker and the camera
                            // and updates the label. It is not written to preferences, and
                            // onResume reloads the place fields from preferences.
                            PlaceAutocompleteAdapter.Place2 p = placeAdapter.getItem(position);
                            String primaryName = p.getName();

                            if (primaryName.equals("")) {
                                primaryName = p.getAddress();
                            }
                            placeLatitude = Double.valueOf(p.getLatitude());
                            placeLongitude = Double.valueOf(p.getLongitude());
                            altitude = 0.0;
                            placeAddress = p.getAddress();
                            placeName = primaryName;
                            hasPlace = true;
                            markers[0].setPosition(new LatLng(placeLatitude, placeLongitude));

                            searchView.setText(primaryName);
                            locationText.setText(primaryName);

                            CameraPosition position1 = new CameraPosition.Builder().target(new LatLng(placeLatitude, placeLongitude)).zoom(14).build();

                            googleMaps[0].animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position1));

                        }
                    });


                    placeAdapter = new PlaceAutocompleteAdapter(ShareLoopActivity.this);
                    searchView.setAdapter(placeAdapter);
                    Button clear = dialog.findViewById(R.id.button4);
                    LinearLayout mapLayout = dialog.findViewById(R.id.linmap);
                    // The map layout inside the dialog is shown only for the "gal" post type.
                    if (postType.equals("gal")) {
                        mapLayout.setVisibility(View.VISIBLE);

                    }

                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // hasPlace is cleared and the stored address emptied, so onResume does
                            // not restore the place. The place fields and the label keep their
                            // values, and the device position is used from now on.
                            hasPlace = false;
                            prefsEditor.putString("address", "").commit();
                            dialog.dismiss();
                        }
                    });
                    // Shows the hidden add-location area inside the dialog. The picker icon in
                    // that area opens the Places autocomplete.
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addLocationLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    locationImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPlacePicker();
                        }
                    });
                    // Only closes the dialog. A place chosen in the search box stays in effect.
                    Button button = dialog.findViewById(R.id.button3);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    showAlert("Unable to get your Recent Location. Try going outside for better GPS signal or try again later, or search by Nearby Address!");
                }


            }
        });

        tagPeopleLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                hideKeyboard(ShareLoopActivity.this, captionEdit);
                // onResume shows the names from taggedUsers once this screen comes back to the
                // front.
                Intent intent = new Intent(ShareLoopActivity.this, LoopTagPeopleActivity.class);
                startActivity(intent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Must be bound before setupEmojiPopup, whose listeners change this button's icon.
        emojiButton = findViewById(R.id.emojiBtn);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle();
            }
        });


        setupEmojiPopup();


        // Flips the stored "is_login_facebook" flag and recolors the row. Switching sharing on
        // also offers to copy the caption, so it can be pasted in the other app.
        facebookLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = ShareLoopActivity.this.getSharedPreferences(ShareLoopActivity.this.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isFacebookLoggedIn()) {


                    editor.putBoolean("is_login_facebook", false);
                    facebookIcon.setColorFilter(0xff989898);
                    facebookText.setTextColor(0xff6e6e6e);
                } else {
                    facebookText.setTextColor(0xff0280ca);

                    facebookIcon.setColorFilter(0xff0280ca);
                    editor.putBoolean("is_login_facebook", true);
                    copyMessage();


                }
                editor.commit();
            }
        });


        // Same toggle as the Facebook row, for "is_login_instagram".
        instagramLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = ShareLoopActivity.this.getSharedPreferences(ShareLoopActivity.this.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isInstagramLoggedIn()) {


                    editor.putBoolean("is_login_instagram", false);
                    instagramIcon.setColorFilter(0xff989898);
                    instagramText.setTextColor(0xff6e6e6e);
                } else {
                    instagramText.setTextColor(0xff0280ca);

                    instagramIcon.setColorFilter(0xff0280ca);
                    editor.putBoolean("is_login_instagram", true);
                    copyMessage();


                }
                editor.commit();
            }
        });

        // When not connected, it fetches an OAuth request token and opens the authorization URL in
        // TwitterWebviewActivity, whose result comes back under twitterRequestCode. twitterApp is
        // kept for the token exchange. When connected, only the flag is cleared and the stored
        // token and secret remain. A TwitterException while fetching the token is only printed.
        twitterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isTwitterLoggedIn()) {
                    twitter4j.conf.ConfigurationBuilder builder = new twitter4j.conf.ConfigurationBuilder();
                    builder.setOAuthConsumerKey(PrefKeys.twitterConsumerKey);
                    builder.setOAuthConsumerSecret(PrefKeys.twitterConsumerSecret);
                    twitter4j.conf.Configuration configuration = builder.build();

                    twitterApp = new TwitterFactory(configuration).getInstance();
                    requestToken = null;
                    try {
                        requestToken = twitterApp.getOAuthRequestToken(PrefKeys.twitterCallbackUrl);
                        Intent webviewIntent = new Intent(ShareLoopActivity.this, TwitterWebviewActivity.class);
                        webviewIntent.putExtra("URL", requestToken.getAuthorizationURL());
                        startActivityForResult(webviewIntent, twitterRequestCode);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }

                } else {
                    SharedPreferences sharedPreferences = ShareLoopActivity.this.getSharedPreferences(ShareLoopActivity.this.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putBoolean("is_login_twitter", false);
                    editor.commit();
                    twitterIcon.setColorFilter(0xff989898);
                    twitterText.setTextColor(0xff6e6e6e);
                }

            }
        });


    }

    /**
     * Sends the picked place, including the Places ID, to the server with method
     * "add_new_location". It runs after a Places picker result, and any failure is swallowed.
     */
    public void addNewLocation() {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "add_new_location");
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("placeid", placeId);
            requestJson.put("place_name", placeName);
            requestJson.put("address", placeAddress);
            requestJson.put("latitude", placeLatitude);
            requestJson.put("longitude", placeLongitude);
            sendRequest();

        } catch (Exception e) {


        }
    }

    /**
     * An image is shared as a photo built from the bitmap decoded in onCreate. Anything else is
     * shared as a link, with fileUrl as the content URL and the uploaded thumbnail URL as the
     * image. The caption is escaped as in buildPostJson. The dialog's outcome reaches
     * facebookCallback through callbackManager, and exceptions are only printed.
     */
    public void shareToFacebook() {

        try {
            String message;

            message = StringEscapeUtils.escapeJava(captionEdit.getText().toString());
            com.facebook.share.model.ShareContent content;
            if (mediaType.equals("image")) {
                com.facebook.share.model.SharePhoto.Builder builder = new com.facebook.share.model.SharePhoto.Builder();
                builder.setBitmap(bitmap);
                builder.setCaption(message);
                com.facebook.share.model.SharePhoto photo = builder.build();

                com.facebook.share.model.SharePhotoContent.Builder builder1 = new com.facebook.share.model.SharePhotoContent.Builder();
                builder1.addPhoto(photo);
                content = builder1.build();
                facebookShareDialog.show(content);


            } else {
                com.facebook.share.model.ShareLinkContent.Builder builder = new com.facebook.share.model.ShareLinkContent.Builder();
                builder.setImageUrl(Uri.parse(videoUrl));
                builder.setContentDescription(message);
                builder.setContentUrl(Uri.parse(fileUrl));
                com.facebook.share.model.ShareLinkContent contentVideo = builder.build();

                facebookShareDialog.show(contentVideo);
            }


        } catch (Exception e) {
            System.out.println(e);
        }
    }


    /**
     * Restarts the current helper and counts the attempt. Once 5 attempts have been made it does
     * nothing.
     */
    public void retryLocation() {
        if (locationRetries < 5) {
            locationRetries++;
            locationHelper.start();
        }
    }

    /**
     * The first five timeouts each restart the helper. After that the counter resets and the
     * helper's last known location is applied, and if there is none the helper is stopped.
     */
    @Override
    public void onLocationTimeout() {
        if (locationRetries < 5) {
            retryLocation();
            return;
        }
        locationRetries = 0;
        Location errorResolveLocation = locationHelper.getLastLocation();
        if (errorResolveLocation != null) {
            applyLocation(errorResolveLocation);
        } else if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    /**
     * A found fix resets the retry budget and is applied at once.
     */
    @Override
    public void onLocationFound(Location location) {
        locationRetries = 0;
        applyLocation(location);
    }

    /**
     * While the counter is below 5, an update is spent on a restart instead of being applied. For
     * example, starting from 0, updates one to five each restart the helper, and the sixth is
     * applied and resets the counter.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (locationRetries < 5) {
            retryLocation();
            return;
        }
        locationRetries = 0;

        if (location != null) {
            applyLocation(location);
        }
    }

    /**
     * Dispatches by request code: 200 is the Places picker, 22 the return from Instagram, and 19
     * with RESULT_OK the Twitter verifier. Everything else, including a canceled Twitter login,
     * goes to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == placeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                // The returned Place carries the four fields requested in openPlacePicker. They
                // are saved to preferences and sent with addNewLocation. hasPlace is left
                // unchanged here.
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeId = place.getId();
                placeName = place.getName();
                placeAddress = place.getAddress();
                placeLatitude = place.getLatLng().latitude;
                placeLongitude = place.getLatLng().longitude;
                saveLocation();
                addNewLocation();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
            }


        } else if (requestCode == instagramRequestCode) {
            returnToFragments();
        } else {
            if (resultCode == Activity.RESULT_OK && requestCode == twitterRequestCode) {

                if (resultCode == RESULT_OK) {

                    // The verifier is exchanged on a separate thread, because getOAuthAccessToken
                    // makes a network request, using the twitterApp kept from the click. Only
                    // after the exchange succeeds are the token and secret stored and
                    // "is_login_twitter" set.
                    String verifier = (String) data.getExtras().get("oauth_verifier");


                    if (verifier != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // an http request that can throw an exception
                                try {
                                    twitter4j.auth.AccessToken accessToken = twitterApp.getOAuthAccessToken(verifier);
                                    accessToken.getToken();

                                    SharedPreferences sharedPreferences = ShareLoopActivity.this.getSharedPreferences(ShareLoopActivity.this.getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("twitter_token", accessToken.getToken());
                                    editor.putString("twitter_secret", accessToken.getTokenSecret());
                                    editor.putBoolean("is_login_twitter", true);
                                    editor.commit();
                                } catch (TwitterException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // The row is recolored straight away, before the background exchange has
                        // finished.
                        ImageView imageView = findViewById(R.id.image_twitter);
                        TextView textView = findViewById(R.id.text_twitter);
                        textView.setTextColor(0xff0280ca);
                        imageView.setColorFilter(0xff0280ca);

                    }

                }


            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }


    }

    /**
     * Back never leaves directly. It asks through confirmPost, and only Yes ends in cancelAndExit.
     */
    @Override
    public void onBackPressed() {

        confirmPost();
        return;


    }

    int privacyPrivate = 0, privacyPublic = 1;

    /**
     * Stops the helper and removes the LocationManager listener so no more fixes arrive after the
     * screen is gone. Errors here are printed and do not stop super.onDestroy.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        try {
            if (locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * For the location request, one alert is shown if any permission was denied, however many
     * were.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 111:

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showAlert("Permission Needed for Tagging Location to your Lookie");
                        break;
                    }


                }


        }
    }

    /**
     * Tagged names are shown after a space each, so "ann" and "bo" show as " ann bo". With no
     * tags, the default prompt is shown. The saved place is then reloaded, which brings back a
     * place picked through the Places picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (taggedUsers.size() > 0) {
            String text = "";

            for (int i = 0; i < taggedUsers.size(); i++) {
                String user = taggedUsers.get(i);
                text += " " + user;
            }
            tagPeopleText.setText(text);

        } else {
            tagPeopleText.setText(getResources().getString(R.string.tag_people));
        }
        restoreSavedLocation();
    }
}
