// Stand-in for the debug logger the event screens call: writes to the Android log.
package common.extras.app.android.logging;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
