// Stand-in for Spotlight's CustomTarget: a target that shows a given view over the overlay.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.view.View;

public class CustomTarget extends Target {
    private View overlay;

    @Override
    public View getOverlay() {
        return overlay;
    }

    public static class Builder extends Target.Builder<Builder> {
        private View overlay;

        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setOverlay(View view) {
            overlay = view;
            return this;
        }

        public CustomTarget build() {
            CustomTarget target = fill(new CustomTarget());
            target.overlay = overlay;
            return target;
        }
    }
}
