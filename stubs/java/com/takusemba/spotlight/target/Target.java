// Stand-in for Spotlight's Target: a point to light, its hole, the view shown over the overlay, and a listener.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.shape.Circle;

public abstract class Target {
    PointF point = new PointF();
    View anchor;
    Circle shape = new Circle(100);
    OnTargetStateChangedListener listener;

    /** The point on screen, taken from the anchor view at the time it is shown. */
    public PointF getPoint() {
        if (anchor == null) return point;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        return new PointF(location[0] + anchor.getWidth() / 2f, location[1] + anchor.getHeight() / 2f);
    }

    public Circle getShape() {
        return shape;
    }

    public abstract View getOverlay();

    @SuppressWarnings("unchecked")
    public void started() {
        if (listener != null) listener.onStarted(this);
    }

    @SuppressWarnings("unchecked")
    public void ended() {
        if (listener != null) listener.onEnded(this);
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        final Activity activity;
        final PointF point = new PointF();
        View anchor;
        Circle shape = new Circle(100);
        OnTargetStateChangedListener listener;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public B setPoint(float x, float y) {
            point.set(x, y);
            return (B) this;
        }

        public B setPoint(View view) {
            // Only the view is kept here, so getPoint reads its window position each time it is
            // called, while Spotlight's setPoint(View) reads the view's location once, when
            // setPoint is called, and stores that point.
            anchor = view;
            return (B) this;
        }

        public B setShape(Circle shape) {
            this.shape = shape;
            return (B) this;
        }

        <T extends Target> T fill(T target) {
            target.point = point;
            target.anchor = anchor;
            target.shape = shape;
            target.listener = listener;
            return target;
        }
    }
}
