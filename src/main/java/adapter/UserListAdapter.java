/*
 * Shows each FollowableUserSummary as a row with its name, picture and a checkbox, reusing
 * recycled rows. The tick state is not held in the row but in two static collections of
 * WheelTagPeopleActivity. So every bind reads the box's state back from userIds, and every click
 * updates both collections together.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torletor.firstfate.R;
import com.torletor.firstfate.luckywheel.WheelTagPeopleActivity;

import model.FollowableUserSummary;

import java.util.ArrayList;

/**
 * Checkbox list of users to tag in a wheel. Ticked users' ids are kept in
 * WheelTagPeopleActivity.userIds (shown ticked) and selectedUserIds (sent).
 */
public class UserListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FollowableUserSummary> items;

    public UserListAdapter(Context context, ArrayList<FollowableUserSummary> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if items changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.sharefollowing_item, parent, false);
        final FollowableUserSummary user = items.get(position);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        ((TextView) view.findViewById(R.id.follower_username)).setText(user.getUserName());
        ImageView image = (ImageView) view.findViewById(R.id.follower_userimg);
        // A null or empty image URL shows the default photo; otherwise Glide loads the picture
        // into the view.
        if (user.getUserImage() == null || user.getUserImage().length() == 0)
            image.setImageResource(R.drawable.profile_default_photo);
        else
            Glide.with(context).load(user.getUserImage()).into(image);
        // Users who aren't followable get no checkbox at all.
        checkBox.setVisibility(user.isFollowable ? View.VISIBLE : View.GONE);
        // Recycled rows carry the previous user's tick, so it is reset from userIds on every bind.
        checkBox.setChecked(WheelTagPeopleActivity.userIds.contains(user.getId()));
        // Setting a new listener replaces the one from the row's last use, so a click always acts
        // on the user currently shown.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removing first and adding back only when ticked keeps both collections in step
                // and stops a repeated tick from adding the id again.
                WheelTagPeopleActivity.userIds.remove(user.getId());
                WheelTagPeopleActivity.selectedUserIds.remove(user.getId());
                if (checkBox.isChecked()) {
                    WheelTagPeopleActivity.userIds.add(user.getId());
                    WheelTagPeopleActivity.selectedUserIds.add(user.getId());
                }
            }
        });
        return view;
    }
}
