/*
 * Binds TalentAddActivityMain.TalentItem entries to portfolio cards that share one layout. Each
 * card loads the item's file into a KenBurnsView with GlideHelper and shows its title in a plain
 * TextView. The title has Java escapes undone and "<br>" replaced by a newline. Image taps go to
 * the listener with the row position. The listener also hears when the last row is bound, which a
 * host can use to fetch more.
 */
package com.torletor.firstfate.talent.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.TalentAddActivityMain;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.PortfolioViewHolder> {
    Context context;
    OnPortfolioActionListener listener;

    public PortfolioAdapter(List<TalentAddActivityMain.TalentItem> items, Context context, OnPortfolioActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the caller's list as given, so changes made by its owner show up once the adapter is
     * notified.
     */
    private List<TalentAddActivityMain.TalentItem> items;

    @Override
    public void onBindViewHolder(PortfolioViewHolder holder, final int position) {
        final TalentAddActivityMain.TalentItem item = items.get(position);
        GlideHelper.with(context).load(item.getFilename()).into(holder.image);
        // Example: a title "Top<br>Pick" is drawn as two lines, "Top" and "Pick".
        holder.text.setText(StringEscapeUtils.unescapeJava(item.getTitle()).replaceAll("<br>", "\n"));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the row was bound, not one looked up at tap
                // time.
                listener.onItemClick(position);
            }
        });
        // Runs each time the final row is bound, so scrolling away and back can signal the end
        // more than once.
        if(position == items.size() - 1) {
            listener.onLastItemBound();
        }
    }

    @Override
    public PortfolioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.talent_portfolio_list_item, parent, false);
        return new PortfolioViewHolder(view);
    }

    public class PortfolioViewHolder extends RecyclerView.ViewHolder {
        public KenBurnsView image;
        TextView text;

        public PortfolioViewHolder(View itemView) {
            super(itemView);
            image = (KenBurnsView) itemView.findViewById(R.id.imageView);
            text = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnPortfolioActionListener {
        public void onLastItemBound();
        public void onItemClick(int pos);
    }
}
