/*
 * Walks the user through four linked stepper items to publish a talent work: pick a primary
 * category, pick a sub-category fetched for it, give a description, a media file and a country,
 * then choose level, experience and price. Category lists are loaded on AsyncTasks whose
 * background methods post JSON requests through ApiClient. Their results are appended to the two
 * lists that the two CategoryAdapters share. The country list comes from the app object if it is
 * already filled, or else from the inherited requestJson and sendRequest pair, answered in
 * onResponse. On the final step the media upload must succeed first, because its returned filename
 * is what AddTalentWorkTask submits with the collected field values.
 */
package com.torletor.firstfate.talent;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.swipeselector.SwipeSelector;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.session.SessionState;

import moe.feng.common.stepperview.VerticalStepperItemView;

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

public class TalentAddWork extends BaseActivity {

    /**
     * Holds the four stepper items, indexed 0 to 3 in step order. onCreate binds them together,
     * and each step's buttons call nextStep or prevStep on their own index.
     */
    VerticalStepperItemView[] steppers = new VerticalStepperItemView[4];
    RecyclerView primaryRecyclerView, secondaryRecyclerView;
    Button nextStep0Button, nextStep1Button, nextStep2Button, nextStep3Button,
            prevStep1Button, prevStep2Button, uploadImageButton;
    Spinner countrySpinner;
    ImageView uploadedImageView;
    TextInputEditText descriptionInput;
    /**
     * These list instances are replaced in onCreate before the adapters are built, so each adapter
     * holds the same list object that the fetch tasks later append to.
     */
    ArrayList<CategoryItem> primaryCategories = new ArrayList<>(), secondaryCategories = new ArrayList<>();
    CategoryAdapter primaryAdapter, secondaryAdapter;
    SwipeSelector levelSelector, experienceSelector, priceSelector;
    ArrayAdapter<String> countryAdapter;
    /**
     * Each of these starts as "" and is filled as its step is completed. The step buttons treat ""
     * as "not chosen yet", and submitTalentWork sends whatever value each field holds at that
     * moment.
     */
    String primaryCategoryId = "", secondaryCategoryId = "", message = "", level = "",
            experience = "", pricing = "", location = "";
    /**
     * Stays null until the picker returns a choice. Step 3 will not advance while it is null, and
     * uploadSelectedImage resolves it to a file path.
     */
    Uri selectedImageUri;
    /**
     * The most recently started sub-category fetch. Replies from older fetches are ignored.
     */
    LoadSecondaryCategoriesTask secondaryTask;

    /**
     * Backs the country spinner. setupCountrySpinner puts a blank entry at index 0 and "Worldwide"
     * at index 1, so the spinner starts on an empty choice.
     */
    public ArrayList<String> countryNames = new ArrayList<>();


