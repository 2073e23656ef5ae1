// Stand-in for the slide menu's builder: puts the menu layout under the activity's content view.
package slide.menu.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlideDrawerBuilder {
    private final Activity activity;
    private boolean openedAtStart, contentClickable = true;
    private int menuLayout;

    public SlideDrawerBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlideDrawerBuilder setOpenedAtStart(boolean opened) {
        openedAtStart = opened;
        return this;
    }

    public SlideDrawerBuilder setContentClickable(boolean clickable) {
        contentClickable = clickable;
        return this;
    }

    /** The open state comes back with the drawer's own view state, so nothing is read here. */
    public SlideDrawerBuilder setSavedState(Bundle state) {
        return this;
    }

    public SlideDrawerBuilder setMenuLayout(int layout) {
        menuLayout = layout;
        return this;
    }

    public SlideDrawer build() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        View menu = LayoutInflater.from(activity).inflate(menuLayout, root, false);
        SlideDrawer drawer = new SlideDrawer(activity, menu, content, contentClickable);
        root.addView(drawer);
        if (openedAtStart) drawer.open();
        return drawer;
    }
}
