// Stand-in for Ramotion expanding-collection's ECCardData: what one card shows (with the fork's image URLs).
package com.ramotion.expandingcollection;

import java.util.List;

public interface ECCardData<T> {
    Integer getMainBackgroundResource();

    String getContentUrl();

    String getImageUrl();

    Integer getHeadBackgroundResource();

    List<T> getListItems();
}
