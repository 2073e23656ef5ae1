package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class c_2 implements DiscreteScrollItemTransformer {

    private b_2 a;
    private b_2 b;
    // c: scale at the edges, d: extra scale added towards the center
    private float c;
    private float d;

    public c_2() {
        a = b_2.b_3.CENTER.create();
        b = b_2.c_2.CENTER.create();
        c = 0.8f;
        d = 0.2f;
    }

    @Override
    public void transformItem(View view, float position) {
        a.a(view);
        b.a(view);
        // Defaults give 1.0 at position 0 and 0.8 at ±1. Beyond ±1 the scale drops below c, for
        // example 0.6 at 2.
        float scale = c + d * (1 - Math.abs(position));
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class a_2 {

        private c_2 a = new c_2();
        // maximum scale
        private float b = 1f;

        public a_2 b(float minScale) {
            a.c = minScale;
            return this;
        }

        public c_2 a() {
            // d is derived so that the center reaches b. Minimum 0.5 gives d 0.5. Without a(), b()
            // leaves d at 0.2.
            a.d = b - a.c;
            return a;
        }
    }
}
