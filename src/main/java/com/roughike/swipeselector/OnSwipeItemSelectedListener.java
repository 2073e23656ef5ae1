package com.roughike.swipeselector;

/**
 * Callback that receives a {@code SwipeItem} item.
 */
public interface OnSwipeItemSelectedListener {
    /**
     * A single method, so a lambda can implement it.
     */
    void onItemSelected(SwipeItem selectedItem);
}
