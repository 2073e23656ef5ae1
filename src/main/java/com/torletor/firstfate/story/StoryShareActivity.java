/*
 * Lets the user caption and title a set of already chosen images, upload each one, and post them
 * as one story to the server. The comma-separated file paths arrive in the intent and fill
 * selectedPaths, which the preview, the grid and the upload loop all read by position. A share tap
 * checks the title, then starts one upload per image; each successful callback stores its URL by
 * position in the static uploadedUrlsByIndex. Once every position has a URL, PostStoryTask calls
 * submitStory off the main thread, and its result decides whether the screen returns home.
 * Categories for the second spinner come from a get_country_story request only when app.countries
 * is empty.
 */
package com.torletor.firstfate.story;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.session.SessionState;

import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.R;
import com.torletor.funswitch.FunSwitch;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

public class StoryShareActivity extends BaseActivity {

    /**
     * Set back to true at the start of each share tap and to false by any failed upload callback;
     * the share handler reads it to choose between posting, waiting and reporting failure.
     */
    public static boolean uploadSucceeded = true;
    String mediaType;
    ImageView imageView;
    RelativeLayout shareLayout, backLayout;
    GridView photoGrid;
    PhotoGridAdapter photoAdapter;
    Bitmap currentBitmap;
    /**
     * Used only for grid thumbnails; its sample size is set in onCreate, while the large preview
     * decodes at full size.
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * The order matters: the visibility listener turns position 0, 1 and 2 into "public",
     * "related" and "followers".
     */
    private static final String[] visibilityOptions = {"Everyone", "People Connected to Me", "Only People Who Follow Me"};
    VideoView videoPreview;
    ProgressDialog progressDialog;
    ImageUploadTask uploadTask;
    public static EmojiEditText captionInput;
    public static EditText titleInput;
    LinearLayout addPostLayout;
    FunSwitch addPostSwitch;
    public static SharedPreferences eventPrefs;
    String filePaths;
    /**
     * Local paths of the chosen images. An index here is a grid cell, an upload position and a key
     * in uploadedUrlsByIndex.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    ImageView emojiButton;
    EmojiPopup emojiPopup;
    ViewGroup rootView;
    /**
     * Filled only inside submitStory, as a position-ordered copy of the map values. It is cleared
     * after the join and after a failed upload.
     */
    public static ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Keyed by image position so values() comes back in ascending position order. The URLs join in
     * selection order even when uploads finish out of order. Being static, it is cleared when a
     * new screen opens and by submitStory.
     */
    public static TreeMap<Integer, String> uploadedUrlsByIndex = new TreeMap<>();

    Spinner visibilitySpinner;
    Spinner categorySpinner;
    ArrayAdapter<String> visibilityAdapter;
    ArrayAdapter categoryAdapter;
    String uploadedUrl;
    /**
     * Stays empty until the visibility spinner reports a selection, and submitStory sends whatever
     * it holds.
     */
    public String visibility = "";

