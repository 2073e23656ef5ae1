/*
 * Shows the posts the user was tagged in as AR markers placed around the device's location. Fixes
 * come from LocationManager GPS and network listeners, a LocationHelper with a retry counter, and
 * the fused client's last location, and all of them end in updateLocation. updateLocation decides
 * whether to fetch, and a LoadLoopsTask then asks the server for nearby posts within the session
 * radius and turns the JSON reply into TagMarker items stored in ArSession. Tapping a marker opens
 * a detail dialog that can open the poster's profile or toggle a like, which is posted back to the
 * server.
 */
package com.ar.lorlefen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import app.dialog.ArDetailDialog;
import app.dialog.DialogClickListener;
import app.http.ApiClient;
import app.http.ResponseData;

import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.overlay.TagMarker;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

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

public class TaggedMeReality extends ArActivity implements LocationHelper.LocationCallback {

    private static final BlockingQueue<Runnable> taskQueue;
    private static final ConcurrentHashMap<Double, List<ArItem>> cacheMap;
    private static final int TASK_TIMEOUT = 20;
    private final static Locale locale;
    private static final String TAG = "TaggedMe";
    private FusedLocationProviderClient fusedLocationClient;
    LocationManager locationManager;
    GpsTracker gpsTracker;
    private String likeState = "0";
    private int errorShown = 0;
    private LocationHelper locationHelper;
    private int retryCount;
    private boolean locationStarted;

    static private final ThreadPoolExecutor taskExecutor;

    static {
        locale = Locale.getDefault();
        final String language = locale.getLanguage();
        // One worker and a queue holding one task: at most one task runs and one waits, and a
        // further submit is rejected.
        taskQueue = new ArrayBlockingQueue<Runnable>(1);
        taskExecutor = new ThreadPoolExecutor(1, 1, TASK_TIMEOUT, TimeUnit.SECONDS, taskQueue);
        cacheMap = new ConcurrentHashMap<Double, List<ArItem>>();
    }

    /**
     * Position of the last fetch and the radius of the last check; starting at zero means the
     * first real fix is compared against the origin.
     */
    double lastLatitude = 0;
    double lastLongitude = 0;
    double lastAltitude = 0;
    float lastRadius = 0;

