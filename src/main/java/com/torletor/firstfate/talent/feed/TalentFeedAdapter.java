/*
 * Binds a list of posts to feed rows, showing each post as a single image, an .mp4 video or a
 * sliding gallery, plus its author, text, like state and tagged names as chips. Each bind builds a
 * fresh player, pauses every player in the shared players list, and adds either the new player or
 * a null to that list. onViewRecycled takes the row's player out of that list and releases it.
 * Clicks on rows are passed back to the ItemActionListener given to the constructor, mostly with
 * the adapter position looked up at click time. A single muted flag is shared by all rows.
 */
package com.torletor.firstfate.talent.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.robertlevonyan.views.chip.Chip;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.torletor.firstfate.PhotoViewActivity;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.Arrays;

import model2.Post2;

import org.apache.commons.text.StringEscapeUtils;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

import untils.ApiClient;
import untils.CacheDataSourceFactory;

import view.CircleImageView;
import view.ProgressWheel;

/**
 * The Context passed to the constructor must be an Activity, because the click handlers and the
 * like button cast it to Activity.
 */
public class TalentFeedAdapter extends RecyclerView.Adapter<TalentFeedAdapter.TalentViewHolder> {
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * The constructor keeps the caller's list itself, so removeItem changes the caller's list and
     * the caller's later edits show up here.
     */
    private ArrayList<Post2> items = new ArrayList<>();
    private Context context;
    private ItemActionListener listener;
    /**
     * Holds one entry per bind, either a player or null, and is returned as-is by getPlayers.
     */
    private ArrayList<SimpleExoPlayer> players = new ArrayList<>();
    /**
     * One track selector and one cache-backed data source factory are built once and shared by
     * every player this adapter creates.
     */
    com.google.android.exoplayer2.trackselection.TrackSelector trackSelector;
    com.google.android.exoplayer2.upstream.DataSource.Factory cacheFactory;
    /**
     * Shared across all rows, so muting one video also mutes videos bound later.
     */
    boolean muted = false;

    public TalentFeedAdapter(Context activity, ArrayList<Post2> items, ItemActionListener listener) {
        this.context = activity;
        this.items = items;
        this.listener = listener;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
        // 100 * 1024 * 1024 is 104857600 bytes (100 MiB) for the whole cache and 8 * 1024 * 1024
        // is 8388608 bytes per file; both products still fit in an int before widening to long.
        long maxCacheSize = 100 * 1024 * 1024;
        long maxFileSize = 8 * 1024 * 1024;
        cacheFactory = new CacheDataSourceFactory(context, maxCacheSize, maxFileSize);
    }

    public ArrayList<SimpleExoPlayer> getPlayers() {
        return players;
    }

