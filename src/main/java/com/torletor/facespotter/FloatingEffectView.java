/*
 * Draws a screen-filling set of animated sprites, such as falling flakes, rising bubbles or
 * confetti, picked at random from two drawables. The constructors load and size the two drawables.
 * onSizeChanged then works out how many sprites fit, builds one endlessly repeating
 * TranslateAnimation per sprite with a random drift, speed and start delay, and pairs each with
 * one of the drawables in an AnimatedDrawable. onDraw paints each sprite at its fixed start
 * position and invalidates again at once, so the view keeps redrawing. onDraw needs onSizeChanged
 * to have filled positions and drawables first.
 */
package com.torletor.facespotter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.torletor.firstfate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FloatingEffectView extends View {
    /**
     * The starting value of 10 is replaced in onSizeChanged. onDraw reads this many entries from
     * both drawables and positions, so those lists must be at least this long.
     */
    private int flakeCount = 10;
    private final List<Drawable> drawables = new ArrayList<Drawable>();
    private Drawable firstDrawable;
    private Drawable secondDrawable;
    private int[][] positions;
  /**
   * Set only by the second constructor. The first constructor leaves it at 0, which matches no
   * resource id, so the default falling motion and spacing apply.
   */
  private int drawableId;

    public FloatingEffectView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        firstDrawable = context.getResources().getDrawable(R.drawable.flake1);
        // Bounds are half the intrinsic size, so a 64x64 flake is drawn at 32x32.
        firstDrawable.setBounds(0, 0, firstDrawable.getIntrinsicWidth()/2, firstDrawable.getIntrinsicHeight()/2);
        secondDrawable = context.getResources().getDrawable(R.drawable.flake2);
        secondDrawable.setBounds(0, 0, secondDrawable.getIntrinsicWidth()/2, secondDrawable.getIntrinsicHeight()/2);
    }

    public FloatingEffectView(Context context, int drawableId, int secondDrawableId) {
        super(context);
        // Halves the sprite size by default. Confetti ids keep it at 1, so confetti is drawn at
        // full intrinsic size.
        int shrinkFactor=2;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.drawableId= drawableId;
        if(drawableId==R.drawable.confetti1 || drawableId==R.drawable.confetti2){
            shrinkFactor=1;
        }
        firstDrawable = context.getResources().getDrawable(drawableId);
        firstDrawable.setBounds(0, 0, firstDrawable.getIntrinsicWidth() / shrinkFactor, firstDrawable.getIntrinsicHeight() / shrinkFactor);
        secondDrawable = context.getResources().getDrawable(secondDrawableId);
        secondDrawable.setBounds(0, 0, secondDrawable.getIntrinsicWidth() / shrinkFactor, secondDrawable.getIntrinsicHeight() / shrinkFactor);
    }

    @Override
    protected void onDraw(Canvas c) {
        for (int i = 0; i < flakeCount; ++i) {
            Drawable d = drawables.get(i);
            // save and restore keep each translate local to one sprite; without them the offsets
            // would pile up across the loop.
            c.save();
            c.translate(positions[i][0], positions[i][1]);
            d.draw(c);
            c.restore();
        }
        // Invalidating from inside onDraw asks for another frame straight away, which keeps the
        // animations visibly moving.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Random random = new Random();
        Animation anim;
        LinearInterpolator interpolator = new LinearInterpolator();
        int duration;
        // The count comes from the longer side, e.g. 1920 / 20 = 96 sprites, or 1920 / 25 = 76 for
        // confetti.
        flakeCount = Math.max(w,h) / 20;
        if(drawableId==R.drawable.confetti1 || drawableId==R.drawable.confetti2){
            flakeCount = Math.max(w,h) / 25;
        }
        positions = new int[flakeCount][];
        drawables.clear();
        for (int i = 0; i < flakeCount; ++i) {
            anim = new TranslateAnimation(0.0f, h / 10 - random.nextInt(h / 5), -h/6, h+30);
            if(drawableId==R.drawable.bubble1 || drawableId==R.drawable.bubble2){
                // Bubbles travel the other way, from 30 px below the bottom up to the top.
                anim = new TranslateAnimation(0.0f, h / 10 - random.nextInt(h / 5), h+30, 0);
            }
            if(drawableId==R.drawable.confetti1 || drawableId==R.drawable.confetti2) {
                // Confetti starts further up, half a screen height above the top.
                anim = new TranslateAnimation(0.0f, h / 10 - random.nextInt(h / 5), -h/2, h+30);
            }
            // Duration runs from 5h to just under 10h milliseconds, e.g. 9600 to 19199 ms for h =
            // 1920, so sprites fall at different speeds.
            duration = 5 * h + random.nextInt(5 * h);
            anim.setDuration(duration);
            anim.setRepeatCount(Animation.INFINITE);
            // The animation uses absolute pixel values, so the sizes passed here don't change the
            // distances.
            anim.initialize(10, 10, 10, 10);
            anim.setInterpolator(interpolator);
            // Each sprite starts at a random x in [0, w-31] and 30 px above the view.
            positions[i] = new int[] {random.nextInt(w-30), -30};

            // An even draw from 0 to 9 picks the first drawable, so each drawable is used about
            // half the time.
            if (random.nextInt(10) % 2 == 0) {
                drawables.add(new AnimatedDrawable(firstDrawable, anim));
            } else {
                drawables.add(new AnimatedDrawable(secondDrawable, anim));
            }
            // A random start delay of up to 20h ms staggers the sprites so they don't all enter
            // together.
            anim.setStartOffset(random.nextInt(h*20));
            anim.startNow();
        }
    }
}
