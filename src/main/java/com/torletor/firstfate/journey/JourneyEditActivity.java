/*
 * Edits a saved journey review for one place. onCreate reads the place id, wires the views and
 * requests the current review, and onResponse fills the screen through bindPlaceInfo. Tapping one
 * of four image slots records that slot in currentImageIndex, then runs a chain: picker sheet,
 * UCrop, PhotoActivity (request 700), then ImageUploadTask, whose result lands in the recorded
 * slot. Save and delete each build a request in the inherited requestJson field and call
 * sendRequest, and onResponse picks the handling branch from the "method" stored in that same
 * field.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiEditText;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.yalantis.ucrop.UCrop;

import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Receives the time picker's result itself through onTimeSet, because showTimePicker passes this
 * activity as the listener.
 */
public class JourneyEditActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener  {

    ImageView backButton;

    TextView headerText;

    LinearLayout customEditLayout;

    TextView locationNameText;

    RatingBar ratingBar;

    EmojiEditText commentEditText;

    TextView visitTimeText;

    ImageView visitDateIcon;

    /**
     * Set to single-selection mode in onCreate; its press listener is the only writer of
     * selectedDay.
     */
    MaterialDayPicker dayPicker;
    /**
     * Filesystem path that FilePathResolver returns for the image picked in the sheet; startCrop
     * does nothing while it is empty.
     */
    public String selectedFilePath = "";
    /**
     * Comes from the "place_id" extra, or empty if that key is absent, and is sent as "placeid" in
     * the fetch, update and delete requests.
     */
    String placeId = "";
    /**
     * Weekday name from the picker's toString, or empty when nothing is selected; submitUpdate
     * refuses to send while it is empty.
     */
    String selectedDay = "";
    TextView saveButton;
    ImageView deleteButton;
    /**
     * One entry per slot, indexed like imageViews. An entry holds either a remote URL from
     * bindPlaceInfo or the string loadLocalImage was given; submitUpdate sends only entries
     * containing "http".
     */
    String[] imageUrls = new String[4];
    ImageView[] imageViews=new ImageView[4];
    ImageLoader imageLoader;
    /**
     * Zero-based slot that the next setImageUrl or loadLocalImage call writes. It is set by
     * selectImageSlot and by the loop in bindPlaceInfo, and any value above 3 makes both methods
     * return without changing anything.
     */
    int currentImageIndex=0;
    ArrayList<String> imageUrlList=new ArrayList<>();

    /**
     * Holds the "place_info" object of a get_my_journey_info response. Keys missing from the JSON
     * leave the string fields null and the rate at 0.
     */
    class PlaceInfo
    {
        String placeName;
        String imagesUrl;
        String message;
        String time;
        float rate;
        public String getImagesUrl() {
            return imagesUrl;
        }
        public String getMessage() {
            return message;
        }

        public String getPlaceName() {
            return placeName;
        }

        public String getTime() {
            return time;
        }

        public float getRate() {
            return rate;
        }

