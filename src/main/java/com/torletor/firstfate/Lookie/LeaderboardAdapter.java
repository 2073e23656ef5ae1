/*
 * Supplies leaderboard rows to a list view: setItems and setSortKey store the entries and the
 * active score key, and getView reads both each time a row is drawn. A new row view has its child
 * views looked up once and kept in a ViewHolder on its tag. Each row is then restyled, filled with
 * the user's picture, name, score text and best rank, and numbered. scoreOf repeats getView's
 * choice of field so that a row can be compared with the one before it. Changes made through the
 * setters appear only after the list redraws.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torletor.firstfate.R;

import java.util.ArrayList;

import view.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import untils.ApiClient;

/**
 * Each row's style depends on its position, with the top row styled apart. Its score depends on
 * sortKey, and its rank number comes from comparing it with the row above it.
 */
public class LeaderboardAdapter extends BaseAdapter{
    /**
     * Holds the list passed to setItems, not a copy. getCount and getView read it directly, and
     * its order is the rank order shown on screen.
     */
    ArrayList<LeaderboardEntry> items = new ArrayList<LeaderboardEntry>();
    LayoutInflater inflater;
    Context context;
    ImageLoader imageLoader;
    /**
     * Built once in the constructor and reused for every picture load.
     */
    public DisplayImageOptions displayOptions;
    /**
     * Only the five keys tested in getView and scoreOf pick a field. Any other key leaves every
     * score at 0.
     */
    String sortKey = "reputation_score";

    /**
     * ImageLoader is the library's shared instance and must be initialised with a configuration
     * before displayImage runs. The context is kept for the drawables and colours that getView
     * uses.
     */
    public LeaderboardAdapter(Context _context){
        displayOptions = createDisplayOptions();
        context = _context;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * resetViewBeforeLoading clears a recycled row's old picture before the new one loads. Both
     * caches are on, RGB_565 uses two bytes per pixel instead of four, EXIF rotation is honoured,
     * and the fade-in lasts zero milliseconds.
     */
    public DisplayImageOptions createDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(0)
                .showImageOnFail(0).resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(0));
        return builder.build();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must call it for the list to redraw with
     * the new entries.
     */
    public void setItems(ArrayList<LeaderboardEntry> _items) {
        items = _items;
    }

