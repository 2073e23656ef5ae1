/*
 * Shows another member's profile header and a three-column grid of their badges, and lets the
 * viewer follow, block or unblock them, or start a chat. onActivityCreated reads the target
 * user_id from the host activity's intent and calls bindViews, which starts LoadProfileTask. Its
 * result becomes a UserProfile that bindProfile writes into the views, attaching the listeners
 * that depend on that user. Badges arrive in pages of 50 through the parent's requestJson,
 * fetchJson and readResult hooks and are appended to one list that the adapter reads. The follow,
 * block and chat-check tasks each run a blocking request method on a worker thread and update
 * views in onPostExecute; follow and block read followStatus and actionType, which must hold their
 * values before execute.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ar.lorlefen.AugmentedListActivity;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.ChatPerform;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.Lookie.LookieCompletedListActivity;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.TrendingAndLeaderActivity;
import com.torletor.firstfate.story.StoriesActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.vanniktech.emoji.EmojiTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import model.UserSummary;
import model2.Badge;
import model2.UserProfile;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * A fragment that also acts as the pull-to-refresh listener. Besides its own requests it relies on
 * the parent for the badge request cycle: loadBadgePage fills the inherited requestJson and calls
 * fetchJson, and the reply is handled in the readResult override.
 */
public class OtherProfileBadgeFragment extends MediaPickerFragment implements SwipeRefreshLayout.OnRefreshListener {
    KenBurnsView backgroundView;
    RelativeLayout backLayout, followLayout, followBackLayout, videoProgressLayout, bodyVideoLayout, bodyImageLayout, spotlightLayout;
    LinearLayout detailsLayout, activityLayout, followingLayout, followerLayout, privacyLayout, bodyTwoLayout, bodyLayout, aboutMeLayout;
    TextView headerUsernameText, altText, scoreText, photoNumberText, followingNumberText, followerNumberText, followText, cityText, countryText, aboutMeText, titleText,bestText;
    ImageView   profileImage, talentImage, messageImage, cityImage, shareImage, verifiedImage, storyImage, yesBlockImage, noBlockImage, lookiesImage, arImage;
    ProgressWheel progressWheel;
    UserProfile user;
    /**
     * Target member id, read once from the host intent's "user_id" extra in onActivityCreated.
     * fetchProfile, requestBlockChange and requestFollowChange send it, and the talent icon
     * forwards it, so it must be set before bindViews starts the profile load.
     */
    String userId;
    /**
     * Either "follow" or "following". bindProfile sets it from UserProfile.getFollowing and
     * FollowUserTask flips it after each OK reply. requestFollowChange reads it to choose
     * set_follow or set_unfollow, and bindProfile reads it to decide the button colour and the
     * private-profile gate.
     */
    String followStatus;
    boolean isPrivate;
    /**
     * Set to "block" or "unblock" by the confirm button of the matching dialog, right before
     * BlockUserTask runs. requestBlockChange and onPostExecute both read it, so the value picks
     * both the server method and which icon is shown afterwards.
     */
    String actionType;
    ProgressDialog progressDialog;
    VideoView profileVideoView;
    ImageButton videoPlayButton;
    /**
     * This is static, so every instance of this fragment shares one page counter. Only
     * onBindViewHolder advances it, and setupBadgeAdapter resets it.
     */
    public static int pageNumber;
    /**
     * Gate for badge paging. loadBadgePage clears it when a request starts, so repeated binds of
     * the last grid item fire only one request. It becomes true again only in setupBadgeAdapter,
     * reloadBadges, or readResult after a non-empty OK page.
     */
    protected boolean hasMorePages = false;
    RecyclerView badgeRecycler;
    private ArrayList<Badge> badges = new ArrayList<>();
    /**
     * Holds the most recent Badge parsed by readResult. Each badge of a page overwrites it, so
     * after a page it is that page's final entry.
     */
    Badge lastBadge;
    BadgeAdapter badgeAdapter;
    ImageLoader imageLoader;
    /**
     * Boxed flag that LoadProfileTask.onPreExecute reads to decide whether the progress wheel
     * appears. readResult resets it to false after each parent reply.
     */
    Boolean isLoading = false;
    /**
     * Emptied each time the message icon is tapped, before the chat check begins.
     */
    ArrayList<UserSummary> pendingUsers = new ArrayList<UserSummary>();
    SwipeRefreshLayout swipeRefresh;
    /**
     * Clears the badge list and then rebuilds the adapter and requests the first page. When the
     * list is already empty the clear is skipped, and setupBadgeAdapter sets hasMorePages to true
     * regardless.
     */
    private void reloadBadges() {
        if (badges.size() > 0) {
            badges.clear();
            hasMorePages = true;
        }
        setupBadgeAdapter();
    }

