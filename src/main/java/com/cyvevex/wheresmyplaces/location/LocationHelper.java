/*
 * Runs one location session at a time: start opens a LocationTracker and arms a timeout, and the
 * listener sorts each fix by accuracy into the callback until stop closes the tracker. The
 * callback may be set before or after start, and it is checked for null on each event. getAddress
 * and getAddressText turn a fix into one line of address text through Geocoder.
 */
package com.cyvevex.wheresmyplaces.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.util.List;

/**
 * Current-location updates for a screen, through LocationTracker. A fix within ACCURATE_METERS
 * goes to onLocationFound, a rougher one to onLocationUpdate; onLocationTimeout follows when no
 * accurate fix came within the timeout.
 */
public class LocationHelper {
    public interface LocationCallback {
        void onLocationFound(Location location);

        void onLocationUpdate(Location location);

        void onLocationTimeout();
    }

    private static final float ACCURATE_METERS = 100;
    private Context context;
    private int timeoutSeconds;
    private LocationCallback callback;
    private LocationTracker tracker;
    private Location lastLocation;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires only if no fix within ACCURATE_METERS has cancelled it first. It stops updates before
     * reporting, so no later fix follows the timeout.
     */
    private Runnable timeout = new Runnable() {
        public void run() {
            stop();
            if (callback != null)
                callback.onLocationTimeout();
        }
    };
    private LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location == null)
                return;
            // Stored even when there is no callback, so getLastLocation returns the newest fix.
            lastLocation = location;
            if (callback == null)
                return;
            // Rough fixes leave the timeout running, while a fix with no accuracy or within 100 m
            // cancels it; e.g. 250 m gives onLocationUpdate and 40 m gives onLocationFound.
            // Updates continue after a found fix until stop.
            if (location.hasAccuracy() && location.getAccuracy() > ACCURATE_METERS) {
                callback.onLocationUpdate(location);
            } else {
                handler.removeCallbacks(timeout);
                callback.onLocationFound(location);
            }
        }
    };

    public LocationHelper(Context context) {
        this(context, 10);
    }

    public LocationHelper(Context context, int timeoutSeconds) {
        this.context = context;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // Stopping first means a second start replaces the tracker and timeout instead of adding
        // to them.
        stop();
        tracker = new LocationTracker(context, Looper.getMainLooper(), true);
        tracker.requestLocationUpdates(1000, 0, listener);
        // The long multiply avoids int overflow for large timeouts; the default of 10 gives 10000
        // ms.
        handler.postDelayed(timeout, timeoutSeconds * 1000L);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        if (tracker != null) {
            tracker.removeLocationUpdates(listener);
            tracker.disconnect();
            tracker = null;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /** The street address at the location, or null if none is known. */
    public Address getAddress(Location location) {
        try {
            // Asks for at most one result; any exception, such as an I/O failure, gives null.
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The address as one line of text ("" for none). */
    public String getAddressText(Address address) {
        if (address == null)
            return "";
        StringBuilder text = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines, which gives ""; lines "A" and "B"
        // become "A, B".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        return text.toString();
    }
}
