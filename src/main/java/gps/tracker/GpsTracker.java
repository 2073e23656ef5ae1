/*
 * Reads the GPS provider first and then the network provider, once, in the constructor. It keeps
 * the first non-null last known fix from an enabled provider, and the getters return 0.0 when no
 * fix was found.
 */
package gps.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position, read from the framework LocationManager (GPS, then network). */
public class GpsTracker {
    private Location location;
    private boolean canGetLocation;

    public GpsTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider))
                    continue;
                // This is set for any enabled provider even when its last fix is null, so true
                // does not guarantee real coordinates.
                canGetLocation = true;
                // The null check lets the network fix fill in only when GPS gave none.
                if (location == null)
                    location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /** Whether a location provider is switched on. */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // The 0.0 fallback cannot be told apart from a real fix at latitude or longitude zero.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }
}
