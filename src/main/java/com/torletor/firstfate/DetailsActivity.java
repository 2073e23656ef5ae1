/*
 * Shows one image from the launching intent full screen inside a card, and closes when the image
 * is tapped. The image is displayed at once through the shared ImageLoader, then loaded again as a
 * bitmap and replaced with a copy clipped to rounded corners and sized to the real display. Before
 * Lollipop that second load starts straight away. On later versions it waits until the
 * shared-element enter transition ends, and the card radius is first animated to zero.
 */
package com.torletor.firstfate;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * This activity is started with a Transition Framework animation introduced in Android 5.0
 */
public class DetailsActivity extends androidx.appcompat.app.AppCompatActivity {

    private ImageLoader imageLoader;
    private ImageView imageView;

    private void roundCardCorners() {
        CardView cardView = (CardView)findViewById(R.id.card);
        // CardView takes the radius in pixels, so this is 25 px.
        cardView.setRadius(25);
    }

    // Create a bitmap whose corners are beveled to match the corners of our card
    public static Bitmap createRoundedBitmap(Bitmap image, float radius, int width, int height)
    {
        // ARGB_8888 keeps an alpha channel, so the clipped corners stay transparent.
        final Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // Emulate CENTER_CROP
        float scale = Math.max((float) width / image.getWidth(), (float) height / image.getHeight());
        // Example: for a 1080x1920 target and a 500x500 image, scale = max(2.16, 3.84) = 3.84,
        // which gives 1920x1920; left = (1080 - 1920) / 2 = -420 and top = 0, so the sides are
        // cropped evenly.
        float scaledHeight = scale * image.getHeight();
        float scaledWidth = scale * image.getWidth();
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        RectF destination = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        // This rounded rectangle is only a mask; its opaque alpha matters, not its grey colour.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps image pixels only where the mask was drawn, which cuts the image to the
        // rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, null, destination, paint);

        return output;
    }

    private void loadRoundedImage(final String imageUrl) {
        int width, height;
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including areas under the system bars.
        display.getRealMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        // Shows the plain image at once, while the rounded version loads asynchronously below and
        // replaces it.
        displayImage(imageUrl);
        // Compute final image size
        final int finalWidth = width;
        final int finalHeight = height;

        imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingComplete(String sourceUri, View view, Bitmap loadedImage) {
                // Create our rounded corner image and display it.
                Bitmap roundedImage = createRoundedBitmap(loadedImage, getResources().getDimension(R.dimen.card_corner_radius),
                        finalWidth, finalHeight);
                showBitmap(roundedImage);
            }
        });
    }

    private  void animateCardRadius() {
        CardView cardView = (CardView)findViewById(R.id.card);
        // Animates CardView's radius property down to 0 over 50 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cardView, "radius", 0F).setDuration(50);
        animator.start();
    }

    public void showBitmap(Bitmap bitmapImage) {
        imageView.setImageBitmap(bitmapImage);
    }

    public  void  displayImage(String imageUrl) {
        imageLoader.displayImage(imageUrl, imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        imageLoader = ImageLoader.getInstance();

        // The URL is read from the extra with an empty key; an empty value makes onCreate return
        // before imageView is looked up.
        final String imageUrl = getIntent().getStringExtra("");
        if(imageUrl.equals(""))
            return;
        imageView = (ImageView) findViewById(R.id.image);
        imageLoader.displayImage(imageUrl, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadRoundedImage(imageUrl);
        } else {
            // Listen for the transition animation to end.
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                // Make sure we only load these images once.
                private boolean transitionDone = false;
                @Override public void onTransitionCancel(Transition transition) {}
                @Override public void onTransitionEnd(Transition transition) {
                    // The flag makes the rounded load run only on the first transition end.
                    if (!transitionDone) {
                        transitionDone = true;

                        animateCardRadius();
                        loadRoundedImage(imageUrl);
                    }
                }
                @Override public void onTransitionPause(Transition transition) {}
                @Override public void onTransitionResume(Transition transition) {}
                @Override public void onTransitionStart(Transition transition) {
                    // A transition that starts after the first one has ended, such as the return
                    // transition, sets the card radius back to 25 px.
                    if (transitionDone) {
                        roundCardCorners();
                    }
                }
            });
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
