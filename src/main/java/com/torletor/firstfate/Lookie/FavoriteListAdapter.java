/*
 * Binds a list of favorited items to ListView rows, showing each one as an inline video, a loaded
 * image, or an audio placeholder that opens a separate player screen, chosen by the item's upload
 * type. Each row keeps its child views in a FavoriteViewHolder stored as the view's tag, so
 * recycled rows skip the view lookups. The image-loader singleton and one set of display options
 * serve every image row. The holder also remembers the item it last showed, so video playback can
 * be stopped when a row is reused for another item.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import view.ProgressWheel;
import view.URLMediaPlayerActivity;

public class FavoriteListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<LookieItem> items = new ArrayList<LookieItem>();

    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = buildImageOptions();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * resetViewBeforeLoading clears a recycled ImageView before its new load starts, so a row
     * never briefly shows the previous item's picture. RGB_565 uses 2 bytes per pixel instead of 4
     * for ARGB_8888, halving bitmap memory at the cost of alpha. EXACTLY decodes down to the
     * target view size. Images are cached both in memory and on disk, and a fade duration of 0
     * makes them appear at once.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions buildImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        config.showImageForEmptyUri(0);
        config.showImageOnFail(0);
        config.resetViewBeforeLoading(true);
        config.cacheOnDisk(true);
        config.cacheInMemory(true);
        config.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        config.bitmapConfig(Bitmap.Config.RGB_565);
        config.considerExifParams(true);
        config.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return config.build();
    }

    public FavoriteListAdapter(Context context, ArrayList<LookieItem> items){
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so later edits to it appear once
        // notifyDataSetChanged is called.
        this.items = items;

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not stay with an item when rows are inserted or
        // removed.
        return i;
    }

    /**
     * Reuses the recycled row's holder when one is passed, then rebinds every child from the item
     * at position i. Each branch below sets the visibility of all four media views, so nothing
     * from the row's previous type stays visible.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        FavoriteViewHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.lookie_my_favorite_item, null);

            holder = new FavoriteViewHolder();
            holder.likeStatusImage = (ImageView) view.findViewById(R.id.likeStatusImage);
            holder.lookieImage = (ImageView) view.findViewById(R.id.lookieImageView);
            holder.lookieVideo = (VideoView) view.findViewById(R.id.lookieVideoView);
            holder.progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel);
            holder.playButton = (ImageButton) view.findViewById(R.id.playImageButton);

            holder.locationName = (EmojiTextView) view.findViewById(R.id.locationNameTextView);
            holder.countText = (TextView) view.findViewById(R.id.countTextView);
            holder.timeText = (TextView) view.findViewById(R.id.timeTextView);

            view.setTag(holder);
        }else{
            holder = (FavoriteViewHolder) view.getTag();
        }

        final LookieItem item = items.get(i);

        // Keeping the play button and video view unfocusable lets the ListView row itself still
        // receive item clicks, which focusable children inside a row would otherwise take.
        holder.playButton.setFocusable(false);
        holder.playButton.setFocusableInTouchMode(false);
        holder.lookieVideo.setFocusable(false);
        holder.lookieVideo.setFocusableInTouchMode(false);

        // The upload type picks the branch. "video" plays inline, "music" or "audio" shows the
        // audio placeholder, and every other value, including "image", loads as an image.
        if(item.getLookie().getUploadType().equals("video")) {
            holder.lookieVideo.setVisibility(View.VISIBLE);
            holder.lookieImage.setVisibility(View.GONE);

            holder.playButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_video));

            // A row recycled for another item stops the earlier item's video. A row rebound to the
            // same item may still be playing, so the button and wheel follow its playing state.
            if(holder.boundItem != item){
                holder.lookieVideo.stopPlayback();
                holder.boundItem = item;
            }
            if(holder.lookieVideo.isPlaying()){
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
            }else{
                holder.playButton.setVisibility(View.VISIBLE);
                holder.progressWheel.setVisibility(View.GONE);
            }

            holder.mediaController = new MediaController(context);
            holder.mediaController.setAnchorView(holder.lookieVideo);
            holder.lookieVideo.setMediaController(holder.mediaController);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button hides at once on tap. If the video is already playing, playback
                    // stops and the button returns; otherwise the URI is set and the wheel shows
                    // until the player reports it is prepared.
                    holder.playButton.setVisibility(View.GONE);
                    if(holder.lookieVideo.isPlaying()){
                        holder.lookieVideo.stopPlayback();
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressWheel.setVisibility(View.GONE);
                    }else{
                        holder.lookieVideo.setVideoURI(Uri.parse(item.getLookie().getFilename()));
                        holder.progressWheel.setVisibility(View.VISIBLE);
                        holder.lookieVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                holder.progressWheel.setVisibility(View.GONE);
                                holder.lookieVideo.requestFocus();
                                holder.lookieVideo.start();
                            }
                        });
                        holder.lookieVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.playButton.setVisibility(View.VISIBLE);
                                holder.progressWheel.setVisibility(View.GONE);
                            }
                        });
                        holder.lookieVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog of its own, and the row goes back to its idle play
                            // button.
                            @Override
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                Log.d("video", "setOnErrorListener ");
                                holder.playButton.setVisibility(View.VISIBLE);
                                holder.progressWheel.setVisibility(View.GONE);
                                return true;
                            }
                        });
                    }
                }
            });
        }else if(item.getLookie().getUploadType().equals("image") || !item.getLookie().getUploadType().equals("music") && !item.getLookie().getUploadType().equals("audio")) {
            holder.lookieImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getLookie().getFilename(), holder.lookieImage, imageOptions);

            holder.lookieVideo.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.GONE);
        }else{
            holder.lookieImage.setVisibility(View.VISIBLE);
            // Cancels any image load still pending for this recycled view, so a late image for an
            // earlier item cannot replace the audio background.
            imageLoader.cancelDisplayTask(holder.lookieImage);
            holder.lookieImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_background));

            holder.lookieVideo.setVisibility(View.GONE);
            holder.playButton.setBackground(ContextCompat.getDrawable(context, R.drawable.audio_play));
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressWheel.setVisibility(View.GONE);
            // Audio is not played inline. The tap opens URLMediaPlayerActivity with the file as
            // audio_url, an empty image_url and the item's message as lookie_title.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open activity to play audio file here.
                    Intent intent = new Intent(context, URLMediaPlayerActivity.class);
                    intent.putExtra("audio_url", item.getLookie().getFilename());
                    intent.putExtra("image_url", "");
                    intent.putExtra("lookie_title", item.getLookie().getMessage());

                    context.startActivity(intent);
                }
            });
        }

        holder.locationName.setText(item.getLookie().getLocation());
        // Selecting the text view is what lets a marquee-ellipsized TextView scroll, so a long
        // location name can scroll within the row.
        holder.locationName.setSelected(true);
        holder.timeText.setText(item.getTimeAgo());

        // isLike is a string flag. Only "1" shows the liked star; any other value, including an
        // empty one, shows the plain star.
        if(item.getLookie().getIsLike().equals("1")){
            holder.likeStatusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_liked));
        }else{
            holder.likeStatusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_icon_25));
        }

        holder.countText.setText(item.getLookie().getLikes());
        return view;
    }

    public class FavoriteViewHolder {
        ImageView likeStatusImage;
        ImageView lookieImage;
        VideoView lookieVideo;
        ProgressWheel progressWheel;
        EmojiTextView locationName;
        ImageButton playButton;
        TextView countText;
        TextView timeText;
        MediaController mediaController;
        /**
         * The item last bound to this row, compared by reference in getView to tell a reuse for
         * another item from a rebind of the same one.
         */
        LookieItem boundItem;
    }
}
