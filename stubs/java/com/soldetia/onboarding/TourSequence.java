// Stand-in for the onboarding library's sequence: shows its steps one after another, each after the last is tapped.
package com.soldetia.onboarding;

import java.util.ArrayDeque;
import java.util.Queue;

public class TourSequence implements TooltipView.OnToolTipViewClickedListener {
    private final TourTracker tracker;
    private final ToolTipRelativeLayout layout;
    private final Queue<TourStep> steps = new ArrayDeque<>();
    private boolean showing;

    public TourSequence(TourTracker tracker, ToolTipRelativeLayout layout) {
        this.tracker = tracker;
        this.layout = layout;
    }

    public void addStep(TourStep step) {
        steps.add(step);
        if (!showing) showNext();
    }

    private void showNext() {
        showing = false;
        if (steps.isEmpty() || !tracker.isReady()) return;
        TooltipView view = layout.showStep(steps.poll());
        if (view == null) {
            showNext();
            return;
        }
        showing = true;
        view.setOnToolTipViewClickedListener(this);
        if (steps.isEmpty()) tracker.shown();
    }

    @Override
    public void onToolTipViewClicked(TooltipView tooltipView) {
        showNext();
    }
}
