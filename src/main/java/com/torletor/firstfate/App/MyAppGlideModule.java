package com.torletor.firstfate.App;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torletor.firstfate.R;

public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * blank_pic is passed to both d0 and j, so both slots use the same drawable.
     */
    @Override
    public void b(Context context, GlideBuilder builder) {
        RequestOptions requestOptions = new RequestOptions()
                .p(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .h(DiskCacheStrategy.a).d0(R.drawable.blank_pic).j(R.drawable.blank_pic);
        // set default options (will be used for all Glide requests)
        builder.b(requestOptions);
    }

}
