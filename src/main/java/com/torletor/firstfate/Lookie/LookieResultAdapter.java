/*
 * A list adapter that shows Post rows in one of two adapter-wide modes. In image mode each row
 * shows the poster's picture and name. Otherwise the row follows the upload type: video rows play
 * inline through VideoToggleListener, image rows and unknown types load the file as an image, and
 * music or audio rows show a fixed background and open URLMediaPlayerActivity. Rows are recycled
 * through a ResultViewHolder kept in the view tag, and boundPost records which post a row last
 * showed. setItems only swaps the list reference, so callers must call notifyDataSetChanged
 * themselves.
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import view.ProgressWheel;
import view.URLMediaPlayerActivity;

public class LookieResultAdapter extends BaseAdapter {
    ArrayList<Post> items;
    public DisplayImageOptions displayOptions;
    ImageLoader imageLoader;
    Context context;
    /**
     * Starts true; setImageMode switches every row's layout on the next getView.
     */
    boolean imageMode;

    LayoutInflater inflater;

    public LookieResultAdapter(Context context) {
        items = new ArrayList<Post>();
        this.displayOptions = buildDisplayOptions();
        imageMode = true;

        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches one row's views. boundPost is written only in the video branch, where it tells a
     * rebinding of the same post apart from a recycled row.
     */
    public class ResultViewHolder {
        TextView titleView;
        ImageView imageView;
        VideoView videoView;
        ProgressWheel progressWheel;
        ImageButton playButton;
        MediaController mediaController;
        Post boundPost;
    }

    /**
     * resetViewBeforeLoading clears a recycled ImageView so the old post's picture is not shown
     * while the new one loads. RGB_565 uses two bytes per pixel instead of four, and both caches
     * are on so images reload quickly when scrolling back.
     */
    public DisplayImageOptions buildDisplayOptions() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(0);
        optionsBuilder.showImageOnFail(0);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(0));

        return optionsBuilder.build();
    }

    public void setItems(ArrayList<Post> items) {
        this.items = items;
    }

    public void setImageMode(boolean imageMode) { this.imageMode = imageMode; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResultViewHolder holder;
        // Using View Holder Design Pattern
        if (convertView == null) {
            // Inflating with a null parent means the layout's root params are not resolved against
            // the list.
            convertView = inflater.inflate(R.layout.lookie_search_result_item, null);

            holder = new ResultViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.lookieImageView);
            holder.videoView = (VideoView) convertView.findViewById(R.id.lookieVideoView);
            holder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progressWheel);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.playImageButton);


            convertView.setTag(holder);
        } else{
            holder = (ResultViewHolder) convertView.getTag();
        }

        final Post post = items.get(position);

        // Every visibility is set explicitly because a recycled row may still carry the state of a
        // post shown in the other mode or branch.
        if (imageMode) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);

            imageLoader.displayImage(post.getUserImage(), holder.imageView, displayOptions);
            holder.titleView.setText(post.getUserName());
        } else {

            // Keeping the button and video unfocusable lets taps elsewhere on the row still reach
            // the list's item click handling.
            holder.playButton.setFocusable(false);
            holder.playButton.setFocusableInTouchMode(false);
            holder.videoView.setFocusable(false);
            holder.videoView.setFocusableInTouchMode(false);


            holder.titleView.setText(post.getLocation());

            // Putting the title in the selected state lets a marquee-ellipsized TextView scroll.
            holder.titleView.setSelected(true);
            // The upload type match is exact and case-sensitive; for example, "Video" falls
            // through to the final else and is loaded as an image.
            if(post.getUploadType().equals("video")){

                holder.videoView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.playButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_video));

                // A row recycled for another post stops that post's video. A row still playing its
                // own post keeps the wheel up instead of the play button.
                if (holder.boundPost != post) {
                    holder.videoView.stopPlayback();
                    holder.boundPost = post;
                }
                if(holder.videoView.isPlaying()) {
                    holder.playButton.setVisibility(View.GONE);
                    holder.progressWheel.setVisibility(View.VISIBLE);
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.progressWheel.setVisibility(View.GONE);
                }
                // Attach a media controller to the video view.
                holder.mediaController = new MediaController(context);
                holder.mediaController.setAnchorView(holder.videoView);
                holder.videoView.setMediaController(holder.mediaController);

                // A new listener is attached on every bind, holding this holder and the post bound
                // now, so a recycled row's button always acts on its current post.
                holder.playButton.setOnClickListener(new VideoToggleListener(this, holder, post));
            } else if(post.getUploadType().equals("image")){


                holder.imageView.setVisibility(View.VISIBLE);

                imageLoader.displayImage(post.getFilename(), holder.imageView, displayOptions);
                holder.videoView.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.GONE);
            }else if(post.getUploadType().equals("music") || post.getUploadType().equals("audio")){

                holder.imageView.setVisibility(View.VISIBLE);
                // Cancels any image load still pending for this recycled view, so it cannot
                // overwrite the audio background when it finishes.
                imageLoader.cancelDisplayTask(holder.imageView);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.audio_background));
                holder.videoView.setVisibility(View.GONE);

                holder.playButton.setBackground(ContextCompat.getDrawable(context, R.drawable.audio_play));

                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.progressWheel.setVisibility(View.GONE);


                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The player receives the file as the audio URL, an empty image URL
                            // and the post message as its title.
                            Intent intent = new Intent(context, URLMediaPlayerActivity.class);
                            intent.putExtra("audio_url", post.getFilename());
                            intent.putExtra("image_url", "");
                            intent.putExtra("lookie_title", post.getMessage());

                            context.startActivity(intent);

                        }
                    });




            }else {
                // Any other upload type is shown like an image, by loading its file name as an
                // image URI.
                holder.imageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(post.getFilename(), holder.imageView, displayOptions);
                holder.videoView.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.GONE);


            }





        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so getItemAtPosition on the list gives null; callers must read the
        // post from their own items list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position, so ids change when the list is reordered.
        return i;
    }
}