    /**
     * Looks up every view in the inflated layout, so it must run after onCreateView has returned a
     * view. It attaches the listeners that need no profile data, then starts the profile download
     * when a network is available. If there is none, the refresh spinner is stopped and a network
     * error is shown, and no profile is bound.
     */
    private void bindViews() {

        headerUsernameText = (TextView) getView().findViewById(R.id.text_header_username);
        cityText = (TextView) getView().findViewById(R.id.text_city);
        countryText = (TextView) getView().findViewById(R.id.text_country);
        altText = (TextView) getView().findViewById(R.id.text_alt);

        scoreText = (TextView) getView().findViewById(R.id.text_score);
        // Selecting the TextView lets a marquee ellipsize setting in the layout scroll the score;
        // an unselected TextView does not scroll.
        scoreText.setSelected(true);
        followText = (TextView) getView().findViewById(R.id.text_follow);
        backLayout = (RelativeLayout) getView().findViewById(R.id.lay_back);
        ImageView blockFlagImage = (ImageView)  getView().findViewById(R.id.image_block);
        ImageView searchPlaylistImage = (ImageView)  getView().findViewById(R.id.image_search);

        shareImage = (ImageView) getView().findViewById(R.id.shareurl);
        yesBlockImage = (ImageView) getView().findViewById(R.id.yesblock);
        noBlockImage = (ImageView) getView().findViewById(R.id.noblock);
        progressWheel = (ProgressWheel) getView().findViewById(R.id.progress);
        titleText = (TextView) getView().findViewById(R.id.text_title);

        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });



        profileImage = (ImageView) getView().findViewById(R.id.profile_img);
        talentImage = (ImageView) getView().findViewById(R.id.image_talent);
        talentImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TalentUserProfile.class);
                // The talent screen gets the raw userId field, not the id from the loaded profile,
                // so this works even before LoadProfileTask finishes.
                intent.putExtra("user_id", userId);
                getActivity().startActivity(intent);
            }
        });

        followLayout = (RelativeLayout) getView().findViewById(R.id.lay_follow);
        followBackLayout = (RelativeLayout) getView().findViewById(R.id.lay_follow_back);
        photoNumberText = (TextView) getView().findViewById(R.id.photo_number);
        TextView activityText = (TextView) getView().findViewById(R.id.text_activity);
        followerNumberText = (TextView) getView().findViewById(R.id.follower_number);
        TextView followerText = (TextView) getView().findViewById(R.id.text_follower);

        followingNumberText = (TextView) getView().findViewById(R.id.following_number);
        TextView followingText = (TextView) getView().findViewById(R.id.text_following);
        TextView detailText = (TextView) getView().findViewById(R.id.text_detail);

        activityLayout = (LinearLayout) getView().findViewById(R.id.lay_activity);
        LinearLayout activityBackLayout = (LinearLayout) getView().findViewById(R.id.lay_activity_back);
        followerLayout = (LinearLayout) getView().findViewById(R.id.lay_follower);
        LinearLayout followerBackLayout = (LinearLayout) getView().findViewById(R.id.lay_follower_back);
        LinearLayout followingBackLayout = (LinearLayout) getView().findViewById(R.id.lay_following_back);
        followingLayout = (LinearLayout) getView().findViewById(R.id.lay_following);
        detailsLayout = (LinearLayout) getView().findViewById(R.id.lay_details);
        LinearLayout detailsBackLayout = (LinearLayout) getView().findViewById(R.id.lay_details_back);
        bodyLayout = (LinearLayout) getView().findViewById(R.id.lay_body);
        // The about-me view is an EmojiTextView from the emoji library. It is held as a plain
        // TextView, so bindProfile can set spanned text and a transformation on it.
        aboutMeText = (EmojiTextView) getView().findViewById(R.id.abt_me);
        aboutMeLayout = (LinearLayout) getView().findViewById(R.id.lay_abt_me);
        messageImage = (ImageView) getView().findViewById(R.id.image_message);
        cityImage = (ImageView) getView().findViewById(R.id.image_city_wise);
        ImageView badgeImage = (ImageView) getView().findViewById(R.id.image_badge);
        verifiedImage = (ImageView) getView().findViewById(R.id.imageView);

        bodyImageLayout = (RelativeLayout) getView().findViewById(R.id.lay_body_imageview);
        bodyVideoLayout = (RelativeLayout) getView().findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout) getView().findViewById(R.id.lay_progress_video);
        profileVideoView = (VideoView) getView().findViewById(R.id.videoview_profile);
        videoPlayButton = (ImageButton) getView().findViewById(R.id.lay_user_video_btn);

        privacyLayout = (LinearLayout) getView().findViewById(R.id.lay_privacy);
        bodyTwoLayout = (LinearLayout) getView().findViewById(R.id.lay_body_two);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        // This fragment is the refresh listener, so a pull calls onRefresh below. The spinner is
        // also turned on by hand before the profile load and turned off by LoadProfileTask or
        // readResult.
        swipeRefresh.setOnRefreshListener(this);
        backgroundView = (KenBurnsView) getView().findViewById(R.id.user_background);

        LinearLayout extraInfoLayout = (LinearLayout) getView().findViewById(R.id.extra_info);
        lookiesImage = (ImageView)getView().findViewById(R.id.image_lookies);
        arImage = (ImageView)getView().findViewById(R.id.image_ar);
        storyImage = (ImageView)getView().findViewById(R.id.image_story);
        spotlightLayout = (RelativeLayout)getView().findViewById(R.id.spotlight_layout);
        bestText = (TextView)getView().findViewById(R.id.text_best);
        activityLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // OtherProfile.pageIndex is a static on the host, written before showFragment
                // swaps in the list fragment. Activity, follower and following clicks write 0, 1
                // and 2.
                OtherProfile.pageIndex = 0;
                OtherProfile.showFragment(new OtherProfileFragment(), getActivity());
            }
        });

        followerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                OtherProfile.pageIndex = 1;
                OtherProfile.showFragment(new OtherProfileFragment(), getActivity());
            }
        });

        followingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                OtherProfile.pageIndex = 2;
                OtherProfile.showFragment(new OtherProfileFragment(), getActivity());
            }
        });

        detailsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The detail and city screens are opened without setting pageIndex, so the value
                // from an earlier tab click stays in OtherProfile.
                OtherProfile.showFragment(new OtherProfileDetailFragment(), getActivity());
            }
        });

        cityImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherProfile.showFragment(new OtherProfileCityFragment(), getActivity());
            }
        });

        if (BaseActivity.isNetworkAvailable(getActivity())) {
            swipeRefresh.setRefreshing(true);
            // The argument 0 reaches fetchProfile as its index parameter. The spinner turned on
            // here is stopped in onPostExecute.
            new LoadProfileTask().execute(0);
        } else {
            swipeRefresh.setRefreshing(false);
            BaseActivity.showNetworkError(getActivity());
        }
    }


    /**
     * Builds a get_badge_category request in the parent's requestJson and sends it with fetchJson;
     * the reply arrives in readResult. The page is pre-incremented before sending, so the server
     * page is one more than the argument. setupBadgeAdapter passes 0, which sends page 1, and the
     * first paging call from onBindViewHolder passes 1, which sends page 2. Any exception, such as
     * the fragment being detached when getActivity() is called, is printed and the request is
     * dropped. hasMorePages then stays false until a reload.
     */
    private void loadBadgePage(int page) {

        try {
            // Cleared before the request goes out, so a scroll that rebinds the last item does not
            // start a second concurrent request.
            hasMorePages = false;
            requestJson = ApiClient.createRequest();
            requestJson.put("method", "get_badge_category");
            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("user_id", userId);
            requestJson.put("page", ++page);
            // Page size is sent as the string "50", not as a number.
            requestJson.put("page_num", "50");
            fetchJson();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {

    }

    /**
     * Asks for confirmation before blocking, using a bold red TextView as a custom title. Cancel
     * has an empty handler, so the dialog closes on its own as AlertDialog does for any button.
     * Only the positive button sets actionType and starts the task.
     */
    private void showBlockDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        TextView title = new TextView(getActivity());
// You Can Customise your Title here
        title.setPadding(20, 20, 20, 20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.RED);
        title.setText("Are you sure you wish to block this user? Blocking a user prevents him from seeing your profile and your posts.");
        builder.setCustomTitle(title) .setNeutralButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }})
                .setPositiveButton("Block User", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // actionType has to be assigned before execute, because the worker thread
                        // reads it in requestBlockChange to pick set_block.
                        actionType = "block";
                        new BlockUserTask().execute();


                    }
                }).show();
    }

    /**
     * Mirror of showBlockDialog with a green title. Confirming sets actionType to "unblock", so
     * requestBlockChange sends set_unblock and onPostExecute shows the not-blocked icon.
     */
    private void showUnblockDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        TextView title = new TextView(getActivity());
