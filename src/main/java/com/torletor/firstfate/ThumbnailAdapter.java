/*
 * Binds a list of filter thumbnails into a RecyclerView, one image and filter name per row, and
 * reports a tapped image's filter to the listener. The selected row is tracked by selectedPosition
 * alone: a click stores the row's position and rebinds every row. Each bind then colors the name
 * label as selected or normal by comparing its position with selectedPosition.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    /**
     * Starts at 0, so the first row's label shows as selected before any click.
     */
    private int selectedPosition = 0;

    private OnFilterSelectedListener listener;

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to this list appear at the next rebind and in
     * getItemCount.
     */
    private List<ThumbnailItem> thumbnails;

    public ThumbnailAdapter(Context context,
                            List<ThumbnailItem> thumbnails,
                            OnFilterSelectedListener listener) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.listener = listener;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumbnail_list_item, parent, false);

        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder viewHolder, final int position) {
        final ThumbnailItem thumbnailItem = thumbnails.get(position);

        viewHolder.thumbnailImage.setImageBitmap(thumbnailItem.image);
        viewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears of the filter before the highlight moves; a null listener
                // makes this click throw.
                listener.onFilterSelected(thumbnailItem.filter);
                // position is the one at bind time; if the list changes without a rebind, a click
                // selects a stale index.
                selectedPosition = position;
                // Rebinds every row so both the previously and newly selected labels change color.
                notifyDataSetChanged();
            }
        });
        viewHolder.nameLabel.setText(thumbnailItem.filterName);
        viewHolder.nameLabel.setTextColor(selectedPosition == position? ContextCompat.getColor(this.context, R.color.filter_label_selected): ContextCompat.getColor(this.context, R.color.filter_label_normal));
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }

    /**
     * Looks up the label and image once per inflated row, so binding only sets their contents.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        TextView nameLabel;
        ImageView thumbnailImage;

        public ThumbnailViewHolder(View v) {
            super(v);
            nameLabel = (TextView) v.findViewById(R.id.filter_name);
            thumbnailImage = (ImageView) v.findViewById(R.id.thumbnail);
        }
    }
}