    @Override
    public TalentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_feed_item, parent, false);
        return new TalentViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final TalentViewHolder holder, final int position) {
        final Post2 post = items.get(position);
        // A new player is built on every bind; the previous one is stopped and released in
        // onViewRecycled.
        holder.player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        // Pause every player that is already attached
        try {
            // Null entries come from rows without video and are skipped; any exception while
            // pausing is only printed so that binding carries on.
            if (players != null && players.size() > 0) {
                for (int i = 0; i < players.size(); i++) {
                    if (players.get(i) != null) {
                        players.get(i).setPlayWhenReady(false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Hidden by default; only the multiple-image branch below shows it again.
        holder.bannerSlider.setVisibility(View.GONE);

        holder.likeCountView.setText(String.valueOf(post.getRatedUserCount()));
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoViewActivity.class);
                intent.putExtra("imgUrl", post.getFilename());
                ((Activity) context).startActivity(intent);
            }
        });

        holder.videoView.setOnTouchListener(new View.OnTouchListener() {
            // A double tap stops this row's player and opens the full-screen viewer with the post
            // filename, which for a video row is the video URL.
            private GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    holder.player.stop();
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("imgUrl", post.getFilename());
                    ((Activity) context).startActivity(intent);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so any tap also brings up the player
                // controls.
                detector.onTouchEvent(event);
                holder.videoView.showController();
                return true;
            }
        });

        // Fires each time the final row is bound, which can happen more than once for the same
        // position.
        if (position == items.size() - 1) {
            listener.onLastItemBound(position);
        }
        if (post.getPeopleFlag() == true) {
            holder.chipsLayout.setVisibility(View.VISIBLE);
            holder.chipsLayout.removeAllViews();
            // Splits on "@" together with any spaces around it, so "@ann @ bob" gives "", "ann"
            // and "bob"; a leading "@" produces an empty first entry.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(post.getPeople().split("\\s*@\\s*")));
            if (list.size() > 0) {
                int marginvalue = ApiClient.dpToPx(context, 2);
                for (int i = 0; i < list.size(); i++) {
                    Chip chip = new Chip(context);
                    // Empty entries such as that leading one get no chip.
                    if (!list.get(i).equals("")) {
                        chip.changeBackgroundColor(context.getResources().getColor(R.color.chipcolor));
                        chip.setChipText(list.get(i));
                        chip.setHasIcon(true);
                        chip.setChipIcon(ContextCompat.getDrawable(context, R.drawable.reg_name));
                        // The index is copied to a final local so the click handler reports the
                        // name of the chip that was clicked.
                        final int idx = i;
                        chip.setOnChipClickListener(new com.robertlevonyan.views.chip.OnChipClickListener() {
                            @Override
                            public void onChipClick(View view) {
                                listener.onChipClick(list.get(idx));
                            }
                        });

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // A 2dp margin on every side except the right.
                        lp.setMargins(marginvalue, marginvalue, 0, marginvalue);
                        chip.setLayoutParams(lp);
                        chip.requestLayout();
                        holder.chipsLayout.addView(chip);
                    }
                }
            }
        } else {
            holder.chipsLayout.setVisibility(View.GONE);
        }

        holder.titleView.setText(post.getCategory());
        // Java escapes in the message are decoded first, and then each "<br>" becomes a line
        // break, so "one<br>two" shows on two lines.
        holder.descriptionView.setText(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>", "\n"));
        holder.likeButton.init((Activity) context);
        // Only the string "1" counts as liked; any other value leaves the button unchecked.
        if (post.getLike().equals("1")) {
            holder.likeButton.setChecked(true);

        } else {
            holder.likeButton.setChecked(false);
        }
        holder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                // The dialog repeats the full decoded message under a title built from the author
                // name and the relative time.
                builder.setTitle(post.getUserName() + " added this " + post.getTimeAgo());
                builder.setPositiveButton(context.getResources().getString(R.string.okay) + "!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(StringEscapeUtils.unescapeJava(post.getMessage()).replaceAll("<br>", "\n"));
                builder.show();

            }
        });

        holder.likeButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                // The position reported is looked up when the click happens, not the one captured
                // at bind time.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onLikeChanged(pos, checked);
                }
            }

        });

        holder.usernameView.setText(post.getUserName());

        // The position goes to the report menu when it is opened, so the menu reports against the
        // row's position at that moment.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    showReportMenu(holder.statusIcon, pos);
                }
            }
        });
        // An empty image string shows the bundled default photo instead of loading from the
        // network.
        if (post.getUserImage().equals("")) {
            holder.avatarView.setImageResource(R.drawable.profile_default_photo);
        } else {
            imageLoader.displayImage(post.getUserImage(), holder.avatarView);
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other handlers, this one passes the post id captured at bind time
                // rather than a position.
                listener.onProfileClick(post.getId());
            }
        });
        holder.usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onImageClick(pos);
                }
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onImageClick(pos);
                }
            }
        });
        holder.timeAgoView.setText(post.getTimeAgo());

        holder.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon tracks the new state: unmute while sound is on, mute while it is off.
                if (muted) {
                    holder.player.setVolume(1f);
                    muted = false;

                    holder.muteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.unmute));
                } else {
                    holder.player.setVolume(0f);
                    holder.muteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.mute));
                    muted = true;
                }

            }
        });
        String filename = items.get(position).getFilename();

        // Only a lowercase ".mp4" ending counts as video; any other filename goes to the image
        // branch unless the post is marked multiple.
        boolean isVideo = filename.endsWith(".mp4") ? true : false;
        // A post marked multiple uses the slider even if its main file is a video.
        if (post.isMultiple()) {
            holder.photoView.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.bannerSlider.setVisibility(View.VISIBLE);
            holder.sliderAdapter = new ImageSliderAdapter();
            holder.muteButton.setVisibility(View.GONE);
            // The main file comes first and the other filenames follow it; if getOtherFilename
            // holds "b.jpg, c.jpg", the slider gets three URLs.
            String urls = post.getFilename() + "," + post.getOtherFilename();
            holder.sliderAdapter.setUrls(urls);
            holder.bannerSlider.setAdapter(holder.sliderAdapter);
            holder.bannerSlider.setOnSlideClickListener(new OnSlideClickListener() {
                @Override
                public void onSlideClick(int position) {
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("imgUrl", holder.sliderAdapter.getUrl(position));
                    ((Activity) context).startActivity(intent);

                }
            });
            players.add(null);
        } else if (isVideo) {
            holder.videoView.setPlayer(holder.player);
            Uri mediaUri = Uri.parse(post.getFilename());
            // Media is read through the shared cache factory, so any bytes already cached can be
            // reused.
            com.google.android.exoplayer2.source.ProgressiveMediaSource videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(cacheFactory).createMediaSource(mediaUri);
            holder.player.prepare(videoSource);
            holder.muteButton.setVisibility(View.VISIBLE);
            // New video rows take on the mute state last set from any row.
            if (!muted) {
                holder.player.setVolume(1f);
            } else {
                holder.player.setVolume(0f);
            }
            holder.player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
                @Override
                public void onRenderedFirstFrame() {

                }

                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // The width is scaled to fill the screen. For example, with a 1080px-wide
                    // screen and a 1920x1080 video, height = 1080*1080/1920 = 607px before the
                    // minimum is applied.
                    int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
                    ViewGroup.LayoutParams videoParams = holder.videoView.getLayoutParams();
                    videoParams.width = windowWidth;
                    if (windowWidth > width) {
                        videoParams.height = (windowWidth * height) / width;
                    } else {
                        videoParams.height = (windowWidth * height) / width;
                    }

                    // The result is raised to at least 300dp converted by ApiClient.dpToPx.
                    if (videoParams.height < ApiClient.dpToPx(context, 300)) {
                        videoParams.height = ApiClient.dpToPx(context, 300);
                    }
                    // Tall videos get a fixed height, the others follow the screen width
                    int tallThreshold = (int) (width * 1.26);
                    // For example, width 720 gives tallThreshold = 907, so a 720x1280 portrait video
                    // counts as tall and gets the fixed 350dp.
                    if (height > tallThreshold) {

                        ViewGroup.LayoutParams tallParams = holder.videoView.getLayoutParams();
                        tallParams.height = ApiClient.dpToPx(context, 350);
                        holder.videoView.setLayoutParams(tallParams);

                        ViewGroup.LayoutParams params = holder.bodyLayout.getLayoutParams();
                        // The body is kept 120dp taller than the video in both branches, which
                        // leaves room for the rest of the row.
                        params.height = tallParams.height + ApiClient.dpToPx(context, 120);
                        holder.bodyLayout.setLayoutParams(params);
                    } else {
                        holder.videoView.setLayoutParams(videoParams);
                        ViewGroup.LayoutParams params = holder.bodyLayout.getLayoutParams();
                        params.height = videoParams.height + ApiClient.dpToPx(context, 120);
                        holder.bodyLayout.setLayoutParams(params);
                    }
                }
            });

            // Binding never starts playback on its own; the row stays paused until something sets
            // playWhenReady on this player.
            holder.player.setPlayWhenReady(false);
            com.torletor.firstfate.App.GlideHelper.with(context)
                    .load(post.getPreFilename())
                    .into(holder.photoView);
            // Only video rows add a real player, which is what getPlayers callers and the pause
            // loop in onBindViewHolder can act on.
            players.add(holder.player);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.GONE);
        } else {
            players.add(null);
            holder.muteButton.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
            // Plain image rows load the main filename into the photo view and hide the video and
            // mute controls.
            com.torletor.firstfate.App.GlideHelper.with(context)
                    .load(filename)
                    .into(holder.photoView);
        }
    }

    @Override
    public void onViewRecycled(TalentFeedAdapter.TalentViewHolder holder) {
        // The player is taken out of the shared list before it is released, so later pause loops
        // no longer reach it; the holder's field is then left null until the next bind builds a
        // new player.
        players.remove(holder.player);
        holder.player.stop();
        holder.player.release();
        holder.player = null;
    }

    public void removeItem(int position) {
        // Removes the post from the shared list and then tells the view to animate just that row
        // away.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates the report menu anchored on the given view; the chosen item is reported against the
     * given position.
     */
    void showReportMenu(View v, int pos) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.menu_report, popup.getMenu());
        popup.setOnMenuItemClickListener(new ReportMenuListener(pos));
        popup.show();
    }

    /**
     * Rebinding this row builds a new player and runs onBindViewHolder again.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Callbacks for the host screen. Positions come from getAdapterPosition at click time, except
     * in onLastItemBound, onReport (which gets the position recorded when the menu opened) and
     * onProfileClick (which gets a post id).
     */
    public interface ItemActionListener {
        void onLikeChanged(int pos, boolean checked);

        void onReport(int pos, int reportType);

        void onLastItemBound(int pos);

        void onChipClick(String name);

        void onImageClick(int pos);

        void onProfileClick(String uid);
    }

    /**
     * Holds the position recorded when the menu was opened, so it does not follow later inserts or
     * removals.
     */
    class ReportMenuListener implements PopupMenu.OnMenuItemClickListener {
        int position;

        public ReportMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The four known menu ids map to report types 1 to 4 and are marked as handled.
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
            }
            // Any other item still reports type 5, but returns false so the menu treats the click
            // as not handled.
            listener.onReport(position, 5);
            return false;
        }
    }

    /**
     * Finds each view once when the row is inflated. The player and slider adapter fields are
     * filled in on every bind.
     */
    public class TalentViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private PlayerView videoView;
        private CircleImageView avatarView;
        private TextView usernameView;
        private ImageView statusIcon;
        private EmojiTextView titleView;
        private EmojiTextView descriptionView;
        private ShineButton likeButton;
        private TextView likeCountView;

        TextView timeAgoView;
        Slider bannerSlider;
        SimpleExoPlayer player;
        LinearLayout chipsLayout;
        ImageSliderAdapter sliderAdapter;
        Button moreButton;
        ImageView muteButton;
        private RelativeLayout bodyLayout;

        public TalentViewHolder(View convertView) {
            super(convertView);

            chipsLayout = (LinearLayout) convertView.findViewById(R.id.chipslay);
            bodyLayout = (RelativeLayout) convertView.findViewById(R.id.lay_body);
            photoView = (ImageView) convertView.findViewById(R.id.TalentImageView);
            videoView = (PlayerView) convertView.findViewById(R.id.TalentVideoView);
            ProgressWheel progressWheel = (ProgressWheel) convertView.findViewById(R.id.progressWheel);
            muteButton = (ImageView) convertView.findViewById(R.id.imageView13);
            avatarView = (CircleImageView) convertView.findViewById(R.id.userImageView);

            usernameView = (TextView) convertView.findViewById(R.id.usernameTextView);
            statusIcon = (ImageView) convertView.findViewById(R.id.statusImageView);
            LinearLayout statusBody = (LinearLayout) convertView.findViewById(R.id.statusbody);
            titleView = (EmojiTextView) convertView.findViewById(R.id.titleTextView);
            descriptionView = (EmojiTextView) convertView.findViewById(R.id.descriptionTextView);
            likeButton = (ShineButton) convertView.findViewById(R.id.likeStatusImageView);
            likeCountView = (TextView) convertView.findViewById(R.id.countTextView);
            bannerSlider = (Slider) convertView.findViewById(R.id.shuffle);
            timeAgoView = (TextView) convertView.findViewById(R.id.timeAgo);
            moreButton = (Button) convertView.findViewById(R.id.button6);
        }

    }

    /**
     * Serves gallery URLs to the slider by index; setUrls must run before the slider asks for a
     * count or a slide.
     */
    public class ImageSliderAdapter extends SliderAdapter {
        ArrayList<String> urls = new ArrayList<>();

        /**
         * Throws if pos is outside the list built by the last setUrls call.
         */
        public String getUrl(int pos) {
            return urls.get(pos);
        }

        public void setUrls(String joinedUrls) {
            // Replaces the whole list and trims spaces around commas, so "a.jpg , b.jpg" gives two
            // URLs; an empty string yields one empty entry.
            urls = new ArrayList<String>(Arrays.asList(joinedUrls.split("\\s*,\\s*")));
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
            // Each slide shows the URL at its own index in the list.
            imageSlideViewHolder.bindImageSlide(urls.get(position));
        }
    }
}
