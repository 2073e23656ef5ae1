// Stand-in for Android ViewBadger's BadgeView: a small label laid over a target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1, POSITION_TOP_RIGHT = 2, POSITION_BOTTOM_LEFT = 3, POSITION_BOTTOM_RIGHT = 4, POSITION_CENTER = 5;
    private static final int[] GRAVITY = {0, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};

    public BadgeView(Context context, View target) {
        super(context);
        int pad = Math.round(5 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        // This stub's default badge is opaque red, while the library's default color is a
        // translucent red, #CCFF0000.
        setBadgeBackgroundColor(0xFFFF0000);
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, GRAVITY[POSITION_TOP_RIGHT]));
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            FrameLayout container = new FrameLayout(context);
            parent.removeView(target);
            parent.addView(container, index, target.getLayoutParams());
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(this);
        } else if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this);
        }
    }

    public void setBadgePosition(int position) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = GRAVITY[position];
        setLayoutParams(lp);
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100);
        background.setColor(color);
        setBackground(background);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
