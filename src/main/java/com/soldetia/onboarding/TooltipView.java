/*
 * Draws a tooltip bubble beside an anchor ("master") view inside its parent, with a pointer arrow
 * above or below the content. Once constructed, show stores the tip and anchor, and the first
 * onPreDraw measures the content, fixes the view's width and positions the bubble. positionAt
 * keeps the bubble inside the visible frame, places the pointer, picks the side, then either jumps
 * or animates into place. A click animates the bubble back out, removes it from its parent and
 * notifies the tracker and listener. Before Honeycomb, positions go through ViewHelper and layout
 * margins.
 */
package com.soldetia.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;

public class TooltipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener {

    private ImageView pointerDown;
    private ImageView pointerUp;
    private View bottomFrame;
    private View topFrame;
    private ViewGroup contentHolder;
    private TextView contentText;
    private View shadow;

    /**
     * Anchor view set by show; its size and screen position drive every placement.
     */
    private View masterView;

    /**
     * Anchor position relative to the parent, written by positionAt and reused by dismiss to
     * animate back to the anchor.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Set by the first onPreDraw. Before then the height and contentWidth are still zero, so
     * applyToolTip does not position the bubble.
     */
    private boolean laidOut;

    private int contentWidth;

    private OnToolTipViewClickedListener clickListener;

    private ToolTip toolTip;
    private TourTracker tracker;

    private boolean initialized = false;

    public TooltipView(Context context) {
        super(context);
        initViews();
    }

    /**
     * When the tracker is not ready, views are not inflated, so initialized stays false and show
     * does not apply the tip.
     */
    public TooltipView(Context context, TourTracker tracker) {
        super(context);

        this.tracker = tracker;

        if (tracker.isReady()) {
            initViews();
        }
    }

    /**
     * Example with a 5 px margin, contentWidth 200 and rect.right 1080: pointer x 50 gives finalX
     * max(5, -50) = 5. Pointer x 1000 gives 900, but 900+200+5 exceeds 1080, so finalX becomes
     * 1080-200-5 = 875.
     */
    private void positionAt(ToolTip.PointerPosition on) {

        int marginInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int shadowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

        // display dimens
        int[] location_master = new int[2];
        masterView.getLocationOnScreen(location_master);

        Rect rect = new Rect();
        masterView.getWindowVisibleDisplayFrame(rect);

        int[] location_parent = new int[2];
        ((View) getParent()).getLocationOnScreen(location_parent);

        // infos for position calculations
        int width_master = masterView.getWidth();
        int height_master = masterView.getHeight();

        // Parent-relative offsets are used because the translations below are applied inside the
        // parent.
        this.offsetX = location_master[0] - location_parent[0];
        this.offsetY = location_master[1] - location_parent[1];


        // Must come after offsetX is assigned, since computePointerX reads it.
        int pointer_posX = computePointerX(on, width_master);

        // Puts the bubble's bottom edge at the anchor's top; a negative value means there is no
        // room above.
        int topY = offsetY - getHeight();
        int bottomY = Math.max(0, offsetY + height_master);

        // default offsets for x and pointer position
        int finalX = Math.max(marginInPixel, (pointer_posX - contentWidth / 2));

        if ((finalX + contentWidth + marginInPixel) > rect.right) {    // handle right side
            finalX = rect.right - contentWidth  - marginInPixel;
        }

        // Keeps the pointer at least the shadow size from the left edge, and pulls it in by that
        // size when it would reach the right edge.
        int finalPointer_x = Math.max(shadowSize, pointer_posX);

        if (finalPointer_x + shadowSize >= rect.right) {
            finalPointer_x = finalPointer_x - shadowSize;
        }

        // The bubble's x is set first because setPointerCenterX measures the pointer relative to
        // getX.
        setX(finalX);
        setPointerCenterX(finalPointer_x);


        boolean up;

        // A forced-up pointer places the bubble below the anchor even when there is room above.
        if (toolTip.isPointerUpForced()) {
            up = true;
        } else {
            up = (topY < 0);
        }

        // before Honeycomb the pointers are toggled through their alpha
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewHelper.setAlpha(pointerUp, up? 1.0f : 0);
            ViewHelper.setAlpha(pointerDown, up? 0 : 1.0f);
        } else {
            pointerUp.setVisibility(up ? View.VISIBLE : View.GONE);
            pointerDown.setVisibility(up ? View.GONE : View.VISIBLE);
        }

        // do we want to be down or up?
        int finalY = up ? bottomY : topY;


