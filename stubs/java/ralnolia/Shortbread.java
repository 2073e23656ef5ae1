// Stand-in for the Shortbread shortcut library: publishes the generated shortcuts and runs their methods.
package ralnolia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;

import java.util.List;

public final class Shortbread {

    /** Loads the generated class by name, as the library does, so the app links without it. */
    @SuppressWarnings("unchecked")
    public static void create(Context context) {
        try {
            Class<?> generated = Class.forName("ralnolia.RalnoliaGenerated");
            List<List<ShortcutInfo>> shortcuts = (List<List<ShortcutInfo>>) generated
                    .getMethod("createShortcuts", Context.class).invoke(null, context);
            context.getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts.get(0));
            final java.lang.reflect.Method call = generated.getMethod("callMethodShortcut", Activity.class);
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle state) {
                    try { call.invoke(null, activity); } catch (Exception ignored) { }
                }
                public void onActivityStarted(Activity activity) { }
                public void onActivityResumed(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivityStopped(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
        } catch (ReflectiveOperationException e) {
            // No generated shortcuts in this build.
        }
    }
}
