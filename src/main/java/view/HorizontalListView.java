/*
 * Lays out every adapter view side by side in one LinearLayout, which is the scroll view's single
 * child. That row is rebuilt whole on each setAdapter and on each data change the registered
 * observer reports. Each item gets its own click handler, which reads the listener field only at
 * click time, so the listener may be set before or after the adapter.
 */
package view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's views. Item clicks go to the listener with the
 * row's view, position and id (there is no AdapterView parent).
 */
public class HorizontalListView extends HorizontalScrollView {
    private LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convert view is passed, so every item view is created fresh on each rebuild and
            // none is reused.
            final View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(null, item, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
