/*
 * Binds a list of WheelGame records to cards in a RecyclerView laid out by a
 * StaggeredGridLayoutManager, and turns taps on a card into CardActionListener calls.
 * onCreateViewHolder inflates a card, and WheelCardHolder finds its views once. onBindViewHolder
 * then fills the views from the game at that position, picks which game button to show from the
 * string flags, and replaces every click listener. The item list is held by reference, so a change
 * made to it outside removeItem needs a matching notify call. Profile videos are handled by the
 * separate video click listeners, which act directly on the holder's views.
 */
package com.torletor.firstfate.luckywheel;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.model.WheelGame;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import untils.EscapedText;

public class LuckyWheelAdapter extends RecyclerView.Adapter<LuckyWheelAdapter.WheelCardHolder> {

    private Context context;
    /**
     * Holds the caller's own list rather than a copy, because the constructor replaces this
     * initial value.
     */
    private ArrayList<WheelGame> items = new ArrayList<>();
    /**
     * Shared Universal Image Loader instance, used for both the winner image and the profile
     * picture; the library must be initialised with a configuration before the first displayImage
     * call.
     */
    public ImageLoader imageLoader;
    private CardActionListener listener;

    /**
     * Routes the overflow menu's picks to the listener. The position is captured when the menu
     * opens and is not read again on the pick, so it is the position the card had at that moment.
     */
    class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {
        int position;

        public OverflowMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning true marks the pick as handled; any other item id falls through and
            // returns false.
            switch (item.getItemId()) {
                case R.id.action_play_next:
                    listener.onPlayNextClick(position);
                    return true;
                case R.id.action_add_favourite:
                    listener.onFavouriteClick(position);
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Looks up each view of an inflated wheel_card once, so that binds only set content; the card
     * view found here is not kept.
     */
    public class WheelCardHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail, overflow;
        ImageButton playButton;
        RelativeLayout videoProgress;
        VideoView videoView;
        EmojiTextView messageView;
        Button startGameButton, viewGameButton;
        private CircularImageView userImage;
        private TextView userName;
        private TextView fullName;
        private RelativeLayout imageContainer;
        private RelativeLayout videoContainer;
        TextView timeAgo;


        public WheelCardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            CardView cardView = (CardView) view.findViewById(R.id.card_view);
            userImage = (CircularImageView) view.findViewById(R.id.userimg);
            userName = (TextView) view.findViewById(R.id.text_username);
            fullName = (TextView) view.findViewById(R.id.text_fullname);
            timeAgo = (TextView) view.findViewById(R.id.time_ag);
            imageContainer = (RelativeLayout) view.findViewById(R.id.lay_body_imageview);
            videoContainer = (RelativeLayout) view.findViewById(R.id.lay_body_videoview);
            videoProgress = (RelativeLayout) view.findViewById(R.id.lay_progress_video);
            videoView = (VideoView) view.findViewById(R.id.videoview_profile);
            playButton = (ImageButton) view.findViewById(R.id.lay_user_video_btn);
            messageView = (EmojiTextView) view.findViewById(R.id.messageview);
            startGameButton = (Button) view.findViewById(R.id.startgame);
            viewGameButton = (Button) view.findViewById(R.id.viewgame);
        }
    }

    /**
     * Every click callback receives the card's adapter position at the time of the click, and none
     * is made for a card that is being removed.
     */
    public interface CardActionListener {
        void onItemBound(int position);
        void onProfileClick(int position);
        void onFavouriteClick(int position);
        void onThumbnailClick(int position, ImageView view);
        void onPlayNextClick(int position);
        void onStartGameClick(int position);
        void onViewGameClick(int position);
    }

