// Stand-in for android-PageFlip's OnPageFlipListener.
package com.eschao.android.widget.pageflip;

public interface OnPageFlipListener {
    boolean canFlipForward();

    boolean canFlipBackward();
}
