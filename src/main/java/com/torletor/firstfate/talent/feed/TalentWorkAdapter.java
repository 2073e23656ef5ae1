/*
 * Binds a feed of work posts, each a ServiceListing shown either as an auto-playing video or as an
 * image, with poster details, a like button, a description dialog and a report menu. Each bind
 * gives the holder a new SimpleExoPlayer, records it in videoPlayers at the row's position (null
 * for image rows) and pauses the players recorded for the two neighbouring positions. removeItem
 * and insertItem shift videoPlayers together with items so both stay index-aligned. Taps reach the
 * host through WorkListener with the holder's current adapter position.
 */
package com.torletor.firstfate.talent.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.torletor.firstfate.PhotoViewActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.App.GlideHelper;
import com.vanniktech.emoji.EmojiTextView;

import model2.ServiceListing;

import java.util.ArrayList;

import org.apache.commons.text.StringEscapeUtils;

import untils.ApiClient;
import untils.CacheDataSourceFactory;
import view.CircleImageView;

public class TalentWorkAdapter extends RecyclerView.Adapter<TalentWorkAdapter.WorkViewHolder> {
    /**
     * Universal Image Loader singleton, used only for the poster avatars; post images go through
     * GlideHelper instead.
     */
    public ImageLoader imageLoader;
    /**
     * One selector shared by every player this adapter builds.
     */
    TrackSelector trackSelector;
    /**
     * Built once in the constructor and shared by all video sources.
     */
    DataSource.Factory cacheFactory;
    /**
     * The same list object the caller passed in; removeItem and insertItem change it in place, so
     * the caller sees the edits.
     */
    private ArrayList<ServiceListing> items = new ArrayList<>();
    /**
     * One entry per adapter position: the row's player for a video row, or null for an image row
     * or a position not bound yet.
     */
    private ArrayList<SimpleExoPlayer> videoPlayers = new ArrayList<>();
    private Context context;
    private WorkListener listener;

    /**
     * Callbacks to the host; every position passed is an index into the items list.
     */
    public interface WorkListener {
        void onItemClicked(int position);

        void onLikeChanged(int position,
                           boolean liked
        );

        /**
         * Called when the final position is bound. For example, with 20 items it is called when
         * position 19 binds, and again each time that row is rebound.
         */
        void onLastItemBound(int position);

        /**
         * reportType is 1 to 4 for the four report menu entries and 5 for any other menu item.
         */
        void onReport(int position, int reportType);
    }


