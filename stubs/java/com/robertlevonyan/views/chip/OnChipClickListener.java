// Stand-in for MaterialChipView's OnChipClickListener.
package com.robertlevonyan.views.chip;

import android.view.View;

public interface OnChipClickListener {
    void onChipClick(View v);
}
