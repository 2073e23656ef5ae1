package com.torletor.firstfate.App;

import android.content.Context;

import com.bumptech.glide.e_2;

public final class GlideHelper
{

    /**
     * The cast throws ClassCastException unless the returned manager is a GlideRequestManager.
     */
    static public GlideRequestManager with(Context context) {
        return (GlideRequestManager) e_2.t(context);
    }

    static public GlideRequestManager with(androidx.fragment.app.e_2 fragment) {
        return (GlideRequestManager) e_2.u(fragment);
    }

}
