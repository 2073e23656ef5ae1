/*
 * Renders rater rows for whichever rate list fragment owns it and routes taps. The follow button
 * goes to that fragment's toggleFollow, while the avatar or name opens OtherProfile for the row's
 * user. Each row's clickable views carry their position as a tag, which onClick uses to index the
 * current items list. A fragment registers through one of five setters, each clearing the other
 * four references so only the last one set is targeted; the rows arrive via setItems and are
 * shared by reference with that fragment.
 */
package com.torletor.firstfate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import view.CircleImageView;

public class RateListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Replaced by setItems with the fragment's own list, so the fragment's changes show once it
     * calls notifyDataSetChanged.
     */
    ArrayList<RateItem> items = new ArrayList<>();
    Context context;
    HeartRateListFragment heartFragment;
    WowRateListFragment wowFragment;
    LaughRateListFragment laughFragment;
    SmileRateListFragment smileFragment;
    SadRateListFragment sadFragment;
    LayoutInflater inflater;
    /**
     * Built once per adapter: images are cached in memory and on disk, decoded as RGB_565, and a
     * recycled view is cleared before its new image loads.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = createImageOptions();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    public com.nostra13.universalimageloader.core.DisplayImageOptions createImageOptions () {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return builder.build();
    }

    /**
     * Kept as the row view's tag so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        CircleImageView userImage;
        TextView followingText, userName;
    }

    public RateListAdapter (Context c) {
        context = c;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps only the given fragment, so onClick's chain of null checks reaches just this one.
     */
    public void setHeartFragment(HeartRateListFragment fragment) {
        wowFragment = null;
        laughFragment = null;
        smileFragment = null;
        sadFragment = null;
        heartFragment = fragment;
    }
    public void setLaughFragment(LaughRateListFragment fragment) {
        laughFragment = fragment;
        wowFragment = null;
        smileFragment = null;
        sadFragment = null;
        heartFragment = null;
    }
    public void setSadFragment(SadRateListFragment fragment) {
        sadFragment = fragment;
        smileFragment = null;
        laughFragment = null;
        wowFragment = null;
        heartFragment = null;
    }
    public void setSmileFragment(SmileRateListFragment fragment) {
        smileFragment = fragment;
        laughFragment = null;
        wowFragment = null;
        sadFragment = null;
        heartFragment = null;
    }
    public void setWowFragment(WowRateListFragment fragment) {
        wowFragment = fragment;
        heartFragment = null;
        laughFragment = null;
        smileFragment = null;
        sadFragment = null;
    }
    public void setItems (ArrayList<RateItem> _items) {
        items = _items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;    //useless
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means no recycled row is available, so a new one is inflated and its holder
        // stored in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.rated_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.userImage = view.findViewById(R.id.userImageView);
            viewHolder.followingText = view.findViewById(R.id.followingTextView);
            viewHolder.userName = view.findViewById(R.id.userNameTextView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RateItem item = items.get(position);
        viewHolder.userName.setText(item.getUserName());
        // "1" shows the green Following badge; any other value, including "0" or "", shows the
        // grey Follow badge.
        if (item.getFollowing().equals("1")) {
            viewHolder.followingText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_green));
            viewHolder.followingText.setText("Following");
        } else {
            viewHolder.followingText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_round_gray));
            viewHolder.followingText.setText("Follow");
        }
        // Positions are re-tagged on every bind because a recycled row may now show a different
        // item.
        viewHolder.userName.setTag(position);
        viewHolder.userImage.setTag(position);
        viewHolder.followingText.setTag(position);
        viewHolder.followingText.setOnClickListener(this);
        viewHolder.userImage.setOnClickListener(this);
        viewHolder.userName.setOnClickListener(this);
        imageLoader.displayImage(item.getUserImage(), viewHolder.userImage, imageOptions);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Reads back the Integer position set in getView, used as the index into items.
        int index = (int)view.getTag();
        switch (view.getId()) {
            // Wow is checked first, but the setters leave only one fragment set, so the order does
            // not change the target.
            case R.id.followingTextView:
                if (wowFragment != null) {
                    wowFragment.toggleFollow(items.get(index));
                } else if (heartFragment != null) {
                    heartFragment.toggleFollow(items.get(index));
                } else if (laughFragment != null) {
                    laughFragment.toggleFollow(items.get(index));
                } else if (smileFragment != null) {
                    smileFragment.toggleFollow(items.get(index));
                } else if (sadFragment != null) {
                    sadFragment.toggleFollow(items.get(index));
                }
                break;
            // Avatar and name taps both open the same profile screen, passing the row's user id.
            case R.id.userImageView:
                    Intent intent = new Intent(context, OtherProfile.class);
                    intent.putExtra("user_id", items.get(index).getUserId());
                    context.startActivity(intent);

                break;
            case R.id.userNameTextView:
                Intent intent2 = new Intent(context, OtherProfile.class);
                intent2.putExtra("user_id", items.get(index).getUserId());
                context.startActivity(intent2);
                break;
        }
    }
}
