/*
 * Shows another member's profile and posts to a visitor who is not logged in, and sends every
 * follower, following or detail action to a login prompt. onActivityCreated reads "user_id" from
 * the host activity's intent, wires the list and pull-to-refresh, and starts FetchProfileTask for
 * page 0. The task calls requestProfilePage on a background thread, then in onPostExecute parses
 * the reply, appends to posts, sets hasMore and, on the first page only, calls populateHeader to
 * build the header. The static NoLoginOtherProfile.pageIndex chooses the tab (0 loads posts, 1 and
 * 2 prompt login), and onScroll uses the paging fields to fetch later pages.
 */
package com.torletor.firstfate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldetia.onboarding.ToolTipRelativeLayout;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ProfileGridAdapter;
import model2.Post;
import model2.UserProfile;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * Acts as its own refresh and scroll listener; both are registered in onActivityCreated.
 */
public class OtherProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener
{
	ListView listView;
	/**
	 * addViewLayout holds the header whenever the list is hidden (no posts, or a private profile);
	 * noMoreLayout is shown after each fetch completes.
	 */
	RelativeLayout noMoreLayout,	  addViewLayout;

	SwipeRefreshLayout swipeRefresh;
	/**
	 * Filled page by page in onPostExecute and given by reference to ProfileGridAdapter, so
	 * appended posts appear after notifyDataSetChanged; cleared before any page-0 refetch.
	 */
	ArrayList<Post> posts = new ArrayList<Post>();
	ProgressWheel progressWheel;
	ProfileGridAdapter adapter;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
	TextView titleText;
	RelativeLayout backLayout;

	/**
	 * Built once when the fragment is constructed and passed to the adapter for every post image.
	 */
	public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = createDisplayOptions();
	ImageView blockImage,    yesBlockImage,		noBlockImage;
	View headerView;
	
	String userId;
	/**
	 * Set from memberInfo.is_private on each successful fetch and read by populateHeader to pick
	 * the privacy layout.
	 */
	boolean privateProfile = false;
	/**
	 * True while a scroll-triggered page is loading; onPreExecute then hides the progress wheel,
	 * and resetList sets it back to false.
	 */
	Boolean loadingMore = false;
	/**
	 * Paging gate for onScroll: true waits for totalItemCount to grow past lastTotal, false waits
	 * for the user to reach the end before fetching.
	 */
	protected boolean scrollReady = true;
	/**
	 * True only when the last page returned at least pageSize posts; while false, onScroll does
	 * nothing.
	 */
	protected boolean hasMore = false;
	private int lastTotal = 0;
	/**
	 * Added to firstVisibleItem in the end-of-list test; at 0 the next page is requested only when
	 * the last row is on screen.
	 */
	private int scrollOffset = 0;
	/**
	 * Sent as "page_num" and compared with the returned post count to decide whether another page
	 * may exist.
	 */
	int pageSize = 30;
	UserProfile userInfo;

	//OtherProfile  NoLogin part 
	ImageView  messageImage,	cityWiseImage,	badgeImage,		lockIcon,	profileImage;
	TextView  usernameText,	altText,	cityText,	countryText,	photoCount,	followerCount,	followingCount,	followText,	scoreText;
	RelativeLayout  followBackLayout,	followLayout;
	LinearLayout  followerLayout,	followingLayout,	activityLayout,	detailsLayout,	aboutLayout,	extraInfoLayout,	privacyLayout;
	TextView aboutText;
	RelativeLayout  imageBodyLayout,	videoBodyLayout ,	videoProgressLayout;
	android.widget.VideoView profileVideoView;
	ImageButton  videoPlayButton;
	
