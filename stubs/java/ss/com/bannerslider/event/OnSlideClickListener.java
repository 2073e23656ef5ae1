// Stand-in for Banner Slider's OnSlideClickListener.
package ss.com.bannerslider.event;

public interface OnSlideClickListener {
    void onSlideClick(int position);
}
