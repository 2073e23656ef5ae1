package no.velmetia.depth.lib.tween;

import android.os.SystemClock;

public class FrameRateCounter {
    private static long lastTime;

    // Seconds since the previous call, capped at 0.021; 0 on the first call.
    public static float timeStep() {
        long currentTime = SystemClock.uptimeMillis();
        float delta = lastTime > 0 ? (currentTime - lastTime) / 1000f : 0;
        lastTime = currentTime;
        // Example: a 500 ms gap gives 0.5 s, which is returned as 0.021.
        return Math.min(0.021f, delta);
    }
}
