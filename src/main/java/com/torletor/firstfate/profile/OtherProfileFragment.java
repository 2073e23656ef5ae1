/*
 * Shows another member's profile: a header with identity, counts, media and action icons sits
 * above a single ListView that holds that member's posts, followers or following, as chosen by
 * OtherProfile.pageIndex. Loading starts in onActivityCreated. For posts, a follow-state request
 * first sets OtherProfile.disabledFlag and then chains the first post page; the other tabs request
 * their first page directly. Each list task parses memberInfo and appends rows, and on the first
 * page (unless the viewer is blocked) calls bindProfile, which wires the header and attaches it
 * either to the list or, for empty or hidden profiles, to a separate container. Scrolling to the
 * end, pull-to-refresh and tab clicks drive further requests through the static pageIndex counter,
 * while follow, block and chat actions run as their own background requests.
 */
package com.torletor.firstfate.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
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
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldetia.onboarding.ToolTipRelativeLayout;
import com.ar.lorlefen.AugmentedListActivity;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.ChatPerform;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.Lookie.LookieCompletedListActivity;
import com.torletor.firstfate.OnboardingSlides;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.R;
import com.torletor.firstfate.TrendingAndLeaderActivity;
import com.torletor.firstfate.customtabs.WebViewActivity;
import com.torletor.firstfate.story.StoriesActivity;
import com.torletor.firstfate.talent.TalentUserProfile;
import com.vanniktech.emoji.EmojiTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.FollowersAdapter;
import adapter.FollowingAdapter;
import adapter.ProfileGridAdapter;
import model2.Post;
import model2.UserProfile;
import untils.ApiClient;
import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;
import model.FollowableUserSummary;
import model.UserSummary;

import view.ProgressWheel;

/**
 * Another user's profile: a header plus one ListView shared by three tabs. OtherProfile.pageIndex
 * selects posts (0), followers (1) or following (2). Pages of pageSize are loaded as the list is
 * scrolled.
 */
