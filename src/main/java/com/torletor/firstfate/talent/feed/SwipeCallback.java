/*
 * Drives swipes on TalentWorkAdapter rows for ItemTouchHelper: the row's card is what moves, while
 * one of two background views under it is shown and stretched for the swipe direction. A finished
 * swipe goes to the SwipeListener with its direction and adapter position. Every holder received
 * is cast to TalentWorkAdapter.WorkViewHolder, so the callback only suits lists built from that
 * adapter.
 */
package com.torletor.firstfate.talent.feed;

import android.graphics.Canvas;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private SwipeListener listener;


    public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    // Shows the background matching the swipe direction and stretches it to the swiped distance
    private static void updateSwipeViews(RecyclerView.ViewHolder viewHolder, float dX, int actionState) {
        View backgroundView = ((TalentWorkAdapter.WorkViewHolder) viewHolder).backgroundView;
        View backgroundYesView = ((TalentWorkAdapter.WorkViewHolder) viewHolder).backgroundYesView;
        if (
                actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // A right swipe has positive dX and puts backgroundYesView's right edge at dX. A left
            // swipe has negative dX, so the edge is width minus dX, e.g. 1000 - (-200) = 1200.
            if (dX > 0) {
                backgroundView.setVisibility(View.GONE);
                backgroundYesView.setVisibility(View.VISIBLE);
                backgroundYesView.setRight((int) dX);
            } else {
                backgroundView.setVisibility(View.VISIBLE);
                backgroundYesView.setVisibility(View.GONE);
                backgroundView.setRight(viewHolder.itemView.getWidth() - (int) dX);
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every drag move; nothing is reordered here.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final CardView cardView = ((TalentWorkAdapter.WorkViewHolder) viewHolder).cardView;

            // Only the card, not the whole row, gets the default selected treatment.
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(cardView);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe ends, after any earlier changes to the adapter.
        listener.onSwipe(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final CardView cardView = ((TalentWorkAdapter.WorkViewHolder) viewHolder).cardView;
        updateSwipeViews(viewHolder, dX, actionState);
        // Moves only the card by dX, so the background stays in place and shows through.
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(canvas, recyclerView, cardView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final CardView cardView = ((TalentWorkAdapter.WorkViewHolder) viewHolder).cardView;
        updateSwipeViews(viewHolder, dX, actionState);
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(canvas, recyclerView, cardView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final CardView foregroundView = ((TalentWorkAdapter.WorkViewHolder) viewHolder).cardView;
        // Resets the card after the swipe or its cancellation so a recycled row starts unshifted.
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);
    }

    public interface SwipeListener {
        void onSwipe(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int direction) {

        return super.convertToAbsoluteDirection(flags, direction);
    }


}
