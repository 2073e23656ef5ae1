/*
 * Extends Glide's RequestManager so that the builders it hands out are GlideRequestBuilder
 * instances and the default options it stores are GlideRequestOptions. as is the factory for
 * builders; asBitmap, asDrawable, asGif and the load methods reach the superclass and cast its
 * result to the subtype. GlideHelper.with casts to this class, so Glide has to create request
 * managers of this type for those casts to succeed.
 */
package com.torletor.firstfate.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide,
                                      Lifecycle lifecycle,
                                      RequestManagerTreeNode treeNode,
                                      Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder made through as is a GlideRequestBuilder. The casts in asBitmap, asDrawable,
     * asGif, load(Uri), loadResourceId and load(String) succeed only for builders created this way.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGif() {
        return (GlideRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * Named loadResourceId rather than overriding load(Integer); it still calls
     * RequestManager.load(Integer) and narrows the builder to Drawable.
     */
    public GlideRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toApply) {
        // Options that are not already GlideRequestOptions are copied onto a fresh
        // GlideRequestOptions before being stored, so the stored options have that type; a plain
        // RequestOptions set to centerCrop becomes a GlideRequestOptions set to centerCrop.
        if (!(toApply instanceof GlideRequestOptions)) {
            toApply = new GlideRequestOptions().apply(toApply);
        }
        super.setRequestOptions(toApply);
    }

}
