// Stand-in for Banner Slider's ImageLoadingService: loads a slide's image into its view.
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);
}
