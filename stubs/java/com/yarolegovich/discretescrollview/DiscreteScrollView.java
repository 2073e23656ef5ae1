// Stand-in for DiscreteScrollView: a RecyclerView that snaps one item to the centre and reports the current item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final LinearLayoutManager layout;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private DiscreteScrollItemTransformer transformer;
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layout);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                applyTransform();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                if (state == SCROLL_STATE_IDLE) updateCurrent();
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layout.setOrientation(orientation == DSVOrientation.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    /**
     * Empty here, so the time has no effect, whereas DiscreteScrollView uses it as the duration of
     * the scroll that snaps to an item.
     */
    public void setItemTransitionTimeMillis(int millis) {
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    public int getCurrentItem() {
        return currentItem == NO_POSITION ? 0 : currentItem;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransform();
        updateCurrent();
    }

    private void applyTransform() {
        if (transformer == null) return;
        boolean horizontal = layout.getOrientation() == LinearLayoutManager.HORIZONTAL;
        float center = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            float childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            transformer.transformItem(child, size == 0 ? 0 : (childCenter - center) / size);
        }
    }

    @SuppressWarnings("unchecked")
    private void updateCurrent() {
        View snapped = snapHelper.findSnapView(layout);
        if (snapped == null) return;
        int position = getChildAdapterPosition(snapped);
        if (position == NO_POSITION || position == currentItem) return;
        currentItem = position;
        ViewHolder holder = getChildViewHolder(snapped);
        for (OnItemChangedListener l : new ArrayList<>(listeners)) l.onCurrentItemChanged(holder, position);
    }
}
