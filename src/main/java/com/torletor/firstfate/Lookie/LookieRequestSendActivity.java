/*
 * Collects a caption, an expiry date and a location, then posts an add_lookie_request call to the
 * server. The location comes from the inline PlaceAutocompleteAdapter dropdown or from the Places
 * autocomplete overlay. The overlay opens only after any missing location permissions are granted.
 * An overlay pick is stored in the event_data preferences and also sent as add_new_location.
 * onResume reloads the stored location into the field. Sending runs through SendRequestTask: its
 * background step calls buildRequestBody, and its result step reads the server's result code to
 * close the screen, show a logged-out dialog or show the server message.
 */
package com.torletor.firstfate.Lookie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.R;
import com.torletor.firstfate.ShareToActivity;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import adapter.PlaceAutocompleteAdapter;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import state.lookie.LookieRequestState;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

public class LookieRequestSendActivity extends BaseActivity{
    TextView dateTextView, sendTextView, expireTextView;
    RelativeLayout backLayout;
    /**
     * Static, so the preferences handle and editor are shared by every instance and are assigned
     * again in each onCreate; saveLocation and loadSavedLocation rely on onCreate having run
     * first.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    private AutoCompleteTextView locationView;
    ViewGroup rootView;
    ImageView emojiButton, locationButton;
    /**
     * Public and static, so the caption view is reachable from other classes; it holds the view of
     * the most recently created instance.
     */
    public static EmojiEditText captionEditText; EmojiPopup emojiPopup;
    /**
     * Name and address of the chosen place. A dropdown click, an overlay pick or loadSavedLocation
     * fills them, and they are used for display and for both server requests.
     */
    String address = "", placeName="";
    /**
     * Coordinates sent with the request; the send button refuses to post while either one is
     * exactly 0.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Request code that ties the Places overlay started in launchPlaceSearch to its result in
     * onActivityResult.
     */
    int autocompleteRequestCode = 200;
    /**
     * Place ID from the overlay, sent only by saveNewLocation; it is not set by picks from the
     * inline dropdown.
     */
    String placeId = "";
    /**
     * Both location permissions; requestLocationPermissions asks only for those not yet granted.
     */
    String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private PlaceAutocompleteAdapter placeAdapter;

    /**
     * Hooks the inline dropdown to PlaceAutocompleteAdapter. A picked row is handled by
     * onPlaceClickListener, a field initializer that already exists when onCreate calls this.
     */
    private void setupPlaceSearch()
    {
        locationView.setOnItemClickListener (onPlaceClickListener);

        placeAdapter = new PlaceAutocompleteAdapter(this);
        locationView.setAdapter (placeAdapter);
    }

    private void requestLocationPermissions()
    {
        // Collects only the permissions still missing, so an already granted one is not asked for
        // again.
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String perm : permissions)
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(perm);

