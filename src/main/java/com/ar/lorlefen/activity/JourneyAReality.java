/*
 * Shows nearby posts as AR markers, using the device location to decide when to ask the server for
 * them. Fixes arrive from several sources: the platform GPS and network listeners, the fused
 * provider's last location, a retrying LocationHelper, and the session location read in onStart
 * and refreshLocation. All of them reach fetchJourneysIfMoved, which compares the fix with the
 * last fetched position and radius before starting a JourneyFetchTask. That task calls
 * requestJourneysJson off the main thread, turns the reply into PostMarker2 items on the main
 * thread and hands them to ArSession.setItems.
 */
package com.ar.lorlefen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.ar.lorlefen.overlay.PostMarker2;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torletor.firstfate.OtherProfile;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

import app.dialog.DialogClickListener;
import app.dialog.PlaceArDetailDialog;

import gps.tracker.GpsTracker;

import untils.ApiClient;
import untils.PrefKeys;
import untils.SnackbarHelper;

import java.util.ArrayList;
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

public class JourneyAReality extends ArActivity implements LocationHelper.LocationCallback {
  /**
   * Queue of capacity one for the single-thread pool below, so with one task running and one
   * waiting, a third submission is rejected.
   */
  private static final BlockingQueue<Runnable> workQueue;
  private FusedLocationProviderClient fusedLocationClient;
  /**
   * Together with serverError this shows a server ERR message at most once: the first ERR only
   * sets serverError, the second shows the message and sets this flag, and later ones stay silent.
   */
  private int errorDialogShown = 0;
  private static String language = Locale.getDefault().getLanguage();
  int serverError = 0;
  GpsTracker gpsHelper;
  /**
   * Position and radius of the last fetch started, not of the last fix received. All start at
   * zero, so the first real fix almost always counts as a move.
   */
  double lastLatitude = 0;
  double lastLongitude = 0;
  double lastAltitude = 0;
  float lastRadius = 0;
  LocationManager locationManager;
  private int retryCount;
  private LocationHelper locationTracker;
  private boolean locationStarted;

  private static final ThreadPoolExecutor clusterThreads;
  static {
    workQueue = new ArrayBlockingQueue<Runnable>(1);
    clusterThreads = new ThreadPoolExecutor(1, 1,
      20, TimeUnit.SECONDS, workQueue);
  }

  private static final ConcurrentHashMap<String, Drawable> remoteDrawables = new ConcurrentHashMap<String, Drawable>();

