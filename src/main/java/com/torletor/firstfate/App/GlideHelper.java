/*
 * Hands callers Glide request managers typed as GlideRequestManager; each cast succeeds only when
 * Glide returns that subclass for the given context.
 */
package com.torletor.firstfate.App;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper
{

    static public GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    static public GlideRequestManager with(androidx.fragment.app.FragmentActivity fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

}
