/*
 * Drawer entry built in code as a row: an icon, then a column holding the title and the
 * description. createView fixes the child order that bind relies on. The icon is child 0 of the
 * row, and the title and description are children 0 and 1 of the text column. Each bind picks the
 * tints from the checked flag inherited from DrawerItem.
 */
package com.torletor.firstfate.talent.menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A drawer entry with an icon, a title and a description; its colours change when it is selected.
 */
public class SimpleDrawerItem extends DrawerItem {
    private final Drawable icon;
    private final String title, description;
    /**
     * Colour ints that default to 0. For the icon tints, 0 means no colour filter.
     */
    private int iconTint, selectedIconTint, textTint, selectedTextTint;

    public SimpleDrawerItem(Drawable icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public void setIconTint(int color) {
        iconTint = color;
    }

    public void setSelectedIconTint(int color) {
        selectedIconTint = color;
    }

    public void setTextTint(int color) {
        textTint = color;
    }

    public void setSelectedTextTint(int color) {
        selectedTextTint = color;
    }

    @Override
    View createView(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding and the 80x80 icon size are raw pixels, not dp.
        row.setPadding(20, 20, 20, 20);
        row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(80, 80));
        LinearLayout texts = new LinearLayout(parent.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(20, 0, 0, 0);
        texts.addView(new TextView(parent.getContext()));
        texts.addView(new TextView(parent.getContext()));
        row.addView(texts);
        return row;
    }

    @Override
    void bind(View view) {
        LinearLayout row = (LinearLayout) view;
        ImageView iconView = (ImageView) row.getChildAt(0);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        iconView.setImageDrawable(icon);
        // checked is set by MenuAdapter.setSelected before it refreshes the rows.
        int tint = checked ? selectedIconTint : iconTint;
        // A tint of 0 clears the filter so the icon keeps its own colours. Any other tint is
        // applied with the default SRC_ATOP mode. Of the two texts, only the title colour follows
        // the checked state.
        if (tint != 0) iconView.setColorFilter(tint);
        else iconView.clearColorFilter();
        ((TextView) texts.getChildAt(0)).setText(title);
        ((TextView) texts.getChildAt(1)).setText(description);
        ((TextView) texts.getChildAt(0)).setTextColor(checked ? selectedTextTint : textTint);
    }
}
