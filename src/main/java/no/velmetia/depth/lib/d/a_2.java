package no.velmetia.depth.lib.d;

import android.os.SystemClock;

public class a_2 {
    private static long a;

    // Seconds since the previous call, capped at 0.021; 0 on the first call.
    public static float a() {
        long currentTime = SystemClock.uptimeMillis();
        float delta = a > 0 ? (currentTime - a) / 1000f : 0;
        a = currentTime;
        // Example: a 500 ms gap gives 0.5 s, which is returned as 0.021.
        return Math.min(0.021f, delta);
    }
}