  /**
   * Returns false after showing a non-cancelable dialog whose only button closes the activity. The
   * GpsTracker is kept in gpsHelper.
   */
  private Boolean ensureLocationEnabled() {
    gpsHelper = new GpsTracker(JourneyAReality.this);

    // check if GPS enabled
    if (gpsHelper.canGetLocation()) {
      Log.d("Your Location", "latitude:" + gpsHelper.getLatitude()
        + ", longitude: " + gpsHelper.getLongitude());
    } else {
      // Can't get location.
      // GPS or network is not enabled.
      // Ask user to enable GPS/network in settings.
      AlertDialog.Builder alert = new AlertDialog.Builder(
        JourneyAReality.this);
      alert.setCancelable(false);
      alert.setTitle(getResources().getString(com.torletor.firstfate.R.string.location_error));
      alert.setNeutralButton(getResources().getString(com.torletor.firstfate.R.string.okay) + "!", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(
          DialogInterface dialog, int which) {
          dialog.dismiss();
          finish();
        }
      });
      alert.setMessage(getResources().getString(
        com.torletor.firstfate.R.string.loc_error_content));
      alert.show();
      return false;
    }
    return true;
  }

  /**
   * Takes latitude, longitude and altitude, in that order, as its three parameters.
   */
  class JourneyFetchTask extends AsyncTask<Double,Void,String>{

    @Override
    protected String doInBackground(Double... doubles) {
      return requestJourneysJson(doubles[0],doubles[1],doubles[2]);
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      List<ArItem> items = new ArrayList<ArItem>();
      try {

        // When the request failed, s is "{}", so getString("result") throws JSONException and the
        // catch below ends the update silently.
        JSONObject response =new JSONObject(s);
        if(response.getString("result").equalsIgnoreCase("OK")) {
          JSONArray jsonArray = response.getJSONArray("timeloop_list");
          if (!TextUtils.isEmpty(jsonArray.toString())) {
            // An empty array gives an empty list, which is still passed to ArSession.setItems.
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObjectData = new JSONObject(jsonArray.get(i).toString());
              String user_name = (jsonObjectData.getString("user_name"));
              String user_full_name = (jsonObjectData.getString("user_full_name"));
              // Coordinates arrive as strings. A value that is not a number throws
              // NumberFormatException, caught by the generic handler, so the whole batch is
              // dropped and setItems is not called.
              Double slotLatitude = Double.valueOf(jsonObjectData.getString("latitude"));
              Double slotLongitude = Double.valueOf(jsonObjectData.getString("longitude"));
              double slotAltitude = Double.valueOf(jsonObjectData.getString("altitude"));
              String uImage = jsonObjectData.getString("user_image");
              String pImage = jsonObjectData.getString("post_image");
              String userId = jsonObjectData.getString("user_id");
              String postId = jsonObjectData.getString("id");
              String message = jsonObjectData.getString("message");
              String time_ago = jsonObjectData.getString("time_ago");
              String is_like = jsonObjectData.getString("is_like");
              String likes_count = jsonObjectData.getString("likes_count");



              // The post id is passed both as the first argument and again after userId.
              PostMarker2 placeMarker = new PostMarker2(postId,user_name, user_full_name,userId,postId,message,time_ago,is_like,likes_count, slotLatitude, slotLongitude, slotAltitude, -1,uImage,pImage);
              placeMarker.setUserImage(uImage);
              placeMarker.setPostImage(pImage);
              items.add(placeMarker);
            }
            ArSession.setItems(items);
          } else {
            SnackbarHelper.showMessage(JourneyAReality.this, "Sorry, Unable to load the story. It might have been removed by the user.");
          }
        }else if(response.getString("result").equalsIgnoreCase("ERR")){
          if (errorDialogShown == 0 && serverError == 1) {
            SnackbarHelper.showMessage(JourneyAReality.this, response.getString("message"));
            errorDialogShown = 1;
          }
          serverError = 1;
        }else{
          SnackbarHelper.showMessage(JourneyAReality.this, response.getString("message"));
        }

      }catch (JSONException e){
        e.printStackTrace();
      }catch (NullPointerException e){
        e.printStackTrace();
      }catch (Exception e){
        e.printStackTrace();
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }


  /**
   * Fetches only when the position or the radius has changed since the last fetch.
   */
  private void fetchJourneysIfMoved(double lat, double lng, double altitude) {
    if ( !(lastLatitude == lat && lastLongitude == lng && lastAltitude == altitude) || lastRadius != ArSession.getRadius()) {
      try
      {
        final double dis = distanceBetween(lat,lastLatitude,lng,lastLongitude, altitude ,lastAltitude);
        // The last position is only updated when a fetch starts. Small moves therefore add up:
        // three steps of 40 from the last fetched point give 120 and trigger a fetch. The distance
        // is in the units distanceBetween returns.
        if (dis > 100)
        {
          new JourneyFetchTask().execute(lat,lng,altitude);
          lastAltitude = altitude;
          lastLatitude = lat;
          lastLongitude = lng;
        }else if (lastRadius != ArSession.getRadius()) {
          new JourneyFetchTask().execute(lat,lng,altitude);
          lastAltitude = altitude;
          lastLatitude = lat;
          lastLongitude = lng;
        }

        // The radius is recorded even when no fetch ran. If execute throws, this line is skipped,
        // so the next call retries.
        lastRadius = ArSession.getRadius();
      }
      catch (RejectedExecutionException rej)
      {
        Log.w("JourneyAReality", "Not running new download Runnable, queue is full.");
      }
      catch (Exception e)
      {
        Log.e("JourneyAReality", "Exception running download Runnable.", e);
      }
    }
  }


  @Override
  protected void showItemOptions(final ArItem journey) {
    final PlaceArDetailDialog dialog = new PlaceArDetailDialog(this, journey);
    dialog.setCancelable(true);
    dialog.setListener(new DialogClickListener() {
      @Override
      public void onViewClick(View view) {
        // Only the close icon dismisses the dialog. The profile targets leave it open behind
        // OtherProfile.
        switch (view.getId()){
          case com.torletor.firstfate.R.id.imageView11:
            dialog.dismiss();
            break;

          case com.torletor.firstfate.R.id.userimg:
          case com.torletor.firstfate.R.id.text_username:
          case com.torletor.firstfate.R.id.text_fullname:{

            Intent intent = new Intent(JourneyAReality.this, OtherProfile.class);
            intent.putExtra("user_id", journey.getUserId());
            startActivity(intent);
            break;
          }

          default:{
            break;
          }
        }

      }
    });
    dialog.show();
  }

  @Override
  protected void refreshLocation() {
    super.refreshLocation();
    Location loc = ArSession.getLastLocation();
    // Uses the session's last location, and fetches only if it differs from the last fetch.
    fetchJourneysIfMoved(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without adding items, so the menu is empty.
    return true;
  }


  /**
   * Runs on the task's background thread, because it blocks on the network call.
   */
  public String requestJourneysJson(double lat, double lng, double altitude) {
    // On any failure the empty result is returned, which serialises to "{}".
    JSONObject jParam = new JSONObject();
    JSONObject result = new JSONObject();
    String strRet;
    try {
      // The member key comes from preferences named by the app_name string, with an empty key when
      // none is stored.
      SharedPreferences settings = getSharedPreferences(
        getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
      jParam.put("method", "get_journey_nearby_ar");
      jParam.put("memberKey", settings.getString(PrefKeys.memberKeyPref,""));
      jParam.put("latitude", lat);
      jParam.put("longitude", lng);
      jParam.put("altitude", altitude);
      // The radius is read again here, so it may differ from the lastRadius recorded when the
      // fetch was scheduled.
      jParam.put("radius", ArSession.getRadius());


      strRet = ApiClient.sendRequest(jParam);
      // The reply is trimmed before parsing. A null reply throws, which the generic catch absorbs.
      result = new JSONObject(strRet.trim());

    } catch (JSONException e1) {
      e1.printStackTrace();

    } catch (Exception e1) {
      e1.printStackTrace();

    }
    return result.toString();
  }

  public void requestLocationRetry() {
    // Caps restarts at five. Callers reset retryCount when a fix is used or when they give up.
    if (retryCount < 5) {
      retryCount++;
      locationTracker.start();
    }
  }

  /**
   * A {@link LocationListener} that forwards location updates from the
   * {@link LocationManager}.
   */
  LocationListener locationListener = new LocationListener() {
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
      // Goes straight to the fetch check instead of this class's onLocationChanged, so
      // super.onLocationChanged is not called for these updates.
      fetchJourneysIfMoved(location.getLatitude(), location.getLongitude(), location.getAltitude());

    }
  };

  @Override
  public void onLocationTimeout() {


    // Below five retries the tracker is restarted. At five the count resets, and the tracker's
    // cached location is used if present; otherwise the tracker is stopped.
    if (retryCount < 5) {
      requestLocationRetry();
    } else {
      retryCount = 0;
      Location cachedLocation = locationTracker.getLastLocation();
      if (cachedLocation != null) {
        handleLocation(cachedLocation);
      } else {
        if (locationTracker != null) {
          locationTracker.stop();
        }
      }
    }


  }

  @Override
  public void onLocationFound(Location loc) {
    retryCount = 0;

    handleLocation(loc);
  }

  @Override
  public void onLocationUpdate(Location loc) {
    // Updates do not count as fixes until five restarts have happened. Starting at zero, updates
    // one to five each restart the tracker, and the sixth is used and resets the count.
    if (retryCount < 5) {
      requestLocationRetry();
    } else {
      retryCount = 0;
      handleLocation(loc);
    }
  }

  private void handleLocation(Location loc) {
    if (loc != null) {
      onLocationChanged(loc);
    }
  }

  private void startLocationTracking() {
    // Runs once per activity instance. Any earlier tracker is stopped before a new one with
    // callback this is started.
    if (!locationStarted) {
      locationStarted = true;
      try {
        if (locationTracker != null) {
          locationTracker.stop();
          locationTracker = null;
        }

        locationTracker = new LocationHelper(this, 10);
        locationTracker.setCallback(this);
        locationTracker.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    ensureLocationEnabled();
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    try {
      // Asks both providers for updates with no minimum interval and a minimum distance of 10
      // meters.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);

      // On first launch, Use last known location
      Location lastLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (lastLoc == null) {
        lastLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      }

      if (lastLoc != null) {
        onLocationChanged(lastLoc);
      }

      startLocationTracking();
      // The listener is scoped to this activity, so it is dropped if the activity stops before the
      // task completes.
      fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {

          // Got last known location. In some rare situations this can be null.
          if (location != null) {
            onLocationChanged(location);
          }
        }
      });

    } catch (SecurityException ex) {
      SnackbarHelper.showMessage(this, getResources().getString(com.torletor.firstfate.R.string.cant_get_location));
    }
  }

  @Override
  public void onDestroy() {
    // Listener and tracker are released before super.onDestroy, so no callbacks reach a destroyed
    // activity.
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
    }
    try {
      if (locationTracker != null) {
        locationTracker.stop();
        locationTracker = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    super.onDestroy();
  }

  @Override
  public void onLocationChanged(Location location) {
    double lat = location.getLatitude();
    double lng = location.getLongitude();
    double altitude = location.getAltitude();

    // Fixes equal to the last fetched position are ignored, and super.onLocationChanged is not
    // called for them.
    if (!(lastLatitude == lat && lastLongitude == lng && lastAltitude == altitude)) {

      super.onLocationChanged(location);
      fetchJourneysIfMoved(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Returns true for every item, so all menu selections are consumed.
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    Location loc = ArSession.getLastLocation();
    // Runs on each start. Returning without movement or a radius change fetches nothing.
    fetchJourneysIfMoved(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
  }
}
