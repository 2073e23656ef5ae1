// Stand-in for the onboarding library's dimension resources, as TooltipView names them.
package com.soldetia.onboarding;

import com.torletor.firstfate.R;

final class Dimens {
    static final int tooltip_point_offset = R.dimen.tooltip_point_offset;
}
