// Stand-in for the filter camera's FilterAdapter: one labelled button per filter; a tap selects the filter.
package camera.magic.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import camera.magic.core.filter.helper.FilterType;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnFilterChangeListener {
        void onFilterChanged(FilterType filterType);
    }

    private final Context context;
    private final FilterType[] filters;
    private int selected;
    private OnFilterChangeListener listener;

    public FilterAdapter(Context context, FilterType[] filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(context);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        label.setText(filters[position].name());
        label.setTextColor(position == selected ? Color.YELLOW : Color.WHITE);
        label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int old = selected;
                selected = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selected);
                if (listener != null) listener.onFilterChanged(filters[selected]);
            }
        });
    }
}
