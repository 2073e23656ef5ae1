/*
 * Builds a form for creating an event from a name, contact details, a place, start and end date
 * and time, public or private visibility, free or paid entry, a category and up to four pictures,
 * then submits it to the server. Every server call follows one pattern: a method fills the
 * inherited requestJson with a "method" name and the member key, calls fetchJson, and readResult
 * later branches on that same "method" value to handle the reply. Pictures go through the
 * inherited media chooser and are uploaded with ImageUploadTask in onActivityResult, and the URLs
 * that come back are kept per slot. The chosen place is held both in fields and in the static
 * prefs: saveLocation writes it and restoreLocation reads it back on every resume. The create
 * button is disabled at setup and afterwards follows the terms checkbox each time that box is
 * clicked.
 */
package com.torletor.firstfate.profile;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torletor.firstfate.EventActivity;
import com.torletor.firstfate.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.PlaceAutocompleteAdapter;
import common.extras.app.android.logging.Logger;
import app.dialog.AboutAppDialog;
import app.dialog.DialogClickListener;
import model2.Category;
import untils.ImageUploadTask;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Handles its own clicks, spinner selection and both picker callbacks, so every listener set in
 * initViews, readResult and the show*Picker methods points back at this instance.
 */
public class EventAddFragment extends MediaPickerFragment
        implements
        AdapterView.OnItemSelectedListener,View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener{

    /**
     * Android recreates fragments through a public no-argument constructor, so state is set up in
     * the lifecycle methods rather than here.
     */
    public EventAddFragment(){}

    static {
        new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    }

    private EditText nameInput;
    private TextView privateText;
    private TextView publicText;
    /**
     * Sent as "1" or "0" in the add_event request. It is changed only through setPublicOption and
     * initViews, which also recolour the two option labels.
     */
    private Boolean isPublic = true;
    private EditText emailInput;
    private EditText phoneInput;
    private ImageView locationIcon;

    /**
     * address, placeName, latitude and longitude describe the current place. Both place pickers
     * and restoreLocation overwrite them, and submitEvent and submitLocation send them.
     */
    String address = "";
    String placeName = "";
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Static, so every instance shares one preference file. onCreate assigns it, and it must be
     * set before saveLocation or restoreLocation run.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    private EditText linkInput;
    private EditText descriptionInput;

    private TextView startDateText;
    private TextView endDateText;
    private ImageView startDateIcon;
    private ImageView endDateIcon;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView startTimeIcon;
    private ImageView endTimeIcon;

    /**
     * These record which field the next date or time dialog fills. showDatePicker and
     * showTimePicker set them just before opening a dialog, and onDateSet and onTimeSet read them
     * when it returns.
     */
    Boolean isStartDate = true;
    Boolean isStartTime = true;

    private TextView paidEntryText;
    private TextView freeEntryText;
    /**
     * Sent as "free" or "paid". setEntryType and initViews keep it in step with the label colours.
     */
    private Boolean isFreeEntry = true;

    private TextView addPictureText;

    /**
     * pictureViews and pictureUrls are parallel by slot, 0 to 3. A slot's URL stays empty until
     * its upload succeeds, and submitEvent skips empty slots.
     */
    private ImageView[] pictureViews = new ImageView[4];
    String[] pictureUrls = new String[4];
    /**
     * picturesAdded counts taps on the add-picture label, up to 4. pictureSlot is the zero-based
     * slot that the next finished upload is written into.
     */
    int picturesAdded = 0;
    int pictureSlot = 0;

    private CheckBox termsCheckBox;
    private TextView createButton;

    /**
     * Holds the terms text after the first successful get_event_terms reply, so later checks of
     * the terms box show it without another request.
     */
    String eventTerms = "";

    /**
     * Maps a displayed category name to its Category so onItemSelected can turn spinner text into
     * an id. With duplicate names the later entry wins.
     */
    HashMap<String, Category> categoriesByName = new HashMap<>();
    Spinner categorySpinner;
    /**
     * Zero means no category is chosen yet. The first category parsed in readResult fills it, and
     * it is sent as "category" on submit.
     */
    int categoryId = 0;
    ArrayList<String> CategoryNames = new ArrayList<String>();
    ArrayAdapter<String> categoryAdapter;

    private PlaceAutocompleteAdapter placeAdapter;
    private AutoCompleteTextView placeInput;
    /**
     * A suggestion picked from the inline list sets the name, address and coordinates. Unlike the
     * full-screen search, it leaves placeId unchanged. It writes prefs, so onResume's
     * restoreLocation keeps it.
     */
    private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View inputView, int position, long inputId){
            // Coordinates arrive from the adapter as values that Double.valueOf converts. The
            // field shows "name,address" with no space, while the full-screen search path uses ",
            // ".
            PlaceAutocompleteAdapter.Place2 selectedPlace = placeAdapter.getItem(position);
            placeName = selectedPlace.getName();
            address = selectedPlace.getAddress();
            String addressDetails = placeName + "," + address;
            placeInput.setText(addressDetails);
            latitude = Double.valueOf(selectedPlace.getLatitude());
            longitude = Double.valueOf(selectedPlace.getLongitude());
            saveLocation();
        }
    };
    /**
     * Passed to startActivityForResult in openPlaceSearch and matched in onActivityResult, which
     * keeps the place result apart from the picture codes 700 and 1000.
     */
    int placeRequestCode = 190;
    /**
     * Filled only by the full-screen search result and sent by submitLocation.
     */
    String placeId = "";

    /**
     * Checked and requested together in requestLocationPermissions. The list holds location,
     * storage and camera permissions.
     */
    String[] requiredPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // initActivity runs before inflation. The views are looked up later, in onActivityCreated,
        // through getView, which needs this inflated layout.
        this.initActivity();
        return inflater.inflate(R.layout.lay_event_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters here. initViews resets the place fields to zero and empty, and
        // saveLocation then writes those values to prefs. A place stored by an earlier form
        // therefore does not come back through restoreLocation on the next resume.
        // setupPlaceAutocomplete assigns placeInput, which restoreLocation needs in onResume.
        this.initViews();
        this.fetchEventCategories();
        this.saveLocation();
        this.setupPlaceAutocomplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full-screen place search returns here. On success every place field, placeId
        // included, is overwritten, saved to prefs, shown in the input and then sent to the server
        // through submitLocation.
        if(requestCode == placeRequestCode){
            if(resultCode == getActivity().RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeId = place.getId();
                placeName = place.getName();
                address = place.getAddress();
                // getLatLng is populated because openPlaceSearch asks for the LAT_LNG field. The
                // Places SDK leaves fields that were not requested null.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                saveLocation();

                // Shows "name, address", or only the address when the name is empty.
                if(!placeName.equals(""))
                    placeInput.setText(placeName + ", " + address);
                else
                    placeInput.setText(address);

                this.submitLocation();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
            } else if (resultCode == getActivity().RESULT_CANCELED) {

            }
        } else if(requestCode == 700 || requestCode == 1000){
            if(resultCode == getActivity().RESULT_OK) {
                // The chosen file path is copied from the shared MediaPickerFragment field before the
                // asynchronous upload starts. onPictureUploaded reads lastFilePath to show the
                // preview.
                lastFilePath = MediaPickerFragment.filePath;
                // The upload runs asynchronously, and its callback writes into whatever slot
                // pictureSlot holds when the callback runs. If another slot is chosen before the
                // upload finishes, the result lands in that newer slot.
                new ImageUploadTask(getActivity(), new UploadCallback() {
                    @Override
                    public void onResult(boolean status, Object response) {
                        String responseString = (String) response;
                        if(status) {

                            // This must run before the two path fields are cleared below, because
                            // onPictureUploaded decodes the preview from lastFilePath.
                            onPictureUploaded(responseString);

                        } else{
                            // A failed upload shows the server's response text, or a fixed message
                            // when that text is empty. The slot's URL is left as it was.
                            String toastMsg = responseString;
                            if(TextUtils.isEmpty(responseString))
                                toastMsg = "Picture Upload Error. Please try again.";

                            Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_LONG).show();
                        }
                        // Both paths are cleared after success or failure, so the next pick starts
                        // without a stale file.
                        lastFilePath = "";
                        filePath = "";
                    }
                }, lastFilePath, true).execute("");
            }
        }
    }

    @Override
    public void onRefreshed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 111 is the code used by requestLocationPermissions. The loop stops at the first
            // denied permission, so only one snackbar shows however many were refused.
            case 111:
                for (int i = 0; i < grantResults.length; i++) {
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        showSnackbar("Needed for using MapMy Journey, Lookie and Other Location Based Functionalities.");
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission requests exist only from API 23, so older versions skip them.
        if (Build.VERSION.SDK_INT >= 23) {
            requestLocationPermissions();
        }

        // The event-data preference file holds the saved place for restoreLocation and
        // saveLocation. It is kept apart from the app-name file that holds the member key.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.event_data), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public void onClick(View v) {
        // Every click, whichever view it comes from, first passes the six text inputs to
        // showTextError and only then handles the clicked view.
        showTextError(nameInput);
        showTextError(emailInput);
        showTextError(phoneInput);
        showTextError(placeInput);
        showTextError(linkInput);
        showTextError(descriptionInput);

        switch (v.getId()){
            case R.id.txtEventPublic:
                setPublicOption(1);
                break;
            case R.id.txtEventPrivate:
                setPublicOption(0);
                break;
            case R.id.imgEventLocation:
                openPlaceSearch();
                break;
            case R.id.imgEventStartDate:
                showDatePicker(true);
                break;
            case R.id.imgEventEndDate:
                showDatePicker(false);
                break;
            case R.id.imgEventStartTime:
                showTimePicker(true);
                break;
            case R.id.imgEventEndTime:
                showTimePicker(false);
                break;
            case R.id.txtEventFreeEntry:
                setEntryType(1);
                break;
            case R.id.txtEventPaidEntry:
                setEntryType(0);
                break;
            // The count rises on the tap itself, before a picture is chosen. Taps 1 to 4 target
            // slots 0 to 3, and once the count reaches 4 this label does nothing. The four image
            // views can still re-pick any slot directly.
            case R.id.txtEventAddPicture:
                if(picturesAdded < 4){
                    picturesAdded++;
                    pickPicture(picturesAdded);
                }
                break;
            case R.id.imgEventPicture1:
                pickPicture(1);
                break;
            case R.id.imgEventPicture2:
                pickPicture(2);
                break;
            case R.id.imgEventPicture3:
                pickPicture(3);
                break;
            case R.id.imgEventPicture4:
                pickPicture(4);
                break;
            // The button's enabled state and background follow the checkbox. Checking it also
            // shows the terms, either the cached text or text fetched first.
            case R.id.chEventTerms:
                createButton.setEnabled(termsCheckBox.isChecked());
                if(termsCheckBox.isChecked()){
                    createButton.setBackgroundResource(R.drawable.event_edit_button);
                    fetchEventTerms();
                } else{
                    createButton.setBackgroundResource(R.drawable.event_edit_disable_button);
                }
                break;
            case R.id.txtEventCreate:
                submitEvent();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        // The spinner can report a null view, so nothing changes then. Otherwise the displayed
        // text is looked up by name, and a name missing from the map leaves categoryId unchanged.
        TextView tv = (TextView) view;
        if(tv == null)
            return;

        String categoryName = tv.getText().toString();
        Category selectedCategory = categoriesByName.get(categoryName);
        if(selectedCategory != null)
            categoryId = selectedCategory.getCategoryId();
    }
    // Overriding onNothingSelected is must
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1, and nothing is zero-padded. monthOfYear
        // 2 with dayOfMonth 5 ends the text in "-3-5", which getMonth and getDay parse back as 2
        // and 5.
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        if(isStartDate){
            startDateText.setText(date);
            // Picking a value clears any error that validateForm set on the same field.
            startDateText.setError(null);
        } else{
            endDateText.setError(null);
            endDateText.setText(date);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Each part is padded to two digits, so 9, 5 and 0 become "09:05:00". Seconds are included
        // because showTimePicker enables them.
        String hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String minuteString = minute < 10 ? "0" + minute : "" + minute;
        String secondString = second < 10 ? "0" + second : "" + second;
        String time = hourString + ":" + minuteString + ":" + secondString;
        TextView timeText;
        if(isStartTime){
            startTimeText.setText(time);
            timeText = startTimeText;
        } else{
            endTimeText.setText(time);
            timeText = endTimeText;
        }
        timeText.setError(null);
    }

    /**
     * Requests only the permissions not yet granted, under code 111. If all are granted, no dialog
     * appears and onRequestPermissionsResult is not called.
     */
    private void requestLocationPermissions(){
        List<String> permissions = new ArrayList<String>();
        for(int i = 0; i < requiredPermissions.length; i++)
            if(ContextCompat.checkSelfPermission(getActivity(), requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED)
                permissions.add(requiredPermissions[i]);

        if(!permissions.isEmpty()) {
            String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
            requestPermissions(permissionsArray, 111);
        }
    }

    /**
     * Suggestions from PlaceAutocompleteAdapter feed the inline list. A picked row goes to
     * placeClickListener, which fills the place fields without a server call.
     */
    private void setupPlaceAutocomplete(){
        placeInput = (AutoCompleteTextView) getView().findViewById(R.id.autocomplete_places);
        placeInput.setOnItemClickListener(placeClickListener);
        placeAdapter = new PlaceAutocompleteAdapter(getActivity());
        placeInput.setAdapter(placeAdapter);
    }

    private void pickPicture(int photoNum){
        // Converts the one-based picture number from onClick into the zero-based slot. Opening the
        // chooser then leads to onActivityResult with code 700 or 1000.
        pictureSlot = photoNum - 1;
        this.showMediaChooser(0);
    }

    private void onPictureUploaded(String responseString){
        // Only slots 0 to 3 exist in pictureViews and pictureUrls. The guard stops an out-of-range
        // slot from indexing past them.
        if(pictureSlot>3) return;
        File checkFile  = new File(this.lastFilePath);
        // The preview is decoded only when the local file still exists and is non-empty. The URL
        // is stored either way, so a slot can count as filled without a preview.
        if(checkFile.exists() && checkFile.length() > 0) {
            Bitmap myBitmap = BitmapFactory.decodeFile(checkFile.getAbsolutePath());
            pictureViews[pictureSlot].setImageBitmap(myBitmap);
        }
        addPictureText.setError(null);
        pictureUrls[pictureSlot] = responseString;
    }

    private void fetchEventCategories(){
        try{
            // The reply arrives in readResult under "get_event_category_list", which fills the
            // category spinner. Any exception while building the request is printed and nothing is
            // sent.
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_event_category_list");

            SharedPreferences preferences= getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            this.fetchJson();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void fetchEventTerms(){
        // A non-empty cache shows the dialog at once. Otherwise the request goes out, and
        // readResult stores the reply in eventTerms before showing it.
        if(!eventTerms.equals("")){
            showEventTerms();
            return;
        }

        try{
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "get_event_terms");

            SharedPreferences preferences= getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));
            this.fetchJson();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showEventTerms(){
        // The dialog cannot be dismissed by back or outside touch. Only a click on lay_cancel
        // closes it.
        AboutAppDialog aboutAppDialog = new AboutAppDialog(getActivity(), eventTerms);
        aboutAppDialog.setCancelable(false);
        aboutAppDialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.lay_cancel:
                        aboutAppDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        aboutAppDialog.setTitleText("About Event Terms");
        aboutAppDialog.show();
    }

    /**
     * Reopens the dialog at the time already shown in the field, or at the current time when the
     * field is empty. The dialog runs in 24-hour mode. Seconds are not parsed back from the text.
     */
    private void showTimePicker(Boolean isStartTime){

        this.isStartTime = isStartTime;
        Calendar now = Calendar.getInstance();
        TextView setTextView = isStartTime ? startTimeText : endTimeText;
        String inputDateString = setTextView.getText().toString();

        // getHour and getMinute split on ":", so the field must hold text in onTimeSet's format or
        // be empty.
        int hour = this.getHour(inputDateString);
        int minute = this.getMinute(inputDateString);

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                hour,
                minute,
                true
        );

        tpd.dismissOnPause(true);
        tpd.enableSeconds(true);
        tpd.setAccentColor(Color.parseColor("#9C27B0"));
        tpd.setTitle("TimePicker Title");
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Logger.log("TimePicker", "Dialog was cancelled");
            }
        });
        tpd.show(activity.getSupportFragmentManager(), "Timepickerdialog");
        return;
    }

    private void showDatePicker(Boolean isStartDate){

        // The flag is set before the dialog opens because onDateSet has only the flag to tell
        // which field to fill.
        this.isStartDate = isStartDate;

        Calendar now = Calendar.getInstance();
        TextView setTextView = isStartDate ? startDateText : endDateText;
        String inputDateString = setTextView.getText().toString();

        // These parse the "year-month-day" text that onDateSet writes. An empty field falls back
        // to today's date.
        int year = this.getYear(inputDateString);
        int month = this.getMonth(inputDateString);
        int day = this.getDay(inputDateString);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                year,
                month,
                day
        );

        dpd.setThemeDark(true);
        dpd.vibrate(false);
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(true);
        dpd.setAccentColor(Color.parseColor("#9C27B0"));
        dpd.setTitle("DatePicker Title");
        dpd.show(activity.getSupportFragmentManager(), "Datepickerdialog");
    }

    private int getYear(String inputDateString){
        Calendar now = Calendar.getInstance();
        // Index 0 of the "-" split is the year. Empty text, or a year of 0, is replaced by the
        // current year.
        int year = inputDateString.equals("") ? 0: Integer.parseInt(inputDateString.split("-")[0]);
        if(year == 0) year = now.get(Calendar.YEAR);
        return year;
    }

    private int getMonth(String inputDateString){
        Calendar now = Calendar.getInstance();
        int month = inputDateString.equals("") ? 0: Integer.parseInt(inputDateString.split("-")[1]);
        // the text holds a 1-based month, the picker expects a 0-based one
        if(month == 0) month = now.get(Calendar.MONTH);
        else month = month - 1;
        return month;
    }

    private int getDay(String inputDateString){
        Calendar now = Calendar.getInstance();
        // A day of 0 or empty text becomes today's day of the month.
        int day = inputDateString.equals("") ? 0: Integer.parseInt(inputDateString.split("-")[2]);
        if(day == 0) day = now.get(Calendar.DATE);
        return day;
    }

    private int getHour(String inputTimeString){
        Calendar now = Calendar.getInstance();
        // Empty text yields the current hour. A stored "00" still yields hour 0, because the
        // fallback checks for empty text rather than a zero value.
        int hour = inputTimeString.equals("") ? 0: Integer.parseInt(inputTimeString.split(":")[0]);
        // An empty field is replaced by the current hour.
        if(inputTimeString.equals("")) hour = now.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    private int getMinute(String inputTimeString){
        Calendar now = Calendar.getInstance();
        int minute = inputTimeString.equals("") ? 0: Integer.parseInt(inputTimeString.split(":")[1]);
        // An empty field is likewise replaced by the current minute.
        if(inputTimeString.equals("")) minute = now.get(Calendar.MINUTE);
        return minute;
    }

    private void openPlaceSearch(){
        // The Places SDK is initialised once, on the first search, with the key from PrefKeys.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity().getApplicationContext(), PrefKeys.placesApiKey);
        }

        // These four fields are exactly the ones onActivityResult reads from the returned Place.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields)
                .build(getActivity());
        startActivityForResult(intent, placeRequestCode);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, including the return from the place search or the media chooser,
        // so the place fields are reloaded from prefs each time.
        restoreLocation();
    }

    private void restoreLocation(){
        address = prefs.getString("address", "");
        placeName = prefs.getString("place_name", "");
        // Prefs store the coordinates as floats, so after a resume the doubles hold only about
        // seven significant digits. The input then shows the address alone, without the place
        // name.
        latitude = prefs.getFloat("latitude", 0);
        longitude = prefs.getFloat("longitude", 0);
        placeInput.setText(address);
        placeInput.setError(null);
    }

    private void saveLocation(){
        // Coordinates are narrowed to float for storage. commit writes synchronously, so
        // restoreLocation in a following onResume sees the new values.
        prefsEditor.putFloat("latitude", (float) latitude);
        prefsEditor.putFloat("longitude", (float) longitude);
        prefsEditor.putString("address", address);
        prefsEditor.putString("place_name", placeName);
        prefsEditor.commit();
    }

    /**
     * 1 selects public and any other value selects private. The chosen label gets the
     * event_add_backgroud_stock colour and the other gets event_add_private.
     */
    private void setPublicOption(int publicOption){
        if(publicOption == 1){
            isPublic = true;
            publicText.setBackgroundResource(R.color.event_add_backgroud_stock);
            privateText.setBackgroundResource(R.color.event_add_private);
        } else{
            isPublic = false;
            publicText.setBackgroundResource(R.color.event_add_private);
            privateText.setBackgroundResource(R.color.event_add_backgroud_stock);
        }
    }
    /**
     * 1 selects free entry and any other value selects paid, recolouring the two labels the same
     * way setPublicOption does.
     */
    private void setEntryType(int entryType){
        if(entryType == 1){
            isFreeEntry = true;
            freeEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
            paidEntryText.setBackgroundResource(R.color.event_add_private);
        } else{
            isFreeEntry = false;
            freeEntryText.setBackgroundResource(R.color.event_add_private);
            paidEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
        }
    }

    /**
     * Resets the whole form to its starting state and wires listeners. It is called at creation
     * and again after a successful add_event. It does not write prefs; onActivityCreated follows
     * it with saveLocation.
     */
    private void initViews() {
        nameInput = (EditText) getView().findViewById(R.id.txtEventName);
        publicText = (TextView) getView().findViewById(R.id.txtEventPublic);
        privateText = (TextView) getView().findViewById(R.id.txtEventPrivate);
        isPublic = true;
        publicText.setBackgroundResource(R.color.event_add_backgroud_stock);
        privateText.setBackgroundResource(R.color.event_add_private);
        publicText.setOnClickListener(this);
        privateText.setOnClickListener(this);

        emailInput = (EditText) getView().findViewById(R.id.txtEventEmail);
        phoneInput = (EditText) getView().findViewById(R.id.txtEventPhone);

        locationIcon = getView().findViewById(R.id.imgEventLocation);
        locationIcon.setOnClickListener(this);
        // Clears the place only in memory. prefs keep the old values until saveLocation runs.
        latitude = 0;
        longitude = 0;
        address = "";
        placeName = "";

        linkInput = (EditText) getView().findViewById(R.id.txtEventLink);
        descriptionInput = (EditText) getView().findViewById(R.id.txtEventDescription);

        startDateText = getView().findViewById(R.id.txtEventStartDate);
        startDateIcon = getView().findViewById(R.id.imgEventStartDate);
        startTimeText = getView().findViewById(R.id.txtEventStartTime);
        startTimeIcon = getView().findViewById(R.id.imgEventStartTime);
        startDateIcon.setOnClickListener(this);
        startTimeIcon.setOnClickListener(this);
        startDateIcon.setSelected(true);

        endDateText = getView().findViewById(R.id.txtEventEndDate);
        endDateIcon = getView().findViewById(R.id.imgEventEndDate);
        endTimeText = getView().findViewById(R.id.txtEventEndTime);
        endTimeIcon = getView().findViewById(R.id.imgEventEndTime);
        endDateIcon.setOnClickListener(this);
        endTimeIcon.setOnClickListener(this);
        endDateIcon.setSelected(true);

        freeEntryText = (TextView) getView().findViewById(R.id.txtEventFreeEntry);
        paidEntryText = (TextView) getView().findViewById(R.id.txtEventPaidEntry);
        freeEntryText.setOnClickListener(this);
        paidEntryText.setOnClickListener(this);
        isFreeEntry = true;
        freeEntryText.setBackgroundResource(R.color.event_add_backgroud_stock);
        paidEntryText.setBackgroundResource(R.color.event_add_private);

        addPictureText = (TextView) getView().findViewById(R.id.txtEventAddPicture);
        pictureViews[0] = (ImageView) getView().findViewById(R.id.imgEventPicture1);
        pictureViews[1] = (ImageView) getView().findViewById(R.id.imgEventPicture2);
        pictureViews[2] = (ImageView) getView().findViewById(R.id.imgEventPicture3);
        pictureViews[3] = (ImageView) getView().findViewById(R.id.imgEventPicture4);
        addPictureText.setOnClickListener(this);
        picturesAdded = 0;
        pictureSlot = 0;

        termsCheckBox = (CheckBox) getView().findViewById(R.id.chEventTerms);
        termsCheckBox.setOnClickListener(this);
        createButton = (TextView) getView().findViewById(R.id.txtEventCreate);
        createButton.setOnClickListener(this);
        // Stays disabled until the terms checkbox is clicked checked.
        createButton.setEnabled(false);
        createButton.setBackgroundResource(R.drawable.event_edit_disable_button);

        getView().findViewById(R.id.lay_1).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_2).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_3).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_4).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_5).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_6).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_7).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_8).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_9).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_10).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_11).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_12).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_13).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_14).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.lay_15).setVisibility(View.VISIBLE);

        this.showTextError(nameInput);
        this.showTextError(emailInput);
        this.showTextError(phoneInput);
        this.showTextError(placeInput);
        this.showTextError(linkInput);
        this.showTextError(descriptionInput);

        nameInput.setText("");
        emailInput.setText("");
        phoneInput.setText("");
        linkInput.setText("");
        descriptionInput.setText("");

        startDateText.setText("");
        startTimeText.setText("");
        endDateText.setText("");
        endTimeText.setText("");

        // Every slot gets the placeholder image, a click listener and an empty URL, which
        // validateForm and submitEvent treat as "no picture".
        for(int i = 0; i < 4; i++){
            pictureViews[i].setOnClickListener(this);
            pictureViews[i].setImageResource(R.drawable.add);
            pictureUrls[i] = "";
        }

        termsCheckBox.setChecked(false);
    }

    @Override
    public void readResult() {
        // Dispatches on the "method" of the current requestJson, so the branch taken is that of
        // the most recently built request. Any exception, including a missing JSON key, ends in
        // the network-error snackbar.
        super.readResult();
        try {
            String method = requestJson.get("method").toString();
            if (method.equals("get_event_category_list")) {
                if(responseJson.get("result").toString().equals("OK")){
                    categoriesByName.clear();
                    int selectedCategoryIndex = 0;

                    JSONArray categoryJsonArray = responseJson.getJSONArray("event_category_list");
                    if(categoryJsonArray != null){
                        for(int i = 0; i < categoryJsonArray.length(); i++){
                            try {
                                JSONObject categoryJson = categoryJsonArray.getJSONObject(i);
                                if(categoryJson != null){
                                    Category category = new Category(categoryJson);
                                    // Only the first category parsed sets categoryId and the
                                    // spinner index, and only while no category is chosen yet.
                                    // Otherwise the spinner starts at position 0.
                                    if(categoryId == 0){
                                        categoryId = category.getCategoryId();
                                        selectedCategoryIndex = i;
                                    }
                                    categoriesByName.put(category.getCategoryName(), category);
                                    CategoryNames.add(category.getCategoryName());
                                }
                            }catch(Exception ex){ }
                        }
                    }
                    // The spinner is wired only after a successful reply. setSelection then fires
                    // onItemSelected, which sets categoryId from the displayed name.
                    categorySpinner = (Spinner) getView().findViewById(R.id.txtEventType);
                    categoryAdapter = new ArrayAdapter<String>(
                            context,
                            R.layout.spinner_event_category_item,
                            CategoryNames);
                    categoryAdapter.setDropDownViewResource(R.layout.spinner_event_category_list);
                    categorySpinner.setAdapter(categoryAdapter);
                    categorySpinner.setOnItemSelectedListener(this);
                    categorySpinner.setSelection(selectedCategoryIndex);
                }
            } else if (method.equals("add_event")) {
                if(responseJson.get("result").toString().equals("OK")){
                    // On success the form is reset, the place input cleared, a message shown and
                    // EventActivity started.
                    this.initViews();
                    placeInput.setText("");
                    activity.showMessage(context, "Event Created Successfully");
                    startActivity(new Intent(getActivity(), EventActivity.class));
                } else{
                    activity.showMessage(context, responseJson.getString("message"));
                }
            } else if (method.equals("get_event_terms")) {
                if(responseJson.get("result").toString().equals("OK")){
                    // A null terms object leaves eventTerms as it was, but the dialog is still
                    // shown.
                    JSONObject termsJson = responseJson.getJSONObject("event_term");
                    if(termsJson != null)
                        eventTerms = termsJson.getString("value");
                    this.showEventTerms();
                } else{
                    activity.showMessage(context, responseJson.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SnackbarHelper.showMessage(getActivity(), getActivity().getString(R.string.network_error));
        }
    }

    /**
     * Checks every required field without stopping early, so all empty fields are flagged at once.
     * Phone is not required. For pictures only slot 0 counts, so a picture in slot 2 alone fails
     * validation.
     */
    public Boolean validateForm(){
        String firstPicture = "";
        Boolean isValid = true;

        if(nameInput.getText().toString().equals("")){
            nameInput.setError(getResources().getString(R.string.enter_event_name));
            isValid = false;
        }

        if(emailInput.getText().toString().equals("")){
            emailInput.setError(getResources().getString(R.string.enter_event_email));
            isValid = false;
        }

        if(placeInput.getText().toString().equals("")){
            placeInput.setError(getResources().getString(R.string.enter_event_location));
            isValid = false;
        }

        if(linkInput.getText().toString().equals("")){
            linkInput.setError(getResources().getString(R.string.enter_event_link));
            isValid = false;
        }

        if(descriptionInput.getText().toString().equals("")){
            descriptionInput.setError(getResources().getString(R.string.enter_event_description));
            isValid = false;
        }

        if(startDateText.getText().toString().equals("")){
            startDateText.setError(getResources().getString(R.string.enter_event_startdate));
            isValid = false;
        }

        if(startTimeText.getText().toString().equals("")){
            startTimeText.setError(getResources().getString(R.string.enter_event_starttime));
            isValid = false;
        }

        if(endDateText.getText().toString().equals("")){
            endDateText.setError(getResources().getString(R.string.enter_event_enddate));
            isValid = false;
        }

        if(endTimeText.getText().toString().equals("")){
            endTimeText.setError(getResources().getString(R.string.enter_event_endtime));
            isValid = false;
        }

        firstPicture = !pictureUrls[0].equals("") ? pictureUrls[0] : "";
        if(firstPicture.equals("")){
            addPictureText.setError(getResources().getString(R.string.enter_event_image));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Builds the add_event request only when validateForm passes. Otherwise it shows one message
     * and sends nothing.
     */
    private void submitEvent() {
        if(!this.validateForm()) {
            activity.showMessage(context, "Please Input Value For Event");
            return;
        }

        try{
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "add_event");

            SharedPreferences preferences= getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));

            // Zero is sent when no category list has loaded.
            requestJson.put("category", this.categoryId);
            requestJson.put("event_name", nameInput.getText().toString());
            String isPublicString = isPublic ? "1": "0";
            requestJson.put("is_public", isPublicString);

            requestJson.put("email", emailInput.getText().toString());
            requestJson.put("phone", phoneInput.getText().toString());

            requestJson.put("place_name", placeName);
            requestJson.put("address", address);
            requestJson.put("latitude", latitude);
            requestJson.put("longitude", longitude);

            requestJson.put("link", linkInput.getText().toString());
            requestJson.put("description", descriptionInput.getText().toString());

            // Joins date and time with a space, so the texts from onDateSet and onTimeSet give
            // "year-3-5 09:05:00".
            String startDateTimeString = startDateText.getText().toString() + " " + startTimeText.getText().toString();
            String endDateTimeString = endDateText.getText().toString() + " " + endTimeText.getText().toString();
            requestJson.put("start_date", startDateTimeString);
            requestJson.put("end_date", endDateTimeString);
            String eventEntryString = isFreeEntry ? "free": "paid";
            requestJson.put("entry", eventEntryString);

            // Empty slots are skipped and the URLs are joined with commas. For URLs "a", "", "b",
            // "" this gives image "a" and image_list "a,b". Since validateForm requires slot 0,
            // image is always slot 0's URL here.
            String firstImage = "";
            String imageList = "";
            for(int i = 0; i < 4; i++){
                if(!pictureUrls[i].equals("")){
                    if(firstImage.equals(""))
                        firstImage = pictureUrls[i];
                    if(!imageList.equals(""))
                        imageList += ",";
                    imageList += pictureUrls[i];
                }
            }
            requestJson.put("image", firstImage);
            requestJson.put("image_list", imageList);
            this.fetchJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent after each full-screen place search. readResult has no branch for "add_new_location",
     * so its reply is handled only by super.readResult. Exceptions while building the request are
     * dropped silently.
     */
    public void submitLocation() {
        try{
            requestJson = mediaHelper.createRequest();
            requestJson.put("method", "add_new_location");

            SharedPreferences preferences= getActivity().getSharedPreferences(getResources().getString(R.string.app_name), getActivity().MODE_PRIVATE);
            requestJson.put("memberKey", preferences.getString(PrefKeys.memberKeyPref, ""));

            requestJson.put("placeid", placeId);
            requestJson.put("place_name", placeName);
            requestJson.put("address", address);
            requestJson.put("latitude", latitude);
            requestJson.put("longitude", longitude);
            this.fetchJson();
        } catch (Exception e) {}
    }
}
