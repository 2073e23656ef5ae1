/*
 * Shows the member's own profile screen: a header with avatar or looping profile video, cover
 * image, counts and reputation, above one ListView that switches between the member's posts,
 * followers and followings. PostTask, FollowerTask and FollowingTask each fetch a page through
 * ApiClient in the background and append it to the matching list; on page 0 they also rebuild the
 * header through populateHeader, which attaches the tab's adapter. onScroll and onRefresh drive
 * paging through the shared pageIndex, hasMore, canLoadMore and loadingMore fields, and resetLists
 * must clear these before every fresh first-page load. Tapping the avatar or cover runs a
 * permission check, then showPickDialog, and its camera, gallery or video choices come back in
 * onActivityResult. Images are cropped with UCrop, may pass through PhotoActivity, and are
 * uploaded before ImageUploadTask saves the URL to the profile; videos upload with a generated
 * thumbnail before VideoUploadTask saves both URLs.
 */
package com.torletor.firstfate.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.R;
import com.yalantis.ucrop.UCrop;

import adapter.FollowersAdapter;
import adapter.FollowingAdapter;
import adapter.ProfileGridAdapter;
import model.FollowableUserSummary;
import model.UserSummary;
import model2.Post;
import model2.UserProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.FilePathResolver;
import untils.PrefKeys;
import untils.SnackbarHelper;
import untils.UploadCallback;

/**
 * Acts as its own SwipeRefreshLayout and ListView scroll listener, so onRefresh and onScroll share
 * the paging fields with the three fetch tasks.
 */
