// Stand-in for the cyvevex utils' AnimationHelper: starts an activity with enter/exit animations.
package com.cyvevex.utils;

import android.app.Activity;
import android.content.Intent;

public final class AnimationHelper {
    public static void startAnimatedActivity(Activity activity, int enterAnim, int exitAnim, boolean finishCurrent, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finishCurrent) activity.finish();
    }
}
