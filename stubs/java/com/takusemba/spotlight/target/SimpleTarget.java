// Stand-in for Spotlight's SimpleTarget: a target with a title and a description beside the lit point.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.OnTargetStateChangedListener;

public class SimpleTarget extends Target {
    private View overlay;

    @Override
    public View getOverlay() {
        return overlay;
    }

    public static class Builder extends Target.Builder<Builder> {
        private String title, description;

        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener<SimpleTarget> listener) {
            this.listener = listener;
            return this;
        }

        public SimpleTarget build() {
            final SimpleTarget target = fill(new SimpleTarget());
            final LinearLayout texts = new LinearLayout(activity) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    super.onLayout(changed, l, t, r, b);
                    PointF p = target.getPoint();
                    float below = p.y + target.getShape().radius;
                    setTranslationY(below + getChildAt(0).getHeight() * 3 < getHeight() ? below : Math.max(0, p.y - target.getShape().radius - getChildAt(0).getHeight() * 3));
                }
            };
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(22);
            TextView descriptionView = new TextView(activity);
            descriptionView.setText(description);
            descriptionView.setTextColor(Color.WHITE);
            texts.addView(titleView);
            texts.addView(descriptionView);
            target.overlay = texts;
            return target;
        }
    }
}
