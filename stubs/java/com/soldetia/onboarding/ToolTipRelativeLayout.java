// Stand-in for the onboarding library's ToolTipRelativeLayout: the layer tooltip bubbles are shown in.
package com.soldetia.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {
    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TourStep createStep(ToolTip toolTip, View anchor) {
        return new TourStep(toolTip, anchor, null);
    }

    public TourStep createStep(ToolTip toolTip, View anchor, TourTracker tracker) {
        return new TourStep(toolTip, anchor, tracker);
    }

    /** Shows the step's bubble over its anchor; null when its tracker says not to. */
    public TooltipView showStep(TourStep step) {
        final TooltipView view = step.getTracker() == null ? new TooltipView(getContext()) : new TooltipView(getContext(), step.getTracker());
        if (!view.isTrackerReady()) return null;
        addView(view);
        view.show(step.toolTip, step.anchor);
        if (step.getTracker() != null) step.getTracker().shown();
        if (step.toolTip.getDuration() > 0) {
            postDelayed(new Runnable() {
                public void run() {
                    if (view.getParent() != null) view.dismiss();
                }
            }, step.toolTip.getDuration());
        }
        return view;
    }
}