    public TalentWorkAdapter(Context context, ArrayList<ServiceListing> items, WorkListener listener) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.build();
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        cacheFactory = new CacheDataSourceFactory(context, 100 * 1024 * 1024, 8 * 1024 * 1024);
    }

    /**
     * Returns the live list, not a copy; entries are null for image rows and for unbound
     * positions, so callers must check each entry before use.
     */
    public ArrayList<SimpleExoPlayer> getVideoPlayers() {
        return videoPlayers;
    }

    @Override
    public void onBindViewHolder(final WorkViewHolder holder, final int position) {
        // The click listeners below capture item, so they act on the post bound here even if the
        // list shifts later.
        final ServiceListing item = items.get(position);
        // A new player is created on every bind, for image rows and recycled holders too. Whatever
        // the holder held before is released and replaced.
        if (holder.player != null) {
            holder.player.release();
        }
        holder.player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        // The neighbour lookups at position - 1 and position + 1 are checked against the list and
        // skip empty entries. The empty catch lets binding go on.
        try {
            if (videoPlayers != null) {
                // Example: binding position 5 pauses the players recorded at 4 and 6, so of these
                // three rows only the new one, if it is a video, is set to play.
                if (position > 0 && position - 1 < videoPlayers.size() && videoPlayers.get(position - 1) != null) {
                    videoPlayers.get(position - 1).setPlayWhenReady(false);
                }
                if (position + 1 < videoPlayers.size() && videoPlayers.get(position + 1) != null) {
                    videoPlayers.get(position + 1).setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {

        }
        // Passes the filename captured at bind time as the "imgUrl" extra.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoViewActivity.class);
                intent.putExtra("imgUrl", item.getFilename());
                ((Activity) context).startActivity(intent);

            }
        });
        if (position == items.size() - 1) {
            listener.onLastItemBound(position);
        }

        holder.titleView.setText(item.getLocation());
        // init needs an Activity, so context must be one; a plain application context would throw
        // ClassCastException here.
        holder.likeButton.init(((Activity) context));
        holder.descriptionView.setText(StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>", "\n"));
        holder.categoryView.setText(item.getCategory());
        holder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(item.getUserName() + " added this " + item.getTimeAgo() + " ago");
                builder.setPositiveButton((context.getResources().getString(R.string.okay) + "!"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>", "\n"));
                builder.show();
            }
        });
        holder.username.setText(item.getUserName());


        // The menu gets the row's current position.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    showReportMenu(holder.statusIcon, p);
                }
            }
        });
        // Only an exactly empty string selects the bundled default photo; any other value is
        // handed to the image loader as an image URI.
        if (item.getUserImage().equals("")) {
            holder.avatar.setImageResource(R.drawable.profile_default_photo);

        } else {
            imageLoader.displayImage(item.getUserImage(), holder.avatar);
        }
        holder.levelView.setText(item.getLevel());
        holder.experienceView.setText(item.getExperience());
        holder.pricingView.setText(item.getPricing());
        // Only the string "1" counts as liked; any other value, including "", leaves the button
        // unchecked.
        if (item.getLiked().equals("1")) {
            holder.likeButton.setChecked(true);
        } else {
            holder.likeButton.setChecked(false);
        }
        // Like the report menu, this passes the row's current position.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    listener.onItemClicked(p);
                }
            }
        });
        holder.likeButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean checked) {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    listener.onLikeChanged(p, checked);
                }
            }
        });
        holder.timeView.setText(item.getTimeAgo());
        holder.player.addVideoListener(new VideoListener() {

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Scales the view to the full screen width while keeping the video's aspect ratio,
                // with a minimum height of 300 dp. Clips taller than 1.26 times their width get a
                // fixed 400 dp height instead. Example on a 1080 px wide screen: a 1920x1080 clip
                // gives 1080*1080/1920 = 607 px, raised to 300 dp if that is larger. A 1080x1920
                // clip has 1920 > 1360, so it gets 400 dp.
                int widthPixels = (context.getResources().getDisplayMetrics().widthPixels);
                ViewGroup.LayoutParams layoutParams = holder.playerView.getLayoutParams();
                layoutParams.width = widthPixels;

                layoutParams.height = (widthPixels * height) / width;

                if (layoutParams.height < ApiClient.dpToPx(context, 300)) {
                    layoutParams.height = ApiClient.dpToPx(context, 300);
                }
                if (height > (int) (width * 1.26)) {
                    ViewGroup.LayoutParams params = holder.playerView.getLayoutParams();
                    params.height = ApiClient.dpToPx(context, 400);
                    holder.playerView.setLayoutParams(params);
                } else
                    holder.playerView.setLayoutParams(layoutParams);
            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });
        // Switches between full volume and silence and swaps the icon. holder.muted tracks the
        // state, and each bind of a video row resets it to unmuted.
        holder.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.muted) {
                    holder.player.setVolume(1);
                    holder.muted = false;
                    holder.muteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.unmute));
                } else {
                    holder.player.setVolume(0);
                    holder.muteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.mute));
                    holder.muted = true;
                }

            }
        });

        String filename = items.get(position).getFilename();
        // Only filenames ending in ".mp4" are played; every other filename, whatever its type, is
        // loaded as an image.
        if (filename.endsWith(".mp4")) {
            holder.playerView.setPlayer(holder.player);

            // The progressive source reads through the shared caching factory; prepare starts
            // loading, and setPlayWhenReady(true) starts playback as soon as enough is buffered.
            com.google.android.exoplayer2.source.ProgressiveMediaSource videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(cacheFactory).createMediaSource(Uri.parse(item.getFilename()));
            holder.player.prepare(videoSource);
            holder.muteButton.setVisibility(View.VISIBLE);
            holder.player.setVolume(1);
            holder.muted = false;
            holder.muteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.unmute));
            holder.player.setPlayWhenReady(true);
            // Recorded so that later binds of the neighbouring rows can pause this player, and so
            // the host can reach it through getVideoPlayers.
            putPlayer(position, holder.player);
            holder.playerView.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);

        } else {
            // The null placeholder keeps one list entry per position for image rows as well.
            putPlayer(position, null);
            holder.muteButton.setVisibility(View.GONE);
            holder.playerView.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);

            GlideHelper.with(context)
                    .load(filename)
                    .into(holder.thumbnail);

        }
    }


    @Override
    public WorkViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.talent_work_item, parent, false);

        return new WorkViewHolder(itemView);
    }

    /**
     * Removing from both lists shifts later entries down by one, so the player at position 3 moves
     * to 2 along with its item. The size check covers positions never bound, which have no player
     * entry yet.
     */
    public void removeItem(int position) {
        items.remove(position);
        if (position < videoPlayers.size()) {
            videoPlayers.remove(position);
        }
        notifyItemRemoved(position);
    }

    /**
     * A null placeholder keeps the players aligned with items. When position lies beyond the
     * recorded players, the list is left as is, and putPlayer pads it at the next bind.
     */
    public void insertItem(ServiceListing item, int position) {
        items.add(position, item);
        if (position <= videoPlayers.size()) {
            videoPlayers.add(position, null);
        }
        notifyItemInserted(position);
    }

    /**
     * Pads with nulls up to position before setting. For example, with 2 entries, putPlayer(4, p)
     * adds nulls at 2, 3 and 4 and then stores p at 4.
     */
    private void putPlayer(int position, SimpleExoPlayer player) {
        while (videoPlayers.size() <= position) {
            videoPlayers.add(null);
        }
        videoPlayers.set(position, player);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position is fixed when the menu opens and is handed to the report listener.
     */
    void showReportMenu(View v, int position) {
        PopupMenu popup = new PopupMenu(context, v);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_report, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new ReportMenuListener(position));
        popup.show();
    }

    class ReportMenuListener implements PopupMenu.OnMenuItemClickListener {
        int position;

        public ReportMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Menu ids map to report types 1 to 4. Any other id reports type 5 and returns false,
            // so the click is not marked as handled.
            switch (item.getItemId()) {
                case R.id.reportfirst:
                    listener.onReport(position, 1);
                    return true;
                case R.id.reportsecond:
                    listener.onReport(position, 2);
                    return true;
                case R.id.reportthird:
                    listener.onReport(position, 3);
                    return true;
                case R.id.reportfourth:
                    listener.onReport(position, 4);
                    return true;
                default:
                    listener.onReport(position, 5);
                    return false;
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so bind does not search the view tree
     * again.
     */
    public class WorkViewHolder extends RecyclerView.ViewHolder {
        private EmojiTextView titleView;
        private EmojiTextView descriptionView;
        private CircleImageView avatar;
        private TextView username;
        private ImageView thumbnail;
        private ShineButton likeButton;
        private ImageView statusIcon;
        private TextView categoryView;
        RelativeLayout backgroundView;
        RelativeLayout backgroundYesView;
        private PlayerView playerView;
        /**
         * The player this holder currently owns; it is released and replaced on the next bind.
         */
        SimpleExoPlayer player;
        ImageView muteButton;
        /**
         * True while the player's volume is 0; reset to false when a video row is bound.
         */
        boolean muted = false;
        TextView timeView;
        TextView pricingView;
        TextView levelView;
        TextView experienceView;
        CardView cardView;

        public WorkViewHolder(View itemView) {
            super(itemView);
            RelativeLayout body = itemView.findViewById(R.id.lay_body);
            thumbnail = itemView.findViewById(R.id.TalentImageView);
            playerView = itemView.findViewById(R.id.TalentVideoView);
            backgroundView = itemView.findViewById(R.id.view_background);
            backgroundYesView = itemView.findViewById(R.id.view_backgroundyes);
            muteButton = itemView.findViewById(R.id.imageView13);
            avatar = itemView.findViewById(R.id.userImageView);
            username = itemView.findViewById(R.id.usernameTextView);
            statusIcon = itemView.findViewById(R.id.statusImageView);
            LinearLayout statusBody = itemView.findViewById(R.id.statusbody);
            titleView = itemView.findViewById(R.id.titleTextView);
            descriptionView = itemView.findViewById(R.id.descriptionTextView);
            likeButton = itemView.findViewById(R.id.likeStatusImageView);
            timeView = itemView.findViewById(R.id.timeAgo);
            pricingView = itemView.findViewById(R.id.pricing);
            levelView = itemView.findViewById(R.id.level);
            experienceView = itemView.findViewById(R.id.experience);
            cardView = itemView.findViewById(R.id.card_view);
            categoryView = itemView.findViewById(R.id.categry);

        }


    }
}
