// Stand-in for the onboarding library's ToolTip: what a tooltip bubble shows and how it appears.
package com.soldetia.onboarding;

import android.graphics.Typeface;
import android.view.View;

public class ToolTip {
    public enum AnimationType { FROM_MASTER_VIEW, FROM_TOP, NONE }

    public enum PointerPosition { LEFT, CENTER, RIGHT }

    private CharSequence text;
    private int textColor;
    private int color;
    private boolean shadow = true;
    private long duration;
    private AnimationType animationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToolTip withTextColor(int color) {
        textColor = color;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withAnimationType(AnimationType type) {
        animationType = type;
        return this;
    }

    public ToolTip withShadow() {
        shadow = true;
        return this;
    }

    public ToolTip withoutShadow() {
        shadow = false;
        return this;
    }

    /** How long the bubble stays before it dismisses itself; 0 keeps it until tapped. */
    public ToolTip withDuration(long millis) {
        duration = millis;
        return this;
    }

    public CharSequence getText() { return text; }
    public int getTextResId() { return 0; }
    public Typeface getTypeface() { return null; }
    public int getTextColor() { return textColor; }
    public int getColor() { return color; }
    public View getContentView() { return null; }
    public boolean hasShadow() { return shadow; }
    public PointerPosition getPointerPosition() { return PointerPosition.CENTER; }
    public AnimationType getAnimationType() { return animationType; }
    public boolean isPointerUpForced() { return false; }
    long getDuration() { return duration; }
}
