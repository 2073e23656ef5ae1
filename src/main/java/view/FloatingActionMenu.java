/*
 * A vertical LinearLayout holding its inflated child buttons plus a generated add button, which is
 * appended last once inflation finishes. Opening shows every child other than that button, and
 * closing hides them with GONE; the opened field records which state applies. When closing on
 * outside touch is enabled, a press that reaches the layout itself while the menu is open closes
 * it and is consumed.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A menu button that shows or hides its child FloatingActionButtons. A click on the menu button
 * goes to the menu's own click listener; the menu's content description is its label.
 */
public class FloatingActionMenu extends LinearLayout {
    private ImageButton menuButton;
    private boolean opened, closeOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menuButton = new ImageButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                performClick();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added only after inflation, so it follows the XML children and sits at the bottom of the
        // column. All the other children start hidden.
        addView(menuButton);
        showItems(false);
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != menuButton)
                getChildAt(i).setVisibility(show ? VISIBLE : GONE);
    }

    public void toggle(boolean animate) {
        if (opened)
            close(animate);
        else
            open(animate);
    }

    public void open(boolean animate) {
        opened = true;
        showItems(true);
    }

    public void close(boolean animate) {
        opened = false;
        showItems(false);
    }

    public boolean isOpened() {
        return opened;
    }

    public void showMenuButton(boolean animate) {
        setVisibility(VISIBLE);
    }

    public String getMenuButtonLabelText() {
        // Returns an empty string when no content description is set.
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    public void setClosedOnTouchOutside(boolean close) {
        closeOnTouchOutside = close;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so one press closes the menu once. Touches that a child
        // consumes never reach this method.
        if (closeOnTouchOutside && opened && event.getAction() == MotionEvent.ACTION_DOWN) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
