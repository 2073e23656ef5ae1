// Stand-in for the onboarding library's step: one tooltip for one anchor view, with its tracker.
package com.soldetia.onboarding;

import android.view.View;

public class TourStep {
    final ToolTip toolTip;
    final View anchor;
    private final TourTracker tracker;

    TourStep(ToolTip toolTip, View anchor, TourTracker tracker) {
        this.toolTip = toolTip;
        this.anchor = anchor;
        this.tracker = tracker;
    }

    public TourTracker getTracker() {
        return tracker;
    }
}
