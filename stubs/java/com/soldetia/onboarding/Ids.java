// Stand-in for the onboarding library's view ids, as TooltipView names them.
package com.soldetia.onboarding;

import com.torletor.firstfate.R;

final class Ids {
    static final int tooltip_pointer_up = R.id.tooltip_pointer_up;
    static final int tooltip_topframe = R.id.tooltip_topframe;
    static final int tooltip_contentholder = R.id.tooltip_contentholder;
    static final int tooltip_contenttv = R.id.tooltip_contenttv;
    static final int tooltip_bottomframe = R.id.tooltip_bottomframe;
    static final int tooltip_pointer_down = R.id.tooltip_pointer_down;
    static final int tooltip_shadow = R.id.tooltip_shadow;
}
