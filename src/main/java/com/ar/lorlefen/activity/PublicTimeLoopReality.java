/*
 * Shows nearby public posts as AR markers and keeps them in step with the device's position. Fixes
 * come from several sources: the LocationManager listener, LocationHelper callbacks, the fused
 * provider's last location, and the session's last location on start and refresh. All of them end
 * in updateLocation, which starts a LoadTimeLoopsTask only after a large move or a radius change.
 * That task calls fetchTimeLoops on a background thread, then parses the reply on the UI thread
 * into PostMarker items for ArSession.setItems. Tapping a marker opens a detail dialog whose like
 * button updates the item and posts the new state with sendLikeStatus.
 */
package com.ar.lorlefen.activity;

import android.app.AlertDialog;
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

public class PublicTimeLoopReality extends ArActivity implements LocationHelper.LocationCallback {

    GpsTracker gpsTracker;
    LocationManager locationManager;
    /**
     * Holds the last like value chosen in the detail dialog, as the strings "0" or "1".
     */
    private String likeStatus = "0";
    /**
     * Capacity one: with the executor's single thread busy and one task waiting, a further
     * submission is rejected.
     */
    private static final BlockingQueue<Runnable> sExecutorQueue =
            new ArrayBlockingQueue<>(1);
    /**
     * One core and one maximum thread; the 20 second keep-alive applies only to threads above the
     * core size.
     */
    private static final ThreadPoolExecutor sExecutor =
            new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, sExecutorQueue);
    private static final ConcurrentHashMap<String, ArItem> markerCache = new ConcurrentHashMap<>();
    private FusedLocationProviderClient fusedClient;
    private static final String DEF_LANG = Locale.getDefault().getLanguage();
    private boolean locationStarted;
    private LocationHelper locationHelper;
    private int retryCount;
    /**
     * errorShown and errorReceived are 0/1 flags that onPostExecute uses to hold back the first
     * ERR reply and show only the second.
     */
    private int errorShown = 0;
    private int errorReceived = 0;
    /**
     * The position and radius at the last reload. They start at 0, so the first real fix counts as
     * a large move and triggers a load.
     */
    double lastLatitude = 0;
    double lastLongitude = 0;
    double lastAltitude = 0;
    float lastRadius = 0;


    /**
     * Returns whether GpsTracker can give a fix. When it can't, it shows a non-cancelable dialog
     * whose only button finishes the activity.
     */
    private Boolean checkGpsAvailable() {
        gpsTracker = new GpsTracker(this);
        if (gpsTracker.canGetLocation()) {
            Log.d("Your Location", "latitude:" + gpsTracker.getLatitude() + ", longitude: " + gpsTracker.getLongitude());
            return true;
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(com.torletor.firstfate.R.string.location_error));
            alertDialog.setNeutralButton(getResources().getString(com.torletor.firstfate.R.string.okay) + "!",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            alertDialog.setMessage(getResources().getString(com.torletor.firstfate.R.string.loc_error_content));
            alertDialog.show();
            return false;
        }
    }

    /**
     * Null fixes are dropped here so callers can pass LocationHelper results through unchecked.
     */
    private void handleLocation(Location location) {
        if (location != null) {
            onLocationChanged(location);
        }
    }

    /**
     * locationStarted is set before the try and never cleared, so a second call does nothing. This
     * holds even when the first call threw.
     */
    private void startLocationHelper() {
        if (!locationStarted) {
            locationStarted = true;
            try {
                // A helper that already exists is stopped before it is replaced, so two helpers
                // never deliver callbacks at once.
                if (locationHelper != null) {
                    locationHelper.stop();
                    locationHelper = null;
                }

                locationHelper = new LocationHelper(this, 10);
                locationHelper.setCallback(this);
                locationHelper.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Reloads the time loops after a large move or a change of the search radius.
    private void updateLocation(double latitude, double longitude, double altitude) {

        // Any exact change of coordinates or radius enters the block, but only the two branches
        // below actually start a load.
        if (lastLatitude != latitude || lastLongitude != longitude || lastAltitude != altitude || lastRadius != ArSession.getRadius()) {
            try {
                double nextLatitude = latitude;
                double nextLongitude = longitude;
                double nextAltitude = altitude;

                // The last* fields move only when a load starts, so the distance is measured from
                // the last reload point rather than the last fix. Small steps therefore add up:
                // five 30-unit moves in a line reach 150 and trigger a load.
                double distance = distanceBetween(latitude, lastLatitude, longitude, lastLongitude, altitude, lastAltitude);
                if (distance > 100) {
                    new LoadTimeLoopsTask().execute(nextLatitude, nextLongitude, nextAltitude);
                    lastAltitude = altitude;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                } else if (lastRadius != ArSession.getRadius()) {
                    new LoadTimeLoopsTask().execute(nextLatitude, nextLongitude, nextAltitude);
                    lastAltitude = altitude;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                }
                // The radius is recorded even when nothing was loaded, so a later small move alone
                // does not reload.
                lastRadius = ArSession.getRadius();
            } catch (RejectedExecutionException e) {
                Log.w("PublicTimeLoop", "Not running new download Runnable, queue is full.");
            } catch (Exception e) {
                Log.e("PublicTimeLoop", "Exception running download Runnable.", e);
            }
        }
    }


    class LoadTimeLoopsTask extends AsyncTask<Double, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on AsyncTask's background thread. params must hold latitude, longitude and altitude
         * in that order, as updateLocation passes them.
         */
        @Override
        protected String doInBackground(Double... params) {
            return fetchTimeLoops(params[0], params[1], params[2]);
        }

        /**
         * Runs on the UI thread. When fetchTimeLoops failed it returns "{}", so
         * getString("result") throws JSONException, which is caught below, and the markers stay
         * unchanged.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            List<ArItem> ar_list = new ArrayList<ArItem>();
            try {
                JSONObject jo = new JSONObject(result);
                if (jo.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jar = jo.getJSONArray("timeloop_list");
                    if (TextUtils.isEmpty(jar.toString())) {
                        SnackbarHelper.showMessage(PublicTimeLoopReality.this, "Sorry, Unable to load the story. It might have been removed by the user.");
                    } else {
                        // A missing or non-numeric field in any entry throws out of this loop
                        // before setItems, so markers change only from fully parsed replies.
                        for (int i = 0; i < jar.length(); i++) {
                            // Each entry is copied through its string form into a fresh JSONObject
                            // before its fields are read.
                            JSONObject jObj = new JSONObject(jar.get(i).toString());
                            String user_name = jObj.getString("user_name");
                            String full_name = jObj.getString("user_full_name");
                            String latitude_post = jObj.getString("latitude");
                            final double post_latitude = Double.valueOf(latitude_post);
                            String longitude_post = jObj.getString("longitude");
                            final double post_longitude = Double.valueOf(longitude_post);
                            String altitude_post = jObj.getString("altitude");
                            final double post_altitude = Double.valueOf(altitude_post);
                            String propic = jObj.getString("user_image");
                            String media = jObj.getString("post_image");
                            String feedMedia = media;
                            // For a video post, the marker's feed media comes from pre_file_url,
                            // while setPostImage below still receives the original media value.
                            if (media.contains(".mp4")) {
                                feedMedia = jObj.getString("pre_file_url");
                            }
                            String userid = jObj.getString("user_id");

                            String postid = jObj.getString("id");
                            String message = jObj.getString("message");
                            String time_ago = jObj.getString("time_ago");
                            String liked = jObj.getString("is_like");
                            String likescount = jObj.getString("likes_count");
                            ArItem item = new PostMarker(postid, user_name, full_name, userid, postid, message, time_ago, liked, likescount, post_latitude, post_longitude, post_altitude, -1, propic, feedMedia);
                            item.setUserImage(propic);
                            item.setPostImage(media);
                            ar_list.add(item);
                        }
                        // The whole list replaces the session items at once, only after every
                        // entry has parsed.
                        ArSession.setItems(ar_list);
                    }

                } else if (jo.getString("result").equalsIgnoreCase("ERR")) {
                    // The first ERR reply is silent and only sets errorReceived. The second shows
                    // its message and sets errorShown, and every later ERR is silent. Any result
                    // other than OK or ERR shows its message each time.
                    if (errorShown == 0 && errorReceived == 1) {
                        SnackbarHelper.showMessage(PublicTimeLoopReality.this, jo.getString("message"));
                        errorShown = 1;
                    }
                    errorReceived = 1;
                } else {
                    SnackbarHelper.showMessage(PublicTimeLoopReality.this, jo.getString("message"));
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
     * Called from doInBackground, since ApiClient.sendRequest is used here as a blocking call. Any
     * exception, including a null or malformed response, leaves jO empty, so the caller always
     * gets parseable JSON, at worst "{}".
     */
    public String fetchTimeLoops(double latitude, double longitude, double altitude) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jO = new JSONObject();
        try {
            // The preferences file is named by the app_name string resource. A missing member key
            // is sent as an empty string.
            SharedPreferences prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
            jsonObject.put("method", "get_public_timeloops");
            jsonObject.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("altitude", altitude);
            // The radius is read from ArSession at request time, so it may differ from the
            // lastRadius that triggered the load.
            jsonObject.put("radius", ArSession.getRadius());
            String response = ApiClient.sendRequest(jsonObject);
            jO = new JSONObject(response.trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jO.toString();
    }

    /**
     * Sends the like state asynchronously; the caller has already updated the item locally. Any
     * reply other than OK shows the server message. A reply that can't be parsed shows the network
     * error text instead.
     */
    public void sendLikeStatus(String loopId, String likeStatus) {

        final HashMap<String, String> mParams = new HashMap<>();
        mParams.put("method", "set_like_loop");
        SharedPreferences prefs = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
        mParams.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
        mParams.put("loop_id", loopId);
        mParams.put("is_like", likeStatus);

        ApiClient.postJson("https://www.social-app.example/api/main", mParams, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(final ResponseData response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getData());
                    if (!jsonObject.getString("result").equalsIgnoreCase("OK")) {
                        if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(PublicTimeLoopReality.this, jsonObject.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(PublicTimeLoopReality.this, jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(PublicTimeLoopReality.this, getString(com.torletor.firstfate.R.string.network_error));
                }
            }
        });
    }

    @Override
    protected void showItemOptions(final ArItem item) {
        // Builds a dialog for the tapped marker. Its single listener routes clicks by view id.
        final ArDetailDialog detailDialog = new ArDetailDialog(this, item);
        detailDialog.setCancelable(true);

        detailDialog.setListener(new DialogClickListener() {
            @Override
            public void onViewClick(View v) {
                int id = v.getId();
                switch (id) {
                    case com.torletor.firstfate.R.id.imageView11:
                        detailDialog.dismiss();
                        break;
                    // The avatar and both name views open the same profile screen, keyed by the
                    // marker's user id.
                    case com.torletor.firstfate.R.id.userimg:
                    case com.torletor.firstfate.R.id.text_fullname:
                    case com.torletor.firstfate.R.id.text_username: {
                        Intent profileIntent = new Intent(PublicTimeLoopReality.this, OtherProfile.class);
                        profileIntent.putExtra("user_id", item.getUserId());
                        startActivity(profileIntent);
                        break;
                    }
                    case com.torletor.firstfate.R.id.likedImageView:
                    {
                        // Flips the like state: "1" becomes "0", and any other value, including
                        // "0", becomes "1". The item and dialog change before the request is sent,
                        // and nothing reverts them if the server rejects it.
                        if (item.getIsLike().equals("1")) {
                            likeStatus = "0";
                        } else {
                            likeStatus = "1";
                        }
                        item.setIsLike(likeStatus);
                        detailDialog.setLiked("1".equals(likeStatus));
                        sendLikeStatus(item.getPostId(), likeStatus);
                        detailDialog.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        detailDialog.show();
    }

    /**
     * Re-runs the reload check at the session's last known position, so a radius change made while
     * stationary still reloads the list.
     */
    @Override
    protected void refreshLocation() {
        super.refreshLocation();
        Location location = ArSession.getLastLocation();
        updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * These fixes go straight to updateLocation and skip this activity's onLocationChanged, so the
     * superclass never sees them.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();
            updateLocation(latitude, longitude, altitude);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Runs the reload check each time the activity becomes visible, using the session's stored
     * location.
     */
    @Override
    public void onStart() {
        super.onStart();
        Location location = ArSession.getLastLocation();
        updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * Allows at most five restarts of the helper; the counter is reset only by the callbacks
     * below.
     */
    public void retryLocationUpdate() {
        if (retryCount < 5) {
            retryCount = retryCount + 1;
            locationHelper.start();
        }
    }

    @Override
    public void onLocationTimeout() {
        if (retryCount < 5) {
            retryLocationUpdate();
        } else {
            retryCount = 0;
            LocationHelper tempHelper = locationHelper;
            Location lastLocation = tempHelper.getLastLocation();
            if (lastLocation != null) {
                handleLocation(lastLocation);
            } else {
                if (tempHelper != null) {
                    tempHelper.stop();
                }
            }
        }
    }

    @Override
    public void onLocationFound(Location location) {
        retryCount = 0;
        handleLocation(location);
    }

    /**
     * Updates are discarded while retryCount is under five, and each one restarts the helper.
     * Starting from 0, the first five updates only raise the count to 5. The sixth is handled and
     * resets the count to 0, so the cycle then repeats.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (retryCount < 5) {
            retryLocationUpdate();
        } else {
            retryCount = 0;
            handleLocation(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        if (lastLatitude != latitude || lastLongitude != longitude || lastAltitude != altitude) {
            super.onLocationChanged(location);
            updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The GPS check's result is ignored. If it fails, setup continues while its dialog waits
        // to finish the activity.
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        checkGpsAvailable();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // When location permission is missing, the first call that throws SecurityException skips
        // everything after it, including the helper and the fused lookup, and a message is shown.
        try {
            // Both providers use a 0 ms minimum interval and a 10 m minimum distance. The network
            // provider's last known fix is preferred over GPS for the first position.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                onLocationChanged(location);
            }

            // The helper starts only after both providers are registered. The fused provider's
            // cached fix, if any, then arrives asynchronously through onLocationChanged.
            startLocationHelper();
            fusedClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            });
        } catch (SecurityException se) {
            SnackbarHelper.showMessage(this, getResources().getString(com.torletor.firstfate.R.string.cant_get_location));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            if (locationHelper != null) {
                locationHelper.stop();
                locationHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
