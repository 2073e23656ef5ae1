package com.torletor.firstfate.App;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torletor.firstfate.R;

@com.bumptech.glide.annotation.GlideModule
public final class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * blank_pic is passed to both placeholder and error, so both slots use the same drawable.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        RequestOptions requestOptions = new RequestOptions()
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.blank_pic).error(R.drawable.blank_pic);
        // set default options (will be used for all Glide requests)
        builder.setDefaultRequestOptions(requestOptions);
    }

}
