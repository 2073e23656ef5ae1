// Stand-in for VerticalStepperView's VerticalStepperItemView: one step (title, error, content shown only while it is the current step).
package moe.feng.common.stepperview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerticalStepperItemView extends LinearLayout {
    private final TextView title;
    private final TextView error;
    private VerticalStepperItemView prev, next;
    private boolean selected;

    public VerticalStepperItemView(Context context) {
        this(context, null);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Only a title and an error line are built here, whereas the library's item also draws a
        // numbered circle beside the title and a line down to the next step.
        title = new TextView(context);
        error = new TextView(context);
        error.setTextColor(Color.RED);
        error.setVisibility(GONE);
        addView(title);
        addView(error);
    }

    /** Chains the steps in order and makes the first one current. */
    public static void bindSteppers(VerticalStepperItemView... items) {
        for (int i = 0; i < items.length; i++) {
            items[i].prev = i > 0 ? items[i - 1] : null;
            items[i].next = i < items.length - 1 ? items[i + 1] : null;
            items[i].setState(i == 0, false);
        }
    }

    private void setState(boolean selected, boolean done) {
        this.selected = selected;
        title.setAlpha(selected || done ? 1f : 0.5f);
        for (int i = 2; i < getChildCount(); i++) getChildAt(i).setVisibility(selected ? VISIBLE : GONE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != title && child != error) child.setVisibility(selected ? VISIBLE : GONE);
    }

    public boolean nextStep() {
        if (next == null) return false;
        setState(false, true);
        next.setState(true, false);
        return true;
    }

    public boolean prevStep() {
        if (prev == null) return false;
        setState(false, false);
        prev.setState(true, false);
        return true;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getErrorText() {
        return error.getVisibility() == VISIBLE ? error.getText() : null;
    }

    public void setErrorText(CharSequence text) {
        error.setText(text);
        error.setVisibility(text == null ? GONE : VISIBLE);
    }

    public void setErrorText(int resId) {
        setErrorText(getContext().getText(resId));
    }
}
