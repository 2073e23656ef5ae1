/*
 * Lets the user caption, locate, tag and optionally promote a picked image set or video, then
 * posts it and hands it to the enabled share targets. onActivityCreated reads the file list and
 * media type from the launching intent, shows a preview and wires every control; a video is first
 * transcoded and given a JPEG thumbnail. Pressing share uploads files through ImageUploadTask,
 * whose callbacks fill uploadedFileUrl, uploadedPaths and remoteVideoUrl before PostTask sends the
 * add_item request that buildPostJson builds. After a successful post, each target switched on in
 * preferences (Twitter, Instagram, Facebook) runs, and those routes end in finishWithSuccess.
 * Requests for promotion terms, categories and new locations share the inherited requestJson and
 * fetchJson, and readResult tells their replies apart by method name.
 */
package com.torletor.firstfate.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.api.Status;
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
import com.torletor.firstfate.TagPeopleActivity;
import com.torletor.firstfate.TwitterWebviewActivity;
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
import adapter.PlaceAutocompleteAdapter;
import app.session.SessionState;
import app.dialog.AboutAppDialog;
import app.dialog.ProgressDialogFragment;
import app.dialog.DialogClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

import untils.ApiClient;
import untils.BaseActivity;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

public class ShareFragment extends MediaPickerFragment {