    /**
     * Takes effect on the next getView. The rank shown is position plus one, so the entries should
     * already be ordered by this key.
     */
    public void setSortKey(String _key) {
        sortKey = _key;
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
        ViewHolder holder;
        // Inflates and looks up views only for a new row. A recycled row brings its ViewHolder
        // back through its tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.leaderboard_list_item, null);
            holder = new ViewHolder();

            holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.backgroundLayout);
            holder.subBackgroundLayout = (LinearLayout) convertView.findViewById(R.id.subBackgroundLayout);
            holder.markImageView = (ImageView) convertView.findViewById(R.id.markImageView);
            holder.userImageView = (CircleImageView) convertView.findViewById(R.id.userImageView);
            holder.numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);
            holder.userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
            holder.scoreTextView = (TextView) convertView.findViewById(R.id.scoreTextView);
            holder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LeaderboardEntry item = items.get(position);

        LinearLayout backgroundLayout = holder.backgroundLayout;

        // Each branch sets every background, text colour and visibility that the other branch
        // changes. A recycled view may have been the top row or a normal row before, and anything
        // left unset would carry over.
        if(position == 0) {
            backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.leader_top));
            holder.markImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.winner));
            holder.subBackgroundLayout.setBackground(null);
            holder.numberTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.userNameTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.countTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.countTextView.setVisibility(View.GONE);
        } else {
            backgroundLayout.setBackground(null);
            // Only an isFollowing of exactly "1" gives the filled star. The empty string that
            // getSafeString yields for a missing key shows the unfilled star.
            if(item.getIsFollowing().equals("1")) {
                holder.markImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.star_blue_fill));
            } else {
                holder.markImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.star_blue_unfill));
            }
            holder.subBackgroundLayout.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
            holder.numberTextView.setTextColor(ContextCompat.getColor(context, R.color.titleback));
            holder.userNameTextView.setTextColor(ContextCompat.getColor(context, R.color.titleback));
            holder.scoreTextView.setTextColor(ContextCompat.getColor(context, R.color.common_blue));
            holder.countTextView.setTextColor(ContextCompat.getColor(context, R.color.titleback));
            holder.countTextView.setVisibility(View.VISIBLE);
        }

        imageLoader.displayImage(item.getUserImage(), holder.userImageView, displayOptions);
        holder.userNameTextView.setText(item.getUserName());

        // Double.parseDouble throws NumberFormatException on non-numeric text. Entries built from
        // JSON hold "0" rather than an empty string when a score is missing. If no branch matches
        // the key, score stays 0 and the score and best-rank texts keep whatever the recycled row
        // last showed.
        double score = 0;
        if(sortKey.equals("reputation_score")) {
            score = Double.parseDouble(item.getReputationScore());
            // Only reputation goes through formatCount; the other scores show their raw text.
            holder.scoreTextView.setText(ApiClient.formatCount(score, 0));
            holder.countTextView.setText("Best: #" + item.getBestRepuRank());
        } else if(sortKey.equals("lookie_score")) {
            score = Double.parseDouble(item.getLookieScore());
            holder.scoreTextView.setText(item.getLookieScore());
            holder.countTextView.setText("Best: #" + item.getBestLookieRank());
        } else if(sortKey.equals("badges_count")) {
            score = Double.parseDouble(item.getBadgesCount());
            holder.scoreTextView.setText(item.getBadgesCount());
            holder.countTextView.setText("Best: #" + item.getBestBadgeRank());
        } else if(sortKey.equals("journies_count")) {
            score = Double.parseDouble(item.getJourniesCount());
            holder.scoreTextView.setText(item.getJourniesCount());
            holder.countTextView.setText("Best: #" + item.getBestJourneyRank());
        } else if(sortKey.equals("talent_score")) {
            score = Double.parseDouble(item.getTalentScore());
            holder.scoreTextView.setText(item.getTalentScore());
            holder.countTextView.setText("Best: #" + item.getBestTalentRank());
        }

        // entries tied with the previous score show no rank number
        // Scores are compared as doubles, so "90" and "90.0" count as a tie.
        if(position == 0 || scoreOf(items.get(position - 1)) != score) {
            holder.numberTextView.setText(String.valueOf(position+1));
        } else {
            holder.numberTextView.setText("");
        }

        return convertView;
    }

    /**
     * Must pick the same field as getView for each key; a key added to only one of the two would
     * make the tie test compare different fields.
     */
    private double scoreOf(LeaderboardEntry entry) {
        if(sortKey.equals("reputation_score")) {
            return Double.parseDouble(entry.getReputationScore());
        } else if(sortKey.equals("lookie_score")) {
            return Double.parseDouble(entry.getLookieScore());
        } else if(sortKey.equals("badges_count")) {
            return Double.parseDouble(entry.getBadgesCount());
        } else if(sortKey.equals("journies_count")) {
            return Double.parseDouble(entry.getJourniesCount());
        } else if(sortKey.equals("talent_score")) {
            return Double.parseDouble(entry.getTalentScore());
        }
        return 0;
    }

    /**
     * Holds the eight child views found when a row is inflated. It is stored as the row view's tag
     * so recycled rows skip the lookups.
     */
    public class ViewHolder
    {
        LinearLayout backgroundLayout;
        LinearLayout subBackgroundLayout;
        ImageView markImageView;
        CircleImageView userImageView;
        TextView numberTextView;
        TextView userNameTextView;
        TextView scoreTextView;
        TextView countTextView;
    }
}
