package com.torletor.firstfate.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.e_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.o.h_2;
import com.bumptech.glide.o.m_2;

/**
 * Request manager whose builders are GlideRequestBuilder instances.
 */
public class GlideRequestManager extends k_2 {

    public GlideRequestManager(e_2 glide,
                                      h_2 lifecycle,
                                      m_2 treeNode,
                                      Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder made through d is a GlideRequestBuilder. The casts in h, n, o, t,
     * loadResourceId and v succeed only for builders created this way.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> d(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> h() {
        return (GlideRequestBuilder<Bitmap>) super.h();
    }

    @Override
    public GlideRequestBuilder<Drawable> n() {
        return (GlideRequestBuilder<Drawable>) super.n();
    }

    @Override
    public GlideRequestBuilder<com.bumptech.glide.load.n.g.c_2> o() {
        return (GlideRequestBuilder<com.bumptech.glide.load.n.g.c_2>) super.o();
    }

    @Override
    public GlideRequestBuilder<Drawable> t(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.t(uri);
    }

    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.u(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> v(String string) {
        return (GlideRequestBuilder<Drawable>) super.v(string);
    }

    /**
     * Wraps any other options type in a new GlideRequestOptions, so the options applied here
     * always have that class.
     */
    @Override
    protected void y(com.bumptech.glide.r.h_2 toApply) {
        if (!(toApply instanceof GlideRequestOptions)) {
            toApply = new GlideRequestOptions().a(toApply);
        }
        super.y(toApply);
    }

}
