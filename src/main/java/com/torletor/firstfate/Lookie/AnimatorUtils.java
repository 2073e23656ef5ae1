/*
 * Helpers that build PropertyValuesHolders animating a view's rotation or X/Y translation between
 * two float values. Several of them can be combined in one ObjectAnimator.
 */
package com.torletor.firstfate.Lookie;

import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Value holders for ObjectAnimator.ofPropertyValuesHolder: rotation and translation from one value
 * to another.
 */
public class AnimatorUtils {

    /**
     * Values are in degrees.
     */
    public static PropertyValuesHolder rotation(float from, float to) {
        return PropertyValuesHolder.ofFloat(View.ROTATION, from, to);
    }

    /**
     * Values are pixels offset from the view's layout position.
     */
    public static PropertyValuesHolder translationX(float from, float to) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from, to);
    }

    public static PropertyValuesHolder translationY(float from, float to) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from, to);
    }
}