    /**
     * Clears the back stack down to FragmentChangeActivity, closes this screen and then empties
     * SessionState.value.
     */
    private void goToHome() {

        Intent homeIntent = new Intent(getApplicationContext(), FragmentChangeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        SessionState.value = "";

    }

    /**
     * The system back key and the on-screen back row both land here, so leaving always goes
     * through the confirm dialog.
     */
    @Override
    public void onBackPressed() {

        confirmLeave();
    }

    /**
     * Only the positive button acts, by calling goToHome. The negative button just lets the dialog
     * close and keeps the screen and its state.
     */
    private void confirmLeave() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        goToHome();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.reallyPost))
                .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity.activityList.add(this);

        setContentView(R.layout.lay_storyfollershareto);

        // A null bundle means a fresh screen, so URLs left in the static map by an earlier
        // instance are dropped. A recreated screen keeps them.
        if (savedInstanceState == null) {
            uploadedUrlsByIndex.clear();
        }

        if (android.os.Build.VERSION.SDK_INT > 9) {
            // Permits every operation on the main thread, so StrictMode does not flag work such as
            // the file decodes done during layout and in the grid adapter.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        eventPrefs = getSharedPreferences(getResources().getString(R.string.event_data), Context.MODE_PRIVATE);
        eventPrefs.edit();

        progressDialog = new ProgressDialog(StoryShareActivity.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        rootView = findViewById(R.id.main_root);
        imageView = findViewById(R.id.imageview);
        shareLayout = findViewById(R.id.lay_share);
        backLayout = findViewById(R.id.lay_back);
        captionInput = findViewById(R.id.text_caption);
        titleInput = findViewById(R.id.textTitle);
        videoPreview = findViewById(R.id.videoPreview);
        LinearLayout addLocationLayout = findViewById(R.id.lay_add_location);
        TextView locationText = findViewById(R.id.text_location);


        // Shrinks each dimension by 8, so a 4000x3000 photo decodes to a 500x375 thumbnail.
        decodeOptions.inSampleSize = 8;

        // All three extras are read without a null check, so the launching intent must carry a
        // bundle with a "filePath" and a "type" string.
        filePaths = getIntent().getExtras().getString("filePath");
        mediaType = getIntent().getExtras().getString("type");
        String postType = getIntent().getExtras().getString("post_type");

        // The pattern also eats spaces around each comma: "a.jpg , b.jpg" becomes "a.jpg" and
        // "b.jpg". The copy is needed because the list from Arrays.asList cannot shrink, and
        // long-press delete removes items.
        List<String> items = Arrays.asList(filePaths.split("\\s*,\\s*"));
        selectedPaths = new ArrayList<>(items);


        // For images, the first path is shown at full resolution, but only if the file exists.
        if (mediaType.equals("image")) {

            videoPreview.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            File f = new File(selectedPaths.get(0));
            if (f.exists()) {
                currentBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                imageView.setImageBitmap(currentBitmap);
            }
        } else {

            videoPreview.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        addPostLayout = findViewById(R.id.addpostLayout);
        addPostSwitch = findViewById(R.id.addpost);

        // Tapping anywhere on the row flips the switch, whose state submitStory sends as is_post.
        addPostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addPostSwitch.isChecked()) {
                    addPostSwitch.setChecked(false);
                } else {
                    addPostSwitch.setChecked(true);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivity.hideKeyboard(StoryShareActivity.this, captionInput);
                // Cleared before the checks so a failure from an earlier round does not block this
                // tap.
                uploadSucceeded = true;

                String title = StringEscapeUtils.escapeJava(titleInput.getText().toString());
                // The limit counts the typed characters, not the escapes sent for them.
                if (titleInput.getText().toString().length() > 30) {
                    Toast.makeText(StoryShareActivity.this, "Oops. Story Title is a bit too long.", Toast.LENGTH_LONG).show();
                    return;
                } else if (title.length() < 1) {
                    Toast.makeText(StoryShareActivity.this, "Oops. Story Title is a bit too short..we guess..", Toast.LENGTH_LONG).show();
                    return;
                } else if (selectedPaths.size() == 0) {

                    SnackbarHelper.showMessage(StoryShareActivity.this, "No photos found. Kindly add some photos for Stories.");

                    Intent homeIntent = new Intent(StoryShareActivity.this, FragmentChangeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    finish();

                    return;
                }

                // Posts straight away when the map already holds a URL for at least as many
                // positions as there are images, for example 3 entries for 3 paths.
                if (uploadSucceeded && uploadedUrlsByIndex.size() >= selectedPaths.size()) {

                    new PostStoryTask().execute();

                } else if (isNetworkAvailable(StoryShareActivity.this)) {

                    // Uploads still running from an earlier tap post the story when they finish.
                    if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
                        return;
                    }
                    // Every image is uploaded again, so URLs held from an earlier round are dropped
                    // and only the upload that fills the last position posts the story.
                    uploadedUrlsByIndex.clear();

                    // The index goes with each path so the callback files its URL by position.
                    // uploadSucceeded is false here only if a failure callback has already run.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        uploadImage(selectedPaths.get(i), i);

                        if (!uploadSucceeded) {
                            uploadedUrls.clear();
                            uploadedUrlsByIndex.clear();
                            break;
                        }
                    }


                    // With no failure seen yet, the tap is done, and the callback that fills the
                    // last position starts the post.
                    if (uploadSucceeded) {
                        return;

                    }

                    Toast.makeText(StoryShareActivity.this, "There was some problem in loading the images. Kindly try again!", Toast.LENGTH_LONG).show();

                } else {
                    // Shown when there is no network; its single button only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(StoryShareActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.Oop));
                    builder.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setMessage(getResources().getString(R.string.network_error));
                    builder.show();
                }


            }
        });


        // The adapter reads selectedPaths directly, so a removal plus notifyDataSetChanged is
        // enough to redraw the grid.
        photoAdapter = new PhotoGridAdapter(this);
        photoGrid = (GridView) findViewById(R.id.gridview_android_example);
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A short tap only hints that images are removed with a long press.
                Toast.makeText(StoryShareActivity.this, getResources().getString(R.string.delete_story),
                        Toast.LENGTH_LONG).show();
            }
        });

        photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StoryShareActivity.this);
                builder.setMessage(StoryShareActivity.this.getResources().getString(R.string.are_you_sure_delete))
                        .setCancelable(false)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Later images shift down, so deleting position 1 of [a, b, c]
                                // leaves [a, c], with c now at 1.
                                selectedPaths.remove(position);
                                // URLs already uploaded are keyed by the old positions.
                                uploadedUrlsByIndex.clear();
                                photoAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Delete Image");
                alert.show();
                // Returning true consumes the long press, so the short-tap toast does not also
                // appear.
                return true;
            }
        });

        emojiButton = findViewById(R.id.emojiBtn);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emojiPopup is assigned by setupEmojiPopup, called below during onCreate, so it
                // exists before the user can tap.
                emojiPopup.toggle();
            }
        });

        setupEmojiPopup();

        visibilitySpinner = findViewById(R.id.spinner);
        categorySpinner = findViewById(R.id.spinner_story);

        visibilityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, visibilityOptions);
        visibilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visibilitySpinner.setAdapter(visibilityAdapter);
        visibilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any position beyond the three options falls back to "public".
                if (position == 0) {
                    visibility = "public";
                } else if (position == 1) {
                    visibility = "related";
                } else if (position == 2) {
                    visibility = "followers";
                } else {
                    visibility = "public";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }

        });

        // Asks the server only when app.countries is empty. Otherwise the spinner is built from
        // the app.categoryNames already held.
        if (app.countries.size() == 0) {
            requestCountries();
        } else {
            setupCategorySpinner();
        }


    }

    @Override
    public void onResume() {
        super.onResume();



    }

    /**
     * Fires the category request, whose reply is handled in onResponse. Any failure while building
     * the request is only logged.
     */
    private void requestCountries() {

        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_country_story");
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles replies by the method name held in requestJson, and only get_country_story is acted
     * on. A non-OK result leaves the category spinner without an adapter.
     */
    @Override
    public void onResponse() {
        super.onResponse();

        try {
            isLoading = false;
            String method = requestJson.get("method").toString();

            if (method.equals("get_country_story")) {

                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    String countryList = responseJson.getString("country_list");
                    JSONArray jsonArray = new JSONArray(countryList);

                    // Cleared before refilling so a repeated response does not duplicate names.
                    app.categoryNames.clear();

                    String categoryList = responseJson.getString("category_list");
                    JSONArray categoryArray = new JSONArray(categoryList);
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject category = categoryArray.getJSONObject(i);
                        String cat = category.getString("category_name");
                        app.categoryNames.add(cat);
                    }

                    setupCategorySpinner();
                }
            }

        } catch (Exception e) {
            // Any missing key or bad JSON in the reply ends up here and shows the network error
            // message.
            e.printStackTrace();

            SnackbarHelper.showMessage(StoryShareActivity.this, getString(R.string.network_error));
        }
    }

    /**
     * Wraps app.categoryNames directly; the picked name goes into app.selectedCategory, which
     * submitStory sends as "category".
     */
    public void setupCategorySpinner() {
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, app.categoryNames);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                app.selectedCategory = app.categoryNames.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The popup is bound to the caption field, so emoji go only into the caption. The button icon
     * shows a keyboard while the popup is open and an emoji when it closes.
     */
    private void setupEmojiPopup() {
        final EmojiPopup.Builder builder = EmojiPopup.Builder.fromRootView(rootView);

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
            public void onKeyboardOpen(int newHeight) {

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
                // The null check covers a keyboard-close event arriving before build() has
                // assigned emojiPopup.
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }

            }
        });


        emojiPopup = builder.build(captionInput);
    }

    /**
     * Runs on PostStoryTask's background thread and makes a blocking ApiClient call. It returns
     * the server's JSON as a string, or "{}" when building, sending or parsing fails.
     */
    public String submitStory() {

        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);

        JSONObject j = null, response = new JSONObject();

        try {

            // values() follows ascending keys, so callbacks that stored 2, then 0, then 1 still
            // join as "url0,url1,url2".
            uploadedUrls = new ArrayList<>(uploadedUrlsByIndex.values());
            String story_url = StringUtils.join(uploadedUrls, ",");

            j = new JSONObject();
            j.put("method", "add_story_item");
            j.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, null));
            j.put("file_url", story_url);
            // The map is emptied right after the join, so a later share tap uploads every image
            // again.
            uploadedUrls.clear();
            uploadedUrlsByIndex.clear();

            // escapeJava turns a newline into a backslash and n and a quote into a backslash and
            // quote before the text goes into the JSON.
            String captionText = StringEscapeUtils.escapeJava(captionInput.getText().toString());
            String titleText = StringEscapeUtils.escapeJava(titleInput.getText().toString());

            j.put("message", captionText);
            j.put("title", titleText);
            if (addPostSwitch.isChecked()) {
                j.put("is_post", "1");
            } else {
                j.put("is_post", "0");
            }
            j.put("post_type", "story");
            j.put("visibility", visibility);
            j.put("category", app.selectedCategory);
            // is_post goes as "1" or "0" from the switch, and is_video is always "0" here.
            j.put("is_video", "0");

            String serverResponse = ApiClient.sendRequest(j);
            // Trimmed before parsing; if parsing throws, response stays the empty object created
            // above.
            response = new JSONObject(serverResponse.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Starts one upload and keeps only the newest task in uploadTask, which the share handler
     * checks. The callback stores the URL at this position and posts the story when every position
     * is filled. A failure marks the round as failed and shows the error.
     */
    private void uploadImage(String path, final int position) {

        uploadTask = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean result, Object param) {

                // Shown for every result, failures included; position 1 of 3 images reads
                // "Uploading Image 2 of 3".
                String toast = "Uploading Image " + Integer.toString(position + 1) + " of " + Integer.toString(selectedPaths.size());
                Toast.makeText(StoryShareActivity.this, toast, Toast.LENGTH_SHORT).show();

                if (result) {
                    uploadedUrl = (String) param;
                    // Keying by position means a repeated result for the same image overwrites its
                    // entry instead of raising the count.
                    uploadedUrlsByIndex.put(position, uploadedUrl);
                    // Post the story once every selected image has an uploaded URL
                    if (uploadedUrlsByIndex.size() >= selectedPaths.size()) {
                        new PostStoryTask().execute();
                    }
                } else {

                    String error = (String) param;

                    uploadSucceeded = false;
                    // A null or empty error message falls back to the generic upload error string.
                    if (TextUtils.isEmpty(error)) {
                        error = getResources().getString(R.string.error_picture_upload);
                    }
                    SnackbarHelper.showMessage(StoryShareActivity.this, error);

                }
            }
        }, path, true);

        uploadTask.execute("");

    }


    /**
     * onPreExecute shows the blocking progress dialog, doInBackground posts through submitStory,
     * and onPostExecute dismisses the dialog and acts on the reply's "result".
     */
    class PostStoryTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return submitStory();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                JSONObject o = new JSONObject(result);

                // "OK" empties MyApp.httpCache, shows the server message and opens home; "ERR"
                // shows the logged-out dialog; any other result only shows the message.
                if (o.getString("result").equalsIgnoreCase("OK")) {

                    MyApp.httpCache.evictAll();

                    SnackbarHelper.showMessage(StoryShareActivity.this, o.getString("message"));
                    // Unlike goToHome, this path neither calls finish() nor resets
                    // SessionState.value.
                    Intent homeIntent = new Intent(StoryShareActivity.this, FragmentChangeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                } else if (o.getString("result").equalsIgnoreCase("ERR")) {
                    MyApp.showLoggedOutDialog(StoryShareActivity.this);
                } else {
                    SnackbarHelper.showMessage(StoryShareActivity.this, o.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

    }


    /**
     * Counts and draws straight from selectedPaths. Items and ids are not used, because the grid
     * listeners work only with positions.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        private Context context;

        public PhotoGridAdapter(Context cx) {
            context = cx;
        }

        public int getCount() {
            return selectedPaths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {

                imageView = new ImageView(context);
                // Each cell is a square a third of the screen wide, so a 1080-pixel screen gives
                // 360x360 cells.
                imageView.setLayoutParams(new GridView.LayoutParams(getResources().getDisplayMetrics().widthPixels / 3,
                        getResources().getDisplayMetrics().widthPixels / 3));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(16, 16, 16, 16);

            } else {
                imageView = (ImageView) convertView;
            }

            File f = new File(selectedPaths.get(position));
            if (f.exists()) {
                // Decodes again on every bind with the 1/8 sample size, writing into the same
                // currentBitmap field the large preview used.
                currentBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), decodeOptions);
                imageView.setImageBitmap(currentBitmap);
            }

            return imageView;
        }
    }
}
