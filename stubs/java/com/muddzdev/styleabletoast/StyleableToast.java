// Stand-in for StyleableToast: a toast with its own background, stroke, corners, text style and start icon.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    public static class Builder {
        private final Context context;
        private String text;
        private int strokeWidth, strokeColor, backgroundColor = 0xFF555555, textColor = 0xFFFFFFFF, cornerRadius = 25;
        private boolean solidBackground;
        private float textSize;
        private Drawable iconStart;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) { this.text = text; return this; }
        public Builder stroke(int width, int color) { strokeWidth = width; strokeColor = color; return this; }
        public Builder backgroundColor(int color) { backgroundColor = color; return this; }
        public Builder solidBackground() { solidBackground = true; return this; }
        public Builder textColor(int color) { textColor = color; return this; }
        public Builder iconStart(Drawable icon) { iconStart = icon; return this; }
        public Builder cornerRadius(int radius) { cornerRadius = radius; return this; }
        public Builder textSize(float size) { textSize = size; return this; }

        public void show() {
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setAlpha(solidBackground ? 255 : 230);
            background.setCornerRadius(cornerRadius);
            background.setStroke(strokeWidth, strokeColor);
            TextView view = new TextView(context);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setBackground(background);
            view.setText(text);
            view.setTextColor(textColor);
            if (textSize > 0) view.setTextSize(textSize);
            if (iconStart != null) {
                iconStart.setBounds(0, 0, pad * 2, pad * 2);
                view.setCompoundDrawablesRelative(iconStart, null, null, null);
                view.setCompoundDrawablePadding(pad / 2);
            }
            Toast toast = new Toast(context);
            toast.setView(view);
            // Always LENGTH_SHORT here, as this Builder has no length() setter like the library's.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
