// Stand-in for TwoWayGridView: the adapter's items in one horizontally scrolling row.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Every item view is made up front with no recycled convertView, while TwoWayGridView
            // builds only the visible items and reuses scrapped views.
            final View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(TwoWayGridView.this, item, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
