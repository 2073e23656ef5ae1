// Stand-in for MaterialChipView's OnCloseClickListener.
package com.robertlevonyan.views.chip;

import android.view.View;

public interface OnCloseClickListener {
    void onCloseClick(View v);
}
