// Stand-in for Spotlight's OnTargetStateChangedListener.
package com.takusemba.spotlight;

import com.takusemba.spotlight.target.Target;

public interface OnTargetStateChangedListener<T extends Target> {
    void onStarted(T target);

    void onEnded(T target);
}
