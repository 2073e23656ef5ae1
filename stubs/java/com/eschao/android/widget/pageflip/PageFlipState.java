// Stand-in for android-PageFlip's PageFlipState.
package com.eschao.android.widget.pageflip;

public enum PageFlipState { BEGIN_FLIP, FORWARD_FLIP, BACKWARD_FLIP, RESTORE_FLIP, END_WITH_FORWARD, END_WITH_BACKWARD, END_WITH_RESTORE }
