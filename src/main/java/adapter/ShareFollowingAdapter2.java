/*
 * Lists users, each with a checkbox, for choosing whom to tag when sharing. The chosen user names
 * live in the static ShareFragment.taggedPeople list, which this adapter reads to restore check
 * state and changes on clicks. Each bind resets the checkbox, checks it again if the user's name
 * is found in taggedPeople, and hides it for users that are not followable. Rows are reused
 * through ShareFollowingHolder tags, and tapping a name opens OtherProfile with that user's id.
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

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.ShareFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import model.FollowableUserSummary;

import java.util.ArrayList;

public class ShareFollowingAdapter2 extends BaseAdapter {
	/**
	 * The caller's list is kept by reference; the adapter only reads it.
	 */
	ArrayList<FollowableUserSummary> items = new ArrayList<FollowableUserSummary>();
	Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	public ShareFollowingAdapter2(Context context, ArrayList<FollowableUserSummary> items){
		this.items = items;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) this.context.getSystemService
	    	      (Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View view, ViewGroup root) {
		ShareFollowingHolder holder;
		if(view == null){

			view = inflater.inflate(R.layout.sharefollowing_item, null);

			holder = new ShareFollowingHolder();

			holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);

			holder.image = (ImageView)view.findViewById(R.id.follower_userimg);

			holder.name = (TextView)view.findViewById(R.id.follower_username);

			view.setTag(holder);
		}else{
			holder = (ShareFollowingHolder) view.getTag();
		}



		// Null or empty image URLs fall back to the default profile photo.
		if(!TextUtils.isEmpty(items.get(position).getUserImage())){
		imageLoader.displayImage(items.get(position).getUserImage(), holder.image);
		}else{
			holder.image.setImageResource(R.drawable.profile_default_photo);
		}


		holder.name.setText(items.get(position).getUserName());


		// Users that are not followable get no checkbox at all, so they cannot be tagged from this
		// row.
		if(!items.get(position).isFollowable){
			holder.checkBox.setVisibility(View.GONE);
		}else{
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// Clearing first matters because a recycled row keeps its old checked state; a reused row
		// whose user is not in taggedPeople ends up unchecked.
		holder.checkBox.setChecked(false);
		
		// Matching is by user name, not id, so two users with the same name are checked together.
		if(ShareFragment.taggedPeople.size() > 0)
		{
			for(int i=0; i < ShareFragment.taggedPeople.size(); i++)
			if(ShareFragment.taggedPeople.get(i).equals(items.get(position).getUserName()))
			{
				holder.checkBox.setChecked(true);
			}
		}

		// Final copy so the click listeners below can read this row's checkbox.
		final ShareFollowingHolder finalHolder = holder;


		/************** set listeners for click events ***************/

		holder.name.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherProfile.class);
				
				intent.putExtra("user_id", items.get(position).getId());
				
				context.startActivity(intent);
			}
		});

		holder.checkBox.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {


				// Runs after the box has toggled: a newly checked box adds the name to
				// taggedPeople, and an unchecked box removes it.
				if(finalHolder.checkBox.isChecked()){
					ShareFragment.taggedPeople.add(items.get(position).getUserName());
				}else{
					ShareFragment.taggedPeople.remove(items.get(position).getUserName());
				}

			}
		});

		view.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {


				// A row tap does not toggle the box. It makes taggedPeople match the box's current
				// state, adding the name only if it is missing.
				if(finalHolder.checkBox.isChecked()){
					if(!ShareFragment.taggedPeople.contains(items.get(position).getUserName()))
						ShareFragment.taggedPeople.add(items.get(position).getUserName());
				}else{
					ShareFragment.taggedPeople.remove(items.get(position).getUserName());
				}

			}
		});

		return view;
	}

	/********* Share Following Holder Class ******************/
	public class ShareFollowingHolder{
		ImageView image;
		TextView name;
		CheckBox checkBox;
	}

}