public class OtherProfileFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Id of the viewed member, read from the host activity's "user_id" intent extra in
     * onActivityCreated; the post, follower, following, block and follow requests send it as
     * "user_id", and the talent screen receives it too.
     */
    String userId;
    /**
     * Either "block" or "unblock", set by the confirm dialogs just before ToggleBlockTask runs;
     * fetchBlockJson reads it to choose the server method and onPostExecute reads it again to swap
     * the icons, so it must not change while a block request is in flight.
     */
    String blockAction;
    /**
     * Set to true by onScroll before each next-page request and cleared only by resetList; while
     * true, the list tasks' onPreExecute keep the header's progress wheel hidden.
     */
    Boolean isRefreshing = false;
    /**
     * Scroll-paging latch: onScroll clears it when the list grows past lastScrollTop and sets it
     * again after firing the next-page request, so each growth of the list triggers at most one
     * request.
     */
    protected boolean canLoadMore = true;
    /**
     * Set from each response: true only when the page came back full (pageSize items); while
     * false, onScroll does nothing at all.
     */
    protected boolean hasMorePages = false;
    /**
     * totalItemCount recorded when the last page was counted; the list must grow past it before
     * pageIndex advances again.
     */
    private int lastScrollTop = 0;
    /**
     * How many rows before the end the next page is requested; at 0 the request fires only once
     * the last row is on screen.
     */
    private int scrollThreshold = 0;
    /**
     * Rows per page, sent as "page_num" and compared with each response's length to set
     * hasMorePages.
     */
    int pageSize = 30;
    /**
     * Zero-based page counter for the list being shown; requests send it plus one as "page".
     * Because it is static, every instance of this fragment shares it and it keeps its value
     * between them until resetList zeroes it. It is a different field from OtherProfile.pageIndex,
     * which picks the tab.
     */
    public static int pageIndex = 0;
    /**
     * "following" or "follow", set in bindProfile from member.getFollowing() and flipped by
     * ToggleFollowTask; fetchFollowToggleJson sends set_follow when it is "follow" and
     * set_unfollow otherwise.
     */
    String followState;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Modal, non-cancelable dialog shown only while ChatCheckTask runs.
     */
    ProgressDialog chatProgressDialog;
    /**
     * Modal, non-cancelable dialog opened by FollowStateTask and closed by the PostListTask it
     * chains, or by FollowStateTask itself when no post request was started.
     */
    ProgressDialog progressDialog;
    /**
     * Backing rows for the three tabs; tasks append to them and tab switches or refresh clear the
     * one being reloaded, so each holds every page fetched since its last clear.
     */
    ArrayList<Post> postList = new ArrayList<Post>();
    ArrayList<UserSummary> followerList = new ArrayList<UserSummary>();
    ArrayList<FollowableUserSummary> followingList = new ArrayList<FollowableUserSummary>();
    ArrayList<UserSummary> chatTargets = new ArrayList<>();
    /**
     * Latest member parsed from a list response; the header's click handlers, the chat check and
     * the block and follow tasks read and update this field rather than the member passed to
     * bindProfile.
     */
    UserProfile memberInfo;
    RelativeLayout noMoreLayout;
    LinearLayout privacyLayout;
    LinearLayout aboutMeLayout;
    /**
     * Holds the header when the list is hidden (no rows, or a private profile the viewer may not
     * see); resetList empties it.
     */
    RelativeLayout addViewLayout;
    SwipeRefreshLayout swipeRefresh;
    ProfileGridAdapter postAdapter;
    FollowersAdapter followerAdapter;
    FollowingAdapter followingAdapter;
    ListView listView;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Header inflated once in onActivityCreated and reused for every bind; bindProfile places it
     * either as a ListView header or inside addViewLayout, and resetList detaches it from both.
     */
    View headerView;
    RelativeLayout backLayout;
    ImageView galaxyIcon, profileImage;
    ImageView shareUrlIcon;
    ImageView yesBlockIcon, noBlockIcon;
    TextView titleText, nameText, usernameText, aboutMeText, cityText, countryText;
    TextView photoCountText, followerCountText, followingCountText, followText, scoreText;
    RelativeLayout followLayout, followBackLayout, spotlightLayout;
    LinearLayout detailsLayout, followerLayout, followingLayout, activityLayout;
    ImageView lookiesIcon,storyIcon,arIcon;
    TextView bestText;
    LinearLayout extraInfoLayout;
    ProgressWheel progressWheel;
    /**
     * Builds displayOptions up front so they exist before showPosts hands them to
     * ProfileGridAdapter.
     */
    public OtherProfileFragment() {
        displayOptions = buildDisplayOptions();
    }

    /**
     * Set from memberInfo's "is_private" value ("1" means private) by each list response;
     * bindProfile reads it together with OtherProfile.disabledFlag to decide whether content is
     * hidden.
     */
    boolean isPrivate = false;
    /**
     * Header container where onboarding tips are drawn; assigned in bindProfile, so the tooltip
     * helpers can only run after that assignment.
     */
    private ToolTipRelativeLayout tooltipLayout;
    /**
     * The follow tip, kept so setupMessageTooltip can mark its tracker dismissed and done.
     */
    private com.soldetia.onboarding.TourStep currentTooltip;

    /**
     * Sequence built in bindProfile over the "other1" tracker; the talent, city and message tips
     * are queued on it.
     */
    private com.soldetia.onboarding.TourSequence tooltipHelper;
    ImageView verifiedIcon;
    ImageView messageIcon;
    ImageView cityWiseIcon;
    ImageView badgeIcon;
    RelativeLayout videoBodyLayout;
    RelativeLayout videoProgressLayout;
    RelativeLayout imageBodyLayout;
    VideoView profileVideo;
    ImageButton videoButton;
    ImageView talentIcon;
    KenBurnsView backgroundView;


    /**
     * Returns paging to the first page and detaches the header, ahead of a refresh, a tab switch
     * or opening the details screen. It leaves the row lists and adapters alone, so callers clear
     * the list they reload. listView and addViewLayout must already be found; headerView is still
     * null at the first call from onActivityCreated, hence the null check.
     */
    private void resetList() {
        isRefreshing = false;
        pageIndex = 0;
        canLoadMore = true;
        hasMorePages = false;
        lastScrollTop = 0;
        scrollThreshold = 0;

        addViewLayout.removeAllViews();
        if(headerView != null) {
            listView.removeHeaderView(headerView);
        }
    }

    /**
     * Attaches the post adapter, creating it over postList on first use; later calls set the same
     * adapter again, because another tab may have replaced it on the shared ListView, and then
     * refresh it. Any exception is swallowed and the list stays as it was.
     */
    private void showPosts() {
        try {
            if (postAdapter == null) {
                postAdapter = new ProfileGridAdapter(getActivity(), postList, displayOptions);
                listView.setAdapter(postAdapter);
            } else {
                listView.setAdapter(postAdapter);
                postAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Confirms unblocking; the positive button sets blockAction to "unblock" and starts
     * ToggleBlockTask, while cancel does nothing beyond the dialog closing.
     */
    private void showUnblockDialog(){
        // Wrapping the activity in the light device-default theme styles this dialog apart from
        // the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
        TextView title = new TextView(getActivity());
        title.setPadding(20, 20, 20, 20);
        title.setTypeface(null, Typeface.BOLD);
        title.setText("Are you sure you wish to unblock this user? Unblocking a user re-allows him to see your profile and posts.");
        builder.setCustomTitle(title)
                .setNeutralButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Unblock User", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockAction = "unblock";
                        new ToggleBlockTask().execute();
                    }
                }).show();
    }

    /**
     * Shows a timed tip on the follow button at once, tracked under its own "other2" key, and
     * keeps the step in currentTooltip for setupMessageTooltip. It needs tooltipLayout and
     * headerView, so it only runs from bindProfile.
     */
    private void setupFollowTooltip() {
        com.soldetia.onboarding.ToolTip tip = OnboardingSlides.createSlide(getActivity(),"Start Following this user for updates");
        tip.withDuration(5000);
        com.soldetia.onboarding.TourTracker tracker = new com.soldetia.onboarding.TourTracker(getActivity(),"other2");
        tracker.launch();
        com.soldetia.onboarding.TourStep tooltip = tooltipLayout.createStep(tip,headerView.findViewById(R.id.lay_follow_back),tracker);
        currentTooltip = tooltip;
        tooltipLayout.showStep(tooltip);
    }

    /**
     * Queues a tip on the talent icon in tooltipHelper instead of showing it directly, so
     * tooltipHelper must be built before this runs.
     */
    private void setupTalentTooltip() {
        com.soldetia.onboarding.ToolTip tip = OnboardingSlides.createSlide(getActivity(),"See their Talents ");
        com.soldetia.onboarding.TourStep tooltip = tooltipLayout.createStep(tip,headerView.findViewById(R.id.image_talent));
        tooltipHelper.addStep(tooltip);
    }

    /**
     * Queues a tip on the message icon and then marks the follow tip's tracker dismissed and done;
     * setupFollowTooltip sets currentTooltip, so it must run first for this to take effect.
     */
    private void setupMessageTooltip() {
        com.soldetia.onboarding.ToolTip tip = OnboardingSlides.createSlide(getActivity(),"Send a Message");
        View anchorView = headerView.findViewById(R.id.image_message);
        com.soldetia.onboarding.TourStep tooltip = tooltipLayout.createStep(tip,headerView.findViewById(R.id.image_message));
        tooltipHelper.addStep(tooltip);

        if(currentTooltip != null) {
            com.soldetia.onboarding.TourTracker tracker = currentTooltip.getTracker();
            tracker.setDismissed(true);
            tracker.setDone(true);
        }
    }

    /**
     * Queues a tip on the city icon in the same sequence as the talent and message tips.
     */
    private void setupCityTooltip() {
        com.soldetia.onboarding.ToolTip tip = OnboardingSlides.createSlide(getActivity(),"Recommended Hangout Places via MapMyJourney");

        com.soldetia.onboarding.TourStep tooltip = tooltipLayout.createStep(tip,headerView.findViewById(R.id.image_city_wise));
        tooltipHelper.addStep(tooltip);
    }

    /**
     * Shows a tip on the reputation icon right away under its own "other3" tracker, which is
     * configured with setStartAfter(1), setMaxShows(3) and setRepeat(true) before launch().
     */
    private void setupReputationTooltip() {
        com.soldetia.onboarding.TourTracker tracker = new com.soldetia.onboarding.TourTracker(getActivity(),"other3");
        tracker.setStartAfter(1);
        tracker.setMaxShows(3);
        tracker.setRepeat(true);
        tracker.launch();

        com.soldetia.onboarding.ToolTip tip = OnboardingSlides.createSlide(getActivity(),"Did you know Reputation Score tells how much influential the person is?!");
        com.soldetia.onboarding.TourStep tooltip = tooltipLayout.createStep(tip,headerView.findViewById(R.id.image_first),tracker);
        tooltipLayout.showStep(tooltip);
    }

    /**
     * Fills the header from member, wires its listeners and decides where the header lives: in the
     * ListView when there are rows to show, or in addViewLayout with the list hidden. recordCount
     * is the size of the current tab's list. The profile is rebound on each first-page response,
     * so every call looks the views up again and replaces their listeners. It ends by attaching
     * the adapter for the current tab.
     */
    private void bindProfile(final UserProfile member, int recordCount) {

        backLayout = (RelativeLayout) headerView.findViewById(R.id.lay_back);
        ImageView searchIcon = (ImageView) headerView.findViewById(R.id.image_search);
        shareUrlIcon = (ImageView) headerView.findViewById(R.id.shareurl);
        yesBlockIcon = (ImageView) headerView.findViewById(R.id.yesblock);
        noBlockIcon = (ImageView) headerView.findViewById(R.id.noblock);

        progressWheel = (ProgressWheel) headerView.findViewById(R.id.progress);
        titleText = (TextView) headerView.findViewById(R.id.text_title);
        nameText = (TextView) headerView.findViewById(R.id.text_header_username);
        usernameText = (TextView) headerView.findViewById(R.id.text_alt);
        cityText = (TextView) headerView.findViewById(R.id.text_city);
        countryText = (TextView) headerView.findViewById(R.id.text_country);
        messageIcon = (ImageView) headerView.findViewById(R.id.image_message);
        cityWiseIcon = (ImageView) headerView.findViewById(R.id.image_city_wise);
        badgeIcon = (ImageView) headerView.findViewById(R.id.image_badge);
        galaxyIcon = (ImageView) headerView.findViewById(R.id.image_galaxy);
        verifiedIcon = (ImageView) headerView.findViewById(R.id.imageView);
        profileImage = (ImageView) headerView.findViewById(R.id.profile_img);
        photoCountText = (TextView) headerView.findViewById(R.id.photo_number);
        followerCountText = (TextView) headerView.findViewById(R.id.follower_number);
        followingCountText = (TextView) headerView.findViewById(R.id.following_number);
        followText = (TextView) headerView.findViewById(R.id.text_follow);
        followLayout = (RelativeLayout) headerView.findViewById(R.id.lay_follow);
        followBackLayout = (RelativeLayout) headerView.findViewById(R.id.lay_follow_back);
        scoreText = (TextView) headerView.findViewById(R.id.text_score);
        // A selected TextView is what lets marquee ellipsizing scroll; bestText gets the same
        // treatment below.
        scoreText.setSelected(true);
        followerLayout = (LinearLayout) headerView.findViewById(R.id.lay_follower);
        followingLayout = (LinearLayout) headerView.findViewById(R.id.lay_following);
        activityLayout = (LinearLayout) headerView.findViewById(R.id.lay_activity);
        LinearLayout followerBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_follower_back);
        LinearLayout followingBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_following_back);
        LinearLayout activityBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_activity_back);
        detailsLayout = (LinearLayout) headerView.findViewById(R.id.lay_details);
        LinearLayout otherProfileBackLayout = (LinearLayout) headerView.findViewById(R.id.lay_details_back);
        TextView detailText = (TextView) headerView.findViewById(R.id.text_detail);
        TextView followerText = (TextView) headerView.findViewById(R.id.text_follower);
        TextView followingText = (TextView) headerView.findViewById(R.id.text_following);
        TextView activityText = (TextView) headerView.findViewById(R.id.text_activity);
        backgroundView = (KenBurnsView)headerView.findViewById(R.id.user_background);
        talentIcon = (ImageView)headerView.findViewById(R.id.image_talent);
        aboutMeText = (EmojiTextView) headerView.findViewById(R.id.abt_me);
        aboutMeLayout = (LinearLayout)headerView.findViewById(R.id.lay_abt_me);
        imageBodyLayout = (RelativeLayout)headerView.findViewById(R.id.lay_body_imageview);
        videoBodyLayout = (RelativeLayout)headerView.findViewById(R.id.lay_body_videoview);
        videoProgressLayout = (RelativeLayout)headerView.findViewById(R.id.lay_progress_video);
        profileVideo = (VideoView)headerView.findViewById(R.id.videoview_profile);
        videoButton = (ImageButton)headerView.findViewById(R.id.lay_user_video_btn);
        extraInfoLayout = (LinearLayout)headerView.findViewById(R.id.extra_info);
        lookiesIcon = (ImageView)headerView.findViewById(R.id.image_lookies);
        arIcon = (ImageView)headerView.findViewById(R.id.image_ar);
        storyIcon = (ImageView)headerView.findViewById(R.id.image_story);
        spotlightLayout = (RelativeLayout)headerView.findViewById(R.id.spotlight_layout);
        bestText = (TextView)headerView.findViewById(R.id.text_best);

        // Shares a plain-text invitation that contains the member's public profile address,
        // through the system chooser.
        shareUrlIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String username = member.getUserName();
                String url = "https://www.nexora.example/" + username;
                String shareText = "Hey! Check out this awesome user profile on Nexora: " + url;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "See this profile on this Awesome Social App - Nexora");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sharingIntent, "Share this via"));
            }
        });

        // Skips the background load for an empty path; getBackgroundImage() must not return null
        // here, since equals is called on it.
        if (!member.getBackgroundImage().equals("")) {
            GlideHelper.with(getActivity())
                    .load(member.getBackgroundImage()).into(backgroundView);
        }

        galaxyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the stored member key into a form that fits in a URL path by swapping "/"
                // for "-" and "+" for "_"; for example "ab/c+d" becomes "ab-c_d". The key is then
                // appended after the username in the 3D page address opened in WebViewActivity.
                String memberKey = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.memberKeyPref, "").replace("/", "-").replace("+", "_");
                String loadUrl = "https://www.nexora.example/3d/"+member.getUserName()+"/"+memberKey;
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("loadUrl",loadUrl);
                startActivity(intent);
            }
        });

        // The spotlight banner appears only for spotlighted members, and tapping its text opens
        // the trending and leader screen.
        if(member.getSpotlight()){
            bestText.setText(member.getSpotlightText());
            bestText.setSelected(true);
            spotlightLayout.setVisibility(View.VISIBLE);
        }
        else{
            spotlightLayout.setVisibility(View.GONE);
        }

        bestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TrendingAndLeaderActivity.class);
                startActivity(intent);
            }
        });

        // The header's back control finishes the whole host activity, not just this fragment.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The lookies, story and AR icons each open their own screen with the member's id, but the
        // extra is named differently per screen ("user_id" or "userid").
        lookiesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LookieCompletedListActivity.class);
                intent.putExtra("user_id", member.getUserId());
                intent.putExtra("request_id", "");
                intent.putExtra("location", "");
                intent.putExtra("isByUserID", "1");
                startActivity(intent);
            }
        });

        storyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StoriesActivity.class);
                intent.putExtra("userid", member.getUserId());
                startActivity(intent);
            }
        });

        arIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AugmentedListActivity.class);
                intent.putExtra("user_id", member.getUserId());
                startActivity(intent);
            }
        });

        // Onboarding: a sequence over tracker "other1" collects the talent, city and message tips,
        // while the follow and reputation tips are shown directly with trackers of their own.
        // setupFollowTooltip must run before setupMessageTooltip, which closes the follow tip
        // through currentTooltip.
        tooltipLayout = (ToolTipRelativeLayout) headerView.findViewById(R.id.activity_main_tooltipframelayout);
        com.soldetia.onboarding.TourTracker tracker = new com.soldetia.onboarding.TourTracker(getActivity(),"other1");
        tracker.launch();
        tooltipHelper = new com.soldetia.onboarding.TourSequence(tracker,tooltipLayout);
        setupFollowTooltip();
        setupTalentTooltip();
        setupReputationTooltip();
        setupCityTooltip();
        setupMessageTooltip();

        // getFollowing() is a Boolean; null leaves followState unchanged, so the check below
        // relies on an earlier value when the server sends no answer.
        if (member.getFollowing() != null) {
            if (member.getFollowing()) {
                followText.setText(getResources().getString(R.string.text_following));
                followState = "following";
            } else {
                followText.setText(getResources().getString(R.string.text_follow));
                followState = "follow";
            }
        }

        if (member.getVerified()) {
            verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.INVISIBLE);
        }

        // Blue background when following, gray otherwise; ToggleFollowTask applies the same colors
        // after each change.
        if (followState.equals("following")) {
            followBackLayout.setBackgroundResource(R.color.myblue);
            followText.setText(getResources().getString(R.string.text_following));
        } else {
            followBackLayout.setBackgroundResource(R.color.gray_back);
            followText.setText(getResources().getString(R.string.text_follow));
        }

        // The talent screen gets userId from the intent rather than member.getUserId().
        talentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TalentUserProfile.class);
                intent.putExtra("user_id", userId);
                getActivity().startActivity(intent);
            }
        });

        // Following is refused locally while memberInfo says the viewer has blocked this member;
        // only otherwise does ToggleFollowTask start.
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo.getIsBlock() == 1) {
                    SnackbarHelper.showMessage(getActivity(),"Looks like you have blocked this user? To view profile details, kindly unblock them and refresh the page.");
                } else {
                    new ToggleFollowTask().execute();
                }
            }
        });

        String about = StringEscapeUtils.unescapeJava(member.getAboutMe()).replaceAll("<br>", "\n");
        if(about != null && about.length() > 0){
            SpannableString sentence = new SpannableString(about);
            // Colors every hashtag in the main color. The pattern takes "#" plus letters, digits,
            // "_" or "-", so in "love #road-trip_2!" the span covers "#road-trip_2" and stops
            // before "!".
            Matcher matcher = Pattern.compile("#([A-Za-z0-9_-]+)").matcher(sentence);
            while (matcher.find()) {
                sentence.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), matcher.start(), matcher.end(), 0);
            }
            aboutMeText.setText(sentence);
            // LinkifyTransformation marks web, email and phone links, and LinkMovementMethod is
            // what lets taps on those link spans reach them.
            aboutMeText.setTransformationMethod(new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, getActivity()));
            aboutMeText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else{
            // With no about text, both the text and its container are removed from the layout.
            aboutMeText.setVisibility(View.GONE);
            aboutMeLayout.setVisibility(View.GONE);
        }

        // Members with a profile video get the video panel instead of the image; the play button
        // and a tap on the panel itself run the same toggle.
        if(member.getVideo()){
            videoBodyLayout.setVisibility(View.VISIBLE);
            imageBodyLayout.setVisibility(View.INVISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            videoProgressLayout.setVisibility(View.GONE);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: a playing video is stopped and the play button returns. Otherwise
                    // the URL is set, the progress overlay shows until onPrepared starts playback,
                    // and onCompletion starts it again, so the video loops.
                    videoButton.setVisibility(View.GONE);
                    if (profileVideo.isPlaying()) {
                        profileVideo.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        profileVideo.setVideoURI(Uri.parse(member.getVideoUrl()));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer vmp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                profileVideo.requestFocus();
                                profileVideo.start();
                            }
                        });

                        profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                profileVideo.start();
                                videoProgressLayout.setVisibility(View.GONE);
                            }
                        });


                    }
                }
            });

            // Same toggle as the play button, so a tap on the video itself stops or starts it.
            videoBodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoButton.setVisibility(View.GONE);
                    if (profileVideo.isPlaying()) {
                        profileVideo.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        videoProgressLayout.setVisibility(View.GONE);
                    } else {
                        profileVideo.setVideoURI(Uri.parse(member.getVideoUrl()));
                        videoProgressLayout.setVisibility(View.VISIBLE);
                        profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer vmp) {
                                videoProgressLayout.setVisibility(View.GONE);
                                profileVideo.requestFocus();
                                profileVideo.start();
                            }
                        });

                        profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                profileVideo.start();
                                videoProgressLayout.setVisibility(View.GONE);
                            }
                        });


                    }
                }
            });
        }
        else{
            videoProgressLayout.setVisibility(View.GONE);
            videoBodyLayout.setVisibility(View.GONE);
            imageBodyLayout.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty covers both a null and an empty URL, falling back to the bundled
            // default photo.
            if (!TextUtils.isEmpty(member.getUserImage())) {
                imageLoader.displayImage(member.getUserImage(), profileImage);
            } else {
                profileImage.setImageResource(R.drawable.profile_default_photo);
            }
        }

        // The post count is shown raw, while the follower, following and score counts go through
        // ApiClient.formatCount with 0 as its second argument.
        photoCountText.setText(Integer.toString(member.getPostCount()));
        if (!TextUtils.isEmpty(Integer.toString(member.getFollowCount()))) {
            String countTxt = ApiClient.formatCount(member.getFollowCount(),0);
            followerCountText.setText(countTxt);
        } else {
            followerCountText.setText("0");
        }

        if (!TextUtils.isEmpty(Integer.toString(member.getFollowingCount()))) {
            String countTxt = ApiClient.formatCount(member.getFollowingCount(),0);
            followingCountText.setText(countTxt);
        } else {
            followingCountText.setText("0");
        }

        if (!TextUtils.isEmpty(Integer.toString(member.getReputationScore()))) {
            String countTxt = ApiClient.formatCount(member.getReputationScore(),0);
            scoreText.setText(countTxt);
        } else {
            scoreText.setText("0");
        }

        // Tapping the score swaps the formatted value for the exact integer; it stays that way
        // until the header is bound again.
        scoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreText.setText(Integer.toString(member.getReputationScore()));
            }
        });

        nameText.setText(member.getFirstName() + " " + member.getLastName());
        usernameText.setText("@"+member.getUserName());

        // With rows, a public profile, or a private one the viewer may see
        // (OtherProfile.disabledFlag, from "is_follow"), puts the header into the list. A private
        // profile the viewer may not see moves the header to addViewLayout, hides the list and
        // shows the privacy notice. Example: private, 12 posts, not followed → header in
        // addViewLayout, privacy panel shown, message, city and badge icons hidden.
        if (recordCount > 0) {
            if (isPrivate) {

                if (OtherProfile.disabledFlag) {
                    listView.setVisibility(View.VISIBLE);
                    addViewLayout.removeAllViews();
                    listView.addHeaderView(headerView);
                    noMoreLayout.setVisibility(View.VISIBLE);
                    privacyLayout.setVisibility(View.GONE);
                    messageIcon.setVisibility(View.VISIBLE);
                    cityWiseIcon.setVisibility(View.VISIBLE);
                    badgeIcon.setVisibility(View.VISIBLE);
                    extraInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    addViewLayout.removeAllViews();
                    addViewLayout.addView(headerView);
                    listView.setVisibility(View.GONE);
                    noMoreLayout.setVisibility(View.GONE);
                    privacyLayout.setVisibility(View.VISIBLE);
                    messageIcon.setVisibility(View.GONE);
                    cityWiseIcon.setVisibility(View.GONE);
                    badgeIcon.setVisibility(View.GONE);
                    extraInfoLayout.setVisibility(View.GONE);
                }

            } else {
                listView.setVisibility(View.VISIBLE);
                addViewLayout.removeAllViews();
                listView.addHeaderView(headerView);
                noMoreLayout.setVisibility(View.VISIBLE);
                privacyLayout.setVisibility(View.GONE);
                messageIcon.setVisibility(View.VISIBLE);
                cityWiseIcon.setVisibility(View.VISIBLE);
                extraInfoLayout.setVisibility(View.VISIBLE);
                badgeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // No rows: the header goes to addViewLayout and the list and extra info are hidden;
            // the privacy notice shows only for a private profile the viewer may not see.
            addViewLayout.removeAllViews();
            extraInfoLayout.setVisibility(View.GONE);
            addViewLayout.addView(headerView);
            listView.setVisibility(View.GONE);
            if (isPrivate && !OtherProfile.disabledFlag) {
                noMoreLayout.setVisibility(View.GONE);
                privacyLayout.setVisibility(View.VISIBLE);
                messageIcon.setVisibility(View.GONE);
                cityWiseIcon.setVisibility(View.GONE);
                badgeIcon.setVisibility(View.GONE);
            } else {
                noMoreLayout.setVisibility(View.VISIBLE);
                privacyLayout.setVisibility(View.GONE);
                messageIcon.setVisibility(View.VISIBLE);
                cityWiseIcon.setVisibility(View.VISIBLE);
                badgeIcon.setVisibility(View.VISIBLE);
            }
        }

        titleText.setText(member.getUserName());

        // Block state: 1 shows the blocked icon, whose tap offers unblocking; 0 shows the
        // unblocked icon, whose tap offers blocking; any other value leaves both icons as they
        // were.
        if (member.getIsBlock() == 1) {
            yesBlockIcon.setVisibility(View.VISIBLE);
            noBlockIcon.setVisibility(View.GONE);
        } else if (member.getIsBlock() == 0) {
            noBlockIcon.setVisibility(View.VISIBLE);
            yesBlockIcon.setVisibility(View.GONE);
        }

        yesBlockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUnblockDialog();
            }
        });

        noBlockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBlockDialog();
            }
        });

        cityText.setText(member.getCity() + ",");
        countryText.setText(member.getCountry());

        // Switch to followers: ignored when that tab is already current or when the viewer has
        // blocked the member. Otherwise it sets OtherProfile.pageIndex, resets paging, clears the
        // old rows and loads page 0. FollowerListTask rebinds the header only while this class's
        // pageIndex is 0, which resetList guarantees here.
        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo.getIsBlock() == 1) {
                    SnackbarHelper.showMessage(getActivity(),"Looks like you have blocked this user? To view profile details, kindly unblock them and refresh the page.");
                }
                else {
                    if (OtherProfile.pageIndex != 1) {
                        OtherProfile.pageIndex = 1;
                        resetList();
                        if (followerList.size() > 0) {
                            followerList.clear();
                        }
                        if (BaseActivity.isNetworkAvailable(getActivity())) {
                            new FollowerListTask().execute(0);
                        } else {
                            BaseActivity.showNetworkError(getActivity());
                        }
                    }
                }
            }
        });

        // Same switch for the following tab, using followingList and FollowingListTask.
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo.getIsBlock() == 1) {
                    SnackbarHelper.showMessage(getActivity(), "Looks like you have blocked this user? To view profile details, kindly unblock them and refresh the page.");
                }
                else {
                    if (OtherProfile.pageIndex != 2) {
                        OtherProfile.pageIndex = 2;
                        resetList();
                        if (followingList.size() > 0) {
                            followingList.clear();
                        }
                        if (BaseActivity.isNetworkAvailable(getActivity())) {
                            new FollowingListTask().execute(0);
                        } else {
                            BaseActivity.showNetworkError(getActivity());
                        }
                    }
                }
            }
        });
        // The posts tab calls PostListTask directly, skipping the follow-state request, and unlike
        // the other tabs it does not check the block state.
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OtherProfile.pageIndex != 0) {
                    OtherProfile.pageIndex = 0;
                    resetList();
                    if (postList.size() > 0) {
                        postList.clear();
                    }
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new PostListTask().execute(0);
                    } else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });
        // Resets paging and detaches the header before OtherProfile.showFragment swaps in the
        // details fragment.
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberInfo.getIsBlock() == 1) {
                    SnackbarHelper.showMessage(getActivity(),"Looks like you have blocked this user? To view profile details, kindly unblock them and refresh the page.");
                } else {
                    resetList();
                    OtherProfile.showFragment(new OtherProfileDetailFragment(),getActivity());
                }
            }
        });

        // Attaches the adapter of the tab that is current in OtherProfile.pageIndex: 0 posts, 1
        // followers, 2 following.
        if(OtherProfile.pageIndex == 0){
            showPosts();
        }else if(OtherProfile.pageIndex == 1){
            showFollowers();
        }else if(OtherProfile.pageIndex == 2){
            showFollowing();
        }

        // Chat is refused locally while the viewer has blocked the member; otherwise ChatCheckTask
        // asks the server whether chat is allowed and either opens it or explains the refusal.
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (memberInfo.getIsBlock() == 1) {
                    SnackbarHelper.showMessage(getActivity(),"Looks like you have blocked this user? To chat, kindly unblock them and refresh the page.");
                }
                else {
                    if (chatTargets.size() > 0) {
                        chatTargets.clear();
                    }
                    if (BaseActivity.isNetworkAvailable(getActivity())) {
                        new ChatCheckTask().execute();
                    } else {
                        BaseActivity.showNetworkError(getActivity());
                    }
                }
            }
        });

        // The city and badge icons hand over to their own fragments through
        // OtherProfile.showFragment.
        cityWiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherProfile.showFragment(new OtherProfileCityFragment(), getActivity());
            }
        });

        badgeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherProfile.showFragment(new OtherProfileBadgeFragment(), getActivity());
            }
        });
    }

    /**
     * Mirror of showUnblockDialog: confirming sets blockAction to "block" before ToggleBlockTask
     * reads it.
     */
    private void showBlockDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
        TextView title = new TextView(getActivity());
        title.setPadding(40, 40, 40, 40);
        title.setTypeface(null, Typeface.BOLD);
        title.setText("Are you sure you wish to block this user? Blocking a user prevents him from seeing your profile and your posts.");
        builder.setCustomTitle(title)
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Block User", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockAction = "block";
                        new ToggleBlockTask().execute();
                    }
                }).show();
    }

    /**
     * Blocking request for one page of the member's posts plus the member record, run from
     * PostListTask.doInBackground. page is zero-based here and sent one-based: fetchPosts(0) sends
     * "page" 1 with "page_num" 30. On any failure resultObject stays empty and "{}" is returned,
     * so the caller's getString("result") throws a JSONException that it catches, and the UI only
     * stops its spinners.
     */
    public String fetchPosts(int page) {
        JSONObject memberObject = new JSONObject();
        JSONObject resultObject = new JSONObject();
        try {
            // initialize variables
            SharedPreferences appPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // initialize post parameters
            memberObject.put("method", "get_other_profile");
            // The member key from preferences named after the app_name string is sent as
            // "memberKey" with every request in this class.
            memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));
            memberObject.put("user_id", userId);
            // "get_shared" is sent only with the post request.
            memberObject.put("get_shared", 1);
            memberObject.put("page", page+1);
            memberObject.put("page_num", pageSize);
            // execute query
            String responseText = ApiClient.sendRequest(memberObject);
            // initialize json object
            resultObject = new JSONObject(responseText.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    /**
     * Same shape as fetchPosts with method get_follow_list; FollowerListTask reads "user_list"
     * from the top level of the reply and "memberInfo" for the header.
     */
    public String fetchFollowers(int page) {

        JSONObject memberObject = new JSONObject();
        JSONObject resultObject = new JSONObject();
        try {
            // initialize variables
            SharedPreferences appPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // initialize post parameters
            memberObject.put("method", "get_follow_list");
            memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));
            memberObject.put("user_id", userId);
            memberObject.put("page", page+1);
            memberObject.put("page_num", pageSize);
            // execute query
            String responseText = ApiClient.sendRequest(memberObject);
            // initialize json object
            resultObject = new JSONObject(responseText.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    /**
     * Same shape with method get_following_list, used by FollowingListTask.
     */
    public String fetchFollowing(int page) {

        JSONObject memberObject = new JSONObject();
        JSONObject resultObject = new JSONObject();
        try {
            // initialize variables
            SharedPreferences appPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // initialize post parameters
            memberObject.put("method", "get_following_list");
            memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));

            memberObject.put("user_id", userId);
            memberObject.put("page", page+1);
            memberObject.put("page_num", pageSize);
            // execute query
            String responseText = ApiClient.sendRequest(memberObject);
            // initialize json object
            resultObject = new JSONObject(responseText.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    /**
     * Sends set_block when blockAction is "block" and set_unblock for any other value, so a dialog
     * must set blockAction before ToggleBlockTask runs.
     */
    public String fetchBlockJson() {

        JSONObject memberObject = new JSONObject();
        JSONObject resultObject = new JSONObject();

        try {
            // initialize variables
            SharedPreferences appPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // initialize post parameters
            memberObject.put("method", blockAction.equals("block") ? "set_block" : "set_unblock");
            memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));
            memberObject.put("user_id", userId);

            // execute query
            String responseText = ApiClient.sendRequest(memberObject);
            // initialize json object
            resultObject = new JSONObject(responseText.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    /**
     * Runs fetchBlockJson off the main thread. On "OK" it updates memberInfo and swaps the block
     * icons; any other result shows the server's message, and parse failures are caught with the
     * UI left unchanged.
     */
    class ToggleBlockTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return fetchBlockJson();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);

                // if string result is OK
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    // The header listeners read the block state from memberInfo, so they see the
                    // new block state without rebinding.
                    if(blockAction.equals("block")) {
                        memberInfo.setIsBlock(1);
                        yesBlockIcon.setVisibility(View.VISIBLE);
                        noBlockIcon.setVisibility(View.GONE);
                    }
                    else{
                        memberInfo.setIsBlock(0);
                        yesBlockIcon.setVisibility(View.GONE);
                        noBlockIcon.setVisibility(View.VISIBLE);
                    }
                    MyApp.httpCache.evictAll();
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception exc) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Follows or unfollows depending on followState when the task runs: "follow" sends set_follow,
     * anything else set_unfollow. The request also carries page and page_num from the paging
     * fields.
     */
    public String fetchFollowToggleJson() {

        JSONObject memberObject = new JSONObject();
        JSONObject resultObject = new JSONObject();

        try {
            // initialize variables
            SharedPreferences appPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // initialize post parameters
            memberObject.put("method", followState.equals("follow") ? "set_follow" : "set_unfollow");
            memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));
            memberObject.put("user_id", userId);
            memberObject.put("page", pageIndex+1);
            memberObject.put("page_num", pageSize);
            // execute query
            String responseText = ApiClient.sendRequest(memberObject);
            // initialize json object
            resultObject = new JSONObject(responseText.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    /**
     * Asks get_banned_chat about memberInfo.getUserId(), so memberInfo must be loaded;
     * ChatCheckTask treats "OK" as chat allowed and "ERR" as refused.
     */
    public String fetchChatStateJson() {

        JSONObject memberObject = new JSONObject();
        JSONObject resultObject = new JSONObject();

        try {
            // initialize variables
            SharedPreferences appPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            // initialize post parameters
            memberObject.put("method", "get_banned_chat");
            memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));
            memberObject.put("user_id", memberInfo.getUserId());
            // execute query
            String responseText = ApiClient.sendRequest(memberObject);
            // initialize json object
            resultObject = new JSONObject(responseText.trim());
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject.toString();
    }

    /**
     * Same pattern as showPosts for the follower adapter, which is built over followerList once
     * and set again on later calls.
     */
    public void showFollowers() {
        try {
            if (followerAdapter == null) {
                followerAdapter = new FollowersAdapter(getActivity(), followerList);
                listView.setAdapter(followerAdapter);
            } else {
                listView.setAdapter(followerAdapter);
                followerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of showFollowers for followingList and its adapter.
     */
    public void showFollowing() {
        try {
            if (followingAdapter == null) {
                // initialize variables
                followingAdapter = new FollowingAdapter(getActivity(), followingList);
                listView.setAdapter(followingAdapter);
            } else {
                listView.setAdapter(followingAdapter);
                followingAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pull-to-refresh reloads the current tab from page 0: resetList, clear that tab's rows, then
     * start its task with the spinner on. When offline, the spinner is turned off at once and the
     * network error is shown, leaving the cleared list empty.
     */
    @Override
    public void onRefresh() {
        // initialize list
        resetList();
        if (OtherProfile.pageIndex == 0) {
            if (postList.size() > 0) {
                postList.clear();
            }
            if (BaseActivity.isNetworkAvailable(getActivity())) {
                swipeRefresh.setRefreshing(true);
                new PostListTask().execute(0);
            } else {
                swipeRefresh.setRefreshing(false);
                BaseActivity.showNetworkError(getActivity());
            }
        } else if (OtherProfile.pageIndex == 1) {
            if (followerList.size() > 0) {
                followerList.clear();
            }
            if (BaseActivity.isNetworkAvailable(getActivity())) {
                swipeRefresh.setRefreshing(true);
                new FollowerListTask().execute(0);
            } else {
                swipeRefresh.setRefreshing(false);
                BaseActivity.showNetworkError(getActivity());
            }
        } else if (OtherProfile.pageIndex == 2) {
            if (followingList.size() > 0) {
                followingList.clear();
            }
            if (BaseActivity.isNetworkAvailable(getActivity())) {
                swipeRefresh.setRefreshing(true);
                new FollowingListTask().execute(0);
            } else {
                swipeRefresh.setRefreshing(false);
                BaseActivity.showNetworkError(getActivity());
            }
        }
    }

    /**
     * Loads one page of posts together with the member record. onPostExecute first closes every
     * loading indicator; then on "OK" it parses the member, appends the posts and binds the header
     * for the first page, and for other results it shows the server message.
     */
    class PostListTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchPosts(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressWheel.setVisibility(View.GONE);
            // progressDialog was opened by FollowStateTask, which chains this task, so it is
            // closed here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            noMoreLayout.setVisibility(View.VISIBLE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);
                // check result
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    // initialize json object
                    JSONObject memberJson = resultObject.getJSONObject("memberInfo");

                    // "is_private" is read as a string, and only "1" counts as private.
                    if (memberJson.getString("is_private").equals("1")) {
                        isPrivate = true;
                    } else {
                        isPrivate = false;
                    }

                    titleText.setText("");
                    memberInfo = new UserProfile(memberJson);
                    // Posts arrive nested inside memberInfo as "post_list", unlike the follower
                    // tabs' top-level "user_list".
                    JSONArray postArray = memberJson.getJSONArray("post_list");

                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject jsonObj = new JSONObject(postArray.get(i).toString());
                        Post post = new Post(jsonObj);
                        postList.add(post);
                    }

                    // initialize preferences
                    SharedPreferences appPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    // When the viewed member is the signed-in user (same id as userIdPref), the
                    // blocked check is skipped; otherwise both branches page and bind identically.
                    if (memberInfo.getUserId().equals(appPreferences.getString(PrefKeys.userIdPref, ""))) {

                        // A full page means more may follow: with pageSize 30, 30 posts set
                        // hasMorePages and 12 clear it.
                        if (postArray.length() < pageSize) {
                            hasMorePages = false;
                        } else {
                            hasMorePages = true;
                        }
                        // Only this class's page counter gates rebinding, so the header is bound
                        // on page 0 and left alone when later pages are appended.
                        if (OtherProfileFragment.pageIndex == 0) {
                            bindProfile(memberInfo, postList.size());
                        }

                        // postAdapter is created by showPosts, which bindProfile calls while the
                        // posts tab is current; onPostExecute already runs on the UI thread, so
                        // this Runnable runs immediately.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // When this member has blocked the viewer, only the username goes into the
                        // title and a notice dialog appears; the header is not bound and the
                        // paging state is left as it was.
                        if (memberInfo.getBlocked().equals("1")) {


                            titleText.setText(memberInfo.getUserName());

                            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light));
                            alert.setMessage(memberInfo.getUserName() + " has temporarily blocked you from contacting him or viewing his profile");
                            alert.setPositiveButton("Done",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();

                        } else {

                            if (postArray.length() < pageSize) {
                                hasMorePages = false;
                            } else {
                                hasMorePages = true;
                            }
                            if (OtherProfileFragment.pageIndex == 0) {
                                bindProfile(memberInfo, postList.size());
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    postAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                } else {
                    // A result that is neither "OK" nor "ERR" also calls MyApp.httpCache.evictAll()
                    // before the server message is shown.
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (IOException e) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressWheel.setVisibility(View.VISIBLE);

            // The wheel is shown and then hidden again for load-more requests, because onScroll
            // sets isRefreshing before them.
            if (isRefreshing) {
                progressWheel.setVisibility(View.GONE);
            } else {
                progressWheel.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Loads one page of followers. Rows are parsed, and hasMorePages updated, only when memberInfo
     * reports a follower count above zero; with a count of 0 the list stays empty and hasMorePages
     * keeps its previous value, which is false after resetList.
     */
    class FollowerListTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchFollowers(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Unlike PostListTask, this does not touch progressDialog, since FollowStateTask is
            // not involved on this tab.
            progressWheel.setVisibility(View.GONE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);
                // check result
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    // initialize json object
                    JSONObject memberJson = resultObject.getJSONObject("memberInfo");
                    memberInfo = new UserProfile(memberJson);

                    if (memberJson.getString("is_private").equals("1")) {
                        isPrivate = true;
                    } else {
                        isPrivate = false;
                    }
                    if (memberInfo.getFollowCount() > 0) {
                        JSONArray jsonArray = resultObject.getJSONArray("user_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = new JSONObject(jsonArray.get(i).toString());
                            UserSummary summary = new UserSummary(jsonObj);
                            followerList.add(summary);
                        }
                        // check record size
                        if (jsonArray.length() < pageSize) {
                            hasMorePages = false;
                        } else {
                            hasMorePages = true;
                        }
                    }

                    // The header is bound with the number of follower rows, so an empty follower
                    // list puts the header in addViewLayout with the list hidden.
                    if (OtherProfileFragment.pageIndex == 0) {
                        bindProfile(memberInfo, followerList.size());
                    }

                    // followerAdapter comes from showFollowers, which bindProfile calls while the
                    // followers tab is current.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followerAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                } else {
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (IOException e) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressWheel.setVisibility(View.VISIBLE);

            if (isRefreshing) {
                progressWheel.setVisibility(View.GONE);
            } else {
                progressWheel.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Following-tab counterpart of FollowerListTask: rows come from "user_list" as
     * FollowableUserSummary, and only when getFollowingCount() is above zero.
     */
    class FollowingListTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return fetchFollowing(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressWheel.setVisibility(View.GONE);
            noMoreLayout.setVisibility(View.VISIBLE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);
                // check result
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    // initialize json object
                    JSONObject memberJson = resultObject.getJSONObject("memberInfo");
                    memberInfo = new UserProfile(memberJson);

                    if (memberJson.getString("is_private").equals("1")) {
                        isPrivate = true;
                    } else {
                        isPrivate = false;
                    }
                    if (memberInfo.getFollowingCount() > 0) {
                        JSONArray jsonArray = resultObject.getJSONArray("user_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = new JSONObject(jsonArray.get(i).toString());
                            FollowableUserSummary summary = new FollowableUserSummary(jsonObj);
                            followingList.add(summary);
                        }
                        // check record size
                        if (jsonArray.length() < pageSize) {
                            hasMorePages = false;
                        } else {
                            hasMorePages = true;
                        }
                    }
                    if (OtherProfileFragment.pageIndex == 0) {
                        bindProfile(memberInfo, followingList.size());
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            followingAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressWheel.setVisibility(View.VISIBLE);

            if (isRefreshing) {
                progressWheel.setVisibility(View.GONE);
            } else {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Sends a follow or unfollow and applies the outcome locally instead of reloading the profile.
     */
    class ToggleFollowTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return fetchFollowToggleJson();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);
                // if string result is OK
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    // A "requested" key in the reply means the follow is pending: the label reads
                    // REQUESTED and followState is left unchanged, so another tap sends the same
                    // request again.
                    if (resultObject.has("requested")) {
                        followText.setText("REQUESTED");
                    } else {
                        // Flips followState and moves the follower count by one; from 41 it
                        // becomes 42 on follow or 40 on unfollow. The new count is shown as a
                        // plain integer, not through formatCount.
                        if (followState.equals("follow")) {
                            followState = "following";
                            followText.setText(getResources().getString(R.string.text_following));
                            memberInfo.getFollowCount();
                            memberInfo.setFollowCount(memberInfo.getFollowCount() + 1);
                            followerCountText.setText(Integer.toString(memberInfo.getFollowCount()));
                        } else {
                            followState = "follow";
                            followText.setText(getResources().getString(R.string.text_follow));
                            memberInfo.setFollowCount(memberInfo.getFollowCount() - 1);
                            followerCountText.setText(Integer.toString(memberInfo.getFollowCount()));

                        }
                    }
                    MyApp.httpCache.evictAll();

                    // The button color follows the label just set: blue for the following label,
                    // gray for the follow label and for REQUESTED.
                    if (followText.getText().equals(getResources().getString(R.string.text_following))) {
                        followBackLayout.setBackgroundResource(R.color.myblue);
                    } else {
                        followBackLayout.setBackgroundResource(R.color.gray_back);
                    }
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception exc) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sets up everything that needs the inflated layout and then starts the first load for the
     * current tab. The posts tab begins with FollowStateTask, which learns whether the viewer
     * follows the member and then chains PostListTask; the follower and following tabs start their
     * list task directly. The intent must carry extras, and getView() is available because
     * onCreateView has already run.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userId = getActivity().getIntent().getExtras().getString("user_id");
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        chatProgressDialog = new ProgressDialog(getActivity());
        chatProgressDialog.setMessage("Check Chat State..");
        chatProgressDialog.setCanceledOnTouchOutside(false);
        chatProgressDialog.setCancelable(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        listView = (ListView) getView().findViewById(R.id.listView_myprofile);
        noMoreLayout = (RelativeLayout) getView().findViewById(R.id.lay_nomore);
        addViewLayout = (RelativeLayout) getView().findViewById(R.id.lay_addview);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        privacyLayout = (LinearLayout) getView().findViewById(R.id.lay_privacy);

        swipeRefresh.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        noMoreLayout.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.GONE);
        // Must come after listView and addViewLayout are found; headerView is still null here, so
        // only the paging state and the container are reset.
        resetList();

        // The header is inflated once with no parent. titleText and progressWheel are found now
        // because the tasks' onPreExecute and onPostExecute use them before bindProfile has run.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.otherprofile_new_header, null);
        titleText = (TextView) headerView.findViewById(R.id.text_title);
        progressWheel = (ProgressWheel) headerView.findViewById(R.id.progress);
        ImageView blockIcon = (ImageView) headerView.findViewById(R.id.image_block);

        // execute task
        if (OtherProfile.pageIndex == 0) {
            new FollowStateTask().execute(userId);
        } else if (OtherProfile.pageIndex == 1) {
            new FollowerListTask().execute(0);
        } else if (OtherProfile.pageIndex == 2) {
            new FollowingListTask().execute(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_otherprofile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drives paging. When more pages exist and the list has grown past lastScrollTop, it advances
     * pageIndex and closes the latch; once the end is on screen, it requests that page for the
     * current tab and reopens the latch. Trace with 30 posts plus the header: totalItemCount 31 >
     * 0 sets pageIndex 1 and lastScrollTop 31; with firstVisibleItem 21 and 10 visible, 31 − 10 ≤
     * 21 + 0, so index 1 is requested and sent as page 2.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!hasMorePages) {
        } else {
            if ((canLoadMore) && (totalItemCount > lastScrollTop)) {
                canLoadMore = false;
                lastScrollTop = totalItemCount;
                pageIndex++;
            }

            // load the next page once the end of the list comes into view
            if ((!canLoadMore) && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + scrollThreshold))) {
                // execute task
                if (pageIndex != 0) {
                    // Marks the request as a load-more so the task's onPreExecute keeps the
                    // header's progress wheel hidden.
                    isRefreshing = true;
                    if (OtherProfile.pageIndex == 0) {
                        new PostListTask().execute(pageIndex);
                    } else if (OtherProfile.pageIndex == 1) {
                        new FollowerListTask().execute(pageIndex);
                    } else if (OtherProfile.pageIndex == 2) {
                        new FollowingListTask().execute(pageIndex);
                    }

                }
                // Reopened before the response arrives; the next request still waits until
                // totalItemCount grows past lastScrollTop, so the same page is not requested twice
                // while scrolling.
                canLoadMore = true;
            }
        }
    }

    /**
     * Scroll state changes are not used; all paging runs in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks the server whether the viewer may chat with this member while chatProgressDialog blocks
     * the screen: "OK" opens ChatPerform, "ERR" shows the restriction dialog, and anything else
     * clears MyApp.httpCache and shows the server's message.
     */
    class ChatCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return fetchChatStateJson();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (chatProgressDialog.isShowing()) {
                chatProgressDialog.dismiss();
            }
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);
                // if string result is OK
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    openChat();
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    showChatDeniedDialog();
                } else {
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (IOException e) {

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            chatProgressDialog.show();
        }
    }

    /**
     * Explains a refused chat using the member's username; the OK button only closes the dialog.
     */
    public void showChatDeniedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Alert!");
        alertDialog.setMessage(memberInfo.getUserName() + " doesn't follow you and has restricted chat settings, So you can't chat with " + memberInfo.getUserName() + ".");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Image options for the post grid. Images are cached in memory and on disk, reset before each
     * load, scaled exactly to the view and decoded as RGB_565 (2 bytes per pixel against 4 for
     * ARGB_8888). EXIF data is taken into account, and the fade-in lasts 0 ms, so images appear
     * without animation. 0 is passed for both the empty-URI and the failure image.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions buildDisplayOptions() {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(0);
        optionsBuilder.showImageOnFail(0);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0));
        return optionsBuilder.build();
    }

    /**
     * Starts ChatPerform with the member's name, id and the whole memberInfo; passing memberInfo
     * as an extra requires UserProfile to be a type putExtra accepts, such as Serializable or
     * Parcelable.
     */
    public void openChat() {
        Intent intent = new Intent(getActivity(), ChatPerform.class);
        intent.putExtra("target_name", memberInfo.getUserName());
        intent.putExtra("target_id", memberInfo.getUserId());
        intent.putExtra("type", "Profile");
        intent.putExtra("profile", memberInfo);
        startActivity(intent);
    }

    /**
     * First step of the posts tab: asks get_following_follow about the member given in params[0],
     * records whether the viewer follows them, then starts PostListTask for the same page.
     * bindProfile uses that flag to decide whether a private profile's content is shown.
     */
    class FollowStateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            JSONObject memberObject = new JSONObject();
            JSONObject resultObject = new JSONObject();
            try {
                // initialize variables
                SharedPreferences appPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                // initialize post parameters
                memberObject.put("method", "get_following_follow");
                memberObject.put("memberKey", appPreferences.getString(PrefKeys.memberKeyPref, ""));
                memberObject.put("target_user_id", params[0]);
                memberObject.put("page", pageIndex+1);
                memberObject.put("page_num", pageSize);
                // execute query
                String responseText = ApiClient.sendRequest(memberObject);
                // initialize json object
                resultObject = new JSONObject(responseText.trim());
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Records whether PostListTask took over progressDialog; if it did not, the dialog is
            // closed at the end so a failed or refused check does not leave the screen blocked.
            boolean postsStarted = false;
            try {
                // initialize json object
                JSONObject resultObject = new JSONObject(result);
                // if string result is OK
                if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                    // load data
                    OtherProfile.disabledFlag = new JSONObject(resultObject.getString("memberInfo")).getInt("is_follow") == 1 ? true : false;
                    // An "is_follow" of 1 sets OtherProfile.disabledFlag and any other number
                    // clears it; the flag is set before PostListTask starts, so its bindProfile
                    // call sees the new value.
                    new PostListTask().execute(pageIndex);
                    postsStarted = true;
                } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(),resultObject.getString("message"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
            if (!postsStarted && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

}
