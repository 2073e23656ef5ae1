/*
 * Shows user search results as rows with user name, post count, following count and a verified
 * badge. Users whose getIsVideo is "1" get an inline VideoView that plays their profile video when
 * tapped; other users show their profile image, or a default picture when none is set. Row views
 * are recycled through SearchResultHolder tags, so each bind resets the visibility and listeners
 * it relies on. A tap on the rest of the row opens OtherProfile with the user's id in the
 * "user_id" extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import model.UserProfile;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;

	/**
	 * The caller's list is stored by reference; the adapter never changes it.
	 */
	ArrayList<UserProfile> items = new ArrayList<UserProfile>();
	
	ImageLoader imageLoader;

	public SearchResultAdapter(Context context, ArrayList<UserProfile> items)
	{
		this.context = context;
		this.items = items;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent)
	{
		// ImageLoader.getInstance returns the library's single shared instance, so fetching it on
		// every bind gives the same object each time.
		imageLoader = ImageLoader.getInstance();

		SearchResultHolder holder;

		/*************  CREATE HOLDER CLASS OBJECT  ********************/
		if(convertview==null)
		{

		// Inflated with no parent; the ListView supplies the layout params when it adds the row.
		convertview = inflater.inflate(R.layout.search_item_row, null);

			holder = new SearchResultHolder();

			holder.profileImage = (ImageView)convertview.findViewById(R.id.profile_img);

			holder.badgeImage = (ImageView)convertview.findViewById(R.id.imageView3);

			holder.username = (TextView)convertview.findViewById(R.id.text_username);

			holder.postsText = (TextView)convertview.findViewById(R.id.text_one);

			holder.followersText = (TextView)convertview.findViewById(R.id.text_two);

			holder.imageBody = (RelativeLayout)convertview.findViewById(R.id.lay_body_imageview);

			holder.videoBody = (RelativeLayout)convertview.findViewById(R.id.lay_body_videoview);

			holder.progressLayout = (RelativeLayout)convertview.findViewById(R.id.lay_progress_video);

			holder.videoView = (VideoView)convertview.findViewById(R.id.videoview_profile);

			holder.playButton = (ImageButton)convertview.findViewById(R.id.lay_user_video_btn);

			convertview.setTag(holder);
		}
		else
		{
			holder = (SearchResultHolder) convertview.getTag();
		}



		/**************** get the element from array and set it in view ***********************/

		holder.username.setText(items.get(position).getUserName());

		// For example, a post count of 12 displays as "12 Posts".
		holder.postsText.setText(items.get(position).getPostCount() + " Posts");

		// Despite the field name, this shows the following count, for example "5 Following".
		holder.followersText.setText(items.get(position).getFollowingCount() + " Following");

		// A recycled row may still be playing or preparing the previous user's video.
		holder.videoView.stopPlayback();

		String isVideo = items.get(position).getIsVideo();

		// Video users: the image area is made INVISIBLE rather than GONE, so it still takes up
		// layout space under the video area.
		if(isVideo.equals("1"))
		{
			holder.videoBody.setVisibility(View.VISIBLE);
			holder.imageBody.setVisibility(View.INVISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.progressLayout.setVisibility(View.GONE);
			
			// Final copy so the click listeners can reach this row's views. The listeners are set
			// again on every bind, so a recycled row always acts for its current position.
			final SearchResultHolder finalHolder = holder;
			
			holder.playButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// The play button hides at once and comes back only when a tap stops playback.
					finalHolder.playButton.setVisibility(View.GONE);
					
					// Tapping toggles playback: if playing, it stops and restores the play button;
					// otherwise it loads the video URI, shows the progress spinner and waits for
					// onPrepared before starting.
					if(finalHolder.videoView.isPlaying())
					{
						finalHolder.videoView.stopPlayback();

						finalHolder.playButton.setVisibility(View.VISIBLE);

						finalHolder.progressLayout.setVisibility(View.GONE);
					}
					else
					{
						// The URL is read at click time from the item at the captured position.
						finalHolder.videoView.setVideoURI(Uri.parse(items.get(position).getUserVideo()));
						
						finalHolder.progressLayout.setVisibility(View.VISIBLE);
						
						finalHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
						{
							
							@Override
							public void onPrepared(MediaPlayer player)
							{
								// Hides the spinner once the media is prepared, then starts
								// playback.
								finalHolder.progressLayout.setVisibility(View.GONE);
								
								finalHolder.videoView.requestFocus();
								
								finalHolder.videoView.start();
							}
						});
						
						finalHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
						{
							
							@Override
							public void onCompletion(MediaPlayer player)
							{
								// Starting again on completion makes the video loop until a tap
								// stops it.
								finalHolder.videoView.start();
								
								finalHolder.progressLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			});
			
			// A tap on the video area runs the same toggle as the play button, so either one can
			// start or stop the video.
			holder.videoBody.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					finalHolder.playButton.setVisibility(View.GONE);
					
					if(finalHolder.videoView.isPlaying())
					{
						finalHolder.videoView.stopPlayback();

						finalHolder.playButton.setVisibility(View.VISIBLE);

						finalHolder.progressLayout.setVisibility(View.GONE);
					}
					else
					{
						finalHolder.videoView.setVideoURI(Uri.parse(items.get(position).getUserVideo()));
						
						finalHolder.progressLayout.setVisibility(View.VISIBLE);
						
						finalHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
						{
							
							@Override
							public void onPrepared(MediaPlayer player)
							{
								finalHolder.progressLayout.setVisibility(View.GONE);
								
								finalHolder.videoView.requestFocus();
								
								finalHolder.videoView.start();
							}
						});
						
						finalHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
						{
							
							@Override
							public void onCompletion(MediaPlayer player)
							{
								finalHolder.videoView.start();
								
								finalHolder.progressLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			});

		}
		else
		{
			// Image users: the video area and spinner are fully GONE, undoing any video state left
			// on a recycled row.
			holder.progressLayout.setVisibility(View.GONE);
			
			holder.videoBody.setVisibility(View.GONE);

			holder.imageBody.setVisibility(View.VISIBLE);

			// TextUtils.isEmpty is true for both null and "", so either one falls back to the
			// default photo.
			if(!TextUtils.isEmpty(items.get(position).getUserImage()))
			{
			imageLoader.displayImage(items.get(position).getUserImage(), holder.profileImage);
			}
			else
			{
				holder.profileImage.setImageResource(R.drawable.profile_default_photo);
			}
		}
		

		String verified = items.get(position).getIsVerified();

		// Only the value "1" shows the badge; INVISIBLE keeps the badge's space so the row layout
		// stays the same for unverified users.
		if(verified.equals("1"))
		{
			holder.badgeImage.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.badgeImage.setVisibility(View.INVISIBLE);
		}

		

		/***************** set listeners for clicks on respective views ***************/

		convertview.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View view)
			{
				// Opens the tapped user's profile, passing their id under the "user_id" key.
				Intent intent = new Intent(context, OtherProfile.class);
				
				intent.putExtra("user_id", items.get(position).getId());
				
				context.startActivity(intent);
			}
		});

		return convertview;
	}

	/****************** Search Result Holder Class *****************/

	public class SearchResultHolder
	{
		ImageView profileImage;
		ImageView badgeImage;
		TextView username;
		TextView postsText;
		TextView followersText;
		RelativeLayout imageBody;
		RelativeLayout videoBody;
		RelativeLayout progressLayout;
		VideoView videoView;
		ImageButton playButton;
	}
}
