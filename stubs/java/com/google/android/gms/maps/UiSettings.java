// Stand-in for Play services maps' UiSettings: which map controls and gestures are on.
package com.google.android.gms.maps;

/**
 * GoogleMap here never reads these flags, so setting them changes nothing on screen.
 */
public final class UiSettings {
    boolean zoomControls = true;
    boolean zoomGestures = true;
    boolean compass = true;
    boolean mapToolbar = true;
    boolean myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
