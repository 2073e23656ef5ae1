// Stand-in for MaterialChipView's Chip: a rounded label with an optional icon and close button.
package com.robertlevonyan.views.chip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Chip extends LinearLayout {
    private final ImageView icon;
    private final TextView text;
    private final ImageView close;
    private final GradientDrawable background = new GradientDrawable();

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        background.setCornerRadius(100);
        background.setColor(0xFFE0E0E0);
        setBackground(background);
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        text = new TextView(context);
        text.setPadding(pad / 2, 0, pad / 2, 0);
        close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setVisibility(GONE);
        addView(icon, new LayoutParams(3 * pad, 3 * pad));
        addView(text);
        addView(close, new LayoutParams(3 * pad, 3 * pad));
    }

    public void setChipText(String chipText) {
        text.setText(chipText);
    }

    public String getChipText() {
        return text.getText().toString();
    }

    public void setHasIcon(boolean hasIcon) {
        icon.setVisibility(hasIcon ? VISIBLE : GONE);
    }

    public void setChipIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void changeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setOnChipClickListener(final OnChipClickListener listener) {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onChipClick(v);
            }
        });
    }

    public void setOnCloseClickListener(final OnCloseClickListener listener) {
        close.setVisibility(VISIBLE);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onCloseClick(Chip.this);
            }
        });
    }
}
