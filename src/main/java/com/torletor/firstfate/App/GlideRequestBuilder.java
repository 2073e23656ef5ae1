/*
 * Narrows Glide's request builder so that each chained option call returns GlideRequestBuilder,
 * which lets a chain such as load, centerCrop, override keep the subtype to the end. Most
 * overrides pass the call to RequestBuilder and cast its result; the few named below return this
 * instead. Builders come from GlideRequestManager.as, and the manager's own casts depend on them
 * being of this type. Generic type arguments are not checked at run time, so these casts can fail
 * only on the class, never on TranscodeType.
 */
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
 * TranscodeType is the class of resource the finished request delivers, fixed by the Class passed
 * to the constructor.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{

    /**
     * Package-private, so builders are created only inside this package, as GlideRequestManager.as
     * does.
     */
    GlideRequestBuilder(Glide glide,
                                  RequestManager requestManager,
                                  Class<TranscodeType> transcodeClass,
                                  Context context) {
        // All four arguments go straight to RequestBuilder; GlideRequestManager.as passes its own
        // glide and context fields and itself as the manager.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * addListener, thumbnail, transition and load(Uri), load(Object) and load(String) call the
     * superclass and return this. Their result is therefore always this same builder, whatever
     * the superclass returns.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // apply merges the given options into this builder's own; the cast holds only while
        // RequestBuilder returns a GlideRequestBuilder, such as this one.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy comes from the superclass; the cast relies on it keeping the runtime class, as
        // Object.clone does, so a clone of a GlideRequestBuilder is again one.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> format(com.bumptech.glide.load.DecodeFormat decodeFormat) {
        return (GlideRequestBuilder<TranscodeType>) super.format(decodeFormat);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are the target size in pixels, passed on unchanged, for example 200 by
        // 200.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        // Y ties the value's type to the option's type, so a mismatched option and value do not
        // compile.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // The factor scales the target size: 0.5 on a 400 by 300 target asks for 200 by 150.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Requests a smaller preview load alongside the full one, at the given fraction of the
        // full size.
        super.thumbnail(sizeMultiplier);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // listener casts rather than returning this. Chaining after it works only if the superclass
        // hands back a GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Unlike the other load overloads, load(Integer) casts the superclass result instead of
        // returning this.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object object) {
        super.load(object);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }
}