        if (toolTip.getAnimationType() == ToolTip.AnimationType.NONE) {

            ViewHelper.setTranslationY(this, finalY);
            ViewHelper.setTranslationX(this, finalX);
        } else {

            Collection<Animator> anims = new ArrayList<>(5);


            if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW) {

                // animate from master view

                int transY = offsetY + masterView.getHeight() / 2 - getHeight() / 2;
                ObjectAnimator y = ObjectAnimator.ofFloat(this, "translationY", transY, finalY);
                anims.add(y);

                ObjectAnimator x = ObjectAnimator.ofFloat(this, "translationX", offsetX + masterView.getWidth() / 2 - contentWidth / 2, finalX);
                anims.add(x);
            } else if(toolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP){
                anims.add(ObjectAnimator.ofFloat(this, "translationY", 0, finalY));


            }
            // Scale and fade always run together with whichever translation was chosen.
            anims.add(ObjectAnimator.ofFloat(this, "scaleX", 0, 1));
            anims.add(ObjectAnimator.ofFloat(this, "scaleY", 0, 1));
            anims.add(ObjectAnimator.ofFloat(this, "alpha", 0, 1));

            // setup the set
            AnimatorSet set = new AnimatorSet();
            set.playTogether(anims);

            // restore absolute position after animation
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                set.addListener(new PositionRestoreListener(finalX, finalY));
            }


            set.start();

        }
    }

    /**
     * Example: offsetX 100, anchor width 80 → centre 100 + 40 = 140; LEFT and RIGHT are inset from
     * each edge by the tooltip_point_offset dimension.
     */
    private int computePointerX(ToolTip.PointerPosition on, int width) {

        float pLeft = offsetX + getResources().getDimension(Dimens.tooltip_point_offset);
        float pRight = offsetX + width - getResources().getDimension(Dimens.tooltip_point_offset);
        float pCenter = offsetX + width / 2;

        switch (on) {
            case LEFT:
                return (int) pLeft;
            case RIGHT:
                return (int) pRight;
            default:
                return (int) pCenter;
        }
    }

    /**
     * Literal text takes precedence over a resource id, and a zero colour means the tint is not
     * set. A custom content view replaces the text view inside the holder.
     */
    private void applyToolTip() {

        if (toolTip.getText() != null) {
            contentText.setText(toolTip.getText());
        } else if (toolTip.getTextResId() != 0) {
            contentText.setText(toolTip.getTextResId());
        }

        if (toolTip.getTypeface() != null) {
            contentText.setTypeface(toolTip.getTypeface());
        }

        if (toolTip.getTextColor() != 0) {
            contentText.setTextColor(toolTip.getTextColor());
        }

        if (toolTip.getColor() != 0) {
            setColor(toolTip.getColor());
        }
        if (toolTip.getContentView() != null) {
            setContentView(toolTip.getContentView());
        }
        if (!toolTip.hasShadow()) {
            shadow.setVisibility(GONE);
        }

        if (laidOut) {
            positionAt(toolTip.getPointerPosition());
        }
    }

    /**
     * Inflates the layout into this view and registers for pre-draw, so the first layout pass
     * triggers onPreDraw.
     */
    private void initViews() {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        setOrientation(LinearLayout.VERTICAL);

        // get the layout inflated
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        layoutInflater.inflate(Layouts.tooltiper, this, true);


        // get access to the components
        pointerUp = (ImageView) findViewById(Ids.tooltip_pointer_up);
        topFrame = findViewById(Ids.tooltip_topframe);
        contentHolder = (ViewGroup) findViewById(Ids.tooltip_contentholder);
        contentText = (TextView) findViewById(Ids.tooltip_contenttv);
        bottomFrame = findViewById(Ids.tooltip_bottomframe);
        pointerDown = (ImageView) findViewById(Ids.tooltip_pointer_down);
        shadow = findViewById(Ids.tooltip_shadow);

        setOnClickListener(this);

        // get notified when ready
        getViewTreeObserver().addOnPreDrawListener(this);


        initialized = true;
    }

    private void setContentView(View view) {
        contentHolder.removeAllViews();
        contentHolder.addView(view);
    }

    /**
     * Before Honeycomb, the margins are moved back into x/y so the exit animation starts where the
     * bubble is shown. offsetX and offsetY come from the last positionAt call.
     */
    public void dismiss() {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // store the current margins as x/y
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            this.setX(params.leftMargin);
            this.setY(params.topMargin);

            // reset the margins that interfere
            params.leftMargin = 0;
            params.topMargin = 0;
            setLayoutParams(params);
        }

        // Without animation, the view is removed at once; otherwise RemoveOnEndListener removes it
        // after the animation.
        if (toolTip.getAnimationType() == ToolTip.AnimationType.NONE) {
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(this);
            }
        } else {

            Collection<Animator> anims = new ArrayList<>(5);


            if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_MASTER_VIEW) {

                // animate to master view

                anims.add(ObjectAnimator.ofFloat(this, "translationY", (int) getY(), offsetY + masterView.getHeight() / 2 - getHeight() / 2));

                anims.add(ObjectAnimator.ofFloat(this, "translationX", (int) getX(), offsetX + masterView.getWidth() / 2 - contentWidth / 2));
            } else {
                anims.add(ObjectAnimator.ofFloat(this, "translationY", getY(), 0));

            }
            anims.add(ObjectAnimator.ofFloat(this, "scaleX", 1, 0));
            anims.add(ObjectAnimator.ofFloat(this, "scaleY", 1, 0));
            anims.add(ObjectAnimator.ofFloat(this, "alpha", 1, 0));

            AnimatorSet set = new AnimatorSet();
            set.playTogether(anims);
            set.addListener(new RemoveOnEndListener());
            set.start();

        }

    }

    /**
     * Positioning waits for onPreDraw when the view is not laid out yet.
     */
    public void show(ToolTip tip, View view) {
        this.toolTip = tip;
        this.masterView = view;


        if (initialized) {
            applyToolTip();
        }
    }

    /**
     * Reports true when there is no tracker.
     */
    public boolean isTrackerReady() {
        return tracker == null || tracker.isReady();
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    public TourTracker getTracker() {
        return tracker;
    }

    /**
     * Before Honeycomb, positions are read through ViewHelper.
     */
    @SuppressLint("NewApi")
    @Override
    public float getX() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? super.getX() : ViewHelper.getX(this);
    }

    @SuppressLint("NewApi")
    @Override
    public float getY() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? super.getY() : ViewHelper.getY(this);
    }

    /**
     * Dismissal starts before the tracker and listener are told, so the listener sees a bubble
     * that is already animating out.
     */
    @Override
    public void onClick(View view) {
        dismiss();

        if (tracker != null) {
            tracker.setClicked(true);
        }

        if (clickListener != null) {
            clickListener.onToolTipViewClicked(this);
        }
    }

    /**
     * Unregisters itself so it runs only once. The cast requires a RelativeLayout parent, and
     * returning true lets the frame draw.
     */
    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        laidOut = true;
        contentWidth = contentHolder.getWidth();

        // fix size
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = contentWidth;
        setLayoutParams(params);

        if (toolTip != null) {
            positionAt(toolTip.getPointerPosition());
        }
        return true;
    }

    /**
     * MULTIPLY tints the pointer images and frame backgrounds, while the content holder gets a
     * solid background of the colour.
     */
    public void setColor(int color) {

        pointerUp.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        topFrame.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        pointerDown.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        bottomFrame.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        contentHolder.setBackgroundColor(color);
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Example: pointerX 140, pointer width 20, bubble x 100 → each arrow sits at 140 - 10 - 100 =
     * 30 within the bubble.
     */
    public void setPointerCenterX(int pointerX) {

        int pointerWidth = Math.max(pointerUp.getMeasuredWidth(), pointerDown.getMeasuredWidth());

        ViewHelper.setX(pointerUp, pointerX - pointerWidth / 2 - (int) getX());
        ViewHelper.setX(pointerDown, pointerX - pointerWidth / 2 - (int) getX());

    }

    @SuppressLint("NewApi")
    @Override
    public void setX(float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.setX(x);
        else
            ViewHelper.setX(this, x);
    }

    @SuppressLint("NewApi")
    @Override
    public void setY(float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.setY(y);
        else
            ViewHelper.setY(this, y);
    }

    /**
     * Holds the final position so it can be moved into margins when the animation ends.
     */
    private class PositionRestoreListener extends AnimatorListenerAdapter {

        private final float marginLeft;
        private final float marginTop;

        PositionRestoreListener(float marginLeft, float marginTop) {
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
        }

        @SuppressLint("NewApi")
        @Override
        public void onAnimationEnd(Animator animator) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.leftMargin = (int) marginLeft;
            params.topMargin = (int) marginTop;
            TooltipView.this.setX(0);
            TooltipView.this.setY(0);
            setLayoutParams(params);
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }
    }

    /**
     * Removes the bubble from its parent once the exit animation ends.
     */
    private class RemoveOnEndListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animator) {
            if (getParent() != null) {
                ((ViewManager) getParent()).removeView(TooltipView.this);
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }
    }

    /**
     * Callback that runs from onClick after the tracker is flagged.
     */
    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(TooltipView tooltipView);
    }
}
