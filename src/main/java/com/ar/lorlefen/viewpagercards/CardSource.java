/*
 * Lets CardPageListener read the page count, the live card views and the base elevation.
 */
package com.ar.lorlefen.viewpagercards;

import androidx.cardview.widget.CardView;

public interface CardSource {
    int getCount();
    CardView getCardView(int position);
    float getCardElevation();
}
