/*
 * Binds Post objects to ListView rows that show a message line and a media area chosen by upload
 * type, reusing rows through a view holder kept in each row's tag. Video rows show the VideoView
 * directly and hand playback to LookieVideoClickListener. Audio rows open URLMediaPlayerActivity,
 * and other posts show the file as an image through the shared ImageLoader. The holder remembers
 * the post it was last bound to, so a row recycled for a different post stops its video before
 * being rebound. The list starts empty and is filled only through setItems.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

import view.ProgressWheel;
import view.URLMediaPlayerActivity;

public class LookieAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<Post> items = new ArrayList<Post>();
    /**
     * Built once per adapter while fields are initialized, before the constructor runs.
     */
    public DisplayImageOptions imageOptions = createImageOptions();

    /**
     * Takes no list; getCount returns 0 until setItems supplies one.
     */
    public LookieAdapter(Context context) {
        super();
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Every image load clears its target first, caches in memory and on disk, scales down to the
     * view size in RGB_565 and follows EXIF rotation. A 0 ms fade makes the image appear at once.
     */
    public DisplayImageOptions createImageOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));

        return builder.build();
    }


    /**
     * Stores the caller's list itself, not a copy; the ListView sees the change only after
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<Post> mItems) {
        this.items = mItems;
    }
    @Override
    public int getCount() {
        return this.items.size();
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
        final LookieViewHolder viewHolder;

        if (convertView == null)
        {
            // With a null root, the row's root layout parameters from XML are not applied, and the
            // ListView gives the row its own.
            convertView = inflater.inflate(R.layout.lookie_activity_item, null);
            viewHolder = new LookieViewHolder();
            viewHolder.lookieNameTextView = (EmojiTextView)convertView.findViewById(R.id.lookieNameTextView);
            viewHolder.lookieImageView = (ImageView)convertView.findViewById(R.id.lookieImageView);
            viewHolder.lookieVideoView = (VideoView)convertView.findViewById(R.id.lookieVideoView);
            viewHolder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progressWheel);
            viewHolder.playImageButton = (ImageButton)convertView.findViewById(R.id.playImageButton);
            // Caching the holder in the tag lets recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (LookieViewHolder)convertView.getTag();
        }

        final Post post = items.get(position);
        // A row recycled from another post stops that post's video before it is rebound.
        if (viewHolder.post != post) {
            viewHolder.lookieVideoView.stopPlayback();
        }
        // Recorded after the check so the next bind can tell whether this row has switched posts.
        viewHolder.post = post;
        // Java escapes are decoded and each "<br>" becomes a line break, so "Day one<br>Beach"
        // shows as two lines; the message must be non-null.
        viewHolder.lookieNameTextView.setText(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>", "\n"));
        viewHolder.lookieNameTextView.setSelected(true);
        // Non-focusable children leave row taps to the ListView's item click handling.
        viewHolder.playImageButton.setFocusable(false);
        viewHolder.playImageButton.setFocusableInTouchMode(false);
        viewHolder.lookieVideoView.setFocusable(false);
        viewHolder.lookieVideoView.setFocusableInTouchMode(false);

        // Video posts show the VideoView itself, with no preview image loaded into the row.
        if(post.getUploadType().equals("video")) {
            viewHolder.lookieVideoView.setVisibility(View.VISIBLE);
            viewHolder.lookieImageView.setVisibility(View.GONE);
            viewHolder.playImageButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_video));
            // A row rebound to the same post may still be playing, so it shows the wheel instead
            // of the button.
            if(viewHolder.lookieVideoView.isPlaying()) {
                viewHolder.playImageButton.setVisibility(View.GONE);
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playImageButton.setVisibility(View.VISIBLE);
                viewHolder.progressWheel.setVisibility(View.GONE);
            }
            // A fresh MediaController is attached to the VideoView on every video bind.
            viewHolder.mediaController = new MediaController(context);
            viewHolder.mediaController.setAnchorView(viewHolder.lookieVideoView);
            viewHolder.lookieVideoView.setMediaController(viewHolder.mediaController);
            // The listener captures this holder and post; the next bind of this row replaces it.
            viewHolder.playImageButton.setOnClickListener(new LookieVideoClickListener(this, viewHolder, post));
        } else if(post.getUploadType().equals("music") || post.getUploadType().equals("audio")) {
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            // Cancelling a pending load keeps a late image from this row's previous post from
            // covering the audio background.
            imageLoader.cancelDisplayTask(viewHolder.lookieImageView);
            viewHolder.lookieImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_background));
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.playImageButton.setBackground(ContextCompat.getDrawable(context, R.drawable.audio_play));
            viewHolder.playImageButton.setVisibility(View.VISIBLE);
            viewHolder.progressWheel.setVisibility(View.GONE);
            viewHolder.playImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, URLMediaPlayerActivity.class);
                    intent.putExtra("audio_url", post.getFilename());
                    intent.putExtra("image_url", "");
                    intent.putExtra("lookie_title", post.getMessage());
                    context.startActivity(intent);
                }
            });
        }else {
            // Every other upload type is shown as an image loaded from the post's filename, with
            // the play button and wheel hidden.
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(post.getFilename(), viewHolder.lookieImageView, imageOptions);
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.playImageButton.setVisibility(View.GONE);
            viewHolder.progressWheel.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Per-row cache of views plus the post last bound. post starts null, so a newly inflated row
     * also passes the changed-post check and calls stopPlayback.
     */
    public class LookieViewHolder {
        EmojiTextView lookieNameTextView;
        ImageView lookieImageView;
        VideoView lookieVideoView;
        MediaController mediaController;
        ImageButton playImageButton;
        ProgressWheel progressWheel;
        Post post;
    }
}
