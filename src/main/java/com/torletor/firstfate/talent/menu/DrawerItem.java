package com.torletor.firstfate.talent.menu;

import android.view.View;
import android.view.ViewGroup;

/**
 * An entry of the talent drawer menu.
 */
public abstract class DrawerItem {
    boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Whether tapping the entry selects it. */
    boolean isSelectable() {
        return true;
    }

    abstract View createView(ViewGroup parent);

    abstract void bind(View view);
}
