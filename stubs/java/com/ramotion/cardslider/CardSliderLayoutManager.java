// Stand-in for Ramotion's CardSliderLayoutManager: cards in a row, the card at the start edge is the active one.
package com.ramotion.cardslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CardSliderLayoutManager extends LinearLayoutManager {
    public CardSliderLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public CardSliderLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context);
    }

    /** The card nearest the start edge, or NO_POSITION without cards. */
    public int getActiveCardPosition() {
        View active = activeCard();
        return active == null ? RecyclerView.NO_POSITION : getPosition(active);
    }

    View activeCard() {
        View best = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (best == null || Math.abs(getDecoratedLeft(child) - getPaddingLeft()) < Math.abs(getDecoratedLeft(best) - getPaddingLeft())) best = child;
        }
        return best;
    }
}
