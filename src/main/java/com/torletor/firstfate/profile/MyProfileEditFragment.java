/*
 * Shows the member's profile as an editable form, saves the edited fields back through ApiClient,
 * and lets the member replace the profile picture, the cover picture or the profile video. Each
 * server call runs in an inner AsyncTask: doInBackground calls one of the fetch or save methods,
 * and onPostExecute parses the JSON reply on the UI thread and checks its "result" field for "OK"
 * or "ERR". Loading starts in onActivityCreated with ProfileLoadTask, whose reply feeds
 * bindProfile; bindProfile fills the fields, wires the click listeners and starts the country
 * request. Picture changes pass through onActivityResult in stages keyed by request code: capture
 * or pick, crop with UCrop, edit in PhotoActivity, upload with ImageUploadTask, then record the
 * URL with ImageSaveTask. A recorded video is uploaded, then a thumbnail of it, then VideoSaveTask
 * records both; the stages hand data on through instance fields and through the SharedPreferences
 * file named by the app_name string.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model2.UserProfile;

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

/**
 * Requests that act on the member read its key from the SharedPreferences file named by the
 * app_name string. All tasks except the country and city lookups toggle FragmentSwitcher's static
 * contentView and loadingView, so those views must exist before such a task runs.
 */
public class MyProfileEditFragment extends Fragment {
    /**
     * Absolute path of the file the camera writes to. It is set in launchCamera and read when
     * result 500 or 800 arrives, either to crop the photo or to delete the file when the capture
     * did not succeed.
     */
    String cameraFilePath;
    /**
     * Query passed to searchCities. Empty selects the choose-a-city dialog in CityLoadTask, while
     * a non-empty query only matches the typed city against the results; both shown callers pass
     * an empty string.
     */
    String cityQuery;
    EditText cityEdit;
    ArrayAdapter<String> countryAdapter;
    Spinner countrySpinner;
    EditText emailEdit;
    RelativeLayout editButtonLayout;
    RelativeLayout editBackLayout;
    RelativeLayout photoLayout;
    RelativeLayout photoBackLayout;
    RelativeLayout badgeBackLayout;
    RelativeLayout badgeLayout;
    RelativeLayout cityRightLayout;
    EditText firstNameEdit;
    TextView followerButton;
    TextView followingButton;
    LinearLayout bodyLayout;
    LinearLayout editSectionLayout;
    EmojiEditText aboutEdit;
    ImageView profileImage;
    TextView photoButton;
    TextView followerCountText;
    TextView followingCountText;
    TextView photoCountText;
    TextView scoreText;
    TextView altText;
    TextView usernameText;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    Uri imageUri;
    EditText lastNameEdit;
    MultiAutoCompleteTextView hobbiesEdit;
    EditText relationEdit;
    EditText sportEdit;
    EditText historyEdit;
    EditText birthEdit;
    EditText schoolEdit;
    RelativeLayout videoProgressLayout;
    VideoView videoView;
    /**
     * Content Uri from createMediaUri(2) that the recorder writes the video to. Request 30
     * resolves it to a file path for playback, for the upload and for the thumbnail.
     */
    private Uri videoOutputUri;
    /**
     * Server URL of the uploaded video, set by the upload callback under request 30 and sent by
     * saveVideo as user_video.
     */
    String uploadedVideoUrl;
    /**
     * Server URL from the last image upload. saveImage sends it as user_image or
     * user_background_image depending on the target, and ImageSaveTask stores it in preferences
     * when the target is the profile image.
     */
    String uploadedImageUrl;
    /**
     * Path of the file UCrop writes the cropped image to, created in cropPicture. The 700 and 1000
     * results read it, and it is cleared after an upload starts.
     */
    String tempImagePath;
    /**
     * Path of the JPEG thumbnail cut from the recorded video, which uploadThumbnail sends.
     */
    String thumbnailPath;
    /**
     * Server URL of the uploaded thumbnail, sent by saveVideo as user_pre_video and stored under
     * previewUrlPref.
     */
    String previewVideoUrl;
    /**
     * Path handed to ImageUploadTask. It is reset to an empty string right after the task starts;
     * the task keeps the reference it was given, so the reset does not change what is uploaded.
     */
    String pendingImagePath;
    public InputMethodManager inputMethodManager;
    /**
     * Text after the last comma in hobbiesEdit, which fetchInterests sends as search_key.
     */
    String searchKey;
    /**
     * Path of the picked or captured image that cropPicture feeds to UCrop. It starts empty, and
     * cropPicture does nothing until a source has been chosen.
     */
    String selectedMediaPath = "";
    /**
     * Picture targeted by the last click, 1 for the profile image and 2 for the cover.
     * onRequestPermissionsResult reads it because the permission callback carries no target of its
     * own.
     */
    int pictureTarget;
    /**
     * Target stored by cropPicture, 1 for profile and 2 for cover. It is read when PhotoActivity
     * returns under request 1100 to choose the view to update and the save target.
     */
    int pictureMode = 1;
    ImageButton userVideoButton;
    RelativeLayout videoButton;
    RelativeLayout imageLayout;
    RelativeLayout videoLayout;
    String selectedCity;
    String selectedCountry;
    String selectedCountryCode;
    ImageView backImage;
    ImageView profileImageButton;
    ImageView coverImage;
    /**
     * Parallel lists: index i of countryCodes is the code of the country at index i of
     * countryNames, so one spinner position selects both.
     */
    ArrayList<String> countryCodes = new ArrayList<>();
    ArrayList<String> countryNames = new ArrayList<>();
    /**
     * City names from the last fetchCities. searchCities clears them before each request.
     */
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Suggestions for the hobby field, rebuilt from each interest_list reply.
     */
    ArrayList<String> interestList = new ArrayList<>();
    /**
     * Scratch list that saveProfile uses to rebuild the hobby string before sending it.
     */
    ArrayList<String> hobbyList = new ArrayList<>();
    /**
     * Runtime permissions checked before the photo options dialog opens. ensurePermissions
     * requests only those not yet granted.
     */
    String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * Loads the country list off the UI thread and builds the spinner once the server answers OK.
     */
    class CountryLoadTask extends AsyncTask<Void, Void, String> {

        CountryLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            // fetchCountries fills countryCodes and countryNames as a side effect and returns only
            // the result string.
            return MyProfileEditFragment.this.fetchCountries();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // result is null when the request or parsing failed, and the NullPointerException
                // that follows is caught below. A null selectedCountry inside setupCountrySpinner
                // ends in the same catch.
                if (result.equalsIgnoreCase("OK")) {
                    // setupCountrySpinner reads selectedCountry, which bindProfile assigns before
                    // it calls loadCountries.
                    MyProfileEditFragment.this.setupCountrySpinner();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs fetchCities for the typed city. Depending on cityQuery, it then either matches the
     * typed text against the results or offers the results in a dialog.
     */
    class CityLoadTask extends AsyncTask<Void, Void, String> {

        CityLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return MyProfileEditFragment.this.fetchCities();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result from a failed lookup throws here, and the catch below takes it, so
                // no dialog appears.
                if (result.equalsIgnoreCase("OK")) {
                    if (!TextUtils.isEmpty(MyProfileEditFragment.this.cityQuery)) {
                        for (int i = 0; i < MyProfileEditFragment.this.cityNames.size(); i++) {
                            // With a query set, selectedCity takes the typed text only when a
                            // result equals it ignoring case. For example, typed "rome" against a
                            // result "Rome" sets selectedCity to "rome", exactly as typed.
                            if (MyProfileEditFragment.this.cityEdit.getText().toString().equalsIgnoreCase(MyProfileEditFragment.this.cityNames.get(i))) {
                                MyProfileEditFragment.this.selectedCity = MyProfileEditFragment.this.cityEdit.getText().toString();
                            }
                        }
                        // After matching, the network check only decides whether an error message
                        // is shown; both paths return without a dialog.
                        if (!TextUtils.isEmpty(MyProfileEditFragment.this.selectedCity) && !BaseActivity.isNetworkAvailable(MyProfileEditFragment.this.getActivity().getApplicationContext())) {
                            BaseActivity.showNetworkError(MyProfileEditFragment.this.getActivity());
                            return;
                        }
                        return;
                    }
                    // Without a query, the results are listed in a single-choice dialog titled
                    // with the app icon.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileEditFragment.this.getActivity());
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle("Please choose a city.");
                    final ArrayAdapter arrayAdapter = new ArrayAdapter<>(MyProfileEditFragment.this.getActivity(), android.R.layout.select_dialog_singlechoice);
                    for (int i = 0; i < MyProfileEditFragment.this.cityNames.size(); i++) {
                        arrayAdapter.add(MyProfileEditFragment.this.cityNames.get(i));
                    }
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The choice is written into cityEdit, and saveProfile sends that
                            // field's text as city; selectedCity is updated alongside it.
                            MyProfileEditFragment.this.cityEdit.setText((CharSequence) arrayAdapter.getItem(which));
                            MyProfileEditFragment.this.selectedCity = (String) arrayAdapter.getItem(which);
                        }
                    });
                    builder.show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the member's profile and hands the memberInfo object to bindProfile. The Integer
     * argument is passed through to fetchMyProfileJson.
     */
    class ProfileLoadTask extends AsyncTask<Integer, Void, String> {
        ProfileLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The body and the content are hidden while loading, so a half-filled form is not
            // shown; onPostExecute makes them visible again.
            MyProfileEditFragment.this.bodyLayout.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... numArr) {
            return MyProfileEditFragment.this.fetchMyProfileJson(numArr[0].intValue());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Views are restored before parsing, so a
            // failed response still leaves the screen usable.
            MyProfileEditFragment.this.bodyLayout.setVisibility(View.VISIBLE);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            try {
                // A failed request gives "{}", and getString("result") on it throws JSONException.
                // That is caught, and a message is shown to the user.
                JSONObject jSONObject = new JSONObject(result);
                if (jSONObject.getString("result").equalsIgnoreCase("OK")) {
                    // bindProfile installs the listeners and starts the country request, so these
                    // are set up only after a reply whose result is OK.
                    MyProfileEditFragment.this.bindProfile(new UserProfile(jSONObject.getJSONObject("memberInfo")));
                } else if (jSONObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), "Could not load your profile. Please try again.");
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Fetches interest suggestions for searchKey. It runs after every edit of the hobby field.
     */
    class InterestLoadTask extends AsyncTask<Void, Void, String> {
        InterestLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each change in the hobby field hides the content behind the loader until this reply
            // arrives.
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return MyProfileEditFragment.this.fetchInterests();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            try {
                JSONObject jSONObject = new JSONObject(result);
                if (jSONObject.getString("result").equalsIgnoreCase("OK")) {
                    if (MyProfileEditFragment.this.interestList.size() > 0) {
                        // The old suggestions are dropped so the list holds only matches for the
                        // current key.
                        MyProfileEditFragment.this.interestList.clear();
                    }
                    JSONArray interests = jSONObject.getJSONArray("interest_list");
                    for (int i = 0; i < interests.length(); i++) {
                        // Each array element is parsed again from its string form before its
                        // interest field is read.
                        JSONObject interest = new JSONObject(interests.get(i).toString());
                        MyProfileEditFragment.this.interestList.add(interest.getString("interest"));
                    }
                    if (MyProfileEditFragment.this.interestList.size() > 0) {
                        // A new adapter and the comma tokenizer are set only when at least one
                        // suggestion came back. CommaTokenizer makes completion apply to the text
                        // after the last comma, which is the same part that searchKey is cut to.
                        ArrayAdapter arrayAdapter = new ArrayAdapter<>(MyProfileEditFragment.this.getActivity(), android.R.layout.simple_dropdown_item_1line, MyProfileEditFragment.this.interestList);
                        MyProfileEditFragment.this.hobbiesEdit.setAdapter(arrayAdapter);
                        MyProfileEditFragment.this.hobbiesEdit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                        MyProfileEditFragment.this.hobbiesEdit.setTextColor(Color.BLACK);
                    }
                } else if (jSONObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited fields through saveProfile. On OK it flushes the app's HTTP cache and
     * writes each field's current text back into it.
     */
    class ProfileSaveTask extends AsyncTask<Void, Void, String> {
        ProfileSaveTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProfileEditFragment.this.bodyLayout.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return MyProfileEditFragment.this.saveProfile();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MyProfileEditFragment.this.bodyLayout.setVisibility(View.VISIBLE);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            try {
                JSONObject jSONObject = new JSONObject(result);
                if (jSONObject.getString("result").equalsIgnoreCase("OK")) {
                    // MyApp.httpCache.flush declares IOException, which the last catch below takes
                    // without any message.
                    MyApp.httpCache.flush();
                    MyProfileEditFragment.this.schoolEdit.setText(MyProfileEditFragment.this.schoolEdit.getText().toString());
                    MyProfileEditFragment.this.birthEdit.setText(MyProfileEditFragment.this.birthEdit.getText().toString());
                    MyProfileEditFragment.this.historyEdit.setText(MyProfileEditFragment.this.historyEdit.getText().toString());
                    MyProfileEditFragment.this.sportEdit.setText(MyProfileEditFragment.this.sportEdit.getText().toString());
                    // about_me was sent escaped with escapeJava. The field already holds the
                    // text the user sees.
                    MyProfileEditFragment.this.aboutEdit.setText(MyProfileEditFragment.this.aboutEdit.getText().toString());
                    MyProfileEditFragment.this.relationEdit.setText(MyProfileEditFragment.this.relationEdit.getText().toString());
                    // Rewriting hobbiesEdit fires its TextWatcher, which starts another
                    // InterestLoadTask.
                    MyProfileEditFragment.this.hobbiesEdit.setText(MyProfileEditFragment.this.hobbiesEdit.getText().toString());
                } else if (jSONObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Records an uploaded image URL on the profile through saveImage. The Integer argument is the
     * target, 1 for the profile image and 2 for the cover.
     */
    class ImageSaveTask extends AsyncTask<Integer, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * UI thread.
         */
        int target;

        ImageSaveTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... numArr) {
            this.target = numArr[0].intValue();
            return MyProfileEditFragment.this.saveImage(this.target);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            try {
                JSONObject jSONObject = new JSONObject(result);
                if (jSONObject.getString("result").equalsIgnoreCase("OK")) {
                    // These keys record that the profile shows an image
                    // rather than a video; a cover (target 2) leaves them as they are.
                    if (this.target == 1) {
                        SharedPreferences.Editor edit = MyProfileEditFragment.this.getActivity().getSharedPreferences(MyProfileEditFragment.this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                        edit.putString(PrefKeys.isVideoPref, "0");
                        edit.putString(PrefKeys.videoUrlPref, "");
                        edit.putString(PrefKeys.imageUrlPref, MyProfileEditFragment.this.uploadedImageUrl);
                        edit.commit();
                    }
                    // The toast appears for both targets; only the preferences step depends on the
                    // target.
                    Toast.makeText(MyProfileEditFragment.this.getActivity(), "Image Upload Successful!", Toast.LENGTH_LONG).show();
                } else if (jSONObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Records the uploaded video and its thumbnail URL on the profile, then stores the video state
     * in preferences.
     */
    class VideoSaveTask extends AsyncTask<Void, Void, String> {
        VideoSaveTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return MyProfileEditFragment.this.saveVideo();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            try {
                JSONObject jSONObject = new JSONObject(result);
                if (jSONObject.getString("result").equalsIgnoreCase("OK")) {
                    // On OK the preferences switch to video mode: imageUrlPref is emptied and the
                    // video and preview URLs are stored. This mirrors what ImageSaveTask does for
                    // a profile image.
                    SharedPreferences.Editor edit = MyProfileEditFragment.this.getActivity().getSharedPreferences(MyProfileEditFragment.this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                    edit.putString(PrefKeys.isVideoPref, "1");
                    edit.putString(PrefKeys.videoUrlPref, MyProfileEditFragment.this.uploadedVideoUrl);
                    edit.putString(PrefKeys.imageUrlPref, "");
                    edit.putString(PrefKeys.previewUrlPref, MyProfileEditFragment.this.previewVideoUrl);
                    edit.commit();
                    Toast.makeText(MyProfileEditFragment.this.getActivity(), "Video Upload Successful!", Toast.LENGTH_LONG).show();
                } else if (jSONObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), jSONObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only inflates the layout. The views are looked up in onActivityCreated, by which time
     * getView() returns the inflated tree.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.lay_myprofile_edit, viewGroup, false);
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The image loader and the input method manager are set first because bindProfile and
        // hideKeyboard use them.
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        MyApp myApp = (MyApp) getActivity().getApplication();
        this.editBackLayout = (RelativeLayout) getView().findViewById(R.id.my_edit_back);
        this.badgeBackLayout = (RelativeLayout) getView().findViewById(R.id.my_badge_back);
        this.editButtonLayout = (RelativeLayout) getView().findViewById(R.id.my_edit);
        this.badgeLayout = (RelativeLayout) getView().findViewById(R.id.my_badge);
        this.photoLayout = (RelativeLayout) getView().findViewById(R.id.my_photo);
        this.photoBackLayout = (RelativeLayout) getView().findViewById(R.id.my_photo_back);
        this.profileImage = (ImageView) getView().findViewById(R.id.profile_img);
        this.photoCountText = (TextView) getView().findViewById(R.id.photo_number);
        this.followerCountText = (TextView) getView().findViewById(R.id.follower_number);
        this.followingCountText = (TextView) getView().findViewById(R.id.following_number);
        this.scoreText = (TextView) getView().findViewById(R.id.text_score);
        this.scoreText.setSelected(true);
        this.altText = (TextView) getView().findViewById(R.id.text_alt);
        this.usernameText = (TextView) getView().findViewById(R.id.text_username);
        this.backImage = (ImageView) getView().findViewById(R.id.img_back);
        this.profileImageButton = (ImageView) getView().findViewById(R.id.img_profile);
        this.coverImage = (ImageView) getView().findViewById(R.id.profileCover);
        this.bodyLayout = (LinearLayout) getView().findViewById(R.id.lay_body);
        this.editSectionLayout = (LinearLayout) getView().findViewById(R.id.lay_edit);
        this.firstNameEdit = (EditText) getView().findViewById(R.id.edittext_firstname);
        this.lastNameEdit = (EditText) getView().findViewById(R.id.edittext_lastname);
        this.emailEdit = (EditText) getView().findViewById(R.id.edittext_email);
        this.cityEdit = (EditText) getView().findViewById(R.id.edittext_city);
        this.cityRightLayout = (RelativeLayout) getView().findViewById(R.id.lay_city_right);
        this.countrySpinner = (Spinner) getView().findViewById(R.id.spinner_country);
        // Pressing the keyboard's search action in the city field, or tapping the area to its
        // right, closes the keyboard and runs searchCities with no query, which leads to the
        // results dialog.
        this.cityEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MyProfileEditFragment.this.hideKeyboards();
                    MyProfileEditFragment.this.searchCities("");
                    return true;
                }
                return false;
            }
        });
        this.cityRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileEditFragment.this.searchCities("");
            }
        });
        this.schoolEdit = (EditText) getView().findViewById(R.id.edittext_school);
        this.birthEdit = (EditText) getView().findViewById(R.id.edittext_birth);
        this.historyEdit = (EditText) getView().findViewById(R.id.edittext_history);
        this.sportEdit = (EditText) getView().findViewById(R.id.edittext_sport);
        this.aboutEdit = (EmojiEditText) getView().findViewById(R.id.edittext_me);
        this.relationEdit = (EditText) getView().findViewById(R.id.edittext_relation);
        this.hobbiesEdit = (MultiAutoCompleteTextView) getView().findViewById(R.id.edittext_hobby);
        this.followerButton = (TextView) getView().findViewById(R.id.text_follower);
        this.followingButton = (TextView) getView().findViewById(R.id.text_following);
        this.photoButton = (TextView) getView().findViewById(R.id.text_photo);
        this.videoLayout = (RelativeLayout) getView().findViewById(R.id.lay_body_videoview);
        this.imageLayout = (RelativeLayout) getView().findViewById(R.id.lay_body_imageview);
        this.videoProgressLayout = (RelativeLayout) getView().findViewById(R.id.lay_progress_video);
        this.videoView = (VideoView) getView().findViewById(R.id.videoview_profile);
        this.userVideoButton = (ImageButton) getView().findViewById(R.id.lay_user_video_btn);
        this.videoButton = (RelativeLayout) getView().findViewById(R.id.lay_videobtn);
        // The profile request starts last, after every view field has been bound, because
        // bindProfile writes to those fields. The argument 0 goes to fetchMyProfileJson.
        new ProfileLoadTask().execute(0);
    }

    /**
     * Asks the input method to hide the keyboard for each of the eleven edit fields, so whichever
     * field has focus loses the keyboard before navigation or a request.
     */
    private void hideKeyboards() {
        hideKeyboard(this.firstNameEdit);
        hideKeyboard(this.lastNameEdit);
        hideKeyboard(this.emailEdit);
        hideKeyboard(this.cityEdit);
        hideKeyboard(this.hobbiesEdit);
        hideKeyboard(this.schoolEdit);
        hideKeyboard(this.birthEdit);
        hideKeyboard(this.aboutEdit);
        hideKeyboard(this.relationEdit);
        hideKeyboard(this.historyEdit);
        hideKeyboard(this.sportEdit);
    }

    /**
     * Fills the spinner from countryNames and selects the member's country. selectedCountry must
     * be non-null here, since toLowerCase is called on it.
     */
    private void setupCountrySpinner() {
        this.countryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, this.countryNames);
        this.countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.countrySpinner.setAdapter(this.countryAdapter);
        this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner positions equal list indices, so the same position reads both the name
                // and the code; fetchCities sends this code.
                MyProfileEditFragment.this.selectedCountry = MyProfileEditFragment.this.countryNames.get(position);
                MyProfileEditFragment.this.selectedCountryCode = MyProfileEditFragment.this.countryCodes.get(position);
            }
        });
        // Matching ignores case and falls back to position 0. For example, names [France, Germany]
        // with selectedCountry "germany" give 1, and "Spain" gives 0.
        int selection = 0;
        for (int i = 0; i < this.countryNames.size(); i++) {
            String lowerCase = this.countryNames.get(i).toLowerCase();
            if (this.selectedCountry.toLowerCase().equals(lowerCase)) {
                selection = i;
                break;
            }
        }
        this.countrySpinner.setSelection(selection);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Copies a parsed profile into the header and the form, chooses the video or the image area,
     * installs the click and text listeners, and starts the country request. It runs for each
     * successful ProfileLoadTask.
     */
    public void bindProfile(UserProfile userProfile) {
        // -1381654 is 0xFFEAEAEA, a light grey.
        this.editBackLayout.setBackgroundColor(Color.WHITE);
        this.badgeBackLayout.setBackgroundColor(-1381654);
        this.photoBackLayout.setBackgroundColor(-1381654);
        // A video profile shows the video area with a play button, and nothing plays until the
        // member taps it.
        if (userProfile.getVideo()) {
            this.videoLayout.setVisibility(View.VISIBLE);
            this.imageLayout.setVisibility(View.GONE);
            this.userVideoButton.setVisibility(View.VISIBLE);
            this.videoProgressLayout.setVisibility(View.GONE);
            // The play button and videoButton share the same toggle. A tap while playing stops
            // playback and shows the button again; otherwise the tap loads the URL, shows the
            // progress area until the player is prepared, and then starts playback.
            this.userVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyProfileEditFragment.this.userVideoButton.setVisibility(View.GONE);
                    if (MyProfileEditFragment.this.videoView.isPlaying()) {
                        MyProfileEditFragment.this.videoView.stopPlayback();
                        MyProfileEditFragment.this.userVideoButton.setVisibility(View.VISIBLE);
                        MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.GONE);
                        return;
                    }
                    MyProfileEditFragment.this.videoView.setVideoURI(Uri.parse(userProfile.getVideoUrl()));
                    MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.VISIBLE);
                    MyProfileEditFragment.this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.GONE);
                            MyProfileEditFragment.this.videoView.requestFocus();
                            MyProfileEditFragment.this.videoView.start();
                        }
                    });
                    // On completion the video is started again, so it loops, and the play button
                    // reappears over it.
                    MyProfileEditFragment.this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            MyProfileEditFragment.this.videoView.start();
                            MyProfileEditFragment.this.userVideoButton.setVisibility(View.VISIBLE);
                            MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });
            this.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyProfileEditFragment.this.userVideoButton.setVisibility(View.GONE);
                    if (MyProfileEditFragment.this.videoView.isPlaying()) {
                        MyProfileEditFragment.this.videoView.stopPlayback();
                        MyProfileEditFragment.this.userVideoButton.setVisibility(View.VISIBLE);
                        MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.GONE);
                        return;
                    }
                    MyProfileEditFragment.this.videoView.setVideoURI(Uri.parse(userProfile.getVideoUrl()));
                    MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.VISIBLE);
                    MyProfileEditFragment.this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.GONE);
                            MyProfileEditFragment.this.videoView.requestFocus();
                            MyProfileEditFragment.this.videoView.start();
                        }
                    });
                    MyProfileEditFragment.this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            MyProfileEditFragment.this.videoView.start();
                            MyProfileEditFragment.this.userVideoButton.setVisibility(View.VISIBLE);
                            MyProfileEditFragment.this.videoProgressLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            this.videoProgressLayout.setVisibility(View.GONE);
            this.videoLayout.setVisibility(View.GONE);
            this.imageLayout.setVisibility(View.VISIBLE);
        }
        // Several header items open MyProfileFragment, and the static currentTab set just before
        // the call decides the tab: 0 from the photo items, 1 from the follower items, 2 from the
        // following items.
        this.photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 0;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        // The edit button only closes the keyboard; saving is bound to editSectionLayout further
        // down.
        this.editButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
            }
        });
        this.badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                FragmentSwitcher.startFragment(new MyProfileFragment2(), MyProfileEditFragment.this.getActivity());
            }
        });
        // An empty image URL falls back to the bundled default photo, while an empty cover URL
        // leaves the cover image untouched.
        if (!TextUtils.isEmpty(userProfile.getUserImage())) {
            this.imageLoader.displayImage(userProfile.getUserImage(), this.profileImage);
        } else {
            this.profileImage.setImageResource(R.drawable.profile_default_photo);
        }
        if (!TextUtils.isEmpty(userProfile.getBackgroundImage())) {
            this.imageLoader.displayImage(userProfile.getBackgroundImage(), this.coverImage);
        }
        this.usernameText.setText(userProfile.getUserName());
        this.photoCountText.setText(Integer.toString(userProfile.getPostCount()));
        this.followerCountText.setText(Integer.toString(userProfile.getFollowCount()));
        this.followingCountText.setText(Integer.toString(userProfile.getFollowingCount()));
        this.scoreText.setText(Integer.toString(userProfile.getReputationScore()));
        this.altText.setText("@" + userProfile.getUserName());
        this.firstNameEdit.setText(userProfile.getFirstName());
        this.lastNameEdit.setText(userProfile.getLastName());
        this.emailEdit.setText(userProfile.getEmail());
        this.cityEdit.setText(userProfile.getCity());
        this.selectedCountry = userProfile.getCountry();
        this.schoolEdit.setText(userProfile.getSchool());
        this.birthEdit.setText(userProfile.getBirthday());
        this.historyEdit.setText(userProfile.getWorkHistory());
        this.sportEdit.setText(userProfile.getFavouriteSport());
        // about_me arrives escaped. unescapeJava turns, for example, the two characters backslash
        // and n into a newline, and each literal <br> also becomes a newline.
        this.aboutEdit.setText(StringEscapeUtils.unescapeJava(userProfile.getAboutMe()).replaceAll("<br>", "\n"));
        this.relationEdit.setText(userProfile.getRelationshipStatus());
        this.hobbiesEdit.setText(userProfile.getHobbies());
        // loadCountries runs after selectedCountry is assigned above, because setupCountrySpinner
        // reads it when the list arrives.
        loadCountries();
        // The watcher is added after the fields are filled, so setting the hobby text above does
        // not start a suggestion request.
        this.hobbiesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                MyProfileEditFragment.this.searchKey = MyProfileEditFragment.this.hobbiesEdit.getText().toString();
                // Only the text after the last comma is used as the search key
                if (MyProfileEditFragment.this.searchKey.contains(",")) {
                    // Worked example: "golf, chess, ru" becomes "chess, ru" and then "ru", so only
                    // "ru" is sent as the key.
                    while (MyProfileEditFragment.this.searchKey.contains(",")) {
                        int indexOf = MyProfileEditFragment.this.searchKey.indexOf(",");
                        if (indexOf < MyProfileEditFragment.this.hobbiesEdit.getText().toString().length()) {
                            MyProfileEditFragment.this.searchKey = MyProfileEditFragment.this.searchKey.substring(indexOf + 1).trim();
                        }
                    }
                }
                // A request is sent for every change, including deletions, with no delay between
                // keystrokes.
                new InterestLoadTask().execute(new Void[0]);
            }
        });
        // Tapping the edit section is the save action: it hides the keyboard and posts all the
        // form fields.
        this.editSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                new ProfileSaveTask().execute(new Void[0]);
            }
        });
        this.followerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 1;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        this.followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 2;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        this.photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 0;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        this.photoCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 0;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        this.followerCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 1;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        this.followingCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.hideKeyboards();
                MyProfileFragment.currentTab = 2;
                FragmentSwitcher.startFragment(new MyProfileFragment(), MyProfileEditFragment.this.getActivity());
            }
        });
        // Both picture buttons set pictureTarget before the permission check, so the permission
        // callback can reopen the dialog for the same target. Below API 23 there are no runtime
        // permissions to ask for, so the dialog opens at once.
        this.profileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.pictureTarget = 1;
                if (Build.VERSION.SDK_INT >= 23) {
                    MyProfileEditFragment.this.ensurePermissions(1);
                } else {
                    MyProfileEditFragment.this.showPhotoOptions(1);
                }
            }
        });
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyProfileEditFragment.this.pictureTarget = 2;
                if (Build.VERSION.SDK_INT >= 23) {
                    MyProfileEditFragment.this.ensurePermissions(2);
                } else {
                    MyProfileEditFragment.this.showPhotoOptions(2);
                }
            }
        });
    }

    /**
     * Requests get_country and appends each entry's country_code and country_name to the parallel
     * lists. The returned string is the reply's result field, or null when the request or parsing
     * fails before that field is read.
     */
    @TargetApi(19)
    private String fetchCountries() {
        String result = null;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("method", "get_country");
            JSONObject response = new JSONObject(ApiClient.sendRequest(jSONObject).trim());
            try {
                if (response.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray countries = new JSONArray(response.getString("country_list"));
                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject entry = countries.getJSONObject(i);
                        this.countryCodes.add(entry.getString("country_code"));
                        this.countryNames.add(entry.getString("country_name"));
                    }
                }
                // result is read after the loop, so an exception inside the loop leaves it null,
                // and onPostExecute then builds no spinner.
                result = response.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return result;
    }

    /**
     * Requests get_city_list with the selected country code and the city field's text as key, and
     * appends each entry's city to cityNames. It returns the result string, or null on failure as
     * fetchCountries does.
     */
    @TargetApi(19)
    private String fetchCities() {
        String result = null;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("method", "get_city_list");
            jSONObject.put("country_code", this.selectedCountryCode);
            jSONObject.put("key", this.cityEdit.getText().toString());
            JSONObject response = new JSONObject(ApiClient.sendRequest(jSONObject).trim());
            try {
                if (response.getString("result").equalsIgnoreCase("OK")) {
                    // City entries are read from the country_list key of this reply, each under
                    // the key city.
                    JSONArray cities = new JSONArray(response.getString("country_list"));
                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject entry = cities.getJSONObject(i);
                        this.cityNames.add(entry.getString("city"));
                    }
                }
                result = response.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return result;
    }

    /**
     * Sends get_my_profile with the stored member key and returns the reply as a string, or "{}"
     * when anything fails.
     */
    public String fetchMyProfileJson(int i) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            // A missing member key is sent as an empty string, the default given to getString.
            jSONObject2 = new JSONObject(ApiClient.sendRequest(jSONObject.put("method", "get_my_profile").put("memberKey", getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""))).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return jSONObject2.toString();
    }

    /**
     * Sends get_interest_list with the member key and searchKey. A failure gives "{}", which makes
     * InterestLoadTask's getString throw a JSONException that is only logged.
     */
    public String fetchInterests() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2 = new JSONObject(ApiClient.sendRequest(jSONObject.put("method", "get_interest_list").put("memberKey", getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, "")).put("search_key", this.searchKey)).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return jSONObject2.toString();
    }

    /**
     * Builds one set_profile request from every form field plus the stored member key and user
     * name. It returns the reply text, or "{}" on failure.
     */
    public String saveProfile() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            jSONObject.put("method", "set_profile");
            jSONObject.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            jSONObject.put("user_name", sharedPreferences.getString(PrefKeys.userNamePref, ""));
            jSONObject.put("user_first_name", this.firstNameEdit.getText().toString());
            jSONObject.put("user_last_name", this.lastNameEdit.getText().toString());
            jSONObject.put("user_email", this.emailEdit.getText().toString());
            jSONObject.put("city", this.cityEdit.getText().toString());
            // The country comes from the spinner through selectedCountry, while the city is the
            // raw text of cityEdit.
            jSONObject.put("country", this.selectedCountry);
            jSONObject.put("school", this.schoolEdit.getText().toString());
            jSONObject.put("favourite_sport", this.sportEdit.getText().toString());
            jSONObject.put("work_history", this.historyEdit.getText().toString());
            jSONObject.put("relationship_status", this.relationEdit.getText().toString());
            // escapeJava turns, for example, a newline into a backslash followed by n, the form
            // that bindProfile reverses with unescapeJava.
            jSONObject.put("about_me", StringEscapeUtils.escapeJava(this.aboutEdit.getText().toString()));
            jSONObject.put("user_birthday", this.birthEdit.getText().toString());
            String hobbies = this.hobbiesEdit.getText().toString();
            // Text with commas is split and rejoined. Worked example: "golf, chess, ru" yields the
            // items golf, and chess, and ru, sent as "golf,chess,ru", so the spaces after the
            // commas are dropped.
            if (hobbies.contains(",")) {
                this.hobbyList.clear();
                // Each hobby is kept with its trailing comma
                while (hobbies.contains(",")) {
                    int indexOf = hobbies.indexOf(",");
                    // A comma at the very end stores the rest as one last item and stops the loop.
                    // For example, "golf, chess," gives "golf,chess,".
                    if (indexOf != hobbies.length() - 1) {
                        this.hobbyList.add(hobbies.substring(0, indexOf + 1).trim());
                        hobbies = hobbies.substring(indexOf + 1);
                    } else {
                        this.hobbyList.add(hobbies.trim());
                        break;
                    }
                }
                // Text after the last comma is added without a comma; blank text after it adds
                // nothing.
                if (!hobbies.contains(",") && !hobbies.trim().isEmpty()) {
                    this.hobbyList.add(hobbies.trim());
                }
                String joinedHobbies = "";
                for (int i = 0; i < this.hobbyList.size(); i++) {
                    joinedHobbies = joinedHobbies + this.hobbyList.get(i);
                }
                jSONObject.put("hobbies", joinedHobbies);
            } else {
                // Text without any comma is sent exactly as typed, untrimmed.
                jSONObject.put("hobbies", hobbies);
            }
            jSONObject2 = new JSONObject(ApiClient.sendRequest(jSONObject).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return jSONObject2.toString();
    }

    /**
     * Sends set_profile carrying only the image change. Target 1 sets user_image and marks
     * is_video as 0; any other target sets user_background_image. It returns the reply text, or
     * "{}" on failure.
     */
    public String saveImage(int i) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            jSONObject.put("method", "set_profile");
            jSONObject.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            jSONObject.put("user_name", sharedPreferences.getString(PrefKeys.userNamePref, ""));
            if (i == 1) {
                jSONObject.put("is_video", "0");
                jSONObject.put("user_image", this.uploadedImageUrl);
            } else {
                jSONObject.put("user_background_image", this.uploadedImageUrl);
            }
            jSONObject2 = new JSONObject(ApiClient.sendRequest(jSONObject).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return jSONObject2.toString();
    }

    /**
     * Sends set_profile marking is_video as 1, with the video and thumbnail URLs. Both URLs are
     * set by the upload callbacks before this runs, because VideoSaveTask starts only after the
     * thumbnail upload succeeds.
     */
    public String saveVideo() {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            jSONObject.put("method", "set_profile");
            jSONObject.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            jSONObject.put("user_name", sharedPreferences.getString(PrefKeys.userNamePref, ""));
            jSONObject.put("is_video", "1");
            jSONObject.put("user_video", this.uploadedVideoUrl);
            jSONObject.put("user_pre_video", this.previewVideoUrl);
            jSONObject2 = new JSONObject(ApiClient.sendRequest(jSONObject).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return jSONObject2.toString();
    }

    /**
     * Needs inputMethodManager, which onActivityCreated sets, and hides the keyboard through the
     * field's window token.
     */
    public void hideKeyboard(EditText editText) {
        this.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Starts a city lookup only when there is a network, a chosen country and at least three typed
     * characters. For example, "Ro" does nothing and "Rom" sends a request; without a network an
     * error is shown instead.
     */
    private void searchCities(String query) {
        this.cityQuery = query;
        if (!BaseActivity.isNetworkAvailable(getActivity())) {
            BaseActivity.showNetworkError(getActivity());
        } else if (!TextUtils.isEmpty(this.selectedCountry) && this.cityEdit.getText().toString().length() >= 3) {
            // The list is cleared here, before the task starts, because fetchCities appends to it.
            if (this.cityNames.size() > 0) {
                this.cityNames.clear();
            }
            new CityLoadTask().execute(new Void[0]);
        }
    }

    /**
     * Routes each returned activity by request code: 500/800 camera, 600/900 and 650/950 gallery,
     * 700/1000 cropped file, 30 video, UCrop.REQUEST_CROP crop output, and 1100 PhotoActivity. In
     * each pair, the first code means the profile image and the second the cover.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo taken with the camera
        if (requestCode == 500 || requestCode == 800) {
            try {
                // Any result other than RESULT_OK deletes the file at cameraFilePath and
                // stops.
                if (resultCode != Activity.RESULT_OK) {
                    FilePathResolver.deleteFile(getActivity(), Uri.parse(this.cameraFilePath));
                    return;
                }
                if (!TextUtils.isEmpty(this.cameraFilePath)) {
                    this.selectedMediaPath = this.cameraFilePath;
                }
                // 500 means the profile picture, so pictureMode becomes 1; 800 gives 2.
                cropPicture(requestCode == 500 ? 1 : 2);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }
            return;
        }
        // Image picked from the gallery
        if (resultCode == Activity.RESULT_OK && (requestCode == 600 || requestCode == 900 || requestCode == 650 || requestCode == 950)) {
            try {
                // 600 and 900 come from GET_CONTENT below API 19, and 650 and 950 from
                // OPEN_DOCUMENT.
                if (requestCode == 600 || requestCode == 900) {
                    Uri uri = data.getData();
                    this.selectedMediaPath = FilePathResolver.getFilePath(getActivity(), uri);
                } else if (requestCode == 650 || requestCode == 950) {
                    Uri uri = data.getData();
                    // The mask keeps only the read and write grant bits. Taking a
                    // persistable permission keeps access to the document after this result is
                    // handled.
                    int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(uri, flags);
                    this.selectedMediaPath = FilePathResolver.getFilePath(getActivity(), uri);
                }
                // 600 and 650 target the profile image; 900 and 950 target the cover.
                cropPicture(requestCode == 600 || requestCode == 650 ? 1 : 2);
            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }
            return;
        }
        // These codes read the crop output at tempImagePath directly, show it, and upload it; 700
        // is the profile image and 1000 the cover.
        if (requestCode == 700 || requestCode == 1000) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // tempImagePath must be non-null here, because constructing a File from a null path
            // throws.
            File file = new File(this.tempImagePath);
            // Only an existing, non-empty file is shown, but the upload below starts either way.
            if (file.exists() && file.length() > 0L) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                this.imageLayout.setVisibility(View.VISIBLE);
                this.videoLayout.setVisibility(View.GONE);
                this.videoProgressLayout.setVisibility(View.GONE);
                (requestCode == 700 ? this.profileImage : this.coverImage).setImageBitmap(bitmap);
            }
            this.pendingImagePath = this.tempImagePath;
            new ImageUploadTask(getActivity(), new UploadCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    if (success) {
                        MyProfileEditFragment.this.uploadedImageUrl = (String) result;
                        // For the profile image, the preferences switch to image mode as soon as
                        // the upload succeeds, before ImageSaveTask confirms the change with the
                        // server.
                        if (requestCode == 700) {
                            SharedPreferences.Editor edit = MyProfileEditFragment.this.getActivity().getSharedPreferences(MyProfileEditFragment.this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                            edit.putString(PrefKeys.imageUrlPref, MyProfileEditFragment.this.uploadedImageUrl);
                            edit.putString(PrefKeys.isVideoPref, "0");
                            edit.putString(PrefKeys.videoUrlPref, "");
                            edit.commit();
                            // ImageSaveTask receives the target as its argument, not through a
                            // field.
                            new ImageSaveTask().execute(1);
                        } else {
                            new ImageSaveTask().execute(2);
                        }
                    } else {
                        String message = (String) result;
                        if (TextUtils.isEmpty(message)) {
                            message = "Picture Upload Error. Please try again.";
                        }
                        Toast.makeText(MyProfileEditFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }, this.pendingImagePath, true).execute("");
            // Both paths are cleared after the task starts; the task keeps the path it was given.
            this.pendingImagePath = "";
            this.tempImagePath = "";
            return;
        }
        // Recorded profile video
        if (requestCode == 30) {
            // On success the local recording plays at once and loops through the completion
            // listener while it uploads.
            if (resultCode == Activity.RESULT_OK) {
                this.imageLayout.setVisibility(View.GONE);
                this.videoLayout.setVisibility(View.VISIBLE);
                this.videoView.setVideoPath(FilePathResolver.getFilePath(getActivity(), this.videoOutputUri));
                this.videoView.start();
                this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MyProfileEditFragment.this.videoView.start();
                    }
                });
                // The video is uploaded only when there is a network; otherwise it still plays,
                // but nothing is sent.
                if (BaseActivity.isNetworkAvailable(getActivity())) {
                    new ImageUploadTask(getActivity(), new UploadCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            if (success) {
                                // The chain continues only on success: store the video URL, cut
                                // and save a thumbnail, upload the thumbnail, and then let
                                // VideoSaveTask record both URLs.
                                MyProfileEditFragment.this.uploadedVideoUrl = (String) result;
                                SharedPreferences.Editor edit = MyProfileEditFragment.this.getActivity().getSharedPreferences(MyProfileEditFragment.this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                edit.putString(PrefKeys.imageUrlPref, "");
                                edit.putString(PrefKeys.isVideoPref, "1");
                                edit.putString(PrefKeys.videoUrlPref, MyProfileEditFragment.this.uploadedVideoUrl);
                                edit.commit();
                                // Store a thumbnail of the video to upload as its preview
                                File file = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                                try {
                                    OutputStream stream = new FileOutputStream(file);
                                    // The frame is stored as JPEG at quality
                                    // 85 in a file named after the current time in milliseconds.
                                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(FilePathResolver.getFilePath(MyProfileEditFragment.this.getActivity(), MyProfileEditFragment.this.videoOutputUri), MediaStore.Images.Thumbnails.MINI_KIND);
                                    // If no thumbnail can be made, the file stays empty, but its
                                    // path is still uploaded by uploadThumbnail.
                                    if (thumbnail != null) thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                                    // The saved JPEG is announced to the media scanner with a
                                    // content Uri from the app's FileProvider.
                                    Uri uri = FileProvider.getUriForFile(MyProfileEditFragment.this.getActivity(), "com.torletor.firstfate.provider", new File(file.toString()));
                                    MyProfileEditFragment.this.getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                                    try {
                                        stream.flush();
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // thumbnailPath is set even when opening the file failed, so
                                // uploadThumbnail runs after every successful video upload.
                                MyProfileEditFragment.this.thumbnailPath = file.getAbsolutePath();
                                MyProfileEditFragment.this.uploadThumbnail();
                            } else {
                                String message = (String) result;
                                if (TextUtils.isEmpty(message)) {
                                    message = "Picture Upload Error. Please try again.";
                                }
                                Toast.makeText(MyProfileEditFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, FilePathResolver.getFilePath(getActivity(), this.videoOutputUri), true).execute("");
                    return;
                }
                BaseActivity.showNetworkError(getActivity());
                return;
            }
            // RESULT_CANCELED shows the cancel message; any other result that is not OK shows the
            // recording failure message.
            SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(resultCode == Activity.RESULT_CANCELED ? R.string.cancel_VIDEO : R.string.failed_record));
            return;
        }
        // Cropped image goes to PhotoActivity before upload
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop's output Uri is handed to PhotoActivity with fixed extras, and PhotoActivity's
            // reply comes back as 1100.
            Uri output = UCrop.getOutput(data);
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");
            intent.putExtra("fragment", "yes");
            intent.setData(output);
            startActivityForResult(intent, 1100);
            return;
        }
        // Any other request code ends here; only a UCrop error result shows a message.
        if (requestCode != 1100) {
            if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }
            return;
        }
        // PhotoActivity returns the edited file in the "filepath" extra; leaving it without
        // saving returns no data. pictureMode, set in cropPicture, decides between the profile
        // picture and the cover.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // filePath must be present, since a null extra makes new File throw. This path, not
        // tempImagePath, is the upload source at this step.
        String filePath = data.getStringExtra("filepath");
        File file = new File(filePath);
        if (file.exists() && file.length() > 0L) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            this.imageLayout.setVisibility(View.VISIBLE);
            this.videoLayout.setVisibility(View.GONE);
            this.videoProgressLayout.setVisibility(View.GONE);
            (this.pictureMode == 1 ? this.profileImage : this.coverImage).setImageBitmap(bitmap);
        }
        this.pendingImagePath = filePath;
        new ImageUploadTask(getActivity(), new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    MyProfileEditFragment.this.uploadedImageUrl = (String) result;
                    // pictureMode, not pictureTarget, chooses between the profile image and the
                    // cover here.
                    if (MyProfileEditFragment.this.pictureMode == 1) {
                        SharedPreferences.Editor edit = MyProfileEditFragment.this.getActivity().getSharedPreferences(MyProfileEditFragment.this.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                        edit.putString(PrefKeys.imageUrlPref, MyProfileEditFragment.this.uploadedImageUrl);
                        edit.putString(PrefKeys.isVideoPref, "0");
                        edit.putString(PrefKeys.videoUrlPref, "");
                        edit.commit();
                        new ImageSaveTask().execute(1);
                    } else {
                        new ImageSaveTask().execute(2);
                    }
                } else {
                    String message = (String) result;
                    if (TextUtils.isEmpty(message)) {
                        message = "Picture Upload Error. Please try again.";
                    }
                    Toast.makeText(MyProfileEditFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        }, this.pendingImagePath, true).execute("");
        this.pendingImagePath = "";
        this.tempImagePath = "";
    }

    /**
     * Returns a content Uri for a new media file, or null when createMediaFile gives none. The
     * authority must match the FileProvider declared for the app.
     */
    public Uri createMediaUri(int i) {
        File file = createMediaFile(i);
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", file);
    }

    /**
     * Returns a file in the public Pictures/FirstFate folder, named by type and by the current
     * time in the yyyyMMdd_HHmmss pattern: IMG_ with .jpg for 1, VID_ with .mp4 for 2. It returns
     * null for any other type or when the folder cannot be made. Only the File object is built;
     * nothing is written to disk.
     */
    private static File createMediaFile(int i) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirstFate");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (i == 1) {
            return new File(file.getPath() + File.separator + "IMG_" + format + ".jpg");
        } else if (i != 2) {
            return null;
        } else {
            return new File(file.getPath() + File.separator + "VID_" + format + ".mp4");
        }
    }

    /**
     * Without a network it only shows an error, and no country list is requested.
     */
    private void loadCountries() {
        if (!BaseActivity.isNetworkAvailable(getActivity())) {
            BaseActivity.showNetworkError(getActivity());
        } else {
            new CountryLoadTask().execute(new Void[0]);
        }
    }

    /**
     * Only request 111, used by ensurePermissions, is handled. An empty grantResults array, which
     * a cancelled request gives, skips the loop and still opens the options dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 111) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            // One denied permission is enough to stop and show the
            // explanation.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                SnackbarHelper.showMessage(getActivity(), "Permission needed to access Photos and Videos for sharing");
                return;
            }
        }
        showPhotoOptions(this.pictureTarget);
    }

    /**
     * Collects the permissions not yet granted. If there are any, it requests them under 111 and
     * lets onRequestPermissionsResult continue; otherwise it opens the dialog for target i at
     * once.
     */
    private void ensurePermissions(int i) {
        List<String> list = new ArrayList<>();
        for (String str : this.permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), str) != PackageManager.PERMISSION_GRANTED) {
                list.add(str);
            }
        }
        if (!list.isEmpty()) {
            requestPermissions(list.toArray(new String[list.size()]), 111);
        } else {
            showPhotoOptions(i);
        }
    }

    /**
     * Opens a bottom-sheet picker, used for the profile image. The chosen Uri is kept in imageUri
     * and passed to setSelectedUri the next time; it is resolved to a file path and cropped for
     * target i.
     */
    private void pickImage(final int i) {
        gun0912.tedbottompicker.TedBottomSheetDialogFragment.BaseBuilder builder = gun0912.tedbottompicker.TedBottomPicker.with(getActivity());
        builder.showTitle(true);
        builder.setTitle("Pick an image");
        builder.setPreviewMaxCount(500);
        builder.setSelectedUri(this.imageUri);
        builder.setCameraTileBackgroundResId(R.color.myblue);
        ((gun0912.tedbottompicker.TedBottomPicker.Builder) builder).show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                MyProfileEditFragment.this.imageUri = uri;
                MyProfileEditFragment.this.selectedMediaPath = FilePathResolver.getFilePath(MyProfileEditFragment.this.getActivity(), MyProfileEditFragment.this.imageUri);
                MyProfileEditFragment.this.cropPicture(i);
            }
        });
    }

    /**
     * Launches the system video recorder, writing to a new VID_ file Uri with quality 0, the low
     * setting, and a 10 second limit; the result returns as request 30. Without a Uri it shows the
     * failure message and launches nothing.
     */
    private void recordVideo() {
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        this.videoOutputUri = createMediaUri(2);
        if (this.videoOutputUri == null) {
            SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.failed_record));
            return;
        }
        intent.putExtra("android.intent.extra.videoQuality", 0);
        intent.putExtra("android.intent.extra.durationLimit", 10);
        intent.putExtra("output", this.videoOutputUri);
        startActivityForResult(intent, 30);
    }

    /**
     * Uploads thumbnailPath. On success it saves the URL as previewVideoUrl and starts
     * VideoSaveTask; otherwise it shows the server's message, or a default one when that message
     * is empty.
     */
    private void uploadThumbnail() {
        new ImageUploadTask(getActivity(), new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                if (success) {
                    MyProfileEditFragment.this.previewVideoUrl = (String) result;
                    new VideoSaveTask().execute(new Void[0]);
                    return;
                }
                String message = (String) result;
                if (TextUtils.isEmpty(message)) {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), MyProfileEditFragment.this.getResources().getString(R.string.error_picture_upload));
                } else {
                    SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), message);
                }
            }
        }, this.thumbnailPath, true).execute("");
    }

    /**
     * Stores the target in pictureMode, then, when selectedMediaPath is set, creates an empty
     * destination file and starts UCrop from the source's FileProvider Uri into it. The crop
     * result returns to this fragment's onActivityResult under UCrop.REQUEST_CROP. An empty path
     * or a missing destination file does nothing and shows no message.
     */
    private void cropPicture(int i) {
        this.pictureMode = i;
        if (!TextUtils.isEmpty(this.selectedMediaPath)) {
            File createCropFile = FilePathResolver.createImageFile();
            if (createCropFile == null) {
                return;
            }
            this.tempImagePath = createCropFile.getAbsolutePath();
            Uri fromFile = Uri.fromFile(createCropFile);
            this.tempImagePath = createCropFile.getAbsolutePath();
            UCrop uCrop = UCrop.of(FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", new File(this.selectedMediaPath)), fromFile);
            uCrop.withAspectRatio(0.0f, 0.0f);
            // The cropped output is capped at 1024 by 1024 pixels.
            uCrop.withMaxResultSize(1024, 1024);
            uCrop.start(getActivity(), this);
        }
    }

    /**
     * Shows the source dialog for target i: the profile image offers gallery, camera and video,
     * while the cover offers only gallery and camera. Choices are matched by their text, not their
     * position, and the gallery entry opens pickImage for the profile but launchGallery for the
     * cover.
     */
    public void showPhotoOptions(final int i) {
        CharSequence[] options;
        androidx.appcompat.app.AlertDialog.Builder builder;
        if (i == 1) {
            options = new CharSequence[]{getActivity().getResources().getString(R.string.take_photo_gallery), getActivity().getResources().getString(R.string.take_photo_camera), getActivity().getResources().getString(R.string.take_video_camera), "cancel"};
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("How do you want to take your photo?");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (options[which].equals(MyProfileEditFragment.this.getActivity().getResources().getString(R.string.take_photo_gallery))) {
                        MyProfileEditFragment.this.pickImage(i);
                    } else if (options[which].equals(MyProfileEditFragment.this.getActivity().getResources().getString(R.string.take_photo_camera))) {
                        MyProfileEditFragment.this.launchCamera(i);
                    } else if (options[which].equals(MyProfileEditFragment.this.getActivity().getResources().getString(R.string.take_video_camera))) {
                        if (!MyProfileEditFragment.this.hasCamera()) {
                            SnackbarHelper.showMessage(MyProfileEditFragment.this.getActivity(), MyProfileEditFragment.this.getActivity().getResources().getString(R.string.error_camera));
                        } else {
                            MyProfileEditFragment.this.recordVideo();
                        }
                    } else if (options[which].equals("cancel")) {
                        dialogInterface.dismiss();
                    }
                }
            });
        } else {
            options = new CharSequence[]{getActivity().getResources().getString(R.string.take_photo_gallery), getActivity().getResources().getString(R.string.take_photo_camera), "cancel"};
            builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("How do you want to take your photo?");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (options[which].equals(MyProfileEditFragment.this.getActivity().getResources().getString(R.string.take_photo_gallery))) {
                        MyProfileEditFragment.this.launchGallery(i);
                    } else if (options[which].equals(MyProfileEditFragment.this.getActivity().getResources().getString(R.string.take_photo_camera))) {
                        MyProfileEditFragment.this.launchCamera(i);
                    } else if (options[which].equals("cancel")) {
                        dialogInterface.dismiss();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Opens the system chooser for JPEG images when external storage is mounted, with request
     * codes chosen by API level and target: 600/900 below API 19, 650/950 from 19 on.
     */
    private void launchGallery(int i) {
        if (Environment.getExternalStorageState().equals("mounted") && !Environment.getExternalStorageState().equals("checking")) {
            Intent intent;
            int requestCode;
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent();
                intent.setType("image/jpeg");
                intent.setAction("android.intent.action.GET_CONTENT");
                requestCode = i == 1 ? 600 : 900;
            } else {
                // OPEN_DOCUMENT with the OPENABLE category returns a document Uri, whose grant
                // onActivityResult then makes persistable.
                intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setType("image/jpeg");
                intent.addCategory("android.intent.category.OPENABLE");
                requestCode = i == 1 ? 650 : 950;
            }
            startActivityForResult(intent, requestCode);
            return;
        }
        SnackbarHelper.showResourceMessage(getActivity(), R.string.no_media);
    }

    /**
     * True when the device reports the camera feature; it is checked only before recording video.
     */
    private boolean hasCamera() {
        return getActivity().getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    /**
     * Asks the camera app to write to temp.jpg at the external storage root through a FileProvider
     * Uri, so each capture replaces the previous one. The path is kept in cameraFilePath for the
     * 500 (profile) or 800 (cover) result.
     */
    private void launchCamera(int i) {
        File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        this.cameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", file));
        startActivityForResult(intent, i == 1 ? 500 : 800);
    }
}
