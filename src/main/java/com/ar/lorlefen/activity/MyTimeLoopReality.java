/*
 * Shows the signed-in user's own posts as markers in an AR view, reloading them from the server as
 * the device moves or the search radius changes. Fixes arrive from LocationManager, the fused
 * provider and a LocationHelper, and all of them end in fetchTimeLoops. That method compares each
 * fix against the position and radius of the last request and only then starts a
 * LoadTimeLoopsTask. The task posts a request off the main thread, turns the reply into PostMarker
 * items and replaces the items in ArSession. A detail dialog opened on a marker lets the user open
 * the author's profile, like or unlike the post, or delete it through a server call.
 */
package com.ar.lorlefen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.overlay.PostMarker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import app.dialog.ArDetailDialog;
import app.dialog.DialogClickListener;
import untils.ApiClient;
import app.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.PrefKeys;
import untils.SnackbarHelper;
import gps.tracker.GpsTracker;

public class MyTimeLoopReality extends ArActivity implements LocationHelper.LocationCallback {

    static final String TAG = "MyTimeLoop";
    private static final String currentLanguage = Locale.getDefault().getLanguage();
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(1);
    private static ThreadPoolExecutor tpExecutor = new ThreadPoolExecutor(1, 1, 20L, TimeUnit.SECONDS, workQueue);
    private static ConcurrentHashMap<String, String> ongoingRequests = new ConcurrentHashMap<>();

    LocationManager locationManager;
    GpsTracker gpsTracker;
    /**
     * Flag (0 or 1) so an "ERR" reply from the loop list request is shown only once for the life
     * of this activity.
     */
    private int errorShown = 0;
    String likeState = "0";
    /**
     * Position and radius sent with the last list request, not of the last fix received; all four
     * start at zero.
     */
    double lastLatitude = 0, lastLongitude = 0, lastAltitude = 0;
    float lastRadius = 0.0F;
    /**
     * Counts tracker restarts; the callbacks below allow at most five before resetting it to zero.
     */
    private int retryCount;
    private LocationHelper locationTracker;
    private boolean trackingStarted;
    private FusedLocationProviderClient fusedClient;

