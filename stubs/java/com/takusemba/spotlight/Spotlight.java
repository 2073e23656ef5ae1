// Stand-in for Spotlight: dims the screen, lights each target in turn and shows its overlay view.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Spotlight {
    private final Activity activity;
    private final List<Target> targets = new ArrayList<>();
    private int overlayColor = 0xCC000000;
    private long duration = 1000;
    private TimeInterpolator animation;
    private boolean closedOnTouchedOutside = true;
    private OnSpotlightStateChangedListener listener;
    private SpotlightView view;
    private int current = -1;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        return setTargets(Arrays.asList(targets));
    }

    public Spotlight setTargets(List<? extends Target> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closed) {
        closedOnTouchedOutside = closed;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (view != null || targets.isEmpty()) return;
        view = new SpotlightView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(-1, -1));
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(duration).setInterpolator(animation).start();
        if (listener != null) listener.onStarted();
        showTarget(0);
    }

    public void closeCurrentTarget() {
        if (view == null) return;
        targets.get(current).ended();
        if (current + 1 < targets.size()) showTarget(current + 1);
        else finish();
    }

    public void closeSpotlight() {
        if (view == null) return;
        targets.get(current).ended();
        finish();
    }

    private void finish() {
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        current = -1;
        if (listener != null) listener.onEnded();
    }

    private void showTarget(int index) {
        current = index;
        view.removeAllViews();
        Target target = targets.get(index);
        if (target.getOverlay() != null) {
            if (target.getOverlay().getParent() != null) ((ViewGroup) target.getOverlay().getParent()).removeView(target.getOverlay());
            view.addView(target.getOverlay(), new FrameLayout.LayoutParams(-1, -1));
        }
        view.invalidate();
        target.started();
    }

    private class SpotlightView extends FrameLayout {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotlightView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (closedOnTouchedOutside) closeCurrentTarget();
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(overlayColor);
            if (current < 0) return;
            int[] origin = new int[2];
            getLocationInWindow(origin);
            PointF p = targets.get(current).getPoint();
            // The hole is drawn at full radius at once, while Spotlight itself animates each
            // target's shape open and closed with the set duration and interpolator.
            canvas.drawCircle(p.x - origin[0], p.y - origin[1], targets.get(current).getShape().radius, clear);
        }
    }
}
