/*
 * Binds each NearbyPost to a row inflated from augmented_list_item, reusing the row passed in as
 * convertView. Glide loads the post picture and the author picture. The video, play, best, like
 * and progress views of the layout are hidden on every bind, and the text fields get the message,
 * place, like count and time.
 */
package com.ar.lorlefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torletor.firstfate.R;

import java.util.ArrayList;

/**
 * Rows of a user's TimeLoops: the picture (a video's preview), the author's picture, the message,
 * the place, the like count and when.
 */
public class AugmentedListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NearbyPost> loops;

    public AugmentedListAdapter(Context context, ArrayList<NearbyPost> loops) {
        this.context = context;
        this.loops = loops;
    }

    public int getCount() {
        return loops.size();
    }

    public Object getItem(int position) {
        return loops.get(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.augmented_list_item, parent, false);
        NearbyPost loop = loops.get(position);
        // For a post whose file ends in ".mp4", e.g. "clip.mp4", the preview image URL is shown
        // instead of the video file.
        String image = loop.getPostImage().endsWith(".mp4") ? loop.getPreFileUrl() : loop.getPostImage();
        Glide.with(context).load(image).into((ImageView) convertView.findViewById(R.id.lookieImageView));
        Glide.with(context).load(loop.getUserImage()).into((ImageView) convertView.findViewById(R.id.userImageView));
        // Hidden on each bind rather than once, so a recycled row never shows them either.
        for (int id : new int[]{R.id.lookieVideoView, R.id.playImageButton, R.id.bestImageView, R.id.likeStatusImageView, R.id.progressWheel})
            convertView.findViewById(id).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.descriptionTextView)).setText(loop.getMessage());
        ((TextView) convertView.findViewById(R.id.locationNameTextView)).setText(loop.getLocation());
        ((TextView) convertView.findViewById(R.id.countTextView)).setText(loop.getLikesCount());
        ((TextView) convertView.findViewById(R.id.statusImageView)).setText(loop.getTimeAgo());
        return convertView;
    }
}
