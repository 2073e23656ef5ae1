package com.torletor.firstfate.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.r.g_2;

/**
 * Typed request builder used by GlideRequestManager. Every override only narrows the return type
 * to GlideRequestBuilder, so chained calls keep this class without casts at the call site.
 */
public class GlideRequestBuilder<TranscodeType> extends j_2<TranscodeType> implements Cloneable
{

    /**
     * Package-private, so builders are created only inside this package, as GlideRequestManager.d
     * does.
     */
    GlideRequestBuilder(e_2 glide,
                                  k_2 requestManager,
                                  Class<TranscodeType> transcodeClass,
                                  Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * w0, U0, V0, M0, O0 and P0 call the superclass and return this. Their result is therefore
     * always this same builder, whatever the superclass returns.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> w0(g_2<TranscodeType> listener) {
        super.w0(listener);
        return this;
    }

    /**
     * The other overrides cast the superclass result. A result of any other class throws
     * ClassCastException where the chained call is made.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.r.a_2<?> options) {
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
    public GlideRequestBuilder<TranscodeType> h(com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(com.bumptech.glide.load.n.c.j_2 strategy) {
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
    public GlideRequestBuilder<TranscodeType> p(com.bumptech.glide.load.b_2 decodeFormat) {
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
    public GlideRequestBuilder<TranscodeType> f0(i_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> n0(com.bumptech.glide.load.g_2<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> o0(f_2 transformation) {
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
    public GlideRequestBuilder<TranscodeType> r0(com.bumptech.glide.load.k_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.r0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V0(l_2<?, ? super TranscodeType> transitionOptions) {
        super.V0(transitionOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> v0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.v0(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L0(g_2<TranscodeType> listener) {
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
