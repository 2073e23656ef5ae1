/*
 * Binds TalentPortfolio entries to cards in a RecyclerView. Each card loads the entry's file into
 * a KenBurnsView through GlideHelper and shows its title in an EmojiTextView. The title is
 * Java-unescaped and each "<br>" becomes a newline. The listener receives taps on the image with
 * the bound position. It is also told each time the last entry is bound, which lets a host load
 * more entries.
 */
package com.torletor.firstfate.talent.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.List;

import model2.TalentPortfolio;

import org.apache.commons.text.StringEscapeUtils;

public class EmojiPortfolioAdapter extends RecyclerView.Adapter<EmojiPortfolioAdapter.EmojiPortfolioViewHolder> {
    Context context;
    OnEmojiPortfolioActionListener listener;

    public EmojiPortfolioAdapter(List<TalentPortfolio> items, Context context, OnEmojiPortfolioActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The constructor stores the caller's list itself, so the owner changes it and must notify
     * this adapter.
     */
    private List<TalentPortfolio> items;

    @Override
    public void onBindViewHolder(final EmojiPortfolioViewHolder holder, final int position) {
        final TalentPortfolio item = items.get(position);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideHelper.with(context).load(item.getFilename()).into(holder.image);
        // Example: a stored title "Hi<br>there" is shown on two lines, "Hi" and "there".
        holder.text.setText(StringEscapeUtils.unescapeJava(item.getTitle()).replaceAll("<br>", "\n"));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, so a tap reports the index the row had
                // when it was last bound.
                listener.onItemClick(position);
            }
        });
        // Fires on every bind of the last row, including when it is bound again after scrolling
        // back, so the listener may be called more than once for the same end.
        if(position == items.size() - 1) {
            listener.onLastItemBound();
        }
    }

    @Override
    public EmojiPortfolioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.talent_portfolio_list_item, parent, false);
        return new EmojiPortfolioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EmojiPortfolioViewHolder extends RecyclerView.ViewHolder {
        KenBurnsView image;
        EmojiTextView text;

        public EmojiPortfolioViewHolder(View itemView) {
            super(itemView);
            image = (KenBurnsView) itemView.findViewById(R.id.imageView);
            text = (EmojiTextView) itemView.findViewById(R.id.textView);
        }
    }

    public interface OnEmojiPortfolioActionListener {
        public void onLastItemBound();
        public void onItemClick(int pos);
    }
}
