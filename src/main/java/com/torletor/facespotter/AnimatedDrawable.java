/*
 * Wraps a drawable so that each draw applies the animation's transformation for the current
 * animation time before drawing it, then puts the canvas back as it was.
 */
package com.torletor.facespotter;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Draws a drawable moved by an animation at the current time.
 */
public class AnimatedDrawable extends DrawableWrapper {
    private final Animation animation;
    /**
     * Reused across draws; getTransformation overwrites it every frame.
     */
    private final Transformation transformation = new Transformation();

    public AnimatedDrawable(Drawable drawable, Animation animation) {
        super(drawable);
        this.animation = animation;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        // The save here and restoreToCount below keep the animation matrix from affecting later
        // drawing on the same canvas.
        int saved = canvas.save();
        animation.getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), transformation);
        canvas.concat(transformation.getMatrix());
        drawable.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
