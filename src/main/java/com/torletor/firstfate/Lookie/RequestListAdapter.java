/*
 * Binds a list of request Posts to rows showing the location, a colored status label and the
 * relative time. An optional MyLookieRequestFragment listener receives taps on the status label.
 * Pending requests go to confirmDelete with the request id, and any other status goes to
 * openRequest with the whole Post. Rows keep their text views in a RequestViewHolder stored in the
 * view tag.
 */
package com.torletor.firstfate.Lookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torletor.firstfate.R;

import java.util.ArrayList;

public class RequestListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<Post> items = new ArrayList<Post>();

    public RequestListAdapter(Context context, ArrayList<Post> items){
        this.context = context;
        this.items = items;

        buildImageOptions();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public com.nostra13.universalimageloader.core.DisplayImageOptions buildImageOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        config.showImageForEmptyUri(0);
        config.showImageOnFail(0);
        config.resetViewBeforeLoading(true);
        config.cacheOnDisk(true);
        config.cacheInMemory(true);
        config.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        config.bitmapConfig(Bitmap.Config.RGB_565);
        config.considerExifParams(true);
        config.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return config.build();
    }

    /**
     * Set through setListener and set back to null by removeListener. While it is null, getView
     * attaches no click handler to the status label.
     */
    MyLookieRequestFragment listener;
    public void setListener(MyLookieRequestFragment listener){
        this.listener = listener;
    }

    public void removeListener(ReceivedLookieRequestFragment listener){
        this.listener = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        RequestViewHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.request_list_item, null);

            holder = new RequestViewHolder();
            ImageView waitingImageView = (ImageView) view.findViewById(R.id.waitingImageView);
            holder.locationName = (TextView) view.findViewById(R.id.locationNameTextView);
            holder.status = (TextView) view.findViewById(R.id.statusTextView);
            holder.time = (TextView) view.findViewById(R.id.timeTextView);

            view.setTag(holder);
        }else{
            holder = (RequestViewHolder) view.getTag();
        }

        // i is always below items.size(), since the ListView only asks for positions under
        // getCount.
        final Post item = items.get(i);

        holder.locationName.setText(item.getLocation());
        holder.locationName.setSelected(true);

        // "pending" and "complete" each get their own color, and any other status string falls
        // back to the primary color. The label shows the raw status string.
        if(item.getStatus().equals("pending")){
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.promotion_tabbar_select_color));
        }else if(item.getStatus().equals("complete")){
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.violet));
        }else{
            holder.status.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        holder.status.setText(item.getStatus());
        if(listener != null) {
            // The handler checks the status when tapped rather than when bound, and picks between
            // deleting and opening from that value.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item.getStatus().equals("pending")){
                        listener.confirmDelete(item.getId());
                    }else{
                        listener.openRequest(item);
                    }
                }
            });
        }

        holder.time.setText(item.getTimeAgo());

        return view;
    }

    public class RequestViewHolder {
        TextView locationName;
        TextView status;
        TextView time;
    }
}
