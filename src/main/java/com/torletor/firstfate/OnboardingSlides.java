package com.torletor.firstfate;

import android.content.Context;

import com.soldetia.onboarding.ToolTip;

public class OnboardingSlides  {

    /**
     * Builds a new ToolTip on every call from the title, the white and myblue colors and
     * FROM_MASTER_VIEW.
     */
    public static ToolTip createSlide(Context context, String title) {
        ToolTip toolTip = new ToolTip();

        toolTip.q(title);
        toolTip.r(context.getResources().getColor(R.color.white));
        toolTip.m(context.getResources().getColor(R.color.myblue));
        toolTip.l(ToolTip.AnimationType.FROM_MASTER_VIEW);


        toolTip.o();

        return toolTip;
    }

}
