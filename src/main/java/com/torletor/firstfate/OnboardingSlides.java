package com.torletor.firstfate;

import android.content.Context;

import com.soldetia.onboarding.e_2;

public class OnboardingSlides  {

    /**
     * Builds a new e_2 on every call from the title, the white and myblue colors and
     * FROM_MASTER_VIEW.
     */
    public static e_2 createSlide(Context context, String title) {
        e_2 toolTip = new e_2();

        toolTip.q(title);
        toolTip.r(context.getResources().getColor(R.color.white));
        toolTip.m(context.getResources().getColor(R.color.myblue));
        toolTip.l(e_2.a_2.FROM_MASTER_VIEW);


        toolTip.o();

        return toolTip;
    }

}
