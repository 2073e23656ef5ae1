/*
 * Feeds a RecyclerView with talent portfolio posts, each row showing the author, the text, the
 * like state, and either an image or a video. onBindViewHolder fills a row from items and turns
 * every tap into a call on the PortfolioActionListener passed in, so the hosting screen does the
 * actual work. Each bind releases the row's previous SimpleExoPlayer and builds a new one. Video
 * rows add that player to players and image rows add a null, and onViewRecycled takes one entry
 * back out. Videos read through the shared mediaCache, nothing here starts playback, and
 * getPlayers hands the list to outside code.
 */
package com.torletor.firstfate.talent.feed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import model2.TalentPortfolio;

import org.apache.commons.text.StringEscapeUtils;

import untils.ApiClient;
import untils.CacheDataSourceFactory;
import view.CircleImageView;
import view.ProgressWheel;

public class TalentPortfolioAdapter extends RecyclerView.Adapter<TalentPortfolioAdapter.PortfolioViewHolder>{

    /**
     * Backing list. The constructor replaces this empty list with the caller's list object itself,
     * so removeItem also changes the caller's list.
     */
    ArrayList<TalentPortfolio> items = new ArrayList<>();
    /**
     * Singleton loader used only for profile pictures; post images go through GlideHelper instead.
     */
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    Context context;

    PortfolioActionListener listener;

    // ExoPlayer-related
    ArrayList<SimpleExoPlayer> players = new ArrayList<>();
    /**
     * Data source factory created once in the constructor and shared by every video row's media
     * source.
     */
    com.google.android.exoplayer2.upstream.DataSource.Factory mediaCache;

    /**
     * Returns the live list, not a copy. Entries follow bind calls rather than adapter positions,
     * and an entry is null for an image row.
     */
    public ArrayList<SimpleExoPlayer> getPlayers() {
        return players;
    }

    /**
     * Keeps references to the context, list and listener. The context must be an Activity, because
     * binding casts it for the like button.
     */
    public TalentPortfolioAdapter(Context context, ArrayList<TalentPortfolio> items,
                                  PortfolioActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        builder.build();

        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        mediaCache = new CacheDataSourceFactory(context, 100 * 1024 * 1024, 8 * 1024 * 1024);
    }

    /**
     * Callbacks for actions on portfolio items.
     */
    public interface PortfolioActionListener{
        /**
         * Called with the last index each time the final row is bound, so binding that row again
         * calls it again.
         */
        void onLastItemReached(int position);
        void onSendMessage(String userId);
        /**
         * type is 1 to 4 for the four known report menu entries, and 5 for any other menu item id.
         */
        void onReport(int position, int type);
        /**
         * position is read from the holder at tap time, not captured when the row was bound.
         */
        void onLikeChanged(String itemId, int position, boolean checked);
        void onItemClicked(String itemId);
        void onUserClicked(String userId);
        void onExploreTalent(String talentId);
    }

    /**
     * Maps a report popup choice to a numeric report type for the row index fixed when the menu
     * was opened.
     */
    class ReportMenuListener implements PopupMenu.OnMenuItemClickListener {

        int position;

        public ReportMenuListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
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

