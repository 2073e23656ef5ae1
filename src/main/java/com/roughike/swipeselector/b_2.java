package com.roughike.swipeselector;

/**
 * Callback that receives a {@code SwipeItem} item.
 */
public interface b_2 {
    /**
     * A single method, so a lambda can implement it.
     */
    void a(SwipeItem selectedItem);
}