    /**
     * Returns true when GpsTracker reports that location is available. Otherwise it shows a
     * non-cancelable dialog whose only button closes the activity, and returns false. onCreate
     * ignores the result and goes on registering listeners.
     */
    private Boolean ensureLocationEnabled() {
        gpsTracker = new GpsTracker(this);
        if (gpsTracker.canGetLocation()) {
            return true;
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getResources().getString(R.string.location_error));
            alertDialog.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            // Setting Dialog Message
            alertDialog.setMessage(getResources().getString(R.string.loc_error_content));

            // Showing Alert Message
            alertDialog.show();
        }
        return false;
    }

    /**
     * Sends each provider fix straight to updateLocation, bypassing onLocationChanged's duplicate
     * check and its super call.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
        }

        public void onStatusChanged(String s, int i, Bundle b) {

        }

        public void onProviderDisabled(String s) {

        }

        public void onProviderEnabled(String s) {

        }
    };

    /**
     * Keeps null fixes from the helper callbacks out of onLocationChanged.
     */
    private void dispatchLocation(Location location) {
        if (location != null) {
            onLocationChanged(location);
        }
    }


    /**
     * Runs once per activity: locationStarted stays true afterwards, so later calls do nothing.
     * Any old helper is stopped first, and failures in construction or start are only printed.
     */
    private void startLocationHelper() {
        if (!locationStarted) {
            locationStarted = true;
            try {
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

    /**
     * A fetch runs if the move from the last fetched point exceeds 100 as measured by
     * distanceBetween, or if the radius changed. Small moves with the same radius fetch nothing
     * and keep the stored point at the last fetch. Example: the last fetch used radius 500, the
     * user moves slightly and the radius becomes 1000, so the distance branch fails and the radius
     * branch fetches.
     */
    private void updateLocation(double latitude, double longitude, double altitude) {
        if (lastLatitude != latitude || lastLongitude != longitude || lastAltitude != altitude || lastRadius != ArSession.getRadius()) {
            try {
                if (distanceBetween(latitude, lastLatitude, longitude, lastLongitude, altitude, lastAltitude) > 100) {
                    new LoadLoopsTask().execute(latitude, longitude, altitude);
                    lastAltitude = altitude;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                } else if (lastRadius != ArSession.getRadius()) {
                    new LoadLoopsTask().execute(latitude, longitude, altitude);
                    lastAltitude = altitude;
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                }

                // Reached after either branch; if execute throws, this line is skipped, the radius
                // still differs, and the next update tries again.
                lastRadius = ArSession.getRadius();

            } catch (RejectedExecutionException rejected) {
                Log.w(TAG, "Not running new download Runnable, queue is full.");
            } catch (Exception e) {
                Log.e(TAG, "Exception running download Runnable.", e);
            }
        }
    }

    /**
     * Fetches on a background thread through fetchLoopsJson, then parses on the UI thread and
     * replaces the session's items with one TagMarker per post.
     */
    class LoadLoopsTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... params) {

            // params must be latitude, longitude and altitude in that order, as updateLocation
            // passes them.
            return fetchLoopsJson(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            List<ArItem> timeloopMarker = new ArrayList<>();

            try {
                // A failed request returns "{}" from fetchLoopsJson, so getString("result") throws
                // here; the exception is only printed and the current items stay.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("timeloop_list");

                    if (!TextUtils.isEmpty(jsonArray.toString())) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Every field is read with getString, so a single entry missing a key
                            // throws out of the loop and aborts the whole batch.
                            JSONObject loopJson = new JSONObject(jsonArray.get(i).toString());

                            String name = loopJson.getString("user_name");
                            String full_name = loopJson.getString("user_full_name");

                            double lat = Double.valueOf(loopJson.getString("latitude"));

                            double longi = Double.valueOf(loopJson.getString("longitude"));

                            double alt = Double.valueOf(loopJson.getString("altitude"));
                            String user_profile_img = loopJson.getString("user_image");
                            String postImage = loopJson.getString("post_image");

                            // videos show their preview file instead
                            String markerImage = postImage.contains(".mp4") ? loopJson.getString("pre_file_url") : postImage;
                            String uid = loopJson.getString("user_id");
                            String pid = loopJson.getString("id");
                            String post_text = loopJson.getString("message");
                            String is_like = loopJson.getString("is_like");
                            String likesCount = loopJson.getString("likes_count");
                            String time = loopJson.getString("time_ago");

                            // The marker is built with the preview-or-image URL, while
                            // setPostImage keeps the original post URL, which for a video is the
                            // .mp4.
                            TagMarker tagMarker = new TagMarker(pid, name, full_name, uid, pid, post_text, time, is_like, likesCount, lat, longi, alt, Color.WHITE, user_profile_img, markerImage);
                            tagMarker.setUserImage(user_profile_img);
                            tagMarker.setPostImage(postImage);
                            timeloopMarker.add(tagMarker);
                        }
                        // The session list is replaced only after every entry has parsed.
                        ArSession.setItems(timeloopMarker);
                    } else {
                        SnackbarHelper.showMessage(TaggedMeReality.this, "Sorry, Unable to load the story. It might have been removed by the user.");
                    }

                } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
                    // errorShown limits ERR messages to one snackbar per activity instance; other
                    // non-OK results show each time.
                    if (errorShown == 0) {
                        SnackbarHelper.showMessage(TaggedMeReality.this, jsonObject.getString("message"));
                        errorShown = 1;
                    }
                } else {
                    SnackbarHelper.showMessage(TaggedMeReality.this, jsonObject.getString("message"));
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


    @Override
    protected void showItemOptions(final ArItem item) {
        final ArDetailDialog dialog = new ArDetailDialog(this, item);
        dialog.setCancelable(true);
        dialog.setListener(new DialogClickListener() {

            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.text_fullname:
                    case R.id.text_username:
                    case R.id.userimg:
                        Intent profileIntent = new Intent(TaggedMeReality.this, OtherProfile.class);
                        profileIntent.putExtra("user_id", item.getUserId());
                        startActivity(profileIntent);
                        break;
                    case R.id.likedImageView:
                        likeState = item.getIsLike();
                        if (likeState.equals("1")) {
                            likeState = "0";
                        } else {
                            likeState = "1";
                        }

                        item.setIsLike(likeState);
                        dialog.setLiked("1".equals(likeState));
                        setLike(item.getLoopId(), likeState);

                    // Reached by the close view and also by the like case, which has no break and
                    // continues here, so the dialog closes after a toggle.
                    case R.id.imageView11:
                        dialog.dismiss();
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
        updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    //fetch data from server according to lat lng altitude and radius
    public String fetchLoopsJson(double latitude, double longitude, double altitude) {
        JSONObject json = new JSONObject();
        JSONObject jData = new JSONObject();
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
            json.put("method", "get_my_tagged_timeloop");
            json.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("altitude", altitude);
            json.put("radius", ArSession.getRadius());

            jData = new JSONObject(untils.ApiClient.sendRequest(json).trim());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jData.toString();
    }

    /**
     * Posts the like state for one post. An OK reply changes nothing locally, since the item and
     * dialog were already updated. ERR or any other result shows the server's message, and a reply
     * that can't be parsed shows the network error text.
     */
    public void setLike(String id, String is_like) {
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "set_like_loop");
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), MODE_PRIVATE);
        map.put("memberKey", sharedPreferences.getString(PrefKeys.memberKeyPref, ""));
        map.put("loop_id", id);
        map.put("is_like", is_like);


        ApiClient.postJson("https://backend.example/app/main", map, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(ResponseData responseData) {
                {
                    try {
                        JSONObject js = new JSONObject(responseData.getData());
                        if (js.getString("result").equalsIgnoreCase("OK")) {
                        } else if (js.getString("result").equalsIgnoreCase("ERR")) {
                            SnackbarHelper.showMessage(TaggedMeReality.this, js.getString("message"));
                        } else {
                            SnackbarHelper.showMessage(TaggedMeReality.this, js.getString("message"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        SnackbarHelper.showMessage(TaggedMeReality.this, getString(R.string.network_error));
                    } finally {

                    }
                }
            }
        });
    }

    /**
     * Restarts the helper at most five times between resets of retryCount.
     */
    public void retryLocation() {
        if (retryCount < 5) {
            retryCount++;
            locationHelper.start();
        }
    }

    @Override
    public void onLocationTimeout() {
        if (retryCount < 5) {
            retryLocation();
        } else {
            retryCount = 0;
            Location location = locationHelper.getLastLocation();
            if (location != null) {
                dispatchLocation(location);
            } else {
                if (locationHelper != null) {
                    locationHelper.stop();
                }
            }
        }
    }

    @Override
    public void onLocationFound(Location location) {
        retryCount = 0;
        dispatchLocation(location);
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (retryCount < 5) {
            retryLocation();
        } else {
            retryCount = 0;
            dispatchLocation(location);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        ensureLocationEnabled();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc == null) {
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (loc != null)
                this.onLocationChanged(loc);
            startLocationHelper();
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                onLocationChanged(location);
                            }
                        }
                    });
        } catch (SecurityException se) {
            SnackbarHelper.showMessage(this, getResources().getString(R.string.cant_get_location));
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

    @Override
    public void onLocationChanged(final Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        double alt = location.getAltitude();
        if (lastLatitude != lat || lastLongitude != lng || lastAltitude != alt) {
            super.onLocationChanged(location);
            updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Location location = ArSession.getLastLocation();
        updateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

}
