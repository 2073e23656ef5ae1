/*
 * Shows Post records as a friends list of avatar, username and a colored status dot. The dot's
 * background color is picked from the post's isLike value on each bind. setItems replaces the
 * backing list by reference, and getCount and getView read it directly. The image options match
 * the other adapters: exact-size RGB_565 decoding, memory and disk caching, a view reset before
 * loading and no placeholders.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import view.CircleImageView;

public class LookieFriendsAdapter2 extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<Post> items = new ArrayList<>();

    public LookieFriendsAdapter2(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DisplayImageOptions createDisplayOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new FadeInBitmapDisplayer(0));
        return builder.build();

    }

    public DisplayImageOptions displayOptions = createDisplayOptions();

    public void setItems(ArrayList<Post> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is inflated, and recycled rows reuse the holder
        // stored in the tag.
        final FriendViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lookie_friends_item, null);
            holder = new FriendViewHolder();
            holder.userImage = (CircleImageView)convertView.findViewById(R.id.userImageView);
            holder.onlineStatusImage = (CircleImageView) convertView.findViewById(R.id.onlineStatusImageView);
            holder.usernameText = (TextView)convertView.findViewById(R.id.usernameTextView);
            convertView.setTag(holder);
        }else {
            holder = (FriendViewHolder)convertView.getTag();
        }

        Post post = items.get(position);
        // "2" gives a blue dot, "1" gives green, and any other string gives red, so unexpected
        // values fall back to red.
        if (post.getIsLike().equals("2")) {
            // Only the background is set here, so the dot's color comes entirely from this
            // drawable.
            holder.onlineStatusImage.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_circle));
        } else if (post.getIsLike().equals("1")) {
            holder.onlineStatusImage.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
        } else {
            holder.onlineStatusImage.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
        }

        // A recycled row is reset before loading, so the previous friend's avatar does not linger
        // while the new one loads.
        imageLoader.displayImage(post.getUserImage(), holder.userImage, displayOptions);
        holder.usernameText.setText(post.getUserName());
        return convertView;
    }

    /**
     * Caches the avatar, the status dot and the username view for one row.
     */
    public class FriendViewHolder{
        CircleImageView userImage;
        CircleImageView onlineStatusImage;
        TextView usernameText;
    }
}
