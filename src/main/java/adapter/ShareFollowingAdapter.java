/*
 * Lists users with a name, a picture and, for followable users, a checkbox that tags them for
 * sharing. getView reuses views through ShareFollowingViewHolder and rebuilds each tick from
 * ShareLoopActivity.taggedUsers, the static list of usernames. The checkbox and row listeners add
 * usernames to that list and remove them from it. Tapping a name opens that user's profile.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ar.lorlefen.ShareLoopActivity;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import model.FollowableUserSummary;

/**
 * Checkbox list of users. Ticked usernames are added to ShareLoopActivity.taggedUsers rather than kept in
 * the adapter, so the ticks survive row recycling.
 */
public class ShareFollowingAdapter extends BaseAdapter  {


    LayoutInflater inflater;
    Context context;
    ImageLoader imageLoader;
    ArrayList<FollowableUserSummary> items = new ArrayList<>();

    public ShareFollowingAdapter(Context context, ArrayList<FollowableUserSummary> items) {

        this.items = items;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Rows are read directly from items by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ShareFollowingViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.sharefollowing_item, null);
            holder = new ShareFollowingViewHolder();

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.userImage = (ImageView) convertView.findViewById(R.id.follower_userimg);
            holder.usernameText = (TextView) convertView.findViewById(R.id.follower_username);


            convertView.setTag(holder);
        } else {
            holder = (ShareFollowingViewHolder) convertView.getTag();
        }

        // A null or empty image string falls back to the bundled default photo.
        if (!TextUtils.isEmpty(items.get(position).getUserImage()))
            imageLoader.displayImage(items.get(position).getUserImage(), holder.userImage);
        else
            holder.userImage.setImageResource(R.drawable.profile_default_photo);

        holder.usernameText.setText(items.get(position).getUserName());

        // Users whose isFollowable is false get no visible checkbox, so they cannot be tagged from
        // this row.
        if(!items.get(position).isFollowable) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // The tick is cleared first because a recycled view keeps the previous row's tick. It is
        // set again only if taggedUsers holds this username.
        holder.checkBox.setChecked(false);

        // For example, with taggedUsers holding userA then userB, the row for userB matches at i =
        // 1 and is ticked. An empty list skips the scan, so the box stays cleared.
        if(ShareLoopActivity.taggedUsers.size() > 0) {

            for (int i = 0; i < ShareLoopActivity.taggedUsers.size(); i++){

                if(ShareLoopActivity.taggedUsers.get(i).equals(items.get(position).getUserName())){

                    holder.checkBox.setChecked(true);
                }
            }
        }

        // Only the name opens OtherProfile with the row's id. A tap elsewhere on the row goes to
        // the row listener below.
        holder.usernameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(context, OtherProfile.class);
                profileIntent.putExtra("user_id", items.get(position).getId());
                context.startActivity(profileIntent);
            }
        });

        // The listener runs after the box has toggled, so isChecked gives the new state. Ticking
        // adds the username, and unticking removes its first occurrence from taggedUsers.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.checkBox.isChecked()) {

                    ShareLoopActivity.taggedUsers.add(items.get(position).getUserName());

                } else {

                    ShareLoopActivity.taggedUsers.remove(items.get(position).getUserName());
                }
            }
        });

        // A row tap does not toggle the box. It applies the box's current state to taggedUsers again.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.checkBox.isChecked()) {

                    // contains stops a row tap from adding a username that is already tagged.
                    if(!ShareLoopActivity.taggedUsers.contains(items.get(position).getUserName()))
                        ShareLoopActivity.taggedUsers.add(items.get(position).getUserName());

                } else {

                    ShareLoopActivity.taggedUsers.remove(items.get(position).getUserName());

                }
            }
        });
        
        return convertView;
    }

    /**
     * Caches the picture, name and checkbox views of one row. getView keeps it in the view's tag
     * for reuse on recycling.
     */
    public class ShareFollowingViewHolder {

        ImageView userImage;
        TextView usernameText;
        CheckBox checkBox;
    }
}