public class MyProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    ListView listView;
    SwipeRefreshLayout swipeRefresh;
    ImageView profileImage,coverImage;

    TextView photoTabText,followerTabText,followingTabText;

    TextView photoCountText,followerCountText,followingCountText,usernameText,altText,scoreText;
    ImageLoader imageLoader;

    ProfileGridAdapter postAdapter;
    FollowersAdapter followerAdapter;
    FollowingAdapter followingAdapter;
    View headerView;

    RelativeLayout editLayout,photoLayout,badgeLayout,photoBackLayout,editBackLayout,badgeBackLayout;
    ImageView coverBackground,profileIcon,badgeIcon;
    /**
     * Backing lists for the three tabs. Each adapter is built over its list once and keeps that
     * reference, so the lists are cleared and appended in place and never replaced.
     */
    ArrayList<Post> postList=new ArrayList<Post>();
    ArrayList<UserSummary> followerList=new ArrayList<UserSummary>();
    ArrayList<FollowableUserSummary> followingList=new ArrayList<FollowableUserSummary>();
    /**
     * The totalItemCount seen when onScroll last advanced pageIndex; a page advance happens only
     * once the list has grown beyond it, and resetLists sets it back to 0.
     */
    private int lastScrollIndex = 0;
    /**
     * Rows of slack before the end of the list at which onScroll starts the next page. It is 0
     * here and resetLists keeps it at 0, so the load starts when the last row is on screen.
     */
    private int scrollOffset=0;
    /**
     * Sent as page_num with every list request and compared with the reply's row count to decide
     * hasMore.
     */
    int pageSize=30;
    /**
     * videoPath holds the local path of whatever media was picked last, images included, because
     * cropImage reads its source from it. The three uploaded URLs are filled by upload callbacks
     * and read by the set_profile requests.
     */
    String videoPath="",uploadedVideoUrl,uploadedImageUrl,uploadedPreviewUrl,selectedImagePath;
    /**
     * Built once at construction and passed to ProfileGridAdapter for the post grid.
     */
    public DisplayImageOptions displayOptions = buildDisplayOptions();
    /**
     * Caches each image in memory and on disk, scales it down to the exact target size, honours
     * EXIF orientation and decodes as RGB_565, two bytes per pixel instead of four for ARGB_8888,
     * halving bitmap memory. resetViewBeforeLoading clears a recycled view before its new image
     * arrives, and a zero-length fade shows the image at once.
     */
    public DisplayImageOptions buildDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(0);
        builder.showImageOnFail(0);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return builder.build();
    }
    RelativeLayout videoLayout;
    RelativeLayout imageLayout;
    RelativeLayout noMoreLayout,addViewLayout;
    /**
     * Absolute path of the camera's output file; the camera branch of onActivityResult crops it,
     * or passes it to FilePathResolver.deleteFile when the capture was not completed.
     */
    String cameraFilePath;
    private static final int REQUEST_PERMISSIONS = 111;
    /**
     * Set before the permission check so onRequestPermissionsResult can open the right dialog once
     * access is granted: 1 for the avatar, 2 for the cover.
     */
    int pendingPickType;
    /**
     * Written by cropImage and read when PhotoActivity returns, to decide whether the edited image
     * replaces the avatar or the cover. Being static, the value is shared by all instances of this
     * fragment and survives the fragment being recreated in the same process.
     */
    static int lastPickType = 1; // 1 = profile, 2 = cover

    public MyProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a fresh header for profile, binds every header view and listener to it, then attaches
     * the adapter of the current tab. With size above 0 the header becomes a ListView header that
     * scrolls with the rows; with 0 rows it is placed in addViewLayout instead. The fetch tasks
     * call it only when pageIndex is 0.
     */
    private void populateHeader(final UserProfile profile, int size) {

        // Inflated with a null parent so it can be handed to either the ListView or addViewLayout.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.myprofile_header, null);
        if (size > 0) {
            // Emptying addViewLayout in both branches keeps a header placed there by an earlier
            // empty load from staying on screen beside the new one.
            addViewLayout.removeAllViews();
            listView.addHeaderView(headerView);
        }
        else {
            addViewLayout.removeAllViews();
            addViewLayout.addView(headerView);
        }

        badgeIcon = (ImageView)headerView.findViewById(R.id.imageView6);
        profileImage = (ImageView) headerView.findViewById(R.id.profile_img);
        photoCountText = (TextView) headerView.findViewById(R.id.photo_number);
        followerCountText = (TextView) headerView.findViewById(R.id.follower_number);
        followingCountText = (TextView) headerView.findViewById(R.id.following_number);

        scoreText = (TextView) headerView.findViewById(R.id.text_score);
        scoreText.setSelected(true);
        altText = (TextView) headerView.findViewById(R.id.text_alt);
        usernameText = (TextView) headerView.findViewById(R.id.text_username);
        coverBackground = (ImageView) headerView.findViewById(R.id.img_back);
        profileIcon = (ImageView) headerView.findViewById(R.id.img_profile);
        editBackLayout = (RelativeLayout) headerView.findViewById(R.id.my_edit_back);
        // These two are looked up in the fragment's root view through getView(), not in headerView
        // like the other header views.
        badgeBackLayout = (RelativeLayout) getView().findViewById(R.id.my_badge_back);
        editLayout = (RelativeLayout) headerView.findViewById(R.id.my_edit);
        badgeLayout=(RelativeLayout)getView().findViewById(R.id.my_badge);

        photoLayout = (RelativeLayout) headerView.findViewById(R.id.my_photo);
        photoBackLayout = (RelativeLayout) headerView.findViewById(R.id.my_photo_back);
        coverImage = (ImageView) headerView.findViewById(R.id.profileCover);

        photoTabText = (TextView) headerView.findViewById(R.id.text_photo);
        followerTabText = (TextView) headerView.findViewById(R.id.text_follower);
        followingTabText = (TextView) headerView.findViewById(R.id.text_following);

        videoLayout = (RelativeLayout) headerView.findViewById(R.id.lay_body_videoview);
        imageLayout = (RelativeLayout) headerView.findViewById(R.id.lay_body_imageview);
        progressLayout = (RelativeLayout) headerView.findViewById(R.id.lay_progress_video);
        profileVideo = (VideoView) headerView.findViewById(R.id.videoview_profile);
        videoButton = (ImageButton) headerView.findViewById(R.id.lay_user_video_btn);
        videoButtonLayout = (RelativeLayout) headerView.findViewById(R.id.lay_videobtn);

        // Fixed tab background colours, reapplied each time the header is rebuilt.
        editBackLayout.setBackgroundColor(0xffeaeaea);
        badgeBackLayout.setBackgroundColor(0xffeaeaea);
        photoBackLayout.setBackgroundColor(Color.WHITE);

        // INVISIBLE rather than GONE keeps the badge's space, so the header layout does not shift
        // for unverified profiles.
        if (profile.getVerified()) {
            badgeIcon.setVisibility(View.VISIBLE);
        }
        else {
            badgeIcon.setVisibility(View.INVISIBLE);
        }

        // A video profile shows the video area with its play button; nothing is loaded until the
        // user taps, so opening the screen streams no video.
        if (profile.getVideo()) {

            videoLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            videoButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            // Toggles playback. A tap while playing stops it and brings the button back. Otherwise
            // the URI is set, the progress overlay shows until the player is prepared, and
            // playback starts; the completion listener restarts it, so the clip loops until the
            // next tap.
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    videoButton.setVisibility(View.GONE);

                    if (profileVideo.isPlaying()) {
                        profileVideo.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    }
                    else {
                        profileVideo.setVideoURI(Uri.parse(profile.getVideoUrl()));
                        progressLayout.setVisibility(View.VISIBLE);
                        profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {

                                progressLayout.setVisibility(View.GONE);
                                profileVideo.requestFocus();
                                profileVideo.start();
                            }});

                        profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mediaplayer)
                            {
                                profileVideo.start();
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            // Same toggle as the play button, so a tap anywhere in the button's container behaves
            // alike; both listeners must be changed together.
            videoButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    videoButton.setVisibility(View.GONE);

                    if (profileVideo.isPlaying()) {
                        profileVideo.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    }
                    else {
                        profileVideo.setVideoURI(Uri.parse(profile.getVideoUrl()));
                        progressLayout.setVisibility(View.VISIBLE);
                        profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {

                                progressLayout.setVisibility(View.GONE);
                                profileVideo.requestFocus();
                                profileVideo.start();
                            }});

                        profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mediaplayer)
                            {
                                profileVideo.start();
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }
        else {

            // Image profile: the avatar URL is loaded with the shared ImageLoader, or the bundled
            // default photo is shown when the URL is empty.
            progressLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(profile.getUserImage())) {
                imageLoader.displayImage(profile.getUserImage(),
                        profileImage);
            }
            else {
                profileImage.setImageResource(R.drawable.profile_default_photo);
            }

        }

        // Switching to posts acts only when another tab was active: resetLists returns paging to
        // page 0 and detaches the header, the list is emptied, and page 0 is fetched; that task's
        // first-page handling rebuilds the header and reattaches the posts adapter.
        photoTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 0) {
                    currentTab=0;
                    MyProfileFragment.this.resetLists();
                    if (postList.size() > 0)
                        postList.clear();
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new PostTask().execute(0);
                    }
                    else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });

        // The post count repeats the tab label's behaviour, so tapping either one switches tabs.
        photoCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 0) {
                    currentTab=0;
                    MyProfileFragment.this.resetLists();
                    if (postList.size() > 0)
                        postList.clear();
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new PostTask().execute(0);
                    }
                    else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });

        // Followers tab: same sequence as posts, with followerList and FollowerTask.
        followerTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 1) {
                    currentTab=1;
                    MyProfileFragment.this.resetLists();
                    if (followerList.size() > 0)
                        followerList.clear();
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new FollowerTask().execute(0);
                    }
                    else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });

        // Follower count repeats the followers tab label.
        followerCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 1) {
                    currentTab=1;
                    MyProfileFragment.this.resetLists();
                    if (followerList.size() > 0)
                        followerList.clear();
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new FollowerTask().execute(0);
                    }
                    else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });

        // Followings tab: same sequence with followingList and FollowingTask.
        followingTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 2) {
                    currentTab=2;
                    MyProfileFragment.this.resetLists();
                    if (followingList.size() > 0)
                        followingList.clear();
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new FollowingTask().execute(0);
                    }
                    else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });
        // Following count repeats the followings tab label.
        followingCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 2) {
                    currentTab=2;
                    MyProfileFragment.this.resetLists();
                    if (followingList.size() > 0)
                        followingList.clear();
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new FollowingTask().execute(0);
                    }
                    else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                   
                }
            }
        });

        // The cover is loaded only for a non-empty URL; otherwise coverImage is left untouched.
        if (!TextUtils.isEmpty(profile.getBackgroundImage())) {
            imageLoader.displayImage(profile.getBackgroundImage(),
                    coverImage);
        }

        // All counts arrive as ints and are shown as decimal text; the second name line is the
        // user name with an @ prefix.
        usernameText.setText(profile.getUserName());
        photoCountText.setText(Integer.toString(profile.getPostCount()));
        followerCountText.setText(Integer.toString(profile.getFollowCount()));
        followingCountText.setText(Integer.toString(profile.getFollowingCount()));
        scoreText.setText(Integer.toString(profile.getReputationScore()));
        altText.setText("@" + profile.getUserName());

        // Follower count and reputation are cached in preferences only when positive, so a reply
        // with 0 leaves the previously stored value in place. apply writes in the background
        // without blocking the UI thread.
        if (profile.getFollowCount()>0) {
            // The preferences file is named after the app_name string.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(PrefKeys.followerCountKey, profile.getFollowCount());
            editor.apply();
        }

        if (profile.getReputationScore()>0) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(PrefKeys.reputationKey, profile.getReputationScore());
            editor.apply();
        }

        // Opens the profile editor through FragmentSwitcher.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentSwitcher.startFragment(new MyProfileEditFragment(),getActivity());

            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The badge button lives in the fragment layout and opens MyProfileFragment2.
        badgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentSwitcher.startFragment(new MyProfileFragment2(),getActivity());

            }
        });

        // From Android 6.0 on, camera and storage access are runtime permissions, so they are
        // checked first; earlier versions grant them at install and the dialog opens directly.
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingPickType = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionsAndPick(1);
                } else {
                    showPickDialog(1);
                }
            }
        });

        // Cover picking follows the same path with type 2.
        coverBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingPickType = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionsAndPick(2);
                } else {
                    showPickDialog(2);
                }
            }
        });

        // Attach the current tab's adapter now that the header exists; with 0 rows the header sits
        // outside the list, so an empty adapter still leaves it visible.
        if (currentTab == 0) {
            MyProfileFragment.this.showPostList();
        }
        else if (currentTab == 1) {
            MyProfileFragment.this.showFollowerList();
        }
        else if (currentTab == 2) {
            MyProfileFragment.this.showFollowingList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.lay_myprofile_fragment, container, false);
    }

    /**
     * Binds the list, refresh layout and placeholders, registers this fragment as scroll and
     * refresh listener, resets paging and loads page 0 of the current tab. currentTab is static,
     * so a recreated fragment reopens on the tab used last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        listView = (ListView) getView().findViewById(R.id.listView_myprofile);
        swipeRefresh=(SwipeRefreshLayout)getView().findViewById(R.id.contentContainer);
        noMoreLayout=(RelativeLayout)getView().findViewById(R.id.lay_nomore);
        addViewLayout=(RelativeLayout)getView().findViewById(R.id.lay_addview);
        listView.setOnScrollListener(this);
        swipeRefresh.setOnRefreshListener(this);
        resetLists();
        // pageIndex is 0 after resetLists, so all three branches fetch the first page.
        if (currentTab == 0) {
            new PostTask().execute(pageIndex);
        }
        else if (currentTab == 1) {
            new FollowerTask().execute(0);
        }
        else if (currentTab == 2) {
            new FollowingTask().execute(0);
        }
    }
    /**
     * True when a load was started by onScroll; the tasks' onPreExecute then keeps the content
     * visible instead of switching to the full loading view.
     */
    Boolean loadingMore=false;
    /**
     * onScroll's two-step latch: true means the next growth of the list may advance pageIndex,
     * false means a page has been advanced and waits for the bottom to be reached.
     */
    protected boolean canLoadMore=true;
    /**
     * Gate for all onScroll paging, set from each page's length and whenever an adapter is
     * attached. PostTask.onPreExecute, fetchFollowing and resetLists clear it.
     */
    protected boolean hasMore=false;
    /**
     * Zero-based page index shared by every tab; requests send it plus one. Static, so all
     * instances share it.
     */
    public static int pageIndex=0;

    /**
     * 0 posts, 1 followers, 2 followings. Static, so the selected tab persists across fragment
     * instances.
     */
    public static int currentTab=0;
    /**
     * Blocking call, run from PostTask.doInBackground. Sends get_my_profile with a one-based page:
     * num 0 asks for page 1, num 2 for page 3, each of pageSize rows. Any failure is only logged
     * and the untouched empty object's text "{}" is returned, so the caller's getString("result")
     * then throws and that reply is dropped.
     */
    public String fetchPosts(int num) {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            // Preferences live in the file named after app_name; a missing member key is sent as
            // an empty string.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            request.put("method", "get_my_profile");
            request.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));

            request.put("page", num + 1);
            request.put("get_shared",1);
            request.put("page_num", pageSize);
            String responsetext = ApiClient.sendRequest(request);
            responsetext = responsetext.trim();
            response = new JSONObject(responsetext);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response.toString();
    }


    /**
     * Same request shape as fetchPosts, with get_follow_list and the stored user_id; runs on
     * FollowerTask's background thread.
     */
    public String fetchFollowers(int num) {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            request.put("method", "get_follow_list");
            request.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));
            request.put("user_id", sharedPref.getString(PrefKeys.userIdKey, ""));
           request.put("page", num + 1);
            request.put("page_num", pageSize);
            String responsetext = ApiClient.sendRequest(request);
            responsetext = responsetext.trim();
            response = new JSONObject(responsetext);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response.toString();

    }

    /**
     * Clears hasMore before the request, which FollowingTask.onPreExecute does not do, so onScroll
     * stops paging while this page is in flight. Otherwise the same shape as fetchFollowers, with
     * get_following_list.
     */
    public String fetchFollowing(int num) {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        this.hasMore=false;
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            request.put("method", "get_following_list");
            request.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));
            request.put("user_id", sharedPref.getString(PrefKeys.userIdKey, ""));
            request.put("page", num + 1);
            request.put("page_num", pageSize);
           String responsetext = ApiClient.sendRequest(request);
            responsetext = responsetext.trim();
            response = new JSONObject(responsetext);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response.toString();

    }

    /**
     * nType 1 sets the profile image and marks the profile as not video. Any other value sets the
     * background image. uploadedImageUrl must already hold the uploaded file's URL, which the
     * untils.ImageUploadTask callbacks assign before starting ImageUploadTask.
     */
    public String uploadProfileImageRequest(int nType) {

        // Runs on ImageUploadTask's background thread and, like the fetch methods, returns the
        // text "{}" when building, sending or parsing fails.
        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            request.put("method", "set_profile");
            request.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));
            request.put("user_name", sharedPref.getString(PrefKeys.userNameKey, ""));

            if (nType == 1) {
                request.put("is_video","0");
                request.put("user_image", uploadedImageUrl);
            }
            else {
                request.put("user_background_image", uploadedImageUrl);
            }

            String responsetext = ApiClient.sendRequest(request);
            responsetext = responsetext.trim();
            response = new JSONObject(responsetext);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response.toString();

    }

    /**
     * Saves the profile as a video: is_video 1 with the uploaded video and thumbnail URLs. Both
     * must be set first; the video upload callback stores uploadedVideoUrl, then uploadThumbnail's
     * callback stores uploadedPreviewUrl and only then starts VideoUploadTask.
     */
    public String uploadVideoRequest() {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            request.put("method", "set_profile");
            request.put("memberKey", sharedPref.getString(PrefKeys.memberKeyPref, ""));
            request.put("user_name", sharedPref.getString(PrefKeys.userNameKey, ""));
            request.put("is_video","1");
            request.put("user_video", uploadedVideoUrl);
            request.put("user_pre_video",uploadedPreviewUrl);

            String responsetext = ApiClient.sendRequest(request);
            responsetext = responsetext.trim();
            response = new JSONObject(responsetext);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response.toString();

    }

    /**
     * Creates the followers adapter on first use and reuses it afterwards. setAdapter is called
     * every time because one ListView is shared by all three tabs. Setting hasMore lets onScroll
     * page; any exception is swallowed.
     */
    public void showFollowerList(){

        try {

            if(followerAdapter==null) {
                followerAdapter = new FollowersAdapter(getActivity(), followerList);
                listView.setAdapter(followerAdapter);

            }else{
                listView.setAdapter(followerAdapter);
                // If there is a adapter already, notify it that the data set has changed.
                followerAdapter.notifyDataSetChanged();
            }

            hasMore=true;

        } catch (Exception e) {
        }

    }

    /**
     * Followings counterpart of showFollowerList, over followingList.
     */
    public void showFollowingList(){

        try {

            if(followingAdapter==null) {
                followingAdapter = new FollowingAdapter(getActivity(), followingList);
                listView.setAdapter(followingAdapter);
            }else{
                listView.setAdapter(followingAdapter);
                // If there is a adapter already, notify it that the data set has changed.
                followingAdapter.notifyDataSetChanged();
            }
            hasMore=true;
        } catch (Exception e) {
        }

    }

    /**
     * Posts counterpart, also passing displayOptions so the grid loads images with this fragment's
     * caching settings.
     */
    private void showPostList(){
        try {
            if(postAdapter==null) {
                postAdapter = new ProfileGridAdapter(getActivity(), postList, displayOptions);
                listView.setAdapter(postAdapter);
            }else{
                listView.setAdapter(postAdapter);
                // If there is a adapter already, notify it that the data set has changed.
                postAdapter.notifyDataSetChanged();
            }
            hasMore=true;
        } catch (Exception e) {
        }

    }

    /**
     * Loads one page of posts together with the profile. The argument is the zero-based page index
     * passed to fetchPosts.
     */
    class PostTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {

            return fetchPosts(integers[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            // The end-of-list view shows after every finished load; onPreExecute hides it only for
            // loads not started by scrolling.
            noMoreLayout.setVisibility(View.VISIBLE);

            // Stops the pull-to-refresh spinner when this load came from onRefresh.
            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }

            try {

                JSONObject json = new JSONObject(result);
                String resString = json.getString("result");

                if (resString.equalsIgnoreCase("OK")) {

                    // Posts sit inside memberInfo under post_list, while the follower and
                    // following rows are top-level.
                    JSONObject userJSONObject=json.getJSONObject("memberInfo");
                    UserProfile userProfile=new UserProfile(userJSONObject);
                    JSONArray postArray=userJSONObject.getJSONArray("post_list");

                    // Each element is re-parsed from its text into its own JSONObject before Post
                    // reads it, and appended so earlier pages stay in the list.
                    for (int i = 0; i < postArray.length(); i++) {

                        String s = postArray.get(i).toString();
                        JSONObject jsonObject = new JSONObject(s);
                        Post post=new Post(jsonObject);
                        postList.add(post);
                    }

                    // A short page ends paging: 30 rows keep hasMore true, 29 or fewer set it
                    // false. On page 0 populateHeader runs afterwards and its adapter step sets
                    // hasMore true again.
                    if (postArray.length()<pageSize) {
                        MyProfileFragment.this.hasMore=false;
                    }
                    else {
                        MyProfileFragment.this.hasMore=true;
                    }

                    // Only the first page rebuilds the header, which also attaches postAdapter;
                    // later pages reuse the adapter created then.
                    if (pageIndex==0) {
                        populateHeader(userProfile,postList.size());
                    }

                    // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                    // at once. If the fragment is detached, getActivity() returns null and the
                    // NullPointerException is caught below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Notify the list view that the data set has changed.
                            postAdapter.notifyDataSetChanged();
                        }
                    });

                } else {

                    // Any result other than OK shows the server's message; a reply without a
                    // message throws JSONException, which is caught and logged.
                    if (json.getString("result")
                            .equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A scroll-triggered load keeps the list on screen; any other load swaps the content
            // for the shared loading view.
            if (loadingMore) {
                noMoreLayout.setVisibility(View.VISIBLE);

                FragmentSwitcher.loadingView.setVisibility(View.GONE);
                FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

            } else {
                noMoreLayout.setVisibility(View.GONE);

                FragmentSwitcher.contentView.setVisibility(View.GONE);
                FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
            }
            // Stops onScroll from starting another page while this one loads.
            hasMore=false;
        }
    }

    /**
     * Loads one page of followed users. Rows come from the top-level user_list as
     * FollowableUserSummary; memberInfo is still required because page 0 rebuilds the header from
     * it.
     */
    class FollowingTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {

            return fetchFollowing(integers[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);

            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }

            try {

                JSONObject json = new JSONObject(result);
                String resString = json.getString("result");

                if (resString.equalsIgnoreCase("OK")) {

                    JSONObject userJSONObject=json.getJSONObject("memberInfo");
                    UserProfile userProfile=new UserProfile(userJSONObject);
                    JSONArray followingArray=json.getJSONArray("user_list");

                    for (int i = 0; i < followingArray.length(); i++) {

                        String s = followingArray.get(i).toString();
                        JSONObject jsonObject = new JSONObject(s);
                        FollowableUserSummary follower=new FollowableUserSummary(jsonObject);
                        followingList.add(follower);
                    }

                    // Same short-page rule as posts: fewer than pageSize rows ends paging.
                    if (followingArray.length()<pageSize) {
                        MyProfileFragment.this.hasMore=false;
                    }else {
                        MyProfileFragment.this.hasMore=true;
                    }

                    if (pageIndex == 0) {
                        populateHeader(userProfile, followingList.size());
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Notify the list view that the data set has changed.
                            followingAdapter.notifyDataSetChanged();
                        }
                    });

                } else {

                    if (json.getString("result")
                            .equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingMore) {
                noMoreLayout.setVisibility(View.VISIBLE);

                FragmentSwitcher.loadingView.setVisibility(View.GONE);
                FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

            } else {
                noMoreLayout.setVisibility(View.GONE);

                FragmentSwitcher.contentView.setVisibility(View.GONE);
                FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads one page of followers as UserSummary rows from the top-level user_list, with
     * memberInfo again feeding the header on page 0.
     */
    class FollowerTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {

            return fetchFollowers(integers[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);
            noMoreLayout.setVisibility(View.VISIBLE);

            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }

            try {

                JSONObject json = new JSONObject(result);
                String resString = json.getString("result");

                if (resString.equalsIgnoreCase("OK")) {

                    JSONObject userJSONObject=json.getJSONObject("memberInfo");
                    UserProfile userProfile=new UserProfile(userJSONObject);

                    JSONArray followerArray=json.getJSONArray("user_list");

                    for (int i = 0; i < followerArray.length(); i++) {

                        String s = followerArray.get(i).toString();
                        JSONObject jsonObject = new JSONObject(s);
                        UserSummary follower=new UserSummary(jsonObject);
                       followerList.add(follower);
                    }
                    if (followerArray.length()<pageSize) {
                        MyProfileFragment.this.hasMore=false;
                    }
                    else {
                        MyProfileFragment.this.hasMore=true;
                    }
                    if (pageIndex == 0) {
                        populateHeader(userProfile, followerList.size());
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Notify the list view that the data set has changed.
                            followerAdapter.notifyDataSetChanged();
                        }
                    });

                } else {

                    if (json.getString("result")
                            .equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingMore) {
                noMoreLayout.setVisibility(View.VISIBLE);

                FragmentSwitcher.loadingView.setVisibility(View.GONE);
                FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

            } else {
                noMoreLayout.setVisibility(View.GONE);

                FragmentSwitcher.contentView.setVisibility(View.GONE);
                FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Runs uploadProfileImageRequest off the UI thread with the pick type as argument, showing the
     * shared loading view meanwhile.
     */
    class ImageUploadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {

            return uploadProfileImageRequest(integers[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

            try {

                JSONObject json = new JSONObject(result);
                String resString = json.getString("result");

                if (resString.equalsIgnoreCase("OK")) {

                    // Empties MyApp.httpCache so entries stored before the change are not served
                    // again, then confirms with a toast.
                    MyApp.httpCache.evictAll();
                    Toast.makeText(getActivity(), "Image Upload Successful!", Toast.LENGTH_LONG).show();

                } else {

                    if (json.getString("result")
                            .equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Upload tasks always show the full loading view, since none of them is a
            // scroll-triggered load.
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Final step of a video change: runs uploadVideoRequest, and on OK caches the thumbnail URL in
     * preferences.
     */
    class VideoUploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            return uploadVideoRequest();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            FragmentSwitcher.loadingView.setVisibility(View.GONE);
            FragmentSwitcher.contentView.setVisibility(View.VISIBLE);

            try {

                JSONObject json = new JSONObject(result);
                String resString = json.getString("result");

                if (resString.equalsIgnoreCase("OK")) {

                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                            getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    MyApp.httpCache.evictAll();

                    editor.putString(PrefKeys.profileVideoPreviewKey, uploadedPreviewUrl);
                    // commit writes the preferences synchronously, so the value is on disk before
                    // the toast appears.
                    editor.commit();

                    Toast.makeText(getActivity(), "Video Upload Successful!", Toast.LENGTH_LONG).show();

                } else {

                    if (json.getString("result")
                            .equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(),
                                json.getString("message"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentSwitcher.contentView.setVisibility(View.GONE);
            FragmentSwitcher.loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh: resetLists returns pageIndex to 0 and detaches the header, then the active
     * tab's list is emptied and its first page fetched, which rebuilds the header. Without network
     * the spinner is stopped and an error shown.
     */
    @Override
    public void onRefresh() {
        this.resetLists();
        if (currentTab == 0) {
            if (postList.size() > 0) {

                postList.clear();
                pageIndex = 0;
                hasMore = true;
            }
            if (BaseActivity.isNetworkAvailable(getActivity())) {

                swipeRefresh.setRefreshing(true);
                new PostTask().execute(pageIndex);
            } else {

                swipeRefresh.setRefreshing(false);
                BaseActivity.showNetworkError(getActivity());
            }
        }
        else if (currentTab == 1) {
            if (followerList.size() > 0)
                followerList.clear();
            if (BaseActivity.isNetworkAvailable(getActivity())) {
                swipeRefresh.setRefreshing(true);
                new FollowerTask().execute(pageIndex);
            }
            else {
                swipeRefresh.setRefreshing(false);
                BaseActivity.showNetworkError(getActivity());
            }
        }
        else if (currentTab == 2) {
            if (followingList.size() > 0)
                followingList.clear();
            if (BaseActivity.isNetworkAvailable(getActivity())) {
                swipeRefresh.setRefreshing(true);
                new FollowingTask().execute(pageIndex);
            }
            else {
                swipeRefresh.setRefreshing(false);
                BaseActivity.showNetworkError(getActivity());
            }
        }
    }

    /**
     * Two-step paging. Step one: when the list has grown past lastScrollIndex, record the new size
     * and advance pageIndex. Step two: once the last row is visible, fetch that page. Example with
     * 30 posts plus the header: totalItemCount 31 exceeds 0, so pageIndex becomes 1; with 8 rows
     * visible and firstVisibleItem at 23, 31 - 8 <= 23 + 0 holds and page index 1, request page 2,
     * loads.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore) {
            // the list grew since the last page request: advance to the next page
            if (canLoadMore && totalItemCount > lastScrollIndex) {
                canLoadMore = false;
                lastScrollIndex = totalItemCount;
                pageIndex++;
            }
            if (!canLoadMore && totalItemCount - visibleItemCount <= firstVisibleItem + scrollOffset) {
                // Page 0 is never fetched from here; first pages come from onActivityCreated, tab
                // switches and onRefresh.
                if (pageIndex != 0) {
                    loadingMore = true;
                    if (currentTab == 0) {
                        new PostTask().execute(pageIndex);
                    }
                    else if (currentTab == 1) {
                        new FollowerTask().execute(pageIndex);
                    }
                    else if (currentTab == 2) {
                        new FollowingTask().execute(pageIndex);
                    }
                }
                // Re-arms step one. Until the new page makes the list longer than lastScrollIndex,
                // neither step fires again, so the same page is not requested twice.
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    ImageButton videoButton;
    RelativeLayout videoButtonLayout, progressLayout;
    VideoView profileVideo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns all paging state to the first page and removes the header from both the list and
     * addViewLayout. Each fresh first-page load calls it first, since populateHeader attaches a
     * new header each time.
     */
    private void resetLists() {
        loadingMore = false;
        pageIndex = 0;
        canLoadMore = true;
        hasMore = false;
        lastScrollIndex = 0;
        scrollOffset = 0;
        addViewLayout.removeAllViews();
        if (headerView != null)
            listView.removeHeaderView(headerView);
    }

    /** Camera Related **/

    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Select the name in createMediaFile: type 1 gives IMG_<timestamp>.jpg, type 2
     * VID_<timestamp>.mp4.
     */
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Continues a pick after the system permission prompt. Replies for other request codes are
     * ignored; a single denial shows why access is needed and stops, otherwise the dialog for
     * pendingPickType opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // check all permissions granted
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                SnackbarHelper.showMessage(getActivity(), "Permission needed to access Photos and Videos for sharing");
                return;
            }
        }

        showPickDialog(pendingPickType);
    }

    /**
     * Returns the path for a new capture in the app folder under the public Pictures directory,
     * creating the folder if needed. The name carries a seconds-resolution timestamp, so two calls
     * in the same second give the same path. Returns null when the folder cannot be created or the
     * type is neither media constant; recordVideo treats null as failure.
     */
    private static String createMediaFile(int type){

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.
                DIRECTORY_PICTURES),appFolder);
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile.getAbsolutePath();
    }
    private static final String appFolder = "FirstFate";
    /**
     * Must equal the request code UCrop's start uses, since the crop result is matched against it.
     */
    private static final int CROP_IMAGE_REQUEST_CODE = 69;
    private static final int REQUEST_VIDEO = 30;
    /**
     * Result of PhotoActivity, which is launched after cropping.
     */
    private static final int PHOTO_EDIT_REQUEST = 1100;
    /**
     * FEATURE_CAMERA is the back-facing camera feature; this check guards only video recording.
     */
    private boolean hasCamera(){
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }
   /**
    * Last image chosen in the bottom-sheet picker, handed back to it as the preselected item next
    * time.
    */
   Uri videoUri;
    String recordedVideoPath="";
    /**
     * Starts the system camera in video mode, writing to a new file in the app folder. Quality
     * extra 1 requests high quality and the duration limit is in seconds, so clips stop at 10
     * seconds. The file is shared through FileProvider, whose authority string must match the
     * provider declared for the app, because plain file URIs passed to other apps fail on Android
     * 7.0 and later.
     */
    private void recordVideo(){

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        recordedVideoPath = createMediaFile(MEDIA_TYPE_VIDEO);
        if (recordedVideoPath == null) {
            SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.failed_record));
            return;
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,10);
        Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", new File(recordedVideoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_VIDEO);
    }
   /**
    * Dispatches each returned activity by request code: recorded or picked video, camera or
    * gallery image, crop, photo edit and the upload of the final image. Branches are tested in
    * order, so a code matching an earlier branch never reaches a later one.
    */
   @SuppressLint("NewApi")
   @Override
   public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIDEO){
            if(resultCode == Activity.RESULT_OK){

                // Recorded video: preview the local file in a loop, then upload it. The chain is
                // video upload, local thumbnail, thumbnail upload, and finally VideoUploadTask
                // saving both URLs to the profile.
                imageLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                profileVideo.setVideoPath(recordedVideoPath);
                profileVideo.start();
                profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        profileVideo.start();
                    }
                });

                if (BaseActivity.isNetworkAvailable(getActivity())) {

                    // Executing untils.ImageUploadTask to upload the recorded video to the server
                    new untils.ImageUploadTask(getActivity(), new UploadCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {

                            if(success){

                                uploadedVideoUrl = (String)result;

                                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                        getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();

                                // Preferences switch to video mode as soon as the file upload
                                // succeeds, before the profile itself is saved on the server.
                                editor.putString(PrefKeys.profileImageKey, "");
                                editor.putString(PrefKeys.isVideoKey, "1");
                                editor.putString(PrefKeys.profileVideoKey, uploadedVideoUrl);
                                editor.commit();


                                FileOutputStream fileOutputStream = null;

                                // Thumbnail file in the external storage root, named by the
                                // current time in milliseconds.
                                File file = new File(Environment
                                        .getExternalStorageDirectory(), String.valueOf(System
                                        .currentTimeMillis()) + ".jpg");
                                try {

                                    fileOutputStream= new FileOutputStream(file);

                                    // MINI_KIND asks for a small thumbnail. A null frame becomes
                                    // an IOException so compress is skipped; the catch only logs
                                    // it and the code after the try still runs.
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(recordedVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (bitmap == null) {
                                        throw new IOException("No video thumbnail");
                                    }

                                    // JPEG at quality 85 of 100.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85,fileOutputStream);

                                    File mediaFile = new File(file.toString());
                                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", mediaFile);

                                    // Asks the media scanner to index the new file so gallery apps
                                    // can see it.
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(contentUri);
                                    getActivity().sendBroadcast(mediaScanIntent);
                                    fileOutputStream.flush();
                                    fileOutputStream.close();

                                } catch (FileNotFoundException e) {

                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fileOutputStream != null) {
                                        try { fileOutputStream.close(); } catch (IOException ignored) { }
                                    }
                                }

                                // uploadThumbnail reads the path from this field, so it must be
                                // set first.
                                thumbnailPath = file.getAbsolutePath();
                                uploadThumbnail();


                            }else{
                                // On failure the result carries a message, shown if present, else
                                // a generic toast.
                                String msg = (String)result;
                                if(!TextUtils.isEmpty(msg)){
                                    Toast.makeText(getActivity(), msg,
                                            Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getActivity(), "Picture Upload Error. Please try again.",
                                            Toast.LENGTH_LONG).show();
                                }

                            }

                        }
                    }, recordedVideoPath, true).execute("");

                } else {
                    BaseActivity.showNetworkError(getActivity());
                }

            }else if (resultCode == Activity.RESULT_CANCELED){

                // Cancel and failure show different messages; neither uploads anything.
                SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.cancel_VIDEO));
            }else {
                SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.failed_record));
            }
        } else if (requestCode == PICK_VIDEO_REQUEST){
            // Picked video: the returned URI is resolved to a file path, then the same preview and
            // upload chain as a recorded video runs.
            if(resultCode == Activity.RESULT_OK){

                Uri pickedUri = data.getData();
                videoPath = FilePathResolver.getFilePath(getActivity(),pickedUri);

                imageLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                profileVideo.setVideoPath(videoPath);
                profileVideo.start();
                profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        profileVideo.start();
                    }
                });

                if (BaseActivity.isNetworkAvailable(getActivity())) {

                    // Executing untils.ImageUploadTask to upload the selected video to the server
                    new untils.ImageUploadTask(getActivity(), new UploadCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {

                            if(success){

                                uploadedVideoUrl = (String)result;

                                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                        getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();

                                editor.putString(PrefKeys.profileImageKey, "");
                                editor.putString(PrefKeys.isVideoKey, "1");
                                editor.putString(PrefKeys.profileVideoKey, uploadedVideoUrl);
                                editor.commit();


                                FileOutputStream fileOutputStream = null;

                                File file = new File(Environment
                                        .getExternalStorageDirectory(), String.valueOf(System
                                        .currentTimeMillis()) + ".jpg");
                                try {

                                    fileOutputStream= new FileOutputStream(file);

                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (bitmap == null) {
                                        throw new IOException("No video thumbnail");
                                    }

                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85,fileOutputStream);

                                    File mediaFile = new File(file.toString());
                                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", mediaFile);

                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(contentUri);
                                    getActivity().sendBroadcast(mediaScanIntent);
                                    fileOutputStream.flush();
                                    fileOutputStream.close();

                                } catch (FileNotFoundException e) {

                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fileOutputStream != null) {
                                        try { fileOutputStream.close(); } catch (IOException ignored) { }
                                    }
                                }

                                thumbnailPath = file.getAbsolutePath();
                                uploadThumbnail();
                            }else{
                                String msg = (String)result;
                                if(!TextUtils.isEmpty(msg)){
                                    Toast.makeText(getActivity(), msg,
                                            Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(getActivity(), "Picture Upload Error. Please try again.",
                                            Toast.LENGTH_LONG).show();
                                }

                            }

                        }
                    }, videoPath, true).execute("");

                } else {
                    BaseActivity.showNetworkError(getActivity());
                }
            }

        } else if (requestCode == CAMERA_PROFILE_REQUEST || requestCode == CAMERA_COVER_REQUEST) {

            // Camera image: a result other than OK passes the camera file to
            // FilePathResolver.deleteFile and stops. Otherwise the path is copied into videoPath
            // because cropImage takes its source from there.
            try {

                if (resultCode != Activity.RESULT_OK) {
                    FilePathResolver.deleteFile(getActivity(), Uri.parse(cameraFilePath));
                    return;
                }

                if (!TextUtils.isEmpty(cameraFilePath)) {
                    videoPath = cameraFilePath;
                }

                // captureImage sends CAMERA_PROFILE_REQUEST for pick type 1 and
                // CAMERA_COVER_REQUEST for type 2. This maps them back, so both constants must stay
                // paired with those types.
                if (requestCode == CAMERA_PROFILE_REQUEST) {
                    cropImage(1);
                } else {
                    cropImage(2);
                }

            } catch (Exception e) {
                // Any failure here ends with the image-not-found message.
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }

        } else if (resultCode == Activity.RESULT_OK && (requestCode == GALLERY_PROFILE_REQUEST || requestCode == 900
                || requestCode == DOCUMENT_PROFILE_REQUEST || requestCode == 950)) {

            // Gallery or document image. GALLERY_PROFILE_REQUEST and DOCUMENT_PROFILE_REQUEST crop
            // as the avatar, the other two accepted codes as the cover.
            try {

                if (requestCode == GALLERY_PROFILE_REQUEST || requestCode == 900) {
                    videoPath = FilePathResolver.getFilePath(getActivity(), data.getData());
                } else {
                    Uri pickedUri = data.getData();
                    // The non-gallery codes take the read and write grants that came with the
                    // result and make them persistable, so access survives a restart; a URI that
                    // cannot be persisted throws SecurityException, which lands in the catch
                    // below.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(pickedUri, takeFlags);

                    videoPath = FilePathResolver.getFilePath(getActivity(), pickedUri);
                }

                if (requestCode == GALLERY_PROFILE_REQUEST || requestCode == DOCUMENT_PROFILE_REQUEST) {
                    cropImage(1);
                } else {
                    cropImage(2);
                }

            } catch (Exception e) {
                SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
            }

        } else if (requestCode == PROFILE_PHOTO_RESULT_REQUEST || requestCode == 1000) {

            // Crop written straight to savedImagePath: PROFILE_PHOTO_RESULT_REQUEST is the avatar,
            // the other code the cover. Only an OK result goes on.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            File imgFile = new  File(savedImagePath);

            // The preview updates only for an existing, non-empty file, but the upload below
            // starts either way.
            if(imgFile.exists()) {
                if(imgFile.length()>0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    if (requestCode == PROFILE_PHOTO_RESULT_REQUEST) {
                        profileImage.setImageBitmap(bitmap);
                    } else {
                        coverImage.setImageBitmap(bitmap);
                    }
                }
            }

            // untils.ImageUploadTask receives the path at construction, so clearing selectedImagePath and
            // savedImagePath right after does not affect the running upload.
            selectedImagePath=savedImagePath;
            new untils.ImageUploadTask(getActivity(), new UploadCallback() {
                @Override
                public void onResult(boolean success, Object result) {

                        if(success){

                            uploadedImageUrl = (String)result;

                                // Only an avatar change updates the cached profile preferences:
                                // new image URL, video flag 0 and no video URL. A cover change
                                // goes straight to the profile save.
                                if (requestCode == PROFILE_PHOTO_RESULT_REQUEST) {

                                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                            getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    editor.putString(PrefKeys.profileImageKey, uploadedImageUrl);
                                    editor.putString(PrefKeys.isVideoKey, "0");
                                    editor.putString(PrefKeys.profileVideoKey, "");
                                    editor.commit();

                                    // Type 1 makes the set_profile request store user_image with
                                    // is_video 0; type 2 stores user_background_image.
                                    new ImageUploadTask().execute(1);
                                }
                                else {
                                    new ImageUploadTask().execute(2);
                                }

                        }else{

                            String msg = (String)result;
                            if(!TextUtils.isEmpty(msg)){
                                Toast.makeText(getActivity(), msg,
                                        Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity(), "Picture Upload Error. Please try again.",
                                        Toast.LENGTH_LONG).show();
                            }

                        }

                    }
            }, selectedImagePath, true).execute("");

            selectedImagePath="";
            savedImagePath="";

        } else if (requestCode == CROP_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cropped file's URI is handed to PhotoActivity as intent data. Its result returns
            // under PHOTO_EDIT_REQUEST.
            final Uri resultUri = UCrop.getOutput(data);
            Intent i = new Intent(getActivity(), PhotoActivity.class);
            i.putExtra("e1",2);
            i.putExtra("post_type","common");

            i.putExtra("fragment","yes");
            i.setData(resultUri);
            startActivityForResult(i, PHOTO_EDIT_REQUEST);

        } else if (requestCode == PHOTO_EDIT_REQUEST) {

            // PhotoActivity returns the final file in the "filepath" extra. Leaving it without
            // saving returns no data, so only an OK result goes on.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String filePath = data.getStringExtra("filepath");
            File imgFile = new  File(filePath);

            if(imgFile.exists()) {
                if(imgFile.length()>0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    // lastPickType, set by cropImage before the crop started, decides whether the
                    // avatar or the cover is replaced.
                    if (lastPickType == 1) {
                        profileImage.setImageBitmap(bitmap);
                    } else {
                        coverImage.setImageBitmap(bitmap);
                    }
                }
            }

            selectedImagePath=filePath;
            new untils.ImageUploadTask(getActivity(), new UploadCallback() {
                @Override
                public void onResult(boolean success, Object result) {

                        if(success){

                            uploadedImageUrl = (String)result;

                                // Same avatar-versus-cover handling as the direct crop result,
                                // keyed on lastPickType instead of the request code.
                                if (lastPickType==1) {

                                    SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                            getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    editor.putString(PrefKeys.profileImageKey, uploadedImageUrl);
                                    editor.putString(PrefKeys.isVideoKey, "0");
                                    editor.putString(PrefKeys.profileVideoKey, "");
                                    editor.commit();

                                    new ImageUploadTask().execute(1);
                                }
                                else {
                                    new ImageUploadTask().execute(2);
                                }

                        }else{

                            String msg = (String)result;
                            if(!TextUtils.isEmpty(msg)){
                                Toast.makeText(getActivity(), msg,
                                        Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getActivity(), "Picture Upload Error. Please try again.",
                                        Toast.LENGTH_LONG).show();
                            }

                        }

                    }
            }, selectedImagePath, true).execute("");

            selectedImagePath="";
            savedImagePath="";

        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
            SnackbarHelper.showResourceMessage(getActivity(), R.string.error_img_not_found);
        }
    }
    /**
     * Request codes for onActivityResult. CAMERA_PROFILE_REQUEST and CAMERA_COVER_REQUEST map to
     * pick types 1 and 2; all codes must differ, since the branches are matched by value.
     */
    private static final int GALLERY_PROFILE_REQUEST = 600;
    private static final int PROFILE_PHOTO_RESULT_REQUEST = 700;
    private static final int DOCUMENT_PROFILE_REQUEST = 650;
    private static final int CAMERA_PROFILE_REQUEST = 500;
    private static final int CAMERA_COVER_REQUEST = 800;
    private static final int PICK_VIDEO_REQUEST = 31;
    /**
     * Opens a picker over the external video collection, limited to video types; the choice
     * returns under PICK_VIDEO_REQUEST.
     */
    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, PICK_VIDEO_REQUEST);
    }
    /**
     * Local path of the generated video thumbnail, set right before uploadThumbnail runs.
     */
    String thumbnailPath;
    /**
     * Uploads the thumbnail at thumbnailPath. On success its URL becomes uploadedPreviewUrl and
     * VideoUploadTask saves the profile; on failure the server's message or a generic one is shown
     * and the profile save is not started.
     */
    private void uploadThumbnail(){

        // Executing untils.ImageUploadTask to upload the video thumbnail to the server
        new untils.ImageUploadTask(getActivity(), new UploadCallback() {
            @Override
            public void onResult(boolean success, Object result) {

                if(success){

                    uploadedPreviewUrl = (String)result;

                    new VideoUploadTask().execute();

                }else{
                    String msg = (String)result;
                    if(!TextUtils.isEmpty(msg)){
                        SnackbarHelper.showMessage(getActivity(), msg);
                    }else{
                        SnackbarHelper.showMessage(getActivity(), getResources().getString(R.string.error_picture_upload));
                    }

                }

            }
        }, thumbnailPath, true).execute("");

    }
    /**
     * Destination file of the current crop, read when the crop result returns.
     */
    String savedImagePath;
    /**
     * Crops the image at videoPath and does nothing when it is empty. It records pickType in
     * lastPickType, creates the destination file, returning if that fails, and starts UCrop so the
     * result comes back to this fragment's onActivityResult. withMaxResultSize keeps both sides of
     * the result within 1024 pixels.
     */
    private void cropImage(int pickType) {
        if (!TextUtils.isEmpty(videoPath)) {
            lastPickType = pickType;
            File generateFile = FilePathResolver.createImageFile();
            if (generateFile == null) {
                return;
            }

            savedImagePath = generateFile.getAbsolutePath();
            Uri destUri = Uri.fromFile(generateFile);
            savedImagePath = generateFile.getAbsolutePath();

            UCrop crop;
            // The source goes through FileProvider, so videoPath must name a file the provider is
            // configured to share.
            Uri inputUri = FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", new File(videoPath));
            crop = UCrop.of(inputUri, destUri);
            crop.withAspectRatio(0, 0);
            crop.withMaxResultSize(1024, 1024);
            crop.start(getActivity(), this);
        }
    }

    /**
     * Both are requested together and both must be granted before the pick dialog opens.
     */
    String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Requests only the permissions not yet granted. With none missing the dialog opens with
     * pickType; after a request it opens from onRequestPermissionsResult with pendingPickType, so
     * callers must set that field before calling.
     */
    private void checkPermissionsAndPick(int pickType) {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String perm : requiredPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), perm) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(perm);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            requestPermissions(
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                   REQUEST_PERMISSIONS);
        }
        else {
            showPickDialog(pickType);
        }
    }

    /**
     * Captures into a fixed temp.jpg in the external storage root, so each capture overwrites the
     * last. The request code encodes the type: 1 becomes CAMERA_PROFILE_REQUEST, anything else
     * CAMERA_COVER_REQUEST.
     */
    private void captureImage(int pickType) {
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        cameraFilePath = photo.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri =
                FileProvider.getUriForFile(getActivity(), "com.torletor.firstfate.provider", photo);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(intent, pickType == 1 ? CAMERA_PROFILE_REQUEST : CAMERA_COVER_REQUEST);
    }

    /**
     * Shows the bottom-sheet image picker with the previous choice preselected. The chosen URI's
     * path becomes videoPath and the crop for pickType starts at once from the picker callback.
     */
    private void pickImageFromGallery(final int pickType) {
        gun0912.tedbottompicker.TedBottomSheetDialogFragment.BaseBuilder picker = gun0912.tedbottompicker.TedBottomPicker.with(getActivity());
        picker.showTitle(true);
        picker.setTitle("Pick an image");
        picker.setPreviewMaxCount(500);
        picker.setSelectedUri(videoUri);
        picker.setCameraTileBackgroundResId(R.color.myblue);
        ((gun0912.tedbottompicker.TedBottomPicker.Builder) picker).show(new gun0912.tedbottompicker.TedBottomSheetDialogFragment.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        MyProfileFragment.this.videoUri = uri;
                        videoPath = uri.getPath();
                        cropImage(pickType);

                    }
                });

    }

    /**
     * Offers capture choices: for type 1 gallery photo, camera photo, recorded video, picked video
     * and Cancel; for any other type gallery, camera and Cancel. The choice is matched by label
     * text, not position, so each label must be distinct; with two equal resource strings the
     * first matching branch would win.
     */
    public void showPickDialog(final int type) {
//type 1:picture profile      type 2: profile cover

        final CharSequence[] options;
        AlertDialog.Builder alertDialog=null;
        if (type == 1) {
            options = new CharSequence[]{
                    getActivity().getResources().getString(R.string.take_photo_gallery),
                    getActivity().getResources().getString(R.string.take_photo_camera),
                    getActivity().getResources().getString(R.string.take_video_camera),
                    getActivity().getResources().getString(R.string.take_video_challeng),
                    "Cancel"
            };

            alertDialog = new AlertDialog.Builder(getActivity());
             alertDialog.setTitle("How do you want to take your profile photo?");
            alertDialog.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_gallery))) {

                        pickImageFromGallery(type);

                    } else if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_camera))) {

                        captureImage(type);

                    } else if (options[item].equals(getResources().getString(R.string.take_video_challeng))) {

                        pickVideo();

                    }else if (options[item].equals(getActivity().getResources().getString(R.string.take_video_camera))) {

                        // Only video recording checks for a camera; photo capture starts the
                        // camera intent directly.
                        if (!hasCamera()) {
                            SnackbarHelper.showMessage(getActivity(), getActivity().getResources().getString(R.string.error_camera));
                        } else {
                            recordVideo();
                        }

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });

        }

        else {
            options = new CharSequence[]{
                    getActivity().getResources().getString(R.string.take_photo_gallery),
                    getActivity().getResources().getString(R.string.take_photo_camera),
                    "Cancel"
            };

            alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("How do you want to take your profile cover photo?");
            alertDialog.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_gallery))) {

                        pickImageFromGallery(type);

                    } else if (options[item].equals(getActivity().getResources().getString(R.string.take_photo_camera))) {

                        captureImage(type);

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });

        }

        // alertDialog is assigned in both branches, so it is never null here.
        alertDialog.show();

    }

}
