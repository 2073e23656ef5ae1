/*
 * Drawer entry that only takes up space. It is never selectable, its view is a plain full-width
 * View, and bind has nothing to update.
 */
package com.torletor.firstfate.talent.menu;

import android.view.View;
import android.view.ViewGroup;

/**
 * A blank gap of the given height (dp) between drawer entries.
 */
public class DividerItem extends DrawerItem {
    private final int height;

    public DividerItem(int height) {
        this.height = height;
    }

    @Override
    boolean isSelectable() {
        return false;
    }

    @Override
    View createView(ViewGroup parent) {
        View view = new View(parent.getContext());
        // height is in dp and is converted by the screen density, truncated to whole pixels. For
        // example, 8 dp at density 2.0 gives 16 px.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (height * parent.getResources().getDisplayMetrics().density)));
        return view;
    }

    @Override
    void bind(View view) {
    }
}