    /**
     * Builds a fresh GpsTracker and, if it cannot get a location, shows a dialog that cannot be
     * cancelled and whose only button closes the activity. Returns false in that case and true
     * otherwise.
     */
    private Boolean ensureLocationEnabled() {
        gpsTracker = new GpsTracker(MyTimeLoopReality.this);
        if (gpsTracker.canGetLocation()) {
            Log.d("Your Location", "latitude:" + gpsTracker.getLatitude() + ", longitude: " + gpsTracker.getLongitude());
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyTimeLoopReality.this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(R.string.location_error));
            alertDialog.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.setMessage(getResources().getString(R.string.loc_error_content));
            alertDialog.show();
            return false;
        }
        return true;
    }

    private void handleLocation(Location location) {
        if (location != null) {
            onLocationChanged(location);
        }
    }

    /**
     * Runs at most once per activity instance because of the trackingStarted guard. Any tracker
     * already present is stopped before a new one is created with this activity as its callback.
     */
    private void startLocationTracking() {
        if (trackingStarted) return;
        trackingStarted = true;
        try {
            if (locationTracker != null) {
                this.locationTracker.stop();
                locationTracker = null;
            }
            this.locationTracker = new LocationHelper(this, 10);
            this.locationTracker.setCallback(this);

            this.locationTracker.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the tracker, at most five times between resets. locationTracker must already exist,
     * which startLocationTracking ensures.
     */
    public void scheduleLocationRetry() {
        if (this.retryCount < 5) {
            this.retryCount = this.retryCount + 1;
            this.locationTracker.start();
        }
    }

    /**
     * After five restarts without a fix, the count goes back to zero and the tracker's last
     * location is used if there is one. If there is none, tracking is stopped.
     */
    @Override
    public void onLocationTimeout() {
        if (retryCount < 5) {
            scheduleLocationRetry();
        } else {
            this.retryCount = 0;
            Location location = this.locationTracker.getLastLocation();
            if (location != null) {
                handleLocation(location);
            } else if (this.locationTracker != null) {
                this.locationTracker.stop();
            }
        }
    }

    @Override
    public void onLocationFound(Location location) {
        this.retryCount = 0;
        handleLocation(location);
    }

    /**
     * The first five updates after a reset only restart the tracker and are not shown. The sixth
     * is passed on and sets the count back to zero, so only one update in six reaches
     * handleLocation.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (retryCount < 5) {
            scheduleLocationRetry();
        } else {
            this.retryCount = 0;
            handleLocation(location);
        }
    }

    /**
     * Expects exactly three Double parameters in the order latitude, longitude, altitude, as
     * passed by fetchTimeLoops.
     */
    class LoadTimeLoopsTask extends AsyncTask<Double, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Double... params) {
            return requestTimeLoops(params[0], params[1], params[2]);
        }

        /**
         * A failed request returns "{}", so getString("result") throws JSONException, which is
         * caught here, and nothing is shown.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject response = new JSONObject(result);
                List<ArItem> list = new ArrayList<>();

                // Each field is read with getString, which throws if a key is missing. One
                // incomplete entry therefore abandons the whole list, and ArSession keeps its
                // previous items.
                if (response.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray response_array = response.getJSONArray("timeloop_list");
                    if (TextUtils.isEmpty(response_array.toString())) {
                        SnackbarHelper.showMessage(MyTimeLoopReality.this, "Sorry, Unable to load the story. It might have been removed by the user.");
                    } else {
                        for (int x = 0; x < response_array.length(); x++) {
                            JSONObject json = new JSONObject(response_array.get(x).toString());
                            String loopId = json.getString("id");
                            String userName = json.getString("user_name");
                            String userFullName = json.getString("user_full_name");
                            String userId = json.getString("user_id");
                            String message = json.getString("message");
                            String is_like = json.getString("is_like");
                            String userImage = json.getString("user_image");
                            String postImage = json.getString("post_image");
                            String likesCount = json.getString("likes_count");
                            String timeAgo = json.getString("time_ago");
                            double latitude = Double.valueOf(json.getString("latitude"));
                            double longitude = Double.valueOf(json.getString("longitude"));
                            double altitude = Double.valueOf(json.getString("altitude"));

                            // Video posts are shown on the marker by their preview file
                            String previewImage = postImage;
                            if(postImage.contains(".mp4")){
                                previewImage = json.getString("pre_file_url");
                            }

                            ArItem pinItem = new PostMarker(
                                    loopId,
                                    userName,
                                    userFullName,
                                    userId,
                                    json.getString("id"),
                                    message,
                                    timeAgo,
                                    is_like,
                                    likesCount,
                                    latitude,
                                    longitude,
                                    altitude,
                                    -1,
                                    previewImage);

                            pinItem.setUserImage(userImage);
                            pinItem.setPostImage(postImage);
                            list.add(pinItem);
                        }
                        // Replaces the whole item set only after every entry has been parsed.
                        ArSession.setItems(list);
                    }
                } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                    // "ERR" replies are shown once per activity instance; any other result that is
                    // not OK shows its message every time.
                    if (errorShown == 0) {
                        SnackbarHelper.showMessage(MyTimeLoopReality.this, response.getString("message"));
                        errorShown = 1;
                    }
                } else {
                    SnackbarHelper.showMessage(MyTimeLoopReality.this, response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the fix with the position of the last request, not the last fix received. A fix
     * identical to the last loaded position is ignored completely, including the call to the base
     * class.
     */
    @Override
    public void onLocationChanged(Location location) {
        double latitude, longitude, altitude;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        if (lastLatitude != latitude || lastLongitude != longitude || lastAltitude != altitude) {
            super.onLocationChanged(location);
            fetchTimeLoops(location.getLatitude(), location.getLongitude(), location.getAltitude());
        }
    }

    /**
     * Sends a request when the new position is more than 100 (in distanceBetween's units) away
     * from the last requested position, or when the session radius has changed. The stored
     * position moves only when a request is sent. For example, three moves of 40 each send nothing
     * until the third, because the distance is always measured from the last loaded point (40, 80,
     * then 120).
     */
    private void fetchTimeLoops(double latitude, double longitude, double altitude) {
        if ((lastLatitude != latitude || lastLongitude != longitude || lastAltitude != altitude)
                || (lastRadius != ArSession.getRadius())) {
            try {


                double distanceChanged;
                // Arguments are interleaved as new and old pairs: latitude, last latitude,
                // longitude, last longitude, altitude, last altitude.
                distanceChanged = distanceBetween(latitude, lastLatitude, longitude, lastLongitude, altitude, lastAltitude);
                if (distanceChanged > 100) {
                    LoadTimeLoopsTask timeloopTask = new LoadTimeLoopsTask();
                    timeloopTask.execute(latitude, longitude, altitude);
                    lastAltitude = altitude;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                } else if (lastRadius != ArSession.getRadius()) {
                    LoadTimeLoopsTask timeloopTask = new LoadTimeLoopsTask();
                    timeloopTask.execute(latitude, longitude, altitude);
                    lastAltitude = altitude;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                }
                // Updated on every call that gets this far, so a radius change triggers exactly
                // one reload.
                lastRadius = ArSession.getRadius();
            } catch (RejectedExecutionException e) {
                Log.w(TAG, "Not running new download Runnable, queue is full.");
            } catch (Exception e) {
                Log.e(TAG, "Exception running download Runnable.", e);
            }
        }
    }

    /**
     * The result of ensureLocationEnabled is not checked, so setup continues while its dialog is
     * shown. All three sources start here and can deliver the same position; the comparisons in
     * onLocationChanged and fetchTimeLoops keep that from sending duplicate requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fusedClient = LocationServices.getFusedLocationProviderClient(this);
        ensureLocationEnabled();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Updates every time the device moves at least 10 metres, with no minimum interval,
            // from both GPS and network providers.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
            // Network's cached fix is preferred; GPS is tried only when network has none.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                onLocationChanged(location);
            }
            startLocationTracking();
            this.fusedClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        MyTimeLoopReality.this.onLocationChanged(location);
                    }
                }
            });
        } catch (SecurityException e) {
            SnackbarHelper.showMessage(this, getResources().getString(R.string.cant_get_location));
        }
    }

    @Override
    protected void showItemOptions(final ArItem item) {
        final ArDetailDialog detailDialog = new ArDetailDialog(MyTimeLoopReality.this, item, true);
        detailDialog.setCancelable(true);
        detailDialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {

                    // The avatar and both name views open the same profile screen for the post's
                    // author.
                    case R.id.userimg:
                    case R.id.text_username:
                    case R.id.text_fullname:
                        Intent profileIntent = new Intent(MyTimeLoopReality.this, OtherProfile.class);
                        profileIntent.putExtra("user_id", item.getUserId());
                        startActivity(profileIntent);
                        break;
                    case R.id.imageView11:
                        detailDialog.dismiss();
                        break;
                    // The dialog closes right after the delete request is sent; the marker
                    // disappears only when the server confirms.
                    case R.id.imageView12:
                        deleteLoop(item.getLoopId());
                        detailDialog.dismiss();
                        break;

                    // Toggles between "1" and "0"; for example, a post with is_like "1" becomes
                    // "0". The item and dialog change before the server replies.
                    case R.id.likedImageView:
                        likeState = (item.getIsLike().equals("1") ? "0" : "1");
                        item.setIsLike(likeState);
                        detailDialog.setLiked(likeState.equals("1"));
                        likeLoop(item.getLoopId(), likeState);
                        detailDialog.dismiss();
                        break;
                }
            }
        });
        detailDialog.show();
    }

    /**
     * Reloads when the radius has changed or the last session location is far enough from the last
     * request.
     */
    @Override
    protected void refreshLocation() {
        super.refreshLocation();
        Location location = ArSession.getLastLocation();
        fetchTimeLoops(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * Runs on the AsyncTask's background thread because ApiClient.sendRequest returns the reply
     * synchronously. The member key comes from the preferences file named by the app_name string,
     * or an empty string if none is stored.
     */
    public String requestTimeLoops(double latitude, double longitude, double altitude) {

        SharedPreferences sharedpreferences;
        JSONObject jsonToSend = new JSONObject();
        JSONObject jsonReceived = new JSONObject();

        try {
            sharedpreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);

            jsonToSend.put("method", "get_my_timeloops");
            jsonToSend.put("memberKey", sharedpreferences.getString(PrefKeys.memberKeyPref, ""));
            jsonToSend.put("latitude", latitude);
            jsonToSend.put("longitude", longitude);
            jsonToSend.put("altitude", altitude);
            jsonToSend.put("radius", ArSession.getRadius());


            String responseData = ApiClient.sendRequest(jsonToSend);


            // The reply is trimmed before parsing so surrounding whitespace does not break the
            // JSON parser.
            jsonReceived = new JSONObject(responseData.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure leaves jsonReceived empty, so the caller receives "{}" instead of an
        // exception.
        return jsonReceived.toString();
    }

    /**
     * Asks the server to delete the post and, only when it answers OK, removes the loop from
     * ArSession so its marker goes away.
     */
    public void deleteLoop(final String loopId) {
        SharedPreferences sharedpreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "set_delete_loop");
        postData.put("memberKey", sharedpreferences.getString(PrefKeys.memberKeyPref, ""));
        postData.put("loop_id", loopId);
        ApiClient.postJson("https://www.backend.example/api/main", postData, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                try {
                    JSONObject json = new JSONObject(response.getData());
                    if (json.getString("result").equalsIgnoreCase("OK")) {
                        ArSession.removeLoop(loopId);
                    } else {
                        if (json.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(MyTimeLoopReality.this, json.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(MyTimeLoopReality.this, json.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    // Unreadable or missing response data is reported as a network error.
                    e.printStackTrace();
                    SnackbarHelper.showMessage(MyTimeLoopReality.this, getString(R.string.network_error));
                }
            }
        });


    }

    /**
     * Sends the new like state. An OK reply needs no further work because the item and dialog were
     * updated before the call.
     */
    public void likeLoop(final String loopId, final String likeState) {
        SharedPreferences sharedpreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("method", "set_like_loop");
        postData.put("memberKey", sharedpreferences.getString(PrefKeys.memberKeyPref, ""));
        postData.put("loop_id", loopId);
        postData.put("is_like", likeState);
        ApiClient.postJson("https://www.backend.example/api/main", postData, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {
                try {
                    JSONObject json = new JSONObject(response.getData());
                    if (!json.getString("result").equalsIgnoreCase("OK")) {
                        if (json.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(MyTimeLoopReality.this, json.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(MyTimeLoopReality.this, json.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(MyTimeLoopReality.this, getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Uses the session's last location, so returning to the activity reloads only when that
     * position or the radius differs from the last request.
     */
    @Override
    public void onStart() {
        super.onStart();
        Location location = ArSession.getLastLocation();
        fetchTimeLoops(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * Stops the tracker and removes the listener before super so no callbacks reach a destroyed
     * activity; errors during cleanup are only logged.
     */
    @Override
    public void onDestroy() {
        try {
            if (locationTracker != null) {
                this.locationTracker.stop();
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

    /**
     * Updates from LocationManager go straight to fetchTimeLoops, skipping onLocationChanged and
     * so the base class handler.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            fetchTimeLoops(location.getLatitude(), location.getLongitude(), location.getAltitude());
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Returns true without adding any items, so the menu is empty and any selection is consumed
     * without action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
