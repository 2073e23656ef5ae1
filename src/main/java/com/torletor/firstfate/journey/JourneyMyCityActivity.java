/*
 * Shows the user's journey cities in a grid that loads page by page from the server, and keeps a
 * current latitude and longitude for the buttons that open nearby-journey screens. City pages go
 * out through the request fields inherited from BaseActivity, and onResponse appends each returned
 * page to the list the adapter wraps. onScroll asks for the next page when the grid reaches its
 * end. Location arrives from four sources that all write the same two coordinate fields: a
 * LocationManager listener, the last-known positions, the fused client and a retrying
 * LocationHelper. A value of 0.0 in both fields means no fix yet.
 */
package com.torletor.firstfate.journey;

import adapter.CityAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.firstfate.FriendJourney;
import com.torletor.firstfate.MainActivity;
import com.torletor.firstfate.R;
import com.cyvevex.utils.AnimationHelper;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import java.util.ArrayList;

import model2.City;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gps.tracker.GpsTracker;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

/**
 * Implements the Play services connection callbacks with empty bodies; the location work runs
 * through the LocationManager listener, the fused client and the LocationHelper callbacks.
 */
public class JourneyMyCityActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationHelper.LocationCallback, AbsListView.OnScrollListener {
    private TextView globalTextView, followTextView, mmjTextView;
    /**
     * Static, so it is shared by every instance and stays set after the activity is gone; onCreate
     * assigns it to the map_my_journey_data preference file.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Both coordinates stay 0.0 until some location source reports a fix; the button handlers and
     * requestLocation treat a pair of zeros as unknown.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    GpsTracker locationHelper;
    LocationManager locationManager;
    City currentCity;
    GridView cityGridView;
    CityAdapter cityAdapter;
    /**
     * The adapter wraps this same list object, so appending to it and calling notifyDataSetChanged
     * is enough to show new cities.
     */
    private ArrayList<City> cityList = new ArrayList<City>();
    /**
     * Paging flags read by onScroll: readyToLoadMore guards the page counter, and isDataLoaded is
     * false while a page request is in flight, which blocks further paging.
     */
    protected boolean readyToLoadMore = true;
    protected boolean isDataLoaded = false;
    /**
     * Item count at which the last page was counted; a page is counted only when the grid grows
     * past it.
     */
    private int lastScrollMax = 0;
    private int scrollOffset = 0;
    /**
     * Static and zero-based; reloadCities resets it to 0 before fetching the first page.
     */
    public static int pageIndex = 0;
    /**
     * Counts LocationHelper restarts; after five, an update or timeout is accepted instead of
     * retrying again.
     */
    private int locationRetryCount;
    private LocationHelper locationTracker;
    private boolean isTrackingStarted;
    String userId = "";

    /**
     * Returns false after showing an error when there is no network or GpsTracker reports it
     * cannot get a location; each call replaces locationHelper with a new tracker.
     */
    private Boolean isLocationReady() {
        if (!BaseActivity.isNetworkAvailable(getApplicationContext())) {
            BaseActivity.showNetworkError(this);
            return false;
        }
        locationHelper = new GpsTracker(this);
        if (locationHelper.canGetLocation()) {
            Log.d("Your Location", "latitude:" + locationHelper.getLatitude() + ", longitude: " + locationHelper.getLongitude());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
            return false;
        }
        return true;
    }

