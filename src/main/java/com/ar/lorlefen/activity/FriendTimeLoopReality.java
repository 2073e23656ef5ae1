/*
 * Shows nearby friend posts as AR markers that are fetched from the server around the device's
 * position and refreshed as it moves. Fixes arrive from four sources: LocationManager GPS and
 * network listeners, the cached last-known fixes, a LocationHelper with retry handling, and the
 * fused client's last location. All of them reach onLocationChanged, which passes changed
 * positions to updateLocation. updateLocation starts a TimeLoopTask only after a large move or a
 * change of ArSession's radius. The task runs fetchTimeLoops off the main thread, then parses the
 * reply into PostMarker items and hands them to ArSession. Tapping a marker opens a detail dialog
 * where the user can toggle a like, which is posted back through setLike, or open the poster's
 * profile.
 */
package com.ar.lorlefen.activity;

import android.annotation.SuppressLint;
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

import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.overlay.PostMarker;
import com.ar.lorlefen.data.ArSession;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.firstfate.OtherProfile;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import app.dialog.ArDetailDialog;
import app.dialog.DialogClickListener;
import untils.ApiClient;
import app.http.ResponseData;

import gps.tracker.GpsTracker;

import untils.PrefKeys;
import untils.SnackbarHelper;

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

public class FriendTimeLoopReality extends ArActivity implements LocationHelper.LocationCallback {
    private static final String lang = Locale.getDefault().getLanguage();
    private static final String QUERY_URL = "https://www.social-app.example/ff/main";
    private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(1);
    private static final ThreadPoolExecutor fetchExecutor = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, workQueue);
    private static final ConcurrentHashMap<String, ArItem> data = new ConcurrentHashMap<String, ArItem>();
    LocationManager locationManager;
    GpsTracker gpsTracker;
    private LocationHelper locationHelper;
    /**
     * Holds the last like value sent, "1" for liked and "0" otherwise; it is overwritten on each
     * toggle in the detail dialog.
     */
    private String likeState = "0";
    /**
     * errorShown and errorSeen are 0/1 flags that onPostExecute uses to decide whether an "ERR"
     * reply's message is displayed.
     */
    private int errorShown = 0;
    private int errorSeen = 0;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Counts LocationHelper restarts; callbacks reset it to 0 once a fix is accepted or the
     * retries run out.
     */
    private int retryCount;
    /**
     * Set on the first startLocationTracking call and never cleared, so the helper is started at
     * most once per activity instance.
     */
    private boolean locationStarted;
    /**
     * Position of the last fetch that was started, not of the last fix received; all four values
     * start at 0 and the radius at 0.
     */
    double lastLatitude = 0;
    double lastLongitude = 0;
    double lastAltitude = 0;
    float lastRadius = 0;

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Listener fixes skip this class's onLocationChanged filter and go straight to
                // updateLocation.
                updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
            }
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
     * Returns false after showing a dialog that cannot be cancelled and whose only button finishes
     * the activity. onCreate ignores the result, so the rest of its setup still runs while the
     * dialog is up.
     */
    private Boolean checkLocation() {
        gpsTracker = new GpsTracker(this);
        if (gpsTracker.canGetLocation()) {
            Log.d("Your Location", "latitude:" + gpsTracker.getLatitude() + ", longitude: " + gpsTracker.getLongitude());
            return true;
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(com.torletor.firstfate.R.string.location_error));
            alertDialog.setNeutralButton(getResources().getString(com.torletor.firstfate.R.string.okay) + "!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.setMessage(getResources().getString(com.torletor.firstfate.R.string.loc_error_content));
            alertDialog.show();
            return false;
        }
    }

    private void handleLocation(Location location) {
        if (location != null) {
            // Goes through onLocationChanged rather than updateLocation, so the superclass also
            // sees the fix and unchanged positions are dropped.
            onLocationChanged(location);
        }
    }

    private void startLocationTracking() {
        if (locationStarted)
            return;
        locationStarted = true;
        try {
            if (locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
            // Any earlier helper is stopped first so that two helpers never report to this
            // activity at once.
            locationHelper = new LocationHelper(this, 10);
            locationHelper.setCallback(this);
            locationHelper.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the position or ArSession's radius differs from the stored values. Even
     * then it fetches only when distanceBetween reports more than 100, or when the radius changed,
     * and only those two cases move the stored position. Example: with a stored radius of 0 and a
     * session radius of 500, the first call fetches even if the move is small. A later small move
     * with the same radius fetches nothing and leaves the stored position unchanged.
     */
    private void updateLocation(double lat, double lon, double alt) {
        if (lastLatitude != lat || lastLongitude != lon || lastAltitude != alt || lastRadius != ArSession.getRadius()) {
            try {
                // Refetch when moved more than 100 or when the search radius changed
                if (ArActivity.distanceBetween(lat, lastLatitude, lon, lastLongitude, alt, lastAltitude) > 100) {
                    new TimeLoopTask().execute(lat, lon, alt);
                    lastAltitude = alt;
                    lastLatitude = lat;
                    lastLongitude = lon;
                } else if (lastRadius != ArSession.getRadius()) {
                    new TimeLoopTask().execute(lat, lon, alt);
                    lastAltitude = alt;
                    lastLatitude = lat;
                    lastLongitude = lon;
                }
                // Stored after either branch, so a radius change triggers one refetch and not one
                // per later fix.
                lastRadius = ArSession.getRadius();
            } catch (RejectedExecutionException rx) {
                //Just too many things waiting.
                Log.w("FriendTimeLoop", "Not running new download Runnable, queue is full.");
            } catch (Exception e) {
                Log.e("FriendTimeLoop", "Exception running download Runnable.", e);
            }
        }
    }


    @Override
    protected void showItemOptions(ArItem item) {
        final ArDetailDialog dialog = new ArDetailDialog(this, item);
        dialog.setCancelable(true);
        dialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case com.torletor.firstfate.R.id.likedImageView:
                        // Toggles from the item's current value, so "1" becomes "0" and any other
                        // value becomes "1". The item and dialog icon change before the server
                        // answers, and a failed post does not revert them.
                        if (item.getIsLike().equals("1")) {
                            likeState = "0";
                        } else {
                            likeState = "1";
                        }
                        item.setIsLike(likeState);
                        dialog.setLiked(Boolean.valueOf(likeState.equals("1")));

                        // With no break here, execution continues into the close case, so a like
                        // toggle also dismisses the dialog.
                        setLike(item.getLoopId(), likeState);
                    case com.torletor.firstfate.R.id.imageView11:
                        dialog.dismiss();
                        break;

                    case com.torletor.firstfate.R.id.userimg:
                    case com.torletor.firstfate.R.id.text_username:
                    case com.torletor.firstfate.R.id.text_fullname:
                        Intent profileIntent = new Intent(FriendTimeLoopReality.this, OtherProfile.class);
                        // OtherProfile receives the marker's user id under the "user_id" extra.
                        profileIntent.putExtra("user_id", item.getUserId());
                        startActivity(profileIntent);
                        break;
                }
            }
        });

        dialog.show();

    }

    @Override
    protected void refreshLocation() {
        super.refreshLocation();
        Location location = ArSession.getLastLocation();
        // Sends the session's stored position through the same change and distance filter as fresh
        // fixes.
        updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }


    /**
     * Runs on the TimeLoopTask background thread and blocks on ApiClient.sendRequest. The member
     * key falls back to "" when it was never stored. On any exception json stays an empty object
     * and "{}" is returned. onPostExecute then fails at getString("result") and drops the result
     * without showing a message.
     */
    public String fetchTimeLoops(double latitude, double longitude, double altitude) {
        JSONObject jObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            // The preferences file is named after the app_name string resource, and setLike reads
            // the member key from the same file.
            SharedPreferences defaultSharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
            jObject.put("method", "get_my_friend_timeloops");
            jObject.put("memberKey", defaultSharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            jObject.put("latitude", latitude);
            jObject.put("longitude", longitude);
            jObject.put("altitude", altitude);
            jObject.put("radius", ArSession.getRadius());
            json = new JSONObject(ApiClient.sendRequest(jObject).trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setLike(String loopid, String like) {

        SharedPreferences defaultSharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();

        params.put("method", "set_like_loop");
        params.put("memberKey", defaultSharedPreferences.getString(PrefKeys.memberKeyPref, ""));
        params.put("loop_id", loopid);
        params.put("is_like", like);

        // The reply is handled in a callback; only a non-OK result or an unparseable body produces
        // a snackbar, and success is silent.
        ApiClient.postJson(QUERY_URL, params, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData response) {

                try {
                    JSONObject jsonResult = new JSONObject(response.getData());
                    if (!jsonResult.getString("result").equalsIgnoreCase("OK")) {
                        // "ERR" and any other non-OK result are shown the same way, using the
                        // server's message field.
                        if (jsonResult.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(FriendTimeLoopReality.this, jsonResult.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(FriendTimeLoopReality.this, jsonResult.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the body is not JSON or lacks "result" or "message", and also
                    // when response.getData() throws.
                    SnackbarHelper.showMessage(FriendTimeLoopReality.this, getString(com.torletor.firstfate.R.string.network_error));

                }

            }
        });
    }

    /**
     * Stops restarting after five attempts; callers reset the count when they give up or accept a
     * fix.
     */
    public void retryLocation() {
        if (retryCount < 5) {
            retryCount++;
            locationHelper.start();
        }
    }

    @Override
    public void onLocationTimeout() {
        // After five timeouts the count is reset. The helper's last location is then used if
        // present, and otherwise the helper is stopped.
        if (retryCount < 5) {
            retryLocation();
        } else {
            retryCount = 0;
            Location lastLocation = locationHelper.getLastLocation();
            if (lastLocation != null) {
                handleLocation(lastLocation);
            } else if (locationHelper != null) {
                locationHelper.stop();
            }
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        // The first five updates are discarded and each restarts the helper; the sixth is accepted
        // and resets the count. Example: with retryCount at 0, updates one to five raise it to 5,
        // and update six goes to handleLocation.
        if (retryCount < 5) {
            retryLocation();
        } else {
            retryCount = 0;
            handleLocation(location);
        }
    }

    @Override
    public void onLocationFound(Location location) {
        // A found fix is accepted at once and clears any retries under way.
        retryCount = 0;
        handleLocation(location);
    }

    /**
     * Inner class, so it can reach the activity's fields and show snackbars on it; parameters are
     * latitude, longitude and altitude in that order.
     */
    class TimeLoopTask extends AsyncTask<Double, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Double... params) {
            // Returns the raw reply as a JSON string; parsing waits for onPostExecute on the main
            // thread.
            return FriendTimeLoopReality.this.fetchTimeLoops(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Built fresh on each reply and given to ArSession only after every entry has parsed.
            List<ArItem> items = new ArrayList<>();
            try {
                JSONObject jsonResult = new JSONObject(response);

                if (jsonResult.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray timeloopList = jsonResult.getJSONArray("timeloop_list");
                    if (!TextUtils.isEmpty(timeloopList.toString())) {
                        // A missing key or a coordinate that does not parse as a double throws, so
                        // the catch blocks drop the whole batch and setItems is not reached.
                        for (int index = 0; index < timeloopList.length(); index++) {
                            JSONObject jsonObject = new JSONObject(timeloopList.get(index).toString());
                            String user_name = jsonObject.getString("user_name");
                            String user_full_name = jsonObject.getString("user_full_name");
                            // Coordinates arrive as strings and are parsed with Double.valueOf.
                            double latitude = Double.valueOf(jsonObject.getString("latitude"));
                            double longitude = Double.valueOf(jsonObject.getString("longitude"));
                            double altitude = Double.valueOf(jsonObject.getString("altitude"));
                            String user_image = jsonObject.getString("user_image");
                            String post_image = jsonObject.getString("post_image");
                            // Videos are shown by their preview image
                            if (post_image.contains(".mp4")) {
                                post_image = jsonObject.getString("pre_file_url");
                            }
                            String user_id = jsonObject.getString("user_id");
                            String loopId = jsonObject.getString("id");
                            String message = jsonObject.getString("message");
                            String timeAgo = jsonObject.getString("time_ago");
                            String isLike = jsonObject.getString("is_like");
                            String likeCount = jsonObject.getString("likes_count");
                            // The value passed here as post image may be the video preview chosen
                            // above; -1 and the repeated loopId are passed as they stand.
                            ArItem item = new PostMarker(loopId, user_name, user_full_name, user_id, loopId, message, timeAgo, isLike, likeCount, latitude, longitude, altitude, -1, user_image, post_image);
                            item.setUserImage(user_image);
                            item.setPostImage(jsonObject.getString("post_image"));
                            items.add(item);
                        }
                        // Replaces the session's items with this batch only when the list parsed
                        // completely.
                        ArSession.setItems(items);
                    } else {
                        SnackbarHelper.showMessage(FriendTimeLoopReality.this, "Sorry, Unable to load the story. It might have been removed by the user.");
                    }
                } else if (jsonResult.getString("result").equalsIgnoreCase("ERR")) {
                    // Only the second error in a row is shown, and only once
                    if (errorShown == 0 && errorSeen == 1) {
                        SnackbarHelper.showMessage(FriendTimeLoopReality.this, jsonResult.getString("message"));
                        errorShown = 1;
                    }
                    errorSeen = 1;
                } else {
                    // Results other than OK and ERR always show the server message.
                    SnackbarHelper.showMessage(FriendTimeLoopReality.this, jsonResult.getString("message"));
                }
            } catch (JSONException jEx) {
                jEx.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the permission-guarded block because its last location is requested
        // inside it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        checkLocation();
        // On récupère un objet de type LocationManager
        // via le nom du service
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // If a SecurityException is thrown, every later step in this block is skipped, including
        // the helper and the fused last location, and a location error message is shown.
        try {
            // Both providers report with no minimum time and a minimum distance of 10 metres, and
            // each fix goes to locationListener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
            Location lastKnown = null;
            // The network fix is tried first, and the GPS fix is read only when no network fix is
            // cached.
            if ((lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) != null ||
                    (lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)) != null) {
                onLocationChanged(lastKnown);
            }
            // Started after the cached fix so that the helper's callbacks compare against a
            // position that may already be set.
            startLocationTracking();
            // Tied to this activity, so the success listener is not called once the activity is
            // stopped; a null result is ignored.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            });

        } catch (SecurityException sx) {
            Log.w("FriendTimeLoop", "Location permission missing.", sx);
            // Only reports the problem, and the activity stays open with no location source.
            SnackbarHelper.showMessage(this, getResources().getString(com.torletor.firstfate.R.string.cant_get_location));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        double alt = location.getAltitude();
        // Compares with the position of the last started fetch, so repeated fixes at that spot are
        // dropped here. Fixes that differ but lie within 100 still reach the superclass.
        if (lastLatitude != lat || lastLongitude != lon || lastAltitude != alt) {
            super.onLocationChanged(location);
            updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
        }
    }

    @Override
    public void onDestroy() {

        // The helper and listener are released before super.onDestroy so that no further fixes
        // arrive for a destroyed activity.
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
    public void onStart() {
        super.onStart();
        Location location = ArSession.getLastLocation();
        // On each start the stored session position is rechecked, so a radius changed elsewhere
        // triggers a refetch when the screen returns.
        updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());

    }
}
