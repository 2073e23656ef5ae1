/*
 * Shows nearby friends as ArItem markers and fetches the list again from the server when the
 * device position or search radius changes. Position fixes come from a LocationHelper callback,
 * from the fused provider's last known location in onCreate, and from ArSession on start or
 * refresh. All of them lead into fetchIfMoved, which compares them against the coordinates and
 * radius of the last fetch. A NearbyFetchTask sends the request off the main thread, and its
 * onPostExecute turns the reply into VisitMarker items passed to ArSession.setItems. Tapping a
 * marker opens a popup that links to that friend's profile.
 */
package com.ar.lorlefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ar.lorlefen.NearbyPost;
import com.ar.lorlefen.data.ArSession;
import com.ar.lorlefen.overlay.ArItem;
import com.ar.lorlefen.overlay.VisitMarker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.R;
import com.cyvevex.wheresmyplaces.location.LocationHelper;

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

import gps.tracker.GpsTracker;
import untils.SnackbarHelper;

public class FriendNearbyReality extends ArActivity implements LocationHelper.LocationCallback {
  private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(1);
  static {
    String lang = Locale.getDefault().getLanguage();
  }

  int errorShown = 0;
  static ThreadPoolExecutor requestThreadPool = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, workQueue);
  private static ConcurrentHashMap<String, NearbyPost> posts = new ConcurrentHashMap<>();
  private boolean isLocating;
  GpsTracker gpsStatus;
  private FusedLocationProviderClient locationClient;
  private LocationHelper locationTracker;
  /**
   * Builds a GpsTracker. If it reports that no location can be obtained, this shows a
   * non-cancelable dialog whose only button closes the activity and returns false; otherwise it
   * returns true.
   */
  private Boolean ensureLocationEnabled() {
    gpsStatus = new GpsTracker(FriendNearbyReality.this);
    if (gpsStatus.canGetLocation()) {
      return true;
    } else {
      android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
      dialog.setCancelable(false);
      dialog.setTitle(getResources().getString(R.string.location_error));
      dialog.setNeutralButton(getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          finish();
        }
      });
      dialog.setMessage(getResources().getString(R.string.loc_error_content));
      dialog.show();
      return false;
    }
  }

  /**
   * Null fixes are dropped here, so onLocationChanged can read the location without checking for
   * null.
   */
  private void handleLocation(Location location) {
    if (location != null) {
      onLocationChanged(location);
    }
  }

  /**
   * isLocating is set once and never cleared in this class, so only the first call creates a
   * LocationHelper. Any earlier helper is stopped before its replacement starts, and failures are
   * only printed.
   */
  private void startLocationUpdates() {
    if (!isLocating) {
      isLocating = true;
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

  /**
   * Counts restarts of the location helper; the callbacks ignore fixes until it reaches 5 and
   * reset it to 0 once one is handled.
   */
  private int retryCount;

  /**
   * Restarts the existing helper without creating a new one, so it needs locationTracker to have
   * been set by startLocationUpdates; once five restarts have happened it does nothing.
   */
  public void requestLocationUpdate() {
    if (retryCount < 5) {
      retryCount++;
      locationTracker.start();
    }
  }

  /**
   * Coordinates and radius of the last fetch. Because they start at zero, the first real fix looks
   * far away and triggers a fetch.
   */
  double lastLatitude = 0;
  double lastLongitude = 0;
  double lastAltitude = 0;
  float lastRadius = 0;

  /**
   * Fetches when ArActivity.distanceBetween reports a move of more than 100, or when the radius
   * differs from the last one used. The last coordinates are saved only after execute returns, so
   * if execute throws they stay unchanged and the next fix tries again. lastRadius is updated even
   * when neither branch fetched. Example: with a radius of 500 and lastRadius 0, a fix only 10
   * away still fetches through the radius branch.
   */
  private void fetchIfMoved(double lat, double lon, double alt) {
    if (lastLatitude != lat || lastLongitude != lon || lastAltitude != alt || lastRadius != ArSession.getRadius()) {

      try {
        if (ArActivity.distanceBetween(lat, lastLatitude, lon, lastLongitude, alt, lastAltitude) > 100) {
          Double[] latlon = { lat, lon, alt };
          NearbyFetchTask task = new NearbyFetchTask();
          task.execute(latlon);
          lastAltitude = alt;
          lastLatitude = lat;
          lastLongitude = lon;
        } else if (lastRadius != ArSession.getRadius()) {
          Double[] latlon = { lat, lon, alt };
          NearbyFetchTask task = new NearbyFetchTask();
          task.execute(latlon);
          lastAltitude = alt;
          lastLatitude = lat;
          lastLongitude = lon;
        }
        lastRadius = ArSession.getRadius();
      }
      catch (RejectedExecutionException rex) {
        Log.w("FriendNearby", "Not running new download Runnable, queue is full.");
      }
      catch (Exception e) {
        Log.e("FriendNearby", "Exception running download Runnable.", e);
      }
    }
  }

  @Override
  public void onLocationTimeout() {
    if (retryCount < 5) {
      requestLocationUpdate();
    } else {
      retryCount = 0;
      Location location = locationTracker.getLastLocation();
      if (location != null) {
        handleLocation(location);
      } else {
        if (locationTracker != null) {
          locationTracker.stop();
        }
      }

    }
  }

  @Override
  public void onLocationFound(Location location) {
    retryCount = 0;
    handleLocation(location);
  }

  @Override
  public void onLocationUpdate(Location location) {
    if (retryCount < 5) {
      requestLocationUpdate();
    } else {
      retryCount = 0;
      handleLocation(location);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    locationClient = LocationServices.getFusedLocationProviderClient(this);

    ensureLocationEnabled();
    try {
      startLocationUpdates();
      locationClient.getLastLocation().addOnSuccessListener(FriendNearbyReality.this, new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
          if (location != null) {
            fetchIfMoved(location.getLatitude(), location.getLongitude(), location.getAltitude());
          }
        }
      });
    } catch (SecurityException e) {
      e.printStackTrace();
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
    double latitude = location.getLatitude();
    double longitude = location.getLongitude();
    double altitude = location.getAltitude();
    //Load nearby if the location has changed
    if (lastLatitude != latitude || lastLongitude != longitude || lastAltitude != altitude) {
      super.onLocationChanged(location);

      //Run download if we have moved more than 100m
      fetchIfMoved(location.getLatitude(), location.getLongitude(), location.getAltitude());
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
    fetchIfMoved(location.getLatitude(), location.getLongitude(), location.getAltitude());
  }

  /**
   * Runs on the background thread. Sends method get_friend_nearby through ApiClient.sendRequest,
   * with the member key from the preferences file named by the app_name string plus the position
   * and the ArSession radius. Any exception is printed and "{}" is returned; onPostExecute cannot
   * read a result from that and shows nothing.
   */
  public String requestNearbyFriends(double latitude, double longitude, double altitude) {
    JSONObject object = new JSONObject();
    JSONObject result = new JSONObject();

    try {
      SharedPreferences mSharedPref = getSharedPreferences(getResources().getString(ss.com.bannerslider.R.string.app_name), Context.MODE_PRIVATE);
      object.put("method", "get_friend_nearby");
      object.put("memberKey", mSharedPref.getString(untils.PrefKeys.memberKeyPref, ""));
      object.put("latitude", latitude);
      object.put("longitude", longitude);
      object.put("altitude", altitude);
      object.put("radius", ArSession.getRadius());
      String response = untils.ApiClient.sendRequest(object);
      result = new JSONObject(response.trim());
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result.toString();
  }

  @Override
  protected void showItemOptions(final ArItem item) {
    final Dialog dialog = new Dialog(FriendNearbyReality.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    dialog.setContentView(R.layout.ar_user_popup);
    dialog.setCancelable(true);

    ImageView userImageView = (ImageView) dialog.findViewById(R.id.userImageView);
    TextView usernameTextView = (TextView) dialog.findViewById(R.id.usernameTextView);
    TextView fullnameTextView = (TextView) dialog.findViewById(R.id.fullnameTextView);
    ImageView closeView = (ImageView) dialog.findViewById(R.id.closeView);
    ImageLoader.getInstance().displayImage(item.getImageUrl(), userImageView);
    usernameTextView.setText(item.getUserName());
    fullnameTextView.setText(item.getFullName());
    userImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(FriendNearbyReality.this, com.torletor.firstfate.OtherProfile.class);
        intent.putExtra("user_id", item.getUserId());
        startActivity(intent);
      }
    });

    usernameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(FriendNearbyReality.this, com.torletor.firstfate.OtherProfile.class);
        intent.putExtra("user_id", item.getUserId());
        startActivity(intent);
      }
    });

    fullnameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(FriendNearbyReality.this, com.torletor.firstfate.OtherProfile.class);
        intent.putExtra("user_id", item.getUserId());
        startActivity(intent);
      }
    });

    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  @Override
  protected void refreshLocation() {
    super.refreshLocation();
    Location location = ArSession.getLastLocation();
    fetchIfMoved(location.getLatitude(), location.getLongitude(), location.getAltitude());
  }

  /**
   * Takes latitude, longitude and altitude, in that order, as its three Double parameters and
   * returns the raw server reply as text.
   */
  class NearbyFetchTask extends AsyncTask<Double, Void, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(Double... params) {
      return requestNearbyFriends(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(String response) {
      super.onPostExecute(response);
      List<ArItem> markers = new ArrayList<ArItem>();
      try {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getString("result").equalsIgnoreCase("OK")) {
          JSONArray results = jsonObject.getJSONArray("timeloop_list");
          if (TextUtils.isEmpty(results.toString()) == false) {
            for (int i = 0; i < results.length(); i++) {
              JSONObject friendJson = new JSONObject(results.get(i).toString());

              String username = friendJson.getString("user_name");
              String fullName = friendJson.getString("user_full_name");
              // Coordinates arrive as strings; a non-numeric value throws NumberFormatException,
              // which the final Exception handler catches.
              double latitude = Double.valueOf(friendJson.getString("latitude"));
              double longitude = Double.valueOf(friendJson.getString("longitude"));
              double altitude = Double.valueOf(friendJson.getString("altitude"));
              String user_image = friendJson.getString("user_image");
              String user_id = friendJson.getString("user_id");
              String isOnline = friendJson.getString("is_online");
              String timeAgo = friendJson.getString("time_ago");
              ArItem marker = new VisitMarker(username, fullName, user_id, timeAgo, latitude, longitude, altitude, isOnline.equalsIgnoreCase("1") ? Color.GREEN : Color.RED, user_image, FriendNearbyReality.this);
              marker.setImageUrl(user_image);
              markers.add(marker);
            }
            ArSession.setItems(markers);
          } else {
            SnackbarHelper.showMessage(FriendNearbyReality.this, "Sorry, Unable to load the story. It might have been removed by the user.");
          }
        } else if (jsonObject.getString("result").equalsIgnoreCase("ERR")) {
          if (errorShown == 0) {
            SnackbarHelper.showMessage(FriendNearbyReality.this, jsonObject.getString("message"));
            errorShown = 1;
          }
        } else {
          SnackbarHelper.showMessage(FriendNearbyReality.this, jsonObject.getString("message"));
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
}
