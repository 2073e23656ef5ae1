package com.torletor.firstfate.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager whose builders are GlideRequestBuilder instances.
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide,
                                      Lifecycle lifecycle,
                                      RequestManagerTreeNode treeNode,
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
    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> o() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.o();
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
    protected void y(com.bumptech.glide.request.RequestOptions toApply) {
        if (!(toApply instanceof GlideRequestOptions)) {
            toApply = new GlideRequestOptions().a(toApply);
        }
        super.y(toApply);
    }

}
