package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private Pivot pivotX;
    private Pivot pivotY;
    // minScale: scale at the edges, maxMinDiff: extra scale added towards the center
    private float minScale;
    private float maxMinDiff;

    public ScaleTransformer() {
        pivotX = Pivot.X.CENTER.create();
        pivotY = Pivot.Y.CENTER.create();
        minScale = 0.8f;
        maxMinDiff = 0.2f;
    }

    @Override
    public void transformItem(View view, float position) {
        pivotX.setOn(view);
        pivotY.setOn(view);
        // Defaults give 1.0 at position 0 and 0.8 at ±1. Beyond ±1 the scale drops below minScale, for
        // example 0.6 at 2.
        float scale = minScale + maxMinDiff * (1 - Math.abs(position));
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class Builder {

        private ScaleTransformer transformer = new ScaleTransformer();
        // maximum scale
        private float maxScale = 1f;

        public Builder setMinScale(float minScale) {
            transformer.minScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            // maxMinDiff is derived so that the center reaches maxScale. Minimum 0.5 gives maxMinDiff
            // 0.5. Without build(), setMinScale() leaves maxMinDiff at 0.2.
            transformer.maxMinDiff = maxScale - transformer.minScale;
            return transformer;
        }
    }
}
