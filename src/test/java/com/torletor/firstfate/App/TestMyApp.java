package com.torletor.firstfate.App;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (Robolectric picks a Test-named subclass of the application). The
 * Facebook SDK's install report binds the Google advertising-id service and waits for it with no
 * time limit; no such service exists here, so the bind is refused, as on a device without Play
 * services, instead of leaving one AsyncTask thread blocked for every test.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