                // Any other menu id still reports type 5, but it returns false, so the click is
                // reported to PopupMenu as not handled.
                default:
                    listener.onReport(position, 5);
                    return false;
            }
        }
    }


    @Override
    public TalentPortfolioAdapter.PortfolioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.talent_portfolio_item, parent, false);
        return new PortfolioViewHolder(view);
    }

    @Override
    public void onViewRecycled(PortfolioViewHolder holder) {
        // An image row added null to players instead of its player. So when the player isn't
        // found, one null entry is removed in its place.
        if (!players.remove(holder.player)) {
            players.remove(null);
        }
        // holder.player must be non-null on entry. The player is stopped and released, and the
        // field is cleared so no later code touches a released player.
        holder.player.stop();
        holder.player.release();
        holder.player = null;
    }

    /**
     * Removes the item and then notifies, so position must be a current index; an out-of-range
     * value throws from ArrayList.remove. The players list is not changed here.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Binds the views.
     *
     */
    @Override
    public void onBindViewHolder(final PortfolioViewHolder holder, final int position) {

        final TalentPortfolio item = items.get(position);

        // A holder rebound without being recycled still owns its old player. Releasing it first
        // drops it from players and frees it before a fresh one is built.
        if (holder.player != null) {
            onViewRecycled(holder);
        }
        // Every bind builds a player, even for an image row, where it stays unprepared until
        // onViewRecycled releases it.
        holder.player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(context).setTrackSelector(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory())).build();

        // Flags arrive as strings, and only the exact value "1" counts as set.
        if(item.getVerified().equals("1")){
            holder.verifiedImage.setVisibility(View.VISIBLE);
        }
        else{
            holder.verifiedImage.setVisibility(View.GONE);
        }

        holder.countText.setText(String.valueOf(item.getLikeCount()));
        // Java escape sequences in the message are unescaped and "<br>" tags become line breaks.
        // The transformation and the movement method then make links in it tappable.
        holder.descriptionText.setText(StringEscapeUtils.unescapeJava(item.getMessage()).replaceAll("<br>","\n"));
        holder.descriptionText.setTransformationMethod(new LinkifyTransformation(7, this.context));
        holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        // The count is taken from the displayed text after unescaping, so a text longer than 20
        // characters gets the toggle.
        if(holder.descriptionText.getText().toString().length() > 20){
            holder.readMoreText.setVisibility(View.VISIBLE);
        }
        else{
            holder.readMoreText.setVisibility(View.GONE);
        }

        // expanded is kept on the holder and isn't reset here, so a holder rebound to another item
        // keeps its expanded or collapsed state.
        holder.readMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing sets a fixed 45 dp height, converted to pixels. Expanding uses
                // WRAP_CONTENT so the whole text shows.
                if(holder.expanded){
                    ViewGroup.LayoutParams params = holder.descriptionText.getLayoutParams();
                    params.height = (int) com.cyvevex.utils.DisplayUtils.dpToPx(context, 45);
                    holder.descriptionText.setLayoutParams(params);
                    holder.readMoreText.setText("Read More");
                    holder.expanded = false;
                }
                else{
                    ViewGroup.LayoutParams params = holder.descriptionText.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.descriptionText.setLayoutParams(params);
                    holder.readMoreText.setText("Less");
                    holder.expanded = true;
                }
            }
        });

        holder.viewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(item.getItemId());
            }
        });

        holder.exploreTalent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onExploreTalent(item.getTalentId());
            }
        });

        // Fires on every bind of the final index, including rebinds and scrolling back to it.
        if(position == items.size()-1){
            listener.onLastItemReached(position);
        }

        holder.categoryText.setText(item.getCategory());
        holder.titleText.setText(StringEscapeUtils.unescapeJava(item.getTitle()).replaceAll("<br>","\n"));
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        holder.likeButton.init((Activity) context);
        if(item.getLiked().equals("1")){
            holder.likeButton.setChecked(true);
        }
        else{
            holder.likeButton.setChecked(false);
        }
        holder.likeButton.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean b) {
                // The position is read from the holder when the user taps.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onLikeChanged(item.getItemId(), pos, b);
                }
            }
        });

        holder.userName.setText(item.getUserName());

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading the position at tap time keeps the report index current after insertions
                // or removals. NO_POSITION means the row is leaving, so the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    showReportMenu(holder.reportButton, pos);
                }
            }
        });

        // An empty location string shows a fixed fallback label.
        if(item.getLocation().equals("")){
            holder.locationName.setText("Unknown Location");
        }
        else{
            holder.locationName.setText(item.getLocation());
        }

        holder.sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSendMessage(item.getUserId());
            }
        });

        holder.viewPortfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(item.getItemId());
            }
        });

        // An empty image URL shows the bundled default photo. Otherwise the universal image loader
        // fetches the URL into the view.
        if(item.getUserImage().equals("")) {
            holder.userImage.setImageResource(R.drawable.profile_default_photo);
        }
        else
        {
            imageLoader.displayImage(item.getUserImage(),holder.userImage);
        }

        // The like count shows here with a leading plus, so 12 becomes "+12". countText is then
        // set again, to the view count, so the view count is the value it displays.
        holder.likedScore.setText("+"+item.getLikeCount());
        holder.countText.setText(item.getViewCount());

        holder.timeAgo.setText(item.getTimeAgo());

        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClicked(item.getUserId());
            }
        });

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserClicked(item.getUserId());
            }
        });

        // Sizes the video view to the screen width, with a height that keeps the video's aspect
        // ratio and is at least 300 dp. Example: a 1080 px screen and a 1280x720 video give
        // 1080*720/1280 = 607 px, which is then raised to the 300 dp value if that is larger.
        holder.player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                int widthScreen = context.getResources().getDisplayMetrics().widthPixels;

                ViewGroup.LayoutParams params = holder.videoView.getLayoutParams();

                params.width = widthScreen;

                int heightPixels;

                if(widthScreen > width) {
                    heightPixels = widthScreen * height / width;
                }
                else{
                    heightPixels = widthScreen * height / width;
                }

                params.height = heightPixels;

                if(heightPixels < ApiClient.dpToPx(context, 300)){
                    params.height = ApiClient.dpToPx(context, 300);
                }

                // A video more than 1.26 times taller than it is wide gets a fixed 400 dp height
                // instead. For a width of 1000, that means a height above 1260. existingParams is
                // the same LayoutParams object, so its width is already the screen width.
                if(height > (int) (width * 1.26)){
                    ViewGroup.LayoutParams existingParams = holder.videoView.getLayoutParams();
                    existingParams.height = ApiClient.dpToPx(context, 400);
                    holder.videoView.setLayoutParams(existingParams);
                }
                else {
                    holder.videoView.setLayoutParams(params);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        });

        // muted lives on the holder, so the choice carries over to the next video bound into it;
        // preparation below applies it to the new player.
        holder.volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.muted){
                    holder.player.setVolume(1f);
                    holder.muted = false;

                    holder.volumeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.unmute));
                }
                else{
                    holder.player.setVolume(0f);

                    holder.volumeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.mute));
                    holder.muted = true;
                }
            }
        });

        String filenameString = item.getFilename();
        boolean isVideo = false;

        // Only names ending in ".mp4" are treated as video, and the check is case-sensitive.
        // Anything else is loaded as an image, with the filename used as its URL.
        if(filenameString.endsWith(".mp4")) {
            isVideo = true;
        }

        if(isVideo){
            holder.videoView.setPlayer(holder.player);

            // The filename is used directly as the media URI, read through the shared mediaCache
            // factory.
            com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(mediaCache)
                    .createMediaSource(Uri.parse(item.getFilename()));

            // The player is prepared but left paused; nothing in this adapter sets it to play.
            holder.player.prepare(mediaSource);
            holder.player.setVolume(holder.muted ? 0f : 1f);
            holder.player.setPlayWhenReady(false);

            // Each bind adds exactly one entry, the player for a video or null for an image.
            // onViewRecycled relies on this when it removes one.
            players.add(holder.player);

            holder.volumeButton.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.viewImage.setVisibility(View.GONE);
        }
        else{
            players.add(null);
            holder.volumeButton.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.GONE);
            holder.viewImage.setVisibility(View.VISIBLE);
            GlideHelper.with(context).load(filenameString).into(holder.viewImage);
        }

        // After every bind, setPlayWhenReady(false) runs on every non-null player in the list,
        // including the one just bound. Any exception is logged and ignored so the bind still
        // completes.
        try {
            if (players != null && players.size() > 0) {
                for (int j = 0; j < players.size(); j++) {
                    if (players.get(j) != null) {
                        players.get(j).setPlayWhenReady(false);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Anchors the report popup to the given view. The choice goes to ReportMenuListener with the
     * position passed in.
     */
    void showReportMenu(View view, int position){
        //creating a popup menu
        PopupMenu popup = new PopupMenu(context, view);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_report, popup.getMenu());
        //adding click listener

        popup.setOnMenuItemClickListener(new ReportMenuListener(position));

        //displaying the popup
        popup.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the view references plus per-row state: the current player, and the expanded and muted
     * flags, which survive rebinding.
     */
    public class PortfolioViewHolder extends RecyclerView.ViewHolder{

        CircleImageView userImage;
        TextView userName;
        TextView timeAgo;
        ImageView viewImage;
        PlayerView videoView;
        ImageView reportButton;
        ShineButton likeButton;
        TextView likedScore;
        TextView countText;
        EmojiTextView titleText;
        TextView categoryText;
        EmojiTextView descriptionText;
        TextView locationName;
        TextView readMoreText;
        TextView viewPortfolio;
        TextView sendMessage;
        TextView exploreTalent;
        ImageView volumeButton;

        SimpleExoPlayer player;

        boolean expanded = false;
        boolean muted = false;

        ImageView verifiedImage;

        /**
         * Each lookup casts to a fixed widget type, so the layout must use those types for these
         * ids.
         */
        public PortfolioViewHolder(View itemView) {
            super(itemView);

            userImage = (CircleImageView) itemView.findViewById(R.id.userImageView);
            userName = (TextView) itemView.findViewById(R.id.userNameTextView);
            timeAgo = (TextView) itemView.findViewById(R.id.timeAgoTextView);
            RelativeLayout bodyLayout = (RelativeLayout) itemView.findViewById(R.id.lay_body);
            viewImage = (ImageView) itemView.findViewById(R.id.lookieImageView);
            videoView = (PlayerView) itemView.findViewById(R.id.videoview);
            ProgressWheel progressWheel = (ProgressWheel) itemView.findViewById(R.id.progressWheel);
            volumeButton = (ImageView) itemView.findViewById(R.id.imageView13);
            LinearLayout statusBody = (LinearLayout) itemView.findViewById(R.id.statusbody);
            reportButton = (ImageView) itemView.findViewById(R.id.reportImageView);
            likeButton = (ShineButton) itemView.findViewById(R.id.likeStatusImageView);
            likedScore = (TextView) itemView.findViewById(R.id.likedScoreTextView);
            ImageView iconImage = (ImageView) itemView.findViewById(R.id.imageView7);
            ImageView statusImage = (ImageView) itemView.findViewById(R.id.statusImageView);
            countText = (TextView) itemView.findViewById(R.id.countTextView);
            titleText = (EmojiTextView) itemView.findViewById(R.id.titleTextView);
            categoryText = (TextView) itemView.findViewById(R.id.categoryTextView);
            descriptionText = (EmojiTextView) itemView.findViewById(R.id.descriptionTextView);
            locationName = (TextView) itemView.findViewById(R.id.locationNameTextView);
            readMoreText = (TextView) itemView.findViewById(R.id.readMoreTextView);
            TextView loadMoreText = (TextView) itemView.findViewById(R.id.loadMoreTextView);
            viewPortfolio = (TextView) itemView.findViewById(R.id.viewPortfolio);
            sendMessage = (TextView) itemView.findViewById(R.id.send_message);
            exploreTalent = (TextView) itemView.findViewById(R.id.explore_talent);

            verifiedImage = (ImageView) itemView.findViewById(R.id.verifiedImage);
        }
    }

    /**
     * Marks the row as changed so RecyclerView rebinds it, which builds a fresh player for that
     * row.
     */
    public void refreshItem(int position){
        notifyItemChanged(position);
    }

}