  private static final LatLngBounds BOUNDS_GREATER_SYDNEY =
      new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
  private static final List<String> WRITE_PERMISSIONS = Arrays.asList("publish_actions");
  public static ArrayList<String> taggedPeople = new ArrayList<>();
  /**
   * Static handle on the event_data preference file, assigned in onActivityCreated;
   * savePlaceToPrefs writes through prefsEditor, so both must be set before it runs.
   */
  public static SharedPreferences prefs;
  public static SharedPreferences.Editor prefsEditor;
  GridView mediaGrid;
  /**
   * The value "image" selects the multi-image path everywhere in this class; any other value from
   * the intent is handled as a video.
   */
  String mediaType;
  /**
   * buildPostJson passes only "common" through unchanged; every other value, including null-free
   * unknown ones, is sent as "challeng".
   */
  String postType;
  VideoView videoView;
  /**
   * Handle returned by the transcoder in compressVideo, the only place it is assigned; the share
   * click and onBackPressed cancel it only while compressing is true, which compressVideo sets
   * before assigning this.
   */
  Future<Void> uploadFuture;
  /**
   * Remote URL of the uploaded video thumbnail, set by uploadVideo; buildPostJson sends it as
   * pre_file_url and postToFacebook uses it as the link image.
   */
  String remoteVideoUrl;
  LinearLayout tagPeopleLayout;
  TextView tagPeopleText;
  /**
   * hashtags, mentionedPeople and words are scratch lists that buildPostJson clears and refills on
   * every call, so nothing carries over between posts.
   */
  ArrayList<String> hashtags = new ArrayList<>();
  ArrayList<String> mentionedPeople = new ArrayList<>();
  ArrayList<String> words = new ArrayList<>();
  /**
   * True from the start of compressVideo until the transcoder reports completion, failure or
   * cancellation; the share click and back press use it to decide whether uploadFuture must be
   * cancelled.
   */
  boolean compressing = false;
  /**
   * Place id, address and name are filled from the place picker result and sent by addNewLocation;
   * their empty defaults are what savePlaceToPrefs stores at creation.
   */
  String placeId = "";
  String placeAddress = "";
  String placeName = "";
  LinearLayout facebookLayout;
  LinearLayout twitterLayout;
  LinearLayout instagramLayout;
  ShareDialog shareDialog;
  private CallbackManager callbackManager;
  LinearLayout instructionLayout;
  TextView copyText;
  ImageView twitterIcon;
  ImageView facebookIcon;
  ImageView instagramIcon;
  TextView facebookText;
  TextView twitterText;
  TextView instagramText;
  CheckBox promotionCheck;
  TextView promotionText;
  ImageView emojiButton;
  ClipboardManager clipboard;
  ImageUploadTask currentTask;
  EmojiPopup emojiPopup;
  LinearLayout discoverLayout;
  Spinner categorySpinner;
  /**
   * Full-size decode of the first image, kept because postToFacebook shares this bitmap as a
   * photo; it stays null for videos and when the first file does not exist.
   */
  Bitmap bitmap;
  ArrayAdapter<String> categoryAdapter;
  ImageView previewImage;
  RelativeLayout shareLayout;
  ViewGroup rootView;
  ProgressDialog progressDialog;
  ImageGridAdapter imageAdapter;
  /**
   * The raw "filePath" extra from the intent, commas included; the video preview plays this string
   * directly.
   */
  String filePath2;
  /**
   * Absolute path of the JPEG written by createVideoThumbnail; uploadVideo uploads this file as
   * the thumbnail.
   */
  String localFilePath;
  private double latitude = 0;
  private double longitude = 0;
  /**
   * Client built when the Twitter toggle starts a login; onActivityResult exchanges the verifier
   * through this same instance, the one that issued the request token, so the exchange depends on
   * it still being set when the login screen returns.
   */
  private Twitter twitterClient;
  private RequestToken requestToken;
  /**
   * Request codes let onActivityResult tell the Twitter login screen, the Instagram share and the
   * place picker apart from results meant for the Facebook callback manager.
   */
  private int twitterRequestCode = 19;
  private int instagramRequestCode = 22;
  /**
   * Set once the user agrees to copy the caption; later calls to copyMessageToClipboard then copy
   * without asking again.
   */
  boolean copyConfirmed = false;
  private AutoCompleteTextView locationInput;
  private PlaceAutocompleteAdapter placeAdapter;
  int placePickerRequestCode = 200;
  /**
   * Both location permissions; requestLocationPermission asks only for the ones not yet granted.
   */
  String[] locationPermissions = {
    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
  };
  ImageView locationIcon;
  public ArrayList<String> categoryNames = new ArrayList<String>();
  /**
   * Local paths of the media to post, split from the intent extra. The first entry is the main
   * file; after a successful transcode the list holds only the compressed video. The grid adapter
   * and the long-press delete read and change this same list.
   */
  ArrayList<String> filePaths = new ArrayList<>();
  /**
   * Reset to true on each share click and set false by a failed image upload callback; the upload
   * loop checks it after each start and drops partial results when it is false.
   */
  public boolean readyToPost = true;
  /**
   * Uploaded URLs other than the first one, joined by buildPostJson into other_filename.
   */
  public ArrayList<String> otherFileNames = new ArrayList<>();
  /**
   * Remote URL of each uploaded image keyed by its position in filePaths; the sorted keys keep the
   * original order whatever order uploads finish in. Its size reaching filePaths.size() is the
   * signal that every image is up and the post can go.
   */
  public TreeMap<Integer, String> uploadedPaths = new TreeMap<>();
  /**
   * Decode options for grid thumbnails; onActivityCreated sets inSampleSize to 8, so a 4000 by
   * 3000 photo decodes as 500 by 375.
   */
  BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
  /**
   * Handles a tap on an autocomplete suggestion by putting its name in the location box, or its
   * address when the name is empty; the box text is what buildPostJson sends as location.
   */
  private AdapterView.OnItemClickListener placeClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          PlaceAutocompleteAdapter.Place2 item = placeAdapter.getItem(position);
          String name = item.getName();
          name = name.equals("") ? item.getAddress() : name;
          locationInput.setText(name);
        }
      };
  /**
   * Every outcome of the Facebook share dialog (error, success, cancel) ends the screen through
   * finishWithSuccess; an error first shows its message.
   */
  FacebookCallback<Sharer.Result> shareCallback =
      new FacebookCallback<Sharer.Result>() {
        @Override
        public void onError(FacebookException error) {
          SnackbarHelper.showMessage(getActivity(), error.getMessage());
          finishWithSuccess();
        }

        @Override
        public void onSuccess(Sharer.Result result) {
          finishWithSuccess();
        }

        @Override
        public void onCancel() {
          finishWithSuccess();
        }
      };
  /**
   * URL of the main uploaded file, either the first image or the video itself; buildPostJson sends
   * it as file_url.
   */
  private String uploadedFileUrl;
  /**
   * True while a get_promote_terms request is in flight. Each server call replaces the shared
   * requestJson that readResult uses to dispatch, so loadCategories holds back its own request
   * until readResult clears this flag and calls it again.
   */
  private boolean termsPending = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initActivity();
    // Inflated with attachToRoot false because the fragment manager attaches the returned view
    // itself.
    View v = inflater.inflate(R.layout.lay_follershareto, container, false);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The SDK and the callback manager must exist before initFacebookShare registers shareCallback
    // against that manager.
    initFacebookSdk();
    initFacebookShare();

    // prefsEditor opened here on the event_data file is the one savePlaceToPrefs commits through.
    prefs = getActivity().getSharedPreferences(getResources().getString(R.string.event_data), Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();

    // One non-cancellable progress dialog shared by PostTask: shown in onPreExecute and dismissed
    // in onPostExecute.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage("Please Wait...");
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);

    clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

    previewImage = (ImageView) getView().findViewById(R.id.imageview);
    shareLayout = (RelativeLayout) getView().findViewById(R.id.lay_share);

    thumbOptions.inSampleSize = 8;
    discoverLayout = (LinearLayout) getView().findViewById(R.id.discoverc);
    instructionLayout = (LinearLayout) getView().findViewById(R.id.instruction_discover);
    rootView = (ViewGroup) getView().findViewById(R.id.main_root);
    locationInput = (AutoCompleteTextView) getView().findViewById(R.id.mAutocompleteView);
    locationIcon = (ImageView) getView().findViewById(R.id.locationImageView);
    // The caption box is published through two static fields on ShareToActivity; the emoji popup,
    // the clipboard copy, the Twitter and Facebook text and buildPostJson all read it from there.
    ShareToActivity.emojiCommentInput =
        (EmojiEditText) getView().findViewById(R.id.text_caption);
    videoView = (VideoView) getView().findViewById(R.id.videoPreview);
    LinearLayout addLocationLayout = (LinearLayout) getView().findViewById(R.id.lay_add_location);
    tagPeopleLayout = (LinearLayout) getView().findViewById(R.id.lay_tag_people);
    tagPeopleText = (TextView) getView().findViewById(R.id.text_tag_people);
    facebookLayout = (LinearLayout) getView().findViewById(R.id.lay_facebook);
    twitterLayout = (LinearLayout) getView().findViewById(R.id.lay_twitter);
    instagramLayout = (LinearLayout) getView().findViewById(R.id.lay_instagram);
    twitterIcon = (ImageView) getView().findViewById(R.id.image_twitter);
    facebookIcon = (ImageView) getView().findViewById(R.id.image_facebook);
    instagramIcon = (ImageView) getView().findViewById(R.id.image_instagram);
    twitterText = (TextView) getView().findViewById(R.id.text_twitter);
    facebookText = (TextView) getView().findViewById(R.id.text_facebook);
    instagramText = (TextView) getView().findViewById(R.id.text_instagram);
    promotionText = (TextView) getView().findViewById(R.id.txt_promotion);
    TextView txtContent = (TextView) getView().findViewById(R.id.txtContent);
    promotionCheck = (CheckBox) getView().findViewById(R.id.ch_promotion);

    instructionLayout.setVisibility(View.GONE);

    copyText = (TextView) getView().findViewById(R.id.copytext);

    categorySpinner = (Spinner) getView().findViewById(R.id.spinner_category);

    copyText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            copyMessageToClipboard();
          }
        });

    ShareToActivity.commentInput = (EmojiEditText) getView().findViewById(R.id.text_caption);

    // The launching intent must carry the "filePath", "type" and "post_type" extras; "bulk" is
    // read but not used further here.
    filePath2 = getActivity().getIntent().getExtras().getString("filePath");
    mediaType = getActivity().getIntent().getExtras().getString("type");
    postType = getActivity().getIntent().getExtras().getString("post_type");
    String bulkUpload = getActivity().getIntent().getExtras().getString("bulk");
    // Splits on commas with any surrounding whitespace, so "a.jpg , b.jpg" gives two paths and a
    // string without commas gives one.
    filePaths = new ArrayList<String>(Arrays.asList(filePath2.split("\\s*,\\s*")));
    Log.d("filepath", filePath2);
    // Images preview the first file at full size; any other type starts compression, which also
    // draws the thumbnail into previewImage.
    if (mediaType.equals("image")) {
      videoView.setVisibility(View.GONE);
      previewImage.setVisibility(View.VISIBLE);
      File f = new File(filePaths.get(0));
      if (f.exists()) {
        bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        previewImage.setImageBitmap(bitmap);
      }
    } else {
      videoView.setVisibility(View.GONE);
      previewImage.setVisibility(View.VISIBLE);
      compressVideo();
    }

    // Each share target whose preference flag is on is shown in the active-state colour when the
    // screen opens.
    if (isTwitterLoggedIn()) {
      ImageView image = (ImageView) getView().findViewById(R.id.image_twitter);
      TextView textview = (TextView) getView().findViewById(R.id.text_twitter);
      textview.setTextColor(0xff0280ca);
      image.setColorFilter(0xff0280ca);
    }

    if (isFacebookLoggedIn()) {
      ImageView image = (ImageView) getView().findViewById(R.id.image_facebook);
      TextView textview = (TextView) getView().findViewById(R.id.text_facebook);
      textview.setTextColor(0xff0280ca);
      image.setColorFilter(0xff0280ca);
    }

    if (isInstagramLoggedIn()) {
      instagramText.setTextColor(0xff0280ca);
      instagramIcon.setColorFilter(0xff0280ca);
    }

    // Writes the fields' initial zero coordinates and empty names into event_data, replacing
    // whatever place was stored there before.
    savePlaceToPrefs();
    setupPlaceAutocomplete();

    shareLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BaseActivity.hideKeyboard(getActivity(), ShareToActivity.emojiCommentInput);
            readyToPost = true;
            // The image path has three cases: an emptied list sends the user back to the main
            // screen; a map that already covers every file, as after an earlier round of uploads,
            // posts at once; otherwise each file is uploaded and the last successful callback
            // starts PostTask.
            if (mediaType.equals("image")) {
              if (filePaths.size() == 0) {
                SnackbarHelper.showMessage(
                    getActivity(),
                    "No photos found. Kindly add some photos.");

                Intent i = new Intent(getActivity(), FragmentChangeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
              } else if (readyToPost && uploadedPaths.size() >= filePaths.size()) {
                new PostTask().execute();
              } else {
                BaseActivity ba = new BaseActivity();
                if (ba.isNetworkAvailable(getActivity())) {
                  // Each uploadImage call starts an asynchronous task, so readyToPost here only
                  // reflects failures already reported; when it is false the partial URL map is
                  // cleared so the next attempt starts from zero.
                  for (int i = 0; i < filePaths.size(); i++) {
                    uploadImage(filePaths.get(i), i);
                    if (!readyToPost) {
                      otherFileNames.clear();
                      uploadedPaths.clear();
                      break;
                    }
                  }
                  if (!readyToPost) {
                    Toast.makeText(
                            getActivity(),
                        "There was some problem in loading the images. Kindly try again!",
                        Toast.LENGTH_LONG)
                        .show();
                  }
                } else {
                  // Without a network connection nothing is uploaded; the dialog's button only
                  // closes it.
                  AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                  dialog.setCancelable(true);
                  dialog.setTitle(getResources().getString(R.string.Oop));
                  dialog.setNeutralButton(
                      getResources().getString(R.string.okay) + "!",
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                      });
                  dialog.setMessage(getResources().getString(R.string.network_error));
                  dialog.show();
                }
              }
            } else {
              // A running transcode is cancelled first, so uploadMainFile sends the original file
              // when compression has not finished, or the compressed one when it has.
              if (compressing) {
                uploadFuture.cancel(true);
              }
              uploadMainFile();
            }
          }
        });

    locationIcon.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onLocationClick();
          }
        });

    tagPeopleLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The keyboard is hidden before leaving; onResume refreshes the tag label when this
            // screen comes back.
            BaseActivity.hideKeyboard(getActivity(), ShareToActivity.emojiCommentInput);

            Intent i = new Intent(getActivity(), TagPeopleActivity.class);
            startActivity(i);
          }
        });

    loadCategories();

    promotionText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The label toggles the checkbox itself and then follows the same rule as a direct
            // tick: ticked shows the promotion area and loads terms and categories, unticked hides
            // it. The checkbox state is later sent as is_promote.
            Boolean proCheck = !promotionCheck.isChecked();
            promotionCheck.setChecked(proCheck);
            if (promotionCheck.isChecked()) {
              instructionLayout.setVisibility(View.VISIBLE);
              discoverLayout.setVisibility(View.VISIBLE);
              loadPromoteTerms();
              loadCategories();
            } else {
              discoverLayout.setVisibility(View.GONE);
              instructionLayout.setVisibility(View.GONE);
            }
          }
        });

    promotionCheck.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            CheckBox t = (CheckBox) v;
            if (t.isChecked()) {
              loadPromoteTerms();
              loadCategories();
              discoverLayout.setVisibility(View.VISIBLE);
              instructionLayout.setVisibility(View.VISIBLE);

            } else {
              instructionLayout.setVisibility(View.GONE);
              discoverLayout.setVisibility(View.GONE);
            }
          }
        });

    facebookLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The Facebook and Instagram toggles only flip a preference flag that PostTask checks.
            // Switching on also offers to copy the caption, because these targets receive only the
            // media and, as the dialog text says, the caption is meant to be pasted there by hand.
            SharedPreferences pref =
                getActivity()
                    .getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            if (isFacebookLoggedIn()) {
              prefsEditor.putBoolean("is_login_facebook", false);
              facebookIcon.setColorFilter(0xff989898);
              facebookText.setTextColor(0xff6e6e6e);
            } else {
              facebookText.setTextColor(0xff0280ca);
              facebookIcon.setColorFilter(0xff0280ca);
              prefsEditor.putBoolean("is_login_facebook", true);
              copyMessageToClipboard();
            }
            prefsEditor.commit();
          }
        });

    instagramLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            SharedPreferences pref =
                getActivity()
                    .getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = pref.edit();
            if (isInstagramLoggedIn()) {
              prefsEditor.putBoolean("is_login_instagram", false);
              instagramIcon.setColorFilter(0xff989898);
              instagramText.setTextColor(0xff6e6e6e);
            } else {
              instagramText.setTextColor(0xff0280ca);
              instagramIcon.setColorFilter(0xff0280ca);
              prefsEditor.putBoolean("is_login_instagram", true);
              copyMessageToClipboard();
            }
            prefsEditor.commit();
          }
        });

    twitterLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Without a stored login this builds a twitter4j client from the app keys, obtains a
            // request token for the callback URL and opens its authorization page in
            // TwitterWebviewActivity; the verifier comes back in onActivityResult. With a login it
            // only clears the flag, leaving the saved token and secret in preferences.
            if (!isTwitterLoggedIn()) {
              ConfigurationBuilder builder = new ConfigurationBuilder();
              builder.setOAuthConsumerKey(PrefKeys.consumerKey);
              builder.setOAuthConsumerSecret(PrefKeys.consumerSecret);

              Configuration configuration = builder.build();

              TwitterFactory factory = new TwitterFactory(configuration);
              twitterClient = factory.getInstance();

              requestToken = null;
              try {
                requestToken = twitterClient.getOAuthRequestToken(PrefKeys.callbackUrl);
                Log.v("mRequestToken", "" + (requestToken != null));
                Intent i = new Intent(getActivity(), TwitterWebviewActivity.class);
                i.putExtra("URL", requestToken.getAuthorizationURL());
                startActivityForResult(i, twitterRequestCode);
              } catch (TwitterException e) {
                e.printStackTrace();
              }
            } else {
              SharedPreferences pref =
                  getActivity()
                      .getSharedPreferences(
                          getResources().getString(R.string.app_name), 0);
              SharedPreferences.Editor prefsEditor = pref.edit();

              prefsEditor.putBoolean("is_login_twitter", false);
              prefsEditor.commit();

              twitterIcon.setColorFilter(0xff989898);
              twitterText.setTextColor(0xff6e6e6e);
            }
          }
        });

    // The grid shows thumbnails of filePaths; long-pressing a cell is the only way to remove an
    // image from the post.
    imageAdapter = new ImageGridAdapter(getActivity());
    mediaGrid = (GridView) getView().findViewById(R.id.gridview_android_example);
    mediaGrid.setAdapter(imageAdapter);

    mediaGrid.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(
              AdapterView<?> parent, View v, int position, long id) {
            // A plain tap only shows a hint string; deleting needs a long press.
            Toast.makeText(
                    getActivity(),
                getResources().getString(R.string.delete_story),
                    Toast.LENGTH_LONG)
                .show();
          }
        });

    mediaGrid.setOnItemLongClickListener(
        new AdapterView.OnItemLongClickListener() {

          @Override
          public boolean onItemLongClick(
              AdapterView<?> parent, View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                .setMessage(
                    getResources().getString(R.string.are_you_sure_delete))
                .setCancelable(false)
                .setPositiveButton(
                    "Delete",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        // Removes the path at the pressed position; the adapter reads filePaths
                        // directly, so notifying it is enough to redraw the grid.
                        filePaths.remove(position);
                        imageAdapter.notifyDataSetChanged();
                      }
                    })
                .setNegativeButton(
                    "Back",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                      }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Delete Image");
            alert.show();
            return true;
          }
        });

    // The grid only appears for two or more images; a single image or a video uses the large
    // preview alone.
    if (filePaths.size() == 1 || !mediaType.equals("image")) {
      mediaGrid.setVisibility(View.GONE);
    }

    emojiButton = (ImageView) getView().findViewById(R.id.emojiBtn);
    // The popup this toggles is built by setupEmojiPopup right below, before any click can arrive.
    emojiButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            emojiPopup.toggle();
          }
        });
    setupEmojiPopup();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Builds the label from tagged names, each preceded by a space: ["ann", "bo"] gives " ann bo".
    // Running on every resume means changes made to taggedPeople while another screen was in front
    // show up on return.
    if (taggedPeople.size() > 0) {
      String allPeople = "";
      for (int i = 0; i < taggedPeople.size(); ++i) {
        allPeople += " " + taggedPeople.get(i);
      }
      tagPeopleText.setText(allPeople);
    } else {
      tagPeopleText.setText(getResources().getString(R.string.tag_people));
    }
  }

  protected void initFacebookSdk() {
    // The SDK is initialized with the application context so it does not hold on to this activity.
    FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

    callbackManager = CallbackManager.Factory.create();
  }

  @Override
  public boolean onBackPressed() {
    // A running upload task and a running transcode are both cancelled before the superclass
    // decides how back is handled.
    if (currentTask != null && !currentTask.isCancelled()) {
      currentTask.cancel(true);
    }
    if (compressing) {
      uploadFuture.cancel(true);
    }
    return super.onBackPressed();
  }

  /**
   * Grabs a MINI_KIND frame from the first video, saves it as a JPEG at quality 85 in the external
   * storage root under the current millisecond time, shows it as the preview and asks the media
   * scanner to index it. localFilePath is set even when opening the file fails. Tapping the
   * preview swaps in the VideoView and plays the source, switching back when playback ends.
   */
  private void createVideoThumbnail() {
    File dir = Environment.getExternalStorageDirectory();
    File thumbnailFile = new File(dir, System.currentTimeMillis() + ".jpg");
    try {
      FileOutputStream fos = new FileOutputStream(thumbnailFile);
      Bitmap thumbnail =
          ThumbnailUtils.createVideoThumbnail(
              filePaths.get(0), MediaStore.Images.Thumbnails.MINI_KIND);
      // The JPEG is written only when a frame could be extracted; otherwise the file stays empty
      // and the preview is cleared.
      if (thumbnail != null) thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fos);
      previewImage.setImageBitmap(thumbnail);

      File scanFile = new File(thumbnailFile.toString());
      // The authority string must match the FileProvider declared for the app, or getUriForFile
      // throws.
      Uri scanUri = FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", scanFile);
      Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri);

      getActivity().sendBroadcast(scanIntent);

      try {
        fos.flush();
        fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    localFilePath = thumbnailFile.getAbsolutePath();
    previewImage.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            previewImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            videoView.setVideoPath(filePath2);
            videoView.start();
            videoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {

                  @Override
                  public void onCompletion(MediaPlayer mp) {
                    previewImage.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                  }
                });
          }
        });
  }

  private void savePlaceToPrefs() {
    prefsEditor.putFloat("latitude", (float) latitude);
    prefsEditor.putFloat("longitude", (float) longitude);
    prefsEditor.putString("address", placeAddress);
    prefsEditor.putString("place_name", placeName);
    prefsEditor.commit();
  }

  /**
   * Backspace, emoji clicks and keyboard opening need no handling; the button icon switches to a
   * keyboard while the popup shows and back to the emoji icon when it closes, and a closing soft
   * keyboard also dismisses the popup.
   */
  private void setupEmojiPopup() {
    final EmojiPopup.Builder builder =
        EmojiPopup.Builder.fromRootView(rootView);
    builder.setOnEmojiBackspaceClickListener(
        new OnEmojiBackspaceClickListener() {
          @Override
          public void onEmojiBackspaceClick(View v) {}
        });
    builder.setOnEmojiClickListener(
        new OnEmojiClickListener() {
          @Override
          public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {}
        });
    builder.setOnEmojiPopupShownListener(
        new OnEmojiPopupShownListener() {
          @Override
          public void onEmojiPopupShown() {
            emojiButton.setImageResource(R.drawable.ic_keyboard);
          }
        });
    builder.setOnSoftKeyboardOpenListener(
        new OnSoftKeyboardOpenListener() {
          @Override
          public void onKeyboardOpen(final int keyBoardHeight) {}
        });
    builder.setOnEmojiPopupDismissListener(
        new OnEmojiPopupDismissListener() {
          @Override
          public void onEmojiPopupDismiss() {
            emojiButton.setImageResource(R.drawable.ic_emoji);
          }
        });
    builder.setOnSoftKeyboardCloseListener(
        new OnSoftKeyboardCloseListener() {
          @Override
          public void onKeyboardClose() {
            if (emojiPopup != null
                && emojiPopup.isShowing()) {
              emojiPopup.dismiss();
            }
          }
        });
    // Bound to the shared caption box, so chosen emoji are inserted into the caption.
    emojiPopup = builder.build(ShareToActivity.emojiCommentInput);
  }

  private void initFacebookShare() {
    shareDialog = new ShareDialog(getActivity());

    // Results of shareDialog reach shareCallback only through callbackManager, which
    // onActivityResult feeds for unmatched request codes.
    shareDialog.registerCallback(callbackManager, shareCallback);
  }

  /**
   * Sends the first media file with ACTION_SEND and read permission on its content URI, but only
   * to the Instagram package and only if it is among the activities that accept the intent; its
   * return arrives under instagramRequestCode and ends the screen. If the package is absent or
   * anything throws, the screen ends at once; if no activity accepts the intent at all, neither
   * branch runs.
   */
  private void shareToInstagram() {
    try {
      List<ShareContent> contentList = new ArrayList<ShareContent>();

      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType(mediaType.contains("image") ? "image/*" : "video/*");
      File shareFile = new File(filePaths.get(0));

      Uri uri = FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", shareFile);
      // Give temporary permissions to the external app and start
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Read mode
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      List<ResolveInfo> resInfo =
          getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
      boolean found = false;
      if (!resInfo.isEmpty()) {
        for (ResolveInfo info : resInfo) {
          // Package names are compared in lower case.
          if (info.activityInfo.packageName.toLowerCase().equals("com.instagram.android")) {
            found = true;
            break;
          }
        }
        if (found) {
          shareIntent.setPackage("com.instagram.android");
          startActivityForResult(shareIntent, instagramRequestCode);
        } else {
          finishWithSuccess();
        }
      }
    } catch (Exception e) {
      finishWithSuccess();
    }
  }

  /**
   * Uploads the first media file with the caption prefixed by the app name, "<app name> :
   * <caption>", authenticating with the token and secret saved by the login exchange in
   * onActivityResult. Upload errors are only printed; the screen ends either way.
   */
  private void shareToTwitter() {
    String shareTitle = getResources().getString(R.string.app_name);
    String twitter_share_message =
        shareTitle + " : " + ShareToActivity.emojiCommentInput.getText().toString();
    SharedPreferences prefs =
            getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

    ConfigurationBuilder builder = new ConfigurationBuilder();
    builder.setOAuthConsumerKey(PrefKeys.consumerKey);
    builder.setOAuthConsumerSecret(PrefKeys.consumerSecret);

    String accessToken = prefs.getString("twitter_token", "");
    String accessTokenSecret = prefs.getString("twitter_secret", "");

    builder.setOAuthAccessToken(accessToken);

    builder.setOAuthAccessTokenSecret(accessTokenSecret);
    builder.setMediaProvider("TWITTER");
    Configuration cfg = builder.build();
    ImageUpload statusUpdater = new ImageUploadFactory(cfg).getInstance();

    File file = new File(filePaths.get(0));
    try {
      statusUpdater.upload(file, twitter_share_message);
    } catch (TwitterException e) {
      e.printStackTrace();
    }
    finishWithSuccess();
  }

  /**
   * Shows the cached promotion terms in a non-cancellable dialog that closes only when its cancel
   * view is clicked.
   */
  private void showPromoteTermsDialog() {
    final AboutAppDialog dialog = new AboutAppDialog(getActivity(), AppConfig.promoteTerms.text);
    dialog.setCancelable(false);
    dialog.setListener(
        new DialogClickListener() {
          @Override
          public void onViewClick(View view) {
            if (view.getId() == R.id.lay_cancel) dialog.dismiss();
          }
        });
    dialog.setTitleText("About Promote Terms And Conditions");
    dialog.show();
  }

  private void loadPromoteTerms() {
    // Cached terms are shown directly; otherwise the server is asked and readResult shows the
    // dialog when the reply arrives.
    if (!AppConfig.promoteTerms.text.equals("")) {
      showPromoteTermsDialog();
      return;
    }
    try {
      requestJson = ApiClient.createRequest();
      requestJson.put("method", "get_promote_terms");

      SharedPreferences prefs =
          getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
      requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));

      termsPending = true;
      fetchJson();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uploads the first entry of filePaths. For images the returned URL becomes file_url and the
   * post goes out; for a video it is the video's URL and the thumbnail upload follows. A failure
   * shows the returned message, or a generic upload error when it is empty, and stops the chain.
   */
  private void uploadMainFile() {
    currentTask =
        new ImageUploadTask(
            getActivity(),
            new UploadCallback() {
              @Override
              public void onResult(boolean success, Object result) {
                if (success) {
                  uploadedFileUrl = (String) result;
                  if (mediaType.equals("image")) {
                    new PostTask().execute();
                  } else {
                    uploadVideo();
                  }
                } else {
                  String message = (String) result;
                  if (StringUtils.isEmpty(message))
                    SnackbarHelper.showMessage(
                        getActivity(),
                        getResources().getString(R.string.error_picture_upload));
                  else SnackbarHelper.showMessage(getActivity(), message);
                }
              }
            },
            filePaths.get(0),
            true);
    currentTask.execute("");
  }

  /**
   * Uploads one image and stores its URL under its position. With three images, callbacks for 2, 0
   * and 1 grow the map to size 3 on the last one, which starts PostTask. The progress toast
   * appears on failure as well; a failure sets readyToPost false and shows the message.
   */
  private void uploadImage(String path, final int index) {
    currentTask =
        new ImageUploadTask(
            getActivity(),
            new UploadCallback() {
              @Override
              public void onResult(boolean success, Object result) {
                String toastText = "Uploaded Image " + Integer.toString(index + 1) + " of " + Integer.toString(filePaths.size());
                Toast toast = Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT);
                toast.show();
                String message = (String) result;
                if (success) {
                  if (index == 0) {
                    // The URL for position 0 also becomes file_url, while buildPostJson sends the
                    // others as other_filename.
                    uploadedFileUrl = (String) result;
                  }
                  uploadedPaths.put(index, (String) result);
                  if (uploadedPaths.size() >= filePaths.size()) {
                    new PostTask().execute();
                  }
                } else {
                  readyToPost = false;
                  if (StringUtils.isEmpty(message))
                    SnackbarHelper.showMessage(
                        getActivity(),
                        getResources().getString(R.string.error_picture_upload));
                  else SnackbarHelper.showMessage(getActivity(), message);
                }
              }
            },
            path,
            true);
    currentTask.execute("");
  }

  /**
   * Uploads the thumbnail at localFilePath; its URL becomes remoteVideoUrl, sent as pre_file_url,
   * and then the post is sent.
   */
  private void uploadVideo() {
    currentTask =
        new ImageUploadTask(
            getActivity(),
            new UploadCallback() {
              @Override
              public void onResult(boolean success, Object result) {
                if (success) {
                  remoteVideoUrl = (String) result;
                  new PostTask().execute();
                } else {
                  String message = (String) result;
                  if (StringUtils.isEmpty(message))
                    SnackbarHelper.showMessage(
                        getActivity(),
                        getResources().getString(R.string.error_picture_upload));
                  else SnackbarHelper.showMessage(getActivity(), message);
                }
              }
            },
            localFilePath,
            true);
    currentTask.execute("");
  }

  /**
   * Suggestions come from PlaceAutocompleteAdapter as the user types; picking one fills the box
   * through placeClickListener.
   */
  private void setupPlaceAutocomplete() {
    locationInput.setOnItemClickListener(placeClickListener);
    placeAdapter = new PlaceAutocompleteAdapter(getActivity());
    locationInput.setAdapter(placeAdapter);
  }

  private void requestLocationPermission() {
    // Check if both permissions are granted
    List<String> requestPermissions = new ArrayList<String>();
    // Only permissions not yet granted are requested; the code 111 is what
    // onRequestPermissionsResult matches.
    for (String permission : locationPermissions) {
      if (ContextCompat.checkSelfPermission(getActivity(), permission)
          != PackageManager.PERMISSION_GRANTED) {
        requestPermissions.add(permission);
      }
    }
    if (!requestPermissions.isEmpty()) {
      // request permission that are not granted
      requestPermissions(
          requestPermissions.toArray(new String[requestPermissions.size()]),
          111);
    } else launchPlacePicker();
  }

  /**
   * The Places SDK is initialized once with the app key; the picker returns id, name, address and
   * coordinates, the fields onActivityResult reads.
   */
  void launchPlacePicker() {
    // Initialize the Places SDK.
    if (!Places.isInitialized()) {
      Places.initialize(getActivity().getApplicationContext(), PrefKeys.placesApiKey);
    }
    List<Place.Field> fields =
        Arrays.asList(
            Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
    // Start the autocomplete intent.
    Intent intent =
        new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
            .build(getActivity());
    startActivityForResult(intent, placePickerRequestCode);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 111:
        // Any denied permission shows a note and skips the picker; when every result is granted,
        // or the result array is empty, the picker opens.
        for (int i = 0; i < grantResults.length; ++i) {
          if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            showSnackbar("Permission Needed for Tagging Location to your Post");
            return;
          }
        }
        // all permissions granted launch Place Picker
        launchPlacePicker();

        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A picked place fills the place fields, shows its name (or its address when the name is
    // empty) and registers the place with the server; error and cancel results change nothing.
    if (requestCode == placePickerRequestCode) {
      if (resultCode == Activity.RESULT_OK) {
        Place place = Autocomplete.getPlaceFromIntent(data);
        placeId = place.getId();
        placeName = place.getName();
        placeAddress = place.getAddress();
        latitude = place.getLatLng().latitude;
        longitude = place.getLatLng().longitude;
        locationInput.setText(placeName.equals("") ? placeAddress : placeName);
        addNewLocation();
      } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
        Status status = Autocomplete.getStatusFromIntent(data);
      } else if (resultCode == Activity.RESULT_CANCELED) {
        // The user canceled the operation.
      }
    } else if (requestCode == instagramRequestCode) {
      finishWithSuccess();
    } else
      if (resultCode == Activity.RESULT_OK
          && requestCode == twitterRequestCode) { // twitter login
        if (resultCode == Activity.RESULT_OK) {
          final String verifier = (String) data.getExtras().get("oauth_verifier");
          if (verifier != null) {
            new Thread(
                    new Runnable() {
                      @Override
                      public void run() {
                        try {
                          AccessToken accessToken =
                              twitterClient.getOAuthAccessToken(verifier);
                          String token = accessToken.getToken();
                          SharedPreferences pref =
                              getActivity()
                                  .getSharedPreferences(
                                      getResources().getString(R.string.app_name), 0);
                          SharedPreferences.Editor prefsEditor = pref.edit();
                          prefsEditor.putString("twitter_token", accessToken.getToken());
                          prefsEditor.putString(
                              "twitter_secret", accessToken.getTokenSecret());

                          prefsEditor.putBoolean("is_login_twitter", true);
                          prefsEditor.commit();
                        } catch (TwitterException e) {
                          e.printStackTrace();
                        }
                      }
                    })
                .start();
            ImageView image = (ImageView) getView().findViewById(R.id.image_twitter);
            TextView textview = (TextView) getView().findViewById(R.id.text_twitter);
            textview.setTextColor(0xff0280ca);
            image.setColorFilter(0xff0280ca);
          }
        }
      } else {
        callbackManager.onActivityResult(requestCode, resultCode, data);
      }
  }

  /**
   * Clears the back stack down to FragmentChangeActivity and resets SessionState.value. Every
   * share route ends here.
   */
  private void finishWithSuccess() {
    // CLEAR_TOP brings back an existing FragmentChangeActivity with the screens above it removed;
    // this activity is then finished and SessionState.value emptied.
    SnackbarHelper.showMessage(
        getActivity(), getResources().getString(R.string.success_post));
    Intent i = new Intent(getActivity(), FragmentChangeActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
    getActivity().finish();
    SessionState.value = "";
  }

  /**
   * Draws the thumbnail, then transcodes the first video into a new file named by
   * createVideoFileName. The strategy halves each dimension and then applies a 1080 at-most limit,
   * so 1920 by 1080 becomes 960 by 540, which the limit leaves alone. A progress dialog tracks the
   * work; every ending sets compressing false and closes the dialog.
   */
  private void compressVideo() {
    createVideoThumbnail();
    compressing = true;
    final String outputFile = createVideoFileName();
    com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder configBuilder = new com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder();
    configBuilder.addResizer(new com.otaliastudios.transcoder.resize.FractionResizer(0.5f));
    configBuilder.addResizer(new com.otaliastudios.transcoder.resize.AtMostResizer(1080));
    com.otaliastudios.transcoder.strategy.DefaultVideoStrategy compressConfig = configBuilder.build();

    com.otaliastudios.transcoder.TranscoderOptions.Builder requestBuilder =
        com.otaliastudios.transcoder.Transcoder.into(outputFile);
    requestBuilder.addDataSource(filePaths.get(0));
    requestBuilder.setVideoTrackStrategy(compressConfig);
    final ProgressDialogFragment compressDialog = new ProgressDialogFragment();
    compressDialog.show(getChildFragmentManager(), "compress");
    requestBuilder.setListener(
        new com.otaliastudios.transcoder.TranscoderListener() {
          // compression failed
          @Override
          public void onTranscodeFailed(Throwable exception) {
            compressing = false;
            compressDialog.dismissAllowingStateLoss();
          }

          @Override
          public void onTranscodeCanceled() {
            compressing = false;
            compressDialog.dismissAllowingStateLoss();
          }

          // finished; 0 means the compressed file was written
          @Override
          public void onTranscodeCompleted(int resultCode) {
            if (resultCode == 0) {
              Log.d("completed", "video compressed");
              // Only a zero result code swaps in the compressed file; the list then holds that
              // single path, which uploadMainFile sends.
              filePaths.clear();
              filePaths.add(outputFile);
            }
            compressing = false;
            compressDialog.dismissAllowingStateLoss();
          }

          // progress
          @Override
          public void onTranscodeProgress(double progress) {
            // The progress fraction becomes a whole percentage: 0.473 gives 47.
            compressDialog.applyProgress((int) (progress * 100));
          }
        });
    uploadFuture = requestBuilder.transcode();
  }

  /**
   * Builds Pictures/<app name>/VID_ followed by year and month, an underscore, the day, a dash and
   * hour, minute and second, then .mp4; two calls in the same second yield the same name.
   */
  public String createVideoFileName() {
    return getPicturesDirectory().getAbsolutePath()
        + "/"
        + "VID_"
        + new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date())
        + ".mp4";
  }

  public File getPicturesDirectory() {
    return new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        getString(R.string.app_name));
  }

  /**
   * The first call asks; Yes copies the caption as plain text and remembers the choice, No only
   * closes, so the question comes back next time. After a Yes every call copies straight away.
   */
  private void copyMessageToClipboard() {
    DialogInterface.OnClickListener dialogClickListener =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
                ClipData clip =
                    ClipData
                        .newPlainText(
                            "message",
                            ShareToActivity.emojiCommentInput
                                .getText()
                                .toString());
                clipboard.setPrimaryClip(clip);
                copyConfirmed = true;
                SnackbarHelper.showMessage(getActivity(), "Copied");
                break;

              case DialogInterface.BUTTON_NEGATIVE:
                // No button clicked
                copyConfirmed = false;
                break;
            }
          }
        };

    if (!copyConfirmed) {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(getActivity())
              .setMessage(
                  "Do you wish to copy your message so that you can just paste it on other social apps while sharing?")
              .setPositiveButton(getResources().getString(R.string.yes),
                  dialogClickListener)
              .setNegativeButton(getResources().getString(R.string.no),
                  dialogClickListener);
      builder.show();
    } else {
      ClipData clip =
          ClipData
              .newPlainText(
                  "message",
                  ShareToActivity.emojiCommentInput
                          .getText()
                          .toString());
      clipboard.setPrimaryClip(clip);
      copyConfirmed = true;
      SnackbarHelper.showMessage(getActivity(), "Copied");
    }
  }

  private void onLocationClick() {
    // Runtime permissions exist from API 23; below that they are granted at install, so the picker
    // opens directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestLocationPermission();
    } else launchPlacePicker();
  }

  /**
   * Rebuilds the spinner from FilterData.categoryList with a blank first entry meaning no
   * category. Each selection stores the chosen name in FilterData.promoteCategory, which
   * buildPostJson sends as promote_category.
   */
  private void populateCategorySpinner() {
    try {
      categoryNames.clear();
      categoryNames.add("");
      for (int i = 0; i < FilterData.categoryList.size(); i++) {
        categoryNames.add(FilterData.categoryList.get(i));
      }

      categoryAdapter =
          new ArrayAdapter<String>(
              getActivity(),
              android.R.layout.simple_spinner_item,
              categoryNames);
      categoryAdapter.setDropDownViewResource(
          android.R.layout.simple_spinner_dropdown_item);
      categorySpinner.setAdapter(categoryAdapter);
      categorySpinner.setOnItemSelectedListener(
          new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                AdapterView<?> parent, View view, int position, long id) {
              FilterData.promoteCategory = categoryNames
                  .get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
          });
    } catch (Exception e) {
      SnackbarHelper.showMessage(activity, e.getMessage());
    }
  }

  /**
   * Reads the Facebook toggle flag from the app_name preference file, false when never set; the
   * toggles write it and PostTask checks it. The Instagram and Twitter checks below work the same
   * way.
   */
  private boolean isFacebookLoggedIn() {
    SharedPreferences pref =
        getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    Log.v("is_login_facebook", "" + pref.getBoolean("is_login_facebook", false));

    return pref.getBoolean("is_login_facebook", false);
  }

  private boolean isInstagramLoggedIn() {
    SharedPreferences pref =
        getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    Log.v("is_login_instagram", "" + pref.getBoolean("is_login_instagram", false));

    return pref.getBoolean("is_login_instagram", false);
  }

  private boolean isTwitterLoggedIn() {
    SharedPreferences pref =
        getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    Log.v("is_login_twitter", "" + pref.getBoolean("is_login_twitter", false));

    return pref.getBoolean("is_login_twitter", false);
  }

  /**
   * Replaces requestJson with a get_category request; readResult appends the returned names to
   * FilterData.categoryList.
   */
  private void fetchCategories() {
    try {
      AppConfig.loadingCategories = Boolean.valueOf(false);
      requestJson = ApiClient.createRequest();
      requestJson.put("method", "get_category");
      fetchJson();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An empty category list is fetched from the server unless a terms request is pending, in which
   * case readResult calls this again; a filled list only rebuilds the spinner.
   */
  private void loadCategories() {
    if (FilterData.categoryList.size() == 0) {
      if (!termsPending) fetchCategories();
    } else {
      populateCategorySpinner();
    }
  }

  /**
   * Runs on PostTask's background thread. It splits the Java-escaped caption into words, collects
   * hashtags and mentions, builds the add_item request with uploaded URLs, promotion flag, caption
   * plus tagged names, tags, people, location text, post type and media kind, sends it with
   * ApiClient.sendRequest and returns the reply text. Any exception leaves "{}" as the result.
   */
  public String buildPostJson() {
    String message = StringEscapeUtils.escapeJava(ShareToActivity.emojiCommentInput
            .getText()
            .toString());
    words.clear();
    hashtags.clear();
    mentionedPeople.clear();
    // Splits at each single space, so "a  b" with two spaces gives "a", "" and "b"; the text after
    // the last space is added after the loop.
    int idx = message.indexOf(" ");
    while (idx > -1) {
      int curIdx = message.indexOf(" ");
      String block = message.substring(0, curIdx);
      words.add(block);
      message = message.substring(curIdx + 1, message.length());
      idx = message.indexOf(" ");
    }
    words.add(message);

    for (int j = 0; j < words.size(); ++j) {
      String word = words.get(j);

      String currentHash = "";
      String currentPerson = "";
      // 0: plain text, 1: inside a hashtag, 2: inside a mention
      int toBe = 0;

      for (int i = 0; i < word.length(); i++) {
        if (Character.toString(word.charAt(i)).equals("#")) {
          if (toBe == 2) {
            mentionedPeople.add(currentPerson);
            currentPerson = "";
          }
          toBe = 1;
        } else if (Character.toString(word.charAt(i)).equals("@")) {
          if (toBe == 1) {
            hashtags.add(currentHash);
            currentHash = "";
          }
          toBe = 2;
        }
        if (toBe == 1) {
          currentHash += Character.toString(word.charAt(i));
        } else if (toBe == 2) {
          currentPerson += Character.toString(word.charAt(i));
        }
      }
      if (toBe == 2) {
        mentionedPeople.add(currentPerson);
      }
      if (toBe == 1) {
        hashtags.add(currentHash);
      }
    }

    String otherFiles = "";
    if (uploadedPaths != null && uploadedPaths.size() > 0) {
      // The values come out in key order, so dropping the first removes position 0, which goes as
      // file_url: {0:a, 1:b, 2:c} gives "b,c".
      otherFileNames = new ArrayList<String>(uploadedPaths.values());
      otherFileNames.remove(0);
      otherFiles = StringUtils.join(otherFileNames, ",");
    }

    SharedPreferences prefs =
        getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

    JSONObject requestJson = new JSONObject();
    JSONObject responseJson = new JSONObject();
    try {
      requestJson.put("method", "add_item");
      requestJson.put(
          "memberKey",
          prefs.getString(untils.PrefKeys.memberKeyPref, null));

      requestJson.put("file_url", uploadedFileUrl);

      // other_filename is sent only for more than one upload; both collections are then cleared so
      // the next post starts empty.
      if (uploadedPaths != null && uploadedPaths.size() > 1) {
        requestJson.put("other_filename", otherFiles);
        otherFileNames.clear();
        uploadedPaths.clear();
      }
      requestJson.put("is_promote", promotionCheck.isChecked() ? "1" : "0");
      // The message is rebuilt from the caption so the splitting above does not alter it; caption
      // "hi" with tagged ["ann"] becomes "hi @ann".
      message = StringEscapeUtils.escapeJava(ShareToActivity.emojiCommentInput
              .getText()
              .toString());
      if (taggedPeople.size() > 0) {
        for (int i = 0; i < taggedPeople.size(); ++i) {
          message += " @" + taggedPeople.get(i);
        }
      }

      requestJson.put("message", message);

      if (hashtags.size() > 0) {
        requestJson.put("is_hash", "1");
        String allHashes = "";
        for (int i = 0; i < hashtags.size(); ++i) {
          // Hashtags are joined with no separator: "#a" and "#b" give "#a#b".
          allHashes += hashtags.get(i);
        }

        requestJson.put("hash", allHashes);
      } else {
        requestJson.put("is_hash", "0");
        requestJson.put("hash", "");
      }

      if (mentionedPeople.size() > 0 || taggedPeople.size() > 0) {
        String inmentionedPeople = "";

        requestJson.put("is_people", "1");
        if (mentionedPeople.size() > 0) {
          for (int i = 0; i < mentionedPeople.size(); ++i) {
            inmentionedPeople += mentionedPeople.get(i);
          }
        }

        if (taggedPeople.size() > 0) {
          for (int i = 0; i < taggedPeople.size(); ++i) {
            // Mentions keep their own '@' while tagged names get one added, all joined without
            // separators: "@bob" plus tagged "ann" gives "@bob@ann".
            inmentionedPeople += "@" + taggedPeople.get(i);
          }
        }
        requestJson.put("people", inmentionedPeople);
      } else {
        requestJson.put("is_people", "0");
        requestJson.put("people", "");
      }

      // Any text in the location box is sent, whether it came from the picker, a suggestion or
      // typing.
      if (locationInput.getText().toString().length() > 0) {
        requestJson.put("is_map", "1");
        requestJson.put("location", locationInput.getText().toString());
      } else {
        requestJson.put("is_map", "0");
        requestJson.put("location", "");
      }

      requestJson.put("post_type", postType.equals("common") ? "common" : "challeng");

      // Images send an empty pre_file_url; videos send the thumbnail URL.
      if (mediaType.equals("image")) {
        requestJson.put("is_video", "0");
        requestJson.put("pre_file_url", "");
      } else {
        requestJson.put("pre_file_url", remoteVideoUrl);
        requestJson.put("is_video", "1");
      }
      requestJson.put("promote_category", FilterData.promoteCategory);
      String responseStr = ApiClient.sendRequest(requestJson);
      responseJson = new JSONObject(responseStr.trim());
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseJson.toString();
  }

  /**
   * Images are shared as the decoded bitmap with the caption; videos as link content whose link is
   * the video URL and whose image is the thumbnail URL. The outcome reaches shareCallback; an
   * exception here is only printed, so the screen stays open.
   */
  public void postToFacebook() {
    try {
      ShareContent shareContent;
      String fbMessage = ShareToActivity.emojiCommentInput
              .getText()
              .toString();
      if (mediaType.equals("image")) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).setCaption(fbMessage).build();

        com.facebook.share.model.SharePhotoContent.Builder contentBuilder = new com.facebook.share.model.SharePhotoContent.Builder();
        contentBuilder.addPhoto(photo);

        shareContent = contentBuilder.build();
        shareDialog.show(shareContent);
      } else {
        com.facebook.share.model.ShareLinkContent.Builder videoContentBuilder = new com.facebook.share.model.ShareLinkContent.Builder();
        videoContentBuilder.setImageUrl(Uri.parse(remoteVideoUrl));
        videoContentBuilder.setContentDescription(fbMessage);
        videoContentBuilder.setContentUrl(Uri.parse(uploadedFileUrl));

        shareContent = videoContentBuilder.build();

        shareDialog.show(shareContent);
      }
    } catch (Exception e) {
      System.out.println(e);
    }
  }

  /**
   * Tells replies apart by the method of the shared requestJson. Terms: an exact "OK" caches the
   * text and shows the dialog, anything else shows the server message, and both clear termsPending
   * and call loadCategories. Categories: "OK" in any case appends each category_name and refills
   * the spinner. This class has no branch for add_new_location, and any exception shows the
   * network error.
   */
  @Override
  public void readResult() {
    super.readResult();
    try {
      String requestFunc = requestJson.get("method").toString();
      if (requestFunc.equals("get_promote_terms")) {
        termsPending = false;
        if (responseJson.get("result").toString().equals("OK")) {
          JSONObject object = responseJson.getJSONObject("promote_term");
          if (object != null) AppConfig.promoteTerms.text = object.getString("value");

          showPromoteTermsDialog();
        } else {
          AppConfig.showErrorDialog(context, responseJson.getString("message"));
        }
        loadCategories();

      } else if (requestFunc.equals("get_category")) {
        if (responseJson.getString("result").equalsIgnoreCase("OK")) {
          String category_list = responseJson.getString("category_list");
          JSONArray category_list_array = new JSONArray(category_list);
          for (int i = 0; i < category_list_array.length(); i++) {
            JSONObject object = category_list_array.getJSONObject(i);
            FilterData.categoryList.add(object.getString("category_name"));
          }
          populateCategorySpinner();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      SnackbarHelper.showMessage(
          getActivity(), getActivity().getString(R.string.network_error));
    }
  }

  public void addNewLocation() {

    try {
      requestJson = ApiClient.createRequest();
      requestJson.put("method", "add_new_location");

      SharedPreferences prefs =
          getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
      requestJson.put("memberKey", prefs.getString(untils.PrefKeys.memberKeyPref, ""));
      requestJson.put("placeid", placeId);
      requestJson.put("place_name", placeName);
      requestJson.put("address", placeAddress);
      requestJson.put("latitude", latitude);
      requestJson.put("longitude", longitude);

      fetchJson();
    } catch (Exception ex) {

    }
  }

  /**
   * Shows the progress dialog, builds and sends the post off the UI thread, then handles the reply
   * on the UI thread.
   */
  class PostTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... prm) {
      return buildPostJson();
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      try {
        JSONObject res = new JSONObject(result);
        // On "OK" the HTTP cache is emptied, then Twitter, Instagram and Facebook run in that
        // order if enabled; indicator only records whether any ran, and when none did the screen
        // ends here. "ERR" shows the logged-out dialog, other results the server message. The "{}"
        // returned after a failure has no result key, so getString throws and the screen stays as
        // it is.
        if (res.getString("result").equalsIgnoreCase("OK")) {
          int indicator = 0;
          MyApp.httpCache.evictAll();
          if (isTwitterLoggedIn()) {
            shareToTwitter();
            indicator = 1;
          }

          if (isInstagramLoggedIn()) {
            shareToInstagram();
            indicator = 2;
          }

          if (isFacebookLoggedIn()) {
            postToFacebook();
            indicator = 3;
          }

          if (indicator == 0) {
            SnackbarHelper.showMessage(
                    getActivity(), getResources().getString(R.string.success_post));
            Intent i = new Intent(getActivity(), FragmentChangeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
            SessionState.value = "";
          }

        } else if (res.getString("result").equalsIgnoreCase("ERR")) {
          MyApp.showLoggedOutDialog(getActivity());
        } else {
          SnackbarHelper.showMessage(getActivity(), res.getString("message"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      } catch (Exception ex) {
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.show();
    }
  }

  /**
   * Draws one square cell per path in filePaths, a third of the screen width wide (1080 px gives
   * 360 px), decoded at one eighth size through thumbOptions. getItem and getItemId return
   * placeholders because the grid's click handlers use only the position.
   */
  public class ImageGridAdapter extends BaseAdapter {

    private Context context;

    public ImageGridAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ImageView ivStoryPostImage;
      // New cells get size, crop and padding once; a recycled view already has them and only needs
      // a new bitmap.
      if (convertView == null) {
        ivStoryPostImage = new ImageView(context);
        int displayWidth =
            ShareFragment.this.getResources().getDisplayMetrics().widthPixels;
        ivStoryPostImage.setLayoutParams(
            new GridView.LayoutParams(displayWidth / 3, displayWidth / 3));
        ivStoryPostImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivStoryPostImage.setPadding(16, 16, 16, 16);
      } else {
        ivStoryPostImage = (ImageView) convertView;
      }

      File f = new File(filePaths.get(position));
      // A path whose file no longer exists is skipped, so no bitmap is set for that cell.
      if (f.exists()) {
        Bitmap thumbnail = BitmapFactory.decodeFile(f.getAbsolutePath(), thumbOptions);
        ivStoryPostImage.setImageBitmap(thumbnail);
      }

      return ivStoryPostImage;
    }
  }
}
