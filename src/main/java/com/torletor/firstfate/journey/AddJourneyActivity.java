/*
 * Collects a review of one place and sends it to the server: the place, a star rating, a comment,
 * a visit time, one weekday and up to four photos. The place comes from intent extras, from the
 * autocomplete dropdown, or from the Places overlay, whose result returns through
 * onActivityResult. Photos go through a slot tap, a source dialog, a bottom-sheet picker, UCrop
 * and then PhotoActivity, and the returned path lands in the slot held by selectedImageSlot. Save
 * uploads every filled slot; each upload's response is stored in the static uploadedImages map by
 * index, and once every upload has succeeded submitJourney builds and sends the request.
 * onResponse then handles the server's reply.
 */
package com.torletor.firstfate.journey;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import adapter.PlaceAutocompleteAdapter;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Implements OnTimeSetListener so the time dialog reports back through onTimeSet, which writes the
 * HH:MM:SS text that parseHour and parseMinute later read.
 */
public class AddJourneyActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {
    ImageView backButton;
    TextView saveButton;
    AutoCompleteTextView locationInput;
    TextView searchLocationButton;
    ImageLoader imageLoader;
    /**
     * The last image Uri chosen in the bottom picker, handed back to the picker as its preselected
     * item.
     */
    Uri photoUri;
    /**
     * Path returned by PhotoActivity in the "filepath" extra.
     */
    public String filePath;

    LinearLayout editLayout;
    TextView locationNameView;
    RatingBar ratingBar;
    EmojiEditText commentInput;
    TextView visitTimeView;
    ImageView visitDateIcon;
    MaterialDayPicker dayPicker;

    private PlaceAutocompleteAdapter placesAdapter;
    /**
     * Set to (0,0) in onCreate and replaced only when a place is picked here, so a place given by
     * intent extras is submitted with (0,0).
     */
    LatLng location;
    /**
     * Rebuilt in submitJourney from the uploaded image responses.
     */
    ArrayList<String> imageUrlList = new ArrayList<String>();


    String placeId = "";
    String placeName = "";
    String placeAddress = "";
    String placeCategory = "";
    /**
     * Empty means no weekday is selected, and submitJourney then stops with a message.
     */
    String dayOfWeek = "";

    /**
     * Request code that marks the Places overlay result in onActivityResult.
     */
    int placePickerRequestCode = 105;
    public String imagePath = "";
    /**
     * Maps each upload's index to the server response for it. As a TreeMap it returns values in
     * ascending index order, so answers that arrive as 2, 0, 1 still join as 0, 1, 2. Being static
     * it outlives the activity, which is why onCreate and uploadAllImages clear it.
     */
    public static TreeMap<Integer, String> uploadedImages = new TreeMap<Integer, String>();
    /**
     * Zero-based index, from 0 to 3, of the slot that the next picked photo fills.
     */
    int selectedImageSlot = 0;
    /**
     * Parallel to imageViews: entry i is the path shown in view i, and onCreate sets an empty
     * string for each slot without a prefilled image.
     */
    String[] imagePaths = new String[4];
    ImageView[] imageViews = new ImageView[4];
    /**
     * Comma-separated image paths from the "filePath" extra.
     */
    String filePathList = "";
    /**
     * Holds the prefilled paths in onCreate and is rebuilt in uploadAllImages; its size is the
     * count that upload callbacks compare against.
     */
    ArrayList<String> imageList = new ArrayList<String>();

    /**
     * Wires the dropdown adapter and its tap handler to the location field; the suggestions
     * themselves come from PlaceAutocompleteAdapter.
     */
    private void setupLocationSearch() {
        locationInput.setOnItemClickListener(itemClickListener);
        placesAdapter = new PlaceAutocompleteAdapter(this, true);
        locationInput.setAdapter(placesAdapter);
    }

