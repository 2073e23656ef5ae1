/*
 * Pads the item list with offset blank rows at each end, so the first and last items can also
 * reach the middle, and sizes the view to exactly 2·offset + 1 rows. Scrolling updates
 * selectedIndex from the scroll position, and releasing a touch smooth-scrolls onto that row.
 * setOffset changes the rows only when setItems runs afterwards, because the rows are built there.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel picker: shows 2 * offset + 1 rows, the middle row is the selected item. Scrolling
 * stops on a row.
 */
public class WheelView extends ScrollView {
    private LinearLayout rows;
    private List<String> items = new ArrayList<String>();
    private int offset = 1, selectedIndex, rowHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        rows.removeAllViews();
        // With offset 1 and three items, i runs from −1 to 3, giving five rows with the first and
        // last left blank.
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(18);
            row.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
        selectedIndex = 0;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is forced to whole rows: at density 2, rowHeight is 80, so offset 1 gives 240
        // px.
        setMeasuredDimension(getMeasuredWidth(), rowHeight * (2 * offset + 1));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll of 130 px with 80 px rows gives 1.625, which rounds to 2 and is then clamped to
        // the last index. With no items the result stays 0.
        selectedIndex = Math.max(0, Math.min(Math.round(t / (float) rowHeight), items.size() - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP)
            smoothScrollTo(0, selectedIndex * rowHeight);
        return handled;
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }
}
