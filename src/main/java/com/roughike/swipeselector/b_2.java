package com.roughike.swipeselector;

/**
 * Callback that receives a {@code j_2} item.
 */
public interface b_2 {
    /**
     * A single method, so a lambda can implement it.
     */
    void a(j_2 selectedItem);
}
