/*
 * Gathers the device position and, when the user taps the track-location view, opens
 * TalentMapActivity at that position. Several sources write into the shared latitude and longitude
 * fields: the network provider's last known fix, GpsTracker, a one-shot GPS listener, the fused
 * provider's last location, and a LocationHelper with retry callbacks. On API 23 and above,
 * onCreate requests permissions, and the trackers start once they are held, either immediately or
 * in onRequestPermissionsResult. startTalentMap checks the location service, the permissions and
 * the talentMapEnabled preference, then reports a nonzero position to the server before launching
 * the map. onDestroy removes the GPS listener and stops the helper.
 */
package com.torletor.firstfate.talent;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.firstfate.R;
import com.cyvevex.wheresmyplaces.location.LocationHelper;
import gps.tracker.GpsTracker;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import untils.BaseActivity;

public class TalentMapStartActivity extends BaseActivity implements View.OnClickListener,
        LocationHelper.LocationCallback {



    /**
     * Shared by every location source. 0 means no fix, and startTalentMap refuses to open the map
     * while either value is 0.
     */
    double latitude = 0, longitude = 0;
    LocationManager locationManager;

    TextView trackLocationView, lookieMapsView;

    LocationHelper locationTracker;
    private FusedLocationProviderClient fusedLocationClient;
    GpsTracker locationHelper;
    /**
     * Counts LocationHelper restarts. It is capped at 5 and reset to 0 on a fix or when the cap is
     * reached.
     */
    private int retryCount;
    /**
     * Set true in startLocationTracker and never cleared in this class, so each activity instance
     * creates a helper at most once.
     */
    private boolean isTracking;

    /**
     * Both permissions are checked together. Missing ones are requested under code 333, which
     * onRequestPermissionsResult matches.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};


    public TalentMapStartActivity(){
        getImageOptions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity runs before setContentView.
        initActivity(this);
        setContentView(R.layout.talent_map_start);

        // A static handle, reassigned on each create.
        prefs = getSharedPreferences(
                getResources().getString(
                        R.string.map_my_journey_data), MODE_PRIVATE);
        prefs.edit();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageLoader.getInstance();

        ImageView backIv = (ImageView) findViewById(R.id.backImageView);

        lookieMapsView = (TextView) findViewById(R.id.lookieMapsTextView);
        trackLocationView = (TextView) findViewById(R.id.txtTrackMyLocation);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        lookieMapsView.setOnClickListener(this);
        trackLocationView.setOnClickListener(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Without permission the SecurityException is swallowed and the fields stay 0.
        try{
            Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(lastLocation != null){
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        } catch (SecurityException  ex){}

        // Shows a dialog if location is unavailable, but setup continues either way.
        checkLocationService();

        // Below API 23 no runtime request is made, so the trackers are started only from
        // startTalentMap.
        if (Build.VERSION.SDK_INT >= 23) {
            requestLocationPermissions();
        }
    }


    /**
     * Each call builds a new GpsTracker. It returns true when that tracker can get a location and
     * copies its fix only when both coordinates are nonzero. Otherwise it shows a dismissable
     * dialog and returns false.
     */
    private Boolean checkLocationService(){
        Boolean success = false;

        locationHelper = new GpsTracker(this);
        if (locationHelper.canGetLocation()) {
            Log.d("Your Location",
                    "latitude:"
                            + locationHelper.getLatitude()
                            + ", longitude: "
                            + locationHelper.getLongitude());

            // The tracker reads 0 when it has no fix yet, which must not replace an earlier fix.
            if (locationHelper.getLatitude() != 0 && locationHelper.getLongitude() != 0) {
                latitude = locationHelper.getLatitude();
                longitude = locationHelper.getLongitude();
            }
            success = true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(
                    R.string.location_error));

            builder.setNeutralButton(getResources().getString(R.string.okay)
                    + "!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.setMessage(getResources().getString(
                    R.string.loc_error_content));
            builder.show();
        }
        return success;
    }

    /**
     * Collects only the permissions not yet granted. If none are missing, tracking starts at once;
     * otherwise the system dialog continues the flow in onRequestPermissionsResult.
     */
    private void requestLocationPermissions() {
        List<String> missingPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 333);
        } else {
            try {
                startLocationTracker();
                // A minimum time and distance of 0 deliver the first GPS fix as soon as possible.
                // The listener then removes itself.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(lastLocation != null){
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                }
            } catch (SecurityException ex){
            }
        }
    }


    private void updateLocation(Location location){
        // A null location keeps the previous coordinates.
        if(location != null){
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private void startTalentMap(){
        // Stops after the service check, which has already shown its dialog.
        if (!checkLocationService()) {
            return;
        }
        // Returns silently only when both permissions are missing. Either one alone is enough to
        // continue.
        if (ContextCompat.checkSelfPermission( TalentMapStartActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(TalentMapStartActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        // The fused result arrives asynchronously, so it affects a later tap, not the zero check
        // below in this call.
        fusedLocationClient.getLastLocation().addOnSuccessListener(TalentMapStartActivity.this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        });

        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Only "1" counts as enabled. A missing key reads as "" and shows the disabled message.
        String talentMapEnabled = pref.getString(PrefKeys.talentMapEnabled, "");

        if(talentMapEnabled.equals("1")){
            // A 0 in either coordinate is treated as no fix. It starts the helper, which is a
            // no-op if already tracking, and asks the user to retry.
            if(latitude == 0 || longitude == 0){
                startLocationTracker();
                String msg = "Unable to get your Recent Location. Try going outside for better GPS signal or try again in a minute. Or Search via Nearby Address!";
                showMessage(msg);
            } else {
                Intent mapIntent = new Intent(this, TalentMapActivity.class);
                // The position is reported to the server before the map opens, and the same values
                // go to the map as extras.
                updateUserLocation(latitude, longitude);
                mapIntent.putExtra("latitude", latitude);
                mapIntent.putExtra("longitude", longitude);
                startActivity(mapIntent);
            }

        } else {
            String message = "You have disabled Talent Map. Please enable it by going to Talent Settings.";
            SnackbarHelper.showMessage(TalentMapStartActivity.this, message);
        }
    }

    @Override
    public DisplayImageOptions getImageOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return builder.build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTrackMyLocation:
                // This call also assigns locationHelper, so the null check below passes whenever
                // it returns true.
                if (!checkLocationService()) {
                    return;
                }
                if(locationHelper!=null) {
                    startTalentMap();
                }
                break;

        }

    }

    @Override
    public void onLocationTimeout() {
        if(retryCount < 5){
            requestLocationRetry();
        } else {
            retryCount= 0;
            Location lastLocation = locationTracker.getLastLocation();
            if(lastLocation!=null){
                updateLocation(lastLocation);
            } else if(locationTracker != null){
                locationTracker.stop();
            }
        }
    }

    /**
     * Coordinates are put as JSON numbers. requestJson must be assigned before sendRequest, which
     * sends it through BaseActivity. The response is not handled here.
     */
    public void updateUserLocation(double latitude, double longitude) {
        JSONObject params = new JSONObject();
        JSONObject userObject = new JSONObject();
        try {
            params.put("memberKey", getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref,""));
            params.put("method", "update_user_location");
            params.put("latitude" ,latitude);
            params.put("longitude" ,longitude);

            showProgress();
            requestJson = params;
            sendRequest();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLocationRetry(){
        // Guards the cap again so direct callers cannot exceed 5 restarts.
        if(retryCount < 5){
            retryCount++;
            locationTracker.start();
        }
    }

    @Override
    public void onLocationFound(Location currentLoc) {
        // A found location restores the full retry budget.
        retryCount=0;
        updateLocation(currentLoc);
    }

    @Override
    public void onLocationUpdate(Location lastKnownLoc) {
        if(retryCount < 5){
            requestLocationRetry();
        } else {
            retryCount= 0;
            updateLocation(lastKnownLoc);
        }
    }

    @Override
    public void onDestroy() {
        // Each step is guarded and exceptions are printed, so super.onDestroy always runs.
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            if (locationTracker != null) {
                locationTracker.stop();
                locationTracker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void startLocationTracker(){
        // Any previous helper is stopped before a new one is made. The callback is set before
        // start so no result is missed.
        if(!isTracking){
            isTracking = true;
            try{
                if(locationTracker != null){
                    locationTracker.stop();
                    locationTracker = null;
                }
                locationTracker = new LocationHelper(TalentMapStartActivity.this);
                locationTracker.setCallback(this);
                locationTracker.start();

            }  catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Points at the map_my_journey_data preferences file.
     */
    public static SharedPreferences prefs;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 333:
                boolean permissionDenied = false;
                // Any denial marks the whole request as denied. An empty result array, as when the
                // request is cancelled, counts as granted, and the SecurityException catch below
                // then absorbs the failure.
                for(int i =0; i < grantResults.length; i++){
                    int result = grantResults[i];
                    if(result == PackageManager.PERMISSION_DENIED){
                        permissionDenied = true;
                        break;
                    }
                }

                if(permissionDenied){
                    String msg = "Permission Needed for using Map Location Based Functionalities.";
                    showMessage(msg);

                } else {
                    try {
                        // Runs the same start sequence as requestLocationPermissions when
                        // everything is already granted.
                        startLocationTracker();
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if(lastLocation != null){
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    } catch (SecurityException ex){
                    }

                }
                return;
        }
    }

    /**
     * A one-shot GPS listener: it stores the first fix and unregisters itself. The other callbacks
     * do nothing.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            locationManager.removeUpdates(this);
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

}
