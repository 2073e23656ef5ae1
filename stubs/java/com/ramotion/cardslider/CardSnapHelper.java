// Stand-in for Ramotion's CardSnapHelper: snaps the nearest card to the start edge.
package com.ramotion.cardslider;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardSnapHelper extends LinearSnapHelper {
    @Override
    public View findSnapView(RecyclerView.LayoutManager lm) {
        // With any other layout manager this stub falls back to LinearSnapHelper's choice of view,
        // whereas Ramotion's CardSnapHelper throws when attached to one.
        return lm instanceof CardSliderLayoutManager ? ((CardSliderLayoutManager) lm).activeCard() : super.findSnapView(lm);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager lm, View target) {
        return new int[]{lm.getDecoratedLeft(target) - lm.getPaddingLeft(), 0};
    }
}