    /**
     * Copies a tapped suggestion into the place fields and reveals the review form. Coordinates
     * are passed through Double.valueOf into a new LatLng.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final PlaceAutocompleteAdapter.Place2 item = placesAdapter.getItem(position);

            // A place picked from this list carries no category, so placeCategory is cleared.
            placeCategory = "";
            placeName = item.getName();
            placeAddress = item.getAddress();
            location = new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()));
            // Clears the search text once its suggestion has been taken.
            locationInput.setText("");
            placeId = item.getPlaceId();

            showSelectedPlace();
        }
    };

    /**
     * Does nothing when imagePath is empty or no output file can be created. The source is exposed
     * through the app's FileProvider authority so the crop activity can read it, and the crop is
     * written to the new file. Its result returns under UCrop.REQUEST_CROP.
     */
    private void startCropImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            File image = FilePathResolver.createImageFile();
            if (image == null)
                return;

            Uri destinationUri = Uri.fromFile(image);
            Uri source = FileProvider.getUriForFile(
                    AddJourneyActivity.this,
                    "com.torletor.firstfate.provider",
                    new File(imagePath)
            );
            UCrop uCrop = UCrop.of(source, destinationUri);
            uCrop.withAspectRatio(0, 0);
            // Caps the cropped output at 1024 by 1024 pixels.
            uCrop.withMaxResultSize(1024, 1024);
            uCrop.start(AddJourneyActivity.this);
        }
    }

    /**
     * Opens the bottom-sheet picker; the chosen Uri is resolved to a file path and then sent
     * straight to cropping.
     */
    private void pickImage() {

        TedBottomPicker.with(this)
                .showTitle(true)
                .setTitle("Pick an image")
                .setPreviewMaxCount(500)
                .setSelectedUri(photoUri)
                .setCameraTileBackgroundResId(R.color.myblue)
                .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri result) {
                        photoUri = result;
                        imagePath = FilePathResolver.getFilePath(AddJourneyActivity.this, result);

                        startCropImage();
                    }
                });

    }

    /**
     * Branch order matters. The place-picker code is checked first whatever the result. A
     * successful crop opens PhotoActivity. The crop-error branch tests only the result code.
     * Results for codes 700 and 1000 put the returned path into the current slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == placePickerRequestCode) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeId = place.getId();
                placeName = place.getName();
                placeAddress = place.getAddress();
                location = place.getLatLng();
                // Joins the place types with commas into one string, which is later sent as
                // "category".
                placeCategory = StringUtils.join(place.getTypes(), ",");

                showSelectedPlace();

                Log.d("info", "Place: " + place.getName() + ", " + place.getId() + " " + String.valueOf(location.latitude) + " " + String.valueOf(location.longitude));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // autocomplete reported an error
                String statusMsg = Autocomplete.getStatusFromIntent(data).getStatusMessage();
                // Falls back to a fixed text when the status has no message.
                SnackbarHelper.showMessage(this, TextUtils.isEmpty(statusMsg) ? "Could not select a place" : statusMsg);
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // crop finished

            Uri uri = UCrop.getOutput(data);

            // Passes the cropped image to PhotoActivity through the intent's data; its result
            // comes back under request code 700.
            Intent cIntent = new Intent(this, PhotoActivity.class);
            cIntent.putExtra("e1", 1);
            cIntent.putExtra("post_type", "commmon");
            cIntent.putExtra("fragment", "yes");
            cIntent.setData(uri);
            startActivityForResult(cIntent, 700);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // crop failed
            Throwable cropError = UCrop.getError(data);
            // Shows the crop error's message, or a fixed text when there is no error or its
            // message is empty.
            Toast.makeText(this, cropError != null && !TextUtils.isEmpty(cropError.getMessage()) ? cropError.getMessage() : "Image crop failed. Please try again.", Toast.LENGTH_LONG).show();
        } else if ((requestCode == 700 || requestCode == 1000) && resultCode == RESULT_OK) {
            // The returned path is shown in the slot chosen by selectImageSlot.
            filePath = data.getStringExtra("filepath");
            showImage(filePath);
        }
    }

    /**
     * Gives the hour to open the time picker at; for example "14:05:30" splits into "14", "05" and
     * "30" and yields 14.
     */
    private int parseHour(String str) {
        Calendar calendar = Calendar.getInstance();

        int hr = 0;
        if (!str.equals(""))
            hr = Integer.parseInt(str.split(":")[0]);

        // An empty string falls back to the current hour, while "00:30:00" reopens at hour 0.
        // The text is expected in the "HH:MM:SS" form written by onTimeSet.
        if (str.equals(""))
            hr = calendar.get(Calendar.HOUR_OF_DAY);

        return hr;
    }

    /**
     * Same as parseHour but reads the second field, so "14:05:30" yields 5.
     */
    private int parseMinute(String str) {
        Calendar calendar = Calendar.getInstance();

        int min = 0;
        if (!str.equals(""))
            min = Integer.parseInt(str.split(":")[1]);

        // A missing value is replaced with the current minute.
        if (str.equals(""))
            min = calendar.get(Calendar.MINUTE);

        return min;
    }

    private void showImage(String filePath) {
        if (selectedImageSlot > 3)
            return;

        File f = new File(filePath);
        if (f.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

            imageViews[selectedImageSlot].setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage("file://" + filePath,imageViews[selectedImageSlot]);
        }

        imagePaths[selectedImageSlot] = filePath;
    }

    /**
     * Converts the 1-based slot number from the click handler to a 0-based index, so 3 becomes 2,
     * before the source dialog opens; the later showImage call fills that view.
     */
    private void selectImageSlot(int slot) {
        selectedImageSlot = slot - 1;

        showPhotoSourceDialog();
    }

    /**
     * Opens in 24-hour mode with seconds enabled, matching the HH:MM:SS text onTimeSet writes; the
     * chosen time returns through onTimeSet.
     */
    private void showTimePicker() {
        Calendar now = Calendar.getInstance();

        String timeStr = visitTimeView.getText().toString();
        TimePickerDialog timePicker = TimePickerDialog.newInstance(AddJourneyActivity.this, parseHour(timeStr), parseMinute(timeStr), true);
        timePicker.dismissOnPause(true);
        timePicker.enableSeconds(true);

        timePicker.setAccentColor(Color.parseColor("#9C27B0"));
        timePicker.setTitle("TimePicker Title");
        timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        timePicker.show(getSupportFragmentManager(), "Timepickerdialog");
    }


    /**
     * Starts one upload whose callback runs when it ends. On success the response is stored under
     * index, and when the stored count reaches imageList's size submitJourney runs; with three
     * images the third success triggers it. On failure every stored response is dropped and the
     * error, or a default string, is shown.
     */
    private void uploadImage(String image, final int index) {
        new ImageUploadTask(this, new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {
                // Shown on every callback, success or not; index 1 of three reads "Uploaded Image
                // 2 of 3".
                String toastMsg = "Uploaded Image " + Integer.toString(index+1) + " of " + Integer.toString(imageList.size());
                Toast.makeText(AddJourneyActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                String response = (String) result;

                if (success) {
                    uploadedImages.put(index, response);

                    if (uploadedImages.size() >= imageList.size()) {
                        submitJourney();
                    }
                } else {
                    uploadedImages.clear();

                    if (TextUtils.isEmpty(response)) {
                        response = getResources()
                                .getString(R.string.error_picture_upload);
                    }

                    SnackbarHelper.showMessage(AddJourneyActivity.this, response);
                }
            }
        }, image, true).execute("");
    }


    /**
     * Reacts only to the add_map_my_journey_place reply. A result of "OK", in any case, shows
     * success, opens JourneyMyCityActivity and finishes this screen; any other result shows the
     * server's message.
     */
    @Override
    public void onResponse() {
        super.onResponse();
        isLoading = false;
        try {
            if (requestJson.get("method").toString().equals("add_map_my_journey_place")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(this, "Successfully Added your Review");
                    Intent send = new Intent(this, JourneyMyCityActivity.class);
                    startActivity(send);
                    finish();
                } else {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Offers gallery, camera and cancel. The tapped item is found by comparing its text with the
     * same resource strings used to build the list.
     */
    public void showPhotoSourceDialog() {

        final CharSequence[] items = {getResources().getString(R.string.take_photo_gallery),
                getResources().getString(R.string.take_photo_camera),
                "cancel"};


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("How do you want to take your photo?");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(getResources().getString(R.string.take_photo_gallery))) {


                    pickImage();
                } else if (items[which].equals(getResources().getString(R.string.take_photo_camera))) {

                    pickImage();
                } else if (items[which].equals("cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }


    /**
     * Pads each part to two digits, so 9, 5 and 0 become "09:05:00", and clears any error on the
     * field.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        String cHour = hour < 10 ? "0" + hour : "" + hour;
        String cMin = minute < 10 ? "0" + minute : "" + minute;
        String cSecond = second < 10 ? "0" + second : "" + second;

        String time = cHour
                + ":" + cMin
                + ":" + cSecond;
        visitTimeView.setText(time);
        visitTimeView.setError(null);
    }


    /**
     * Runs only after all uploads succeed. The member key is read from preferences named after the
     * app. The weekday and image checks return before sendRequest, so no request is sent if either
     * fails.
     */
    public void submitJourney() {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "add_map_my_journey_place");

            SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", shared.getString(PrefKeys.MEMBER_KEY, ""));
            requestJson.put("placeid", placeId);
            requestJson.put("place_name", placeName);
            requestJson.put("address", placeAddress);
            requestJson.put("latitude", location.latitude);
            requestJson.put("longitude", location.longitude);

            float rating = ratingBar.getRating();
            requestJson.put("rate", rating);

            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so one is added; the parts are not zero-padded, so
            // the seventh day of the third month gives YYYY-3-7.
            int month = calendar.get(Calendar.MONTH) + 1;
            String date = calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DATE);

            requestJson.put("rate_time", date);

            if (dayOfWeek.equals("")) {
                showMessage("Please select a good day of the week to visit. Select any if all days are good :)");
                return;
            }
            requestJson.put("day", dayOfWeek);

            String comment = commentInput.getText().toString();
            // escapeJava turns newlines, quotes and non-ASCII characters into Java escape
            // sequences before sending.
            requestJson.put("message", StringEscapeUtils.escapeJava(comment));


            // The TreeMap's values come out in upload-index order, so the comma-joined URLs follow
            // the order of the slots.
            imageUrlList = new ArrayList(uploadedImages.values());
            String images = StringUtils.join(imageUrlList, ",");
            if (images.equals("")) {
                showMessage("Please add atleast 1 Image for a Great User Experience :).. Tip: Great, Authentic Pictures are often featured on Home Screen TravelCards.");
                return;
            }
            requestJson.put("images_url", images);

            String time = visitTimeView.getText().toString();
            requestJson.put("time", time);
            requestJson.put("category", placeCategory);

            sendRequest();

        } catch (Exception e) {

        }
    }

    /**
     * Shows the place name and reveals the rating, comment, time, day and image inputs.
     */
    public void showSelectedPlace() {
        locationNameView.setText(placeName);
        editLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Run by the save button. It drops earlier results, gathers the slot paths into imageList and
     * starts one upload per path, passing its position in the list as its index.
     */
    public void uploadAllImages() {
        uploadedImages.clear();
        imageList.clear();

        for (int i = 0; i < 4; i++) {
            if (imagePaths[i] == "")
                continue;

            imageList.add(imagePaths[i]);
        }

        // With no images no upload starts, so submitJourney is never reached.
        if (imageList.size() <= 0) {
            showMessage("Please add atleast 1 Image for a Great User Experience :).. Tip: Great, Authentic Pictures are often featured on Home Screen TravelCards.");
            return;
        }

        for (int x = 0; x < imageList.size(); x++) {
            uploadImage(imageList.get(x), x);
        }
    }

    /**
     * Reads the place_id, place_name and filePath extras, binds the views and wires their
     * handlers. The chosen place decides which of the two location paths is shown. location starts
     * at (0,0) so submitJourney never reads a null value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_journey);

        imageLoader = ImageLoader.getInstance();
        location = new LatLng(0.0, 0.0);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            placeId = intent.getExtras().getString("place_id", "");
            placeName = intent.getExtras().getString("place_name", "");
            filePathList = intent.getExtras().getString("filePath", "");
        }

        RelativeLayout topLay = (RelativeLayout) findViewById(R.id.lay_top);

        backButton = (ImageView) findViewById(R.id.backButton);
        searchLocationButton = (TextView) findViewById(R.id.textView22);
        editLayout = (LinearLayout) findViewById(R.id.lay_custom_edit);
        locationNameView = (TextView) findViewById(R.id.tv_name_location_edit);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarEdit);
        LinearLayout editCommentLay = (LinearLayout) findViewById(R.id.edit_lay_comment);
        commentInput = (EmojiEditText) findViewById(R.id.txtCommentEdit);
        LinearLayout visitDateLay = (LinearLayout) findViewById(R.id.edit_lay_visit_time);
        visitTimeView = (TextView) findViewById(R.id.txtVisitDate);
        visitDateIcon = (ImageView) findViewById(R.id.imgVisitDate);
        dayPicker = (MaterialDayPicker) findViewById(R.id.day_picker);
        LinearLayout imgCustomLay = (LinearLayout) findViewById(R.id.edit_lay_image);
        TextView imgTitle = (TextView) findViewById(R.id.tv_title_img_edit);
        LinearLayout imgLay = (LinearLayout) findViewById(R.id.layout_img_edit);
        imageViews[0] = (ImageView) findViewById(R.id.add_img1);
        imageViews[1] = (ImageView) findViewById(R.id.add_img2);
        imageViews[2] = (ImageView) findViewById(R.id.add_img3);
        imageViews[3] = (ImageView) findViewById(R.id.add_img4);
        saveButton = (TextView) findViewById(R.id.txtSave);
        locationInput = (AutoCompleteTextView) findViewById(R.id.txtLocation);

        visitDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        // The static map may still hold the last activity's results.
        uploadedImages.clear();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAllImages();
            }
        });

        // Single selection lets at most one weekday be held in dayOfWeek.
        dayPicker.setSelectionMode(ca.antonious.materialdaypicker.SingleSelectionMode.create());
        dayPicker.setDayPressedListener(new MaterialDayPicker.DayPressedListener() {

            @Override
            public void onDayPressed(MaterialDayPicker.Weekday selectedDay, boolean isSelected) {
                // A selected day is stored, and deselecting it clears the value, so it holds the
                // currently selected day.
                dayOfWeek = isSelected ? selectedDay.toString() : "";
            }
        });

        setupLocationSearch();

        if (!filePathList.equals("")) {
            Log.d("filepath", filePathList);
            // Splits on commas with any spaces around them, so "a.jpg , b.jpg" gives "a.jpg" and
            // "b.jpg".
            imageList = new ArrayList<String>(Arrays.asList(filePathList.split("\\s*,\\s*")));
        }

        // The first four prefilled paths fill the slots in order, and any path after the fourth is
        // not shown. Each view gets a handler that maps its id to a slot number.
        for (int i = 0; i < 4; i++) {
            if (imageList != null && i < imageList.size()) {
                imagePaths[i] = imageList.get(i);
                Log.d("list", imagePaths[i]);
                imageLoader.displayImage("file://" + imagePaths[i],imageViews[i]);
            } else {
                imagePaths[i] = "";
            }

            imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.add_img1:
                            selectImageSlot(1);
                            break;
                        case R.id.add_img2:
                            selectImageSlot(2);
                            break;
                        case R.id.add_img3:
                            selectImageSlot(3);
                            break;
                        case R.id.add_img4:
                            selectImageSlot(4);
                            break;
                    }
                }
            });
        }

        // Starts the review inputs empty.
        ratingBar.setRating(0);
        commentInput.setText("");
        visitTimeView.setText("");

        // Without a place id the user must search. Places is set up once with the key from
        // PrefKeys, and the search button opens the overlay asking for the id, name, address,
        // coordinates and types that onActivityResult reads.
        if (placeId.equals("")) {
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), PrefKeys.PLACES_API_KEY);
            }


            searchLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set the fields to specify which types of place data to
                    // return after the user has made a selection.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.TYPES);


                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.OVERLAY, fields)
                            .build(AddJourneyActivity.this);
                    startActivityForResult(intent, placePickerRequestCode);
                }
            });
        } else {
            // A place given by extras hides both search controls and goes straight to the review
            // form.
            searchLocationButton.setVisibility(View.GONE);
            locationInput.setVisibility(View.GONE);

            showSelectedPlace();
        }
    }
}
