// Stand-in for Banner Slider's Slider: a horizontal pager of image slides, one per swipe, with slide clicks.
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class Slider extends FrameLayout {
    private static ImageLoadingService imageLoadingService;
    private final RecyclerView recyclerView;
    private OnSlideClickListener onSlideClickListener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slider is only a horizontal RecyclerView that snaps one slide at a time. The
        // library's Slider also shows page indicator dots and can loop and auto-play its slides;
        // this stub does none of that.
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        if (imageLoadingService == null) throw new IllegalStateException("Call Slider.init(ImageLoadingService) first");
        return imageLoadingService;
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        onSlideClickListener = listener;
    }

    public void setAdapter(final SliderAdapter adapter) {
        recyclerView.setAdapter(new RecyclerView.Adapter<ImageSlideViewHolder>() {
            @Override
            public ImageSlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final ImageSlideViewHolder holder = new ImageSlideViewHolder(image);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (onSlideClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            onSlideClickListener.onSlideClick(holder.getAdapterPosition());
                        }
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(ImageSlideViewHolder holder, int position) {
                adapter.onBindImageSlide(position, holder);
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }
        });
    }
}
