/*
 * Adds one talent item, either images or a single video, to an existing or a new portfolio, with a
 * caption, tagged people, a location and optional cross-posting. onCreate reads the
 * comma-separated file paths from the intent, and a video is thumbnailed and transcoded in the
 * background right away. The share button uploads every image, or the video and then its
 * thumbnail, and collects the URLs in static fields. The upload callback that completes the set
 * starts PostTask, whose buildPostJson sends the add_talent_item request. On an OK reply the
 * enabled social shares run, and most of their paths return to the feed through finishToFeed. The
 * portfolio lookup and place registration use BaseActivity's shared requestJson and come back
 * through onResponse.
 */
package com.torletor.firstfate.talent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputEditText;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.TwitterWebviewActivity;
import com.torletor.funswitch.FunSwitch;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

import adapter.PlaceAutocompleteAdapter;
import app.session.SessionState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

import untils.ApiClient;
import untils.BaseActivity;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

public class TalentAddItemActivity extends BaseActivity {
    RelativeLayout shareLayout;
    ProgressDialog progressDialog;
    Bitmap selectedBitmap;
    ImageUploadTask uploadTask;
    String filePath;
    LinearLayout addPostLayout;
    FunSwitch addPostSwitch;
    com.vanniktech.emoji.EmojiPopup emojiPopup;
    EmojiTextView portfolioTitleView;
    EmojiEditText captionInput;
    TextInputEditText portfolioTitleInput, portfolioDescriptionInput;
    /**
     * Static, so it outlives this activity: onResume shows it as the tag label, and buildPostJson
     * appends each name to both the message and the people fields.
     */
    public static ArrayList<String> taggedPeople = new ArrayList<>();
    GridView gridView;
    private AutoCompleteTextView locationInput;
    ImageView previewImage, locationButton, emojiButton, twitterIcon, facebookIcon, instagramIcon, portfolioImage;
    LinearLayout tagPeopleLayout, facebookLayout, twitterLayout, instagramLayout, addPortfolioLayout, existingPortfolioLayout;
    VideoView videoPreview;
    TextView tagPeopleText, twitterText, instagramText, facebookText, copyText;
    String uploadedFileUrl, thumbnailUrl;
    /**
     * words, hashtags and mentions are cleared and rebuilt from the caption on every buildPostJson
     * call, so they hold only the last post's parse.
     */
    ArrayList<String> hashtags = new ArrayList<String>();
    ArrayList<String> mentions = new ArrayList<String>();
    ArrayList<String> words = new ArrayList<String>();
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(
            -33.682247, 151.383362));
    String placeAddress = "", placeName = "";
    private double latitude = 0.0, longitude = 0.0;
    private Twitter twitterClient;
    /**
     * These request codes, with placeRequestCode below, are how onActivityResult tells the Twitter
     * sign-in, Instagram share and place picker results apart; any other code goes to the Facebook
     * callback manager.
     */
    private int twitterRequestCode = 19, instagramRequestCode = 22;
    /**
     * Reset to true at the start of each share click and set to false by any image upload callback
     * that reports failure.
     */
    public static boolean uploadOk = true;
    private RequestToken requestToken;
    private CallbackManager callbackManager;
    ViewGroup rootView;
    ClipboardManager clipboardManager;
    /**
     * Remembers that the user agreed to copy the caption, so copyMessage stops asking for the rest
     * of this screen's life.
     */
    boolean copiedFlag = false;
    String placeId = "";
    /**
     * The files to upload, in the order they were chosen. Grid deletions remove entries, and a
     * successful video transcode replaces the single entry with the compressed output path.
     */
    ArrayList<String> mediaPaths = new ArrayList<>();
    SelectedImageAdapter imageAdapter;
    String mediaType;
    com.facebook.share.widget.ShareDialog shareDialog;
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    String talentId = "";
    String portfolioId = "";
    /**
     * Configured in onCreate with inSampleSize 8, so grid thumbnails decode at one eighth of each
     * side, for example 4000x3000 becomes 500x375.
     */
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    public static ArrayList<String> otherFileNames = new ArrayList<String>();
    /**
     * Static, keyed by image index, so values() comes out in selection order whatever order the
     * uploads finish in. buildPostJson and a fresh onCreate empty it.
     */
    public static TreeMap<Integer, String> uploadedUrls = new TreeMap<Integer, String>();
    int placeRequestCode = 190;
    /**
     * True when no portfolio_id came in the intent; the share click then validates title and
     * description, and buildPostJson sends them with is_new_portfolio.
     */
    boolean isNewPortfolio = false;
    String thumbnailPath;
    /**
     * Set by compressVideo before transcoding starts and cleared by every transcoder outcome;
     * onBackPressed and the video share path cancel compressTask only while it is set.
     */
    boolean isCompressing = false;
    Future<Void> compressTask;

    private PlaceAutocompleteAdapter placesAdapter;


    private AdapterView.OnItemClickListener placeClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)

        {
            // A suggestion chosen from the typed location list fills only the name and address;
            // placeId, latitude and longitude are left as they were, and no add_new_location
            // request is sent.
            final PlaceAutocompleteAdapter.Place2 item = placesAdapter.getItem(position);


            placeName = item.getName();
            placeAddress = item.getAddress();

            // The field shows "name, address", and this text is what buildPostJson later sends as
            // location.
            locationInput.setText(placeName + ", " + placeAddress);

        }
    };

    /**
     * Runs on PostTask's background thread: parses the caption into hashtags and mentions, builds
     * the add_talent_item request from the fields, the collected upload URLs and the static tag
     * list, sends it synchronously and returns the reply text.
     */
    public String buildPostJson() {
        // escapeJava turns quotes, line breaks and non-ASCII characters such as emoji into
        // backslash sequences, so the word split and the tags below see the escaped text.
        String messageString = StringEscapeUtils.escapeJava(captionInput.getText().toString());
        words.clear();
        hashtags.clear();
        mentions.clear();

        // Splits on single spaces only: "nice #art @bob" gives ["nice", "#art", "@bob"], while two
        // spaces in a row leave an empty word between them, which yields no tag.
        while (messageString.indexOf(" ") > -1) {
            int indexSpace = messageString.indexOf(" ");
            String segment = messageString.substring(0,indexSpace);
            words.add(segment);
            messageString = messageString.substring(indexSpace + 1);


        }
        words.add(messageString);




        for (int i = 0; i < words.size(); i++) {
            String currentWord = words.get(i);

            String hashTag = "";
            String mention = "";
            // 0 means nothing is being collected, 1 means a hashtag is being collected, 2 means a
            // mention; characters before the first '#' or '@' of a word are dropped.
            int activeState = 0;

            for (int j = 0; j < currentWord.length(); j++) {
                // A '#' closes any pending mention and switches to hashtag mode, and the '#'
                // itself is appended below, so tags keep their sign: "#art@bob" gives hashtag
                // "#art" and mention "@bob". A second '#' while a hashtag is open is simply
                // appended, so "#a#b" stays one entry.
                if (Character.toString(currentWord.charAt(j)).equals("#")) {
                    if (activeState == 2) {
                        mentions.add(mention);
                        mention = "";

                    }
                    activeState = 1;



                } else if (Character.toString(currentWord.charAt(j)).equals("@")) {
                    if (activeState == 1) {
                        hashtags.add(hashTag);
                        hashTag = "";

                    }
                    activeState = 2;





                }

                if (activeState == 1) {
                    hashTag += Character.toString(currentWord.charAt(j));

                } else if (activeState == 2) {
                    mention += Character.toString(currentWord.charAt(j));

                }


            }
            // Whatever tag is open when the word ends is stored, so "#art" at the end of the
            // caption is not lost.
            if (activeState == 2) {
                mentions.add(mention);

            }
            if (activeState == 1) {
                hashtags.add(hashTag);

            }







        }
        String otherFiles = "";

        // Drops the first value, the index-0 upload that goes out as file_url, and joins the rest:
        // uploads at indexes 0, 1 and 2 give "url1,url2".
        if (uploadedUrls != null && uploadedUrls.size() > 0) {
            otherFileNames = new ArrayList<String>(uploadedUrls.values());
            otherFileNames.remove(0);
            otherFiles = StringUtils.join(otherFileNames, ",");
        }



        // The preferences file named after the app holds the member key, the share flags and the
        // Twitter token used throughout this class.
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        JSONObject j = new JSONObject();
        JSONObject result= new JSONObject();
        try
        {
            j.put("method", "add_talent_item");

            j.put("memberKey", pref.getString(PrefKeys.memberKeyPref, null));


            j.put("file_url", uploadedFileUrl);


            // other_filename is sent only when there are two or more uploads. The static
            // collections are emptied here either way, so the next post starts with no URLs.
            if (uploadedUrls != null && uploadedUrls.size() > 1) {
                j.put("other_filename", otherFiles);
            }
            otherFileNames.clear();
            uploadedUrls.clear();

            if (isNewPortfolio) {
                String title = StringEscapeUtils.escapeJava(portfolioTitleInput.getText().toString());
                String description = StringEscapeUtils.escapeJava(portfolioDescriptionInput.getText().toString());
                j.put("portfolio_title", title);
                j.put("portfolio_description", description);
                j.put("is_new_portfolio", "1");
            }
            j.put("portfolio_id", portfolioId);
            j.put("talent_id", talentId);

            // The message is the escaped caption with each tagged name added as " @name", so
            // tagging "ann" turns "hello" into "hello @ann".
            String message = StringEscapeUtils.escapeJava(captionInput.getText().toString());

            if (taggedPeople.size() > 0) {
                for (int i = 0; i < taggedPeople.size(); i++) {
                    message += " @" + taggedPeople.get(i);
                }
            }

            j.put("message", message);


            if (hashtags.size() > 0) {
                j.put("is_hash", "1");
                String hashes = "";
                // Hashtags are concatenated with no separator, so ["#a", "#b"] is sent as "#a#b";
                // each entry already starts with its '#'.
                for (int k = 0; k < hashtags.size(); k++) {
                    hashes = hashes + hashtags.get(k);
                }
                j.put("hash", hashes);
            } else {
                j.put("is_hash", "0");
                j.put("hash", "");
            }

            // The people field holds the parsed mentions followed by each tagged name prefixed
            // with '@': mention "@bob" and tagged "ann" give "@bob@ann".
            if (mentions.size() > 0 || taggedPeople.size() > 0) {
                j.put("is_people", "1");
                String mentionsString = "";
                if (mentions.size() > 0) {
                    for (int k = 0; k < mentions.size(); k++) {
                        mentionsString = mentionsString + mentions.get(k);
                    }
                }
                if (taggedPeople.size() > 0) {
                    for (int k = 0; k < taggedPeople.size(); k++) {
                        mentionsString = mentionsString + "@" + taggedPeople.get(k);
                    }
                }
                j.put("people", mentionsString);

            } else {
                j.put("is_people", "0");
                j.put("people", "");
            }

            // is_map follows whatever text the location field holds, whether it was typed, picked
            // from suggestions or filled by the place picker.
            if(locationInput.getText().toString().length() > 0) {
                j.put("is_map", "1");
                j.put("location", locationInput.getText().toString());
            }
            else {
                j.put("is_map", "0");
                j.put("location", "");
            }

            if (addPostSwitch.isChecked()) {
                j.put("is_post", "1");
            }
            else {
                j.put("is_post", "0");
            }

            // Any type other than "image" is sent as video. For video, file_url holds the uploaded
            // video and pre_file_url the uploaded thumbnail, as filled in by uploadVideoFile and
            // uploadThumbnail.
            if (mediaType.equals("image")) {
                j.put("is_video", "0");
                j.put("pre_file_url", "");

            }
            else {
                j.put("pre_file_url", thumbnailUrl);
                j.put("is_video", "1");
            }

            // This is a blocking network call, which is why buildPostJson is only called from
            // doInBackground.
            String resultNew = ApiClient.sendRequest(j);
            result= new JSONObject(resultNew.trim());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // If the request or parsing fails, result stays an empty object and "{}" is returned.
        // onPostExecute then throws JSONException on getString("result") and shows a network error.
        return result.toString();


    }

    /**
     * Shows the progress dialog, runs buildPostJson off the main thread, then acts on the reply on
     * the main thread: share or finish on OK, the logged-out dialog on ERR, the server message
     * otherwise.
     */
    class PostTask extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {


            return buildPostJson();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                JSONObject jsonObj = new JSONObject(result);


                // The http cache is emptied so screens reached next fetch fresh data that includes
                // the new item.
                if (jsonObj.getString("result").equalsIgnoreCase("OK")) {

                    MyApp.httpCache.evictAll();



                    // Only zero versus nonzero matters: each enabled service runs its share, and
                    // those flows return to the feed themselves. When none is enabled, the server
                    // message is shown and the feed opens here.
                    int activeLogins = 0;

                    if (isTwitterLoggedIn()) {
                        activeLogins = 1;
                        shareToTwitter();
                    }

                    if (isInstagramLoggedIn()) {
                        activeLogins = 2;
                        shareToInstagram();
                    }

                    if (isFacebookLoggedIn()) {
                        activeLogins = 3;
                        shareToFacebook();
                    }

                    if (activeLogins == 0) {
                        SnackbarHelper.showMessage(TalentAddItemActivity.this, jsonObj.getString("message"));


                        Intent feedIntent = new Intent(TalentAddItemActivity.this, FragmentChangeActivity.class);

                        // CLEAR_TOP brings back the existing feed activity and removes the screens
                        // stacked above it, this one included.
                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        finish();
                        SessionState.value = "";

                    }






                }




                else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {

                    // An ERR result is treated as an expired member session.
                    MyApp.showLoggedOutDialog ( TalentAddItemActivity.this );
                }
                else {
                    // Any other result leaves the user on this screen with the server's message;
                    // the upload URLs are already cleared, so sharing again uploads everything
                    // anew.
                    SnackbarHelper.showMessage(TalentAddItemActivity.this, jsonObj.getString("message"));
                }




            }
            catch (final JSONException e)
            {
                e.printStackTrace();
                SnackbarHelper.showMessage(TalentAddItemActivity.this, getString(R.string.network_error));




            }
            catch (final NullPointerException e)
            {
                e.printStackTrace();





            }
            catch (Exception e) {
            }
        }
    }


    @Override
    public void onBackPressed() {
        // uploadTask holds only the most recently started upload, so with several images in flight
        // only the last one is cancelled here.
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
        if (isCompressing)
            compressTask.cancel(true);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_talent_additem);

        // The URL collections are static and survive earlier instances, so a fresh start empties
        // them; after recreation they are kept, so finished uploads still count toward this post.
        if (savedInstanceState == null) {
            uploadedUrls.clear();
            otherFileNames.clear();
        }



        if (Build.VERSION.SDK_INT > 9)
        {
            // Lifts the thread-policy checks, so network calls made on the main thread, such as
            // the request-token fetch in the Twitter listener and shareToTwitter called from
            // onPostExecute, are not rejected.
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Must run before setupFacebookShare, which registers facebookCallback on the
        // callbackManager created here.
        initSdks();

        setupFacebookShare();



        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        previewImage = (ImageView) findViewById(R.id.imageview);

        shareLayout = (RelativeLayout) findViewById(R.id.lay_share);

        bitmapOptions.inSampleSize = 8;
        rootView = (ViewGroup) findViewById( R.id.main_root );
        locationInput
                = (AutoCompleteTextView) findViewById(R.id.mAutocompleteView);

        locationButton = (ImageView) findViewById(R.id.locationImageView);
        captionInput = (EmojiEditText) findViewById(R.id.text_caption);

        videoPreview = (VideoView) findViewById(R.id.videoPreview);

        LinearLayout addLocationLayout = (LinearLayout) findViewById(R.id.lay_add_location);
        TextView locationText = (TextView) findViewById(R.id.text_location);

        tagPeopleLayout = (LinearLayout) findViewById(R.id.lay_tag_people);
        tagPeopleText = (TextView) findViewById(R.id.text_tag_people);

        facebookLayout = (LinearLayout) findViewById(R.id.lay_facebook);
        twitterLayout = (LinearLayout) findViewById(R.id.lay_twitter);
        instagramLayout = (LinearLayout) findViewById(R.id.lay_instagram);

        twitterIcon = (ImageView) findViewById(R.id.image_twitter);
        facebookIcon = (ImageView) findViewById(R.id.image_facebook);
        instagramIcon = (ImageView) findViewById(R.id.image_instagram);
        twitterText = (TextView) findViewById(R.id.text_twitter);
        facebookText = (TextView) findViewById(R.id.text_facebook);
        instagramText = (TextView) findViewById(R.id.text_instagram);

        addPostLayout = (LinearLayout) findViewById(R.id.addpostLayout);
        addPostSwitch = (FunSwitch) findViewById(R.id.addpost);
        copyText = (TextView) findViewById(R.id.copytext);

        addPortfolioLayout = (LinearLayout) findViewById(R.id.add_new_portfolio);
        portfolioTitleInput = (TextInputEditText) findViewById(R.id.textTitle);
        portfolioDescriptionInput = (TextInputEditText) findViewById(R.id.textDescription);

        existingPortfolioLayout = (LinearLayout) findViewById(R.id.lay_existing_portfolio);
        portfolioImage = (ImageView) findViewById(R.id.image_portfolio);
        portfolioTitleView = (EmojiTextView) findViewById(R.id.portfolio_title);

        // Tapping anywhere on the row flips the switch, and buildPostJson reads it as is_post.
        addPostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (addPostSwitch.isChecked()) {
                   addPostSwitch.setChecked(false);
               }
               else {
                   addPostSwitch.setChecked(true);
               }
            }
        });

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyMessage();
            }
        });

        // The intent must carry an extras bundle with filePath, type and portfolio_id; if any of
        // these is missing, the split or equals calls below throw NullPointerException.
        filePath = getIntent().getExtras().getString("filePath");
        mediaType = getIntent().getExtras().getString("type");

        talentId = getIntent().getExtras().getString("talent_id");
        portfolioId = getIntent().getExtras().getString("portfolio_id");
        String bulkUpload = getIntent().getExtras().getString("bulk");

        // Splits on commas and swallows the spaces around them: "a.jpg , b.jpg" becomes ["a.jpg",
        // "b.jpg"].
        mediaPaths = new ArrayList<>(Arrays.asList(filePath.split("\\s*,\\s*")));

        // An empty portfolio id means a new portfolio: the title and description form is shown and
        // isNewPortfolio turns on validation and the extra request fields. Otherwise the existing
        // portfolio's image and title are fetched.
        if (portfolioId.equals("")) {
            existingPortfolioLayout.setVisibility(View.GONE);
            addPortfolioLayout.setVisibility(View.VISIBLE);
            isNewPortfolio = true;


        }
        else {
            addPortfolioLayout.setVisibility(View.GONE);
            isNewPortfolio = false;
            loadPortfolioInfo();
        }
        if (mediaType.equals("image")) {
            videoPreview.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);

            // The first image is decoded at full size for the preview; selectedBitmap is also what
            // shareToFacebook posts.
            File imgFile = new File(mediaPaths.get(0));
            if(imgFile.exists()){


                selectedBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                previewImage.setImageBitmap(selectedBitmap);
            }

        }
        else {
            // For video the image view stays visible because saveVideoThumbnail, called from
            // compressVideo, puts the thumbnail there; tapping it swaps in the video player.
            videoPreview.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);

            compressVideo();

        }

        // The colour of each share option reflects the stored flags, so choices made on an earlier
        // post carry over.
        if (isTwitterLoggedIn()) {
            ImageView imageTwitter = (ImageView) findViewById(R.id.image_twitter);
            TextView textTwitter = (TextView) findViewById(R.id.text_twitter);
            textTwitter.setTextColor(0xff0280CA);
            imageTwitter.setColorFilter(0xff0280CA);
        }

        if (isFacebookLoggedIn()) {
            ImageView imageFacebook = (ImageView) findViewById(R.id.image_facebook);
            TextView textFacebook = (TextView) findViewById(R.id.text_facebook);
            textFacebook.setTextColor(0xff0280CA);
            imageFacebook.setColorFilter(0xff0280CA);
        }

        if (isInstagramLoggedIn()) {

            instagramText.setTextColor(0xff0280CA);
            instagramIcon.setColorFilter(0xff0280CA);
        }

        setupLocationAutocomplete();


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.hideKeyboard(TalentAddItemActivity.this, captionInput);
                // Length limits use the raw text for the maximums and the escaped text for the
                // minimums: title at most 30 raw characters and at least 1 escaped, description at
                // most 120 raw and at least 3 escaped. "a" plus a line break escapes to three
                // characters and passes.
                if (isNewPortfolio) {
                    String title = StringEscapeUtils.escapeJava(portfolioTitleInput.getText().toString());
                    if (portfolioTitleInput.getText().toString().length() > 30) {
                        Toast.makeText(TalentAddItemActivity.this, "Oops. Portfolio Title is a bit too long.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (title.length() < 1) {
                        Toast.makeText(TalentAddItemActivity.this, "Oops. Portfolio Title is a bit too short..we guess..", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String description = StringEscapeUtils.escapeJava(portfolioDescriptionInput.getText().toString());
                    if (portfolioDescriptionInput.getText().toString().length() > 120) {
                        Toast.makeText(TalentAddItemActivity.this, "Oops. Portfolio Description is a bit too long.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (description.length() < 3) {
                        Toast.makeText(TalentAddItemActivity.this, "Oops. Portfolio Description is a bit too short..we guess..", Toast.LENGTH_LONG).show();
                        return;
                    }

                }

                // for images upload once

                uploadOk = true;

                if (mediaType.equals("image")) {
                    // Every image can be removed through the grid; with none left the screen goes
                    // back to the feed without posting.
                    if (mediaPaths.size() == 0) {
                        SnackbarHelper.showMessage(TalentAddItemActivity.this, "No photos found. Kindly add some photos.");
                        Intent feedIntent = new Intent(TalentAddItemActivity.this, FragmentChangeActivity.class);

                        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedIntent);
                        finish();
                        return;
                    }


                    // uploadOk was just reset, so this checks whether fewer URLs than images are
                    // collected. Each uploadImageAt call starts its own task, and the callback
                    // that completes the set starts PostTask.
                    if (!uploadOk || uploadedUrls.size() < mediaPaths.size()) {
                        new BaseActivity();
                        if (BaseActivity.isNetworkAvailable(TalentAddItemActivity.this)) {
                            for (int i = 0; i < mediaPaths.size(); i++)  {
                                uploadImageAt(mediaPaths.get(i), i);
                                if (!uploadOk) {
                                    otherFileNames.clear();
                                    uploadedUrls.clear();
                                    break;

                                }
                            }
                            if (!uploadOk) {
                                Toast.makeText(TalentAddItemActivity.this, "There was some problem in loading the images. Kindly try again!", Toast.LENGTH_LONG).show();
                            }

                        }
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TalentAddItemActivity.this);
                            builder.setCancelable(true);
                            builder.setTitle(getResources().getString(R.string.Oop));
                            builder.setNeutralButton(getResources().getString(R.string.okay)+"!", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {

                                }
                            });
                            builder.setMessage(getResources().getString(R.string.network_error));
                            builder.show();
                        }
                    }

                    else {
                        // Reached when every image already has a URL, so the post is sent without
                        // uploading again.
                        new PostTask().execute();
                    }

                }
                else {
                    // Cancelling stops the transcode, so uploadVideoFile sends mediaPaths.get(0):
                    // the compressed file if transcoding already succeeded, otherwise the original
                    // recording.
                    if (isCompressing)
                        compressTask.cancel(true);
                    uploadVideoFile();
                }

            }


        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker();
            }
        });


        tagPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag screen is opened without a result; onResume refreshes the label from
                // taggedPeople when this screen returns.
                BaseActivity.hideKeyboard(TalentAddItemActivity.this, captionInput);
                Intent addPeopleIntent = new Intent(TalentAddItemActivity.this, TalentTagPeopleActivity.class);
                startActivity(addPeopleIntent);
            }
        });

        // Only the stored flag and the colours change here; the actual Facebook share happens
        // after a successful post. Turning it on also offers to copy the caption for pasting.
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();


                if (isFacebookLoggedIn()) {
                    editor.putBoolean("is_login_facebook", false);
                    facebookIcon.setColorFilter(0xff989898);
                    facebookText.setTextColor(0xff6E6E6E);


                } else {

                    facebookText.setTextColor(0xff0280CA);
                    facebookIcon.setColorFilter(0xff0280CA);

                    editor.putBoolean("is_login_facebook", true);
                    copyMessage();

                }
                editor.commit();
            }
        });

        // Works like the Facebook toggle: it flips a stored flag and colours, and turning it on
        // offers to copy the caption.
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();


                if (isInstagramLoggedIn()) {
                    editor.putBoolean("is_login_instagram", false);
                    instagramIcon.setColorFilter(0xff989898);
                    instagramText.setTextColor(0xff6E6E6E);


                } else {

                    instagramText.setTextColor(0xff0280CA);
                    instagramIcon.setColorFilter(0xff0280CA);

                    editor.putBoolean("is_login_instagram", true);
                    copyMessage();

                }
                editor.commit();
            }
        });

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored sign-in, a request token is fetched and the authorization page
                // opens in a web view. twitterClient is kept in a field because onActivityResult
                // exchanges the verifier on the same instance.
                if (!isTwitterLoggedIn()) {
                    twitter4j.conf.ConfigurationBuilder twitterConfBuilder = new twitter4j.conf.ConfigurationBuilder();
                    twitterConfBuilder.setOAuthConsumerKey(PrefKeys.twitterConsumerKey);
                    twitterConfBuilder.setOAuthConsumerSecret(PrefKeys.twitterConsumerSecret);
                    twitter4j.conf.Configuration twitterConf = twitterConfBuilder.build();

                    twitterClient = new TwitterFactory(twitterConf).getInstance();

                    requestToken = null;
                    try {
                        requestToken = twitterClient.getOAuthRequestToken(PrefKeys.twitterCallbackUrl);
                        Log.v("mRequestToken", "request token received");
                        final Intent intent = new Intent(TalentAddItemActivity.this, TwitterWebviewActivity.class);
                        intent.putExtra("URL", requestToken.getAuthorizationURL());

                        startActivityForResult(intent, twitterRequestCode);
                    } catch (TwitterException te) {
                        te.printStackTrace();
                    }





                } else {
                    // Signing out only clears the flag; the stored token and secret strings stay
                    // in preferences.
                    SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("is_login_twitter", false);
                    editor.commit();
                    twitterIcon.setColorFilter(0xff989898);
                    twitterText.setTextColor(0xff6E6E6E);
                }
            }
        });


        imageAdapter = new SelectedImageAdapter(this);
        gridView = (GridView) findViewById(R.id.gridview_android_example);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Toast.makeText(TalentAddItemActivity.this,
                        getResources().getString(R.string.delete_story), Toast.LENGTH_LONG)
                        .show();

            }
        });

        // Returning true consumes the long press, so the tap handler's hint toast does not also
        // fire.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?>parent, View v, final int position, long id)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(TalentAddItemActivity.this);
                builder.setMessage(getResources().getString(R.string.are_you_sure_delete)).setCancelable(false).setPositiveButton("Delete", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Removing a path shifts later paths down one place, so upload indexes,
                        // the image count and the "n of m" toast all follow the shortened list.
                        mediaPaths.remove(position);
                        imageAdapter.notifyDataSetChanged();


                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        dialog.cancel();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Delete Image");
                alertDialog.show();
                return true;
            }
        });

        // The grid is shown only when several images were chosen; a single image or a video uses
        // the large preview alone.
        if (mediaPaths.size() == 1 || !mediaType.equals("image")) {
            gridView.setVisibility(View.GONE);
        }

       emojiButton = (ImageView) findViewById(R.id.emojiBtn);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // emojiPopup is built by setupEmojiPopup at the end of onCreate, before any tap
                // can reach this listener.
                emojiPopup.toggle();
            }
        });
        setupEmojiPopup();










    }

    /**
     * Builds the emoji popup over the root layout for the caption field; its listeners switch the
     * button icon between keyboard and emoji, and a closing soft keyboard also closes the popup.
     */
    private void setupEmojiPopup() {
        final com.vanniktech.emoji.EmojiPopup.Builder builder = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView);
        builder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(final View rootView) {
            }
        });
        builder.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(final EmojiImageView imageView, final com.vanniktech.emoji.emoji.Emoji emoji) {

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
            public void onKeyboardOpen(final int keyboardHeight) {

            }
        });
        builder.setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });
        builder.setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });
        emojiPopup = builder.build(captionInput);
    }

    /**
     * Initializes the Facebook SDK and creates the callback manager that onActivityResult forwards
     * unmatched results to.
     */
    protected void initSdks() {
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    private void setupFacebookShare() {
        shareDialog = new com.facebook.share.widget.ShareDialog(this);
        shareDialog.registerCallback(callbackManager, facebookCallback);


    }



    /**
     * Offers the first media file to Instagram through a FileProvider content Uri with read
     * permission. Only Instagram's own activity is targeted; its return arrives as
     * instagramRequestCode and ends in finishToFeed.
     */
    private void shareToInstagram() {
        try {
            final List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType(mediaType.contains("image") ? "image/*" : "video/*");
            File file = new File(mediaPaths.get(0));
            Uri contentUri = FileProvider.getUriForFile(
                    TalentAddItemActivity.this,
                    "com.torletor.firstfate.provider",
                    file);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_STREAM, contentUri);

            boolean found = false;
            List<ResolveInfo> resInfo = getPackageManager()
                    .queryIntentActivities(share, 0);
            // If no app at all can receive the share, neither branch runs and the screen stays
            // open.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().equals(
                            "com.instagram.android")) {
                        found = true;
                        break;
                    }


                }
                if (found) {
                    share.setPackage("com.instagram.android");
                    startActivityForResult(share,instagramRequestCode);





                }
                else {
                    finishToFeed();
                }
            }
        }
        catch (Exception ignored) {
            finishToFeed();
        }
    }

    /**
     * The Twitter flag is set only after a successful token exchange in onActivityResult; the
     * Facebook and Instagram flags are set directly by their toggles. Each defaults to false when
     * unset.
     */
    private boolean isTwitterLoggedIn() {
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        Log.v("is_login_twitter", "" + pref.getBoolean("is_login_twitter", false));
        return pref.getBoolean("is_login_twitter", false);
    }

    private boolean isFacebookLoggedIn() {
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        Log.v("is_login_facebook", "" + pref.getBoolean("is_login_facebook", false));
        return pref.getBoolean("is_login_facebook", false);
    }

    private boolean isInstagramLoggedIn() {
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        Log.v("is_login_instagram", "" + pref.getBoolean("is_login_instagram", false));
        return pref.getBoolean("is_login_instagram", false);
    }

    /**
     * Uploads the first media file with the app name and caption as status text, using the stored
     * access token. It runs on the calling thread, logs any Twitter error and always finishes to
     * the feed.
     */
    private void shareToTwitter() {
        String message = getResources().getString(R.string.app_name) + " : " + captionInput.getText().toString();
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        twitter4j.conf.ConfigurationBuilder cb = new twitter4j.conf.ConfigurationBuilder();
        cb.setOAuthConsumerKey(PrefKeys.twitterConsumerKey);
        cb.setOAuthConsumerSecret(PrefKeys.twitterConsumerSecret);
        String accessToken = pref.getString("twitter_token", "");
        String accessTokenSecret = pref.getString("twitter_secret", "");
        cb.setOAuthAccessToken(accessToken);
        cb.setOAuthAccessTokenSecret(accessTokenSecret);
        cb.setMediaProvider("TWITTER");
        twitter4j.conf.Configuration config = cb.build();

        twitter4j.media.ImageUpload twitterApi = new twitter4j.media.ImageUploadFactory(config).getInstance();
        File file = new File(mediaPaths.get(0));
        //send twitter
        try {
            twitterApi.upload(file, message);
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        finishToFeed();
    }

    /**
     * For images this posts selectedBitmap, which the grid adapter also reassigns, so with several
     * images it holds the last one drawn in the grid, decoded at reduced size. For video it shares
     * the uploaded video and thumbnail URLs as a link.
     */
    public void shareToFacebook() {
        try {
            final String postMessage = StringEscapeUtils.escapeJava(captionInput.getText().toString());

            if (mediaType.equals("image")) {
                SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                photoBuilder.setBitmap(selectedBitmap);
                photoBuilder.setCaption(postMessage);
                SharePhoto photo = photoBuilder.build();
                SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
                contentBuilder.addPhoto(photo);
                com.facebook.share.model.ShareContent content = contentBuilder.build();

                shareDialog.show(content);
            } else {
                com.facebook.share.model.ShareLinkContent.Builder videoBuilder = new com.facebook.share.model.ShareLinkContent.Builder();
                videoBuilder.setImageUrl(Uri.parse(thumbnailUrl));
                videoBuilder.setContentDescription(postMessage);
                videoBuilder.setContentUrl(Uri.parse(uploadedFileUrl));
                com.facebook.share.model.ShareContent video = videoBuilder.build();
                shareDialog.show(video);
            }

        }
        catch (Exception ex) {
            // On an exception no dialog opens and nothing here returns to the feed, so the screen
            // stays open.
            System.out.println(ex);
        }
    }



    private void uploadVideoFile() {

        // The result is the uploaded URL on success or an error message on failure. The video URL
        // is stored first, then uploadThumbnail runs, and that callback starts PostTask, so the
        // post carries both URLs.
        uploadTask = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    uploadedFileUrl = (String) result;
                    if (mediaType.equals("image"))
                        new PostTask().execute();
                    else
                        uploadThumbnail();

                }
                else {
                    String message = (String) result;
                    if (TextUtils.isEmpty(message))
                        message = getResources().getString(R.string.error_picture_upload);

                    SnackbarHelper.showMessage(TalentAddItemActivity.this, message);
                }
            }
        }, mediaPaths.get(0), true);
        uploadTask.execute("");
    }

    /**
     * Uploads one image and files its URL under its index. With three images finishing in the
     * order 2, 0, 1, the third callback brings the map size to 3 and starts PostTask; index 0 also
     * becomes file_url.
     */
    private void uploadImageAt(String filename, final int index) {

         uploadTask = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {

                // The progress toast appears for failures too, because it comes before the success
                // check.
                String message = "Uploaded Image " + Integer.toString(index+1)+" of "+Integer.toString(mediaPaths.size());

                Toast.makeText(TalentAddItemActivity.this, message, Toast.LENGTH_SHORT).show();
                String url = (String) result;
                if (success) {
                    if (index == 0)
                        uploadedFileUrl = url;
                    uploadedUrls.put(index, url);
                    if (uploadedUrls.size() >= mediaPaths.size())
                        new PostTask().execute();

                }
                else {
                    // A failure leaves the URLs already collected; the next share click resets
                    // uploadOk and uploads every image again, overwriting entries by index.
                    uploadOk = false;
                    if (TextUtils.isEmpty(url))
                        url = getResources().getString(R.string.error_picture_upload);

                    SnackbarHelper.showMessage(TalentAddItemActivity.this, url);
                }
            }
        }, filename, true);
        uploadTask.execute("");
    }

    /**
     * Uploads the thumbnail file. The returned URL goes into thumbnailUrl and is sent as
     * pre_file_url.
     */
    private void uploadThumbnail() {
         // thumbnailPath was set by saveVideoThumbnail when compressVideo ran in onCreate.
         uploadTask = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    thumbnailUrl = (String) result;
                    new PostTask().execute();

                }
                else {
                    String message = (String) result;
                    if (TextUtils.isEmpty(message))
                        message = getResources().getString(R.string.error_picture_upload);

                    SnackbarHelper.showMessage(TalentAddItemActivity.this, message);
                }
            }
        }, thumbnailPath, true);
        uploadTask.execute("");
    }

    private void setupLocationAutocomplete() {
        locationInput.setOnItemClickListener(placeClickListener);
        // The adapter feeds suggestions as the user types, and placeClickListener handles a pick.
        placesAdapter = new PlaceAutocompleteAdapter(this);

        locationInput.setAdapter(placesAdapter);
    }

    /**
     * Every outcome of the Facebook share dialog, including cancel and error, returns to the feed.
     */
    FacebookCallback<com.facebook.share.Sharer.Result> facebookCallback = new FacebookCallback<com.facebook.share.Sharer.Result>() {
        @Override
        public void onSuccess(final com.facebook.share.Sharer.Result result) {
            finishToFeed();
        }

        @Override
        public void onCancel() {
            finishToFeed();
        }

        @Override
        public void onError(final FacebookException error) {
            SnackbarHelper.showMessage(TalentAddItemActivity.this, error.getMessage());
            finishToFeed();
        }
    };

    /**
     * Shared end point of the post and share flows: shows the success message, returns to the
     * existing feed screen, finishes this one and resets SessionState.value.
     */
    private void finishToFeed() {
        SnackbarHelper.showMessage(TalentAddItemActivity.this, getResources().getString(R.string.success_post));


        Intent feedIntent = new Intent(TalentAddItemActivity.this, FragmentChangeActivity.class);

        feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(feedIntent);
        finish();
        SessionState.value = "";
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the label from the static tag list each time the screen comes back, so names
        // chosen on the tag screen show up without a result callback.
        String text = "";
        if (taggedPeople.size() > 0) {
            for (int i = 0; i < taggedPeople.size(); i++) {
                text += " " + taggedPeople.get(i);
            }
            tagPeopleText.setText(text);
        }
        else {
            tagPeopleText.setText(getResources().getString(R.string.tag_people));
        }
    }


    /**
     * Grid adapter over mediaPaths; getCount reads the live list, so notifyDataSetChanged after a
     * deletion is enough to refresh it.
     */
    public class SelectedImageAdapter extends BaseAdapter {
        private Context context;

        public SelectedImageAdapter(Context context) {

            this.context = context;
        }

        public int getCount() {
            return mediaPaths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView imageView;
            if (view == null)
            {
                imageView = new ImageView(context);
                // Each cell is a square one third of the screen width, so three fit across.
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                imageView.setLayoutParams(new AbsListView.LayoutParams(widthPixels / 3, widthPixels / 3));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(16, 16, 16, 16);
            } else
            {
                imageView = (ImageView) view;
            }
            File imgFile = new File(mediaPaths.get(position));
            if(imgFile.exists()){

                // Decodes at one eighth of each side on every bind, and overwrites the activity's
                // selectedBitmap as it does.
                selectedBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bitmapOptions);
                imageView.setImageBitmap(selectedBitmap);
            }
            return imageView;
        }

    }

    /**
     * Writes a small video thumbnail as a JPEG at quality 85 to the external storage root, named
     * with the current time in milliseconds, and shows it in the preview. thumbnailPath is set
     * even when no thumbnail could be made, so uploadThumbnail may then send an empty file.
     */
    private void saveVideoThumbnail() {
        File imageFile = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(imageFile);



            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(mediaPaths.get(0), MediaStore.Video.Thumbnails.MINI_KIND);
            if (bmThumbnail != null) {
                bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 85, fout);
                previewImage.setImageBitmap(bmThumbnail);
            }
            Uri contentUri = FileProvider.getUriForFile(
                    TalentAddItemActivity.this,
                    "com.torletor.firstfate.provider",
                    new File(imageFile.toString()));
            // Asks the media scanner to index the new thumbnail file through its content Uri.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            sendBroadcast(mediaScanIntent);

            fout.flush();
            fout.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException ignored) {
                }
            }
        }
        thumbnailPath = imageFile.getAbsolutePath();

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewImage.setVisibility(View.GONE);
                videoPreview.setVisibility(View.VISIBLE);

                // The player uses the intent's filePath, not the compressed output, and switches
                // back to the still preview when playback ends.
                videoPreview.setVideoPath(filePath);
                videoPreview.start();
                videoPreview.setOnCompletionListener(mp -> {
                    previewImage.setVisibility(View.VISIBLE);
                    videoPreview.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * The Pictures folder on external storage, in a subfolder named after the app.
     */
    public File getOutputDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
    }

    public String buildVideoOutputPath() {
        // The name is VID_ followed by year and month, an underscore, the day, a hyphen and hours,
        // minutes and seconds, then .mp4.
        return getOutputDirectory().getAbsolutePath() + "/VID_" +
                new SimpleDateFormat("yyyyMM_dd-HHmmss").format(new Date()) + ".mp4";
    }

    private void compressVideo() {
        // The thumbnail is made from the original file before transcoding, so the preview appears
        // at once.
        saveVideoThumbnail();

        isCompressing = true;
        final String outputPath = buildVideoOutputPath();
        final com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder strategyBuilder = new com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder();
        // Resizers run in order: the frame is first halved, then held within a 1080 limit; a
        // 1920x1080 source becomes 960x540, already inside the limit.
        strategyBuilder.addResizer(new com.otaliastudios.transcoder.resize.FractionResizer(0.5f));
        strategyBuilder.addResizer(new com.otaliastudios.transcoder.resize.AtMostResizer(1080));
        final com.otaliastudios.transcoder.strategy.DefaultVideoStrategy compressConfig = strategyBuilder.build();

        final com.otaliastudios.transcoder.TranscoderOptions.Builder compressBuilder = com.otaliastudios.transcoder.Transcoder.into(outputPath);
        compressBuilder.addDataSource(mediaPaths.get(0));
        compressBuilder.setVideoTrackStrategy(compressConfig);
        compressBuilder.setListener(new com.otaliastudios.transcoder.TranscoderListener() {

            @Override
            public void onTranscodeProgress(double percent) {

            }

            @Override
            public void onTranscodeCompleted(int successCode) {
                // Only a successful transcode swaps in the compressed file; on failure or cancel
                // mediaPaths still holds the original, which the upload then sends.
                if (successCode == com.otaliastudios.transcoder.Transcoder.SUCCESS_TRANSCODED) {
                    Log.d("completed", "video compressed");
                    mediaPaths.clear();
                    mediaPaths.add(outputPath);
                }
                isCompressing = false;
            }

            @Override
            public void onTranscodeFailed(Throwable exception) {
                isCompressing = false;
            }

            @Override
            public void onTranscodeCanceled() {
                isCompressing = false;
            }
        });
        compressTask = compressBuilder.transcode();
    }

    private void copyMessage() {
        // Shown when Facebook or Instagram sharing is switched on and when the copy text is
        // tapped.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        String caption = captionInput.getText().toString();
                        ClipData clip = ClipData.newPlainText("message", caption);
                        clipboardManager.setPrimaryClip(clip);
                        copiedFlag = true;
                        SnackbarHelper.showMessage(TalentAddItemActivity.this, "Copied");

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        copiedFlag = false;
                        break;
                }
            }
        };
        // Once the user agrees, later calls copy without asking. Answering no keeps the prompt for
        // next time. The clipboard gets the caption as typed.
        if (!copiedFlag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TalentAddItemActivity.this);
            builder.setMessage("Do you wish to copy your message so that you can just paste it on other social apps while sharing?").setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
        }
        else {
            String caption = captionInput.getText().toString();
            ClipData clip = ClipData.newPlainText("message", caption);
            clipboardManager.setPrimaryClip(clip);
            copiedFlag = true;
            SnackbarHelper.showMessage(TalentAddItemActivity.this, "Copied");
        }
    }

    /**
     * Sent only for an existing portfolio; the reply is handled in onResponse.
     */
    private void loadPortfolioInfo() {
        try {
            // requestJson is the shared BaseActivity request; onResponse checks its method to know
            // which reply arrived.
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_portfolio_info");

            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("portfolio_id", portfolioId);

            sendRequest();



        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPlacePicker() {
        // Places is initialized once per process, on the first picker open.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), PrefKeys.placesApiKey);
        }

        // These are the fields onActivityResult reads; a field not requested here would come back
        // empty on the returned Place.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,
                Place.Field.LAT_LNG);

        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(TalentAddItemActivity.this);
        startActivityForResult(intent, placeRequestCode);
    }

    @Override
    public void onResponse() {
            super.onResponse();

        try {
            // The method is read back from requestJson, which addNewLocation also overwrites, so
            // the branch follows whichever request was built last.
            if (requestJson.get("method").toString().equals("get_portfolio_info")) {
                if (responseJson.get("result").toString().equals("OK")) {
                    JSONObject info = responseJson.getJSONObject("portfolio_info");
                    if (info != null) {
                        GlideHelper.with(TalentAddItemActivity.this).load(info.getString("filename")).into(portfolioImage);
                        // The stored title is escaped text with <br> for line breaks, so it is
                        // unescaped and the breaks turned into newlines before display.
                        portfolioTitleView.setText(StringEscapeUtils.unescapeJava(info.getString("title")).replaceAll("<br>", "\n"));
                    } else {
                        showAlert(responseJson.getString("message"));

                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(TalentAddItemActivity.this, getString(R.string.network_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == placeRequestCode) {

            if (resultCode == RESULT_OK) {
                // A picked place supplies the id, name, address and coordinates, and
                // addNewLocation then sends them to the server.
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeId = place.getId();

                placeName = place.getName();

                placeAddress = place.getAddress();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                // With an empty name only the address is shown, avoiding a leading ", ".
                if (!placeName.equals("")) {
                    locationInput.setText(placeName + ", " + placeAddress);
                } else {
                    locationInput.setText(placeAddress);
                }
                addNewLocation();

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                String statusMsg = Autocomplete.getStatusFromIntent(data).getStatusMessage();
                SnackbarHelper.showMessage(TalentAddItemActivity.this, TextUtils.isEmpty(statusMsg) ? "Could not select a place" : statusMsg);
            }
        }
        else if (requestCode == instagramRequestCode) {
            // Any return from Instagram, whatever the result code, ends the flow at the feed.
            finishToFeed();
        }
        else if (resultCode == RESULT_OK && requestCode == twitterRequestCode) {

            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();

                final String oauthVerifier = (String) bundle.get("oauth_verifier");
                if (oauthVerifier != null) {

                    // The verifier is exchanged for an access token off the main thread; the
                    // token, secret and flag are written there, while the colours below change at
                    // once, before the exchange finishes.
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                twitter4j.auth.AccessToken accessToken = twitterClient.getOAuthAccessToken(oauthVerifier);
                                accessToken.getToken();
                                SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString("twitter_token", accessToken.getToken());
                                editor.putString("twitter_secret", accessToken.getTokenSecret());
                                editor.putBoolean("is_login_twitter", true);
                                editor.commit();
                            } catch (TwitterException te) {

                                te.printStackTrace();
                            }

                        }
                    }).start();

                    ImageView imageTwitter = (ImageView) findViewById(R.id.image_twitter);
                    TextView textTwitter = (TextView) findViewById(R.id.text_twitter);
                    textTwitter.setTextColor(0xff0280CA);
                    imageTwitter.setColorFilter(0xff0280CA);
                }
            }
        }

        else {
            // Every other result, including the Facebook share dialog's, goes to the callback
            // manager, which delivers it to facebookCallback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registers the picked place with the server through the shared request; its reply reaches
     * onResponse, which handles only get_portfolio_info. Exceptions while building the request are
     * dropped.
     */
    public void addNewLocation() {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "add_new_location");

            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("placeid", placeId);
            requestJson.put("place_name", placeName);
            requestJson.put("address", placeAddress);
            requestJson.put("latitude", latitude);
            requestJson.put("longitude", longitude);

            sendRequest();



        }
        catch (Exception e) {

        }
    }
}
