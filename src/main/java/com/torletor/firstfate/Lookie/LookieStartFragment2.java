/*
 * Start screen for the Lookie map, which gets a location from either a place picked by name or the
 * device's own position. A place chosen in the autocomplete field, or a GpsTracker reading, fills
 * latitude/longitude. Live fixes from LocationManager, the fused client and LocationHelper
 * callbacks fill currentLatitude/currentLongitude. The maps and submit buttons open
 * LookieMapActivity with the chosen pair, while track-my-location sends the current pair to the
 * server with "update_user_location" before opening the map. On API 23 and above, permissions are
 * requested in onActivityCreated, and onDestroy stops the helper and removes the listener.
 */
package com.torletor.firstfate.Lookie;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import adapter.PlaceAutocompleteAdapter;
import gps.tracker.GpsTracker;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LookieStartFragment2 extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener , LocationHelper.LocationCallback {


    /**
     * Created in onCreateView and used only by trackMyLocation to read the last known location.
     */
    private FusedLocationProviderClient fusedLocationClient;
    ImageLoader imageLoader;

    /**
     * Static, so it is shared across instances; set in onCreateView and read by
     * restoreSavedLocation.
     */
    public static SharedPreferences mapPrefs;

    static {
        new LatLngBounds(
                new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    }

    private AutoCompleteTextView placesInput;
    private PlaceAutocompleteAdapter placesAdapter;

    /**
     * The three clickable views routed through onClick.
     */
    TextView submitView, mapsTextView, trackLocationView;

    /**
     * Built by startLocationTracking, restarted by the retry logic and stopped in onDestroy.
     */
    private LocationHelper locationHelper;
    /**
     * Counts restarts of locationHelper, capped at 5; reset to 0 when a location is found or after
     * the cap is reached.
     */
    private int retryCount;
    /**
     * Guards startLocationTracking so it builds a helper once per fragment instance; it is never
     * cleared.
     */
    private boolean locationStarted;


    /**
     * Each call builds a new GpsTracker and overwrites latitude/longitude, the same fields the
     * place picker writes, so a reading replaces a chosen place. On failure both are set to 0.0,
     * the value openMap and onClick treat as no location, and a dialog is shown.
     */
    private Boolean fetchCurrentLocation() {
        gpsTracker = new GpsTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            Log.d("Your Location", "latitude:" + gpsTracker.getLatitude() + ", longitude: " + gpsTracker.getLongitude());
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            return Boolean.TRUE;
        } else {
            latitude = 0.0;
            longitude = 0.0;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.location_error));
            builder.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setMessage(getResources().getString(R.string.loc_error_content));
            builder.show();
            return Boolean.FALSE;
        }

    }

    /**
     * Both coarse and fine location are requested together.
     */
    String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Needs placesInput already found, so it runs after the lookup in onCreateView.
     */
    private void setupPlacesAdapter() {
        placesInput.setOnItemClickListener(placeClickListener);
        placesAdapter = new PlaceAutocompleteAdapter(getActivity());
        placesInput.setAdapter(placesAdapter);
    }

    /**
     * A picked place's coordinates become latitude/longitude, which openMap and the maps button
     * send on; an empty name falls back to the address for the text field.
     */
    private AdapterView.OnItemClickListener placeClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PlaceAutocompleteAdapter.Place2 place = placesAdapter.getItem(position);
            String placeName = place.getName();
            if (placeName.equals("")) {
                placeName = place.getAddress();
            }
            placesInput.setText(placeName);
            latitude = Double.valueOf(place.getLatitude());
            longitude = Double.valueOf(place.getLongitude());
        }
    };

    /**
     * Set in onCreateView, which runs before onActivityCreated, so it is ready when
     * requestLocationPermission uses it.
     */
    LocationManager locationManager;

    /**
     * Only the permissions not yet granted are requested, with code 333, which
     * onRequestPermissionsResult answers. If all are granted, it starts LocationHelper, subscribes
     * the listener to both providers and seeds the current pair from the last network fix.
     */
    private void requestLocationPermission() {
        final List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 333);
        } else {
            try {
                startLocationTracking();
                // minTime 0 and minDistance 0 ask for every fix the provider produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

                // A cached fix fills the current pair at once instead of waiting for the first
                // update.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
               if (location != null) {
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                }
            } catch (SecurityException e) {
             e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any single denial shows the snackbar. An empty grantResults, from a cancelled request,
     * leaves anyDenied false and goes on to start tracking. There a SecurityException is swallowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Other request codes fall through and are ignored.
        switch (requestCode) {
            case 333:
                // If request is cancelled, the result arrays are empty.
                boolean anyDenied = false;
                for (int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] ==  PackageManager.PERMISSION_DENIED) {
                        anyDenied = true;
                        break;
                    }
                }

                if (anyDenied ==true) {

                    showSnackbar("Permission Needed for using Lookies Location Based Functionalities.");
                } else {
                    // Same start-up sequence as the granted branch of requestLocationPermission.
                    try {
                        startLocationTracking();
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                       locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                      if (location != null) {
                            currentLatitude = location.getLatitude();
                            currentLongitude = location.getLongitude();
                        }
                    } catch (SecurityException e) {

                    }
                }

                return;
        }
    }

    /**
     * 0.0 in a pair means unset: latitude/longitude hold the chosen place, and
     * currentLatitude/currentLongitude hold live device fixes.
     */
    String address = "";
    double latitude = 0.0;
    double longitude = 0.0;
    double currentLatitude = 0.0;
    double currentLongitude = 0.0;

    /**
     * A null location leaves the current pair unchanged.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
    }

    /**
     * False on the first onCreateView; when the view is created again for the same instance, the
     * saved place is restored.
     */
    boolean initialized = false;

    /**
     * Floats from mapPrefs are widened to double; a missing key gives 0, the unset value.
     */
    private void restoreSavedLocation() {

        address = mapPrefs.getString("address", "");
        mapPrefs.getString("place_name", "");
        latitude = mapPrefs.getFloat("latitude", 0);
        longitude = mapPrefs.getFloat("longitude", 0);
        if (placesInput != null) {
            placesInput.setText(address);
            placesInput.setError(null);
        }
    }

    /**
     * Only onLocationChanged acts, and it overwrites the current pair with each fix.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Blocks only when both coordinates are 0.0, so a pair with one zero still opens the map.
     */
    private void openMap() {
        if (latitude == 0.0 && longitude == 0.0) {
            SnackbarHelper.showMessage(getActivity(), "Enter City Name!");
        } else {
            Intent intent = new Intent(getActivity(), LookieMapActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            startActivity(intent);
        }
    }

    /**
     * Stops early when GpsTracker has no location, and does nothing more unless fine or coarse
     * permission is granted.
     */
    private void trackMyLocation() {
        if (!fetchCurrentLocation()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // At least one location permission is granted
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // The fused result arrives asynchronously, so the check below sees the pair from
            // earlier fixes, and a fix delivered here counts on the next tap.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                currentLatitude = location.getLatitude();
                                currentLongitude = location.getLongitude();

                            }
                        }
                    });

            // Both coordinates must be non-zero; the location is then sent to the server and the
            // map opened on it.
            if (currentLatitude != 0.0 && currentLongitude != 0.0) {
                Intent intent = new Intent(getActivity(), LookieMapActivity.class);
                saveLocationToServer(currentLatitude, currentLongitude);
                intent.putExtra("latitude", currentLatitude);
                intent.putExtra("longitude", currentLongitude);
                startActivity(intent);
            } else {
                // Starting tracking here is a no-op once locationStarted is set.
                startLocationTracking();
                showSnackbar("Unable to get your Recent Location. Try going outside for better GPS signal or try again in a minute. Or Search via Nearby Address!");
            }
        }
    }

    /**
     * Replaces the shared requestJson with a bare object holding memberKey, method and
     * coordinates, then sends it with fetchJson.
     */
    public void saveLocationToServer(double lat, double lon) {

        requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();

        try {
            requestJson.put("memberKey", getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("method", "update_user_location");
            requestJson.put("latitude", lat);
            requestJson.put("longitude", lon);
            fetchJson();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers this fragment as the callback, so results arrive through onLocationFound,
     * onLocationUpdate and onLocationTimeout; exceptions are printed and swallowed.
     */
    private void startLocationTracking() {
        if (!locationStarted) {
            locationStarted = true;
            try {
                if (locationHelper != null) {
                    locationHelper.stop();
                    locationHelper = null;
                }
                locationHelper = new LocationHelper(getActivity());
                locationHelper.setCallback(this);
                locationHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the helper at most five times, and needs locationHelper to have been built by
     * startLocationTracking.
     */
    public void retryLocationUpdate() {
        if (retryCount < 5) {
            retryCount++;
            locationHelper.start();
        }
    }

    /**
     * Example: five timeouts in a row raise retryCount from 0 to 5, each restarting the helper;
     * the sixth resets it to 0 and falls back to the helper's last location, or stops the helper
     * if there is none.
     */
    @Override
    public void onLocationTimeout() {
        if (retryCount < 5) {
            retryLocationUpdate();
            return;
        }
        retryCount = 0;
        Location loc = locationHelper.getLastLocation();
        if (loc != null) {

            updateLocation(loc);
        } else if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    @Override
    public void onLocationFound(Location loc) {
        // A real fix ends the retry cycle.
        retryCount = 0;
        updateLocation(loc);
    }

    @Override
    public void onLocationUpdate(Location loc) {
        // Example: after a reset, the first five updates only restart the helper and raise
        // retryCount to 5; the sixth is applied and resets it to 0.
        if (retryCount < 5) {
            retryLocationUpdate();
            return;
        }
        retryCount = 0;

        updateLocation(loc);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runtime permissions exist from API 23; on older versions nothing starts here, and
        // LocationHelper starts only from trackMyLocation's fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        }

    }

    String photoUrl = "";
    /**
     * Built at field initialisation through createImageOptions.
     */
    public DisplayImageOptions displayOptions = createImageOptions();
    GpsTracker gpsTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lookie_map_start, container, false);
        // Preferences file named by the map_my_journey_data string; restoreSavedLocation reads
        // from it.
        mapPrefs = getActivity().getSharedPreferences(getResources().getString(R.string.map_my_journey_data), Context.MODE_PRIVATE);
        mapPrefs.edit();

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        imageLoader = ImageLoader.getInstance();
        backImage = (ImageView) view.findViewById(R.id.backImageView);
        placesInput = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_places);
        mapsTextView = (TextView) view.findViewById(R.id.lookieMapsTextView);
        // Runs after placesInput is found, since it installs the listener and adapter on it.
        setupPlacesAdapter();
        submitView = (TextView) view.findViewById(R.id.txtSubmit);
        trackLocationView = (TextView) view.findViewById(R.id.txtTrackMyLocation);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        submitView.setOnClickListener(this);
        mapsTextView.setOnClickListener(this);
        trackLocationView.setOnClickListener(this);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        try {
            // Seeds the current pair; a SecurityException, thrown when permission is not yet
            // granted, is ignored.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();
            }
        } catch (SecurityException e) {

        }


        // May show the location-error dialog each time the view is created without a location.
        fetchCurrentLocation();
        // Runs after fetchCurrentLocation, so on re-creation the saved place replaces the GPS
        // reading.
        if (initialized) {
            restoreSavedLocation();
        }
        initialized = true;

        // The host activity must be a LookieStartActivity, or this cast throws.
        photoUrl =
                ((LookieStartActivity) getActivity()).tab1Image;
        // The background image loads only for a non-empty URL.
        if (photoUrl != null && photoUrl.length() > 0) {
            imageLoader.displayImage(photoUrl, backImage, displayOptions);
        }
        return view;
    }

    ImageView backImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.lookieMapsTextView:

                // Both coordinates must be non-zero here, unlike openMap, which accepts one zero.
                if (latitude != 0.0 && longitude != 0.0) {
                    Intent intent = new Intent(getActivity(), LookieMapActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                } else {
                    showSnackbar("Needed for using MapMy Journey, Lookie and Other Location Based Functionalities.");
                }

                break;


            case R.id.txtTrackMyLocation:
                // fetchCurrentLocation refreshes latitude/longitude first, and trackMyLocation
                // calls it again.
                if (fetchCurrentLocation() && gpsTracker != null) {
                    trackMyLocation();
                }
                break;

            case R.id.txtSubmit:
                openMap();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the helper and removes the listener before super, so no location callbacks reach
        // the fragment after it is destroyed.
        try {
            if (locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public DisplayImageOptions createImageOptions() {
        // Caches in memory and on disk, scales exactly to the view, decodes as RGB_565 (2 bytes
        // per pixel, no alpha), honours EXIF orientation and uses a fade-in of zero duration.
        DisplayImageOptions.Builder builder
                = new DisplayImageOptions.Builder();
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

}
