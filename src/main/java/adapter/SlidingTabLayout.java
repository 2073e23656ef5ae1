/*
 * Builds one TextView tab per ViewPager page in a horizontal strip and keeps the tab colours, the
 * scroll position and an underline in step with the pager. setViewPager creates the tabs and
 * registers a page listener. Both tab taps and swipes end in select, which recolours every tab,
 * scrolls to the chosen one and invalidates, so onDraw paints the indicator under the pager's
 * current item. Colours and setDistributeEvenly are read only when tabs are built or selected, so
 * they should be set before setViewPager to show from the start.
 */
package adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs named by a ViewPager's page titles. Tapping a tab shows its page; the selected
 * tab gets the select colours and an indicator line. Colours are given as colour resource ids.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private LinearLayout strip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    /**
     * Text defaults to opaque black and grey; the backgrounds default to 0, which is fully
     * transparent.
     */
    private int selectColor = 0xFF000000, deSelectColor = 0xFF888888, selectBackground, deSelectBackground;
    private Paint indicator = new Paint();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator line would never be
        // painted.
        setWillNotDraw(false);
        indicator.setColor(0xFF2196F3);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colorRes) {
        // Only the first id is used, and at least one must be passed or colorRes[0] throws.
        indicator.setColor(color(colorRes[0]));
    }

    public void setSelectTabStripColor(int colorRes) {
        indicator.setColor(color(colorRes));
    }

    public void setSelectColor(int colorRes) {
        selectColor = color(colorRes);
    }

    public void setDeSelectColor(int colorRes) {
        deSelectColor = color(colorRes);
    }

    public void setSelectBackgroundColor(int colorRes) {
        selectBackground = color(colorRes);
    }

    public void setDeSelectBackgroundColor(int colorRes) {
        deSelectBackground = color(colorRes);
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears old tabs so calling this again with another pager does not stack two sets.
        strip.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Captured as final so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp converted to pixels, e.g. density 2.0 gives 24 px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally; otherwise each tab is as wide as its
            // title.
            strip.addView(tab, distributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setTextColor(i == position ? selectColor : deSelectColor);
            tab.setBackgroundColor(i == position ? selectBackground : deSelectBackground);
        }
        // Guards a pager position with no matching tab before reading its left edge.
        if (position < strip.getChildCount())
            smoothScrollTo(strip.getChildAt(position).getLeft(), 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The current item is read at draw time, so the indicator follows the pager even between
        // select calls; there is no line until a pager is set.
        View tab = viewPager == null ? null : strip.getChildAt(viewPager.getCurrentItem());
        if (tab != null) {
            // A 3 dp bar along the bottom edge, spanning the tab's left to right.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicator);
        }
    }
}
