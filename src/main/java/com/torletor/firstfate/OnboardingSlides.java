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

        toolTip.withText(title);
        toolTip.withTextColor(context.getResources().getColor(R.color.white));
        toolTip.withColor(context.getResources().getColor(R.color.myblue));
        toolTip.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);


        toolTip.withShadow();

        return toolTip;
    }

}
