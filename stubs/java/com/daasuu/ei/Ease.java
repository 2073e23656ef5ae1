// Stand-in for EasingInterpolator's Ease: the easing curves ShineButton uses.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
