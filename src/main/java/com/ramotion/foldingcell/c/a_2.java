package com.ramotion.foldingcell.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Children draw in add order, so the back view goes under the front view. This layout takes the
 * back view's height and stays WRAP_CONTENT when there is no back view.
 */
public class a_2 extends RelativeLayout {

    // front view, drawn above the back view
    private View b;
    // back view, also defines this layout's height
    private View a;

    public a_2(View frontView, View backView, Context context) {
        super(context);
        this.b = frontView;
        this.a = backView;
        LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setClipToPadding(false);
        setClipChildren(false);
        if (this.a != null) {
            this.addView(this.a);
            // Cast only after addView, which converts the child's params to RelativeLayout's kind.
            LayoutParams layoutParams = (LayoutParams) this.a.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.a.setLayoutParams(layoutParams);
            params.height = layoutParams.height;
        }
        if (this.b != null) {
            this.addView(this.b);
            LayoutParams layoutParams = (LayoutParams) this.b.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.b.setLayoutParams(layoutParams);
        }
        setLayoutParams(params);
    }

    // starts the given animation on the front view
    public void a(Animation animation) {
        // With no front view the animation is dropped.
        if (this.b != null) {
            this.b.startAnimation(animation);
        }
    }

    public View getBackView() {
        return a;
    }

    public View getFrontView() {
        return b;
    }
}
