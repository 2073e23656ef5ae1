/*
 * Binds a list of story items to card rows in a RecyclerView and forwards user taps to a single
 * StoryActionListener by row position. Each bind fills text, like state and images, then attaches
 * click handlers that look up the row's live adapter position when the tap happens. The item list
 * is shared with the caller, so changes must go through insertItem or removeItem for the view to
 * stay in step. A row shows either an inline video player or a profile image, depending on whether
 * the item's user image path ends in ".mp4". Overflow menu choices, likes, clicks and reaching the
 * last row are all reported to the listener, which owns any change to the data.
 */
package com.torletor.firstfate.story;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {

    private Context context;
    private StoryActionListener listener;
    /**
     * Shared image loader singleton used for both the main image and the profile image of every
     * row.
     */
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private ArrayList<StoryItem> items = new ArrayList<>();

    /**
     * Keeps the list reference it is given, so the caller and the adapter read and change the same
     * ArrayList.
     */
    public StoryAdapter(Context context, ArrayList<StoryItem> albumsList, StoryActionListener listener) {
        // Display options are configured but never passed to the loader
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.build();
        this.context = context;
        this.items = albumsList;
        this.listener = listener;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; attaching here
        // would add it to the parent twice.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new StoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position must be from 0 to the current size, or ArrayList throws; the notify call animates
     * only the new row instead of rebinding all of them.
     */
    public void insertItem(final StoryItem instance, int position) {
        items.add(position, instance);
        this.notifyItemInserted(position);
    }

    /**
     * Position must be an existing index; later rows shift down by one, which is why the click
     * handlers read the adapter position at tap time.
     */
    public void removeItem(final int position) {
        items.remove(position);
        this.notifyItemRemoved(position);

    }

    /**
     * Rebinds the row after the listener has changed its item, for example once a like or count
     * has been updated.
     */
    public void refreshItem(final int position) {
        this.notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {
        // Uses the bind position only for reading the item; handlers set below must not use it,
        // because it goes stale when rows are inserted or removed before this one.
        final StoryItem item = items.get(position);
        holder.title.setText(StringEscapeUtils.unescapeJava(item.getTitle()).replaceAll("<br>", "\n"));
        holder.viewCount.setText(item.getViewCount());
        holder.likesCountView.setText(item.getLikesCount());
        // Fires whenever the last row is bound, including when it is rebound by refreshItem or
        // scrolled back into view, so the listener may get the same position more than once.
        if (position == items.size() - 1) {
            listener.onReachedEnd(position);
        }
        holder.timeView.setText(item.getTimeAgo());

        imageLoader.displayImage(item.getMainImage(), holder.thumbnail);

        holder.messageView.setText(StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>", "\n"));

        // getIsLike must not return null; only the exact string "1" counts as liked and anything
        // else shows the plain star.
        if (item.getIsLike().equals("1")) {
            holder.likedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_liked));
        } else {
            holder.likedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_icon_25));
        }

        // Opens the full title and message in a cancelable dialog, using the same unescaping as
        // the row text.
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(StringEscapeUtils.unescapeJava(item.getTitle()).replaceAll("<br>", "\n"));
                builder.setPositiveButton(context.getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                String strMessage = StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>", "\n");
                builder.setMessage(strMessage);
                builder.show();
            }
        });

        holder.usernameView.setText(item.getUserName());
        holder.fullNameView.setText(item.getUserFullName());

        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the row was removed or the adapter is waiting on a layout
                // pass, so the tap is ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    showOverflowMenu(holder.overflowButton, holder.getAdapterPosition());
                }
            }
        });

        holder.likedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live position so the flag comes from the item now shown, not the one
                // this holder was first bound to.
                final int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only the drawable is flipped here; the item's flag is left as is, so the
                // listener is told through onLikeToggled and a later rebind shows whatever the
                // item then holds.
                if (items.get(currentPosition).getIsLike().equals("1")) {
                    holder.likedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_icon_25));
                } else {
                    holder.likedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_liked));
                }
                listener.onLikeToggled(currentPosition);
            }
        });

        // Username and full name both lead to the same onItemClick callback.
        holder.usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        holder.fullNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });


        // The card and the thumbnail both report onThumbnailClick, passing the thumbnail view
        // along with the position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onThumbnailClick(holder.getAdapterPosition(), holder.thumbnail);
                }
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onThumbnailClick(holder.getAdapterPosition(), holder.thumbnail);
                }
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });

        // The suffix test is case sensitive, so a path ending in ".MP4" is treated as an image.
        final String userImage = items.get(position).getUserImage();

        if (userImage.endsWith(".mp4")) {
            holder.videoBody.setVisibility(View.VISIBLE);
            holder.imageBody.setVisibility(View.GONE);

            holder.videoButton.setVisibility(View.VISIBLE);
            holder.videoProgress.setVisibility(View.GONE);
            // The play button and the video body below share the same toggle: stop if playing,
            // otherwise load and start.
            holder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is hidden before the branch; the stop path shows it again, while
                    // the start path leaves it hidden during playback.
                    holder.videoButton.setVisibility(View.GONE);
                    if (holder.videoView.isPlaying()) {
                        holder.videoView.stopPlayback();
                        holder.videoButton.setVisibility(View.VISIBLE);
                        holder.videoProgress.setVisibility(View.GONE);
                    } else {

                        // The video is prepared in the background, so the progress layout stays
                        // visible until onPrepared hides it and starts playback.
                        holder.videoView.setVideoURI(Uri.parse(userImage));

                        holder.videoProgress.setVisibility(View.VISIBLE);

                        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                holder.videoProgress.setVisibility(View.GONE);
                                holder.videoView.requestFocus();
                                holder.videoView.start();

                            }
                        });

                        // Playback restarts on completion, so the video loops until it is tapped
                        // again.
                        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                holder.videoView.start();
                                holder.videoProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // Tapping anywhere on the video area gives the same toggle as the button, so either
            // control can stop a video the other started.
            holder.videoBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.videoButton.setVisibility(View.GONE);
                    if (holder.videoView.isPlaying()) {
                        holder.videoView.stopPlayback();
                        holder.videoButton.setVisibility(View.VISIBLE);
                        holder.videoProgress.setVisibility(View.GONE);
                    } else {

                        holder.videoView.setVideoURI(Uri.parse(userImage));

                        holder.videoProgress.setVisibility(View.VISIBLE);

                        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                holder.videoProgress.setVisibility(View.GONE);
                                holder.videoView.requestFocus();
                                holder.videoView.start();

                            }
                        });

                        holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                holder.videoView.start();
                                holder.videoProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        } else {
            // Every visibility is set again because a recycled holder may last have shown a video
            // row.
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoBody.setVisibility(View.GONE);
            holder.imageBody.setVisibility(View.VISIBLE);

            // An empty path gets the default drawable, which also replaces an image left over from
            // the row this holder showed before.
            if (!TextUtils.isEmpty(userImage)) {
                imageLoader.displayImage(userImage, holder.userImage);
            } else {
                holder.userImage.setImageResource(R.drawable.profile_default_photo);
            }
        }
    }

    /**
     * Builds a new popup for each tap from the album menu resource and ties its choices to the
     * position passed in.
     */
    private void showOverflowMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        // The position is captured when the menu opens; if rows move while it is open, the
        // callback still gets that earlier position.
        popup.setOnMenuItemClickListener(new OverflowMenuListener(position));
        popup.show();
    }

    /**
     * Routes the two known menu items to listener callbacks for the position it was created with.
     */
    class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {
        int position;

        public OverflowMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Unrecognized item ids return false, leaving the click unhandled so other handlers
            // may process it.
            switch (item.getItemId()) {
                case R.id.action_add_favourite: {
                    listener.onFavouriteAdded(position);
                    return true;
                }
                case R.id.action_play_next: {
                    listener.onPlayNext(position);
                    return true;
                }

                default:
            }
            return false;
        }
    }

    /**
     * Holds the row's child views, looked up once when the holder is created, so binding does not
     * search the view tree again.
     */
    public class StoryViewHolder extends RecyclerView.ViewHolder {
        EmojiTextView title;
        TextView viewCount, timeView, likesCountView;
        public ImageView thumbnail;
        public ImageView overflowButton;
        CardView cardView;
        EmojiTextView messageView;
        RelativeLayout viewBackground, viewBackgroundYes, videoProgress, videoBody, imageBody;
        VideoView videoView;
        private TextView usernameView, fullNameView;
        private CircularImageView userImage;
        ImageButton videoButton;
        ImageView likedImage;

        /**
         * Each cast assumes the album_card layout declares the view with that id and type; a
         * mismatch throws when the holder is created.
         */
        public StoryViewHolder(View view) {
            super(view);
            title = (EmojiTextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflowButton = (ImageView) view.findViewById(R.id.overflow);
            cardView = (CardView) view.findViewById(R.id.card_view);
            viewBackground = (RelativeLayout) view.findViewById(R.id.view_background);
            viewBackgroundYes = (RelativeLayout) view.findViewById(R.id.view_backgroundyes);
            likesCountView = (TextView) view.findViewById(R.id.likedScoreTextView);
            viewCount = (TextView) view.findViewById(R.id.countTextView);
            userImage = (CircularImageView) view.findViewById(R.id.userimg);
            usernameView = (TextView) view.findViewById(R.id.text_username);
            fullNameView = (TextView) view.findViewById(R.id.text_fullname);
            timeView = (TextView) view.findViewById(R.id.time_ag);
            imageBody = (RelativeLayout) view.findViewById(R.id.lay_body_imageview);
            videoBody = (RelativeLayout) view.findViewById(R.id.lay_body_videoview);
            videoProgress = (RelativeLayout) view.findViewById(R.id.lay_progress_video);
            videoView = (VideoView) view.findViewById(R.id.videoview_profile);
            videoButton = (ImageButton) view.findViewById(R.id.lay_user_video_btn);
            messageView =  (EmojiTextView) view.findViewById(R.id.messageview);
            likedImage = (ImageView) view.findViewById(R.id.likedImageView);
            ImageView statusImage = (ImageView) view.findViewById(R.id.statusImageView);
        }
    }

    /**
     * Every position passed here is the row's adapter position at the time of the tap, except
     * onReachedEnd, which gets the position the row was bound at.
     */
    public interface StoryActionListener {
        void onItemLongClick(int position);

        void onItemClick(int position);

        void onPlayNext(int position);

        void onThumbnailClick(int position, ImageView imageView);

        void onFavouriteAdded(int position);

        /**
         * Called after the star icon has already been flipped, with the row's current position.
         */
        void onLikeToggled(int position);

        /**
         * Gets the bind-time position of the last row, usually size minus one at that moment.
         */
        void onReachedEnd(int position);
    }
}
