// Stand-in for the slide menu's drawer: the menu lies under the activity's content, which slides aside to show it.
package slide.menu.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideDrawer extends FrameLayout {
    private final View content;
    private final boolean contentClickable;
    private boolean open;

    SlideDrawer(Context context, View menu, View content, boolean contentClickable) {
        super(context);
        this.content = content;
        this.contentClickable = contentClickable;
        setId(android.R.id.widget_frame);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        set(true);
    }

    public void close() {
        set(false);
    }

    public void toggle() {
        set(!open);
    }

    private void set(boolean open) {
        this.open = open;
        float dx = open ? getWidth() * 0.7f : 0;
        if (isLaidOut()) content.animate().translationX(dx).setDuration(250).start();
        else content.setTranslationX(dx);
    }

    /** While open, a touch on the slid-aside content closes the menu unless the content stays clickable. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return open && !contentClickable && ev.getX() >= content.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (open && ev.getActionMasked() == MotionEvent.ACTION_UP) close();
        return open;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) content.setTranslationX(open ? (r - l) * 0.7f : 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putBoolean("open", open);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        open = bundle.getBoolean("open");
    }
}
