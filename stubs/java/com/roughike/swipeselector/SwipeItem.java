// Stand-in for SwipeSelector's SwipeItem: one choice (value, title, description).
package com.roughike.swipeselector;

public class SwipeItem {
    /**
     * The library types value as Object, not String.
     */
    private final String value;
    private final String title;
    private final String description;

    public SwipeItem(String value, String title, String description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
