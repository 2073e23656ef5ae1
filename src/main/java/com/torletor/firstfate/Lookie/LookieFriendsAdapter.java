/*
 * Shows a list of UserInfo entries as rows with a round avatar and a user name. getView reuses
 * recycled rows through a FriendViewHolder stored in the view's tag. Each avatar loads through the
 * shared Universal Image Loader instance with the options built once in the constructor.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import view.CircleImageView;

public class LookieFriendsAdapter extends BaseAdapter{

    Context context;
    LayoutInflater inflater ;
    /**
     * The list starts empty, so getCount returns 0 before setItems. setItems stores the caller's
     * list itself, and the rows shown change only after notifyDataSetChanged.
     */
    ArrayList<UserInfo> items = new ArrayList<>();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;


    public LookieFriendsAdapter(Context context)
    {
        this.context = context;
        this.imageOptions = createImageOptions();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Images are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel, scaled
     * exactly to the target view, and rotated according to EXIF data. resetViewBeforeLoading
     * clears a recycled avatar so a reused row does not show the previous user while the new image
     * loads.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder imageOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        imageOptionsBuilder.showImageForEmptyUri(0);
        imageOptionsBuilder.showImageOnFail(0);
        imageOptionsBuilder.resetViewBeforeLoading(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptionsBuilder.considerExifParams(true);
        imageOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return imageOptionsBuilder.build();
    }

    public void setItems(ArrayList<UserInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * The row position doubles as its id, so ids stay stable only while the list order does not
     * change.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FriendViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated. A recycled row returns its
        // holder from the tag, which avoids repeated findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.lookie_friends_item,null);
            viewHolder = new FriendViewHolder();
            viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.userImageView);
            CircleImageView onlineStatusView  = view.findViewById(R.id.onlineStatusImageView);
            viewHolder.nameView =  view.findViewById(R.id.usernameTextView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) view.getTag();
        }
        final UserInfo item = items.get(position);
        imageLoader.displayImage(item.getUserImage(), viewHolder.avatarView, imageOptions);

        viewHolder.nameView.setText(item.getUserName());

        return view;
    }

    public class FriendViewHolder {
        CircleImageView avatarView;
        TextView nameView;
    }
}
