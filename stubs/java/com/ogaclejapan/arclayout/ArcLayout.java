// Stand-in for ArcLayout: lays its children out evenly along an arc.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {
    private Arc arc = Arc.BOTTOM;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArc(Arc arc) {
        this.arc = arc;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t, n = getChildCount(), maxChild = 0;
        for (int i = 0; i < n; i++) maxChild = Math.max(maxChild, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        float cx = w / 2f, cy = h;
        // Worked out from the view size and the largest child here; the library's ArcLayout takes
        // its radii from its arc_radius and arc_axisRadius attributes.
        float radius = Math.max(0, Math.min(w / 2f, h) - maxChild / 2f);
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(arc.startAngle + arc.sweepAngle * (n == 1 ? 0.5 : (double) i / (n - 1)));
            int x = Math.round(cx + radius * (float) Math.cos(angle)), y = Math.round(cy + radius * (float) Math.sin(angle));
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            child.layout(x - cw / 2, y - ch / 2, x - cw / 2 + cw, y - ch / 2 + ch);
        }
    }
}
