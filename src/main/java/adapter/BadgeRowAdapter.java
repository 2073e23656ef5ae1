/*
 * Builds list rows that each show a badge image, fetched by URL through the shared image loader,
 * and a badge name. Each inflated row keeps its child views in a holder stored as the view's tag,
 * so recycled rows skip the lookups.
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

import com.torletor.firstfate.R;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import model2.Badge;

public class BadgeRowAdapter extends BaseAdapter {

    Context context;
    Display display;

    ImageLoader imageLoader;
    LayoutInflater inflater;

    ArrayList<Badge> items;

    public BadgeRowAdapter(Context context, ArrayList<Badge> itemArrayList) {
        this.context = context;
        this.items = itemArrayList;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        display.getWidth();
        display.getHeight();

        // The loader is a process-wide singleton; it must already be configured elsewhere before
        // displayImage is called.
        imageLoader = ImageLoader.getInstance();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so code that needs the badge for a row must read it from the list
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are only stable while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BadgeRowHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is filled.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.badge_row, null);
            holder = new BadgeRowHolder();

            holder.badgeImage = (ImageView) convertView.findViewById(R.id.badge_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);

            // Selecting the text lets a marquee-style name scroll, but the name is hidden with
            // GONE here, so the text set below is never shown.
            holder.nameText.setSelected(true);
            holder.nameText.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (BadgeRowHolder) convertView.getTag();
        }

        // The image is requested on every bind, not only on inflate, so a recycled row gets this
        // position's image in place of the old one.
        imageLoader.displayImage(items.get(position).getImageUrl(), holder.badgeImage);
        holder.nameText.setText(items.get(position).getBadgeName());
        return convertView;
    }

    public class BadgeRowHolder {
        ImageView badgeImage;
        TextView nameText;
    }
}
