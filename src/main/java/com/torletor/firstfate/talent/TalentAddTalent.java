/*
 * Runs a four-step wizard for adding a talent: step 1 picks a primary category from a horizontal
 * list loaded in the background, step 2 picks a secondary category loaded for that primary, step 3
 * takes a title, description and banner image, and step 4 takes level, experience and pricing from
 * swipe selectors. The search dialog can fill both category steps at once through
 * onCategoriesSelected. The step handlers store their choices in shared string fields, where an
 * empty string means not chosen, and submitTalent reads those fields later on a background thread.
 * The final button uploads the image first, and only a successful upload starts SubmitTalentTask,
 * using the upload's result string as the filename. Each fetch method returns the server JSON as a
 * string, or "{}" after any exception, and its task's onPostExecute parses that string on the UI
 * thread.
 */
package com.torletor.firstfate.talent;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CategorySearchDialog;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.swipeselector.SwipeSelector;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import app.session.SessionState;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import moe.feng.common.stepperview.VerticalStepperItemView;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.FilePathResolver;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

public class TalentAddTalent extends AppCompatActivity implements
        CategorySearchDialog.OnCategorySelectedListener {

    /**
     * One stepper per wizard step, in step order; bindSteppers links them so the next and previous
     * handlers can move between neighbours.
     */
    VerticalStepperItemView[] steppers = new VerticalStepperItemView[4];
    RecyclerView primaryRecycler, secondaryRecycler;
    Button nextButton0, nextButton1, prevButton1,
            nextButton2, prevButton2, nextButton3,
            uploadButton;

    ImageView uploadedImage;

    CategoryAdapter primaryAdapter, secondaryAdapter;

    /**
     * Holds the most recent secondary-category load so that a new primary click can cancel it
     * before starting another.
     */
    SecondaryCategoryTask secondaryTask;

    /**
     * IDs of the chosen categories, set by list clicks or by onCategoriesSelected; the empty
     * string means none is chosen, and nextButton0 and nextButton1 test exactly that.
     */
    String primaryCategory = "", secondaryCategory = "";

    EditText titleText, descriptionText;

    SwipeSelector levelSelector, experienceSelector, priceSelector;

    /**
     * Banner chosen in pickImage; it stays null until one is picked, step 3 will not advance while
     * it is null, and uploadImage resolves it to a file path.
     */
    Uri imageUri;

    /**
     * Values sent by submitTalent: title and description are stored Java-escaped by the step 3
     * handler, and the other three are copied from the selectors by the step 4 handler.
     */
    String title = "", description = "", level = "", experience = "", pricing = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_add_talent_steps);

        steppers[0] = (VerticalStepperItemView) findViewById(R.id.stepper_0);
        primaryRecycler = (RecyclerView) findViewById(R.id.primary_recycleview);
        nextButton0 = (Button) findViewById(R.id.button_next_0);
        steppers[1] = (VerticalStepperItemView) findViewById(R.id.stepper_1);
        secondaryRecycler = (RecyclerView) findViewById(R.id.secondary_recycleview);
        nextButton1 = (Button) findViewById(R.id.button_next_1);
        prevButton1 = (Button) findViewById(R.id.button_prev_1);
        steppers[2] = (VerticalStepperItemView) findViewById(R.id.stepper_2);

        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.textContainer);
        titleText = (EditText) findViewById(R.id.textTitle);
        descriptionText = (EditText) findViewById(R.id.textDescription);


        nextButton2 = (Button) findViewById(R.id.button_next_2);
        prevButton2 = (Button) findViewById(R.id.button_prev_2);
        steppers[3] = (VerticalStepperItemView) findViewById(R.id.stepper_3);

        levelSelector = (SwipeSelector) findViewById(R.id.levelSelector);
        experienceSelector = (SwipeSelector) findViewById(R.id.ExperienceSelector);
        priceSelector = (SwipeSelector) findViewById(R.id.PriceSelector);

        nextButton3 = (Button) findViewById(R.id.button_next_3);
        Button prevButton3 = (Button) findViewById(R.id.button_prev_3);
        findViewById(R.id.imageback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Links the steppers in array order; without this, nextStep and prevStep on one item would
        // have no neighbour to move to.
        VerticalStepperItemView.bindSteppers(steppers);

        // Any fragment still tagged "dialog" is removed first so only one search dialog exists,
        // and the transaction goes on the back stack so Back can pop the dialog.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                CategorySearchDialog.newInstance().show(ft, "dialog");
            }
        });

        uploadButton = (Button) findViewById(R.id.upload_image);
        uploadedImage = (ImageView) findViewById(R.id.uploadedImage);

        // Replaces the lists created at the field declaration before the adapters receive them;
        // from here on the adapters hold these exact references, so later code must clear and add
        // to the lists rather than reassign them.
        primaryList = new ArrayList<>();
        secondaryList = new ArrayList<>();

        imageUri = null;

        LinearLayoutManager primaryLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager secondaryLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Choosing a primary category invalidates every secondary choice, so the list and ID are
        // reset and any pending secondary load is cancelled; a cancelled AsyncTask skips
        // onPostExecute, so its late results are not appended to the fresh list.
        primaryAdapter = new CategoryAdapter(primaryList, this, new CategoryClickListener() {
            @Override
            public void onLastItemBound() {
            }

            @Override
            public void onItemClick(int position) {
                secondaryList.clear();
                secondaryCategory = "";
                if (secondaryTask != null) {
                    secondaryTask.cancel(false);
                }
                // Redraws the now empty secondary list at once, so the old subcategories vanish
                // before the new load returns.
                secondaryAdapter.notifyDataSetChanged();
                primaryCategory = primaryList.get(position).getId();
                steppers[0].setTitle("Step 1 - " + primaryList.get(position).getName());
                secondaryTask = new SecondaryCategoryTask();
                secondaryTask.execute(primaryCategory);
            }
        });
        primaryRecycler.setLayoutManager(primaryLayoutManager);
        primaryRecycler.setAdapter(primaryAdapter);

        // Records only the chosen secondary ID and shows its name in the step 2 title; nothing
        // else is reset here.
        secondaryAdapter = new CategoryAdapter(secondaryList, this, new CategoryClickListener() {
            @Override
            public void onLastItemBound() {

            }

            @Override
            public void onItemClick(int position) {
                steppers[1].setTitle("Step 2 - " + secondaryList.get(position).getName());
                secondaryCategory = secondaryList.get(position).getId();
            }
        });
        secondaryRecycler.setLayoutManager(secondaryLayoutManager);
        secondaryRecycler.setAdapter(secondaryAdapter);

        // Primary categories are loaded once per activity; PrimaryCategoryTask appends to
        // primaryList and never clears it.
        new PrimaryCategoryTask().execute();

        // Advances only when a primary ID is set, clearing any error left from an earlier failed
        // attempt.
        nextButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!primaryCategory.equals("")) {
                    if (steppers[0].getErrorText() != null) {
                        steppers[0].setErrorText(null);
                    }
                    steppers[0].nextStep();
                } else {
                    steppers[0].setErrorText(R.string.select_category);
                }

            }
        });
        // Same rule as step 1, checking the secondary ID and showing its own error text.
        nextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!secondaryCategory.equals("")) {
                    if (steppers[1].getErrorText() != null) {
                        steppers[1].setErrorText(null);
                    }
                    steppers[1].nextStep();
                } else {
                    steppers[1].setErrorText(R.string.select_sub_category);
                }
            }
        });
        prevButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                steppers[1].prevStep();
            }
        });

        // The checks run in order (title, then description, then image), and only the first
        // failure is shown; for example, a 31-character title reports the title error even when
        // the description is empty and no image is picked.
        nextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and description are sent escaped, but the limits of 30 and 100 count the
                // characters as typed.
                title = StringEscapeUtils.escapeJava(titleText.getText().toString());
                description = StringEscapeUtils.escapeJava(descriptionText.getText().toString());
                if (title.equals("") || titleText.getText().toString().length() > 30){
                    steppers[2].setErrorText(R.string.enter_title_talent);
                }else if (description.equals("") || descriptionText.getText().toString().length() > 100){
                    steppers[2].setErrorText(R.string.enter_description);
                }else if (imageUri != null) {
                    if (steppers[2].getErrorText() != null) {
                        steppers[2].setErrorText(null);
                    }
                    steppers[2].nextStep();
                }else{
                    steppers[2].setErrorText(R.string.add_banner);
                }

            }
        });

        prevButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                steppers[2].prevStep();
            }
        });

        // When the permission is already granted the picker opens at once; otherwise pickImage is
        // called later from onRequestPermissionsResult.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 200 is the only permission request this class makes.
                if (ContextCompat.checkSelfPermission(TalentAddTalent.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(TalentAddTalent.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            200);
                } else {
                    pickImage();
                }
            }
        });
        // All three selectors must have a selection, and their values are copied into fields
        // before uploadImage, because submitTalent reads the fields rather than the selectors.
        nextButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (levelSelector.hasSelection()
                        && experienceSelector.hasSelection()
                        && priceSelector.hasSelection() ) {
                    level = levelSelector.getSelectedItem().getValue();
                    experience = experienceSelector.getSelectedItem().getValue();
                    pricing = priceSelector.getSelectedItem().getValue();
                    uploadImage();
                } else {
                    steppers[3].setErrorText(R.string.select_a_choice);
                }

            }
        });
    }

    /**
     * Passes the current imageUri as the selection so that reopening the picker marks the previous
     * choice; a new pick replaces imageUri and shows a preview in uploadedImage.
     */
    private void pickImage() {

        TedBottomPicker.with(this)
                .setPeekHeight(1600)
                .showTitle(true)
                .setPreviewMaxCount(500)
                .setSelectedUri(imageUri)
                .showCameraTile(false)
                .setTitle("Select Image")
                .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        imageUri = uri;
                        GlideHelper.with(TalentAddTalent.this)
                                .load(uri).into(uploadedImage);
                    }
                });
    }

    /**
     * Chains the two network steps: the upload callback's object is cast to String and, on
     * success, becomes the filename argument of SubmitTalentTask; on failure the callback's
     * message is shown, or a default upload-error string when that message is empty.
     */
    private void uploadImage() {
        ImageUploadTask imageUploadTask
                = new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean status, Object obj) {
                String msg = (String) obj;
                if (status) {
                    new SubmitTalentTask().execute(msg);
                } else {
                    SnackbarHelper.showMessage(TalentAddTalent.this,
                            TextUtils.isEmpty(msg)
                                    ? getResources().getString(R.string.error_picture_upload)
                                    : msg);
                }
            }
        }, FilePathResolver.getFilePath(this, imageUri), true);

        imageUploadTask.execute("");
    }

    /**
     * Called from PrimaryCategoryTask.doInBackground, off the UI thread. The request carries the
     * method name and the member key from the preferences file named after the app, with "" when
     * no key is stored; any exception leaves jsonOutput empty, so the caller receives "{}" and its
     * lookup of "result" fails with a JSONException that is only logged.
     */
    public String fetchPrimaryCategories() {

        JSONObject jsonOutput = new JSONObject();
        JSONObject jsonInput = new JSONObject();
        String apiName = "get_primary_category_list";
        try {
            SharedPreferences prefs
                    = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonInput.put("method", apiName);
            jsonInput.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            String result = ApiClient.sendRequest(jsonInput);
            jsonOutput = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonOutput.toString();
    }

    /**
     * Works like fetchPrimaryCategories, adding the primary category ID passed in by
     * SecondaryCategoryTask as "primary_category".
     */
    public String fetchSecondaryCategories(String primaryCategory) {

        JSONObject jsonOutput = new JSONObject();
        JSONObject jsonInput = new JSONObject();
        String apiName = "get_secondary_category_list";
        try {
            SharedPreferences prefs
                    = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonInput.put("method", apiName);
            jsonInput.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonInput.put("primary_category", primaryCategory);
            String result = ApiClient.sendRequest(jsonInput);
            jsonOutput = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonOutput.toString();
    }

    /**
     * Sends every field the wizard collected, plus the filename returned by the image upload; the
     * field values are whatever they were when nextButton3 started the upload.
     */
    public String submitTalent(String filename) {

        JSONObject jsonOutput = new JSONObject();
        JSONObject jsonInput = new JSONObject();
        String apiName = "add_new_talent";
        try {
            SharedPreferences prefs
                    = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            jsonInput.put("method", apiName);
            jsonInput.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonInput.put("filename", filename);
            jsonInput.put("level", level);
            jsonInput.put("pricing", pricing);
            jsonInput.put("experience", experience);
            jsonInput.put("primary_category", primaryCategory);
            jsonInput.put("secondary_category", secondaryCategory);
            jsonInput.put("title", title);
            jsonInput.put("description", description);
            String result = ApiClient.sendRequest(jsonInput);
            jsonOutput = new JSONObject(result.trim());

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonOutput.toString();
    }

    /**
     * Callback from the search dialog: sets both IDs and step titles, then calls nextStep on
     * steppers 0 and 1 to move past both category steps; secondaryList is not reloaded and still
     * shows its earlier contents.
     */
    @Override
    public void onCategoriesSelected(String primaryCategoryTitle,
                                     String primaryCategoryID, String secondaryCategoryTitle,
                                     String secondaryCategoryID) {

        primaryCategory = primaryCategoryID;
        steppers[0].setTitle("Step 1 - " + primaryCategoryTitle);
        steppers[1].setTitle("Step 2 - " + secondaryCategoryTitle);
        secondaryCategory = secondaryCategoryID;

        steppers[0].nextStep();
        steppers[1].nextStep();
    }

    /**
     * On the UI thread, onPostExecute appends every element of "category_list" to primaryList when
     * "result" is OK; an empty list shows a snackbar, and any other result shows the server's
     * "message".
     */
    class PrimaryCategoryTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchPrimaryCategories();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObj = new JSONObject(s);
                if (jsonObj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray contents = jsonObj.getJSONArray("category_list");
                    if (contents.length() > 0) {
                        for (int i = 0; i < contents.length(); i++) {
                            // Each array element is parsed again from its string form into a
                            // JSONObject, from which CategoryItem reads id, name and filename.
                            JSONObject categoryJson = new JSONObject(contents.get(i).toString());
                            CategoryItem item = new CategoryItem(categoryJson);
                            primaryList.add(item);
                        }
                        primaryAdapter.notifyDataSetChanged();
                    } else {

                        SnackbarHelper.showMessage(TalentAddTalent.this,
                                "Sorry, Looks like no recent talent categories are available.");
                    }

                } else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {

                    SnackbarHelper.showMessage(TalentAddTalent.this, jsonObj.getString("message"));
                } else
                    SnackbarHelper.showMessage(TalentAddTalent.this, jsonObj.getString("message"));

            } catch (JSONException je) {
                je.printStackTrace();

            } catch (NullPointerException np) {
                np.printStackTrace();

            }
        }
    }

    /**
     * primaryCategoryIds[0] is the primary category ID. Results are appended to secondaryList,
     * which the primary click handler clears before starting this task.
     */
    class SecondaryCategoryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... primaryCategoryIds) {
            return fetchSecondaryCategories(primaryCategoryIds[0]);
        }

        /**
         * Runs only for tasks that were not cancelled, so results from a superseded primary choice
         * never reach secondaryList.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObj = new JSONObject(s);
                if (jsonObj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray contents = jsonObj.getJSONArray("category_list");
                    if (contents.length() > 0) {
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject categoryJson = new JSONObject(contents.get(i).toString());
                            CategoryItem item = new CategoryItem(categoryJson);
                            secondaryList.add(item);
                        }
                        secondaryAdapter.notifyDataSetChanged();
                    } else {

                        SnackbarHelper.showMessage(TalentAddTalent.this,
                                "Sorry, Looks like no recent talent categories are available.");
                    }

                } else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {

                    SnackbarHelper.showMessage(TalentAddTalent.this, jsonObj.getString("message"));
                } else
                    SnackbarHelper.showMessage(TalentAddTalent.this, jsonObj.getString("message"));

            } catch (JSONException je) {
                je.printStackTrace();

            } catch (NullPointerException np) {
                np.printStackTrace();

            }
        }
    }

    /**
     * Sends the talent in the background; on OK it empties MyApp.httpCache, shows the server
     * message, returns to TalentAddActivityMain with CLEAR_TOP, finishes this activity and resets
     * SessionState.value. Unlike the category tasks, an ERR result opens the logged-out dialog
     * here, and a parse failure (including the "{}" fallback) shows a retry message.
     */
    class SubmitTalentTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... filenames) {
            return submitTalent(filenames[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonObj = new JSONObject(s);
                if (jsonObj.getString("result").equalsIgnoreCase("OK")) {
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(TalentAddTalent.this, jsonObj.getString("message"));
                    Intent intent = new Intent(TalentAddTalent.this, TalentAddActivityMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    SessionState.value = "";
                } else if (jsonObj.getString("result").equalsIgnoreCase("ERR")) {
                    MyApp.showLoggedOutDialog(TalentAddTalent.this);
                } else {
                    SnackbarHelper.showMessage(TalentAddTalent.this, jsonObj.getString("message"));
                }

            } catch (JSONException je) {
                je.printStackTrace();
                SnackbarHelper.showMessage(TalentAddTalent.this,
                        "Sorry, the talent could not be added. Please try again.");

            } catch (NullPointerException np) {
                np.printStackTrace();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Backing lists for the two adapters; both are reassigned in onCreate before the adapters are
     * built.
     */
    ArrayList<CategoryItem> primaryList = new ArrayList<>(), secondaryList = new ArrayList<>();

    /**
     * The fields are set in the order id, name, filename, and the first missing key stops the
     * rest; for example, JSON with "id" but no "name" leaves name and filename null, and the
     * exception is only logged.
     */
    class CategoryItem {
        String name, id, filename;

        CategoryItem(JSONObject jsonobject) {

            try {
                setId(jsonobject.getString("id"));
                setName(jsonobject.getString("name"));
                setFilename(jsonobject.getString("filename"));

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
     * Shows one item per CategoryItem from the list it was given. It holds that list by reference,
     * so callers change the list and then call notifyDataSetChanged.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        Context context;
        CategoryClickListener listener;
        private List<CategoryItem> items;

        public CategoryAdapter(List<CategoryItem> items,
                               Context context, CategoryClickListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        /**
         * Only the image is clickable, and the listener gets the position captured at bind time;
         * onLastItemBound fires whenever the final row is bound, and both listeners in this class
         * leave it empty.
         */
        @Override
        public void onBindViewHolder(CategoryViewHolder holder, final int position) {
            CategoryItem item = items.get(position);
            GlideHelper.with(context).load(item.getFilename()).into(holder.image);
            // Names are unescaped from Java escapes, and each "<br>" becomes a line break; for
            // example, "Art<br>Design" displays on two lines.
            holder.text.setText(StringEscapeUtils.unescapeJava(
                    item.getName()).replaceAll("<br>", "\n"));
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            if (position == items.size() - 1) {
                listener.onLastItemBound();
            }

        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talent_portfolio_list_i, parent, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public KenBurnsView image;
            EmojiTextView text;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                image = (KenBurnsView) itemView.findViewById(R.id.imageView);
                text = (EmojiTextView) itemView.findViewById(R.id.textView);

            }
        }
    }

    public interface CategoryClickListener {
        void onLastItemBound();
        void onItemClick(int position);
    }

    /**
     * The picker opens in every case except a single result that is not granted; the request code
     * is not checked, so any permission result received here is handled the same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length == 1 &&
                grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else {
            pickImage();
        }

    }
}
