package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class b_2 {

    // a: 0 places the pivot on the X axis, 1 on the Y axis
    // b: -1 centers the pivot, -2 puts it at the far edge, any other value is an offset in pixels
    private int a;
    private int b;

    public b_2(int axis, int value) {
        this.a = axis;
        this.b = value;
    }

    /**
     * Applies the stored pivot to the view. Only -1 and -2 are special, so an offset of -1 or -2
     * pixels cannot be expressed. With width 200, -1 gives pivot 100 and -2 gives 200. An axis
     * other than 0 or 1 changes nothing.
     */
    public void a(View view) {
        if (a == 0) {
            view.setPivotX(b == -2 ?
                    view.getWidth() : (b == -1 ? view.getWidth() * 0.5f : b));
        } else if (a == 1) {
            view.setPivotY(b == -2 ?
                    view.getHeight() : (b == -1 ? view.getHeight() * 0.5f : b));
        }
    }

    /**
     * Factories for X-axis pivots. c_2 does the same for the Y axis.
     */
    public enum b_3 {
        LEFT {
            @Override
            public b_2 create() {
                return new b_2(0, 0);
            }
        },
        CENTER {
            @Override
            public b_2 create() {
                return new b_2(0, -1);
            }
        },
        RIGHT {
            @Override
            public b_2 create() {
                return new b_2(0, -2);
            }
        };

        public abstract b_2 create();
    }

    public enum c_2 {
        TOP {
            @Override
            public b_2 create() {
                return new b_2(1, 0);
            }
        },
        CENTER {
            @Override
            public b_2 create() {
                return new b_2(1, -1);
            }
        },
        BOTTOM {
            @Override
            public b_2 create() {
                return new b_2(1, -2);
            }
        };

        public abstract b_2 create();
    }
}