        /**
         * Each key is read only when present. A value of the wrong type throws and is caught, so
         * fields read before it keep their values and the later ones stay at their defaults.
         */
        public PlaceInfo(JSONObject object)
        {
            try {
                if(object.has("message"))
                    message = object.getString("message");

                if (object.has("time"))
                    time = object.getString("time");

                if (object.has("rate"))
                    rate=(float)object.getDouble("rate");
                if (object.has("create_time"))
                    object.getString("create_time");

                if (object.has("images_url"))
                    imagesUrl = object.getString("images_url");

                if (object.has("place_name"))
                    placeName = object.getString("place_name");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
    Uri imageUri;

    /**
     * The picked file goes through FileProvider under the app's authority as the crop source, and
     * the output goes to a fresh file from createImageFile, capped at 1024 by 1024. The result
     * returns to onActivityResult with UCrop.REQUEST_CROP. Returns silently when no path was
     * picked or no output file could be made.
     */
    private void startCrop() {
        if (!TextUtils.isEmpty(selectedFilePath))
        {
            File imageFile=FilePathResolver.createImageFile();
            if(imageFile==null)
                return;
            tempImagePath=imageFile.getAbsolutePath();
            Uri destinationUri = Uri.fromFile(imageFile);
            tempImagePath=imageFile.getAbsolutePath();

            Uri sourceUri= FileProvider.getUriForFile(this,"com.torletor.firstfate.provider",new File(selectedFilePath));
            UCrop uCrop=UCrop.of(sourceUri,destinationUri);
            uCrop.withAspectRatio(0.0f,0.0f);
            uCrop.withMaxResultSize(1024,1024);
            uCrop.start(this);
        }



    }

    /**
     * Static, so it is shared by every instance of this activity; it holds the crop output path
     * and is reset to empty when the upload callback runs.
     */
    public static String tempImagePath;
    public String pendingImagePath;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands on the results a fragment asked for, such as the picker sheet's gallery pick.
        super.onActivityResult(requestCode, resultCode, data);

        // Three branches. A successful crop moves on to PhotoActivity, a crop error shows a toast,
        // and a successful 700 or 1000 result starts the upload. The error branch checks only the
        // result code, not the request code.
        if(resultCode== RESULT_OK && requestCode==UCrop.REQUEST_CROP)
        {
            Uri resultUri=UCrop.getOutput(data);

            // PhotoActivity gets the cropped image as the intent data plus these extras, and its
            // result comes back here under request code 700.
            Intent intent = new Intent(JourneyEditActivity.this, PhotoActivity.class);
            intent.putExtra("e1", 1);
            intent.putExtra("post_type", "commmon");
            intent.putExtra("fragment","yes");
            intent.setData(resultUri);
            startActivityForResult(intent, 700);
        }
        else
        if (resultCode == UCrop.RESULT_ERROR)
        {
            Throwable cropError = UCrop.getError(data);
            Toast.makeText(this, cropError != null && !TextUtils.isEmpty(cropError.getMessage()) ? cropError.getMessage() : "Image crop failed. Please try again.", Toast.LENGTH_LONG).show();
        }
        else
        if ((requestCode == 700||requestCode==1000) && resultCode == RESULT_OK)
        {
            // PhotoActivity returns the saved photo's path in "filepath" (it deletes the crop
            // output it was given). Both paths are cleared once the upload callback runs.
            pendingImagePath = data.getStringExtra("filepath");
            // On success the callback's String result goes to loadLocalImage, which stores it in
            // the slot named by currentImageIndex. That slot reaches the update request only if
            // the string contains "http".
            new ImageUploadTask(this, new UploadCallback()
            {
                @Override
                public void onResult(boolean success, Object result)
                {
                    String localPhotoName=(String)result;
                    if (success) {
                       loadLocalImage(localPhotoName);
                    } else {
                        String errorMsg=localPhotoName;
                        // An empty result is replaced by a fixed message. A non-empty one is shown
                        // as is.
                        if(TextUtils.isEmpty(localPhotoName))
                        {
                            errorMsg="Picture Upload Error. Please try again.";
                        }
                        Toast.makeText(JourneyEditActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }

                    pendingImagePath = "";
                    tempImagePath="";
                }
            }, pendingImagePath, true).execute("");
        }
    }
    /**
     * Opens the bottom-sheet picker with up to 500 previews and the last chosen image preselected.
     * A pick resolves the file path and goes straight on to startCrop.
     */
    private void pickImage()
    {
        TedBottomSheetDialogFragment.BaseBuilder picker=gun0912.tedbottompicker.TedBottomPicker.with(this);
        picker.showTitle(true);

        picker.setTitle("Pick an image");
        picker.setPreviewMaxCount(500);

        picker.setSelectedUri(imageUri);

        picker.setCameraTileBackgroundResId(R.color.myblue);

        picker.show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                imageUri=uri;
                selectedFilePath = FilePathResolver.getFilePath(JourneyEditActivity.this, imageUri);
                startCrop();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_journey);
        int i;

        imageLoader=ImageLoader.getInstance();
        Intent intent = getIntent();
        // The place id must be known before the listeners and the fetch at the end of onCreate use
        // it.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            placeId = bundle.getString("place_id", "");
        }
        deleteButton=(ImageView)findViewById(R.id.delete);
        // Builds the same request shape as requestJourneyInfo but with method
        // delete_journey_place. On an OK result onResponse clears the HTTP cache and closes the
        // screen.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    requestJson = requestHelper.createRequest();
                    requestJson.put("method", "delete_journey_place");
                    // The member key comes from preferences named after the app_name string, and
                    // is empty if it was never stored.
                    SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                    requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
                    requestJson.put("placeid", placeId);

                    sendRequest();
                }catch(Exception ex)
                {
                    ex.printStackTrace();

                }

            }
        });
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.lay_top);
        backButton = (ImageView) findViewById(R.id.backButton);
        headerText = (TextView) findViewById(R.id.textView22);
        customEditLayout = (LinearLayout) findViewById(R.id.lay_custom_edit);
        locationNameText = (TextView) findViewById(R.id.tv_name_location_edit);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarEdit);

        LinearLayout editLayComment = (LinearLayout) findViewById(R.id.edit_lay_comment);
        commentEditText = (EmojiEditText) findViewById(R.id.txtCommentEdit);

        LinearLayout editLayVisitTime = (LinearLayout) findViewById(R.id.edit_lay_visit_time);
        visitTimeText = (TextView) findViewById(R.id.txtVisitDate);
        visitDateIcon = (ImageView) findViewById(R.id.imgVisitDate);
        dayPicker = (MaterialDayPicker) findViewById(R.id.day_picker);

        LinearLayout editLayImage = (LinearLayout) findViewById(R.id.edit_lay_image);
        TextView editTxtImage = (TextView) findViewById(R.id.tv_title_img_edit);
        LinearLayout editLayImages = (LinearLayout) findViewById(R.id.layout_img_edit);
        imageViews[0] = (ImageView) findViewById(R.id.add_img1);
        imageViews[1]= (ImageView) findViewById(R.id.add_img2);
        imageViews[2]=(ImageView) findViewById(R.id.add_img3);
        imageViews[3] = (ImageView) findViewById(R.id.add_img4);
        saveButton=(TextView)findViewById(R.id.txtSave);

        visitDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUpdate();
            }
        });

        dayPicker.setSelectionMode(ca.antonious.materialdaypicker.SingleSelectionMode.create());
        dayPicker.setDayPressedListener(new MaterialDayPicker.DayPressedListener() {
            @Override
            public void onDayPressed(MaterialDayPicker.Weekday day, boolean selected) {
                // A selected day is kept, and deselecting it clears the value.
                selectedDay = selected ? day.toString() : "";
            }
        });
        headerText.setVisibility(View.GONE);
        findViewById(R.id.txtLocation).setVisibility(View.GONE);
        // Every slot shares the same kind of listener, which maps the view id to a 1-based slot
        // number. For example, tapping add_img3 calls selectImageSlot(3), which sets
        // currentImageIndex to 2 before the photo dialog opens.
        for ( i= 0; i<4; i++) {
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
                        case  R.id.add_img4:
                            selectImageSlot(4);
                            break;
                    }
                }
            });
        }

        // The fetch runs last, so every view is already bound when onResponse calls bindPlaceInfo.
        requestJourneyInfo(placeId);
    }

    /**
     * Shows the URL in the current slot and records it at the same index, so what is displayed
     * matches what submitUpdate will send.
     */
    private void setImageUrl(String url)
    {
        if(currentImageIndex > 3)
        {
            return;
        }
        imageLoader.displayImage(url,imageViews[currentImageIndex]);
        imageUrls[currentImageIndex]=url;
    }

    private void loadLocalImage(String imagePath)
    {
        if(currentImageIndex > 3)
            return;
        File imageFile=new File(imagePath);
        if(imageFile.exists())
        {
            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            imageViews[currentImageIndex].setImageBitmap(myBitmap);
        }
        else
        {
            imageLoader.displayImage("file://"+imagePath,imageViews[currentImageIndex]);
        }
        imageUrls[currentImageIndex]=imagePath;
    }

    /**
     * Converts the 1-based slot number from the click listener to the zero-based index that the
     * upload result will later use.
     */
    private void selectImageSlot(int imageIndex)
    {
        currentImageIndex=imageIndex-1;
        showPhotoDialog();
    }

    /**
     * Opens a 24-hour picker with seconds enabled, starting from the time already shown. For
     * example, "14:05:00" opens at 14:05, and an empty field opens at the current hour and minute.
     */
    private void showTimePicker()
    {
        final Calendar calendar = Calendar.getInstance();

        String hourMinute = visitTimeText.getText().toString();

        TimePickerDialog timePicker = TimePickerDialog.newInstance(JourneyEditActivity.this,
                parseHour(hourMinute),
                parseMinute(hourMinute), true);
        timePicker.dismissOnPause(true);
        timePicker.enableSeconds(true);
        timePicker.setAccentColor(Color.parseColor("#9C27B0"));

        timePicker.setTitle("TimePicker Title");

        timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        timePicker.show(getSupportFragmentManager(),"Timepickerdialog");
    }

    /**
     * Reads the hour from "HH:mm" or "HH:mm:ss". An empty string falls back to the current hour,
     * while "00:30:00" gives 0. For example, "09:30:00" gives 9. Non-numeric text throws
     * NumberFormatException.
     */
    private int parseHour(String time) {
        Calendar now = Calendar.getInstance();
        int hourOfDay = 0;
        if (!time.equals(""))
            hourOfDay = Integer.parseInt(time.split(":")[0]);
        if (time.equals(""))
            hourOfDay = now.get(Calendar.HOUR_OF_DAY);

        return hourOfDay;
    }

    /**
     * Same rules for the minute. "09:30:00" gives 30, and "00:00" gives 0. Text without ":"
     * throws ArrayIndexOutOfBoundsException.
     */
    private int parseMinute(String time) {
        Calendar now = Calendar.getInstance();
        int minute = 0;
        if (!time.equals(""))
            minute = Integer.parseInt(time.split(":")[1]);
        if (time.equals(""))
            minute = now.get(Calendar.MINUTE);

        return minute;
    }


    /**
     * Each of the three methods handles "OK" with its own action. Any other result, "ERR"
     * included, shows the server's "message". A missing key or malformed JSON falls to the catch
     * and shows the network_error string.
     */
    @Override
    public void onResponse() {
        super.onResponse();

        isLoading=false;
        try {
            // Responses are routed by the "method" still stored in the shared requestJson field.
            // Each request replaces that field, so the method read here is always that of the most
            // recent request built, even one that returned before sending.
            String method = requestJson.get("method").toString();

            if (method.equals("get_my_journey_info"))
            {
                // A successful fetch fills the whole form through bindPlaceInfo.
                if (responseJson.getString("result").equalsIgnoreCase("OK"))
                {
                    JSONObject placeInfoJson = responseJson.getJSONObject("place_info");
                    PlaceInfo placeInfo = new PlaceInfo(placeInfoJson);
                    bindPlaceInfo(placeInfo);
                }
                else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                }

            }
            else if (method.equals("update_map_my_journey_place"))
            {
                if (responseJson.getString("result").equalsIgnoreCase("OK"))
                {
                    SnackbarHelper.showMessage(this, "Successfully Updated your Review");
                    // Empties MyApp.httpCache before closing, so no response cached before the
                    // update is served again.
                    MyApp.httpCache.evictAll();
                    finish();
                }
                else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                }
            }
            else if (method.equals("delete_journey_place"))
            {
                if (responseJson.getString("result").equalsIgnoreCase("OK"))
                {
                    SnackbarHelper.showMessage(this, "Successfully Deleted your Review");
                    // Same cache clearing as after an update, here after the review is deleted.
                    MyApp.httpCache.evictAll();
                    finish();
                }
                else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(this, responseJson.getString("message"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            SnackbarHelper.showMessage(this, getString(R.string.network_error));
        }
    }

    /**
     * Items are matched by their text. Both photo options open the same bottom-sheet picker, and
     * "cancel" only dismisses the dialog.
     */
    public void showPhotoDialog() {

        final CharSequence[] items = {
                getResources().getString(R.string.take_photo_gallery),
                getResources().getString(R.string.take_photo_camera),
                "cancel"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("How do you want to take your photo?");

        builder.setItems(items, new DialogInterface.OnClickListener() {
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
     * Zero-pads each part into HH:mm:ss. For example, 9, 5 and 0 become "09:05:00", the form that
     * parseHour and parseMinute read back and that submitUpdate sends as "time".
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String minuteString = minute < 10 ? "0" + minute : "" + minute;
        String secondString = second < 10 ? "0" + second : "" + second;
        String time = hourString + ":" + minuteString +":"+secondString;

        visitTimeText.setText(time);
        visitTimeText.setError(null);
    }

    /**
     * Any exception while the request is being built is swallowed, so nothing is sent and nothing
     * is shown.
     */
    public void requestJourneyInfo(String placeid)
    {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_my_journey_info");
            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("placeid", placeid);

            sendRequest();

        } catch (Exception ex) {
        }

    }
    /**
     * The current request is saved first so that a failed check can restore it, and onResponse
     * then still sees the previous method.
     */
    public void submitUpdate() {
        JSONObject previousRequest = requestJson;
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "update_map_my_journey_place");
            SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", pref.getString(PrefKeys.memberKeyPref, ""));

            requestJson.put("placeid", placeId);

            float rate = ratingBar.getRating();
            requestJson.put("rate", rate);

            Calendar calendar = Calendar.getInstance();
            // Calendar months count from 0, hence the +1. Parts are not zero-padded, so month 3
            // and day 7 are written as "-3-7".
            int month = calendar.get(Calendar.MONTH) + 1;
            String date = calendar.get(Calendar.YEAR) + "-"
                    + month + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            requestJson.put("rate_time", date);

            // Validation runs after requestJson was already replaced. Returning here sends
            // nothing and puts the previous request back.
            if (selectedDay.equals("")) {
                showAlert("Please select a good day of the week to visit. Select any if all days are good :)");
                requestJson = previousRequest;
                return;
            }
            requestJson.put("day", selectedDay);

            String messageText = commentEditText.getText().toString();

            // Java-style escaping turns a newline into a backslash and n. bindPlaceInfo reverses
            // this with unescapeJava when the review is loaded again.
            requestJson.put("message", StringEscapeUtils.escapeJava(messageText));

            // Only uploaded images (remote URLs) are sent; empty slots are skipped
            String imageUrlsJoin="";
                // Skips null entries and any entry without "http". For example, slots holding A
                // and B (both containing "http"), a null and a local path give "A,B".
                for(String imageUrl:imageUrls)
                {
                    if(imageUrl != null && imageUrl.contains("http"))
                    {
                        if(!imageUrlsJoin.equals(""))
                        {
                            imageUrlsJoin+=",";
                        }

                        imageUrlsJoin+=imageUrl;
                    }

                }

            if (imageUrlsJoin.equals("")) {
                showAlert("Please add atleast 1 Image for a Great User Experience :).. Tip: Great, Authentic Pictures are often featured on Home Screen TravelCards.");
                requestJson = previousRequest;
                return;
            }

            requestJson.put("images_url", imageUrlsJoin);

            // Sent exactly as displayed, which can be empty if no time was loaded or picked.
            requestJson.put("time", visitTimeText.getText().toString());


            sendRequest();
        } catch (Exception ex) {

        }


    }

    /**
     * Splits the stored list on commas and trims the whitespace around each one, placing entry i
     * in slot i. For example, "u1 , u2" fills slots 0 and 1. setImageUrl drops any fifth or later
     * entry, and currentImageIndex is left at the last index used.
     */
    public void bindPlaceInfo(PlaceInfo placeInfo){
        locationNameText.setText(placeInfo.getPlaceName());
        if(!placeInfo.getImagesUrl().equals("")) {
            imageUrlList = new ArrayList<String>(Arrays.asList(placeInfo.getImagesUrl().split("\\s*,\\s*")));
            for(int i=0;i< imageUrlList.size();i++){
                currentImageIndex=i;
                setImageUrl(imageUrlList.get(i));

            }
        }
        // "<br>" markers become newlines before unescaping, so text that was stored either way
        // shows as line breaks.
        commentEditText.setText(StringEscapeUtils.unescapeJava(placeInfo.getMessage().replaceAll("<br>", "\n")));
        ratingBar.setRating(placeInfo.getRate());
        visitTimeText.setText(placeInfo.getTime());
        // The edit area and the delete button become visible only once a review has been loaded.
        saveButton.setText("Update My Rating");
        customEditLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);


    }
}
