/*
 * Binds a list of Post objects to ListView rows, one row per post. Each row shows the poster's
 * avatar, location, message, like count, a live or gallery icon, a liked star, and a media area
 * whose content depends on the upload type. Rows are recycled through a view holder kept in each
 * row's tag, and each bind sets the visibility of the media views for the post's type. Video rows
 * show a preview image and hand playback to FriendVideoClickListener. Audio rows open
 * URLMediaPlayerActivity. All other posts show the file as an image through the shared
 * ImageLoader.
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
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

import view.CircleImageView;
import view.ProgressWheel;
import view.URLMediaPlayerActivity;

public class FriendLookieAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    /**
     * The constructor and setItems store the caller's own list object without copying it, so items
     * added to that list count here once notifyDataSetChanged is called.
     */
    ArrayList<Post> items = new ArrayList<Post>();
    /**
     * Built once per adapter while fields are initialized, before the constructor body runs, and
     * reused for every avatar and media image load.
     */
    public DisplayImageOptions imageOptions = createImageOptions();

    /**
     * The context must be able to supply a LayoutInflater, since every new row is inflated with
     * it.
     */
    public FriendLookieAdapter(Context context, ArrayList<Post> items) {
        super();
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the Universal Image Loader options used for all loads. The target view is cleared
     * before loading, so a recycled row never briefly shows the previous post's picture. Results
     * are cached in memory and on disk, and bitmaps are scaled down to the view's size in RGB_565
     * (2 bytes per pixel instead of 4 for ARGB_8888) and rotated by their EXIF orientation. A 0 ms
     * fade-in makes the image appear at once.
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
     * Replaces only the list reference and does not notify the ListView;
     * LookieFriendFragment.readResult calls notifyDataSetChanged right after it.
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

    /**
     * The position doubles as the id, so an id names a slot in the list, not a particular post.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * A row is inflated and its views looked up only when the ListView offers no recycled view;
     * otherwise the holder comes from the tag. Either way, the current post's data is then written
     * into the holder's views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendLookieViewHolder viewHolder;

        if (convertView == null)
        {
            // Passing parent with attachToRoot false lets the row's root layout parameters from
            // XML apply, while leaving the ListView to attach the row itself.
            convertView = inflater.inflate(R.layout.lookie_friend_lookie_list_item, parent, false);
            viewHolder = new FriendLookieViewHolder();
            viewHolder.lookieImageView = (ImageView)convertView.findViewById(R.id.lookieImageView);
            viewHolder.lookieVideoView = (VideoView)convertView.findViewById(R.id.lookieVideoView);
            viewHolder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progressWheel);
            viewHolder.playImageButton = (ImageButton)convertView.findViewById(R.id.playImageButton);
            viewHolder.statusImageView = (ImageView)convertView.findViewById(R.id.statusImageView);
            viewHolder.likeStatusImageView = (ImageView)convertView.findViewById(R.id.likeStatusImageView);
            viewHolder.userImageView = (CircleImageView)convertView.findViewById(R.id.userImageView);
            viewHolder.locationNameTextView = (EmojiTextView)convertView.findViewById(R.id.locationNameTextView);
            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);
            viewHolder.descriptionTextView = (EmojiTextView) convertView.findViewById(R.id.descriptionTextView);
            // Storing the holder in the tag lets later binds of this recycled row skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (FriendLookieViewHolder)convertView.getTag();
        }

        final Post post = items.get(position);
        // Java escapes in the stored text are decoded and each "<br>" becomes a line break, so
        // "Park<br>Gate" shows as two lines. Location and message must be non-null, because
        // unescapeJava returns null for null and replaceAll would then throw.
        viewHolder.locationNameTextView.setText(StringEscapeUtils.unescapeJava(post.getLocation()).replaceAll("<br>", "\n"));
        viewHolder.descriptionTextView.setText(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>", "\n"));
        viewHolder.countTextView.setText(post.getLikes());
        // A TextView runs a marquee only while selected, so both texts are selected to let them
        // scroll if their layout uses marquee ellipsizing.
        viewHolder.locationNameTextView.setSelected(true);
        viewHolder.descriptionTextView.setSelected(true);


        // The avatar loads asynchronously; because resetViewBeforeLoading is set, a recycled row's
        // old avatar is cleared first.
        imageLoader.displayImage(post.getUserImage(), viewHolder.userImageView, imageOptions);

        // Flags arrive as strings, and only the exact value "1" counts as set; any other non-null
        // value shows the gallery icon here and the plain star below.
        if (post.getIsLive().equals("1")) {
            viewHolder.statusImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.live));
        } else {
            viewHolder.statusImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gallery));
        }

        if (post.getIsLike().equals("1")) {
            viewHolder.likeStatusImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_liked));
        } else {
            viewHolder.likeStatusImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_icon_25));
        }

        // Focusable children in a ListView row stop the row from receiving item clicks. The button
        // and video view are made non-focusable so that row taps reach the fragment's
        // OnItemClickListener.
        viewHolder.playImageButton.setFocusable(false);
        viewHolder.playImageButton.setFocusableInTouchMode(false);
        viewHolder.lookieVideoView.setFocusable(false);
        viewHolder.lookieVideoView.setFocusableInTouchMode(false);

        // Video posts start out showing the preview image; the VideoView stays hidden until
        // FriendVideoClickListener reveals it on a tap.
        if(post.getUploadType().equals("video")) {
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(post.getPreFilename(), viewHolder.lookieImageView, imageOptions);
            viewHolder.playImageButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_video));
            // A reused VideoView that is still playing shows the progress wheel in place of the
            // play button.
            if(viewHolder.lookieVideoView.isPlaying()) {
                viewHolder.playImageButton.setVisibility(View.GONE);
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playImageButton.setVisibility(View.VISIBLE);
                viewHolder.progressWheel.setVisibility(View.GONE);
            }
            // A new MediaController is created on every video bind and anchored to this row's
            // VideoView.
            viewHolder.mediaController = new MediaController(context);
            viewHolder.mediaController.setAnchorView(viewHolder.lookieVideoView);
            viewHolder.lookieVideoView.setMediaController(viewHolder.mediaController);
            // The listener captures this holder and post, so a tap acts on the post bound here;
            // the next bind of this row replaces the listener.
            viewHolder.playImageButton.setOnClickListener(new FriendVideoClickListener(this, viewHolder, post));
        }else if(post.getUploadType().equals("music") || post.getUploadType().equals("audio")) {
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            // Cancelling any pending load for this recycled ImageView keeps a late image from an
            // earlier post from replacing the audio background.
            imageLoader.cancelDisplayTask(viewHolder.lookieImageView);
            viewHolder.lookieImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_background));
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.playImageButton.setBackground(ContextCompat.getDrawable(context, R.drawable.audio_play));
            viewHolder.playImageButton.setVisibility(View.VISIBLE);
            viewHolder.progressWheel.setVisibility(View.GONE);
            viewHolder.playImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player activity receives the audio URL and the raw message as its title;
                    // the message is passed without the unescaping done for the row text.
                    Intent intent = new Intent(context, URLMediaPlayerActivity.class);
                    intent.putExtra("audio_url", post.getFilename());
                    intent.putExtra("image_url", "");
                    intent.putExtra("lookie_title", post.getMessage());
                    context.startActivity(intent);
                }
            });
        }else {
            // Every other upload type, including an unrecognised one, is treated as an image
            // loaded from the post's filename.
            viewHolder.lookieImageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(post.getFilename(), viewHolder.lookieImageView, imageOptions);
            viewHolder.lookieVideoView.setVisibility(View.GONE);
            viewHolder.playImageButton.setVisibility(View.GONE);
            viewHolder.progressWheel.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated row. mediaController is replaced on each video bind,
     * and the click and media listeners read these fields directly.
     */
    public class FriendLookieViewHolder {
        ImageView lookieImageView;
        VideoView lookieVideoView;
        ImageButton playImageButton;
        ProgressWheel progressWheel;
        ImageView statusImageView;
        ImageView likeStatusImageView;
        CircleImageView userImageView;
        EmojiTextView locationNameTextView;
        TextView countTextView;
        EmojiTextView descriptionTextView;
        MediaController mediaController;
    }
}
