/*
 * Wraps a PielView that fills the whole frame and forwards the data, round and spin calls to it.
 * The selection listener is adapted from PielView's rotate-finished callback, so onItemSelected
 * receives the slice index once a spin ends.
 */
package com.torletor.firstfate.luckywheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torletor.firstfate.luckywheel.model.WheelData;

import java.util.List;

/**
 * The lucky wheel: a PielView that spins to a slice and reports the slice it stopped on.
 */
public class LuckyWheelView extends FrameLayout {
    private final PielView pielView;

    public interface LuckyRoundItemSelectedListener {
        void onItemSelected(int index);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner PielView gets no attributes; this view's attrs go only to the frame.
        pielView = new PielView(context, null);
        addView(pielView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<WheelData> items) {
        pielView.setData(items);
    }

    public void setRound(int round) {
        pielView.setRound(round);
    }

    public void spinTo(int index) {
        pielView.rotateTo(index);
    }

    /**
     * Replaces any rotate listener set before, and the given listener is called without a null
     * check when a rotation finishes.
     */
    public void setLuckyRoundItemSelectedListener(final LuckyRoundItemSelectedListener listener) {
        pielView.setPieRotateListener(new PielView.OnRotateListener() {
            public void onRotateFinished(int index) {
                listener.onItemSelected(index);
            }
        });
    }
}
