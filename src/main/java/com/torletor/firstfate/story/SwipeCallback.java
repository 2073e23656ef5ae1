/*
 * Lets story cards in a RecyclerView be swiped, reporting each swipe to a SwipeListener along with
 * the item's adapter position. Every holder is cast to StoryAdapter.StoryViewHolder, and only its
 * cardView is handed to ItemTouchHelper's default UI helper. While swiping, applySwipeOffset shows
 * one of two backgrounds behind the card and stretches it to the swipe distance, on both drawing
 * passes.
 */
package com.torletor.firstfate.story;

import android.graphics.Canvas;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {
    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int adapterPosition);
    }

    /**
     * Called on every swipe without a null check, so the constructor needs a non-null listener.
     */
    private SwipeListener listener;

    public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returns true for every pair of holders and never changes the adapter.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time; RecyclerView returns NO_POSITION when the holder is
        // no longer bound.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // This can receive a null holder, which is guarded here; clearView, onChildDraw and
        // onChildDrawOver assume a non-null holder.
        if (viewHolder != null) {
            StoryAdapter.StoryViewHolder swipeViewHolder = (StoryAdapter.StoryViewHolder) viewHolder;
            CardView view = swipeViewHolder.cardView;
            // Only the card view is handed to the default UI helper, so the backgrounds behind it stay in
            // place and are revealed as the card moves.
            androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(view);
        }
    }

    @Override
    public int convertToAbsoluteDirection(int dragDirs, int swipeDirs) {
        // Adds nothing; direction handling is the superclass's.
        return super.convertToAbsoluteDirection(dragDirs, swipeDirs);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets only the card view, so any background offsets stay until the next swipe redraws
        // them.
        StoryAdapter.StoryViewHolder swipeViewHolder = (StoryAdapter.StoryViewHolder) viewHolder;
        CardView view = swipeViewHolder.cardView;
        androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().clearView(view);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        StoryAdapter.StoryViewHolder swipeViewHolder = (StoryAdapter.StoryViewHolder) viewHolder;
        CardView view = swipeViewHolder.cardView;
        // onChildDraw and onChildDrawOver both apply the same offset before delegating, so the
        // backgrounds are updated in both drawing passes.
        applySwipeOffset(viewHolder, dX, actionState);
        androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Runs only in the swipe state, so drag moves leave both backgrounds untouched.
     */
    private static void applySwipeOffset(RecyclerView.ViewHolder viewHolder, float dX, int actionState) {
        StoryAdapter.StoryViewHolder swipeViewHolder = (StoryAdapter.StoryViewHolder) viewHolder;
        View viewBackgroundNo = swipeViewHolder.viewBackground;
        View viewBackgroundYes = swipeViewHolder.viewBackgroundYes;
        if (actionState == androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_SWIPE) {
            // A right swipe of 150 shows the yes background, sized so its right edge is at x=150.
            if (dX > 0) {
                viewBackgroundNo.setVisibility(View.GONE);
                viewBackgroundYes.setVisibility(View.VISIBLE);
                viewBackgroundYes.setRight((int) dX);
            } else {
                viewBackgroundNo.setVisibility(View.VISIBLE);
                viewBackgroundYes.setVisibility(View.GONE);
                // A left swipe of -150 on a 1080-pixel item moves the no background's left edge to
                // 930.
                viewBackgroundNo.setLeft(viewHolder.itemView.getWidth() + (int) dX);
            }
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        StoryAdapter.StoryViewHolder swipeViewHolder = (StoryAdapter.StoryViewHolder) viewHolder;
        CardView view = swipeViewHolder.cardView;
        // Same offset as onChildDraw, so both passes agree on the backgrounds' bounds.
        applySwipeOffset(viewHolder, dX, actionState);
        androidx.recyclerview.widget.ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
    }
}
