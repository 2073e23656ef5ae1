/*
 * Binds a list of Post items to rows showing a location line, a message, two counts and a like
 * star. The media area depends on the upload type: a VideoView for video, a picture from Universal
 * Image Loader for image and any unlisted type, and an audio background for music or audio. Video
 * plays in place, where PlaybackClickListener installs prepared, completion and error listeners
 * that switch between the wheel and the play button. Audio is handed to URLMediaPlayerActivity
 * through an Intent.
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

import org.apache.commons.text.StringEscapeUtils;

import view.ProgressWheel;
import view.URLMediaPlayerActivity;

public class LookieTopAdapter extends BaseAdapter{

    Context context;
    LayoutInflater inflater ;
    /**
     * The list starts empty, so getCount is 0 before setItems. setItems stores the caller's list
     * itself, and changes show up after notifyDataSetChanged.
     */
    ArrayList<Post> items = new ArrayList<>();
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Only audio rows read this value. While it is -1 they show the play button; any other value
     * shows the wheel on every audio row, since the value is not compared with the row's position.
     */
    int selectedPosition = -1;

    public LookieTopAdapter(Context context)
    {
        this.context = context;
        this.imageOptions = createImageOptions();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches in memory and on disk, decodes as RGB_565, scales exactly and applies EXIF rotation.
     * It also clears a recycled image view before each load, so an old picture does not linger.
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

    public void setItems(ArrayList<Post> items) {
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

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LookieTopViewHolder viewHolder;
        // Every child view is looked up once per inflated row. A recycled row brings its holder
        // back from the tag, along with its boundItem and any running video.
        if (view == null) {
            view = inflater.inflate(R.layout.lookie_top_item,null);
            viewHolder = new LookieTopViewHolder();
            viewHolder.lookieImageView =  view.findViewById(R.id.lookieImageView);
            viewHolder.lookieVideoView = view.findViewById(R.id.lookieVideoView);
            viewHolder.progressView = view.findViewById(R.id.progressWheel);
            viewHolder.playButton =  view.findViewById(R.id.playImageButton);
            viewHolder.likeStatusView =  view.findViewById(R.id.likeStatusImageView);
            viewHolder.nameView =  view.findViewById(R.id.lookieNameTextView);
            viewHolder.descriptionView =  view.findViewById(R.id.descriptionTextView);
            viewHolder.likeCountView =  view.findViewById(R.id.likeCountTextView);
            viewHolder.commentCountView =  view.findViewById(R.id.commentCountTextView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LookieTopViewHolder) view.getTag();
        }
        final Post item = items.get(position);
        // unescapeJava turns escape sequences in the text into real characters, and then each <br>
        // becomes a newline. For example, "Hi<br>there" shows on two lines.
        viewHolder.nameView.setText(StringEscapeUtils.unescapeJava(item.getLocation()).replaceAll("<br>", "\n"));
        viewHolder.descriptionView.setText(StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>", "\n"));
        viewHolder.likeCountView.setText(item.getLikes());
        viewHolder.commentCountView.setText(item.getViewCount());

        // A TextView with marquee ellipsizing scrolls only while it is selected, so both text
        // views are selected on every bind.
        viewHolder.nameView.setSelected(true);
        viewHolder.descriptionView.setSelected(true);
        // Only the exact string "1" shows the liked star, and any other value, such as "0", shows
        // the plain star. getIsLike must not return null.
        if(item.getIsLike().equals("1"))
        {
            viewHolder.likeStatusView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.star_liked));
        }
        else {

            viewHolder.likeStatusView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.star_icon_25));
        }

        // Focusable children inside a list row keep the list from receiving row clicks, so the
        // button and the video view are made non-focusable on each bind.
        viewHolder.playButton.setFocusable(false);
        viewHolder.playButton.setFocusableInTouchMode(false);

        viewHolder.lookieVideoView.setFocusable(false);
        viewHolder.lookieVideoView.setFocusableInTouchMode(false);

        // The upload type must not be null. Each branch sets the visibility of all four media
        // views, because a recycled row may come from a different branch.
        if(item.getUploadType().equals("video"))
        {
            viewHolder.lookieVideoView.setVisibility(View.VISIBLE);
            viewHolder.lookieImageView.setVisibility(View.GONE);
            viewHolder.playButton.setBackground(ContextCompat.getDrawable(context,R.drawable.ic_play_video));
            // A row recycled for another item stops the previous item's video. A row still playing
            // its own item keeps the wheel instead of the play button.
            if (viewHolder.boundItem != item) {
                viewHolder.lookieVideoView.stopPlayback();
                viewHolder.boundItem = item;
            }
            if (viewHolder.lookieVideoView.isPlaying()) {
                 viewHolder.playButton.setVisibility(View.GONE);
                 viewHolder.progressView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.progressView.setVisibility(View.GONE);
            }
            // A new MediaController is created on each bind of a video row and anchored to this
            // row's VideoView, replacing the one set on the recycled view.
            viewHolder.mediaController = new MediaController(context);
            viewHolder.mediaController.setAnchorView(viewHolder.lookieVideoView);
            viewHolder.lookieVideoView.setMediaController(viewHolder.mediaController);
            // A fresh listener captures this holder and this item, so a recycled row's button
            // plays the item it now shows, not the one it showed before.
            viewHolder.playButton.setOnClickListener(new PlaybackClickListener(this,viewHolder,item));
        }
        // Any type other than music or audio is shown as an image
        else if(item.getUploadType().equals("image") || !(item.getUploadType().equals("music") || item.getUploadType().equals("audio")))
        {
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            // resetViewBeforeLoading in imageOptions clears the view first, so a recycled row does
            // not flash the previous item's picture while this one loads.
            imageLoader.displayImage(item.getFilename(), viewHolder.lookieImageView, imageOptions);
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.progressView.setVisibility(View.GONE);
        }
        else {
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            // A recycled row may still have a load pending from an earlier image item. Cancelling
            // it stops that picture from replacing the audio background when it arrives.
            imageLoader.cancelDisplayTask(viewHolder.lookieImageView);
            viewHolder.lookieImageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.audio_background));
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.playButton.setBackground(ContextCompat.getDrawable(context,R.drawable.audio_play));
            if(selectedPosition == -1)
            {
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.progressView.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.playButton.setVisibility(View.GONE);
                viewHolder.progressView.setVisibility(View.VISIBLE);
            }
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Audio plays in a separate activity: the filename is passed as the audio URL,
                    // the image URL is empty, and the message becomes the title.
                    Intent intent = new Intent(context, URLMediaPlayerActivity.class);
                    intent.putExtra("audio_url",item.getFilename());
                    intent.putExtra("image_url","");
                    intent.putExtra("lookie_title",item.getMessage());
                    context.startActivity(intent);

                }
            });
        }
       return view;
    }

    public class LookieTopViewHolder {
        ImageView lookieImageView;
        ImageButton playButton;
        ImageView likeStatusView;
        EmojiTextView nameView;
        TextView likeCountView;
        TextView commentCountView;
        EmojiTextView descriptionView;
        VideoView lookieVideoView;
        MediaController mediaController;
        ProgressWheel progressView;
        /**
         * Holds the Post this row was last bound to as a video. It is set only in the video branch
         * and compared by reference, so two distinct but equal Post objects count as different.
         */
        Post boundItem;
    }

    /**
     * Toggles video playback for one row. A tap while playing stops the video; otherwise the
     * VideoView is pointed at the item's filename and waits for preparation with the wheel
     * showing.
     */
    class PlaybackClickListener implements View.OnClickListener {
        final  LookieTopViewHolder holder;
        final Post item;
        PlaybackClickListener(LookieTopAdapter lookieTopAdapter, LookieTopViewHolder holder, Post authorItem) {
            this.holder= holder;
            this.item = authorItem;
        }
        @Override
        public void onClick(View v) {
            // The play button comes back on the stop path or on an error. While loading, only the
            // wheel is visible.
            holder.playButton.setVisibility(View.GONE);
            // stopPlayback releases the player, so the next tap goes through setVideoURI again and
            // prepares the video from the start.
            if (holder.lookieVideoView.isPlaying()) {
                holder.lookieVideoView.stopPlayback();
                holder.playButton.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
            } else {
                // VideoView prepares the stream asynchronously after setVideoURI, so the wheel
                // stays up until onPrepared or onError.
                holder.lookieVideoView.setVideoURI(Uri.parse(item.getFilename()));
                holder.progressView.setVisibility(View.VISIBLE);
                holder.lookieVideoView.setOnPreparedListener(new VideoPreparedListener(this));
                holder.lookieVideoView.setOnCompletionListener(new VideoCompletionListener(this));
                // Returning true marks the error as handled. VideoView then shows no error dialog
                // and skips onCompletion, so the wheel is hidden and play is shown here.
                holder.lookieVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d("video", "setOnErrorListener ");
                        holder.progressView.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
            }
        }

        /**
         * Runs once the video is prepared: it hides the wheel, gives the VideoView focus and
         * starts playback. The play button stays hidden, as the click left it.
         */
        class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
            final  PlaybackClickListener clickListener;
            VideoPreparedListener(PlaybackClickListener playbackClickListener) {
                    this.clickListener = playbackClickListener;
                }
                @Override
                public void onPrepared(MediaPlayer mp) {
                    clickListener.holder.progressView.setVisibility(View.GONE);
                    clickListener.holder.lookieVideoView.requestFocus();
                    clickListener.holder.lookieVideoView.start();
                }
            }

            /**
             * Calling start from the completed state replays the clip from the beginning, so a
             * video loops until it is stopped or fails.
             */
            class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
                final  PlaybackClickListener clickListener;
                VideoCompletionListener(PlaybackClickListener playbackClickListener) {
                    this.clickListener = playbackClickListener;
                }
                @Override
                public void onCompletion(MediaPlayer mp) {
                    clickListener.holder.lookieVideoView.start();
                    clickListener.holder.progressView.setVisibility(View.GONE);
                }
            }
        }
}