// You Can Customise your Title here
        title.setPadding(20, 20, 20, 20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.GREEN);
        title.setText("Are you sure you wish to unblock this user? Unblocking a user re-allows him to see your profile and posts.");
        builder.setCustomTitle(title) .setNeutralButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }})
                .setPositiveButton("Unblock User", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        actionType = "unblock";
                        new BlockUserTask().execute();


                    }
                }).show();
    }


    /**
     * Handles every reply that arrives through the parent's fetchJson path. It first stops the
     * refresh spinner and clears isLoading, then acts only when the request that was sent was
     * get_badge_category. A reply whose result is neither OK nor ERR is handled like ERR, by
     * showing its message. A missing key throws JSONException, which the outer catch prints, and
     * the list stays as it was.
     */
    @Override
    public void readResult() {
        super.readResult();
        try {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            isLoading = false;
            if (requestJson.get("method").toString().equals("get_badge_category")) {
                if (responseJson.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray badgeList = responseJson.getJSONArray("badge_list");
                    // Each JSON entry becomes a Badge and is appended to the shared list, so pages
                    // accumulate. Page 1 with 50 entries followed by page 2 with 12 gives 62
                    // items.
                    for (int i = 0; i < badgeList.length(); i++) {
                        JSONObject badge = (JSONObject) badgeList.get(i);
                        lastBadge = new Badge(badge);
                        badges.add(lastBadge);
                    }
                    // The adapter refresh is posted to the UI thread because RecyclerView must
                    // only be changed there. This holds whichever thread the parent calls
                    // readResult on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            badgeAdapter.notifyDataSetChanged();
                        }
                    });
                    // Paging is enabled again after an OK response only when badge_list was not
                    // empty.
                    hasMorePages = badgeList.length() > 0;

                } else if (responseJson.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), responseJson.getString("message"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the chat check returns ERR. It names the target twice by username, and its single
     * neutral button only dismisses the dialog.
     */
    public void showNotFollowingAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Alert!");
        alertDialog.setMessage(user.getUserName() + " don't follow you, So you can't chat with " + user.getUserName() + ".");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
    /**
     * Opens ChatPerform with the target's name and id, the type "Profile" and the whole
     * UserProfile as an extra. Passing the profile object requires UserProfile to be Parcelable or
     * Serializable. This is only reached after an OK chat check, so user is already loaded.
     */
    public void openChat() {

        Intent intent = new Intent(getActivity(), ChatPerform.class);
        intent.putExtra("target_name", user.getUserName());
        intent.putExtra("target_id", user.getUserId());
        intent.putExtra("type", "Profile");
        intent.putExtra("profile", user);
        startActivity(intent);
    }
    /**
     * Writes the loaded profile into the views and attaches every listener that needs the profile.
     * It runs on the UI thread from LoadProfileTask.onPostExecute, after bindViews has found the
     * views and onActivityCreated has created imageLoader. Listeners are replaced, not added, on
     * each call, so binding again does not stack handlers.
     */
    public void bindProfile(final UserProfile user) {

        headerUsernameText.setText(user.getFirstName() + " " + user.getLastName());
        altText.setText("@" + user.getUserName());

        // The background image is loaded only when the URL is not the empty string; otherwise the
        // KenBurnsView keeps whatever the layout gives it.
        if (!user.getBackgroundImage().equals("")) {
            GlideHelper.with(getActivity()).load(user.getBackgroundImage()).into(backgroundView);
        }

        cityText.setText(user.getCity());
        countryText.setText(user.getCountry());
        String aboutMe = StringEscapeUtils.unescapeJava(user.getAboutMe()).replaceAll("<br>", "\n");

        if (aboutMe != null && aboutMe.length() > 0) {
            SpannableString ss = new SpannableString(aboutMe);
            // Colours every hashtag made of letters, digits, underscore and hyphen. In "love
            // #sun_day! #2x" the spans cover "#sun_day" and "#2x", and the "!" is left out because
            // it stops the match.
            Pattern p = Pattern.compile("#([A-Za-z0-9_-]+)");
            Matcher mat = p.matcher(ss);

            while (mat.find()) {
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), mat.start(), mat.end(), 0);
            }
            aboutMeText.setText(ss);
            // The colour spans are applied to the text itself, while links for web addresses,
            // emails and phone numbers come from the transformation method. LinkMovementMethod
            // makes those links tappable.
            aboutMeText.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, getActivity()));
            aboutMeText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            aboutMeText.setVisibility(View.GONE);
            aboutMeLayout.setVisibility(View.GONE);
        }

        // The spotlight banner is shown only when the profile has the spotlight flag. Tapping its
        // text opens the trending and leader screen.
        if(user.getSpotlight()){
            bestText.setText(user.getSpotlightText());
            spotlightLayout.setVisibility(View.VISIBLE);
        }else{
            spotlightLayout.setVisibility(View.GONE);
        }
        bestText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TrendingAndLeaderActivity.class);
                startActivity(intent);
            }
        });
        lookiesImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LookieCompletedListActivity.class);
                intent.putExtra("user_id", user.getUserId());
                intent.putExtra("request_id", "");
                intent.putExtra("location", "");
                // The lookie list is opened by user id. request_id and location are empty strings,
                // and isByUserID is the string "1", not a boolean.
                intent.putExtra("isByUserID", "1");

                startActivity(intent);
            }
        });
        storyImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), StoriesActivity.class);
                intent.putExtra("userid",user.getUserId());
                startActivity(intent);
            }
        });
        arImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AugmentedListActivity.class);
                intent.putExtra("user_id",user.getUserId());
                startActivity(intent);
            }
        });
        shareImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Builds a share link by appending the username to a fixed base address and hands
                // it to the system share chooser as plain text.
                String url = "https://www.socialhub.example/" + user.getUserName();
                String text = "Hey! Check out this awesome user profile on SocialHub: " + url;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Check out this Awesome Social App - SocialHub");
                sendIntent.putExtra(Intent.EXTRA_TEXT,text);
                startActivity(Intent.createChooser(sendIntent,"Share this via"));
            }
        });
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the neighbouring
        // views do not shift for unverified users.
        if (user.getVerified()) {
            verifiedImage.setVisibility(View.VISIBLE);
        } else {
            verifiedImage.setVisibility(View.INVISIBLE);
        }
        photoNumberText.setText(Integer.toString(user.getPostCount()));
        if (!TextUtils.isEmpty(Integer.toString(user.getFollowCount())))

        {
            // Counts are shortened by ApiClient.formatCount before display. FollowUserTask later
            // writes the raw integer into the same view after a follow or unfollow.
            String sub = ApiClient.formatCount(user.getFollowCount(), 0);
            followerNumberText.setText(sub);
        } else {
            followerNumberText.setText("0");
        }
        if (!TextUtils.isEmpty(Integer.toString(user.getFollowingCount()))) {
            String sub = ApiClient.formatCount(user.getFollowingCount(), 0);
            followingNumberText.setText(sub);
        } else {
            followingNumberText.setText("0");
        }

        // A profile with a video shows the video container and a play button instead of the still
        // image. The tapped button and the tapped container run the same toggle: a tap while
        // playing stops playback and shows the button again. Otherwise the URI is set, the
        // progress overlay shows until onPrepared starts playback, and onCompletion restarts it,
        // so the clip loops until tapped.
        if (user.getVideo()) {
            bodyVideoLayout.setVisibility(View.VISIBLE);
            bodyImageLayout.setVisibility(View.INVISIBLE);
            videoPlayButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);

            videoPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is hidden first on every tap. It is shown again only in the stop
                    // branch, so during playback the only visible control is the container tap.
                    videoPlayButton.setVisibility(View.GONE);

                    if (profileVideoView.isPlaying()) {
                        profileVideoView.stopPlayback();
                        videoPlayButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        profileVideoView.setVideoURI(Uri.parse(user.getVideoUrl()));
                        videoProgressLayout.setVisibility(View.VISIBLE);

                        profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                profileVideoView.requestFocus();
                                profileVideoView.start();

                            }
                        });

                        // Listener for onCompletion() method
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
            bodyVideoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoPlayButton.setVisibility(View.GONE);

                    if (profileVideoView.isPlaying()) {
                        profileVideoView.stopPlayback();
                        videoPlayButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);

                    } else {
                        profileVideoView.setVideoURI(Uri.parse(user.getVideoUrl()));
                        videoProgressLayout.setVisibility(View.VISIBLE);

                        profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                profileVideoView.requestFocus();
                                profileVideoView.start();

                            }
                        });

                        // Listener for onCompletion() method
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

        } else {
            videoProgressLayout.setVisibility(View.GONE);
            bodyVideoLayout.setVisibility(View.GONE);
            bodyImageLayout.setVisibility(View.VISIBLE);

            // Without a video, the profile photo is loaded through Universal Image Loader, or the
            // bundled default drawable is used when the URL is null or empty.
            if (!TextUtils.isEmpty(user.getUserImage()))
                imageLoader.displayImage(user.getUserImage(), profileImage);
            else
                profileImage.setImageResource(R.drawable.profile_default_photo);


        }
        if (!TextUtils.isEmpty(Integer.toString(user.getReputationScore())))

        {
            String sub = ApiClient.formatCount(user.getReputationScore(), 0);
            scoreText.setText(sub);
        } else {
            scoreText.setText("0");
        }
        titleText.setText(user.getUserName());


        // Only 1 and 0 change the block icons. Any other value leaves both icons as the layout
        // declares them.
        if (user.getIsBlock() == 1) {
            yesBlockImage.setVisibility(View.VISIBLE);
            noBlockImage.setVisibility(View.GONE);
        } else if (user.getIsBlock() == 0) {
            noBlockImage.setVisibility(View.VISIBLE);
            yesBlockImage.setVisibility(View.GONE);
        }

        // The filled icon means the viewer has already blocked this user, so tapping it offers to
        // unblock; the other icon offers to block.
        yesBlockImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showUnblockDialog();
            }
        });
        noBlockImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showBlockDialog();
            }
        });

        // Following does not ask for confirmation. The task reads followStatus when it runs, so
        // the current status decides whether set_follow or set_unfollow is sent.
        followLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                new FollowUserTask().execute();
            }
        });

        // A null following flag skips the update, so followStatus keeps the value from an earlier
        // bind. The colour step below then reads that value.
        if (user.getFollowing() != null) {
            if (user.getFollowing()) {
                followText.setText(getActivity().getResources().getString(R.string.text_following));
                followStatus = "following";
            } else {
                followText.setText(getActivity().getResources().getString(R.string.text_follow));
                followStatus = "follow";
            }
        }
        if (followStatus.equals("following")) {
            followBackLayout.setBackgroundResource(R.color.myblue);
            followText.setText(getActivity().getResources().getString(R.string.text_following));
        } else {
            followBackLayout.setBackgroundResource(R.color.gray_back);
            followText.setText(getActivity().getResources().getString(R.string.text_follow));
        }
        messageImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Leftover pending entries are dropped before each new check, so a repeated tap
                // starts from an empty list.
                if(pendingUsers.size() > 0) {
                    pendingUsers.clear();
                }
                if (BaseActivity.isNetworkAvailable(getActivity())) {
                    // Chat opens only after the server's get_banned_chat check;
                    // BannedChatCheckTask decides between opening the chat and showing the
                    // not-following alert.
                    new BannedChatCheckTask().execute();
                } else {
                    BaseActivity.showNetworkError(getActivity());
                }


            }
        });

        // A private profile that the viewer does not follow shows the privacy notice and hides the
        // lower body and the message icon. For example, isPrivate true with followStatus "follow"
        // hides them, and the same profile after a follow would show them on the next bind.
        if (isPrivate && !followStatus.equals("following")) {
            privacyLayout.setVisibility(View.VISIBLE);
            bodyTwoLayout.setVisibility(View.GONE);
            messageImage.setVisibility(View.GONE);
        } else {
            privacyLayout.setVisibility(View.GONE);
            bodyTwoLayout.setVisibility(View.VISIBLE);
            messageImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on LoadProfileTask's worker thread and blocks on ApiClient.sendRequest. It uses local
     * JSON objects, not the parent's requestJson, so it does not conflict with a badge request in
     * progress. Any failure is printed and the empty object's text "{}" is returned, which
     * onPostExecute then handles.
     */
    public String fetchProfile(int index) {
        JSONObject requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();

        try {

            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            requestJson.put("method", "get_other_profile");
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("user_id", userId);
            String responseText = ApiClient.sendRequest(requestJson);
            responseJson = new JSONObject(responseText.trim());
        } catch
                (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseJson.toString();
    }

    /**
     * Sends set_block when actionType is "block" and set_unblock for any other value. It returns
     * the reply text, or "{}" on any failure, for BlockUserTask.onPostExecute to parse.
     */
    public String requestBlockChange() {
        JSONObject requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();

        try {

            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            requestJson.put("method", actionType.equals("block") ? "set_block" : "set_unblock");
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("user_id", userId);
            String responseText = ApiClient.sendRequest(requestJson);
            responseJson = new JSONObject(responseText.trim());
        } catch
                (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseJson.toString();
    }

    /**
     * Unlike the other requests this sends user.getUserId() from the loaded profile, not the
     * userId field. It is only started from the message icon listener, which bindProfile attaches
     * after user is set.
     */
    public String fetchBannedChat() {
        JSONObject requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            requestJson.put("method", "get_banned_chat");
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("user_id", user.getUserId());
            String responseText = ApiClient.sendRequest(requestJson);
            responseJson = new JSONObject(responseText.trim());
        } catch
                (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseJson.toString();
    }
    /**
     * Sends set_follow when followStatus is "follow" and set_unfollow otherwise, including
     * "following". A failed call yields "{}", which makes getString("result") throw in
     * onPostExecute and leaves the status unchanged.
     */
    public String requestFollowChange() {
        JSONObject requestJson = new JSONObject();
        JSONObject responseJson = new JSONObject();

        try {

            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            requestJson.put("method", followStatus.equals("follow") ? "set_follow" : "set_unfollow");
            requestJson.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            requestJson.put("user_id", userId);
            String responseText = ApiClient.sendRequest(requestJson);
            responseJson = new JSONObject(responseText.trim());
        } catch
                (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseJson.toString();
    }


    /**
     * Loads the target's profile off the UI thread and binds it on return. The body layout is
     * hidden while the request runs and shown again in onPostExecute whatever the outcome.
     */
    class LoadProfileTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchProfile(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bodyLayout.setVisibility(View.GONE);
            // The wheel is hidden when isLoading is true, in which case only the refresh spinner,
            // if any, shows progress.
            progressWheel.setVisibility(isLoading ? View.GONE : View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            bodyLayout.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            try {
                // If the request failed, fetchProfile returns "{}". getString("result") then
                // throws JSONException, which is caught, so the body is shown without profile data
                // and a network error is shown.
                JSONObject response = new JSONObject(result);
                if (response.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject profile = response.getJSONObject("memberInfo");
                    user = new UserProfile(profile);

                    // Privacy comes from the raw memberInfo JSON, not from UserProfile. Only the
                    // string "1" counts as private, and it must be stored before bindProfile reads
                    // isPrivate.
                    if (profile.getString("is_private").equals("1")) {
                        isPrivate = true;
                    } else {
                        isPrivate = false;
                    }


                    bindProfile(user);

                } else if (response.getString("result").equalsIgnoreCase("ERR")) {

                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                BaseActivity.showNetworkError(getActivity());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Toggles the follow relation and then updates the screen locally instead of reloading the
     * profile.
     */
    class FollowUserTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            return requestFollowChange();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                JSONObject response = new JSONObject(result);

                if (response.getString("result").equalsIgnoreCase("OK")) {
                    // After an OK reply the status and label flip and the follower count is
                    // changed by one locally. For example, 10 followers become 11 after a follow
                    // and 9 after an unfollow, written as a plain integer.
                    if (followStatus.equals("follow")) {
                        followStatus = "following";
                        followText.setText(getActivity().getResources().getString(R.string.text_following));
                        int followers = user.getFollowCount();
                        user.setFollowCount(followers + 1);
                        followerNumberText.setText(Integer.toString(user.getFollowCount()));
                    } else {
                        followStatus = "follow";
                        followText.setText(getActivity().getResources().getString(R.string.text_follow));
                        int followers = user.getFollowCount();
                        user.setFollowCount(followers - 1);
                        followerNumberText.setText(Integer.toString(user.getFollowCount()));
                    }

                    // Clears the app-wide HTTP cache so that screens which fetch this profile or
                    // its lists later do not get replies cached before the change.
                    MyApp.httpCache.evictAll();

                    // The background colour is chosen by comparing the label just set against the
                    // "following" string resource, so the label and the colour stay in step.
                    if (followText.getText().equals(getActivity().getResources().getString(R.string.text_following))) {
                        followBackLayout.setBackgroundResource(R.color.myblue);
                    } else {
                        followBackLayout.setBackgroundResource(R.color.gray_back);
                    }


                } else if (response.getString("result").equalsIgnoreCase("ERR")) {

                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }

        }
    }


    /**
     * Applies the block or unblock chosen in the dialogs and, on success, updates user.isBlock and
     * swaps which icon is visible. It evicts the HTTP cache just as the follow task does.
     */
    class BlockUserTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            return requestBlockChange();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject response = new JSONObject(result);

                if (response.getString("result").equalsIgnoreCase("OK")) {
                    if (actionType.equals("block")) {
                        user.setIsBlock(1);
                        yesBlockImage.setVisibility(View.VISIBLE);
                        noBlockImage.setVisibility(View.GONE);
                    } else {
                        user.setIsBlock(0);
                        yesBlockImage.setVisibility(View.GONE);
                        noBlockImage.setVisibility(View.VISIBLE);
                    }
                    MyApp.httpCache.evictAll();
                } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }
    }
    /**
     * Checks the chat permission with the server while a modal progress dialog is shown.
     * onPreExecute needs progressDialog, so onActivityCreated must have created it. An OK reply
     * opens the chat, ERR shows the not-following alert, and any other result shows the server
     * message.
     */
    class BannedChatCheckTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            return fetchBannedChat();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {

                JSONObject response = new JSONObject(result);

                if (response.getString("result").equalsIgnoreCase("OK")) {

                    openChat();
                } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                    showNotFollowingAlert();

                } else {
                    SnackbarHelper.showMessage(getActivity(), response.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }
        /**
         * Creates a fresh adapter over the same badges list and attaches it, then resets paging
         * and requests the first page. Because the adapter and readResult share one list, appended
         * badges appear after notifyDataSetChanged without copying. Any exception, such as
         * badgeRecycler not being assigned yet, is swallowed and no badges load.
         */
        protected void setupBadgeAdapter() {
            try{
                badgeAdapter = new BadgeAdapter(getActivity(), badges);
                badgeRecycler.setAdapter(badgeAdapter);
                hasMorePages = true;
                pageNumber = 0;
                loadBadgePage(0);
            }catch (Exception e){

            }

        }

    @Override
    @SuppressLint("WrongViewCast")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        // Reads the target id from the host activity's intent. Extras without "user_id" give a
        // null userId, which every request then sends.
        userId = getActivity().getIntent().getExtras().getString("user_id");
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // Built once here so BannedChatCheckTask can show and dismiss the same dialog. It cannot
        // be cancelled by touch or back, so only onPostExecute closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Check Chat State..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The order matters: bindViews starts the profile load, which reads userId and later uses
        // imageLoader, so both are set first. badgeRecycler must be found and given its layout
        // manager before reloadBadges calls setupBadgeAdapter.
        bindViews();
        badgeRecycler = (RecyclerView)getView().findViewById(R.id.city_gridview);
        RelativeLayout nomoreLayout = (RelativeLayout)getView().findViewById(R.id.lay_nomore);
        // Badges are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        badgeRecycler.setLayoutManager(layoutManager);
        reloadBadges();



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View screenLayout = inflater.inflate(R.layout.lay_otherprofile_badge, container, false);
        return screenLayout;
    }
    /**
     * Grid adapter for the badges. It holds a reference to the fragment's list, not a copy, and
     * triggers the next page request when the final item is bound.
     */
    public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder> {
        ArrayList<Badge> badgeItems;
        ImageLoader imageLoader;


        public BadgeAdapter(Context context, ArrayList<Badge> data) {
            badgeItems = data;
            imageLoader = ImageLoader.getInstance();
        }


        @Override
        public void onBindViewHolder(final OtherProfileBadgeFragment.BadgeAdapter.BadgeViewHolder holder, final int position) {
            // Only the badge image is shown; the name view in each row is always hidden and the
            // name appears in the dialog on tap.
            imageLoader.displayImage(badgeItems.get(position).getImageUrl(), holder.badgeImage);
            holder.nameText.setVisibility(View.GONE);
            // Reaching the last item requests the next page
            if (position == badgeItems.size() - 1 && hasMorePages) {
                // With 50 items loaded, binding position 49 while hasMorePages is true advances
                // pageNumber and requests the next page. loadBadgePage clears the flag at once, so
                // further binds of position 49 do nothing until readResult gets a non-empty page.
                loadBadgePage(++pageNumber);
            }
            holder.badgeImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                     // The click reads from the fragment's badges list at the position captured
                     // when the row was bound. That is the same list the adapter shows, so the
                     // index points to the badge that was tapped.
                     String badgeName = badges.get(position).getBadgeName();
                     String badgeText = badges.get(position).getDescription();
                     showAlertDialog(badgeName, badgeText);

                }
            });
        }


        @Override
        public OtherProfileBadgeFragment.BadgeAdapter.BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.badge_row, parent, false);
            return new OtherProfileBadgeFragment.BadgeAdapter.BadgeViewHolder(v);

        }

        @Override
        public int getItemCount() {
            return badgeItems.size();
        }

        public class BadgeViewHolder extends RecyclerView.ViewHolder {
            ImageView badgeImage;
            TextView nameText;

            /**
             * Finds the badge image and name views once per row view, so onBindViewHolder does not
             * look them up on every bind.
             */
            public BadgeViewHolder(View view) {
                super(view);
                badgeImage = (ImageView) view.findViewById(R.id.badge_image);
                nameText = (TextView) view.findViewById(R.id.txtName);

            }


        }
    }
}
