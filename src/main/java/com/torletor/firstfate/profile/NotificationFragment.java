/*
 * Drives a notifications screen: a list of notifications under a header that holds the profile,
 * feature shortcuts, onboarding tooltips, a chat badge and an unread badge. At creation the header
 * is inflated and wired, a broadcast receiver is registered, and a background task fetches
 * notification records from the server. Each record becomes a list item with a display sentence,
 * and unread records are counted into the badge. Each successful load then starts a request for
 * score data, which is saved to shared preferences and read later by the earnings dialog.
 * Broadcasts append items and raise the count; the clear control, pull-to-refresh and back
 * navigation delete the list, reload it or switch pager pages. The item list, the unread counter
 * and the badges are shared by the receiver, the tasks' main-thread callbacks and several click
 * handlers.
 */
package com.torletor.firstfate.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldetia.onboarding.ToolTipRelativeLayout;
import com.soldetia.onboarding.TourTracker;
import com.soldetia.onboarding.ToolTip;
import com.soldetia.onboarding.TourSequence;
import com.soldetia.onboarding.TourStep;
import com.ar.lorlefen.viewpagercards.LoopMainActivity;
import com.pkmmte.view.CircularImageView;
import com.torletor.firstfate.EventActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.Lookie.LookieStartActivity;
import com.torletor.firstfate.MyFcmListenerService;
import com.torletor.firstfate.OnboardingSlides;
import com.torletor.firstfate.R;
import com.torletor.firstfate.TrendingAndLeaderActivity;
import com.torletor.firstfate.MapMyJourneyStartActivity;
import com.torletor.firstfate.luckywheel.WheelMainActivity;
import com.torletor.firstfate.talent.TalentWelcomeActivity;
import com.vanniktech.emoji.EmojiTextView;

import adapter.NotificationAdapter;
import untils.ApiClient;
import app.http.ResponseData;
import model.PostData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * The host activity calls onBack through the back-press listener registered in onAttach, and the
 * swipe container calls onRefresh when the user pulls down.
 */
