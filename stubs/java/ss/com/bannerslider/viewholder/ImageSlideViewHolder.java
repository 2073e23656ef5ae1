// Stand-in for Banner Slider's ImageSlideViewHolder: one slide's image view.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.Slider;

public class ImageSlideViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    public void bindImageSlide(String url) {
        if (url != null) Slider.getImageLoadingService().loadImage(url, imageView);
    }
}
