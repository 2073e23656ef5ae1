/*
 * Lets Glide use the app's own module: options go through MyAppGlideModule, and every
 * RequestManager Glide creates is a GlideRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.torletor.firstfate.App.GlideRequestManager;
import com.torletor.firstfate.App.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The module Glide looks up by this name: it applies MyAppGlideModule and makes the app's
 * GlideRequestManager, as Glide's annotation processor would generate.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False means Glide does not load modules listed in the manifest.
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No library module classes are excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide calls this factory for each new RequestManager; it passes all four arguments
        // through to GlideRequestManager.
        return new RequestManagerRetriever.RequestManagerFactory() {
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
