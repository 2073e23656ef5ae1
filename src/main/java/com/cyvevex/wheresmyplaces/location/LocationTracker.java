/*
 * Wraps the fused location provider so that callers can start and stop periodic location updates
 * from any thread. Each public request is posted to a Handler on the given looper, so the
 * listener, interval and distance fields are only read and written on that thread. When the client
 * connects, or when a request arrives, onConnected builds a high-accuracy request from the stored
 * fields and registers the listener. Without fused location the client is null, and requests only
 * update the stored fields.
 */
package com.cyvevex.wheresmyplaces.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTracker {
  private final Handler                    handler;
  private LocationListener                 updateListener;
  private LocationListener                 singleUpdateListener;
  private long                             updateInterval;
  private float                            minDistance;
  private GoogleApiClient                  apiClient;
  /**
   * Both the client's connect callback and requestLocationUpdates call onConnected. Its work is
   * posted to the handler so it runs on the looper thread, after any request or removal already
   * queued there.
   */
  private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {   
    @Override
    public void onConnected(Bundle connectionHint) {
      handler.post(new Runnable() {
        @Override
        public void run() {           
          // The single-shot listener gets the last location once and is then cleared. This runs
          // only when apiClient exists and isConnected() holds.
          if (singleUpdateListener != null && apiClient != null && apiClient.isConnected()) {
            singleUpdateListener.onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(apiClient));
            singleUpdateListener = null;
          }
          
          if (updateListener != null && apiClient != null && apiClient.isConnected()) {
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Interval and fastest interval are the same value, so updates are asked for at one
            // fixed rate. The smallest displacement also drops updates that moved less than
            // minDistance meters.
            request.setInterval(updateInterval);
            request.setFastestInterval(updateInterval);
            request.setSmallestDisplacement(minDistance);
            // Without fine or coarse permission the run returns without registering anything.
            // updateListener stays stored, so a later onConnected call can still register it.
            if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
              return;
            } 
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, updateListener, handler.getLooper());
          }
        }
      });
    }

    @Override
    public void onConnectionSuspended(int cause) {
      // Do nothing
    }
  };

  private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
      // Do nothing
    }
  };
  Context context;

  public LocationTracker(Context context, Looper looper, boolean useFusedLocation) {
    this.context = context;
    handler = new Handler(looper);
    if (useFusedLocation) {
      GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
      builder.addApi(LocationServices.API);
      builder.addConnectionCallbacks(this.connectionCallbacks);
      builder.addOnConnectionFailedListener(this.connectionFailedListener);
      apiClient = builder.build();
      // connect() runs in the constructor. onConnected later registers any listener stored in the
      // meantime.
      apiClient.connect();
    } else {
      apiClient = null;
    }
  }

  public void disconnect() {
    if (apiClient != null) {
      apiClient.disconnect();
    }
  }

  public void removeLocationUpdates(final LocationListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The field is cleared even when the client is absent or disconnected, so a later
        // onConnected does not register this listener.
        updateListener = null;
        if (apiClient != null && apiClient.isConnected()) {
          LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
        }
      }
    });
  }

  public void requestLocationUpdates(final long interval, final float distance, final LocationListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        updateInterval = interval;
        minDistance = distance;
        updateListener = listener;
        // Registration reuses the callback path, and the bundle argument is not read there. If the
        // client is not yet connected, the checks in that path fail, and the client's own
        // onConnected registers the stored listener later.
        connectionCallbacks.onConnected(null);
      }
    });
  }

}
