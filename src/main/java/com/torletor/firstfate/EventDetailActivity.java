/*
 * Shows one event fetched from the server by the id passed in the intent, and lets the viewer
 * answer an RSVP, open event photos, invite people and check in at the event with their current
 * location. onCreate shows the name, image and coordinates carried by the intent, binds the views,
 * starts location updates from LocationManager and from LocationHelper, checks network and GPS,
 * and requests the event; onResume and pull-to-refresh request it again. The three requests (event
 * details, roll call, RSVP) all build the inherited requestJson and call sendRequest, and
 * onResponse dispatches each reply by its method name. showEventDetails fills the views, works out
 * whether to prompt for an RSVP, enables roll call and redraws the map marker. Every location
 * source writes into currentLatitude and currentLongitude, which sendRollCall sends.
 */
package com.torletor.firstfate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.dialog.DialogClickListener;
import app.dialog.EventInviteDialog;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import gps.tracker.GpsTracker;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.CircleImageView;

/**
 * The GoogleApiClient connection callbacks are left empty, so the client is connected in onCreate,
 * disconnected in onDestroy, and not otherwise used here; the LocationHelper callbacks feed the
 * same coordinates as the LocationManager listener.
 */
public class EventDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, LocationHelper.LocationCallback {

    Display display;
    ImageView eventImageView;
    TextView eventNameView;
    TextView phoneView;
    TextView timeView;
    TextView locationView;
    TextView descriptionView;
    TextView linkView;
    TextView entryView;
    TextView categoryView;
    ImageLoader imageLoader;
    /**
     * Read from the intent's "item_id" extra; it goes into every request and is passed on to the
     * invite screen.
     */
    int eventId;
    /**
     * The value 0 marks "no fix yet": sendRollCall refuses to send while either coordinate is
     * still 0.
     */
    double currentLatitude = 0;
    double currentLongitude = 0;
    TextView yesView;
    TextView noView;
    /**
     * Holds "yes", "no", "maybe" or empty for no answer; empty is the condition both for showing
     * the RSVP prompt and for the prompt's submit button to send.
     */
    String rsvpState = "";
    /**
     * Five guest slots: slot 0 is the host, slot 1 the viewer, and slots 2 to 4 the first invited
     * users; userIds runs parallel, and 0 marks a slot with no user.
     */
    CircleImageView[] userImageViews = new CircleImageView[5];
    TextView[] userNameViews = new TextView[5];
    int[] userIds = new int[5];
    TextView imHere = null;
    ImageView[] eventImageViews = new ImageView[4];

    ImageView plusButton;

    /**
     * Three winner slots, filled in list order; winnerIds runs parallel, with 0 for an empty slot.
     */
    CircleImageView[] winnerImageViews = new CircleImageView[3];
    TextView[] winnerNameViews = new TextView[3];
    int[] winnerIds = new int[3];

    Boolean rollCallAvailable = false;

    /**
     * Start from the intent extras and are replaced by the loaded values; the map marker and the
     * MapActivity link use them.
     */
    double eventLatitude = 0.0;
    double eventLongitude = 0.0;
    // Empty slots until details load, so a photo tapped before then, or after a failed load,
    // opens nothing.
    String[] eventImages = new String[4];

    /**
     * Decides whether showRsvpDialog may prompt; showEventDetails derives it from is_invited,
     * rsvp_state and the host and viewer ids.
     */
    public Boolean invited = false;

    /** The RSVP prompt last shown; a later load shows none while it is still open. */
    EventInviteDialog rsvpDialog;

    SwipeRefreshLayout refreshLayout = null;

    //map
    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady delivers it; setupMap calls into it inside a try that logs any
     * exception.
     */
    private GoogleMap googleMap;
    private View mapOverlayView;
    private GoogleApiClient googleApiClient;

    /**
     * Makes startLocationTracking start one LocationHelper per activity instance.
     */
    private boolean locationStarted;
    /**
     * Counts LocationHelper restarts; retryLocation caps it at 5, and the location callbacks reset
     * it to 0 when a location is accepted or the retries run out.
     */
    private int locationRetryCount;
    private LocationHelper locationHelper;
    LocationManager locationManager;

