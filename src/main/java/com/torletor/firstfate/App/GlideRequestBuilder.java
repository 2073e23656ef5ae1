package com.torletor.firstfate.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestListener;

/**
 * Typed request builder used by GlideRequestManager. Every override only narrows the return type
 * to GlideRequestBuilder, so chained calls keep this class without casts at the call site.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{

    /**
     * Package-private, so builders are created only inside this package, as GlideRequestManager.d
     * does.
     */
    GlideRequestBuilder(Glide glide,
                                  RequestManager requestManager,
                                  Class<TranscodeType> transcodeClass,
                                  Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * w0, U0, V0, M0, O0 and P0 call the superclass and return this. Their result is therefore
     * always this same builder, whatever the superclass returns.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> w0(RequestListener<TranscodeType> listener) {
        super.w0(listener);
        return this;
    }

    /**
     * The other overrides cast the superclass result. A result of any other class throws
     * ClassCastException where the chained call is made.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    /**
     * clone casts as well, so the copy must keep this runtime class.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.g(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.i(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.j(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k() {
        return (GlideRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> p(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (GlideRequestBuilder<TranscodeType>) super.p(decodeFormat);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> X() {
        return (GlideRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Y() {
        return (GlideRequestBuilder<TranscodeType>) super.Y();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Z() {
        return (GlideRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c0(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> d0(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> n0(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o0(Key transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.o0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> p0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.p0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> q0(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(skip);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> U0(float sizeMultiplier) {
        super.U0(sizeMultiplier);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> r0(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.r0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V0(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.V0(transitionOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> v0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.v0(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L0(RequestListener<TranscodeType> listener) {
        // L0 casts rather than returning this. Chaining after it works only if the superclass
        // hands back a GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.L0(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> M0(Uri uri) {
        super.M0(uri);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> N0(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.N0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> O0(Object object) {
        super.O0(object);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> P0(String string) {
        super.P0(string);
        return this;
    }
}
