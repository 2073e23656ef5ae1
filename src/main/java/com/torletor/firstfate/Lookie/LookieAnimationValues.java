/*
 * Builds float PropertyValuesHolder objects for a view's horizontal offset, vertical offset and
 * rotation, each animating through the given keyframe values in order, for use by a property
 * animator.
 */
package com.torletor.firstfate.Lookie;

import android.animation.PropertyValuesHolder;

public class LookieAnimationValues {
    public static PropertyValuesHolder translationXValues(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder translationYValues(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }

    public static PropertyValuesHolder rotationValues(float... values) {
        return PropertyValuesHolder.ofFloat("rotation", values);
    }
}