    /**
     * A null location leaves the previous coordinates unchanged.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * The same listener is registered for both the GPS and network providers, so removeUpdates in
     * onLocationChanged stops both after the first fix from either one.
     */
    LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            locationManager.removeUpdates(this);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Registers the platform listeners and asks the fused client for its last location, returning
     * early when either permission check fails.
     */
    private void requestLocation() {
        if (!isLocationReady())
            return;
        // First check if permission is granted
        Boolean hasFinePermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        Boolean hasCoarsePermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (!hasFinePermission && !hasCoarsePermission)
            return;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        });
        // Runs right after the requests above are registered, so it sends only the coordinates
        // already stored; values delivered later by the listener or the fused callback are sent
        // only on a later call.
        if (latitude != 0.0 && longitude != 0.0) {
            updateUserLocation(latitude, longitude);
        }
    }

    /**
     * Clears the list and builds a fresh adapter before fetching page 1, so rows from an earlier
     * load are not kept.
     */
    private void reloadCities() {
        if (cityList.size() > 0) {
            cityList.clear();
            isDataLoaded = true;
        }
        setupAdapter();
        pageIndex = 0;
        loadCityPage(0);
    }

    /**
     * pageNum is 0-based here and sent 1-based to the server: loadCityPage(0) requests page 1.
     * isDataLoaded stays false until onResponse has appended the results.
     */
    private void loadCityPage(int pageNum) {
        try {
            isDataLoaded = false;
            requestJson = requestHelper.createRequest();
            requestJson.put("method", "get_city_list_for_map_user_journey_place_info");
            SharedPreferences spf = getSharedPreferences(
                    getResources().getString(R.string.app_name), MODE_PRIVATE);
            requestJson.put("memberKey", spf
                    .getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("user_id", userId);
            requestJson.put("page", pageNum + 1);
            requestJson.put("page_num", "30");
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isTrackingStarted makes this run once per activity; any earlier tracker is stopped before a
     * new one is created, so two do not report at once.
     */
    private void startLocationTracking() {
        if (!isTrackingStarted) {
            isTrackingStarted = true;
            try {
                if (locationTracker != null) {
                    locationTracker.stop();
                    locationTracker = null;
                }
                locationTracker = new LocationHelper(this);
                locationTracker.setCallback(this);
                locationTracker.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles every response sent through BaseActivity, including those from updateUserLocation,
     * which pass the method check below without effect.
     */
    @Override
    public void onResponse() {
        super.onResponse();
        try {
            isLoading = false;
            // requestJson is shared with other requests sent through BaseActivity, so only the
            // city list method's responses are handled here.
            if (requestJson.get("method").toString().equals("get_city_list_for_map_user_journey_place_info")) {
                // Each element of map_city_list becomes a City appended after the cities already
                // loaded, so pages add up in request order.
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {//get results from the response
                    JSONArray jsonArray = responseJson.getJSONArray("map_city_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        currentCity = new City(jsonObject);
                        cityList.add(currentCity);
                    }
                    // Posted with runOnUiThread so the adapter is notified on the UI thread,
                    // whatever thread delivers the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cityAdapter.notifyDataSetChanged();
                        }
                    });
                    // Setting this only after the append lets onScroll count the next page against
                    // the new item count.
                    isDataLoaded = true;
                } else {
                    // Any result other than OK shows the server's message field.
                    SnackbarHelper.showMessage(this, responseJson.getString("result").equalsIgnoreCase("ERR") ? responseJson.getString("message") : responseJson.getString("message"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing field or a non-object array element lands here and shows the network error
            // message; nothing is appended after the failing element.
            SnackbarHelper.showMessage(this, getString(R.string.network_error));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Each of the first five updates restarts the tracker instead of using the fix; for example,
     * updates one to five raise the count to 5, and the sixth update stores its location and
     * resets the count to 0.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if(locationRetryCount < 5)
            retryLocation();
        else {
            locationRetryCount = 0;
            updateLocation(location);
        }
    }

    @Override
    public void onLocationFound(Location location) {
        locationRetryCount = 0;
        updateLocation(location);
    }

    @Override
    public void onLocationTimeout() {
        if(locationRetryCount < 5) {
            retryLocation();
        } else {
            locationRetryCount = 0;
            Location location = locationTracker.getLastLocation();
            if (location != null) {
                updateLocation(location);
            } else {
                if (locationTracker != null) {
                    locationTracker.stop();
                }
            }
        }
    }

    /**
     * Raises the retry count and restarts the tracker, and does nothing once five retries have
     * been made.
     */
    public void retryLocation() {
        if(locationRetryCount < 5) {
            locationRetryCount++;
            locationTracker.start();
        }
    }

    /**
     * Builds a new request object and assigns it to the shared requestJson before sending; until
     * another request replaces it, requestJson holds update_user_location, which onResponse does
     * not process.
     */
    public void updateUserLocation(double latitude, double longitude) {
        JSONObject param = new JSONObject();
        JSONObject jsonFillUserObj = new JSONObject();
        try {
            SharedPreferences spf = getSharedPreferences(
                    getResources().getString(R.string.app_name), MODE_PRIVATE);
            param.put("memberKey", spf.getString(PrefKeys.memberKeyPref, ""));
            param.put("method", "update_user_location");
            param.put("latitude", latitude);
            param.put("longitude", longitude);
            requestJson = param;
            sendRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the navigation and grid handlers, starts the first city load, then collects location
     * from every source before wiring the buttons that depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_my_journey_detail);
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.map_my_journey_data), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.addnewTravel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(JourneyMyCityActivity.this,AddJourneyActivity.class);
                startActivity(intent);
            }
        });
        // userId is read here, before reloadCities runs, because loadCityPage sends it with every
        // page request.
        cityGridView = findViewById(R.id.city_gridview);
        SharedPreferences pref = getSharedPreferences(
                getResources().getString(R.string.app_name), MODE_PRIVATE);
        userId = pref.getString(PrefKeys.userIdPref, "");
        cityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(JourneyMyCityActivity.this, JourneyUserCity.class);
                // Position indexes cityList directly, which matches the grid because the adapter
                // is built from the same list.
                intent.putExtra("city_name", cityList.get(position).getCityName());
                intent.putExtra("user_id", userId);
                intent.putExtra("country_name", cityList.get(position).getCountryName());
                AnimationHelper.startAnimatedActivity(JourneyMyCityActivity.this, R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left, false, intent);
            }
        });
        cityGridView.setOnScrollListener(this);
        // Must follow the grid lookup and scroll listener setup, since setupAdapter attaches the
        // adapter to cityGridView.
        reloadCities();
        // Both location clients are created before any click can reach requestLocation, which uses
        // them.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Only the tracker start uses LocationHelper; the provider requests below reuse the
            // same listener that requestLocation registers.
            startLocationTracking();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            // The network provider's last known position is tried first, and GPS only when it
            // returns null, so a fix is often available before any update arrives.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownLocation != null) {
                latitude = lastKnownLocation.getLatitude();
                longitude = lastKnownLocation.getLongitude();
            } else {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation != null) {
                    latitude = lastKnownLocation.getLatitude();
                    longitude = lastKnownLocation.getLongitude();
                }
            }
        } catch (SecurityException e) {
        }
        globalTextView = findViewById(R.id.globaltextView);
        followTextView = findViewById(R.id.followtextView);
        mmjTextView = findViewById(R.id.mmjtextView);

        // Opens FriendJourney with post_type 1 when a fix exists; otherwise shows a message and
        // calls requestLocation to try again.
        globalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latitude != 0.0 && longitude != 0.0) {
                    Intent intent = new Intent(JourneyMyCityActivity.this, FriendJourney.class);
                    intent.putExtra("post_type", "1");
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                } else {
                    showMessage("Unable to get your Recent Location. Try going outside for better GPS signal or try again later, or search by Nearby Address!");
                    requestLocation();
                }
            }
        });
        // Same as the global button but with post_type 2, and it does not request a new location
        // when none is known.
        followTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (latitude != 0.0 && longitude != 0.0) {
                    Intent intent = new Intent(JourneyMyCityActivity.this, FriendJourney.class);
                    intent.putExtra("post_type", "2");
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                }else {
                    showMessage("Unable to get your Recent Location. Try going outside for better GPS signal or try again later, or search by Nearby Address!");
                }
            }
        });
        findViewById(R.id.searchtextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity with post_type 1 without checking for a location fix.
                startActivity(new Intent(JourneyMyCityActivity.this, MainActivity.class).putExtra("post_type", "1"));
            }
        });
        mmjTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarHelper.showMessage(JourneyMyCityActivity.this,"Select an option to see latest Hangout Spots and Places,  within 25km from your current location, added by Other Users. OR Continue to add your own Travel Cards");
            }
        });
    }
    /**
     * Stops the tracker and removes the shared listener from both providers before the activity is
     * destroyed, so no callback writes to this instance afterwards.
     */
    @Override
    public void onDestroy() {
            try {
                if (locationTracker != null) {
                    locationTracker.stop();
                    locationTracker = null;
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Example: after page 1 returns 30 cities, totalItemCount 30 exceeds lastScrollMax 0, so
     * pageIndex becomes 1; once the last row is visible, loadCityPage(1) requests server page 2.
     * If a page adds no rows, the count never passes lastScrollMax and no further page is counted.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isDataLoaded) {
            if (readyToLoadMore && totalItemCount > lastScrollMax) {
                readyToLoadMore = false;
                lastScrollMax = totalItemCount;
                pageIndex++;
            }
            if (!readyToLoadMore) {
                // With scrollOffset at 0 this is true only when the last item is on screen;
                // raising scrollOffset would start loading that many items earlier.
                if (totalItemCount - visibleItemCount <= firstVisibleItem + scrollOffset) {
                    // Page 0 is already loaded by reloadCities, so a zero index only re-arms the
                    // flag.
                    if (pageIndex == 0) {
                        readyToLoadMore = true;
                        return;
                    }
                    loadCityPage(pageIndex);
                    readyToLoadMore = true;
                }
            }
        }
    }

    /**
     * The adapter holds cityList itself rather than a copy of its items; isDataLoaded is set true
     * here, and loadCityPage sets it back to false right after.
     */
    protected void setupAdapter() {
        try {
            cityAdapter = new CityAdapter(this, cityList);
            cityGridView.setAdapter(cityAdapter);
            isDataLoaded = true;
        } catch (Exception ex) {
        }
    }



}
