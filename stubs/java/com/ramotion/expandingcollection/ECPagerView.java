// Stand-in for Ramotion expanding-collection's ECPagerView: pages through the cards and reports the selected one.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class ECPagerView extends FrameLayout {
    public interface OnCardSelectedListener {
        void cardSelected(int newPosition, int oldPosition, int totalElements);
    }

    public final ViewPager pager;
    private ECPagerViewAdapter adapter;
    private ECBackgroundSwitcherView background;
    private OnCardSelectedListener listener;
    private int selected;

    public ECPagerView(Context context) {
        this(context, null);
    }

    public ECPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(-1, -1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int old = selected;
                selected = position;
                showBackground();
                if (listener != null) listener.cardSelected(position, old, adapter.getCount());
            }
        });
    }

    public void setPagerViewAdapter(ECPagerViewAdapter adapter) {
        this.adapter = adapter;
        selected = 0;
        pager.setAdapter(adapter);
        showBackground();
    }

    public void setBackgroundSwitcherView(ECBackgroundSwitcherView view) {
        background = view;
        showBackground();
    }

    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.listener = listener;
    }

    /** Cards here are always shown whole, so there is no expanded card to collapse. */
    public boolean collapse() {
        // Ramotion's ECPagerView.collapse returns true when it folds an open card, so a back-press
        // handler can consume the press. With this stub such a handler always falls through to its
        // default action.
        return false;
    }

    private void showBackground() {
        if (background != null && adapter != null && selected < adapter.cards.size()) background.show(adapter.cards.get(selected));
    }
}
