// Stand-in for the cyvevex utils' DisplayUtils: dp to pixels.
package com.cyvevex.utils;

import android.content.Context;

public final class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
