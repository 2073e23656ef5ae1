package com.torletor.firstfate.App;

import android.content.Context;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.j_2;
import com.bumptech.glide.r.h_2;
import com.torletor.firstfate.R;

public final class MyAppGlideModule extends com.bumptech.glide.p.a_2 {

    /**
     * blank_pic is passed to both d0 and j, so both slots use the same drawable.
     */
    @Override
    public void b(Context context, f_2 builder) {
        h_2 requestOptions = new h_2()
                .p(com.bumptech.glide.load.b_2.PREFER_ARGB_8888)
                .h(j_2.a).d0(R.drawable.blank_pic).j(R.drawable.blank_pic);
        // set default options (will be used for all Glide requests)
        builder.b(requestOptions);
    }

}
