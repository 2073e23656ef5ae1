// Stand-in for ArcLayout's Arc: where the arc's centre sits and which angles it spans.
package com.ogaclejapan.arclayout;

public enum Arc {
    BOTTOM(180, 180);

    final int startAngle;
    final int sweepAngle;

    Arc(int startAngle, int sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }
}
