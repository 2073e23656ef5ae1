/*
 * Shows DrawerItems in a RecyclerView, and each item builds and binds its own view. A tap finds
 * the holder's current position and goes through setSelected. setSelected leaves only that entry
 * checked, redraws every row and notifies the listener.
 */
package com.torletor.firstfate.talent.menu;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The talent drawer menu; a tap on a selectable entry checks it and reports its position.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DrawerItem> items;
    private OnMenuItemSelectedListener listener;

    public interface OnMenuItemSelectedListener {
        void onItemSelected(int position);
    }

    public MenuAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    public void setListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Checks the entry at position, unchecks the others and reports it to the listener. */
    public void setSelected(int position) {
        // Taps on non-selectable entries, such as dividers, change nothing and are not reported.
        if (!items.get(position).isSelectable()) return;
        for (DrawerItem item : items) item.setChecked(false);
        items.get(position).setChecked(true);
        // A full refresh, so every row rebinds with its new checked state.
        notifyDataSetChanged();
        if (listener != null) listener.onItemSelected(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder can ask the item at that
        // position for its view, and a row is only reused for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(items.get(viewType).createView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read at tap time, since it can differ from the one bound.
                // NO_POSITION means the row no longer has a place in the adapter.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) setSelected(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