public class NotificationFragment extends Fragment implements FragmentChangeActivity.BackPressListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated in onActivityCreated and added as the list's header. Every widget bound in
     * bindViews and every tooltip target is looked up inside it, so bindViews must run after it is
     * set.
     */
    View headerView;
    ListView notificationList;
    NotificationAdapter adapter;
    /**
     * Backing list for every adapter that setupAdapter creates. The load task and the receiver
     * append to it; a successful delete and onRefresh clear it. Each change except the refresh
     * clear is followed by notifyDataSetChanged, and onRefresh installs a new adapter instead.
     */
    ArrayList<PostData> notifications = new ArrayList<>();
    /**
     * Running unread total shown on the notify badge. It goes up once per unread loaded record and
     * once per counted broadcast. The clear control resets it to 0, and so does onRefresh when the
     * list is not empty. It is public, so code outside this class can read or change it before
     * calling updateBadge.
     */
    public int unreadCount = 0;
    /**
     * Shown by openLookie and by DeleteNotificationsTask and dismissed in their callbacks. It is
     * configured in onActivityCreated so that neither touch nor the back key can close it while a
     * request is running.
     */
    ProgressDialog progressDialog;
    ProgressWheel progressWheel;
    CircularImageView profileImage;
    TextView usernameText,countryText,earningText;
    RelativeLayout chatBadgeLayout,notifyBadgeLayout;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Created in initBadges. The receiver, the clear handler, updateBadge and the load task all
     * use them, so initBadges must have run before any of those can fire.
     */
    com.readystatesoftware.viewbadger.BadgeView chatBadge,notifyBadge;
    RelativeLayout clearLayout;
    /**
     * Created with the fragment so that initBadges registers, and onDestroy unregisters, the same
     * instance.
     */
    NotificationReceiver receiver = new NotificationReceiver();
    LinearLayout chatLayout,journeyLayout,eventsLayout,promotionsLayout;
    LinearLayout lookieLayout,reboundLayout,talentLayout,clubLayout;
    LinearLayout arLayout,luckyWheelLayout;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout videoBody;
    VideoView profileVideo;
    ProgressWheel videoProgress;
    ImageButton videoButton;
    ImageView videoBg;
    /**
     * False until the first pull-to-refresh, after which nothing sets it back.
     * LoadNotificationsTask.onPreExecute reads it to decide whether the centre progress wheel
     * appears.
     */
    Boolean reloading = false;
    /**
     * Sequence of queued tooltips built in bindViews around the tracker keyed "notify1". The
     * events, journey and lookie steps are added to it.
     */
    private TourSequence mTourManager;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    /**
     * Holds the trends step shown directly by setupTrendsTour, so that setupLookieTour can reach
     * its tracker afterwards.
     */
    private TourStep mTutorialTop;

    /**
     * Shows the trends tooltip on the rebound shortcut at once, with its own tracker instead of
     * the shared sequence, and keeps the step in mTutorialTop. bindViews calls it first because
     * setupLookieTour reads that field.
     */
    private void setupTrendsTour() {
        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(), "Trends and Leaderboard - See Latest Stats");
        // This is the only tooltip in the class given an explicit duration; the others keep
        // whatever the tooltip factory sets.
        toolTip.withDuration(15000);

        // A separate tracker instance under its own key, launched before the step that uses it is
        // created.
        TourTracker tourTracker = new TourTracker(getActivity(),"notfiy2");
        tourTracker.launch();

        View iconForRebound = headerView.findViewById(R.id.lay_rebound);
        mTutorialTop = mToolTipFrameLayout.createStep(toolTip, iconForRebound, tourTracker);
        mToolTipFrameLayout.showStep(mTutorialTop);
    }

    /**
     * Queues the events tooltip on mTourManager instead of showing it, so it appears only through
     * the sequence and its "notify1" tracker, in the order steps were added.
     */
    private void setupEventsTour() {
        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(), "Events: Create & See Events");

        View iconForEvents = headerView.findViewById(R.id.lay_lets_go_out);
        TourStep tutorial = mToolTipFrameLayout.createStep(toolTip, iconForEvents);
        mTourManager.addStep(tutorial);
    }

    /**
     * Queues the lookie tooltip on the sequence and then marks the tracker of the directly shown
     * trends step as dismissed and done.
     */
    private void setupLookieTour() {
        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(), "Share Images, Videos and Audios of your nearest spot");

        View iconForEvents = headerView.findViewById(R.id.image_message);
        TourStep tutorial = mToolTipFrameLayout.createStep(toolTip, headerView.findViewById(R.id.lay_lookie));
        mTourManager.addStep(tutorial);
        // The local is reused to point at the trends step. It is null only if setupTrendsTour has
        // not run, in which case the tracker update is skipped.
        tutorial = mTutorialTop;
        if(tutorial!=null){
            final TourTracker tracker = tutorial.getTracker();
            tracker.setDismissed(true);
            tracker.setDone(true);
        }
    }

    /**
     * Queues the journey tooltip last but one. With the order used in bindViews, the sequence
     * holds events, journey and lookie.
     */
    private void setupJourneyTour() {
        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(), "Recommend Hangout Places via MapMyJourney");

        View iconForJourney = headerView.findViewById(R.id.lay_Map_My_Journey);
        TourStep tutorial = mToolTipFrameLayout.createStep(toolTip, iconForJourney);
        mTourManager.addStep(tutorial);
    }

    /**
     * Shows the AR tooltip at once with its own tracker, keyed "notify3". Unlike the other
     * trackers, this one is configured for repeated showing.
     */
    private void setupArTour() {
        TourTracker tourTracker = new TourTracker(getActivity(),"notify3");
        // All tracker settings are applied before launch(), which the step then uses through
        // createStep.
        tourTracker.setStartAfter(1);
        tourTracker.setMaxShows(3);
        tourTracker.setRepeat(true);
        tourTracker.launch();

        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(), "Map and Discover your Life via AR");

        View iconForAr = headerView.findViewById(R.id.lay_ar);
        TourStep tutorial = mToolTipFrameLayout.createStep(toolTip, iconForAr, tourTracker);
        mToolTipFrameLayout.showStep(tutorial);
    }

    /**
     * Builds a new adapter over the shared notifications list and hands it this fragment. Any
     * exception is swallowed, so a failure leaves the previous adapter, or none, on the list. It
     * runs after the first load is started and again on every refresh.
     */
    private void  setupAdapter(){
        try{
            adapter = new NotificationAdapter(getActivity(), notifications, this);
            notificationList.setAdapter(adapter);
        }catch (Exception e){}

    }

    /**
     * Sets the screen up in a fixed order. The header is added before any adapter is set, which
     * older ListView versions require. The image loader and progress dialog exist before
     * bindViews, which uses the loader for the profile photo and wires openLookie, which uses the
     * dialog. The load task's onPostExecute runs on the main thread only after this method
     * returns, so the adapter installed at the end is already in place when results arrive.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        notificationList = (ListView)getView().findViewById(R.id.listivew_noty);
        // Inflated without a parent and attached as a list header, so it scrolls with the items
        // and takes list position 0. Item positions reported by the list are therefore one higher
        // than indexes in notifications.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.noty_header_new, null);
        notificationList.addHeaderView(headerView);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        progressWheel = (ProgressWheel)getView().findViewById(R.id.progress);
        // The shared loader instance; it must be set before bindViews displays the stored profile
        // photo.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        bindViews();
        // When offline only the error is shown. The list stays empty until a pull-to-refresh finds
        // a connection.
        if(BaseActivity.isNetworkAvailable(getActivity()))new LoadNotificationsTask().execute(0);
        else BaseActivity.showNetworkError(getActivity());

        setupAdapter();
    }

    public class NotificationReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread for broadcasts with the fragment's action while the receiver is
         * registered. The count goes up first and is taken back for chat and unknown types, so
         * each other listed type adds one unread and appends its NOTY item. The badge text changes
         * only when that type's flag extra is "1". Example: with unreadCount 2, type "3" with
         * FOLLOW "1" makes it 3 and shows "3"; type "13" then makes it 4 but leaves the badge at
         * "3".
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored without touching the count or the list.
            if(intent.getAction().equals("com.torletor.firstfate.fragment.NotificationFragment")){

                // A missing TYPE becomes an empty string, which falls to the default case and
                // changes nothing.
                String type=intent.getExtras().getString("TYPE","");
                // Incremented before the switch so the badge set in the matching case already
                // shows the new total.
                unreadCount++;
                switch(type){
                    case "1":
                        // chat message: only the chat badge changes, nothing is added to the list
                        if(intent.getExtras().getString("INCREASE","").equals("1")){
                            chatBadge.setText(Integer.toString(MyFcmListenerService.chatCount));
                            chatBadge.show();
                        }
                        // Takes back the increment made above: chat totals live in
                        // MyFcmListenerService.chatCount, not in unreadCount.
                        unreadCount--;
                        return;
                    case "2":
                        // Example: unreadCount 4 becomes 5 on entry. With RATE "1" the badge shows
                        // "5"; without it the count is still 5 and the item is still appended, but
                        // the badge keeps its old text until a later update.
                        if(intent.getExtras().getString("RATE","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "3":
                        if(intent.getExtras().getString("FOLLOW","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "4":
                        if(intent.getExtras().getString("COMMENT","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "5":
                        if(intent.getExtras().getString("TAG","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "6":
                        if(intent.getExtras().getString("ADMIN","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "10":
                        if(intent.getExtras().getString("EVENT_INVITE","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    // These two types are counted and appended but never change the badge text.
                    case "13":
                    case "14":
                        break;
                    case "15":
                        if(intent.getExtras().getString("LOOKIE_LIKED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "16":
                        if(intent.getExtras().getString("LOOKIE_COMMENTED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "17":
                        if(intent.getExtras().getString("STORY_LIKED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "18":
                        if(intent.getExtras().getString("STORY_RECOMMENDED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "25":
                        if(intent.getExtras().getString("LUCKYWHEEL_INVITE","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "26":
                        if(intent.getExtras().getString("LUCKYWHEEL_WIN","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "30":
                        if(intent.getExtras().getString("AR","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "32":
                        if(intent.getExtras().getString("DRAW","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "35":
                        if(intent.getExtras().getString("ENDORSE","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "36":
                        if(intent.getExtras().getString("TALENTITEM_COMMENTED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "37":
                        if(intent.getExtras().getString("TALENTITEM_LIKED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "38":
                        if(intent.getExtras().getString("PORTFOLIO_LIKED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "39":
                        if(intent.getExtras().getString("TALENTITEM_TAGGED","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    case "40":
                        if(intent.getExtras().getString("TESTIMONIAL","").equals("1")){
                            notifyBadge.setText(Integer.toString(unreadCount));
                            notifyBadge.show();
                        }
                        break;
                    // Any other type, including an empty one, takes back the increment and returns
                    // without appending.
                    default:
                        unreadCount--;
                        return;
                }
                // The NOTY extra must deserialize to a PostData. It is appended at the end of the
                // list, after the items already loaded.
                PostData noty = (PostData)intent.getExtras().getSerializable("NOTY");
                notifications.add(noty);
                // Uses the adapter installed by setupAdapter at the end of onActivityCreated; the
                // receiver cannot deliver before that method returns.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The host must be a FragmentChangeActivity, because the cast would fail for any other
     * activity. The fragment registers itself so that back presses reach onBack.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((FragmentChangeActivity)activity).setBackListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lay_noty_fragment, container, false);

        return rootView;
    }

    /**
     * Unregisters the receiver that initBadges registered. Registration therefore lasts from
     * onActivityCreated until this point, so broadcasts received while the fragment is paused
     * still update the list and the count.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers the receiver with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach
     * it. It then creates both badges and the clear handler. The badges are created after
     * registration, which is fine because no broadcast can be delivered before this main-thread
     * call returns. clearLayout and the two badge layouts must already be bound, which bindViews
     * does before calling here.
     */
    public void initBadges(){
        IntentFilter filter = new IntentFilter("com.torletor.firstfate.fragment.NotificationFragment");
        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        chatBadge = new com.readystatesoftware.viewbadger.BadgeView(getActivity(),chatBadgeLayout);
        chatBadge.setBadgePosition(com.readystatesoftware.viewbadger.BadgeView.POSITION_CENTER);
        chatBadge.setTextColor(Color.WHITE);
        chatBadge.setBadgeBackgroundColor((0xff026acb));
        // The chat badge starts from the static chat count; zero or a negative value hides it.
        if(MyFcmListenerService.chatCount>0){
            chatBadge.setText(Integer.toString(MyFcmListenerService.chatCount));
            chatBadge.show();
        }else{
            chatBadge.hide();
        }

        // The notify badge is left in its default state here; the load task or updateBadge decides
        // whether it is shown.
        notifyBadge = new com.readystatesoftware.viewbadger.BadgeView(getActivity(),notifyBadgeLayout);
        notifyBadge.setBadgePosition(com.readystatesoftware.viewbadger.BadgeView.POSITION_CENTER);
        notifyBadge.setTextColor(Color.WHITE);
        notifyBadge.setBadgeBackgroundColor((0xff026acb));

        // Clears optimistically: the count and badge reset at once, but the list items go only
        // when the server answers OK. If the delete fails, the items stay while the count is
        // already 0.
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadCount=0;
                notifyBadge.hide();
                adapter.notifyDataSetChanged();
                new DeleteNotificationsTask().execute();
            }
        });

    }

    /**
     * Re-syncs the notify badge with unreadCount: a positive value shows its number, and zero or
     * less hides the badge.
     */
    public void updateBadge(){
        if(unreadCount>0){
            notifyBadge.setText(Integer.toString(unreadCount));
            notifyBadge.show();
        }else{
            notifyBadge.hide();
        }
    }

    /**
     * Binds header widgets and wires the earnings dialog, the tours, the profile photo or video,
     * the badges and the shortcut handlers, in that order. Every lookup uses headerView, not the
     * fragment's own view. The tour setup order matters because setupLookieTour needs mTutorialTop
     * from setupTrendsTour, and initBadges needs clearLayout and the badge layouts bound above.
     */
    public void bindViews(){
        profileImage = (CircularImageView)headerView.findViewById(R.id.profile_img);
        usernameText = (TextView)headerView.findViewById(R.id.text_username);
        countryText = (TextView)headerView.findViewById(R.id.text_country);
        earningText = (TextView)headerView.findViewById(R.id.earning);
        reboundLayout = (LinearLayout)headerView.findViewById(R.id.lay_rebound);
        clearLayout = (RelativeLayout)headerView.findViewById(R.id.lay_clear);
        videoBody = (RelativeLayout)headerView.findViewById(R.id.lay_body_videoview);
        profileVideo = (VideoView)headerView.findViewById(R.id.videoview_profile);
        videoProgress = (ProgressWheel)headerView.findViewById(R.id.progress_video);
        videoButton = (ImageButton)headerView.findViewById(R.id.lay_user_video_btn);
        videoBg = (ImageView)headerView.findViewById(R.id.image_video_back);
        chatBadgeLayout = (RelativeLayout)headerView.findViewById(R.id.lay_chat_badge);
        notifyBadgeLayout = (RelativeLayout)headerView.findViewById(R.id.lay_notify_badge);
        chatLayout = (LinearLayout)headerView.findViewById(R.id.lay_notify_chat);
        talentLayout = (LinearLayout)headerView.findViewById(R.id.lay_talent);
        clubLayout = (LinearLayout)headerView.findViewById(R.id.lay_club);
        arLayout = (LinearLayout)headerView.findViewById(R.id.lay_ar);
        eventsLayout = (LinearLayout)headerView.findViewById(R.id.lay_lets_go_out);
        journeyLayout = (LinearLayout)headerView.findViewById(R.id.lay_Map_My_Journey);
        lookieLayout = (LinearLayout)headerView.findViewById(R.id.lay_lookie);
        promotionsLayout = (LinearLayout)headerView.findViewById(R.id.lay_mypromotions);
        luckyWheelLayout = (LinearLayout)headerView.findViewById(R.id.lay_luckywheel);
        mToolTipFrameLayout = (ToolTipRelativeLayout)headerView.findViewById(R.id.activity_main_tooltipframelayout);

        earningText.setOnClickListener(new View.OnClickListener() {
            // Builds a new dialog on every tap, so its layout and appended text start fresh each
            // time.
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = alertDialogBuilder.create();
                // The content view is set on the created dialog, and the title feature is removed
                // before show(), as window features must be requested before the content is
                // created.
                dialog.setView(getLayoutInflater().inflate(R.layout.earning_dialog, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    // The dialog's views are looked up here rather than right after create(),
                    // because an AlertDialog builds its content only when it is first shown, and
                    // earlier lookups would return null.
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ImageView iconFollows = (ImageView) dialog.findViewById(R.id.followers);
                        TextView textFollows = (TextView) dialog.findViewById(R.id.followtext);
                        ImageView iconRepScore = (ImageView) dialog.findViewById(R.id.repscore);
                        TextView textRepScore = (TextView) dialog.findViewById(R.id.repscoretext);
                        ImageView iconTalent = (ImageView) dialog.findViewById(R.id.talent);
                        TextView textTalent = (TextView) dialog.findViewById(R.id.talenttxt);
                        ImageView iconLookie = (ImageView) dialog.findViewById(R.id.lookie);
                        TextView textLookie = (TextView) dialog.findViewById(R.id.lookietext);
                        Button applyCreator = (Button) dialog.findViewById(R.id.button9);
                        // number of score thresholds the user has reached
                        int count=0;
                        // These scores come from preferences written by EarningsTask. Before the
                        // first successful earnings fetch they read as 0, so all four rows show
                        // the negative icon.
                        SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        // Each comparison is strictly greater, so exactly 10000 followers still
                        // counts as not reached.
                        if(settings.getInt(PrefKeys.followerCountPref,0)>10000){
                            count++;
                            iconFollows.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_positive));
                        }else{
                            iconFollows.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_negative));
                        }
                        if(settings.getInt(PrefKeys.reputationScorePref,0)>50000){
                            count++;
                            iconRepScore.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_positive));
                        }else{
                            iconRepScore.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_negative));
                        }
                        if(settings.getInt(PrefKeys.talentScorePref,0)>10000){
                            count++;
                            iconTalent.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_positive));
                        }else{
                            iconTalent.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_negative));

                        }
                        if(settings.getInt(PrefKeys.lookieScorePref,0)>10000){
                            count++;
                            iconLookie.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_positive));
                        }else{
                            iconLookie.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.card_action_icon_negative));
                        }

                        // The text is appended after the wording from the layout; the layout is
                        // inflated fresh for each dialog, so the sentences do not pile up.
                        textFollows.append(" You have "+settings.getInt(PrefKeys.followerCountPref,0)+" followers.");
                        textRepScore.append(" You have "+settings.getInt(PrefKeys.reputationScorePref,0)+" Lifetime Reputation Score.");
                        textTalent.append(" You have a Talent Score of "+settings.getInt(PrefKeys.talentScorePref,0)+".");
                        textLookie.append(" You have accumulated a Lookie Score of "+settings.getInt(PrefKeys.lookieScorePref,0)+".");
                        // At least three of the four thresholds must be passed. Example: 12000
                        // followers, reputation 40000, talent 15000 and lookie 11000 give count 3,
                        // so the apply button is shown.
                        if(count>=3) applyCreator.setVisibility(View.VISIBLE);
                        else applyCreator.setVisibility(View.GONE);

                        applyCreator.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap sends a separate request; the dialog stays open and the
                                // server's message appears as a snackbar.
                                new ApplyCreatorTask().execute(0);
                            }
                        });



                    }
                });



                dialog.show();
            }
        });

        // The sequence's tracker is created before the setup calls because the events, journey and
        // lookie steps are added to the sequence it drives.
        TourTracker tourTracker = new TourTracker(getActivity(),"notify1");
        tourTracker.launch();

        mTourManager = new TourSequence(tourTracker, mToolTipFrameLayout );
        // The trends step must come before the lookie step so that mTutorialTop is set when
        // setupLookieTour reads it.
        setupTrendsTour();
        setupEventsTour();
        setupArTour();
        setupJourneyTour();
        setupLookieTour();

        // The same preference file, named by the app_name string, is used by every method and task
        // in this class.
        SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        usernameText.setText(settings.getString(PrefKeys.usernamePref,""));
        countryText.setText(settings.getString(PrefKeys.countryPref,""));
        // A stored "1" switches the header to the video player; any other value, or a missing one,
        // shows the photo.
        if(settings.getString(PrefKeys.videoProfilePref,"").equals("1")){
            videoBody.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
            videoButton.setVisibility(View.VISIBLE);
            videoProgress.setVisibility(View.GONE);
            videoButton.setOnClickListener(new View.OnClickListener() {
                // Toggles playback. The video URL is read from preferences at tap time, through
                // the captured settings object, so a URL saved later is used on the next start.
                @Override
                public void onClick(View v) {
                    // The button is hidden first and comes back only through the stop branch or
                    // the error listener, so during loading and playback a tap on videoBg is the
                    // way to stop.
                    videoButton.setVisibility(View.GONE);
                    if (profileVideo.isPlaying()) {
                        profileVideo.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        videoProgress.setVisibility(View.GONE);
                    } else {
                        profileVideo.setVideoURI(Uri.parse(settings.getString(PrefKeys.videoUrlPref,"")));
                        videoProgress.setVisibility(View.VISIBLE);
                        // Preparation runs asynchronously. The progress wheel shown above stays
                        // until onPrepared hides it and starts playback.
                        profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoProgress.setVisibility(View.GONE);
                                profileVideo.requestFocus();
                                profileVideo.start();
                            }
                        });
                        // Restarting on completion makes the video loop until a tap stops it.
                        profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                profileVideo.start();
                                videoProgress.setVisibility(View.GONE);
                            }
                        });
                        profileVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            // Returning true marks the error as handled, so VideoView neither
                            // shows its own error dialog nor calls the completion listener.
                            // Restoring the button lets the user try again.
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {

                                Log.d("video", "setOnErrorListener ");
                                videoProgress.setVisibility(View.GONE);
                                videoButton.setVisibility(View.VISIBLE);
                                return true;
                            }
                        });
                    }
                }
            });
            videoBg.setOnClickListener(new View.OnClickListener() {
                // Same toggle as the play button. It sets no error listener itself, so the player
                // keeps whichever error listener was set last.
                @Override
                public void onClick(View v) {
                    videoButton.setVisibility(View.GONE);
                    if (profileVideo.isPlaying()) {
                        profileVideo.stopPlayback();
                        videoButton.setVisibility(View.VISIBLE);
                        videoProgress.setVisibility(View.GONE);
                    } else {
                        profileVideo.setVideoURI(Uri.parse(settings.getString(PrefKeys.videoUrlPref,"")));
                        videoProgress.setVisibility(View.VISIBLE);
                        profileVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                videoProgress.setVisibility(View.GONE);
                                profileVideo.requestFocus();
                                profileVideo.start();
                            }
                        });
                        profileVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                profileVideo.start();
                                videoProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }else{
            videoBody.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            // An empty or missing photo URL falls back to the bundled default image.
            if (!TextUtils.isEmpty(settings.getString(PrefKeys.profileImagePref, ""))){
                imageLoader.displayImage(settings.getString(PrefKeys.profileImagePref, ""), profileImage);
            }else{
                profileImage.setImageResource(R.drawable.profile_default_photo);
            }
        }

        // Runs only after the badge layouts and clearLayout have been bound above.
        initBadges();

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager page 2 holds the chat screen reached from this shortcut; onBack returns to
                // page 1.
                FragmentChangeActivity.pager.setCurrentItem(2);
            }
        });

        reboundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TrendingAndLeaderActivity.class);
                startActivity(intent);
            }
        });

        eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EventActivity.class);
                startActivity(intent);
            }
        });

        arLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoopMainActivity.class);
                startActivity(intent);
            }
        });

        journeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapMyJourneyStartActivity.class);
                startActivity(intent);
            }
        });
        luckyWheelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WheelMainActivity.class);
                startActivity(intent);
            }
        });
        // The lookie shortcut goes through openLookie, which first fetches background images and
        // then always opens the lookie screen.
        lookieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLookie();
            }
        });
        // The promotions shortcut is hidden and its click handler does nothing.
        promotionsLayout.setVisibility(View.GONE);
        promotionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        talentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TalentWelcomeActivity.class);
                startActivity(intent);
            }
        });

        clubLayout.setOnClickListener(new View.OnClickListener() {
            // Opens a paged help dialog. clubTipIndex selects the tip, and Next and Back move it
            // between 0 and the last tip.
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // The index is a field that outlives each dialog, so it is reset on every open.
                clubTipIndex=0;

                alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Also reset on Close. Dismissing through the apply button leaves the old
                        // value, but the next open resets it anyway.
                        clubTipIndex=0;
                    }
                });

                final AlertDialog dialog = alertDialogBuilder.create();
                dialog.setView(getLayoutInflater().inflate(R.layout.help_club_dialog, null));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    // Views are looked up once the dialog is shown, for the same reason as in the
                    // earnings dialog, and the first tip and icon are set at once.
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Eight tips, the last describing eligibility. Each string is passed
                        // through unescapeJava when displayed, which turns the escape sequences
                        // written into the text into real characters.
                        final String[] clubTips = {"Clubs is a platform on FirstFate to meet group of individuals having mutual interests, sharing their ideas, passion, opinions amongst each other. \\uD83C\\uDF0D\\uD83E\\uDD1D\\uD83E\\uDD2B ", "A person can create or be a part of three kinds of Clubs on FirstFate: Public, Private and Secret.", "Public Clubs are visible and open to all. Anyone can search for them, see its content/posts and instantly join them. \\uD83C\\uDF0D It can be anything starting from, let's say, a Business Group to a Support Group. A person can join unlimited public clubs.", "Private Clubs are permission based Clubs, which work on the rules set by its owner/moderators. \\uD83E\\uDD1D Only Owner can approve your request to join such a club. However, their basic details are visible to the public, except their content which is visible to only club members. A person can join 20 private clubs. ", "Secret clubs, as the name suggests, are confidential and restricted. \\uD83E\\uDD2B They are not visible via public search. To join a secret club, you need to have an invite, sent by the owner. For the public, they don't exist. It can be anything from a High School Friends Club to a High Status Billionaire Club. Again, depends on the Club owner. A person can join maximum 10 secret clubs.", "What can you do in Clubs? Share Images / Videos, Discuss Topics, Add / RSVP Events, Share Articles, Build Network, Chat with Members, Get Leads and lots of other stuff.","It pays off to be a member of the right club depending on your goals, be it business or pleasure.","Currently, Clubs is in Beta and only available for users with reputation score higher than 10000 or those who have over 500 followers. Once you reach that, you can apply for an entry."};
                        // Four icons. Which one goes with each tip index is decided inside the
                        // Next and Back handlers, not by array position.
                        final int[] clubIcons ={R.drawable.club_ic,R.drawable.worldicon,R.drawable.locksmith,R.drawable.secret_club};
                        final ImageView centerIcon= (ImageView) dialog.findViewById(R.id.center_image);

                        final EmojiTextView tipText = (EmojiTextView)dialog.findViewById(R.id.textView);
                        final Button nextButton = (Button)dialog.findViewById(R.id.nextButton);
                        final Button backButton = (Button)dialog.findViewById(R.id.backButton);
                        Button applyButton = (Button)dialog.findViewById(R.id.applyButton);
                        centerIcon.setImageResource(clubIcons[0]);
                        tipText.setText(StringEscapeUtils.unescapeJava(clubTips[clubTipIndex]));

                        applyButton.setOnClickListener(new View.OnClickListener() {
                            // Checks eligibility locally and makes no network request. Either
                            // condition is enough: reputation 8000 with 600 followers gets the
                            // received message, while reputation 10000 with 500 followers does
                            // not, since both checks are strictly greater.
                            @Override
                            public void onClick(View v) {
                                SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                if(settings.getInt(PrefKeys.reputationScorePref,0)>10000 || settings.getInt(PrefKeys.followerCountPref,0)>500){
                                    SnackbarHelper.showMessage(getActivity(),"Your request to access Clubs has been received. We'll be in touch!");
                                }else{
                                    SnackbarHelper.showMessage(getActivity(),"Sorry, you are not eligible for accessing Clubs since your reputation score is less than 10000 or you have less than 500 followers. If you don't want to miss out as a first mover, Invite your friends to follow you.");
                                }
                                dialog.dismiss();
                            }
                        });


                        nextButton.setOnClickListener(new View.OnClickListener() {
                            // Steps forward and picks the icon: index 1 keeps the current icon, 2
                            // gives icon 1, 3 gives icon 2, 4 gives icon 3, 5 and 6 give icon 0.
                            // Reaching 7, the last tip, hides Next without changing the icon, so
                            // the index cannot go past the end.
                            @Override
                            public void onClick(View v) {
                                clubTipIndex++;
                                if(clubTipIndex == clubTips.length-1){
                                    nextButton.setVisibility(View.GONE);
                                }else{
                                    if(clubTipIndex>4)centerIcon.setImageResource(clubIcons[0]);
                                    else if(clubTipIndex>3)centerIcon.setImageResource(clubIcons[3]);
                                    else if(clubTipIndex>2)centerIcon.setImageResource(clubIcons[2]);
                                    else if(clubTipIndex>1)centerIcon.setImageResource(clubIcons[1]);
                                }
                                tipText.setText(StringEscapeUtils.unescapeJava(clubTips[clubTipIndex]));
                                tipText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));

                            }
                        });

                        backButton.setOnClickListener(new View.OnClickListener() {
                            // Steps back, stopping at 0, and always brings Next back. The icon is
                            // recomputed for the new index.
                            @Override
                            public void onClick(View v) {
                                clubTipIndex--;
                                if(clubTipIndex<0) clubTipIndex=0;
                                nextButton.setVisibility(View.VISIBLE);
                                tipText.setText(StringEscapeUtils.unescapeJava(clubTips[clubTipIndex]));
                                // clubTips.length-3 is 5, so 6 and 7 give icon 0, 5 gives icon 0,
                                // 4 gives icon 3, 3 gives icon 2, 2 gives icon 1, and 1 or 0 give
                                // icon 0. For every index from 2 up this matches the Next mapping,
                                // so the icon does not depend on which direction reached the tip.
                                if(clubTipIndex> clubTips.length -3)centerIcon.setImageResource(clubIcons[0]);
                                else if(clubTipIndex>4)centerIcon.setImageResource(clubIcons[0]);
                                else if(clubTipIndex>3)centerIcon.setImageResource(clubIcons[3]);
                                else if(clubTipIndex>2)centerIcon.setImageResource(clubIcons[2]);
                                else if(clubTipIndex>1)centerIcon.setImageResource(clubIcons[1]);
                                else centerIcon.setImageResource(clubIcons[0]);
                            }
                        });


                    }
                });
                dialog.show();
            }
        });


    }

    /**
     * Asks the server for the lookie background images, with the progress dialog up, and every
     * path through the callback opens LookieStartActivity. The three image extras are attached
     * only when the reply is OK and its list has exactly three entries; any other reply, or any
     * parse failure, opens the screen without extras.
     */
    public void openLookie() {
        HashMap<String, String> map = new HashMap<>();

        map.put("method", "get_lookie_background_image");
        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        map.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
        progressDialog.show();


        ApiClient.postJson("https://www.server.example/api/main", map, new ApiClient.ResponseCallback() {
            // The progress dialog is closed before the reply is parsed, so it goes away whatever
            // the outcome.
            @Override
            public void onResponse(ResponseData response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject resp = new JSONObject(response.getData());
                    if (resp.getString("result").equalsIgnoreCase("OK")) {
                        JSONArray jsonArray = resp.getJSONArray("list");
                        String tab1Image = "", tab2Image = "", tab3Image = "";
                        // Exactly three entries are required; any other count opens the screen
                        // without image extras.
                        if (jsonArray == null || jsonArray.length() != 3) {
                            Intent intent = new Intent(getActivity(), LookieStartActivity.class);
                            startActivity(intent);
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Names are matched with contains, tried in the order tab1, tab2,
                            // tab3. A name containing several of these goes to the first match, a
                            // later duplicate overwrites an earlier one, and a tab that never
                            // matches is sent as an empty string.
                            if (jsonArray.getJSONObject(i).getString("name").contains("tab1")) {
                                tab1Image = jsonArray.getJSONObject(i).getString("value");

                            } else if (jsonArray.getJSONObject(i).getString("name").contains("tab2")) {
                                tab2Image = jsonArray.getJSONObject(i).getString("value");

                            } else if (jsonArray.getJSONObject(i).getString("name").contains("tab3")) {
                                tab3Image = jsonArray.getJSONObject(i).getString("value");

                            }

                        }
                        Intent intent = new Intent(getActivity(), LookieStartActivity.class);
                        intent.putExtra("tab1Img",tab1Image);
                        intent.putExtra("tab2Img",tab2Image);
                        intent.putExtra("tab3Img",tab3Image);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(getActivity(), LookieStartActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // A missing field or malformed JSON still opens the lookie screen, just
                    // without image extras.
                    e.printStackTrace();
                    Intent intent = new Intent(getActivity(), LookieStartActivity.class);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Blocking call, made from LoadNotificationsTask.doInBackground off the main thread. It
     * returns the server's JSON, re-serialized, or "{}" when the request or parsing fails. For
     * "{}", the caller's getString("result") throws a JSONException that it catches, so a failed
     * fetch only clears the loading indicators.
     */
    public String fetchNotifications(int index) {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            request.put("method", "get_notification_msg");
            request.put("memberKey", settings.getString(PrefKeys.memberKeyPref,""));
            String strResponse = ApiClient.sendRequest(request);
            // Trimming allows whitespace around the body before it is parsed.
            response = new JSONObject(strResponse.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return response.toString();

    }

    /**
     * Loads every notification record and turns the kept ones into list items; the integer
     * argument is handed on to fetchNotifications.
     */
    class LoadNotificationsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return fetchNotifications(params[0]);
        }

        /**
         * Runs on the main thread. It builds items from the "data" array, adds unread ones to the
         * running count, updates the badge and adapter, and then starts EarningsTask. An ERR or
         * any other result shows the server's message instead.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The indicators are cleared before parsing so they stop even when the response cannot
            // be parsed.
            progressWheel.setVisibility(View.GONE);
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);

            try {
                JSONObject resp = new JSONObject(response);
                if (resp.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray objects =  resp.getJSONArray("data");
                    JSONObject obj;

                    for (int i = 0; i < objects.length(); i++) {
                        obj = (JSONObject)objects.get(i);
                        // The content field holds a JSON string nested inside the record and is
                        // parsed separately. A JSONException from any record ends processing at
                        // the catch at the bottom.
                        JSONObject data = new JSONObject(obj.getString("content"));
                        // Types 1, 6, 7 and 8 are skipped: they never enter the list or the unread
                        // count.
                        if (!obj.getString("noti_type").equals("1") && !obj.getString("noti_type").equals("6") && !obj.getString("noti_type").equals("7") && !obj.getString("noti_type").equals("8")) {
                            // PostData setters are used as general slots: name holds sno, caption
                            // the type, avatar the sender name, id the sender id, date the display
                            // sentence, url msg, thumbnail sender_is_video, country sender_video,
                            // category sender_image, status item_id and creator the unread flag.
                            // Anything that reads these items has to use the same slots.
                            PostData item = new PostData();
                            item.setName(obj.getString("sno"));
                            item.setCaption(obj.getString("noti_type"));
                            item.setAvatar(data.getString("sender_name"));
                            item.setId(data.getString("sender_id"));
                            // The member id read here is compared with sender_id so that records
                            // the member sent to themselves get neutral wording.
                            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            // Example: type "4" from another member whose sender_name is Guest
                            // gives "Guest commented on your post"; if sender_id equals the stored
                            // member id, the text is "Someone commented on your post" instead.
                            if (obj.getString("noti_type").equals("9")) {
                                item.setDate("FirstFate Team has sent a message to you");
                            } else if (obj.getString("noti_type").equals("30")) {
                                item.setDate(data.getString("sender_name")+" interacted with you via AR TimeLoop Moments.");
                            } else if (obj.getString("noti_type").equals("31")) {
                                item.setDate(data.getString("sender_name")+" left you a secret TimeLoop Moment.");
                            } else if (obj.getString("noti_type").equals("32")) {
                                item.setDate(data.getString("sender_name")+" has invited you to a LiveDraw Session.");
                            } else if (obj.getString("noti_type").equals("35")) {
                                item.setDate(data.getString("sender_name")+" endorsed one of your talents.");
                            } else if (obj.getString("noti_type").equals("36")) {
                                item.setDate(data.getString("sender_name")+" commented on your Talent Item.");
                            } else if (obj.getString("noti_type").equals("37")) {
                                item.setDate(data.getString("sender_name")+" liked your Talent Item. ");
                            } else if (obj.getString("noti_type").equals("38")) {
                                item.setDate(data.getString("sender_name")+" liked your Talent portfolio. Say thanks!.");
                            } else if (obj.getString("noti_type").equals("39")) {
                                item.setDate(data.getString("sender_name")+" tagged you in a Talent post.");
                            } else if (obj.getString("noti_type").equals("40")) {
                                item.setDate(data.getString("sender_name")+" wrote a testimonial for you. Visit your Talent profile!");
                            } else if (obj.getString("noti_type").equals("2")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("You rated your post");
                                } else {
                                    item.setDate(data.getString("sender_name") + " rated your post");
                                }
                            } else if (obj.getString("noti_type").equals("3")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {

                                    item.setDate("Someone followed you");
                                } else {
                                    item.setDate(data.getString("sender_name") + " has started following you on FirstFate");
                                }
                            } else if (obj.getString("noti_type").equals("4")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone commented on your post");
                                } else {
                                    item.setDate(data.getString("sender_name") + " commented on your post");
                                }
                            } else if (obj.getString("noti_type").equals("5")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone has tagged you");
                                } else {
                                    item.setDate(data.getString("sender_name") + " has tagged you");
                                }
                            } else if (obj.getString("noti_type").equals("10")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone has invited you to an event");
                                } else {
                                    item.setDate(data.getString("sender_name") + " has invited you to an event");
                                }
                            } else if (obj.getString("noti_type").equals("11")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone has selected you as one of the winners of their event");
                                } else {
                                    item.setDate(data.getString("sender_name") + " says you are one of the winners of their event");
                                }
                            } else if (obj.getString("noti_type").equals("12")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone cancelled the event you were interested in.");
                                } else {
                                    item.setDate(data.getString("sender_name") + " has cancelled their event");
                                }
                            }  else if (obj.getString("noti_type").equals("13")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone received your lookie request");
                                } else {
                                    item.setDate(data.getString("sender_name") + " has sent Lookie request");
                                }
                            }  else if (obj.getString("noti_type").equals("14")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone replied your lookie request");
                                } else {
                                    item.setDate(data.getString("sender_name") + " replied your Lookie request");
                                }
                            }  else if (obj.getString("noti_type").equals("15")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("You liked your lookie");
                                } else {
                                    item.setDate(data.getString("sender_name") + " liked your Lookie");
                                }
                            }  else if (obj.getString("noti_type").equals("16")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone commented on your lookie");
                                } else {
                                    item.setDate(data.getString("sender_name") + " commented on your Lookie");
                                }
                            }   else if (obj.getString("noti_type").equals("17")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone added your Story to their Favorites.");
                                } else {
                                    item.setDate(data.getString("sender_name") + " liked your Story");
                                }
                            }   else if (obj.getString("noti_type").equals("18")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone recommended you a Story");
                                } else {
                                    item.setDate(data.getString("sender_name") + " recommended you a Story.");
                                }
                            }  else if (obj.getString("noti_type").equals("25")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("Someone invited you for a LuckyWheel");
                                } else {
                                    item.setDate(data.getString("sender_name") + " invited you for a LuckyWheel Challenge.");
                                }
                            }   else if (obj.getString("noti_type").equals("26")) {
                                if (prefs.getString(PrefKeys.memberIdPref, "").equals(data.getString("sender_id"))) {
                                    item.setDate("I won a LuckyWheel Challenge");
                                } else {
                                    item.setDate(data.getString("sender_name") + " says I won his LuckyWheel Challenge.");
                                }
                            } else {
                                // A type with no sentence here, for example "27", gets null
                                // display text.
                                item.setDate(null);
                            }

                            item.setUrl(data.getString("msg"));
                            item.setThumbnail(data.getString("sender_is_video"));
                            item.setCountry(data.getString("sender_video"));
                            item.setCategory(data.getString("sender_image"));
                            item.setStatus(data.getString("item_id"));

                            // is_read "0" marks the item unread (creator "1") and adds one to the
                            // count. Example: three kept records, two unread, starting from 0, end
                            // with the badge showing "2". The count builds on its current value;
                            // onRefresh resets it only when the list was not empty.
                            if (obj.getString("is_read").equals("0")) {
                                item.setCreator("1");
                                unreadCount++;
                            } else {
                                item.setCreator("0");
                            }

                            notifications.add(item);
                        }
                    }
                    if(unreadCount>0){
                        notifyBadge.setText(Integer.toString(unreadCount));
                        notifyBadge.show();
                    }else{
                        notifyBadge.hide();
                    }
                    // onPostExecute already runs on the main thread, so runOnUiThread runs this
                    // block at once. The earnings request is chained here, which means scores are
                    // refreshed only after a successful load.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            new EarningsTask().execute(0);
                        }
                    });
                } else if(resp.getString("result").equalsIgnoreCase("ERR")) {
                    // ERR and any other result both show the server's message. If "message" is
                    // missing, the JSONException is caught below.
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Also covers getActivity() returning null when the fragment is detached before
                // the result arrives.
                e.printStackTrace();
            }
        }

        /**
         * The centre wheel appears only for loads before the first pull-to-refresh; after that the
         * swipe spinner is the only indicator.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressWheel.setVisibility(reloading ? View.GONE : View.VISIBLE);
        }
    }

    class DeleteNotificationsTask extends AsyncTask<Void, Void, String> {

        /**
         * Blocking delete request made off the main thread, built like fetchNotifications. It
         * returns the server's JSON or "{}" when the request fails.
         */
        @Override
        protected String doInBackground(Void... params) {

            JSONObject request = new JSONObject();
            JSONObject response = new JSONObject();
            try {
                SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                request.put("method", "del_notification_msg");
                request.put("memberKey", settings.getString(PrefKeys.memberKeyPref,""));
                String strResponse = ApiClient.sendRequest(request);
                response = new JSONObject(strResponse.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return response.toString();
        }

        /**
         * Clears the list only on OK. The unread count and badge were already reset by the clear
         * handler before this task started.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject resp = new JSONObject(response);
                if (resp.getString("result").equalsIgnoreCase("OK")) {
                    notifications.clear();
                    adapter.notifyDataSetChanged();
                } else if(resp.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * The non-cancelable dialog stays up from here until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    class ApplyCreatorTask extends AsyncTask<Integer, Void, String> {

        /**
         * Sends the creator application through applyCreator, handing on the integer argument.
         */
        @Override
        protected String doInBackground(Integer... params) {
            return applyCreator(params[0]);
        }

        /**
         * Shows the server's message whatever the result; a response without one, including "{}",
         * is caught and nothing is shown.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject resp = new JSONObject(response);
                if (resp.getString("result").equalsIgnoreCase("OK")) {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                } else if(resp.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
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
        }
    }

    class EarningsTask extends AsyncTask<Integer, Void, String> {

        /**
         * Fetches score data through fetchEarnings off the main thread.
         */
        @Override
        protected String doInBackground(Integer... params) {
            return fetchEarnings(params[0]);
        }

        /**
         * On OK, stores the reputation, talent, lookie and follower values that the earnings
         * dialog and the club eligibility check read. earning_data is a JSON string parsed a
         * second time, and each value arrives as a string that is turned into an int.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject resp = new JSONObject(response);
                if (resp.getString("result").equalsIgnoreCase("OK")) {

                    SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    JSONObject data = new JSONObject(resp.getString("earning_data"));
                    editor.putInt(PrefKeys.reputationScorePref, Integer.parseInt(data.getString("reputation_score")));
                    editor.putInt(PrefKeys.talentScorePref, Integer.parseInt(data.getString("talent_score")));
                    editor.putInt(PrefKeys.lookieScorePref, Integer.parseInt(data.getString("lookie_score")));
                    editor.putInt(PrefKeys.followerCountPref, Integer.parseInt(data.getString("follower_count")));
                    // commit writes synchronously, so a dialog opened after this reads the new
                    // values.
                    editor.commit();
                } else if(resp.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
                } else {
                    SnackbarHelper.showMessage(getActivity(), resp.getString("message"));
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
        }
    }

    /**
     * Blocking request for score data, built like fetchNotifications. It returns the server's JSON
     * or "{}" on failure, which EarningsTask then skips through its JSONException catch.
     */
    public String fetchEarnings(int index) {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            request.put("method", "get_earning_data");
            request.put("memberKey", settings.getString(PrefKeys.memberKeyPref,""));
            String strResponse = ApiClient.sendRequest(request);
            response = new JSONObject(strResponse.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return response.toString();

    }

    /**
     * Blocking creator application request, built like fetchNotifications. It returns the server's
     * JSON or "{}" on failure.
     */
    public String applyCreator(int index) {

        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            request.put("method", "apply_creator");
            request.put("memberKey", settings.getString(PrefKeys.memberKeyPref,""));
            String strResponse = ApiClient.sendRequest(request);
            response = new JSONObject(strResponse.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return response.toString();

    }

    /**
     * Sets reloading so the centre wheel stays hidden. It clears the list and count only when the
     * list is not empty. It starts a new load when a connection is available and otherwise stops
     * the spinner and shows the network error. Example: with 5 items and 2 unread, both reset
     * before the load, so the badge ends at the new unread total, not 2 plus that total.
     */
    @Override
    public void onRefresh() {
        reloading=true;
        if(notifications.size()>0){
            notifications.clear();
            unreadCount=0;
        }
        if(BaseActivity.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(true);
            LoadNotificationsTask task = new LoadNotificationsTask();
            task.execute(0);
        }else{
            refreshLayout.setRefreshing(false);
            BaseActivity.showNetworkError(getActivity());
        }
        // Installs a new adapter over the same, now empty, list on every refresh, online or not.
        setupAdapter();
    }

    /**
     * A back press returns the pager to page 1 instead of leaving the host activity.
     */
    @Override
    public void onBack() {
        FragmentChangeActivity.pager.setCurrentItem(1);
    }

    /**
     * Index of the club tip on display. Next is hidden at the last tip and Back stops at 0, so it
     * stays between 0 and 7.
     */
    int clubTipIndex;
}
