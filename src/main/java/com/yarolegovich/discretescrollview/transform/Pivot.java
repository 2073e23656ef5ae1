package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    // axis: 0 places the pivot on the X axis, 1 on the Y axis
    // pivotPoint: -1 centers the pivot, -2 puts it at the far edge, any other value is an offset
    // in pixels
    private int axis;
    private int pivotPoint;

    public Pivot(int axis, int pivotPoint) {
        this.axis = axis;
        this.pivotPoint = pivotPoint;
    }

    /**
     * Applies the stored pivot to the view. Only -1 and -2 are special, so an offset of -1 or -2
     * pixels cannot be expressed. With width 200, -1 gives pivot 100 and -2 gives 200. An axis
     * other than 0 or 1 changes nothing.
     */
    public void setOn(View view) {
        if (axis == 0) {
            view.setPivotX(pivotPoint == -2 ?
                    view.getWidth() : (pivotPoint == -1 ? view.getWidth() * 0.5f : pivotPoint));
        } else if (axis == 1) {
            view.setPivotY(pivotPoint == -2 ?
                    view.getHeight() : (pivotPoint == -1 ? view.getHeight() * 0.5f : pivotPoint));
        }
    }

    /**
     * Factories for X-axis pivots. Y does the same for the Y axis.
     */
    public enum X {
        LEFT {
            @Override
            public Pivot create() {
                return new Pivot(0, 0);
            }
        },
        CENTER {
            @Override
            public Pivot create() {
                return new Pivot(0, -1);
            }
        },
        RIGHT {
            @Override
            public Pivot create() {
                return new Pivot(0, -2);
            }
        };

        public abstract Pivot create();
    }

    public enum Y {
        TOP {
            @Override
            public Pivot create() {
                return new Pivot(1, 0);
            }
        },
        CENTER {
            @Override
            public Pivot create() {
                return new Pivot(1, -1);
            }
        },
        BOTTOM {
            @Override
            public Pivot create() {
                return new Pivot(1, -2);
            }
        };

        public abstract Pivot create();
    }
}
