// Stand-in for SwipeSelector: steps through its items (from android:entries) with arrows or a swipe.
package com.roughike.swipeselector;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SwipeSelector extends LinearLayout {
    private final List<SwipeItem> items = new ArrayList<>();
    private final TextView title;
    private final TextView description;
    private final GestureDetector gestures;
    private int current;

    public SwipeSelector(Context context) {
        this(context, null);
    }

    public SwipeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        Button next = new Button(context);
        next.setText(">");
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        title = new TextView(context);
        description = new TextView(context);
        texts.addView(title);
        texts.addView(description);
        addView(previous);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(next);
        previous.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                select(current - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                select(current + 1);
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                select(vx < 0 ? current + 1 : current - 1);
                return true;
            }
        });
        // This stub takes its items only from android:entries, each entry's text serving as both
        // value and title, with an empty description; the library is filled through setItems
        // instead.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        for (int i = 0; entries != null && i < entries.length; i++) {
            items.add(new SwipeItem(entries[i].toString(), entries[i].toString(), ""));
        }
        select(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    private void select(int index) {
        if (items.isEmpty() || index < 0 || index >= items.size()) return;
        current = index;
        title.setText(items.get(index).getTitle());
        description.setText(items.get(index).getDescription());
    }

    public boolean hasSelection() {
        return current < items.size();
    }

    public SwipeItem getSelectedItem() {
        return hasSelection() ? items.get(current) : null;
    }
}
