package com.torletor.firstfate.App;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under Robolectric (found by its name): as on a device without Google's
 * advertising-id service, binding to that service fails at once, so the Facebook SDK's start-up
 * task does not wait for it forever on a shared background thread.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
