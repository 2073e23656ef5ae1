/*
 * Lists users, each with a checkbox, for tagging people in a story. Selections are kept in two
 * static lists on StoryTagPeopleActivity: selectedNames is read to restore each row's check state,
 * and both it and selectedIds are updated together on clicks. Each bind resets the checkbox and
 * hides it for users that are not followable. Row views are reused through TagPeopleHolder tags,
 * and tapping a name opens OtherProfile.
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
import com.torletor.firstfate.story.StoryTagPeopleActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import model.FollowableUserSummary;

import java.util.ArrayList;

public class TagPeopleAdapter extends BaseAdapter {
	/**
	 * Public, so code outside the adapter can read or replace the list; call notifyDataSetChanged
	 * after changing it.
	 */
	public ArrayList<FollowableUserSummary> items = new ArrayList<FollowableUserSummary>();
	Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	public TagPeopleAdapter(Context context, ArrayList<FollowableUserSummary> items){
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
		TagPeopleHolder holder;
		if(view == null){

			view = inflater.inflate(R.layout.sharefollowing_item, null);

			holder = new TagPeopleHolder();

			holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);

			holder.image = (ImageView)view.findViewById(R.id.follower_userimg);

			holder.name = (TextView)view.findViewById(R.id.follower_username);

			view.setTag(holder);
		}else{
			holder = (TagPeopleHolder) view.getTag();
		}



		// An empty or null image URL shows the default profile photo instead of calling the
		// loader.
		if(!TextUtils.isEmpty(items.get(position).getUserImage())){
		imageLoader.displayImage(items.get(position).getUserImage(), holder.image);
		}else{
			holder.image.setImageResource(R.drawable.profile_default_photo);
		}


		holder.name.setText(items.get(position).getUserName());


		// Users that are not followable have the checkbox hidden, so they cannot be selected from
		// their row.
		if(!items.get(position).isFollowable){
			holder.checkBox.setVisibility(View.GONE);
		}else{
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// Reset before the scan below, since a recycled row may still be checked for a previous
		// user.
		holder.checkBox.setChecked(false);
		
		// Check state is restored by comparing user names only; selectedIds is not consulted here.
		if(StoryTagPeopleActivity.selectedNames.size() > 0)
		{
			for(int i=0; i < StoryTagPeopleActivity.selectedNames.size(); i++)
			if(StoryTagPeopleActivity.selectedNames.get(i).equals(items.get(position).getUserName()))
			{
				holder.checkBox.setChecked(true);
			}
		}

		// Final copy for use inside the anonymous listeners.
		final TagPeopleHolder finalHolder = holder;


		/************** set listeners for click events ***************/

		holder.name.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				// Opens the tapped user's profile, with their id in the "user_id" extra.
				Intent intent = new Intent(context, OtherProfile.class);
				
				intent.putExtra("user_id", items.get(position).getId());
				
				context.startActivity(intent);
			}
		});

		// This runs after the checkbox has toggled. The name and id are added to or removed from
		// selectedNames and selectedIds to match the new state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {


				if(finalHolder.checkBox.isChecked()){
					// The name and id are added together, so the two lists grow in step.
					StoryTagPeopleActivity.selectedNames.add(items.get(position).getUserName());
					StoryTagPeopleActivity.selectedIds.add(items.get(position).getId());
				}else{
					StoryTagPeopleActivity.selectedNames.remove(items.get(position).getUserName());
					StoryTagPeopleActivity.selectedIds.remove(items.get(position).getId());
				}

			}
		});

		// A row click leaves the checkbox as it is. It re-applies the current checked state to
		// selectedNames and selectedIds, just as the checkbox listener does.
		view.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {


				if(finalHolder.checkBox.isChecked()){
					// The name and the id are each checked for presence on their own, so an id
					// missing from selectedIds is added even when the name is already listed.
					if(!StoryTagPeopleActivity.selectedNames.contains(items.get(position).getUserName()))
						StoryTagPeopleActivity.selectedNames.add(items.get(position).getUserName());
					if(!StoryTagPeopleActivity.selectedIds.contains(items.get(position).getId()))
						StoryTagPeopleActivity.selectedIds.add(items.get(position).getId());
				}else{
					StoryTagPeopleActivity.selectedNames.remove(items.get(position).getUserName());
					StoryTagPeopleActivity.selectedIds.remove(items.get(position).getId());
				}

			}
		});

		return view;
	}

	/********* Tag People Holder Class ******************/
	public class TagPeopleHolder{
		/**
		 * Row views found once when the row is inflated, then reused on each bind.
		 */
		ImageView image;
		TextView name;
		CheckBox checkBox;
	}

}
