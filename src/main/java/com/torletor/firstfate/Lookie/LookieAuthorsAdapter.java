/*
 * Feeds a row of author avatars from a list of Post objects. setItems swaps in the list and
 * getCount reports its size. getView inflates a row, or reuses a recycled one through its holder,
 * and asks the shared Universal Image Loader to draw the post's user image into the row's circular
 * image view.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import view.CircleImageView;

public class LookieAuthorsAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setItems runs; setItems replaces this reference
     * with the caller's list.
     */
    ArrayList<Post> items = new ArrayList();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    Context context;
    LayoutInflater inflater;
    /**
     * Field initializers run before the constructor body, so createImageOptions must not use
     * context, imageLoader or inflater, which are still null at that point.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = createImageOptions();

    public LookieAuthorsAdapter(Context context) {
        this.context = context;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches decoded images in memory and on disk and decodes them as RGB_565 at two bytes per
     * pixel. It honours EXIF orientation. resetViewBeforeLoading clears a recycled row's image so
     * it does not show the previous author while the new avatar loads.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayImageOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        displayImageOptionsBuilder.showImageForEmptyUri(0);
        displayImageOptionsBuilder.showImageOnFail(0);
        displayImageOptionsBuilder.resetViewBeforeLoading(true);
        displayImageOptionsBuilder.cacheOnDisk(true);
        displayImageOptionsBuilder.cacheInMemory(true);
        displayImageOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayImageOptionsBuilder.considerExifParams(true);
        displayImageOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return displayImageOptionsBuilder.build();
    }

    public void setItems(ArrayList<Post> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; the fragment's click handler reads the post from its
        // own author list by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AuthorViewHolder holder;
        // A null view means no recycled row: inflate one and keep its holder in the tag, so later
        // reuse skips findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.lookie_authors_item, null);

            holder = new AuthorViewHolder();
            holder.avatarView = (CircleImageView) view.findViewById(R.id.userImageView);

            view.setTag(holder);
        } else {
            holder = (AuthorViewHolder) view.getTag();
        }

        Post currentItem = items.get(position);

        // The image is requested on every bind, because a reused row may still hold another post's
        // image.
        imageLoader.displayImage(currentItem.getUserImage(), holder.avatarView, imageOptions);
        return view;
    }

    public class AuthorViewHolder {
        CircleImageView avatarView;
    }
}
