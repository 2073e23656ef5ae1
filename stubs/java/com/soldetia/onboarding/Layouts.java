// Stand-in for the onboarding library's layout resources, as TooltipView names them.
package com.soldetia.onboarding;

import com.torletor.firstfate.R;

final class Layouts {
    static final int tooltiper = R.layout.tooltiper;
}
