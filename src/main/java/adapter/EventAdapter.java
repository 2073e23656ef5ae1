/*
 * Shows a list of EventItem entries as event_row views, each with an image loaded by the shared
 * ImageLoader, the event name and its country. getView inflates a row only when no recycled view
 * is given, keeps its three child views in an EventViewHolder stored as the row's tag, and on
 * every call rebinds all three from the item at that position.
 */
package adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import model2.EventItem;

public class EventAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    ArrayList<EventItem> items;

    Display display;

    /**
     * Holds the row's looked-up views so recycled rows skip findViewById.
     */
    public class EventViewHolder {
        ImageView image;
        TextView titleText;
        TextView countryText;
    }

    /**
     * The caller's list is kept by reference, so getCount follows its current size.
     */
    public EventAdapter(Context context, ArrayList<EventItem> items) {
        this.context = context;
        this.items = items;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        int columnSize = display.getWidth();
        int columnHeight = display.getHeight();

        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.event_row, null);

            holder = new EventViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.event_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.txtEventName);
            holder.countryText = (TextView) convertView.findViewById(R.id.txtEventCountry);

            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        // The image is loaded asynchronously by the shared ImageLoader into the reused view, while
        // the two texts are set directly.
        imageLoader.displayImage(items.get(position).getImage(), holder.image);
        holder.titleText.setText(items.get(position).getEventName());
        holder.countryText.setText(items.get(position).getCountry());

        return convertView;
    }

}
