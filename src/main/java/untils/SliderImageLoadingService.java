/*
 * Lets the banner slider load each slide's image from its URL straight into that slide's ImageView
 * through Glide, bound to the context given at construction.
 */
package untils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ss.com.bannerslider.ImageLoadingService;

/** Loads the banner slider's slide images with Glide. */
public class SliderImageLoadingService implements ImageLoadingService {
    private Context context;

    public SliderImageLoadingService(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
