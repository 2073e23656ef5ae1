// Stand-in for Spotlight's OnSpotlightStateChangedListener.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
