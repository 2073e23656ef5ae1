// Stand-in for the onboarding library's tracker: decides, per key and across launches, whether a tooltip may show.
package com.soldetia.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

public class TourTracker {
    private final SharedPreferences prefs;
    private final String key;
    private int startAfter;
    private int maxShows = 1;
    private boolean repeat;

    public TourTracker(Context context, String key) {
        prefs = context.getSharedPreferences("onboarding_tracker", Context.MODE_PRIVATE);
        this.key = key;
    }

    /** Shows only from the given launch count on. */
    public TourTracker setStartAfter(int launches) {
        startAfter = launches;
        return this;
    }

    /** Shows at most this many times when repeating. */
    public TourTracker setMaxShows(int times) {
        maxShows = times;
        return this;
    }

    public TourTracker setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    /** Counts one launch of the screen that owns the tooltip. */
    public void launch() {
        prefs.edit().putInt(key + ".launches", prefs.getInt(key + ".launches", 0) + 1).apply();
    }

    public boolean isReady() {
        return !prefs.getBoolean(key + ".done", false)
                && prefs.getInt(key + ".launches", 0) >= startAfter
                && prefs.getInt(key + ".shown", 0) < (repeat ? maxShows : 1);
    }

    void shown() {
        prefs.edit().putInt(key + ".shown", prefs.getInt(key + ".shown", 0) + 1).apply();
    }

    public void setClicked(boolean clicked) {
        setDone(clicked);
    }

    public void setDismissed(boolean dismissed) {
        setDone(dismissed);
    }

    public void setDone(boolean done) {
        prefs.edit().putBoolean(key + ".done", done).apply();
    }
}
