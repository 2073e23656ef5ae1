/*
 * Shows a modal, untitled dialog on a transparent window whose image animates while visible. Touch
 * and the back key cannot close it, so only dismiss() does.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torletor.firstfate.R;

public class LoadingDialog extends Dialog {
    private Animation animation;
    private ImageView imageView;
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        imageView = (ImageView) findViewById(R.id.loading_img);
    }

    @Override
    public void onBackPressed() {}
    @Override
    public void dismiss() {
        imageView.clearAnimation();
        animation = null;
        super.dismiss();
    }

    @Override
    public void show() {
        // A fresh animation is loaded on each show and cleared in dismiss, so the same dialog can
        // be shown again.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        imageView.startAnimation(animation);
        super.show();
    }
}
