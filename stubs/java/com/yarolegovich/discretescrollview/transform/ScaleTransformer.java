// Stand-in for DiscreteScrollView's ScaleTransformer: full size in the centre, minScale one item away.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float minScale = 0.8f;
    private float maxMinDiff = 0.2f;

    @Override
    public void transformItem(View item, float position) {
        item.setPivotX(item.getWidth() * 0.5f);
        item.setPivotY(item.getHeight() * 0.5f);
        float scale = minScale + maxMinDiff * (1 - Math.min(1, Math.abs(position)));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            transformer.maxMinDiff = 1f - transformer.minScale;
            return transformer;
        }
    }
}
