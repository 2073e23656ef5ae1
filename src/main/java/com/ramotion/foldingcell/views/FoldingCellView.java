/*
 * Stacks a back view and a front view in one relative layout, both pinned to its bottom edge, with
 * the front added last so it draws on top. The layout takes its height from the back view, and
 * child clipping is off so children can draw outside its bounds. Animations run only on the front
 * view.
 */
package com.ramotion.foldingcell.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class FoldingCellView extends RelativeLayout {

    // front view, drawn above the back view
    private View mFrontView;
    // back view, also defines this layout's height
    private View mBackView;

    public FoldingCellView(View frontView, View backView, Context context) {
        super(context);
        this.mFrontView = frontView;
        this.mBackView = backView;
        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setClipToPadding(false);
        setClipChildren(false);
        if (this.mBackView != null) {
            // Adding before reading params lets the parent supply RelativeLayout params, which the
            // cast below needs.
            this.addView(this.mBackView);
            LayoutParams layoutParams = (LayoutParams) this.mBackView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.mBackView.setLayoutParams(layoutParams);
            // Copies the back view's height, so a null back view leaves WRAP_CONTENT.
            params.height = layoutParams.height;
        }
        if (this.mFrontView != null) {
            this.addView(this.mFrontView);
            LayoutParams layoutParams = (LayoutParams) this.mFrontView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.mFrontView.setLayoutParams(layoutParams);
        }
        setLayoutParams(params);
    }

    // starts the given animation on the front view
    public void animateFrontView(Animation animation) {
        // With no front view the animation is ignored.
        if (this.mFrontView != null) {
            this.mFrontView.startAnimation(animation);
        }
    }

    public View getBackView() {
        return mBackView;
    }

    public View getFrontView() {
        return mFrontView;
    }
}