        if (!permissionsNeeded.isEmpty())
        {
            // Code 111 is matched in onRequestPermissionsResult, which opens the search only if no
            // asked permission was denied.
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 111);
        }
        else
        {
            // Everything is already granted, so the overlay opens straight away with no prompt.
            launchPlaceSearch();
        }
    }
    /**
     * Copies a picked dropdown suggestion into the fields. The text joins name and address with a
     * bare comma, and the coordinates are converted to doubles. Nothing is written to preferences
     * here, so the next onResume shows whatever saveLocation last stored.
     */
    private AdapterView.OnItemClickListener onPlaceClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PlaceAutocompleteAdapter.Place2 item = placeAdapter.getItem(position);
            placeName = item.getName();
            address = item.getAddress();

            String place = placeName;
            place += "," + address;

            locationView.setText(place);
            longitude = Double.valueOf(item.getLongitude());
            latitude = Double.valueOf(item.getLatitude());
        }
    };
    /**
     * Restores what saveLocation stored; the coordinates come back at float precision because they
     * are kept as floats. The text is the name, a space, then the address, so an empty name with
     * address "X" gives " X". When both are empty the field is cleared. setError(null) removes any
     * error mark left on the field.
     */
    private void loadSavedLocation()
    {
        address = prefs.getString("address", "");
        placeName = prefs.getString("place_name", "");

        latitude = prefs.getFloat("latitude", 0);
        longitude = prefs.getFloat("longitude", 0);

        String place = "";
        if (!address.equals("") || !placeName.equals(""))
        {
            place += placeName;
            place += " " + address;
        }

        locationView.setText(place);
        locationView.setError(null);
    }

    /**
     * Runtime permission prompts exist only from API 23 (Android 6.0). On older versions the
     * manifest grants the permissions at install, so the overlay opens directly.
     */
    private void checkPermissionsAndSearch()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestLocationPermissions();
        else
            launchPlaceSearch();
    }

    private static final LatLngBounds SYDNEY_BOUNDS = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    /**
     * Persists the current location to the event_data preferences, narrowing the coordinates to
     * float. commit writes synchronously and returns only after the write finishes.
     */
    private void saveLocation()
    {
        prefsEditor.putFloat("latitude",(float)latitude);
        prefsEditor.putFloat("longitude",(float)longitude);
        prefsEditor.putString("address",address);
        prefsEditor.putString("place_name",placeName);

        prefsEditor.commit();
    }

    /**
     * Builds the emoji panel bound to captionEditText. rootView and captionEditText must already
     * be looked up, so onCreate calls this after its findViewById calls.
     */
    private void setupEmojiPopup() {

        // We need to create the EmojiPopup object being aware of the rootView.
        // That rootView should contain the emojiEditText you've put into your XML.
        final EmojiPopup.Builder emojiPopupBuilder =
                EmojiPopup.Builder.fromRootView(rootView);

        emojiPopupBuilder.setOnEmojiBackspaceClickListener(new com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View view) {

            }
        });
        emojiPopupBuilder.setOnEmojiClickListener(new com.vanniktech.emoji.listeners.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, com.vanniktech.emoji.emoji.Emoji emoji) {

            }
        });
        // The emoji button icon follows the panel: a keyboard icon while the panel is up, and the
        // emoji icon again after it is dismissed.
        emojiPopupBuilder.setOnEmojiPopupShownListener(new com.vanniktech.emoji.listeners.OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                emojiButton.setImageResource(R.drawable.ic_keyboard);
            }
        });
        emojiPopupBuilder.setOnSoftKeyboardOpenListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener() {
            @Override
            public void onKeyboardOpen(int number) {


            }
        });


        emojiPopupBuilder.setOnEmojiPopupDismissListener(new com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
        });

        // When the soft keyboard closes, an open emoji panel is dismissed with it; the null check
        // covers a callback arriving before build has assigned emojiPopup.
        emojiPopupBuilder.setOnSoftKeyboardCloseListener(new com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                if (emojiPopup != null) {
                    if (emojiPopup.isShowing()) {
                        emojiPopup.dismiss();
                    }
                }
            }
        });
        // emojiButton and locationButton toggle the panel through this field, so build must run
        // before either is clicked.
        emojiPopup = emojiPopupBuilder.build(captionEditText);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookie_request_send);
        
        // Registers this screen in the inherited activityList.
        activityList.add(LookieRequestSendActivity.this);
        // The location lives in a preferences file named by the event_data string, separate from
        // the app_name file that holds the member key.
        prefs = getSharedPreferences(getResources().getString(R.string.event_data),
                MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A single non-cancelable dialog blocks input while SendRequestTask runs; onPreExecute
        // shows it and onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        rootView = (ViewGroup) findViewById(R.id.main_root);
        emojiButton = (ImageView) findViewById(R.id.emojiBtn);
        sendTextView = (TextView) findViewById(R.id.sendRequestTextView);
        dateTextView = (TextView) findViewById(R.id.selectDateTextView);
        expireTextView = (TextView) findViewById(R.id.expireTextView);
        locationButton = (ImageView) findViewById(R.id.locationImageView);
        locationView = (AutoCompleteTextView) findViewById(R.id.mAutocompleteView);
        captionEditText = (EmojiEditText) findViewById(R.id.text_caption);
        // Runs before any pick, so it stores empty strings and zero coordinates, and the following
        // onResume loads these back into the field.
        saveLocation();
        setupPlaceSearch();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Posts only when expiry, caption and location text are all non-empty, both coordinates
        // are non-zero and a network is available. Location text with no picked place leaves the
        // coordinates at 0 and shows the invalid-location message. With no network, an alert is
        // shown instead.
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (expireTextView.getText().toString().length() > 0 && captionEditText.getText().toString().length() > 0 && locationView.getText().toString().length() > 0) {
                    if (latitude == 0 || longitude == 0) {
                        SnackbarHelper.showMessage(LookieRequestSendActivity.this, "location is invalid, please again get location");
                    } else {
                        hideKeyboard(LookieRequestSendActivity.this, captionEditText);
                        BaseActivity baseActivity = new BaseActivity();
                        if (isNetworkAvailable(LookieRequestSendActivity.this)) {
                            // Repeats the non-empty caption check on the escaped form that
                            // buildRequestBody sends.
                            if (StringEscapeUtils.escapeJava(captionEditText.getText().toString()).length() > 0) {
                                new SendRequestTask().execute();
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LookieRequestSendActivity.this);
                            alertDialog.setCancelable(true);
                            alertDialog.setTitle(getResources().getString(R.string.Oop));

                            alertDialog.setNeutralButton(getResources().getString(R.string.okay) + "!",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });


                            // Setting Dialog Message
                            alertDialog.setMessage(getResources().getString(R.string.network_error));


                            // Showing Alert Message
                            alertDialog.show();
                        }
                    }
                } else {
                    SnackbarHelper.showMessage(LookieRequestSendActivity.this, "Fill all fields");
                }
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle();
            }
        });
        setupEmojiPopup();
        // Toggles the emoji panel and hides the keyboard before the permission check opens the
        // place overlay.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle();
                hideKeyboard(LookieRequestSendActivity.this, locationView);
                checkPermissionsAndSearch();
            }
        });
        // The expiry date comes from a picker rather than typing; dateSetListener writes it into
        // expireTextView.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * Runs the blocking network call off the main thread, with the progress dialog covering the
     * time from onPreExecute to onPostExecute.
     */
    class SendRequestTask extends AsyncTask<Void, Void, String> {
        
        @Override
        protected String doInBackground(Void... s) {
            // buildRequestBody never returns null. On any failure it returns "{}", and
            // getString("result") then throws JSONException in onPostExecute.
            return buildRequestBody();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            try {
                JSONObject jObject = new JSONObject(result);
                // An empty result string means success: the message is shown, the pending text,
                // name and count in LookieRequestState are reset to "", "" and "0", and the screen
                // closes. ERR shows the logged-out dialog. Any other code only shows the server
                // message.
                if (jObject.getString("result").equalsIgnoreCase("")) {
                    SnackbarHelper.showMessage(LookieRequestSendActivity.this, jObject.getString("message"));
                   LookieRequestSendActivity.this.finish();
                    LookieRequestState.pendingText = "";
                    LookieRequestState.setPendingName("");
                    LookieRequestState.setPendingCount("0");
                    LookieRequestSendActivity.this.finish();
                } else if(jObject.getString("result").equalsIgnoreCase("ERR")){

                    MyApp.showLoggedOutDialog(LookieRequestSendActivity.this);
                }
                else {
                    SnackbarHelper.showMessage(LookieRequestSendActivity.this, jObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            progressDialog.show();
        }
    }

    /**
     * Builds and posts the add_lookie_request body and returns the parsed reply as a string. The
     * caption is sent Java-escaped, so a line break goes as a backslash followed by n. memberKey
     * is read from the app_name preferences; if it is absent, put with null removes the key, so
     * the body has no memberKey. Any exception leaves returnObj empty, which makes the result
     * "{}".
     */
    public String buildRequestBody() {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        JSONObject jObj = new JSONObject();
        JSONObject returnObj = new JSONObject();
        String response = null;


        try {
            jObj.put("method", "add_lookie_request");
            jObj.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, null));
            jObj.put("message", StringEscapeUtils.escapeJava(captionEditText.getText().toString()));
            jObj.put("expire_date", expireTextView.getText().toString());
            jObj.put("location", locationView.getText().toString());
            jObj.put("latitude", latitude);
            jObj.put("longitude", longitude);




            // ApiClient.sendRequest hands back the reply directly, so this call blocks and runs
            // only from doInBackground.
            response = ApiClient.sendRequest(jObj);

            // Surrounding whitespace is trimmed before parsing; a null response throws here and is
            // caught below.
            returnObj = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj.toString();

    }
    @Override
    public void onResume() {
        super.onResume();
        loadSavedLocation();
        captionEditText.setFocusable(true);
    }

    /**
     * Opens the Places overlay. The SDK is initialized once per process with the key from
     * PrefKeys. The four requested fields are the ones onActivityResult reads, and getLatLng needs
     * LAT_LNG to be among them.
     */
    void launchPlaceSearch()
    {
        if (!Places.isInitialized())
        {
            Places.initialize(getApplicationContext(), PrefKeys.placesApiKey);
        }

        // Specify the types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, autocompleteRequestCode);
    }
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] shouldPermissions, int[] grantResults) {
        switch (requestCode) {
            case 111:{
                for (int i = 0; i < grantResults.length; i++)if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    showAlert("Needed for using MapMy Journey, Lookie and Other Location Based Functionalities.");
                    return;
                }
                launchPlaceSearch();
            }
            break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == autocompleteRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Place place = Autocomplete.getPlaceFromIntent(data);
                placeId = place.getId();
                placeName = place.getName();
                address = place.getAddress();

                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                String place_string = "";
                if(!placeName.equals(""))
                    place_string = placeName + ", " + address;
                else
                    place_string = address;

                locationView.setText(place_string);
                saveLocation();

                saveNewLocation();
            }
            else if (resultCode == AutocompleteActivity.RESULT_ERROR)
            {
                Status status = Autocomplete.getStatusFromIntent(data);
            }
        }
    }
    /**
     * Opens a Holo light date picker preset to today; the chosen date comes back through
     * dateSetListener.
     */
    public void showDatePicker() {

        Calendar cal = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(LookieRequestSendActivity.this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dpd.show();

    }

    /**
     * Formats the picked date as year-MM-dd for expireTextView, which buildRequestBody sends as
     * expire_date. monthOfYear is zero-based, so it is raised by one, and a month or day below 10
     * gets a leading zero: monthOfYear 2 and dayOfMonth 5 give "03" and "05". A ParseException
     * leaves the field unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String date_time = null;
            int month = monthOfYear + 1;
            try {
                String strDate, strM, strD;
                if (month < 10) {
                    strM = "0" + month;
                } else {
                    strM = "" + month;
                }

                if (dayOfMonth < 10) {
                    strD = "0" + dayOfMonth;
                } else {
                    strD = "" + dayOfMonth;
                }


                strDate = year + "-" + strM + "-" + strD;
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat inputDateFormat = new SimpleDateFormat("yyyy/MM/dd");

                DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(strDate);
                String datestart = inputDateFormat.format(date);
                date_time = outputFormat.format(date);

                expireTextView.setText(strDate);

            } catch (ParseException p) {
            }
        }
    };
    /**
     * Sends the chosen place as add_new_location through the inherited requestJson, requestHelper
     * and sendRequest. Unlike buildRequestBody, a missing member key goes out as an empty string.
     * Any exception is swallowed, so a failed build sends nothing and shows nothing.
     */
    public void saveNewLocation()
    {
        try
        {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "add_new_location");
            SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));

            requestJson.put("placeid", placeId);
            requestJson.put("place_name", placeName);
            requestJson.put("address", address);
            requestJson.put("latitude", latitude);
            requestJson.put("longitude", longitude);
            sendRequest();
        }
        catch(Exception e)
        {

        }
    }
}
