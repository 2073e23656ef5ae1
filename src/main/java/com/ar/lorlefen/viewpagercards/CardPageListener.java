/*
 * Scales and raises the ViewPager cards during a swipe, in proportion to the scroll offset: the
 * card being left shrinks and loses shadow, while the incoming card grows and gains it. The
 * constructor registers this object as the pager's page-change listener. Card views and the base
 * elevation come from a CardSource, whose getCardView returns null for pages that are not built.
 * Scaling can be switched on and off, but elevation always follows the scroll.
 */
package com.ar.lorlefen.viewpagercards;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class CardPageListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private CardSource cards;
    /**
     * Multiplier for the largest elevation, so a card fully in front sits at 8 times the base
     * elevation.
     */
    static final float MAX_ELEVATION_FACTOR = 8;

    private float lastOffset;
    private ViewPager viewPager;
    private boolean scaleActive;


    public CardPageListener(ViewPager viewPager, CardSource cards) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.cards = cards;
    }

    public void setScaleActive(boolean active) {
        // Only a change of state animates the current card; calling again with the same value just
        // stores it.
        if (scaleActive && !active) { // scaling has been deactivated
            final CardView cv = cards.getCardView(viewPager.getCurrentItem());
            if (cv != null) {
                cv.animate().scaleY(1);
                cv.animate().scaleX(1);
            }
        } else if (!scaleActive && active) { // scaling has been activated
            final CardView cv = cards.getCardView(viewPager.getCurrentItem());
            if (cv != null) {
                cv.animate().scaleY(1.1f);
                cv.animate().scaleX(1.1f);
            }
        }
        scaleActive = active;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // some default parameters
        float scale = 1f;
        float elevation = cards.getCardElevation();
        // we calculate the scale and elevation factors
        float realCurrentPosition;
        float nextPosition;
        final float scaleFactor;
        final float elevationFactor;
        // An offset smaller than the last one means the swipe is heading back toward position, so
        // the card at position + 1 is the one leaving. The factors are inverted so they still grow
        // toward the incoming card.
        if (lastOffset > positionOffset) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            scaleFactor = (1 - positionOffset);
            elevationFactor = (1 - positionOffset);
        } else {
            realCurrentPosition = position;
            nextPosition = position + 1;
            scaleFactor = positionOffset;
            elevationFactor = positionOffset;
        }
        // skip when either position lies past the last card
        if (nextPosition > cards.getCount() - 1 || realCurrentPosition > cards.getCount() - 1) {
            // On this return lastOffset keeps its old value.
            return;
        }
        // this will either be null or the current card
        final CardView currentCard = cards.getCardView((int) realCurrentPosition);
        if (currentCard != null) {
            // Worked example, a forward swipe at position 2 with offset 0.3: card 2 scales to 1 +
            // 0.1 * 0.7 = 1.07 with elevation e + 7e * 0.7 = 5.9e, while card 3 gets 1.03 and
            // 3.1e.
            if (scaleActive) currentCard.setScaleX((float) (scale + 0.1 * (1 - scaleFactor)));
            if (scaleActive) currentCard.setScaleY((float) (scale + 0.1 * (1 - scaleFactor)));
            currentCard.setCardElevation((elevation + (MAX_ELEVATION_FACTOR - 1) * elevation * (1 - elevationFactor)));
        }
        // The next card - i.e., the incoming card
        final CardView nextCard = cards.getCardView((int) nextPosition);
        if (nextCard != null) {
            if (scaleActive) nextCard.setScaleX((float) (scale + 0.1 * scaleFactor));
            if (scaleActive) nextCard.setScaleY((float) (scale + 0.1 * scaleFactor));
            nextCard.setCardElevation((elevation + (MAX_ELEVATION_FACTOR - 1) * elevation * (elevationFactor)));
        }
        lastOffset = positionOffset;
    }

    @Override
    public void transformPage(View page, float position) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void onPageSelected(int value) {

    }
}