    public LuckyWheelAdapter(Context context, ArrayList<WheelGame> items, CardActionListener listener) {
        // display options are built but never passed to the loader
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.build();
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Opens the menu_album popup anchored to the tapped view; the position passed in is the
     * adapter position read at tap time.
     */
    private void showPopupMenu(View view, int position) {

        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        popup.setOnMenuItemClickListener(new OverflowMenuListener(position));
        popup.show();
    }

    @Override
    public void onBindViewHolder(final WheelCardHolder holder, final int position) {
        // Holders are recycled, so the branches below set both the shown and the hidden state of
        // the views they touch instead of relying on layout defaults.
        final WheelGame game = items.get(position);
        holder.title.setText(game.getTitle());

        // the last item of the list was reached
        if (position == items.size() -1) {
            // This fires on every bind of the last card, including rebinds after scrolling back,
            // so the listener may get the same position more than once.
            listener.onItemBound(position);
        }
        holder.timeAgo.setText(game.getTimeAgo());
        // A card with a winner image and a completed flag other than "0" spans all grid columns
        // and shows the image; any other card takes one column with no thumbnail. The cast
        // requires a StaggeredGridLayoutManager. Both branches set the span because a recycled
        // card keeps its last one.
        if(!game.getWinnerImage().equals("") && !game.getCompleted().equals("0")){
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.thumbnail.setVisibility(View.VISIBLE);

            imageLoader.displayImage(game.getWinnerImage(), holder.thumbnail);
        } else {
            holder.thumbnail.setVisibility(View.GONE);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(false);

        }

        // Each literal <br> in the bet message becomes a newline, so "Pick<br>me" shows on two
        // lines; the dialog below applies the same conversion.
        holder.messageView.setText(EscapedText.unescapeOrRaw(game.getBetMessage()).replaceAll("<br>","\n"));

        // Completed "1" shows only View Game. Completed "0" shows Start Game to the creator,
        // enabled only when startable is "1", and shows others a view button whose text and
        // enabled state follow running, then startable. Any other completed value leaves both
        // buttons as the recycled card last had them.
        if(game.getCompleted().equals("1")) {
            holder.startGameButton.setVisibility(View.GONE);
            holder.viewGameButton.setVisibility(View.VISIBLE);
            holder.viewGameButton.setText("View Game!");
            holder.viewGameButton.setEnabled(true);
        } else if(game.getCompleted().equals("0")) {
            if(game.getCreator().equals("1")) {
                holder.viewGameButton.setVisibility(View.GONE);

                if (game.getStartable().equals("1")) {
                    holder.startGameButton.setVisibility(View.VISIBLE);
                    holder.startGameButton.setText("Start Game!");
                    holder.startGameButton.setEnabled(true);
                } else {
                    holder.startGameButton.setVisibility(View.VISIBLE);
                    holder.startGameButton.setText("Waiting for More People");
                    holder.startGameButton.setClickable(false);
                    holder.startGameButton.setEnabled(false);
                }
            } else {
                holder.startGameButton.setVisibility(View.GONE);

                // Running is checked first, so a game that is both running and startable reads
                // "Running. View Game!".
                if (game.getRunning().equals("1")) {
                    holder.viewGameButton.setText("Running. View Game!");
                    holder.viewGameButton.setClickable(true);
                    holder.viewGameButton.setEnabled(true);
                } else if (game.getStartable().equals("1")) {
                    holder.viewGameButton.setText("Not Started Yet..");
                    holder.viewGameButton.setClickable(false);
                    holder.viewGameButton.setEnabled(false);
                } else {
                    holder.viewGameButton.setText("Not Enough Members yet..");
                    holder.viewGameButton.setClickable(false);
                    holder.viewGameButton.setEnabled(false);
                }

                holder.viewGameButton.setVisibility(View.VISIBLE);
            }
        }


        // Listeners are set again on each bind, replacing those left by the view's previous item.
        // They read the card's position when tapped, as a removal above moves it without a rebind.
        holder.startGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onStartGameClick(holder.getAdapterPosition());
            }
        });

        holder.viewGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onViewGameClick(holder.getAdapterPosition());
            }
        });

        // The dialog reads the game captured at this bind, not the current position, so it shows
        // the item this card was last bound to.
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setCancelable(true);
                alert.setTitle(game.getTitle());
                alert.setPositiveButton(context.getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.setMessage(EscapedText.unescapeOrRaw(game.getBetMessage()).replaceAll("<br>","\n"));
                alert.show();
            }
        });

        holder.userName.setText(game.getUserName());
        holder.fullName.setText(game.getUserFullName());

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    showPopupMenu(holder.overflow, holder.getAdapterPosition());
            }
        });

        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onProfileClick(holder.getAdapterPosition());
            }
        });

        holder.fullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onProfileClick(holder.getAdapterPosition());
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onThumbnailClick(holder.getAdapterPosition(), holder.thumbnail);
            }
        });

        // Reads the same item as game above. The URL suffix alone decides between the video and
        // image containers: for example, "clip.mp4" takes the video branch.
        final String userImageUrl = items.get(position).getUserImage();

        if (userImageUrl.endsWith(".mp4")) {
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.imageContainer.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.videoProgress.setVisibility(View.GONE);
            // Both listeners get the holder and URL of this bind and drive its VideoView directly;
            // they replace those from any earlier bind.
            holder.playButton.setOnClickListener(new ToggleVideoClickListener(this, holder, userImageUrl));
            holder.videoContainer.setOnClickListener(new PreviewVideoClickListener(this, holder, userImageUrl));
        } else {

            holder.videoProgress.setVisibility(View.GONE);
            holder.videoContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);

            // An empty URL shows the bundled default photo instead of loading one, so a recycled
            // card does not keep the previous user's picture.
            if (!TextUtils.isEmpty(userImageUrl)) {
                imageLoader.displayImage(userImageUrl, holder.userImage);

            } else {
                holder.userImage.setImageResource(R.drawable.profile_default_photo);
            }
        }

    }

    @Override
    public WheelCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card itself; the parent is still
        // passed so that the layout's params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wheel_card, parent, false);
        return new WheelCardHolder(itemView);
    }

    /**
     * The list is changed before the notify call so that getItemCount already matches when the
     * RecyclerView reacts. Later cards move up by one, and their click listeners follow because
     * they read getAdapterPosition.
     */
    public void removeItem(int position) {
        items.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
