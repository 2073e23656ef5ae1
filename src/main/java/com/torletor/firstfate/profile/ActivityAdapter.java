/*
 * Backs a list or grid with ActivityItem rows. Each cell shows the user's name joined to the
 * activity text, the time-ago text and the user's image loaded by Glide. setItems replaces the
 * whole list, and positions double as item ids.
 */
package com.torletor.firstfate.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torletor.firstfate.Lookie.ActivityItem;
import com.torletor.firstfate.R;

import java.util.ArrayList;

/**
 * Activity feed cells: who did what ("user_name act_content") and when.
 */
public class ActivityAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ActivityItem> items = new ArrayList<ActivityItem>();

    public ActivityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list itself and does not notify observers, so new rows appear only after
     * the caller calls notifyDataSetChanged.
     */
    public void setItems(ArrayList<ActivityItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, and every field is rebound below so that nothing from
        // an earlier row stays visible.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_grid_item, parent, false);
        ActivityItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.text_activity)).setText(item.getUserName() + " " + item.getContent());
        ((TextView) convertView.findViewById(R.id.text_time)).setText(item.getTimeAgo());
        Glide.with(context).load(item.getUserImage()).into((ImageView) convertView.findViewById(R.id.image_user));
        return convertView;
    }
}