    GpsTracker gpsTrack;
    /**
     * requestLocationPermission asks only for the entries in this list that are not yet granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_event_detail);

        WindowManager window = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        display = window.getDefaultDisplay();
        display.getWidth();
        display.getWidth();
        initActivity(this);
        activityList.add(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the "item_id" extra is absent, and that 0 is then sent as the
        // event id.
        eventId = bundle.getInt("item_id");
        // Runtime permission requests exist only from API 23 on; older versions rely on the grant
        // made at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        }

        // Data passed in with the intent
        String event_name = bundle.getString("event_name");
        // These intent values fill the header right away, before the server reply arrives;
        // showEventDetails later overwrites them.
        String image_url = bundle.getString("image");
        eventLatitude = bundle.getDouble("latitude");
        eventLongitude = bundle.getDouble("longitude");

        imageLoader = ImageLoader.getInstance();

        // Without location permission, registration throws SecurityException, which is swallowed
        // here; onRequestPermissionsResult registers the listener again once permission is
        // granted.
        try {
            //Fetching Current Location
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            // The last network fix seeds the coordinates so roll call can work before a fresh
            // update arrives; it is null when the provider has none.
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastLocation != null) {
                currentLatitude = lastLocation.getLatitude();
                currentLongitude = lastLocation.getLongitude();
            }
        } catch (SecurityException e) {
        }

        eventImageView = (ImageView) findViewById(R.id.event_image);
        eventNameView = (TextView) findViewById(R.id.txtEventName);
        eventNameView.setText(event_name);
        imageLoader.displayImage(image_url, eventImageView);

        TextView rsvpView = (TextView) findViewById(R.id.txtRSVP);

        yesView = (TextView) findViewById(R.id.txtYes);
        noView = (TextView) findViewById(R.id.txtNo);
        maybeView = (TextView) findViewById(R.id.txtMaybe);
        plusButton = (ImageView) findViewById(R.id.imgPlus);
        plusButton.setOnClickListener(this);
        userImageViews[0] = (CircleImageView) findViewById(R.id.imgUser1);
        userImageViews[1] = (CircleImageView) findViewById(R.id.imgUser2);
        userImageViews[2] = (CircleImageView) findViewById(R.id.imgUser3);
        userImageViews[3] = (CircleImageView) findViewById(R.id.imgUser4);
        userImageViews[4] = (CircleImageView) findViewById(R.id.imgUser5);

        userNameViews[0] = (TextView) findViewById(R.id.txtUserName1);
        userNameViews[1] = (TextView) findViewById(R.id.txtUserName2);
        userNameViews[2] = (TextView) findViewById(R.id.txtUserName3);
        userNameViews[3] = (TextView) findViewById(R.id.txtUserName4);
        userNameViews[4] = (TextView) findViewById(R.id.txtUserName5);

        // Every id starts at 0 so a tap on a name before details load passes 0.
        for (int j = 0; j < 5; j++) {
            userNameViews[j].setText("");
            userNameViews[j].setSelected(true);
            userNameViews[j].setOnClickListener(this);
            userIds[j] = 0;
        }

        phoneView = (TextView) findViewById(R.id.txtPhone);
        phoneView.setSelected(true);
        timeView = (TextView) findViewById(R.id.txtTime);
        timeView.setSelected(true);
        locationView = (TextView) findViewById(R.id.txtLocation);
        locationView.setSelected(true);
        // Reads eventLatitude and eventLongitude at tap time, so after a load the server's
        // coordinates are used rather than the intent's.
        locationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(EventDetailActivity.this, MapActivity.class).putExtra("lat", eventLatitude).putExtra("lon", eventLongitude));
            }
        });

        //starting Location tracking
        startLocationTracking();

        // Looked up here so initMap normally finds it ready; initMap repeats the lookup only if
        // this returned null.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);

        descriptionView = (TextView) findViewById(R.id.txtDescription);

        linkView = (TextView) findViewById(R.id.txtLink);
        linkView.setSelected(true);
        entryView = (TextView) findViewById(R.id.txtEntry);
        categoryView = (TextView) findViewById(R.id.txtTypeofEvent);
        categoryView.setSelected(true);

        eventImageViews[0] = (ImageView) findViewById(R.id.imgEvent1);
        eventImageViews[1] = (ImageView) findViewById(R.id.imgEvent2);
        eventImageViews[2] = (ImageView) findViewById(R.id.imgEvent3);
        eventImageViews[3] = (ImageView) findViewById(R.id.imgEvent4);

        winnerImageViews[0] = (CircleImageView) findViewById(R.id.imgWinnerUser1);
        winnerImageViews[1] = (CircleImageView) findViewById(R.id.imgWinnerUser2);
        winnerImageViews[2] = (CircleImageView) findViewById(R.id.imgWinnerUser3);
        winnerNameViews[0] = (TextView) findViewById(R.id.txtWinnerUserName1);
        winnerNameViews[1] = (TextView) findViewById(R.id.txtWinnerUserName2);
        winnerNameViews[2] = (TextView) findViewById(R.id.txtWinnerUserName3);

        for (int j = 0; j < 3; j++) {
            winnerNameViews[j].setText("");
            winnerNameViews[j].setSelected(true);
            winnerNameViews[j].setOnClickListener(this);
            winnerIds[j] = 0;
        }

        for (int i = 0; i < 4; i++) {
            eventImageViews[i].setOnClickListener(this);
        }

        imHere = (TextView) findViewById(R.id.txtImHere);
        imHere.setOnClickListener(this);
        // rollCallAvailable is still false at this point, so the button always starts disabled;
        // showEventDetails enables it when the server allows roll call.
        if (rollCallAvailable) {
            imHere.setEnabled(true);
            imHere.setBackgroundResource(R.drawable.event_edit_button);
        }else{
            imHere.setEnabled(false);
            imHere.setBackgroundResource(R.drawable.event_edit_disable_button);
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.lay_1).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_2).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_3).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_4).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_5).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_6).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_7).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_8).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_9).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_10).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_11).setVisibility(View.VISIBLE);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First load of the details; onResume runs after onCreate and calls loadEventDetails too,
        // so a fresh start sends the request twice.
        loadEventDetails();

        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(com.google.android.gms.location.LocationServices.API);
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        googleApiClient = apiClientBuilder.build();

        googleApiClient.connect();
        // With no network, an error is shown; with network but no usable location source, a dialog
        // whose only button closes the screen is shown.
        checkLocationService();

    }

    private void submitRollCall() {
        sendRollCall();
    }

    /**
     * Checks network first and then GPS through GpsTracker; the screen stays open unless the user
     * presses the location dialog's button.
     */
    private void checkLocationService() {
        if (isNetworkAvailable(getApplicationContext())) {
            gpsTrack = new GpsTracker(this);
            if (!gpsTrack.canGetLocation()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getResources().getString(
                        R.string.location_error));
                builder.setNeutralButton(getResources().getString(R.string.okay) + "!",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                finish();
                            }
                        });
                builder.setMessage(getResources().getString(
                        R.string.loc_error_content));
                builder.show();
            }
        } else {
            showNetworkError(EventDetailActivity.this);
        }
    }

    /**
     * Collects the permissions not yet granted and requests them with code 111, which
     * onRequestPermissionsResult matches. When both are already granted, it registers the listener
     * and reads the last network fix at once.
     */
    private void requestLocationPermission() {
        boolean neededToRequest = false;
        List<String> needToRequestPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            int status = ContextCompat.checkSelfPermission(this, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                neededToRequest = true;
                needToRequestPermissions.add(permission);

            }
        }
        if (neededToRequest) {
            ActivityCompat.requestPermissions(this, needToRequestPermissions.toArray(new String[needToRequestPermissions.size()]), 111);
        } else {
            try {
                //Fetching Current Location
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation != null) {
                    currentLatitude = lastLocation.getLatitude();
                    currentLongitude = lastLocation.getLongitude();
                }
            } catch (SecurityException ex) {

            }
        }
    }

    /**
     * Clears all three RSVP labels and then marks the one matching rsvpString; any other value,
     * such as empty, leaves none marked. rsvpString must not be null, since equals is called on
     * it.
     */
    private void highlightRsvp(String rsvpString) {
        yesView.setBackgroundResource(R.color.event_detail_rsvp_unselect);
        noView.setBackgroundResource(R.color.event_detail_rsvp_unselect);
        maybeView.setBackgroundResource(R.color.event_detail_rsvp_unselect);
        if (rsvpString.equals("yes")) {
            yesView.setBackgroundResource(R.color.event_detail_rsvp_select);
        } else if (rsvpString.equals("no")) {
            noView.setBackgroundResource(R.color.event_detail_rsvp_select);
        } else if (rsvpString.equals("maybe")) {
            maybeView.setBackgroundResource(R.color.event_detail_rsvp_select);
        }
    }

    /**
     * A null location is ignored, so the previous fix is kept.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
    }

    private void openPhoto(String imgUrl) {
        // isBlank covers null, empty and whitespace, so empty slots in eventImages and empty
        // entries from splitting image_list open nothing.
        if (StringUtils.isBlank(imgUrl))
            return;
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        startActivity(intent);
    }

    private void openProfile(int user_id) {
        // Intentionally does nothing.
    }

    private void openInvitePeople(){
        Intent intent = new Intent(this, EventInvitePeopleActivity.class);
        intent.putExtra("item_id",eventId);
        startActivity(intent);

    }

    /**
     * getMapAsync calls onMapReady once the map is ready; onMapReady runs setupMap only for the
     * first map it receives.
     */
    private void initMap() {
        if(mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        }
        mapFragment.getMapAsync(this);
    }

    /**
     * The dialog appears only for an invited viewer who has no RSVP yet, and not while an earlier
     * one is still open.
     */
    private void showRsvpDialog(String rsvpString) {
        if(invited == false)
            return;

        if (rsvpString.equals("") && (rsvpDialog == null || !rsvpDialog.isShowing())) {
            // The field keeps the newest dialog so a later load can see whether it is still
            // showing, while the final local copy is what the listener and the close task act on.
            final EventInviteDialog dialog = rsvpDialog = new EventInviteDialog(activityContext, "title");
            final Runnable closeRunnable = new Runnable() {
                @Override
                public void run() {
                    // A screen turned or closed meanwhile has taken the dialog's window with it.
                    if (!isDestroyed()) dialog.dismiss();
                }
            };
            // Created on the thread that shows the dialog, so closeRunnable runs there too.
            final Handler closeHandler = new Handler();
            dialog.setListener(new DialogClickListener() {
                @Override
                public void onViewClick(View v) {
                    switch (v.getId()) {
                        case R.id.lay_cancel:
                            dialog.dismiss();
                            break;
                        // A non-empty rsvpState means sendRsvp has already recorded an answer, so
                        // a second press only closes the dialog. Otherwise the choice is sent and
                        // the dialog closes 5000 ms later; removing any pending close first keeps
                        // only one scheduled.
                        case R.id.lay_submit:
                            if(!rsvpState.equals("")){
                                dialog.dismiss();
                            }else {
                                sendRsvp(dialog.getSelectedOption());
                                closeHandler.removeCallbacks(closeRunnable);
                                closeHandler.postDelayed(closeRunnable, 5000);
                            }
                            break;

                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a get_event_item request carrying the saved member key (empty when none is stored)
     * and the event id; onResponse passes an OK reply's event_info to showEventDetails.
     */
    private void loadEventDetails() {
        try {
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_event_item");
            SharedPreferences appPrefs = this.getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", appPrefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("event_id", eventId);
            sendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each getString, getInt, getJSONObject or getJSONArray on a missing key throws JSONException.
     * The outer catch logs it, and every view after the failing field keeps its previous content.
     */
    private void showEventDetails(JSONObject jsonObject) {
        try {
            String event_name = jsonObject.getString("event_name");
            eventNameView.setText(event_name);

            String image_url = jsonObject.getString("image");
            imageLoader.displayImage(image_url, eventImageView);

            // All three labels are cleared first; the matching one is marked further down only if
            // parsing gets that far.
            yesView.setBackgroundResource(R.color.event_detail_rsvp_unselect);
            noView.setBackgroundResource(R.color.event_detail_rsvp_unselect);
            maybeView.setBackgroundResource(R.color.event_detail_rsvp_unselect);

            rsvpState = jsonObject.getString("rsvp_state");

            JSONArray invitedUserList = jsonObject.getJSONArray("invited_user_list");
            //clear guests
            for(int i=0;i<userNameViews.length;i++){
                userImageViews[i].setVisibility(View.GONE);
                userNameViews[i].setVisibility(View.GONE);
            }
            findViewById(R.id.txtInvited_Host).setVisibility(View.VISIBLE);
            findViewById(R.id.txtInvited_You).setVisibility(View.VISIBLE);
            JSONObject hostuser = jsonObject.getJSONObject("host_user");
            if (hostuser != null) {
                // An empty host image falls back to the bundled profile drawable; the invited
                // users below have no such fallback.
                image_url = hostuser.getString("user_image");
                if (!image_url.equals("")) {
                    imageLoader.displayImage(image_url, userImageViews[0]);
                } else {
                    userImageViews[0].setImageResource(R.drawable.profile);
                }
                String user_name = hostuser.getString("user_name");
                userNameViews[0].setText(user_name);
                userImageViews[0].setVisibility(View.VISIBLE);
                userNameViews[0].setVisibility(View.VISIBLE);
                userIds[0] = hostuser.getInt("id");
            }
            JSONObject youuser = jsonObject.getJSONObject("you_user");
            if (youuser != null) {
                image_url = youuser.getString("user_image");
                if (!image_url.equals("")) {
                    imageLoader.displayImage(image_url, userImageViews[1]);
                } else {
                    userImageViews[1].setImageResource(R.drawable.profile);
                }
                String user_name = youuser.getString("user_name");
                userNameViews[1].setText(user_name);
                userImageViews[1].setVisibility(View.VISIBLE);
                userNameViews[1].setVisibility(View.VISIBLE);
                userIds[1] = youuser.getInt("id");
            }

            if (invitedUserList != null) {
                // Invited users fill slots 2 to 4, so at most three are shown; for example, a list
                // of five puts entries 0, 1 and 2 into slots 2, 3 and 4 and skips the rest.
                for (int i = 0; i < invitedUserList.length() && i < userNameViews.length - 2; i++) {
                    JSONObject profile = (JSONObject) invitedUserList.get(i);
                    String user_name = profile.getString("user_name");
                    image_url = profile.getString("user_image");
                    imageLoader.displayImage(image_url,
                            userImageViews[i + 2]);
                    userNameViews[i + 2].setText(user_name);
                    userIds[i + 2] = profile.getInt("id");
                    userImageViews[i + 2].setVisibility(View.VISIBLE);
                    userNameViews[i + 2].setVisibility(View.VISIBLE);
                }
            }

            String phone = jsonObject.getString("phone");
            // Joins start and end with " - "; for example, "10:00" and "12:00" give "10:00 -
            // 12:00".
            String time = jsonObject.getString("start_date") + " - "
                    + jsonObject.getString("end_date");
            String location = jsonObject.getString("address");
            phoneView.setText(phone);
            timeView.setText(time);
            locationView.setText(location);

            String description = jsonObject.getString("description");
            descriptionView.setText(description);
            String link = jsonObject.getString("link");
            linkView.setText(link);
            String entry = jsonObject.getString("entry");
            entry = formatText(entry);
            entryView.setText(entry);
            String category = jsonObject.getString("category_name");
            categoryView.setText(category);

            // From here on the map and the MapActivity link use the server's coordinates instead
            // of the intent's.
            eventLatitude = jsonObject.getDouble("latitude");
            eventLongitude = jsonObject.getDouble("longitude");

            // image_list is one comma-separated string. For example, "a,b,c,d,e" shows the first
            // four images, and an empty value splits into one empty entry, so slot 0 stays visible
            // but opens nothing when tapped.
            String[] image_list = jsonObject.getString("image_list").split(",");
            // The copy keeps the URLs for onClick, indexed by the same slot numbers as
            // eventImageViews.
            eventImages = image_list.clone();

            for(int i=0;i<eventImageViews.length;i++){
                eventImageViews[i].setVisibility(View.GONE);
            }

            for (int i = 0; i < image_list.length && i < eventImageViews.length; i++) {
                imageLoader.displayImage(image_list[i], eventImageViews[i]);
                eventImageViews[i].setVisibility(View.VISIBLE);
            }


            JSONArray winnerJsonArray = jsonObject.getJSONArray("winner_user_list");
            // Winner slots are hidden first, then up to three are shown again in list order.
            for (int i=0;i<winnerImageViews.length;i++){
                winnerImageViews[i].setVisibility(View.GONE);
                winnerNameViews[i].setVisibility(View.GONE);
            }

            if (winnerJsonArray != null) {
                for (int i = 0; i < winnerJsonArray.length() && i<winnerNameViews.length; i++) {
                    JSONObject obj = (JSONObject) winnerJsonArray.get(i);
                    String user_name = obj.getString("user_name");
                    image_url = obj.getString("user_image");
                    winnerIds[i] = obj.getInt("id");
                    imageLoader.displayImage(image_url,
                            winnerImageViews[i]);
                    winnerNameViews[i].setText(user_name);
                    winnerImageViews[i].setVisibility(View.VISIBLE);
                    winnerNameViews[i].setVisibility(View.VISIBLE);

                }

            }

            // An is_invited of 1 sets invited and any other value clears it, but an empty
            // rsvpState sets it again. Matching host and viewer ids then clear it and force "yes".
            // So the prompt shows only when rsvp_state is empty and the two ids differ. For
            // example, is_invited 0 with rsvp "" prompts, while host id 7 and viewer id 7 mark
            // "yes" without a prompt.
            int is_invited = jsonObject.getInt("is_invited");
			if(is_invited==1)
                invited = true;
			else
                invited = false;
			if(invited==false && rsvpState.equals("")){
				invited= true;
			}
            if (userIds[0] == userIds[1]){
                invited = false;
                rsvpState = "yes";
            }
            if (rsvpState.equals("yes")) {
                yesView.setBackgroundResource(R.color.event_detail_rsvp_select);
            } else if (rsvpState.equals("no")) {
                noView.setBackgroundResource(R.color.event_detail_rsvp_select);
            } else if(rsvpState.equals("maybe")) {
                maybeView.setBackgroundResource(R.color.event_detail_rsvp_select);
            }

            int is_rollcall = jsonObject.getInt("is_rollcall");
            // Any value other than 1 leaves roll call disabled.
            rollCallAvailable = is_rollcall == 1 ? true :false;

            if(imHere != null) {
                if (rollCallAvailable) {
                    imHere.setEnabled(true);
                    imHere.setBackgroundResource(R.drawable.event_edit_button);
                } else {
                    imHere.setEnabled(false);
                    imHere.setBackgroundResource(R.drawable.event_edit_disable_button);
                }
            }


            // The map is redrawn on every load, so a refresh moves the marker if the event's
            // coordinates changed.
            setupMap();
            // Runs last so the prompt reflects the invited flag and rsvpState computed above.
            showRsvpDialog(rsvpState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the map, centres it on the event at zoom 14, and replaces all markers with one at
     * the event. It is called after each load and from onMapReady for the first map; while
     * googleMap is still null, the first call into it throws and is logged, and onMapReady's later
     * call draws the map.
     */
    private void setupMap() {
        try {
            mapOverlayView = findViewById(R.id.view);
            initMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            LatLng latLng = new LatLng(eventLatitude, eventLongitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(14));
            // Clearing after the camera move and before adding the marker leaves exactly one
            // marker, however many times the details are loaded.
            googleMap.clear();
            // Creating a marker
            MarkerOptions markerOptions = new MarkerOptions();

            // Setting the position for the marker
            markerOptions.position(new LatLng(
                    eventLatitude, eventLongitude));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));
            // Placing the marker on the map
            googleMap.addMarker(markerOptions).showInfoWindow();
            if (googleMap != null) {
                googleMap
                        .setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(
                                    CameraPosition cameraPosition) {
                                // 600 ms after each camera change, the overlay view is hidden and
                                // shown again in one step.
                                mapOverlayView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapOverlayView.setVisibility(View.GONE);
                                        mapOverlayView.setVisibility(View.VISIBLE);
                                    }
                                }, 600);
                            }
                        });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Refuses while either coordinate is still the initial 0, meaning no source has delivered a
     * fix; otherwise it sends the event id, is_rollcall "1" and the current fix.
     */
    private void sendRollCall() {
        try {
            if(currentLatitude==0 || currentLongitude==0) {
                showMessage("Unable to get your Recent Location. Try going outside for better GPS signal or try again later");
                return;
            }
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "set_event_roll_call");
            SharedPreferences appPrefs = this.getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", appPrefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("event_id", eventId);
            requestJson.put("is_rollcall", "1");
            requestJson.put("latitude", currentLatitude);
            requestJson.put("longitude", currentLongitude);
            sendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the first fix from either provider and then unregisters itself from both, so later
     * updates come only from LocationHelper.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * locationStarted is set before the try, so a failure while starting is not retried; any
     * earlier helper is stopped before a new one is made.
     */
    private void startLocationTracking() {
        if (!locationStarted) {
            locationStarted = true;
            try {
                if (locationHelper != null) {
                    locationHelper.stop();
                    locationHelper = null;
                }
                locationHelper = new LocationHelper(this);
                locationHelper.setCallback(this);
                locationHelper.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse() {
        super.onResponse();
        try {
            // The refresh spinner stops for every reply, whichever request it answers.
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            // Responses are routed by the "method" stored in requestJson. The three request
            // methods all overwrite that one field, so routing follows whichever request was built
            // most recently.
            String method = requestJson.get("method").toString();
            if (method.equals("get_event_item")) {
                JSONObject jsonObject = responseJson;
                String result = jsonObject.getString("result");

                if (result
                        .equalsIgnoreCase("OK")) {
                    jsonObject = jsonObject.getJSONObject("event_info");
                    showEventDetails(jsonObject);
                } else if (result
                        .equalsIgnoreCase("ERR")) {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,
                            rMessage);
                } else {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,
                            rMessage);
                }
            } else if (method.equals("set_event_roll_call")) {
                JSONObject jsonObject = responseJson;
                String result = jsonObject.getString("result");

                if (result
                        .equalsIgnoreCase("OK")) {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,
                            rMessage);
                } else if (result
                        .equalsIgnoreCase("ERR")) {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,
                            rMessage);
                } else {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,
                            rMessage);
                }
            } else if(method.equals("set_rsvp")) {
                JSONObject jsonObject = responseJson;
                String result = jsonObject.getString("result");

                if (result
                        .equalsIgnoreCase("OK")) {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,rMessage);
                    // sendRsvp set rsvpState to the chosen value before sending, so on OK the
                    // labels are redrawn from it.
                    highlightRsvp(rsvpState);
                } else if (result.equalsIgnoreCase("ERR")) {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,rMessage);

                } else {
                    String rMessage = jsonObject.getString("message");
                    SnackbarHelper.showMessage(this,rMessage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            SnackbarHelper.showMessage(this, getString(R.string.network_error));
        }
    }

    /**
     * Restarts the helper up to 5 times. On the next timeout the count resets and the helper's
     * last location is used, or the helper is stopped when it has none.
     */
    @Override
    public void onLocationTimeout() {
        if (locationRetryCount < 5) {
            retryLocation();
        } else {
            locationRetryCount = 0;
            Location lastKnownLocation = locationHelper.getLastLocation();
            if (lastKnownLocation != null) {
                updateLocation(lastKnownLocation);
            } else {
                if (locationHelper != null) {
                    locationHelper.stop();
                }
            }
        }
    }

    @Override
    public void onLocationFound(Location location) {
        // A found location is always accepted, and it resets the retry budget.
        locationRetryCount = 0;
        updateLocation(location);
    }

    /**
     * An update is stored only once the retry count has reached 5; below that, the helper is
     * restarted and this location is dropped. Starting from 0, five updates each cause a restart,
     * and the sixth is stored and resets the count.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (locationRetryCount < 5) {
            retryLocation();
        } else {
            locationRetryCount = 0;
            updateLocation(location);
        }
    }

    /**
     * rsvpState changes before the request goes out, so the prompt's submit handler already counts
     * the answer as given while the reply is pending.
     */
    public void sendRsvp(String state) {
        try {
            rsvpState = state;
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "set_rsvp");
            SharedPreferences appPrefs = this.getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", appPrefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("event_id", this.eventId);
            requestJson.put("rsvp", rsvpState);
            sendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        loadEventDetails();
    }

    /**
     * At 5 it does nothing; the callers reset the count in their other branch.
     */
    public void retryLocation() {
        if (locationRetryCount < 5) {
            locationRetryCount++;
            locationHelper.start();
        }
    }

    /**
     * Stops the helper, unregisters the listener and disconnects the client before the base
     * teardown; an exception in one step skips the rest, but super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
            locationManager.removeUpdates(locationListener);
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Photo taps pass that slot's URL from eventImages; name taps pass the id from userIds or
     * winnerIds, which is 0 for a slot not yet filled.
     */
    @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.txtImHere:
                        submitRollCall();
                        break;
                    case R.id.imgPlus:
                        openInvitePeople();
                        break;
                    case R.id.imgEvent1:
                        openPhoto(eventImages[0]);
                        break;
                    case R.id.imgEvent2:
                        openPhoto(eventImages[1]);
                        break;
                    case R.id.imgEvent3:
                        openPhoto(eventImages[2]);
                        break;
                    case R.id.imgEvent4:
                        openPhoto(eventImages[3]);
                        break;
                    case R.id.txtUserName1:
                        openProfile(userIds[0]);
                        break;
                    case R.id.txtUserName2:
                        openProfile(userIds[1]);
                        break;
                    case R.id.txtUserName3:
                        openProfile(userIds[2]);
                        break;
                    case R.id.txtUserName4:
                        openProfile(userIds[3]);
                        break;
                    case R.id.txtUserName5:
                        openProfile(userIds[4]);
                        break;
                    case R.id.txtWinnerUserName1:
                        openProfile(winnerIds[0]);
                        break;
                    case R.id.txtWinnerUserName2:
                        openProfile(winnerIds[1]);
                        break;
                    case R.id.txtWinnerUserName3:
                        openProfile(winnerIds[2]);
                        break;

                }
            }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial of any permission shows a message and closes the screen; only when none is
        // denied does it register the listener and read the last network fix. An empty result
        // array, as after an interrupted request, goes straight to registration, where a
        // SecurityException would be swallowed.
        switch (requestCode) {
            case 111:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showMessage("Permission needed for knowing your Location for Event RollCall feature");
                        EventDetailActivity.this.finish();
                        return;
                    }
                }
                try {
                    //Fetching Current Location
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        currentLatitude = lastLocation.getLatitude();
                        currentLongitude = lastLocation.getLongitude();
                    }
                } catch (SecurityException exception) {

                }
                break;
        }
    }

    /**
     * Reloads every time the screen comes back, for example after returning from the invite or
     * photo screens, so new guests and RSVP changes appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadEventDetails();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Only the first map triggers setupMap. Later maps come from the getMapAsync call that
        // setupMap itself makes through initMap, so without this check each setup would start
        // another one.
        boolean firstMap = this.googleMap == null;
        this.googleMap = map;
        if (firstMap) {
            setupMap();
        }
    }

    /**
     * Third RSVP label, bound in onCreate together with the yes and no labels.
     */
    TextView maybeView;

}