    /**
     * With isImage true the picker shows images only; with false, showVideoMedia adds videos to
     * the same sheet. Both paths pass the current selection so it shows as already picked. Both
     * also store the returned Uri and load it into the preview view as a bitmap.
     */
    private void openMediaPicker(boolean isImage) {
        if (isImage) {
            TedBottomPicker.with(this)
                    .showTitle(true)

                    .setTitle("Select an image")
                    .setPreviewMaxCount(500)
                    .showCameraTile(false)
                    .setSelectedUri(selectedImageUri)
                    .setCameraTileBackgroundResId(R.color.myblue)
                    .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                        @Override
                        public void onImageSelected(Uri imageUri) {
                            selectedImageUri = imageUri;
                            GlideHelper.with(TalentAddWork.this).
                                    asBitmap().load(imageUri).into(uploadedImageView);
                        }
                    });
        } else {
            TedBottomPicker.with(this)
                    .showTitle(true)

                    .setTitle("Select an image or video")
                    .setPreviewMaxCount(500)
                    .showVideoMedia()
                    .showCameraTile(false)
                    .setSelectedUri(selectedImageUri)
                    .setCameraTileBackgroundResId(R.color.myblue)
                    .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                        @Override
                        public void onImageSelected(Uri imageUri) {
                            selectedImageUri = imageUri;
                            GlideHelper.with(TalentAddWork.this).
                                    asBitmap().load(imageUri).into(uploadedImageView);
                        }
                    });
        }
    }

    /**
     * Fills the inherited requestJson and tags it with the method name. onResponse compares that
     * tag to tell which reply it is handling. A failure while building or sending is only printed,
     * and nothing retries it.
     */
    private void requestCountryList() {
        try {
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_country_list");
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The upload must finish before the work is submitted, because the server needs the uploaded
     * filename. On success the callback's result is that filename and it starts AddTalentWorkTask.
     * On failure the result is shown as the error text, falling back to the generic upload error
     * string when it is empty or null.
     */
    private void uploadSelectedImage() {
        new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                // The cast assumes the callback always hands back a String or null as its result.
                String filename = (String) result;
                if (success) {
                    new AddTalentWorkTask().execute(filename);
                } else {
                    if (TextUtils.isEmpty(filename)) {
                        filename = getResources().getString(R.string.error_picture_upload);
                    }
                    SnackbarHelper.showMessage(TalentAddWork.this, filename);
                }
            }
        }, FilePathResolver.getFilePath(TalentAddWork.this, selectedImageUri),
                true).execute("");

    }


    /**
     * Handles only the reply to get_country_list, and only when its result is OK; other replies
     * pass through with no effect here.
     */
    @Override
    public void onResponse() {
        super.onResponse();
        try {

            if (requestJson.get("method").toString().equals("get_country_list")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {

                    String countryList = responseJson.getString("country_list");
                    JSONArray countryArray = new JSONArray(countryList);

                    // Each entry appends its code and its name to two separate app lists in the
                    // same pass, so index i in both lists refers to the same country.
                    for (int i = 0; i < countryArray.length(); i++) {
                        JSONObject jsonObject = countryArray.getJSONObject(i);
                        app.countryCodes.add(jsonObject.getString("country_code"));

                        app.countryNames.add(jsonObject.getString("country_name"));
                    }
                    setupCountrySpinner();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in reading the reply, including a missing key or a bad array string,
            // ends up here as a network error message.
            SnackbarHelper.showMessage(this, getString(R.string.network_error));
        }
    }

    /**
     * Runs on the background thread of LoadPrimaryCategoriesTask. The member key is read from the
     * preferences file named after app_name and defaults to "". If sending or parsing fails,
     * inObject stays empty and "{}" is returned. onPostExecute then cannot read "result" and stops
     * in its JSONException handler.
     */
    public String fetchPrimaryCategories() {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name),
                    Context.MODE_PRIVATE);

            outObject.put("method", "get_primary_category_list");
            outObject.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));

            String result = ApiClient.sendRequest(outObject);

            inObject = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inObject.toString();
    }

    /**
     * Same flow as fetchPrimaryCategories, with the chosen primary category id added to the
     * request. A failed call returns "{}", which the caller's handler absorbs.
     */
    public String fetchSecondaryCategories(String primaryCategory) {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name),
                    Context.MODE_PRIVATE);

            outObject.put("method", "get_secondary_category_list");
            outObject.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            outObject.put("primary_category", primaryCategory);

            String result = ApiClient.sendRequest(outObject);

            inObject = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inObject.toString();
    }

    /**
     * Sends the values collected in the earlier steps. It must run only after step 4 has set
     * level, experience and pricing, with fileName being the server-side name returned by the
     * upload. Like the fetch methods, it returns "{}" when the call or parse fails.
     */
    public String submitTalentWork(String fileName) {
        JSONObject outObject = new JSONObject();
        JSONObject inObject = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name),
                    Context.MODE_PRIVATE);

            outObject.put("method", "add_new_talent_work");
            outObject.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            outObject.put("filename", fileName);
            outObject.put("level", level);
            outObject.put("pricing", pricing);
            outObject.put("experience", experience);
            outObject.put("primary_category", primaryCategoryId);
            outObject.put("secondary_category", secondaryCategoryId);
            outObject.put("location", location);
            outObject.put("message", message);

            String result = ApiClient.sendRequest(outObject);

            inObject = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inObject.toString();
    }

    /**
     * Builds the spinner list from two fixed entries followed by the app's names. Example: app
     * names ["A", "B"] give ["", "Worldwide", "A", "B"]. Each call appends to countryNames again
     * rather than clearing it first.
     */
    void setupCountrySpinner() {
        countryNames.add("");
        countryNames.add("Worldwide");
        countryNames.addAll(app.countryNames);
        countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                countryNames);

        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed country name, not a code. Position 0 yields "", which step
                // 3 rejects as "no country".
                location = countryNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The two cards are found and wired inside onShow because they belong to the custom view that
     * the dialog installs when it is shown. Each card closes the dialog before it opens the
     * picker.
     */
    void showMediaOptionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        View optionsView = getLayoutInflater().inflate(R.layout.gallery_option_select, null);
        dialog.setView(optionsView);
        // The no-title feature has to be requested before the dialog is shown, which is why it
        // comes before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                final CardView imageSelectButton = (CardView) dialog.findViewById(R.id.card_gallery);
                final CardView videoSelectButton = (CardView) dialog.findViewById(R.id.card_video);

                imageSelectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openMediaPicker(true);
                    }
                });

                videoSelectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openMediaPicker(false);
                    }
                });

            }

        });
        dialog.show();
    }


    /**
     * Setup order: bind the views and steppers, build both adapters over the shared lists, start
     * the primary category fetch, attach the step listeners, then fill the country spinner either
     * from the app's list or from a network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_add_talent_work_steps);

        steppers[0] = findViewById(R.id.stepper_0);
        primaryRecyclerView = findViewById(R.id.primary_recycleview);
        nextStep0Button = findViewById(R.id.button_next_0);
        steppers[1] = findViewById(R.id.stepper_1);
        secondaryRecyclerView = findViewById(R.id.secondary_recycleview);
        nextStep1Button = findViewById(R.id.button_next_1);
        prevStep1Button = findViewById(R.id.button_prev_1);
        steppers[2] = findViewById(R.id.stepper_2);
        TextInputLayout textContainer = findViewById(R.id.textContainer);
        findViewById(R.id.imageback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        descriptionInput = findViewById(R.id.textDescription);
        nextStep2Button = findViewById(R.id.button_next_2);
        prevStep2Button = findViewById(R.id.button_prev_2);
        steppers[3] = findViewById(R.id.stepper_3);

        levelSelector = findViewById(R.id.levelSelector);
        experienceSelector = findViewById(R.id.ExperienceSelector);

        priceSelector = findViewById(R.id.PriceSelector);

        nextStep3Button = findViewById(R.id.button_next_3);

        Button prevStep3Button = findViewById(R.id.button_prev_3);

        // Links the four items into one sequence, so nextStep and prevStep on an item move the
        // active step along that sequence.
        VerticalStepperItemView.bindSteppers(steppers);

        uploadImageButton = findViewById(R.id.upload_image);
        uploadedImageView = findViewById(R.id.uploadedImage);

        // Fresh lists are made here, before the adapters are created, so the adapters and the
        // fetch tasks refer to the same instances.
        primaryCategories = new ArrayList<>();
        secondaryCategories = new ArrayList<>();
        selectedImageUri = null;

        // Initialize primaryRecyclerView and set adapter

        LinearLayoutManager primaryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        primaryAdapter = new CategoryAdapter(primaryCategories, this, new TalentAddWork.CategorySelectionListener() {
            @Override
            public void onListEnd() {

            }

            // Choosing a primary category first empties the sub-category list and resets
            // secondaryCategoryId. This keeps a sub-category from an earlier choice from being
            // carried forward. The new task is stored in secondaryTask before it starts, so only
            // its reply is applied: after taps on A and then B, A's late reply is dropped.
            @Override
            public void onItemClick(int position) {

                secondaryCategories.clear();
                secondaryAdapter.notifyDataSetChanged();
                secondaryCategoryId = "";

                steppers[0].setTitle("Step 1 - " + primaryCategories.get(position).getName());
                primaryCategoryId = primaryCategories.get(position).getId();
                secondaryTask = new TalentAddWork.LoadSecondaryCategoriesTask();
                secondaryTask.execute(primaryCategoryId);
            }
        });
        primaryRecyclerView.setLayoutManager(primaryLayoutManager);
        primaryRecyclerView.setAdapter(primaryAdapter);

        //secondary category
        LinearLayoutManager secondaryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        secondaryAdapter = new CategoryAdapter(secondaryCategories, this, new TalentAddWork.CategorySelectionListener() {
            @Override
            public void onListEnd() {

            }

            // Picking a sub-category only records its id and shows its name in the step 2 title;
            // the step advances only through nextStep1Button.
            @Override
            public void onItemClick(int position) {
                steppers[1].setTitle("Step 2 - " + secondaryCategories.get(position).getName());
                secondaryCategoryId = secondaryCategories.get(position).getId();
            }
        });
        secondaryRecyclerView.setLayoutManager(secondaryLayoutManager);
        secondaryRecyclerView.setAdapter(secondaryAdapter);

        // Initialize country spinner
        countrySpinner = findViewById(R.id.spinner_country);

        // Fetch primary categories
        new TalentAddWork.LoadPrimaryCategoriesTask().execute();

        // Set up button click listeners
        nextStep0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advancing needs a primary id. Any error text from an earlier failed attempt is
                // cleared first, so it does not remain on the step once it is passed.
                if (!primaryCategoryId.equals(""))
                {
                    if (steppers[0].getErrorText() != null) {
                        steppers[0].setErrorText(null);
                    }
                    steppers[0].nextStep();
                } else
                {
                    steppers[0].setErrorText(R.string.select_category);
                }
            }
        });

        nextStep1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as step 1, using the sub-category id. That id is reset whenever the
                // primary category changes, so changing the primary forces a new sub-category
                // choice.
                if (!secondaryCategoryId.equals("")) {
                    if (steppers[1].getErrorText() != null) {
                        steppers[1].setErrorText(null);
                    }
                    steppers[1].nextStep();
                }
                else {
                    steppers[1].setErrorText(R.string.select_sub_category);
                }
            }
        });

        prevStep1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                steppers[1].prevStep();
            }
        });

        nextStep2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is escaped before the checks, so the 100-character limit counts escaped
                // characters. Example: 99 letters plus one newline become 101 characters after
                // escaping, because the newline turns into a backslash and "n", so the text is
                // rejected.
                message = StringEscapeUtils.escapeJava(descriptionInput.getText().toString());

                // The checks run in a fixed order (description, then media, then country), and the
                // first one that fails sets its error and stops.
                if (message.equals("")|| message.length() > 100) {
                    steppers[2].setErrorText(R.string.enter_description);
                    return;
                }

                if (selectedImageUri == null) {
                    steppers[2].setErrorText(R.string.add_banner);
                    return;
                }

                // location is "" when the blank spinner entry is selected, and also when the
                // spinner has not been filled yet.
                if (location.equals("")) {
                    steppers[2].setErrorText("Please Select Country");
                    return;
                }

                if (steppers[2].getErrorText() != null) {
                    steppers[2].setErrorText(null);
                }
                steppers[2].nextStep();
            }
        });

        prevStep2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                steppers[2].prevStep();
            }
        });

        uploadImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without storage permission it asks for it with request code 200.
                // onRequestPermissionsResult opens the same dialog once that permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(TalentAddWork.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_DENIED)
                {
                    ActivityCompat.requestPermissions(TalentAddWork.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 200);
                }
                else
                {
                    showMediaOptionDialog();
                }
            }
        });

        nextStep3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three swipe selectors must have a choice. Their values are read only after
                // that check passes, and the upload and submit chain starts right away.
                if (!levelSelector.hasSelection() || !experienceSelector.hasSelection() || !priceSelector.hasSelection()) {
                    steppers[3].setErrorText(R.string.select_a_choice);
                    return;
                }

                level = levelSelector.getSelectedItem().getValue();
                experience = experienceSelector.getSelectedItem().getValue();
                pricing = priceSelector.getSelectedItem().getValue();

                uploadSelectedImage();
            }
        });

        // The app's list is reused when it holds more than one name; with zero or one name a new
        // request is made. The reply to that request appends to the same app lists.
        if (app != null && app.countryNames != null && app.countryNames.size() > 1) {
            setupCountrySpinner();
        } else {
            requestCountryList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant of the single permission requested with code 200 opens the media dialog.
        // Anything else goes to super and no dialog opens.
        if (requestCode == 200 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showMediaOptionDialog();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // AsyncTask classes
    class LoadPrimaryCategoriesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchPrimaryCategories();
        }

        /**
         * Runs on the main thread. An OK reply appends one CategoryItem per array element and then
         * refreshes the adapter. An empty array only shows a notice. For a non-OK result, whether
         * or not it is "ERR", the server's message is shown. Parse failures and null values are
         * only printed.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("category_list");
                    if (jsonArray.length() > 0)
                    {

                        // The counter is increased at the end of the body. Each element is turned
                        // into a string and parsed again into its own JSONObject before the item
                        // is built from it.
                        for (int i = 0; i < jsonArray.length();) {
                            JSONObject categoryJson = new JSONObject(jsonArray.get(i).toString());
                            CategoryItem item = new CategoryItem(categoryJson);
                            primaryCategories.add(item);

                            i++;
                        }
                        primaryAdapter.notifyDataSetChanged();
                    } else {
                        SnackbarHelper.showMessage(TalentAddWork.this,
                                "Sorry, Looks like no recent talent categories are available.");
                    }

                } else
                {
                    if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentAddWork.this,jsonObject.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentAddWork.this, jsonObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }

    class LoadSecondaryCategoriesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchSecondaryCategories(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the task that secondaryTask currently points to may change the list. A reply
            // for a primary category the user has since moved away from is dropped here.
            if (this != secondaryTask) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("category_list");
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length();)
                        {
                            JSONObject categoryJson = new JSONObject(jsonArray.get(i).toString());
                            CategoryItem item = new CategoryItem(categoryJson);
                            secondaryCategories.add(item);

                            i++;
                        }
                        secondaryAdapter.notifyDataSetChanged();
                    } else
                    {
                        SnackbarHelper.showMessage(TalentAddWork.this,
                                "Sorry, Looks like no recent talent categories are available.");
                    }

                } else {
                    if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(TalentAddWork.this,jsonObject.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(TalentAddWork. this, jsonObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }

    /**
     * Submits the work on a background thread with the uploaded filename as its only parameter.
     */
    class AddTalentWorkTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return submitTalentWork(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // On OK, every entry in the shared HTTP cache is evicted, the server message is shown,
            // and TalentMainActivity is started with CLEAR_TOP. This activity then finishes and
            // SessionState.value is reset to "". An "ERR" result opens the logged-out dialog; any
            // other result shows the server message.
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(TalentAddWork. this, jsonObject.getString("message"));

                    Intent intent = new Intent(TalentAddWork.this, TalentMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    SessionState.value = "";

                } else
                {
                    if (jsonObject.getString("result").equalsIgnoreCase("ERR"))
                    {

                        MyApp.showLoggedOutDialog(TalentAddWork.this);
                    }
                    else
                    {
                        SnackbarHelper.showMessage(TalentAddWork.this, jsonObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed, including the "{}" returned when the request
                // failed, is reported as a network error.
                SnackbarHelper.showMessage(TalentAddWork.this, getString(R.string.network_error));
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds one category read from a JSON object with id, name and filename keys.
     */
    class CategoryItem {
        String id;
        String name;
        String filename;

        /**
         * The keys are read in order: id, then name, then filename. If a key is missing, reading
         * stops there and the later fields stay null. For example, a missing "name" leaves both
         * name and filename null.
         */
        CategoryItem(JSONObject jsonObject) {
            try {
                setId(jsonObject.getString("id"));
                setName(jsonObject.getString("name"));
                setFilename(jsonObject.getString("filename"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getFilename() {
            return filename;
        }

        public String getId() {

            return id;
        }

        public String getName() {

            return name;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * Keeps a reference to the caller's list rather than a copy. Items the activity appends appear
     * once notifyDataSetChanged is called.
     */
    class CategoryAdapter extends RecyclerView.Adapter<TalentAddWork.CategoryAdapter.CategoryViewHolder> {

        private List<TalentAddWork.CategoryItem> items;
        Context context;
        CategorySelectionListener listener;


        public CategoryAdapter(List<TalentAddWork.CategoryItem> items, Context context, CategorySelectionListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public TalentAddWork.CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talent_portfolio_list_i, parent, false);
            return new TalentAddWork.CategoryAdapter.CategoryViewHolder(v);
        }

        /**
         * Loads the item's image from its filename. The name is unescaped and each <br> becomes a
         * line break. Only the image view reports clicks, passing the position it was bound at.
         * Binding the last position calls onListEnd, which both listeners in this activity leave
         * empty.
         */
        @Override
        public void onBindViewHolder(TalentAddWork.CategoryAdapter.CategoryViewHolder holder, final int position) {
            TalentAddWork.CategoryItem item = items.get(position);

            GlideHelper.with(context).
                    load(item.getFilename()).
                    into(holder.imageView);


            String name = StringEscapeUtils.unescapeJava(item.getName());
            holder.textView.setText(name.replaceAll("<br>",
                    "\n"));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            if (position == items.size() - 1) {
                listener.onListEnd();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the image view that receives clicks and the emoji text view that shows the
         * category name.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public KenBurnsView imageView;
            EmojiTextView textView;

            public CategoryViewHolder(View v) {
                super(v);
                imageView = v.findViewById(R.id.imageView);
                textView = v.findViewById(R.id.textView);

            }
        }
    }

    // Interface for category selection listener
    public interface CategorySelectionListener {
        /**
         * Reports the adapter position of the tapped item. onListEnd is called when the last item
         * of the list is bound.
         */
        void onItemClick(int position);

        void onListEnd();
    }


}