	// Asks the visitor to log in before the action can be performed
	private void showLoginDialog(){
		
		// The login button opens LoginActivity and finishes the host activity; "Back" has an empty
		// handler, so it only dismisses the dialog.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
		TextView title = new TextView(getActivity());
		title.setPadding(20,  20,  20,  20);
		title.setTypeface(null,  Typeface.BOLD);
		title.setText(
				"Certain actions are restricted to Logged in users only. Kindly login to your account to perform "
						+ "this action, and to view complete profile.");
		
		// The notice is set as a custom bold title view instead of a dialog message.
		builder.setCustomTitle(title)
		.setNeutralButton("Back", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setPositiveButton("Login/Register", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent(getActivity(), LoginActivity.class);
		        startActivity(intent);
		        // Finishing here drops this profile screen, so leaving the login screen does not
		        // return to it.
		        getActivity().finish();
			}
		}).show();
	}
	
	/**
	 * Called only from onPostExecute for the first page, with postsLength equal to posts.size().
	 * It inflates a new header each time, rebinds the header view fields (replacing those set in
	 * onActivityCreated), fills them from userProfile, and then places the header either as a list
	 * header or inside addViewLayout.
	 */
	private void populateHeader(final UserProfile  userProfile,	int postsLength) {
		headerView = getActivity().getLayoutInflater().inflate(R.layout.otherprofile_new_header, null);

		// top part
		backLayout = (RelativeLayout) headerView.findViewById(R.id.lay_back);
		blockImage = (ImageView) headerView.findViewById(R.id.image_block);
		ImageView searchImage = (ImageView) headerView.findViewById(R.id.image_search);
		yesBlockImage = (ImageView) headerView.findViewById(R.id.yesblock);
		noBlockImage = (ImageView) headerView.findViewById(R.id.noblock);
		progressWheel = (ProgressWheel) headerView.findViewById(R.id.progress);
		titleText = (TextView) headerView.findViewById(R.id.text_title);

		// Both block choices stay hidden in this logged-out view.
		yesBlockImage.setVisibility(View.GONE);
		noBlockImage.setVisibility(View.GONE);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// NoLogin moreless Part
		extraInfoLayout = (LinearLayout) headerView.findViewById(R.id.extra_info);

		// profile Part
		usernameText = (TextView) headerView.findViewById(R.id.text_header_username);
		altText = (TextView) headerView.findViewById(R.id.text_alt);
		cityText = (TextView) headerView.findViewById(R.id.text_city);
		countryText = (TextView) headerView.findViewById(R.id.text_country);
		messageImage = (ImageView) headerView.findViewById(R.id.image_message);
		cityWiseImage = (ImageView) headerView.findViewById(R.id.image_city_wise);
		badgeImage = (ImageView) headerView.findViewById(R.id.image_badge);

		//userimage
		lockIcon = (ImageView) headerView.findViewById(R.id.imageView);
		profileImage = (ImageView) headerView.findViewById(R.id.profile_img);

		photoCount = (TextView) headerView.findViewById(R.id.photo_number);
		followerCount = (TextView) headerView.findViewById(R.id.follower_number);
		followingCount = (TextView) headerView.findViewById(R.id.following_number);
		followText = (TextView) headerView.findViewById(R.id.text_follow);
		followLayout = (RelativeLayout) headerView.findViewById(R.id.lay_follow);
		followBackLayout = (RelativeLayout) headerView.findViewById(R.id.lay_follow_back);
		scoreText = (TextView) headerView.findViewById(R.id.text_score);
		scoreText.setSelected(true);

		// layout
		followerLayout = (LinearLayout) headerView.findViewById(R.id.lay_follower);
		followingLayout = (LinearLayout) headerView.findViewById(R.id.lay_following);
		activityLayout = (LinearLayout) headerView.findViewById(R.id.lay_activity);
		
		LinearLayout followerBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_follower_back);
		LinearLayout followingBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_following_back);
		LinearLayout activityBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_activity_back);
		detailsLayout = (LinearLayout) headerView.findViewById(R.id.lay_details);
		LinearLayout detailsBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_details_back);

		TextView detailText = (TextView) headerView.findViewById(R.id.text_detail);
		TextView followerText = (TextView) headerView.findViewById(R.id.text_follower);
		TextView followingText = (TextView) headerView.findViewById(R.id.text_following);
		TextView activityText = (TextView) headerView.findViewById(R.id.text_activity);

		//about me Part
		aboutText = (EmojiTextView) headerView.findViewById(R.id.abt_me);
		aboutLayout = (LinearLayout) headerView.findViewById(R.id.lay_abt_me);
			
		//imageBody Part
		imageBodyLayout 	= (RelativeLayout)headerView.findViewById(R.id.lay_body_imageview); 										
		//videoBody Part
		videoBodyLayout   = (RelativeLayout)headerView.findViewById(R.id.lay_body_videoview);
		videoProgressLayout   = (RelativeLayout)headerView.findViewById(R.id.lay_progress_video);
		profileVideoView  = (android.widget.VideoView)headerView.findViewById(R.id.videoview_profile);
		videoPlayButton  = (ImageButton)headerView.findViewById(R.id.lay_user_video_btn);
		
		//Tool Tip
		ToolTipRelativeLayout toolTipRelativeLayout = (ToolTipRelativeLayout) headerView.findViewById(R.id.activity_main_tooltipframelayout);

		if (userProfile.isLocked()) {
			lockIcon.setVisibility(View.VISIBLE);

		} else {
			// INVISIBLE, not GONE, so the icon keeps its space in the layout.
			lockIcon.setVisibility(View.INVISIBLE);

		}

		// follow part
		followBackLayout.setBackgroundResource(R.color.myblue);
		// The follow button becomes a login button, and tapping it goes to LoginActivity.
		followText.setText("LOGIN NOW");
        
        followLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				
			}
		});
           
		// highlight hashtags in the about text
		String text = userProfile.getAboutMe();
		// A null or empty about text hides both the text and its container.
		if (text != null && text.length() > 0) {
			SpannableString spannable = new SpannableString(text);
			// Colors each '#' followed by letters, digits, '_' or '-'; for "trip #road_trip! now"
			// only "#road_trip" is colored, because '!' ends the match.
			Matcher matcher = Pattern.compile("#([A-Za-z0-9_-]+)").matcher(spannable);
			while (matcher.find()) {
				spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), matcher.start(),
						matcher.end(), 0);
			}
			aboutText.setText(spannable);
		} else {
			aboutText.setVisibility(View.GONE);
			aboutLayout.setVisibility(View.GONE);
		}
			
		// A profile with a video shows the video area instead of the photo; the photo is loaded
		// only in the else branch.
		if (userProfile.getVideo())
		   {
			    videoBodyLayout.setVisibility(View.VISIBLE);
				imageBodyLayout.setVisibility(View.INVISIBLE);
				videoPlayButton.setVisibility(View.VISIBLE);
				videoProgressLayout.setVisibility(View.GONE);
					
				// Tapping toggles playback: a playing video is stopped and the play button
				// returns; otherwise the URI is set again and the progress layout shows until the
				// player is prepared.
				videoPlayButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						videoPlayButton.setVisibility(View.GONE);
										       
					       if(profileVideoView.isPlaying())
							{
								profileVideoView.stopPlayback();
								videoPlayButton.setVisibility(View.VISIBLE);
								videoProgressLayout.setVisibility(View.GONE);
							}
							else
							{
					          profileVideoView.setVideoURI(Uri.parse(userProfile.getVideoUrl()));
					          videoProgressLayout.setVisibility(View.VISIBLE);
					          profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								
								@Override
								public void onPrepared(MediaPlayer player) {
									videoProgressLayout.setVisibility(View.GONE);
									profileVideoView.requestFocus();
									profileVideoView.start();
								}
							});
					          // Restarting on completion makes the video loop until it is tapped
					          // again.
					          profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									profileVideoView.start();
									videoProgressLayout.setVisibility(View.GONE);
								}
							});	
						}
					}
				});
					 
				// The whole video area toggles playback the same way as the play button.
				videoBodyLayout.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
								videoPlayButton.setVisibility(View.GONE);
								       
							       if(profileVideoView.isPlaying())
									{
									 profileVideoView.stopPlayback();
									 videoPlayButton.setVisibility(View.VISIBLE);
									 videoProgressLayout.setVisibility(View.GONE);
									 
									}
									else
									{
									  profileVideoView.setVideoURI(Uri.parse(userProfile.getVideoUrl()));
									  videoProgressLayout.setVisibility(View.VISIBLE);
							          profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										
										@Override
										public void onPrepared(MediaPlayer player) {
											videoProgressLayout.setVisibility(View.GONE);
											profileVideoView.requestFocus();
										    profileVideoView.start();
		                                   }
									   });					          
							          profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											profileVideoView.start();
											videoProgressLayout.setVisibility(View.GONE);
										}
									});	
								 }
							}
						});
						
				}
				else 
				{
					  videoProgressLayout.setVisibility(View.GONE);	
					  videoBodyLayout.setVisibility(View.GONE);
	     			  imageBodyLayout.setVisibility(View.VISIBLE);
						// An empty image URL falls back to the bundled default photo.
						if (!TextUtils.isEmpty(userProfile.getUserImage())) {
							imageLoader.displayImage(userProfile.getUserImage(), profileImage);
						} else {
							profileImage.setImageResource(R.drawable.profile_default_photo);
						}
				}
		      
			// photo number
		photoCount.setText(Integer.toString(userProfile.getPostCount()));
			
			// follower number
		if (!TextUtils.isEmpty(Integer.toString(userProfile.getFollowCount()))) {
				   String followers = untils.ApiClient.formatCount(userProfile.getFollowCount(), 0);
					followerCount.setText(followers);
		} 
		else 
		{
					followerCount.setText("0");
		}

			// following number
		if (!TextUtils.isEmpty(Integer.toString(userProfile.getFollowingCount()))) {
					String following = untils.ApiClient.formatCount(userProfile.getFollowingCount(), 0);
					followingCount.setText(following);
			}
		    else 
		   {
				followingCount.setText("0");
			}

			// reputation score
		if (!TextUtils.isEmpty(Integer.toString(userProfile.getReputationScore()))) {
					String score = untils.ApiClient.formatCount(userProfile.getReputationScore(), 0);
					scoreText.setText(score);
			} 
			else  
			{
				scoreText.setText("0");
			}

			usernameText.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
			altText.setText("@" + userProfile.getUserName());
		        
		   // Placement rule: with posts and not (private and not disabledFlag), the header becomes
		   // the ListView header; otherwise the list is hidden and the header sits in
		   // addViewLayout. The private case also shows the privacy panel and hides the message,
		   // city and badge icons.
		   if (postsLength > 0) 
		   {
				// Loads list of posts
				if (privateProfile && !NoLoginOtherProfile.disabledFlag) 
				{
					// Clears any earlier header before this one is added.
					addViewLayout.removeAllViews();
					addViewLayout.addView(headerView);
					listView.setVisibility(View.GONE);
					noMoreLayout.setVisibility(View.GONE);
					privacyLayout.setVisibility(View.VISIBLE);
					messageImage.setVisibility(View.GONE); 
					cityWiseImage.setVisibility(View.GONE);
					badgeImage.setVisibility(View.GONE);
				} else 
				{
					listView.setVisibility(View.VISIBLE);
					addViewLayout.removeAllViews(); 
					listView.addHeaderView(headerView);
					noMoreLayout.setVisibility(View.VISIBLE);
					privacyLayout.setVisibility(View.GONE);
					messageImage.setVisibility(View.VISIBLE);
					cityWiseImage.setVisibility(View.VISIBLE);
					badgeImage.setVisibility(View.VISIBLE);
				}
			} else {
				addViewLayout.removeAllViews();
				addViewLayout.addView(headerView);
				listView.setVisibility(View.GONE);
				if (privateProfile && !NoLoginOtherProfile.disabledFlag) 
				{
					noMoreLayout.setVisibility(View.GONE);
					privacyLayout.setVisibility(View.VISIBLE);
					messageImage.setVisibility(View.GONE);
					cityWiseImage.setVisibility(View.GONE);
					badgeImage.setVisibility(View.GONE);
				} 
				else 
				{
					noMoreLayout.setVisibility(View.VISIBLE);
					privacyLayout.setVisibility(View.GONE);
					messageImage.setVisibility(View.VISIBLE);
					cityWiseImage.setVisibility(View.VISIBLE);
					badgeImage.setVisibility(View.VISIBLE);
				}
			}
		    
			titleText.setText(userProfile.getUserName());
			
			// location part
			cityText.setText(userProfile.getCity());
			countryText.setText(userProfile.getCountry());
			
	    	//Follower Layout		
			followerLayout.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					
					// Only switching into tab 1 prompts; tapping it again while pageIndex is 1
					// does nothing. Because pageIndex stays at 1, later refreshes and scroll loads
					// also prompt instead of fetching.
					if(NoLoginOtherProfile.pageIndex != 1)
				    {
					NoLoginOtherProfile.pageIndex  = 1;
					showLoginDialog();
				    }
							
				}
			});	
					
			// Following Part
			followingLayout.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					
					if(NoLoginOtherProfile.pageIndex != 2)
			    	{
					 NoLoginOtherProfile.pageIndex = 2;			
					 //show Login Dialog
					 showLoginDialog();
				    }
					
				}
			});
				
			//Activity Layout
			activityLayout.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
							
				    // Returning to the posts tab clears the list and paging state and refetches
				    // page 0, which rebuilds this header.
				    if(NoLoginOtherProfile.pageIndex != 0)
					{
					NoLoginOtherProfile.pageIndex = 0;
				    resetList();
				    if (posts.size() > 0) 
		            {
			         posts.clear();
				    }
				    // Check if a connection is available
				    if (BaseActivity.isNetworkAvailable(getActivity())) 
				    {
					new OtherProfileFragment.FetchProfileTask().execute(0);
				    } 
				    else 
				    {
					  BaseActivity.showNetworkError(getActivity());
				    }
					}
				}
			});

		   //DetailedLayout 
		   detailsLayout.setOnClickListener(new View.OnClickListener() {
					
		   @Override
		   public void onClick(View v) {
				showLoginDialog();
			}
		});
				
	       // With the posts tab active the adapter is attached now that the header is in place; on
	       // tabs 1 and 2 the login prompt appears instead.
	       if(NoLoginOtherProfile.pageIndex == 0)
	       {
		   updateAdapter();
	       }
	   else if(NoLoginOtherProfile.pageIndex == 1 || NoLoginOtherProfile.pageIndex == 2)
	   { 
		   showLoginDialog();
	   }
			
	    //OtherProfile new extra info 
		messageImage.setVisibility(View.INVISIBLE); 
		cityWiseImage.setVisibility(View.INVISIBLE);
		badgeImage.setVisibility(View.INVISIBLE);
		extraInfoLayout.setVisibility(View.GONE);
					
	}

	/**
	 * Returns paging to its start (currentPage 0, no more pages, gate ready) and detaches the
	 * header from both containers so the next populateHeader can attach a fresh one. It needs
	 * listView and addViewLayout already found.
	 */
	private void resetList() 
	{
		loadingMore = false;
		currentPage = 0;
		scrollReady = true;
		hasMore = false;
		lastTotal = 0;
		scrollOffset = 0;
		addViewLayout.removeAllViews();
		if (headerView != null) {
			listView.removeHeaderView(headerView);
		}
	}

	/**
	 * Creates the adapter only once, over the shared posts list; later calls reattach it and
	 * notify. Any exception thrown here is ignored.
	 */
	private void updateAdapter() 
	{
		try {
			if (adapter == null)
			{
				adapter = new ProfileGridAdapter(getActivity(), posts,	displayOptions);
				listView.setAdapter(adapter);
			}
			else 
			{
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			
		}
	}

	@Override
    public void onRefresh() {

        // Only the posts tab resets the list and paging and refetches. Tabs 1 and 2 just prompt
        // for login.
        if(NoLoginOtherProfile.pageIndex == 0)
        { 
        resetList();
        if(posts.size() > 0)
        {
          posts.clear();
        }
        if (BaseActivity.isNetworkAvailable(getActivity())) 
        {
			// The spinner stays on until onPostExecute turns it off.
			swipeRefresh.setRefreshing(true);
			new OtherProfileFragment.FetchProfileTask().execute(0);
		} 
         else 
        {
           // Without a network no fetch starts, so the spinner is stopped here.
           swipeRefresh.setRefreshing(false);
           BaseActivity.showNetworkError(getActivity());
        }
        }
        else if(NoLoginOtherProfile.pageIndex == 1 || NoLoginOtherProfile.pageIndex == 2)
        {
         	swipeRefresh.setRefreshing(false);
         	showLoginDialog();
        }
    }
	
	/**
	 * Wiring order matters: the views must be found before resetList runs, because resetList uses
	 * listView and addViewLayout.
	 */
	@SuppressLint("WrongViewCast")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		Intent intent = getActivity().getIntent();
		Bundle extras = intent.getExtras();
		// The profile to show comes from the host activity's intent extra "user_id", which
		// requestProfilePage then sends.
		userId 			= extras.getString("user_id");
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    	listView = (ListView) getView().findViewById(R.id.listView_myprofile);
		noMoreLayout = (RelativeLayout) getView().findViewById(R.id.lay_nomore);
		addViewLayout = (RelativeLayout) getView().findViewById(R.id.lay_addview);
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        
        //No Login Part
        privacyLayout = (LinearLayout) getView().findViewById(R.id.lay_privacy);
        swipeRefresh.setOnRefreshListener(this);
	    listView.setOnScrollListener(this);
	    noMoreLayout.setVisibility(View.GONE);
	    privacyLayout.setVisibility(View.GONE);
	    // headerView is still null on first creation, so only the paging fields and addViewLayout
	    // are reset here.
	    resetList();
	    // The task touches progressWheel and titleText before populateHeader has run.
	    headerView = getActivity().getLayoutInflater().inflate(R.layout.otherprofile_new_header, null);
	    progressWheel = (ProgressWheel) headerView.findViewById(R.id.progress);
	    titleText = (TextView) headerView.findViewById(R.id.text_title);
		// Without a network nothing is fetched and only the error is shown.
		if (BaseActivity.isNetworkAvailable(getActivity())) 
		{
			//for default view
			if(NoLoginOtherProfile.pageIndex == 0)
	        {
			new OtherProfileFragment.FetchProfileTask().execute(0);
	        }
	        else if(NoLoginOtherProfile.pageIndex == 1 || NoLoginOtherProfile.pageIndex == 2)
	        {
	         	showLoginDialog();
	        }
		} 
		else 
		{
		 BaseActivity.showNetworkError(getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.lay_otherprofile, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Zero-based index of the last requested page. Being static, it is shared by all instances and
	 * keeps its value until resetList; requestProfilePage sends it plus one.
	 */
	public static int currentPage = 0; // Keep track of current page number

	/**
	 * Example: hasMore is true and the first page raises totalItemCount from 0 to 31. The gate
	 * closes, lastTotal becomes 31 and currentPage becomes 1. When visibleItemCount is 8 and
	 * firstVisibleItem reaches 23 (31 - 8 <= 23), page 1 is fetched and the gate reopens. It
	 * closes again only after totalItemCount grows past 31.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page once the end of the list is reached

		if (!hasMore) {
			return;
		}

		if (scrollReady) {
			if (totalItemCount > lastTotal) {
				// done with scroll
				scrollReady = false;
				lastTotal = totalItemCount;
				currentPage++; // add page number
			}
		}
		
		if (!scrollReady) {
			if (totalItemCount - visibleItemCount <= (firstVisibleItem + scrollOffset)) {
				// Page 0 is loaded by onActivityCreated, refresh or the activity tab, so scrolling
				// never requests it again.
				if (currentPage != 0) {
					loadingMore = true;
					if(NoLoginOtherProfile.pageIndex == 0)
			        {
					new OtherProfileFragment.FetchProfileTask().execute(currentPage);
			        }
			        else if(NoLoginOtherProfile.pageIndex == 1 || NoLoginOtherProfile.pageIndex == 2)
			        {
			         	showLoginDialog();
			        }
				}
				scrollReady = true;
			}
		}

	}

	/**
	 * Universal Image Loader options for post images: image resource id 0 for empty and failed
	 * URIs, views reset before loading so recycled rows drop the old bitmap, memory and disk
	 * caching, exact scaling with EXIF orientation, RGB_565 bitmaps (2 bytes per pixel instead of
	 * 4 for ARGB_8888), and a fade-in of 0 ms.
	 */
	public com.nostra13.universalimageloader.core.DisplayImageOptions createDisplayOptions() {

		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		builder.showImageForEmptyUri(0);
		builder.showImageOnFail(0);
		
		builder.resetViewBeforeLoading(true);
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		
		builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.considerExifParams(true);
		
		builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
		return builder.build();
	}

	/**
	 * Runs on the task's background thread. It builds the JSON call "get_other_profile_nologin"
	 * for userId and sends it through ApiClient.sendRequest. The zero-based pageNumber is sent
	 * plus one, so page 0 goes out as page 1 with pageSize items per page.
	 */
	public String requestProfilePage(int pageNumber) {

		JSONObject json = new JSONObject(), jsonResponse = new JSONObject();
	    String response = "";
	    try {
	    	
	    	Activity activity = getActivity();
			String prefsName  = getResources().getString(R.string.app_name);
			SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			
	        json.put("method", "get_other_profile_nologin");
	        json.put("user_id", userId);
	        json.put("page", pageNumber + 1);
	        json.put("page_num", pageSize);
	        response = ApiClient.sendRequest(json);
	        // Surrounding whitespace is trimmed before parsing the reply.
	        jsonResponse = new JSONObject(response.trim());
			
	    } catch (JSONException e) {
	        e.printStackTrace();
	     } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // If the request or parsing fails, jsonResponse is still an empty object and "{}" is
	    // returned. onPostExecute then fails on the missing "result" key, and its JSONException
	    // catch shows the network error.
	    response = jsonResponse.toString();
	  			
		return response;
	}

   /**
    * Takes a zero-based page index and returns the reply JSON string; onPreExecute and
    * onPostExecute run on the UI thread and update the fragment's views and paging state.
    */
   class FetchProfileTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			return requestProfilePage(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressWheel.setVisibility(View.VISIBLE);
			// The second call decides visibility: the wheel shows for page-0 loads and stays
			// hidden for scroll loads.
			progressWheel.setVisibility(loadingMore ? View.GONE : View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			progressWheel.setVisibility(View.GONE);
			noMoreLayout.setVisibility(View.VISIBLE);
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}
			try {
				final JSONObject json = new JSONObject(jsonString);
				// A missing "result" key throws JSONException, which leads to the network error in
				// the catch below.
				String result = json.getString("result");
				if (result.equalsIgnoreCase("OK")) {
					final JSONObject jsonObject= json.getJSONObject("memberInfo");
					
					// Only the string "1" marks the profile private; any other value clears the
					// flag.
					String privacy =jsonObject.getString("is_private");
					if(privacy.equals("1"))
					{
						privateProfile = true;
					}
					else
					{
						privateProfile = false;
					}
					
		            titleText.setText("");

					// convert json to post
					userInfo = new UserProfile(jsonObject);
					JSONArray jsonArray = jsonObject.getJSONArray("post_list");
					int length = jsonArray.length();

					String jsonContent;
					JSONObject jsonPost;
					for (int i = 0; i < length; i++) {

						jsonContent = jsonArray.get(i).toString();
						jsonPost = new JSONObject(jsonContent);
						Post post = new Post(jsonPost);

						post.setUserName(userInfo.getUserName());

						posts.add(post);
					}
                    
					Activity activity = getActivity();
					String prefsName  = getActivity().getResources().getString(R.string.app_name);
					final SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					
					// Compares the shown profile's id with the one stored under PrefKeys.USER_ID.
					// On a match the block icon is hidden after the header is built.
					if( userInfo.getUserId().equals(prefs.getString(PrefKeys.USER_ID, "")))
					{
						// if it's last page
						if (length < pageSize) 
						{
							hasMore = false;
						} 
						else 
						{
							hasMore = true;
						}

						// Only the first page builds the header; later pages just append to posts.
						if (currentPage == 0) 
						{
							populateHeader(userInfo, posts.size());
						}

						// own profile: hide the block option
						blockImage.setVisibility(View.GONE);

						getActivity().runOnUiThread(new Runnable() 
						{
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
						
					}
					else
					{
				     // When blocked is "1", the header is not built and a dialog is shown; the
				     // parsed posts are still appended to posts.
				     if(userInfo.getBlocked().equals("1")){
				    	titleText.setText(userInfo.getUserName());
				    	
				    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
						alertDialog.setMessage(userInfo.getUserName()+" has temporarily blocked you from contacting him or viewing his profile");
						alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog,int which) {
				               }
				               });
				              
					
				               AlertDialog alert = alertDialog.create();
				               alert.show();
				    	
				    	 
				     }
					else
					{
					// if it's last page
					if (length < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					if (currentPage == 0) {
						populateHeader(userInfo,posts.size());
					}

					// Refreshes the list so the posts appended above are shown.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				  } 
			    } 
			    	
				
				} 
				else 
				{
					// Both branches show the server's "message" text for any result other than OK.
					if(json.getString("result").equalsIgnoreCase("ERR"))
                    {
					SnackbarHelper.showMessage(getActivity(), json.getString("message"));
                    }
					else
					{
						SnackbarHelper.showMessage(getActivity(), json.getString("message"));
						

					}
				
				}
			} catch (JSONException e) {
				// Also reached for the "{}" that requestProfilePage returns when the request or
				// parsing fails.
				e.printStackTrace();
				BaseActivity.showNetworkError(getActivity());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

	}

}
