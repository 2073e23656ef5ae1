// Stand-in for Laser Native Editor's Editor in render mode: shows HTML as text blocks, images and dividers.
package com.github.irshulx;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Editor extends LinearLayout {
    private static final Pattern BLOCK = Pattern.compile("<img[^>]*src=[\"']([^\"']*)[\"'][^>]*>|<hr[^>]*>", Pattern.CASE_INSENSITIVE);
    private int dividerLayout, imageLayout;

    public Editor(Context context) {
        this(context, null);
    }

    public Editor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Headings keep the text's own typeface here. */
    public void setHeadingTypeface(Map<Integer, String> typefaces) {
    }

    public void setDividerLayout(int layout) {
        dividerLayout = layout;
    }

    public void setEditorImageLayout(int layout) {
        imageLayout = layout;
    }

    /** Lists are shown by the HTML text blocks. */
    public void setListItemLayout(int layout) {
    }

    /** Render mode raises no editing events. */
    public void setEditorListener(EditorListener listener) {
    }

    public void clearAllContents() {
        removeAllViews();
    }

    public void render(String html) {
        if (html == null) return;
        Matcher m = BLOCK.matcher(html);
        int start = 0;
        while (m.find()) {
            addText(html.substring(start, m.start()));
            if (m.group(1) != null) addImage(m.group(1));
            else if (dividerLayout != 0) LayoutInflater.from(getContext()).inflate(dividerLayout, this, true);
            start = m.end();
        }
        addText(html.substring(start));
    }

    private void addText(String part) {
        if (part.trim().isEmpty()) return;
        TextView text = new TextView(getContext());
        text.setText(Html.fromHtml(part, Html.FROM_HTML_MODE_LEGACY));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        addView(text);
    }

    private void addImage(String url) {
        View view = imageLayout != 0 ? LayoutInflater.from(getContext()).inflate(imageLayout, this, false) : new ImageView(getContext());
        ImageView image = findImage(view);
        addView(view);
        if (image != null) Glide.with(getContext()).load(url).into(image);
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
