/*
 * Renders completed posts as list rows showing location, description, like count, avatar, a live
 * or time status icon and a liked or unliked star. The media area depends on the upload type:
 * "video" plays inline through VideoPlayClickListener, "music" and "audio" show a placeholder that
 * opens URLMediaPlayerActivity, and any other type is loaded as an image. A "best" button appears
 * only after setShowBest(true) and only on posts by someone other than the stored user. Tapping it
 * calls setBestLookie on a LookieCompletedListActivity host. Each holder remembers the post it was
 * last bound to, so reusing a row for a different post stops that row's video first.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

import untils.PrefKeys;
import untils.SnackbarHelper;
import view.CircleImageView;
import view.ProgressWheel;
import view.URLMediaPlayerActivity;

public class LookieCompletedAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<Post> items = new ArrayList<Post>();
    /**
     * Read on every getView, so a change shows on rows as they are next bound.
     */
    boolean showBest = false;

    /**
     * The list is kept by reference, and later changes to it are seen by getCount and getView.
     */
    public LookieCompletedAdapter(Context context, ArrayList<Post> items) {
        this.context = context;
        this.items = items;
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

    public void setShowBest(boolean showBest){
        this.showBest = showBest;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lookie_completed_list_item, null);
            holder = new ViewHolder();
            holder.lookieImage = (ImageView)convertView.findViewById(R.id.lookieImageView);
            holder.lookieVideo = (VideoView) convertView.findViewById(R.id.lookieVideoView);
            holder.progressWheel = (ProgressWheel)convertView.findViewById(R.id.progressWheel);
            holder.playButton = (ImageButton)convertView.findViewById(R.id.playImageButton);
            holder.bestImage = (ImageView)convertView.findViewById(R.id.bestImageView);
            // Captures the layout's original best icon once per inflated row, so each bind can
            // undo the heart icon that a tap swaps in.
            holder.bestDefault = holder.bestImage.getDrawable();
            holder.statusImage = (ImageView)convertView.findViewById(R.id.statusImageView);
            holder.likeStatusImage = (ImageView)convertView.findViewById(R.id.likeStatusImageView);
            holder.userImage = (CircleImageView)convertView.findViewById(R.id.userImageView);
            holder.locationName = (EmojiTextView)convertView.findViewById(R.id.locationNameTextView);
            holder.countText = (TextView)convertView.findViewById(R.id.countTextView);
            holder.description = (EmojiTextView)convertView.findViewById(R.id.descriptionTextView);
             convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Post post = items.get(position);
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // The current user's id from the app-named preferences file, used to hide the best button
        // on the user's own posts.
        final String userId = preferences.getString(PrefKeys.USER_ID, "");
        holder.locationName.setText(StringEscapeUtils.unescapeJava(post.getLocation()).replaceAll("<br>", "\n"));
        holder.description.setText(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>", "\n"));
        // Shows the post's like count as returned by getLikes.
        holder.countText.setText(post.getLikes());
        // Restoring the default first means a heart set on a recycled row does not carry over to
        // another post.
        holder.bestImage.setImageDrawable(holder.bestDefault);
        // Example: with showBest true, a post whose user id equals the stored id hides the button,
        // and any other owner shows it.
        if(showBest && !post.getUserId().equals(userId)){
            holder.bestImage.setVisibility(View.VISIBLE);
        }else {
            holder.bestImage.setVisibility(View.GONE);
        }

        // A TextView's marquee scrolls only while the view is selected or focused, so both views
        // are selected again on each bind.
        holder.locationName.setSelected(true);
        holder.description.setSelected(true);

        imageLoader.displayImage(post.getUserImage(), holder.userImage, displayOptions);
        // Only the exact string "1" counts as live, and every other value, including "0", shows
        // the time icon.
        if (post.getIsLive().equals("1")) {
            holder.statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.live));
        } else {
            holder.statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.time));
        }

        // Same rule for likes: "1" shows the filled star, and anything else shows the empty star.
        if (post.getIsLike().equals("1")) {
            holder.likeStatusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_liked));
        } else {
            holder.likeStatusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_icon_25));
        }

        // Outside a LookieCompletedListActivity the tap does nothing. The heart icon lasts only
        // until this row is bound again, because every bind restores bestDefault.
        holder.bestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof LookieCompletedListActivity){
                    ((LookieCompletedListActivity) context).setBestLookie(post.getId(), post.getRequestId());
                    holder.bestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_heart));
                    SnackbarHelper.showMessage(context, "Thanks for choosing the best out of the lot. Don't forget to add it to your Favorites by tapping the Blue Like Button.");
                }
            }
        });

        // Focusable children inside a ListView row stop the row itself from getting item clicks,
        // so the button and video are made non-focusable.
        holder.playButton.setFocusable(false);
        holder.playButton.setFocusableInTouchMode(false);
        holder.lookieVideo.setFocusable(false);
        holder.lookieVideo.setFocusableInTouchMode(false);
        // Compared by reference: when a recycled row is rebound to a different post, its old video
        // is stopped before the new media is set up. On the first bind boundPost is null, so
        // stopPlayback runs on an idle view.
        if (holder.boundPost != post) {
            holder.lookieVideo.stopPlayback();
            holder.boundPost = post;
        }
        if (post.getUploadType().equals("video")) {
            holder.lookieVideo.setVisibility(View.VISIBLE);
            holder.lookieImage.setVisibility(View.GONE);
            holder.playButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_video));

            // A row rebound to the same post may still be playing, so the spinner replaces the play
            // button.
            if (holder.lookieVideo.isPlaying()) {
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.progressWheel.setVisibility(View.GONE);
            }
            // A fresh controller is created and anchored to this row's VideoView on every video
            // bind.
            holder.mediaController = new MediaController(context);
            holder.mediaController.setAnchorView(holder.lookieVideo);
            holder.lookieVideo.setMediaController(holder.mediaController);

            // The listener holds the holder, so it controls whatever views this row currently
            // owns.
            holder.playButton.setOnClickListener(new VideoPlayClickListener(this, holder, post));
        } else if(post.getUploadType().equals("image") || (!post.getUploadType().equals("music") && !post.getUploadType().equals("audio"))) {
            holder.lookieImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(post.getFilename(), holder.lookieImage, displayOptions);
            holder.lookieVideo.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.GONE);
        }else {
            holder.lookieImage.setVisibility(View.VISIBLE);
            // Cancels any image load still pending for this view, so a late result for an earlier
            // post cannot overwrite the audio placeholder.
            imageLoader.cancelDisplayTask(holder.lookieImage);
            holder.lookieImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_background));
            holder.lookieVideo.setVisibility(View.GONE);
            holder.playButton.setBackground(ContextCompat.getDrawable(context, R.drawable.audio_play));
            holder.playButton.setVisibility(View.VISIBLE);
            holder.progressWheel.setVisibility(View.GONE);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player receives the file as audio_url, an empty image_url and the post
                    // message as its title.
                    Intent intent = new Intent(context, URLMediaPlayerActivity.class);
                    intent.putExtra("audio_url", post.getFilename());
                    intent.putExtra("image_url", "");
                    intent.putExtra("lookie_title", post.getMessage());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's views, the original best icon and the post last bound to the row, which
     * getView compares to decide whether to stop playback.
     */
    public class ViewHolder{
        ImageView lookieImage;
        VideoView lookieVideo;
        ProgressWheel progressWheel;
        ImageButton playButton;
        ImageView bestImage;
        ImageView statusImage;
        ImageView likeStatusImage;
        CircleImageView userImage;
        EmojiTextView locationName;
        TextView countText;
        EmojiTextView description;
        MediaController mediaController;
        android.graphics.drawable.Drawable bestDefault;
        /**
         * Set in getView and compared by identity, not by post id.
         */
        Post boundPost;
    }
}
