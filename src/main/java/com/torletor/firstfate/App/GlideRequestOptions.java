package com.torletor.firstfate.App;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose overrides only narrow the return type, so chained calls stay typed as
 * GlideRequestOptions. Each cast succeeds only when the superclass call returns a
 * GlideRequestOptions; otherwise ClassCastException is thrown at the call.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideRequestOptions a(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    /**
     * This cast holds only if the superclass clone keeps the runtime class of this object.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions g(Class<?> resourceClass) {
        return (GlideRequestOptions) super.g(resourceClass);
    }

    @Override
    public GlideRequestOptions h(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.h(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions i(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.i(strategy);
    }

    @Override
    public GlideRequestOptions j(int resourceId) {
        return (GlideRequestOptions) super.j(resourceId);
    }

    @Override
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @Override
    public GlideRequestOptions p(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.p(decodeFormat);
    }

    /**
     * Unlike the others, W returns this instead of casting the superclass result, so it cannot
     * fail with ClassCastException.
     */
    @Override
    public GlideRequestOptions W() {
        super.W();
        return this;
    }

    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @Override
    public GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public GlideRequestOptions c0(int width, int height) {
        return (GlideRequestOptions) super.c0(width, height);
    }

    @Override
    public GlideRequestOptions d0(int resourceId) {
        return (GlideRequestOptions) super.d0(resourceId);
    }

    @Override
    public GlideRequestOptions f0(Priority priority) {
        return (GlideRequestOptions) super.f0(priority);
    }

    @Override
    public <Y> GlideRequestOptions n0(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.n0(option, value);
    }

    @Override
    public GlideRequestOptions o0(Key transformation) {
        return (GlideRequestOptions) super.o0(transformation);
    }

    @Override
    public GlideRequestOptions p0(float sizeMultiplier) {
        return (GlideRequestOptions) super.p0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions q0(boolean skip) {
        return (GlideRequestOptions) super.q0(skip);
    }

    @Override
    public GlideRequestOptions r0(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.r0(transformation);
    }

    @Override
    public GlideRequestOptions v0(boolean flag) {
        return (GlideRequestOptions) super.v0(flag);
    }

}
