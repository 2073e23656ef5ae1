/*
 * Shows a paged feed of posts with inline video, reactions, comments and a per-post popup menu,
 * above a horizontally scrolling strip of talents that also loads page by page. onActivityCreated
 * finds the views, starts the first PostLoadTask for page 0 and installs PostAdapter over the
 * fragment's posts list. Scrolling near the end advances the static scrollPage and loads the next
 * page, while pull-to-refresh resets the paging counters and starts over. Each network task builds
 * a JSON request with the stored memberKey in doInBackground, then in onPostExecute checks the
 * "result" field, updates posts or talents and notifies the matching adapter. Rating, interest and
 * report tasks read shared fields (selectedPostId, clickedPosition, rateType, reportPostId,
 * reportCategory), so those fields must be set before the task is executed.
 */
package com.torletor.firstfate.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.TransformationMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pkmmte.view.CircularImageView;
import com.robertlevonyan.views.chip.Chip;
import com.robertlevonyan.views.chip.OnChipClickListener;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.App.MyApp;
import com.torletor.firstfate.CommentActivity;
import com.torletor.firstfate.DetailActivity;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.LinkifyTransformation;
import com.torletor.firstfate.OtherProfile;
import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.PhotoViewActivity;
import com.torletor.firstfate.PostRateListActivity;
import com.torletor.firstfate.R;
import com.torletor.firstfate.SearchActivity;
import com.torletor.firstfate.talent.TalentAddActivityMain;
import com.torletor.firstfate.talent.TalentItemDetailActivity;
import com.vanniktech.emoji.EmojiTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Comment;
import model.Reaction;
import model2.Post;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

import untils.ApiClient;
import untils.BaseActivity;
import untils.CacheDataSourceFactory;
import untils.PrefKeys;
import untils.SnackbarHelper;

import view.ProgressWheel;

/**
 * Registers itself as the SwipeRefreshLayout listener for pull-to-refresh (onRefresh) and as the
 * ListView scroll listener for paging (onScroll). The work that needs views and an Activity
 * happens in onActivityCreated, not in the constructor or onCreate.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {


    View rootView;
    ListView postListView;
    /**
     * Starts true so that the first onScroll call after a page arrives records the item count as
     * the new threshold before any request for the next page can be made.
     */
    protected boolean isLoading = true;
    /**
     * Gates all paging in onScroll. It is cleared while a post page is being fetched and set again
     * when an adapter is installed or a page has been parsed.
     */
    protected boolean hasLoaded = false;
    /**
     * Set by onRefresh so that PostLoadTask.onPreExecute keeps the search bar visible instead of
     * showing the loading wheel. It is cleared in every PostLoadTask.onPostExecute.
     */
    Boolean isRefreshing = false;

    /**
     * The same list object is handed to PostAdapter, so any task that adds to or clears it only
     * has to call notifyDataSetChanged for the list to follow.
     */
    ArrayList<Post> posts = new ArrayList<Post>();
    public HomeFragment.PostAdapter postAdapter;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Static zero-based page index, shared by all instances. A new feed and onRefresh reset it to 0
     * and onScroll advances it.
     */
    public static int scrollPage;
    SwipeRefreshLayout refreshLayout;
    private Context context;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Static hand-off for comments added elsewhere. onResume applies pendingComments to the post
     * at this position, and -1 means there is no target.
     */
    public static int pendingPosition;
    public static ArrayList<JSONObject> pendingComments = new ArrayList<>();
    ProgressWheel loadingWheel;
    ImageView searchImage;

    RelativeLayout searchLayout;
    RelativeLayout arLayout;

    /**
     * First visible row index from the previous onScroll call. Comparing it with the current index
     * tells onScroll which way the user scrolled.
     */
    int lastFirstVisible;
    /**
     * Position most recently bound by getView. showRates uses it to choose which post gets its
     * reaction flags set, so getView assigns it before bindPost and showRates run.
     */
    int currentPosition;
    /**
     * Position whose reaction or interest icon was tapped last. RateTask and InterestTask read it
     * in onPostExecute to update that post, so a second tap before the first task finishes moves
     * the target.
     */
    int clickedPosition;
    private int lastScrollThreshold = 0; // A threshold to calculate when you should load another page
    private int scrollOffset = 0; // -1 to *not* load items before reaching the end of the list
    /**
     * Non-cancelable "Please Wait.." dialog shared by ReportTask and OpenProfileTask. It is built
     * once in onActivityCreated.
     */
    ProgressDialog progressDialog;
    /**
     * Both are filled by the report dialog before ReportTask runs. reportCategory is 0 to 3,
     * matching the four radio buttons, and keeps its previous value if the user checks none.
     */
    String reportPostId;
    int reportCategory=0;
    /**
     * Used by the "copy text" menu action to place the unescaped caption on the clipboard.
     */
    ClipboardManager clipboard;
    Display display;
    public HomeFragment() {
        buildImageOptions();
    }
    /**
     * One track selector shared by every row's SimpleExoPlayer built in getView. cacheFactory
     * feeds every ProgressiveMediaSource, so all feed videos are read through the same
     * CacheDataSourceFactory.
     */
    com.google.android.exoplayer2.trackselection.TrackSelector trackSelector;
    com.google.android.exoplayer2.upstream.DataSource.Factory cacheFactory;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.lay_home_fragment, container, false);

        return rootView;
    }
    /**
     * Gets one entry for each bindPost call rather than one per row: the row's player for "common"
     * video posts, and null for non-video posts. The list therefore grows with every rebind while
     * scrolling.
     */
    ArrayList<com.google.android.exoplayer2.SimpleExoPlayer> players = new ArrayList<>();
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i) != null)
                    players.get(i).release();
            }
            cancelTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (players != null) {
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i) != null)
                    players.get(i).stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingComments.size() > 0) {
            if (pendingPosition != -1) {
                posts.get(pendingPosition).setCommentCount(Integer.toString(posts.get(pendingPosition).getCommentCount() + pendingComments.size()));
                for (int i = 0; i < pendingComments.size(); i++) {
                    posts.get(pendingPosition).addComment(pendingComments.get(i));
                }
                pendingPosition = -1;
                pendingComments.clear();
            }

        }


        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds Universal Image Loader display options: resource 0 for empty or failed URIs, the view
     * reset before each load, disk and memory caching, EXACTLY scaling, RGB_565 bitmaps (2 bytes
     * per pixel instead of 4), EXIF orientation honoured, and a fade-in of 0 ms.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions buildImageOptions() {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyApp application = (MyApp) (getActivity()).getApplication();
        // A photo URI left on the application object opens PhotoActivity in mode e1 = 2 as a
        // "common" post. The URI is then nulled so the screen is launched only once.
        if (application.photoUri != null) {
            Intent intent = new Intent(getActivity(), PhotoActivity.class);
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");
            intent.setData(application.photoUri);
            startActivity(intent);
            application.photoUri = null;

        }


        FragmentChangeActivity.isActive = true;

        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        context = getActivity();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getWidth();


        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        // The bandwidth meter and adaptive factory feed a single DefaultTrackSelector, which every
        // row player built later in getView shares.
        trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
        setupCollapsingToolbar();

        cacheFactory = new CacheDataSourceFactory(context, 100 * 1024 * 1024, 8 * 1024 * 1024);

        // The preferences file is named after the app_name string resource. Every request builder
        // in this class reads memberKeyPref from this same file.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        talents = new ArrayList<TalentItem>();

        talentList = (RecyclerView) getView().findViewById(R.id.talentview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        talents.clear();
        // Talent paging: onEndReached increments talentPage and loads it. Example: after the first
        // 10 talents, talentPage becomes 1 and fetchTalentsJson asks the server for page 2.
        talentAdapter = new TalentAdapter(talents, getActivity(), new TalentListener() {
            @Override
            public void onEndReached() {
                talentPage++;
                new TalentLoadTask().execute(new Integer[]{talentPage});
            }

            @Override
            public void onTalentSelected(String itemId) {
                Intent intent = new Intent(getActivity(), TalentItemDetailActivity.class);
                intent.putExtra("item_id", itemId);
                startActivity(intent);
            }
        });

        talentList.setLayoutManager(linearLayoutManager);
        talentList.setAdapter(talentAdapter);

        getView().findViewById(R.id.addtal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), TalentAddActivityMain.class);
                startActivity(intent);
            }
        });


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);


        // Runs on the thread-pool executor so that the avatar download proceeds in parallel with
        // PostLoadTask and TalentLoadTask, which use execute and so share the default serial
        // executor.
        new ProfileImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        postListView = (ListView) getView().findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.contentContainer);
        refreshLayout.setOnRefreshListener(this);
        loadingWheel = (ProgressWheel) getView().findViewById(R.id.progress);
        searchImage = (ImageView) getView().findViewById(R.id.image_search);
        searchLayout = (RelativeLayout) getView().findViewById(R.id.lay_search);
        arLayout = (RelativeLayout) getView().findViewById(R.id.lay_ar);
        ImageView arImage = (ImageView) getView().findViewById(R.id.image_ar);
        // The toolbar avatar is loaded with Glide only when a non-empty URL is stored; otherwise
        // the layout's own image stays.
        if (!prefs.getString(PrefKeys.avatarUrlPref, "").isEmpty()) {

            GlideHelper.with(getActivity()).load(prefs.getString(PrefKeys.avatarUrlPref, "")).into(arImage);
        }
        postListView.setOnScrollListener(HomeFragment.this);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(postListView, true);
        // Resets the static page counter because it outlives fragment instances. A leftover value
        // would make onScroll request a later page first.
        scrollPage = 0;
        new PostLoadTask().execute(0);
        setupPostAdapter();

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        arLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar area switches the activity's static pager to page 0.
                FragmentChangeActivity.pager.setCurrentItem(0);
            }
        });


        try {
            // Waits for the first layout pass so that the lay_ar view has a position the spotlight
            // can point at. The listener removes itself after one call, so the tutorial check runs
            // once per view creation, and a stored value of 0 means the tutorial has not been
            // shown.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // show the tutorial once, after the first layout pass
                            if (prefs.getInt(PrefKeys.tutorialShownPref, 0) == 0)
                                startTutorialDelay();

                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Hides the collapsing toolbar title. The title starts as a single space, and the offset
     * listener sets it to an empty string when fully collapsed (scroll range 200 and offset -200
     * sum to 0) and again on the first change away from that state.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) getView().findViewById(R.id.collapsing_toolbar);
        toolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) getView().findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                if (scrollRange + verticalOffset == 0) {
                    toolbar.setTitle("");

                    isShow = true;
                } else if (isShow) {
                    toolbar.setTitle("");

                    isShow = false;
                }
            }
        });

    }


    /**
     * Creates a new adapter over the same posts list and attaches it. It is called on first setup
     * and after every refresh, and it sets hasLoaded so onScroll can page. Any exception leaves
     * the previous adapter attached.
     */
    private void setupPostAdapter() {
        try {
            postAdapter = new PostAdapter(getActivity(), posts);
            postListView.setAdapter(postAdapter);
            hasLoaded = true;
        } catch (Exception e) {

        }

    }

    CountDownTimer tutorialTimer = null;

    /**
     * Counts down 3000 ms in 1000 ms ticks and then shows the tutorial. The timer is stored so
     * that cancelTimer can stop it.
     */
    void startTutorialDelay() {
        tutorialTimer = new CountDownTimer(3000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showTutorial();

            }
        }.start();


    }

    /**
     * Chains two spotlight targets: a circle of radius 1 at the screen centre greeting the stored
     * username, then a circle of radius 100 around lay_ar. Touching outside closes the sequence.
     */
    public void showTutorial() {

        int x1 = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
        int y1 = getActivity().getResources().getDisplayMetrics().heightPixels / 2;
        String username = getActivity().getSharedPreferences(getActivity().getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.usernamePref, "");

        com.takusemba.spotlight.target.SimpleTarget.Builder introOne = new com.takusemba.spotlight.target.SimpleTarget.Builder(getActivity())
                .setPoint(x1, y1)
                .setShape(new com.takusemba.spotlight.shape.Circle(1f));
        introOne.setTitle("Welcome, " + username);
        introOne.setDescription(getString(R.string.intro_text));
        introOne.setOnSpotlightStartedListener(new com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.target.SimpleTarget>() {
            @Override
            public void onStarted(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            @Override
            public void onEnded(com.takusemba.spotlight.target.SimpleTarget target) {

            }
        });


        com.takusemba.spotlight.target.SimpleTarget firstTarget = introOne.build();


        com.takusemba.spotlight.target.SimpleTarget.Builder introTwo = new com.takusemba.spotlight.target.SimpleTarget.Builder(getActivity())
                .setPoint(rootView.findViewById(R.id.lay_ar))
                .setShape(new com.takusemba.spotlight.shape.Circle(100f));
        introTwo.setTitle("SWIPE LEFT / RIGHT");
        introTwo.setDescription(getString(R.string.home_spot_intro_first));
        introTwo.setOnSpotlightStartedListener(new com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.target.SimpleTarget>() {
            @Override
            public void onStarted(com.takusemba.spotlight.target.SimpleTarget target) {

            }

            @Override
            public void onEnded(com.takusemba.spotlight.target.SimpleTarget target) {

            }
        });


        com.takusemba.spotlight.target.SimpleTarget secondTarget = introTwo.build();

        com.takusemba.spotlight.Spotlight sequence = com.takusemba.spotlight.Spotlight.with(getActivity());
        sequence.setOverlayColor(R.color.quantum_vanillablue300);
        sequence.setDuration(1000L);
        sequence.setAnimation(new DecelerateInterpolator(2f));
        sequence.setTargets(firstTarget, secondTarget);
        sequence.setClosedOnTouchedOutside(true);
        // The shown-flag is written when the sequence starts, not when it ends, so closing it
        // early still counts as shown. commit writes synchronously, so the flag is on disk before
        // the next layout check.
        sequence.setOnSpotlightStateListener(new com.takusemba.spotlight.OnSpotlightStateChangedListener() {
            @Override
            public void onStarted() {
                prefsEditor.putInt(PrefKeys.tutorialShownPref, 1);
                prefsEditor.commit();
            }

            @Override
            public void onEnded() {

            }
        });
        sequence.start();
    }


    /**
     * Nulls the field after cancelling, so that a second call does nothing.
     */
    void cancelTimer() {
        if (tutorialTimer != null) {
            tutorialTimer.cancel();
            tutorialTimer = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }//onScrollStateChanged


    @Override
    public void onRefresh() {
        isRefreshing = true;
        lastScrollThreshold = 0;
        scrollPage = 0;
        talentPage = 0;
        talentAdapter.lastEndSize = -1;
        try {
            MyApp.httpCache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posts and talents are cleared only when there were posts. An empty feed keeps whatever
        // talents were loaded, and PostLoadTask still reloads talents page 0 because scrollPage is
        // now 0.
        if (posts.size() > 0) {
            posts.clear();
            talents.clear();
            hasLoaded = true;

        }
        // When offline, the spinner is stopped and an error is shown, but no page is requested.
        // setupPostAdapter still installs a fresh adapter over the cleared list.
        if (BaseActivity.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(true);
            new PostLoadTask().execute(0);

        } else {
            refreshLayout.setRefreshing(false);
            BaseActivity.showNetworkError(getActivity());
        }


        setupPostAdapter();

    }//onRefresh

    @Override
    public void onScroll(AbsListView view, int visibleItemIndex, int visibleItemCount, int totalItemCount) {


        if (hasLoaded) {
            if (isLoading && totalItemCount > lastScrollThreshold) {
                isLoading = false;

                lastScrollThreshold = totalItemCount;
                scrollPage = scrollPage + 1;
            }

            // load the next page when the user reaches near the end of the list
            if (!isLoading && (totalItemCount - visibleItemCount) <= (visibleItemIndex + scrollOffset)) {
                if (scrollPage != 0)
                    new PostLoadTask().execute(scrollPage);


                isLoading = true;
            }
        }

        // Compares the first visible index with the previous one to detect the direction of the
        // scroll. The comparison is logged for each direction.
        if (posts.size() >= currentPosition + 1) {

            if (lastFirstVisible < visibleItemIndex) {//scroll down
                Log.i("SCROLLING DOWN", "TRUE");

                if (currentPosition - 1 > 0 && posts.get(currentPosition - 1) != null) {
                    posts.get(currentPosition - 1).isVideo().booleanValue();
                }
                if (currentPosition > 0 && posts.get(currentPosition) != null) {
                    posts.get(currentPosition).isVideo().booleanValue();
                }
            }
            if (lastFirstVisible > visibleItemIndex) {//scroll up
                Log.i("SCROLLING UP", "TRUE");

                if (currentPosition > 0 && posts.get(currentPosition) != null) {
                    posts.get(currentPosition).isVideo().booleanValue();
                }
                if (currentPosition + 1 < 6 && currentPosition + 1 > 0 && posts.get(currentPosition + 1) != null) {
                    posts.get(currentPosition + 1).isVideo().booleanValue();
                }
            }

        }

        // Stored after every call, whether or not paging happened, so that the next call compares
        // against the latest index.
        lastFirstVisible = visibleItemIndex;

    }//onScroll


    /**
     * Returns the on-screen child when the position is visible. Example: first visible 4 with 3
     * children gives a last of 6, so position 5 maps to child 1. Otherwise the adapter's getView
     * builds a new row, which also runs bindPost for that position.
     */
    public View getRowView(int position, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = (listView.getChildCount() + firstListItemPosition) - 1;
        View rowView;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            rowView = listView.getAdapter().getView(position, null, listView);
        } else {
            int childIndex = position - firstListItemPosition;
            rowView = listView.getChildAt(childIndex);
        }
        return rowView;
    }

    /**
     * Binds post rows through a PostViewHolder stored as each row view's tag. Its posts field
     * refers to the fragment's list passed in. It also holds the fields that the rating and
     * interest tasks read.
     */
    public class PostAdapter extends BaseAdapter {
        ArrayList<Post> posts = new ArrayList<Post>();
        final HomeFragment home = HomeFragment.this;
        Context context;
        com.nostra13.universalimageloader.core.ImageLoader imageLoader;
        LayoutInflater inflater;
        /**
         * Flipped to the opposite of the post's current state before InterestTask runs.
         * setInterested sends this field as is_interested.
         */
        int interestValue = 1;
        /**
         * Reaction code set by the icon taps: 0 wow, 1 heart, 2 laugh, 3 smile, 4 sad. addRate
         * receives it as an argument, and RateTask.onPostExecute compares it with the post's kind
         * index. The initial 5 matches no case in addRate.
         */
        int rateType = 5;

        public PostAdapter(Context context, ArrayList<Post> posts) {

            this.posts = posts;
            this.context = context;
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Holds one row's views together with its own SimpleExoPlayer, which is created once when
         * the row is inflated and reused on each rebind. expanded, muted and isRated are reset on
         * every getView.
         */
        public class PostViewHolder {

            CircularImageView userImage;
            TextView usernameText;
            TextView locationText;
            TextView timeAgoText;
            TextView commentUsername;
            TextView commentText;
            TextView commentCount;
            ImageView ratingIcon;
            ImageView commentIcon;
            ImageView interestIcon;
            ImageView moreIcon;
            ImageView locationIcon;
            RelativeLayout ratingLayout;
            ImageView wowIcon;
            ImageView heartIcon;
            ImageView laughIcon;
            ImageView smileIcon;
            ImageView sadIcon;
            LinearLayout commentContent;
            LinearLayout rateAddLayout;
            LinearLayout commentAddLayout;
            LinearLayout scoreLayout;
            TextView scoreText;
            ImageView imageView;
            ImageButton videoPlayButton;
            ProgressWheel imageProgress;
            PlayerView playerView;
            com.google.android.exoplayer2.SimpleExoPlayer player;
            com.google.android.exoplayer2.video.VideoListener videoListener;
            ImageView challengeBack;
            boolean expanded = false;
            boolean muted = true;

            Boolean isRated;
            RelativeLayout imageBody;
            RelativeLayout videoBody;
            RelativeLayout videoProgress;
            VideoView profileVideoView;
            ImageButton userVideoButton;
            LinearLayout textAddLayout;
            ImageView ratingBadge;

            int mediaType;
            ImageView muteButton;
            TextView shareUsername;
            TextView videoCount;

            ImageView shareUserImage;
            RelativeLayout shareTab;
            String shareType;
            LinearLayout rateChipLayout;
            Slider slider;
            TextView readMoreText;


        }


        /**
         * Plain alert whose OK button only closes it. It is used when a post's kind index blocks
         * comments or rating details.
         */
        private void showErrorDialog(String message) {

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getString(R.string.okay), okListener)
                    .show();
        }

        /**
         * Rebinds every part of a possibly recycled row, so each branch sets visibility both ways;
         * otherwise state from the previous post would show. Listeners capture position and read
         * posts at tap time, so they act on whatever post is at that index then.
         */
        private void bindPost(final PostViewHolder holder, final int position) {

            holder.slider.setVisibility(View.GONE);
            holder.videoPlayButton.setVisibility(View.GONE);

            holder.shareTab.setVisibility(View.GONE);
            // Shared posts show the sharer's name and avatar in the share tab, and other posts
            // hide it.
            if (posts.get(position).isShared()) {

                holder.shareUsername.setText(posts.get(position).getSharedUsername());
                GlideHelper.with(getActivity()).load(posts.get(position).getSharedUserImage()).into(holder.shareUserImage);
                holder.shareTab.setVisibility(View.VISIBLE);

            } else {
                holder.shareTab.setVisibility(View.GONE);
            }
            holder.videoCount.setVisibility(View.GONE);


            // Tapping the sharer's name opens the user's own profile tab when the ids match: the
            // other three tabs lose their background, the profile tab gets myblue and page four is
            // selected. Any other user id opens OtherProfile.
            holder.shareUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.userIdPref, "").equals(posts.get(position).getSharedUserId())) {
                        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher();
                        MainTabsFragment.homeTab.setBackgroundDrawable(null);
                        MainTabsFragment.exploreTab.setBackgroundDrawable(null);
                        MainTabsFragment.searchTab.setBackgroundDrawable(null);
                        MainTabsFragment.profileTab.setBackgroundResource(R.color.myblue);
                        MainTabsFragment.selectPageFour();
                    } else {
                        Intent intent = new Intent(getActivity(), OtherProfile.class);
                        intent.putExtra("user_id", posts.get(position).getSharedUserId());
                        startActivity(intent);
                    }


                }
            });

            // When the poster's avatar is a video, the round image is replaced by a VideoView
            // playing getUserImage as a URI. A tap stops playback if it is playing; otherwise it
            // sets the URI and shows a progress view until onPrepared starts playback.
            // onCompletion starts it again, so the avatar loops.
            if (posts.get(position).getUserIsVideo()) {
                holder.videoBody.setVisibility(View.VISIBLE);
                holder.imageBody.setVisibility(View.GONE);
                holder.userVideoButton.setVisibility(View.VISIBLE);
                holder.videoProgress.setVisibility(View.GONE);

                View.OnClickListener profileVideoListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.userVideoButton.setVisibility(View.GONE);
                        if (holder.profileVideoView.isPlaying()) {
                            holder.profileVideoView.stopPlayback();
                            holder.userVideoButton.setVisibility(View.VISIBLE);
                            holder.videoProgress.setVisibility(View.GONE);
                        } else {
                            holder.profileVideoView.setVideoURI(Uri.parse(posts.get(position).getUserImage()));
                            holder.videoProgress.setVisibility(View.VISIBLE);
                            holder.profileVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    holder.videoProgress.setVisibility(View.GONE);
                                    holder.profileVideoView.requestFocus();
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.profileVideoView.start();
                                        }
                                    });
                                }
                            });
                            holder.profileVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.profileVideoView.start();
                                        }
                                    });
                                    holder.videoProgress.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                };
                holder.userVideoButton.setOnClickListener(profileVideoListener);
                holder.videoBody.setOnClickListener(profileVideoListener);
            } else {
                holder.videoProgress.setVisibility(View.GONE);
                holder.videoBody.setVisibility(View.GONE);
                holder.imageBody.setVisibility(View.VISIBLE);
                // Image avatars load through Universal Image Loader, and an empty URL falls back
                // to the default profile drawable so a recycled row does not keep the previous
                // avatar.
                if (!TextUtils.isEmpty(posts.get(position).getUserImage())) {
                    imageLoader.displayImage(posts.get(position).getUserImage(), holder.userImage);
                } else {
                    holder.userImage.setImageResource(R.drawable.profile_default_photo);
                }
            }
            holder.playerView.setVisibility(View.GONE);


            // The post type decides the video branch below: "common" videos autoplay in the row,
            // while any other type is covered until unlocked.
            holder.shareType = posts.get(position).getPostType();
            holder.videoBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.userIdPref, "").equals(posts.get(position).getUserId())) {
                        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher();
                        MainTabsFragment.homeTab.setBackgroundDrawable(null);
                        MainTabsFragment.exploreTab.setBackgroundDrawable(null);
                        MainTabsFragment.searchTab.setBackgroundDrawable(null);
                        MainTabsFragment.profileTab.setBackgroundResource(R.color.myblue);
                        MainTabsFragment.selectPageFour();
                    } else {
                        Intent intent = new Intent(getActivity(), OtherProfile.class);
                        intent.putExtra("user_id", posts.get(position).getUserId());
                        startActivity(intent);
                    }


                }
            });

            // The avatar, username and video-body taps below share the same rule as the sharer
            // tap, comparing the stored user id with the poster's id.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.userIdPref, "").equals(posts.get(position).getUserId())) {
                        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher();
                        MainTabsFragment.homeTab.setBackgroundDrawable(null);
                        MainTabsFragment.exploreTab.setBackgroundDrawable(null);
                        MainTabsFragment.searchTab.setBackgroundDrawable(null);
                        MainTabsFragment.profileTab.setBackgroundResource(R.color.myblue);
                        MainTabsFragment.selectPageFour();
                    } else {
                        Intent intent = new Intent(getActivity(), OtherProfile.class);
                        intent.putExtra("user_id", posts.get(position).getUserId());
                        startActivity(intent);
                    }


                }
            });


            holder.usernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.userIdPref, "").equals(posts.get(position).getUserId())) {
                        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher();
                        MainTabsFragment.homeTab.setBackgroundDrawable(null);
                        MainTabsFragment.exploreTab.setBackgroundDrawable(null);
                        MainTabsFragment.searchTab.setBackgroundDrawable(null);
                        MainTabsFragment.profileTab.setBackgroundResource(R.color.myblue);
                        MainTabsFragment.selectPageFour();
                    } else {
                        Intent intent = new Intent(getActivity(), OtherProfile.class);
                        intent.putExtra("user_id", posts.get(position).getUserId());
                        startActivity(intent);
                    }


                }
            });


            // INVISIBLE keeps the badge's space, so usernames line up whether or not the poster is
            // verified.
            if (posts.get(position).isVerified()) {
                holder.ratingBadge.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBadge.setVisibility(View.INVISIBLE);
            }

            holder.usernameText.setText(posts.get(position).getUserName());
            // A location opens SearchActivity with "placename". An empty location hides the icon
            // and clears the text so that a recycled row shows no stale place.
            if (!TextUtils.isEmpty(posts.get(position).getLocation())) {
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.locationText.setText(posts.get(position).getLocation());
                holder.locationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("placename", posts.get(position).getLocation());
                        startActivity(intent);

                    }
                });
            } else {
                holder.locationIcon.setVisibility(View.GONE);
                holder.locationText.setText("");
            }

            holder.timeAgoText.setText(posts.get(position).getTimeAgo());


            // Video posts show a view count formatted by ApiClient.formatCount with argument 1,
            // and load the preview frame from getPreFilename. The loading listener shows the wheel
            // while the preview loads and hides it on cancel or failure.
            if (posts.get(position).isVideo()) {
                String view_count = ApiClient.formatCount(posts.get(position).getViewCount(), 1);
                holder.videoCount.setText(view_count + " views");
                holder.videoCount.setVisibility(View.VISIBLE);
                holder.mediaType = 1;
                holder.imageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(posts.get(position).getPreFilename(), holder.imageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.imageProgress.setVisibility(View.VISIBLE);
                        holder.videoPlayButton.setVisibility(View.GONE);
                        holder.imageView.setImageDrawable(null);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.imageProgress.setVisibility(View.GONE);
                        holder.videoPlayButton.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        holder.imageProgress.setVisibility(View.GONE);
                        holder.videoPlayButton.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });

                // "common" videos hide the cover and play button and show the player view.
                // mediaType 1 marks the row as video.
                if (holder.shareType.equals("common")) {
                    holder.challengeBack.setVisibility(View.GONE);
                    holder.videoPlayButton.setVisibility(View.GONE);
                    holder.playerView.setVisibility(View.VISIBLE);


                    if(currentPosition != position){
                        currentPosition = position;
                    }

                    try {
                        if(players !=  null && players.size() > 1) {
                            if (position > 0)
                                players.get(position - 1).setPlayWhenReady(false);

                            players.get(position + 1).setPlayWhenReady(false);
                        }

                    }catch (Exception e){

                    }
                    // currentPosition equals position by this point, so the media source is built
                    // for this row's own post, read through the shared cacheFactory.
                    com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(cacheFactory)
                            .createMediaSource(Uri.parse(posts.get(currentPosition).getFilename()));


                    holder.player.prepare(mediaSource);

                    holder.playerView.setPlayer(holder.player);

                    // The player starts muted at volume 0 and plays as soon as it is ready, which
                    // matches holder.muted being reset to true in getView.
                    holder.player.setVolume(0f);
                    holder.player.setPlayWhenReady(true);

                    // Removes the listener from the previous bind before adding a new one, so that
                    // a recycled holder does not resize its player once per past bind.
                    if (holder.videoListener != null)
                        holder.player.removeVideoListener(holder.videoListener);
                    holder.videoListener = new com.google.android.exoplayer2.video.VideoListener() {
                        @Override
                        public void onRenderedFirstFrame() {

                        }

                        @Override
                        public void onVideoSizeChanged(int videoWidth, int videoHeight, int rotationDegrees, float pixelRatio) {
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            int displayMetricsWidth = displayMetrics.widthPixels;


                            Log.d("init", String.valueOf(videoWidth) + " " + String.valueOf(videoHeight) + "  " + String.valueOf(displayMetrics.widthPixels));
                            ViewGroup.LayoutParams lp = holder.playerView.getLayoutParams();
                            lp.width = displayMetricsWidth;
                            lp.height = displayMetricsWidth * videoHeight / videoWidth;

                            if(lp.height < ApiClient.dpToPx(getActivity(), 300))
                                lp.height = ApiClient.dpToPx(getActivity(), 300);

                            if (videoHeight > (int) (videoWidth * 1.26)) {
                                ViewGroup.LayoutParams layoutParams = holder.playerView.getLayoutParams();
                                layoutParams.height = ApiClient.dpToPx(getActivity(), 400);

                                holder.playerView.setLayoutParams(layoutParams);

                            }
                            else
                                holder.playerView.setLayoutParams(lp);


                        }
                    };
                    holder.player.addVideoListener(holder.videoListener);

                    players.add(holder.player);

                    holder.imageView.setVisibility(View.GONE);
                    holder.imageProgress.setVisibility(View.GONE);

                    holder.muteButton.setVisibility(View.VISIBLE);
                    // Toggles between volume 1 and 0 and swaps the button background to match. The
                    // state lives in holder.muted, so it resets on the next bind.
                    holder.muteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.muted) {
                                holder.muted = false;
                                holder.player.setVolume(1f);
                                holder.muteButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unmute));
                            } else {
                                holder.player.setVolume(0f);
                                holder.muted = true;
                                holder.muteButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.mute));

                            }

                        }
                    });

                } else {
                    // Non-"common" videos stay behind a cover with a play button. Tapping the
                    // cover reveals the player only when getReadableChallenge is 1, which RateTask
                    // sets after a successful rating. Otherwise an alert asks the user to rate
                    // first.
                    holder.challengeBack.setVisibility(View.VISIBLE);
                    holder.videoPlayButton.setVisibility(View.VISIBLE);
                    holder.playerView.setVisibility(View.GONE);
                    holder.imageProgress.setVisibility(View.GONE);
                    holder.challengeBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (posts.get(position).getReadableChallenge() == 1) {

                                holder.challengeBack.setVisibility(View.GONE);
                                holder.videoPlayButton.setVisibility(View.GONE);
                                holder.playerView.setVisibility(View.VISIBLE);
                                holder.imageProgress.setVisibility(View.VISIBLE);


                            } else {

                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                                alertBuilder.setCancelable(true);
                                alertBuilder.setTitle("Alert!");
                                alertBuilder.setNeutralButton((getResources().getString(R.string.okay) + "!"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertBuilder.setMessage("To see this video, You must Rate this video");
                                alertBuilder.show();

                            }


                        }
                    });
                }

                // The play button reveals the player view and the progress wheel directly, without
                // the readable check made by the cover tap.
                holder.videoPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.challengeBack.setVisibility(View.GONE);
                        holder.videoPlayButton.setVisibility(View.GONE);
                        holder.playerView.setVisibility(View.VISIBLE);
                        holder.imageProgress.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                holder.videoPlayButton.setVisibility(View.GONE);
                holder.imageProgress.setVisibility(View.GONE);
                // mediaType 0 marks the row as non-video. The mute button and player view are
                // hidden so they don't carry over from a recycled video row.
                holder.mediaType = 0;
                // A null placeholder is appended for non-video rows. onPause and onDestroy skip
                // null entries.
                players.add(null);
                holder.muteButton.setVisibility(View.GONE);
                holder.playerView.setVisibility(View.GONE);


                // Multi-image posts use a slider fed with getFilename and getOtherFilename joined
                // by a comma. BannerAdapter splits that text back into URLs, and tapping a slide
                // opens its URL in PhotoViewActivity.
                if (posts.get(position).isMultiple()){

                    holder.slider.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.GONE);

                   final BannerAdapter bannerAdapter =  new BannerAdapter();
                    bannerAdapter.setUrls(posts.get(position).getFilename() + "," +posts.get(position).getOtherFilename());
                    holder.slider.setAdapter(bannerAdapter);
                    holder.slider.setOnSlideClickListener(new OnSlideClickListener() {
                        @Override
                        public void onSlideClick(int slidePosition) {

                            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                            intent.putExtra("imgUrl", bannerAdapter.getSlideUrl(slidePosition));
                            startActivity(intent);
                        }

                    });

                }else{
                    // Single images load with Glide, and the slider is hidden.
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.slider.setVisibility(View.GONE);
                    GlideHelper.with(context).load(posts.get(position).getFilename()).into(holder.imageView);

                }


            }
            // The reaction picker starts hidden on every bind. The rating icon or a double tap on
            // the player opens it.
            holder.ratingLayout.setVisibility(View.GONE);


            // The caption view is rebuilt on every bind after clearing the container, so no
            // caption from a recycled row stays. The margins are raw pixels, not dp.
            holder.textAddLayout.removeAllViews();

            com.hendraanggrian.appcompat.widget.SocialTextView text = new com.hendraanggrian.appcompat.widget.SocialTextView(getActivity());

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            param.setMargins(9, 5, 5, 5);
            text.setLayoutParams(param);
            text.setTextColor(Color.BLACK);
            text.setTextSize(14f);
            text.setEmojiSize(ApiClient.dpToPx(getActivity(),20));


            text.setText(StringEscapeUtils.unescapeJava(posts.get(position).getMessage().replaceAll("<br>", "\n")));
            // Web URLs, e-mail addresses and phone numbers become links. LinkMovementMethod is
            // needed for taps on those spans to reach them.
            final TransformationMethod transformationMethod = new LinkifyTransformation(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS, getActivity());
            text.setTransformationMethod(transformationMethod);
            text.setMovementMethod(LinkMovementMethod.getInstance());

            text.setHashtagEnabled(true);
            text.setMentionEnabled(true);
            text.setHashtagColor(ContextCompat.getColor(getActivity(), R.color.myblue));
            text.setMentionColor(ContextCompat.getColor(getActivity(), R.color.blue_500));


            // Hashtag taps open SearchActivity with "tagname".
            text.setOnHashtagClickListener(new com.hendraanggrian.appcompat.widget.SocialView.OnClickListener() {
                @Override
                public void onClick(com.hendraanggrian.appcompat.widget.SocialView view, CharSequence text) {

                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("tagname", text.toString());
                    startActivity(intent);


                }
            });

            // Mention taps on the user's own username select the profile tab. Any other name goes
            // to OpenProfileTask, which resolves the name to a user id before opening
            // OtherProfile.
            text.setOnMentionClickListener(new com.hendraanggrian.appcompat.widget.SocialView.OnClickListener() {
                @Override
                public void onClick(com.hendraanggrian.appcompat.widget.SocialView view, CharSequence text) {

                    if (getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE).getString(PrefKeys.usernamePref, "").equals(text.toString())) {
                        MainTabsFragment.selectPageFour();
                    } else {
                        new OpenProfileTask().execute(text.toString());
                    }


                }
            });


            holder.textAddLayout.addView(text);


            // The length test uses the raw message, so "<br>" tags and escape sequences count
            // toward the 80 characters.
            if (posts.get(position).getMessage().length() > 80) {


                holder.readMoreText.setVisibility(View.VISIBLE);

            } else {

                holder.readMoreText.setVisibility(View.GONE);
            }
            holder.readMoreText.setText("Read More");
            // Promoted posts open DetailActivity instead of expanding. Other posts toggle the
            // caption between 45 dp and wrap_content and switch the label between "Read More" and
            // "Less".
            holder.readMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(posts.get(position).getPromote() == 1){
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("item_id", posts.get(position).getPostId());
                        startActivity(intent);
                    }else {


                        if (holder.expanded) {
                            ViewGroup.LayoutParams layoutParams = holder.textAddLayout.getLayoutParams();
                            layoutParams.height = (int) com.cyvevex.utils.DisplayUtils.dpToPx(getActivity(), 45f);
                            holder.textAddLayout.setLayoutParams(layoutParams);
                            holder.readMoreText.setText("Read More");
                            holder.expanded = false;
                        } else {
                            ViewGroup.LayoutParams layoutParams = holder.textAddLayout.getLayoutParams();
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            holder.textAddLayout.setLayoutParams(layoutParams);
                            holder.readMoreText.setText("Less");
                            holder.expanded = true;
                        }
                    }
                }
            });


            holder.rateAddLayout.removeAllViews();
            // While the picker is hidden, a post whose getRate is "0" opens the picker. Any other
            // value opens PostRateListActivity for that post instead. A second tap while the
            // picker is visible hides it.
            holder.ratingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.ratingLayout.getVisibility() == View.GONE) {
                        if (posts.get(position).getRate().equals("0")) {


                            holder.ratingLayout.setVisibility(View.VISIBLE);
                        } else {//another user view rate list


                            selectedPostId = posts.get(position).getPostId();
                            Intent intent = new Intent(getActivity(), PostRateListActivity.class);
                            intent.putExtra("post_id", String.valueOf(selectedPostId));
                            startActivity(intent);


                        }
                    } else {
                        holder.ratingLayout.setVisibility(View.GONE);
                    }

                }
            });

            // Each of the five reaction icons sets rateType to its code (0 to 4), clickedPosition
            // and selectedPostId before starting RateTask, since the task reads those fields.
            // isRated is set by showRates when the current user is among the raters, and then a
            // snackbar replaces the request.
            holder.wowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.ratingLayout.setVisibility(View.GONE);
                    rateType = 0;
                    clickedPosition = position;
                    selectedPostId = posts.get(position).getPostId();
                    if (!holder.isRated) {
                        new RateTask().execute(rateType);
                    } else {
                        SnackbarHelper.showMessage(getActivity(), "Rating can be done Only Once  #FirstFate!");
                    }


                }
            });

            holder.heartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.ratingLayout.setVisibility(View.GONE);
                    rateType = 1;
                    clickedPosition = position;
                    selectedPostId = posts.get(position).getPostId();
                    if (!holder.isRated) {
                        new RateTask().execute(rateType);
                    } else {
                        SnackbarHelper.showMessage(getActivity(), "Rating can be done Only Once  #FirstFate!");
                    }


                }
            });

            holder.laughIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.ratingLayout.setVisibility(View.GONE);
                    rateType = 2;
                    clickedPosition = position;
                    selectedPostId = posts.get(position).getPostId();
                    if (!holder.isRated) {
                        new RateTask().execute(rateType);
                    } else {
                        SnackbarHelper.showMessage(getActivity(), "Rating can be done Only Once  #FirstFate!");
                    }

                }
            });

            holder.smileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.ratingLayout.setVisibility(View.GONE);
                    rateType = 3;
                    clickedPosition = position;
                    selectedPostId = posts.get(position).getPostId();
                    if (!holder.isRated) {
                        new RateTask().execute(rateType);
                    } else {
                        SnackbarHelper.showMessage(getActivity(), "Rating can be done Only Once  #FirstFate!");
                    }

                }
            });


            holder.sadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.ratingLayout.setVisibility(View.GONE);
                    rateType = 4;
                    clickedPosition = position;
                    selectedPostId = posts.get(position).getPostId();
                    if (!holder.isRated) {
                        new RateTask().execute(rateType);
                    } else {
                        SnackbarHelper.showMessage(getActivity(), "Rating can be done Only Once  #FirstFate!");
                    }

                }
            });


            // The comment count text is rebuilt on every bind: "View all N Comments", or the
            // hasno_comment string for zero.
            if (posts.get(position).getCommentCount() > 0)

                holder.commentCount.setText("View all " + posts.get(position).getCommentCount() + " Comments");
            else
                holder.commentCount.setText(this.context.getResources().getString(R.string.hasno_comment));

            // Commenting is allowed only while getKindIndex is below 5. CommentActivity receives
            // the post id, "home" as the source and the list position, and is_mine is "yes" when
            // the stored user id matches the poster or the sharer.
            holder.commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (posts.get(position).getKindIndex() < 5) {
                        Intent intent = new Intent(PostAdapter.this.context, CommentActivity.class);
                        intent.putExtra("post_id", posts.get(position).getPostId());
                        intent.putExtra("from", "home");
                        intent.putExtra("position", position);
                        SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        if (prefs.getString(PrefKeys.userIdPref, "").equals(posts.get(position).getUserId()) || prefs.getString(PrefKeys.userIdPref, "").equals(posts.get(position).getSharedUserId())) {
                            intent.putExtra("is_mine", "yes");
                        } else {
                            intent.putExtra("is_mine", "no");
                        }


                        PostAdapter.this.context.startActivity(intent);
                    } else {
                        showErrorDialog(getResources().getString(R.string.error_leave_comment));
                    }
                }
            });


            // Promoted posts show "Read More" whatever their length, and an interest icon
            // reflecting getInterested (0 or 1). A tap flips interestValue to the opposite state
            // and starts InterestTask, which flips the post's flag once the server answers OK.
            if (posts.get(position).getPromote() == 1) {
                holder.readMoreText.setVisibility(View.VISIBLE);
                holder.interestIcon.setVisibility(View.VISIBLE);
                if (posts.get(position).getInterested() == 0)

                    holder.interestIcon.setImageResource(R.drawable.home_interested);//interested
                else

                    holder.interestIcon.setImageResource(R.drawable.home_interested_ok);//already interested

                holder.interestIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        clickedPosition = position;
                        selectedPostId = posts.get(position).getPostId();


                        if (posts.get(position).getInterested() == 1)
                            interestValue = 0;
                        else
                            interestValue = 1;
                        new InterestTask().execute(rateType);


                    }
                });

            } else {
                holder.interestIcon.setVisibility(View.GONE);
            }


            // A double tap on the player toggles the reaction picker. onTouch returns false so the
            // PlayerView still receives the touch for its own controls.
            holder.playerView.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (holder.ratingLayout.getVisibility() == View.GONE) {
                            holder.ratingLayout.setVisibility(View.VISIBLE);


                        } else {
                            holder.ratingLayout.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });


            // Both taps stop this row's player through pauseVideoAt (the image tap does so only
            // for video posts) before opening the full file URL in PhotoViewActivity.
            holder.imageProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pauseVideoAt(position);
                    Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                    intent.putExtra("imgUrl", posts.get(position).getFilename());
                    startActivity(intent);
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (posts.get(position).isVideo())
                        pauseVideoAt(position);
                    Intent intent = new Intent(getActivity(), PhotoViewActivity.class);

                    intent.putExtra("imgUrl", posts.get(position).getFilename());

                    startActivity(intent);
                }
            });

            // Both the score and comment blocks toggle their detail layouts only while
            // getKindIndex is below 5; otherwise an error dialog explains why.
            holder.scoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (posts.get(position).getKindIndex() < 5) {
                        holder.rateAddLayout.setVisibility((holder.rateAddLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
                    } else {
                        showErrorDialog(getResources().getString(R.string.error_see_rate));
                    }
                }
            });

            holder.commentContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (posts.get(position).getKindIndex() < 5)
                        holder.commentAddLayout.setVisibility((holder.commentAddLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));
                    else {
                        showErrorDialog(getResources().getString(R.string.error_see_comment));
                    }
                }
            });
        }

        /**
         * Shows the comment block with its detail list collapsed, and rebuilds that list from the
         * JSON array so no rows from a recycled view remain. Each entry is parsed into a Comment
         * with the same "<br>" and unescape handling as the caption, and an entry that fails to
         * parse is logged and skipped.
         */
        public void showComments(PostViewHolder holder, JSONArray contentsList) {

            holder.commentContent.setVisibility(View.VISIBLE);
            holder.commentAddLayout.setVisibility(View.GONE);
            holder.commentAddLayout.removeAllViews();

            for (int i = 0; i < contentsList.length(); i++) {
                try {

                    String content = contentsList.get(i).toString();

                    JSONObject contentObj = new JSONObject(content);
                    View child = ((Activity) context).getLayoutInflater().inflate(R.layout.lay_comment_row, null);
                    holder.commentAddLayout.addView(child);

                    holder.commentUsername = (TextView) child.findViewById(R.id.comment_username);
                    holder.commentText = (EmojiTextView) child.findViewById(R.id.comment_text);


                    Comment comment = new Comment(contentObj);
                    holder.commentUsername.setText(comment.getUserName());
                    holder.commentText.setText(StringEscapeUtils.unescapeJava(comment.getComment().replaceAll("<br>", "\n")));


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

        /**
         * Called once per entry of the post's rate list. When the rater id matches the stored user
         * id, the row is marked rated, the rating icon shows that reaction and the matching kind
         * flag is set on posts at currentPosition, which getView has just set to this row. When
         * several flags are true, the last one checked (sad) decides the icon. Entries from other
         * users hide the rate detail layout.
         */
        public void showRates(PostViewHolder holder, JSONObject contentsList) {

            holder.scoreLayout.setVisibility(View.VISIBLE);

            SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

            Reaction reaction = new Reaction(contentsList);


            if (reaction.getRaterUserId().equals(prefs.getString(PrefKeys.userIdPref, ""))) {
                holder.isRated = true;
                reaction.getId();

                if (reaction.getIsWow()) {
                    holder.ratingIcon.setImageResource(R.drawable.home_wow);
                    posts.get(currentPosition).setFirstKind(true);

                }

                if (reaction.getIsHeart()) {
                    holder.ratingIcon.setImageResource(R.drawable.home_heart);
                    posts.get(currentPosition).setSecondKind(true);

                }

                if (reaction.getIsLaugh()) {
                    holder.ratingIcon.setImageResource(R.drawable.home_laugh);
                    posts.get(currentPosition).setThirdKind(true);

                }

                if (reaction.getIsSmile()) {
                    holder.ratingIcon.setImageResource(R.drawable.home_smile);
                    posts.get(currentPosition).setFourthKind(true);

                }

                if (reaction.getIsSad()) {
                    holder.ratingIcon.setImageResource(R.drawable.home_sad);
                    posts.get(currentPosition).setFifthKind(true);

                }

            } else {
                holder.rateAddLayout.setVisibility(View.GONE);

            }

        }

        /**
         * Post id targeted by the next RateTask or InterestTask and by the rate-list intents.
         * Every tap handler sets it from the post it captured.
         */
        int selectedPostId;
        /**
         * Holder most recently bound. getView assigns it before calling showRates and
         * showComments, so during a bind it is the same object as post_holder.
         */
        PostViewHolder currentHolder;

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply list positions.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PostViewHolder post_holder;

            View view = convertView;
            if (view == null)

            {
                view = inflater.inflate(R.layout.home_list_row, null);
                post_holder = new PostViewHolder();

                post_holder.userImage = (CircularImageView) view.findViewById(R.id.userimg);
                post_holder.usernameText = (TextView) view.findViewById(R.id.text_username);
                post_holder.locationText = (TextView) view.findViewById(R.id.text_location);
                post_holder.timeAgoText = (TextView) view.findViewById(R.id.text_timeago);
                post_holder.ratingIcon = (ImageView) view.findViewById(R.id.image_rating);
                post_holder.commentIcon = (ImageView) view.findViewById(R.id.image_comment);
                post_holder.interestIcon = (ImageView) view.findViewById(R.id.image_interest);
                post_holder.moreIcon = (ImageView) view.findViewById(R.id.image_more);
                post_holder.wowIcon = (ImageView) view.findViewById(R.id.home_wow);
                post_holder.heartIcon = (ImageView) view.findViewById(R.id.home_heart);
                post_holder.laughIcon = (ImageView) view.findViewById(R.id.home_laugh);
                post_holder.smileIcon = (ImageView) view.findViewById(R.id.home_smile);
                post_holder.sadIcon = (ImageView) view.findViewById(R.id.home_sad);
                ProgressBar spinner = (ProgressBar) view.findViewById(R.id.progressbar);
                post_holder.ratingLayout = (RelativeLayout) view.findViewById(R.id.lay_rating);
                post_holder.commentContent = (LinearLayout) view.findViewById(R.id.lay_comment_content);
                post_holder.rateAddLayout = (LinearLayout) view.findViewById(R.id.lay_rate_add);
                post_holder.commentAddLayout = (LinearLayout) view.findViewById(R.id.lay_comment_add);
                post_holder.locationIcon = (ImageView) view.findViewById(R.id.image_location);
                post_holder.ratingBadge = (ImageView) view.findViewById(R.id.imageView5);
                post_holder.commentCount = (TextView) view.findViewById(R.id.text_comment_count);
                post_holder.scoreLayout = (LinearLayout) view.findViewById(R.id.lay_score);
                post_holder.scoreText = (TextView) view.findViewById(R.id.text_score);
                post_holder.rateChipLayout = (LinearLayout) view.findViewById(R.id.posthorizontal);
                post_holder.scoreText.setSelected(true);
                post_holder.imageProgress = (ProgressWheel) view.findViewById(R.id.progress_image);
                post_holder.imageView = (ImageView) view.findViewById(R.id.image_image);
                post_holder.videoPlayButton = (ImageButton) view.findViewById(R.id.video_play_btn);
                post_holder.playerView = (PlayerView) view.findViewById(R.id.videoview);
                post_holder.challengeBack = (ImageView) view.findViewById(R.id.challenge_back);
                post_holder.imageBody = (RelativeLayout) view.findViewById(R.id.lay_body_imageview);
                post_holder.videoBody = (RelativeLayout) view.findViewById(R.id.lay_body_videoview);
                post_holder.videoProgress = (RelativeLayout) view.findViewById(R.id.lay_progress_video);
                post_holder.profileVideoView = (VideoView) view.findViewById(R.id.videoview_profile);
                post_holder.userVideoButton = (ImageButton) view.findViewById(R.id.lay_user_video_btn);
                post_holder.textAddLayout = (LinearLayout) view.findViewById(R.id.lay_text_add);
                post_holder.muteButton = (ImageView) view.findViewById(R.id.imageView13);

                post_holder.videoCount = (TextView) view.findViewById(R.id.video_count);

                post_holder.shareUsername = (TextView) view.findViewById(R.id.text_share_username);
                TextView shareTimeAgo = (TextView) view.findViewById(R.id.text_share_timeago);


                post_holder.shareUserImage = (ImageView) view.findViewById(R.id.shareuserimg);
                post_holder.shareTab = (RelativeLayout) view.findViewById(R.id.share_tab);


                post_holder.player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();

                post_holder.readMoreText = (TextView) view.findViewById(R.id.readMoreTextView);
                post_holder.slider = (Slider) view.findViewById(R.id.shuffle);
                post_holder.expanded = false;
                post_holder.muted = true;


                view.setTag(post_holder);

            } else

            {
                post_holder = (PostViewHolder) view.getTag();
            }
            currentHolder = post_holder;
            currentPosition = position;
            post_holder.challengeBack.setVisibility(View.GONE);


            post_holder.isRated = false;
            post_holder.expanded = false;
            post_holder.muted = true;


            bindPost(post_holder, position);


            // The icon is reset to the neutral rate image before showRates, so only a matching
            // reaction in this post's rate list can change it.
            post_holder.ratingIcon.setImageResource(R.drawable.home_rate);

            post_holder.rateChipLayout.removeAllViews();

            // Clears the kind flags so that showRates sets them again from the current rate list,
            // rather than keeping flags from an earlier bind.
            posts.get(position).resetKinds();


            if (posts.get(position).getRatedUserCount() > 0) {

                post_holder.scoreText.setText(posts.get(position).getPostScore());

                // getRateCountEach is a comma-separated list of counts in the order wow, heart,
                // laugh, smile, sad, matching imageIds. Example: "3, 0,1,0,0" gives chips for wow
                // with "3" and laugh with "1". Zero counts get no chip, and tapping any chip opens
                // PostRateListActivity.
                List<String> contentsList = Arrays.asList(posts.get(position).getRateCountEach().split("\\s*,\\s*"));
                int[] imageIds = {R.drawable.home_wow,R.drawable.home_heart,R.drawable.home_laugh,R.drawable.home_smile,R.drawable.home_sad};

                for (int i = 0; i < contentsList.size(); i++) {

                    if (!contentsList.get(i).equals("0")) {
                        Chip chip = new Chip(context);

                            chip.changeBackgroundColor(context.getResources().getColor(R.color.chipcolor));
                        chip.setChipText(contentsList.get(i));


                        chip.setHasIcon(true);

                        chip.setChipIcon(ContextCompat.getDrawable(context, imageIds[i]));
                        LinearLayout.LayoutParams chipLayoutParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        chipLayoutParams.setMargins(5,0,5,0);


                        chip.setLayoutParams(chipLayoutParams);
                        chip.requestLayout();
                        chip.setOnChipClickListener(new OnChipClickListener() {
                            @Override
                            public void onChipClick(View view) {


                                selectedPostId = posts.get(position).getPostId();
                                Intent intent = new Intent(getActivity(), PostRateListActivity.class);
                                intent.putExtra("post_id", String.valueOf(selectedPostId));
                                startActivity(intent);


                            }
                        });
                        post_holder.rateChipLayout.addView(chip);
                    }


                }
                // Each rate entry is re-parsed from its string form and passed to showRates, and
                // an entry that fails to parse is logged and skipped.
                JSONArray contentList = posts.get(position).getRateList();
                for (int i = 0; i < contentList.length(); i++) {
                    try {

                        String content = contentList.get(i).toString();

                        JSONObject contentObj = new JSONObject(content);
                        showRates(currentHolder, contentObj);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            } else {
                post_holder.scoreLayout.setVisibility(View.GONE);
            }


            // Comments are rendered only when the count is positive; otherwise the whole comment
            // block is hidden.
            if (posts.get(position).getCommentCount() > 0) {
                JSONArray commentList = posts.get(position).getCommentList();
                showComments(currentHolder, commentList);


            } else {
                post_holder.commentContent.setVisibility(View.GONE);


            }


            // A new listener per bind captures the current position, so the menu acts on the post
            // shown now, not on the one the recycled view showed before.
            post_holder.moreIcon.setOnClickListener(new PostMenuListenerHolder(position));

            return view;
        }//getViewMethod


        /**
         * Popup menu for one post with report, copy text, share and edit actions, each reading
         * posts at the captured position.
         */
        class PostMenuListenerHolder implements View.OnClickListener {
            private final int position;

            PostMenuListenerHolder(int position) {
                this.position = position;
            }

            @Override
            public void onClick(final View v) {

                PopupMenu optionsMenu = new PopupMenu(getActivity(), v);
                optionsMenu.getMenuInflater().inflate(R.menu.menu_popup, optionsMenu.getMenu());
                optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.action_report_post:

                                // The four report options are made exclusive by hand: checking one
                                // unchecks the other three and sets reportCategory to 0, 1, 2 or
                                // 3. The Report button stores the post id and starts ReportTask,
                                // and the other button just dismisses the dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                View layoutView = inflater.inflate(R.layout.lay_report_post_input, null);
                                final RadioButton radioButton_one = (RadioButton) layoutView.findViewById(R.id.radioButton_one);
                                final RadioButton radioButton_two = (RadioButton) layoutView.findViewById(R.id.radioButton_two);
                                final RadioButton radioButton_three = (RadioButton) layoutView.findViewById(R.id.radioButton_three);
                                final RadioButton radioButton_four = (RadioButton) layoutView.findViewById(R.id.radioButton_four);
                                radioButton_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        if (isChecked) {

                                            reportCategory = 0;
                                            radioButton_two.setChecked(false);
                                            radioButton_three.setChecked(false);
                                            radioButton_four.setChecked(false);
                                        }

                                    }
                                });
                                radioButton_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        if (isChecked) {
                                            radioButton_one.setChecked(false);
                                            radioButton_three.setChecked(false);
                                            radioButton_four.setChecked(false);
                                            reportCategory = 1;
                                        }

                                    }
                                });
                                radioButton_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        if (isChecked) {
                                            radioButton_one.setChecked(false);
                                            radioButton_two.setChecked(false);
                                            radioButton_four.setChecked(false);
                                            reportCategory = 2;
                                        }

                                    }
                                });
                                radioButton_four.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        if (isChecked) {
                                            radioButton_one.setChecked(false);
                                            radioButton_two.setChecked(false);
                                            radioButton_three.setChecked(false);
                                            reportCategory = 3;
                                        }

                                    }
                                });
                                builder.setCancelable(true);
                                builder.setTitle("Report");
                                builder.setView(layoutView);
                                builder.setPositiveButton((getResources().getString(R.string.report)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reportPostId = String.valueOf(posts.get(position).getPostId());
                                        new ReportTask().execute();

                                    }
                                });
                                builder.setNegativeButton(getResources().getString(R.string.gotit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });


                                builder.show();

                                break;

                            // Copies the caption with the same "<br>" and unescape handling used
                            // for display.
                            case R.id.action_copy_text:
                                ClipData clip = ClipData.newPlainText("label",
                                        StringEscapeUtils.unescapeJava(posts.get(position).getMessage().replaceAll("<br>", "\n")));
                                clipboard.setPrimaryClip(clip);
                                SnackbarHelper.showMessage(context, "Copied Successfully");
                                break;

                            case R.id.action_share_post:
                                new SharePostTask().execute(String.valueOf(posts.get(position).getPostId()));
                                break;

                            // Opens PhotoActivity in mode e1 = 3 with the file URI, type, message,
                            // id, location and video flag of the post, so the post can be edited
                            // there.
                            case R.id.action_edit_post:
                                Intent editIntent = new Intent(getActivity(), PhotoActivity.class);
                                editIntent.putExtra("e1", 3);
                                editIntent.setData(Uri.parse(posts.get(position).getFilename()));
                                editIntent.putExtra("post_type", posts.get(position).getPostType());
                                editIntent.putExtra("post_message", posts.get(position).getMessage());
                                editIntent.putExtra("post_id", posts.get(position).getPostId());
                                editIntent.putExtra("post_location", posts.get(position).getLocation());
                                editIntent.putExtra("video", posts.get(position).isVideo());
                                startActivity(editIntent);
                                break;
                        }


                        return true;
                    }
                });
                optionsMenu.show();
            }//onClick
        }//MenuListener


        /**
         * On OK it thanks the user, and any other result shows the server's message. When the
         * request failed, reportPost returns "{}", getString("result") throws JSONException, and
         * the failure is only logged after the dialog is dismissed.
         */
        class ReportTask extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                progressDialog.show();


            }


            @Override
            protected String doInBackground(Void... params) {
                return reportPost();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();

                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getString("result").equalsIgnoreCase("OK")) {

                        Toast.makeText(getActivity(), "Success. Thanks for Reporting!", Toast.LENGTH_LONG).show();


                    } else if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));

                    } else {
                        SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

        }//ReportTask

        /**
         * On OK it flips the interested flag of the post at clickedPosition, evicts the HTTP cache
         * so later reads fetch fresh data, and redraws the list. Other results show the server's
         * message.
         */
        class InterestTask extends AsyncTask<Integer, Void, String> {
            @Override
            protected void onPreExecute() {

                super.onPreExecute();


            }


            @Override
            protected String doInBackground(Integer... params) {
                return setInterested(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getString("result").equalsIgnoreCase("OK")) {
                        if (posts.get(clickedPosition).getInterested() == 1)
                            posts.get(clickedPosition).setInterested("0");
                        else
                            posts.get(clickedPosition).setInterested("1");
                        MyApp.httpCache.evictAll();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                postAdapter.notifyDataSetChanged();
                            }
                        });


                    } else if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(PostAdapter.this.context, resultObj.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(PostAdapter.this.context, resultObj.getString("message"));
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
         * On OK, reacting again with the post's current kind resets its kinds, and any rating
         * unlocks a locked challenge video. The rate list and rater count are then copied from the
         * returned postInfo, or the count is set to "0" when nobody has rated, before the list is
         * redrawn.
         */
        class RateTask extends AsyncTask<Integer, Void, String> {
            @Override
            protected void onPreExecute() {

                super.onPreExecute();


            }


            @Override
            protected String doInBackground(Integer... params) {
                return addRate(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject.getString("result").equalsIgnoreCase("OK")) {
                        if (posts.get(clickedPosition).getKindIndex() == rateType) {//toggle rate
                            posts.get(clickedPosition).resetKinds();
                        }

                        if (posts.get(clickedPosition).getReadableChallenge() == 0)
                            posts.get(clickedPosition).setReadableChallenge(1);

                        MyApp.httpCache.evictAll();

                        JSONObject postInfoObj = resultObject.getJSONObject("postInfo");
                        Post tempPost = new Post(postInfoObj);

                        if (tempPost.getRatedUserCount() > 0) {
                            JSONArray rateArray = tempPost.getRateList();
                            posts.get(clickedPosition).setRateList(rateArray);
                            posts.get(clickedPosition).setRatedUserCount(Integer.toString(tempPost.getRatedUserCount()));
                        } else {
                            posts.get(clickedPosition).setRatedUserCount("0");

                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                postAdapter.notifyDataSetChanged();
                            }
                        });


                    } else if (resultObject.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(PostAdapter.this.context, resultObject.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(PostAdapter.this.context, resultObject.getString("message"));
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
         * Resolves a mentioned username to a user id with get_other_profile_for_name, then opens
         * OtherProfile. memberInfo is read as a string and parsed again as JSON. A failed request
         * yields "{}", whose missing "result" raises JSONException, and that shows the
         * network_error message.
         */
        class OpenProfileTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                progressDialog.show();

            }


            @Override
            protected String doInBackground(String... params) {
                JSONObject jsonBody = new JSONObject();
                JSONObject obj = new JSONObject();
                try {
                    Activity activity = getActivity();
                    String app = getActivity().getResources().getString(R.string.app_name);
                    SharedPreferences prefs = activity.getSharedPreferences(app, Context.MODE_PRIVATE);
                    //Set Basic Values
                    jsonBody.put("method", "get_other_profile_for_name");
                    jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
                    jsonBody.put("user_name", params[0]);
                    String responseString = ApiClient.sendRequest(jsonBody);

                    obj = new JSONObject(responseString.trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return obj.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject memberObj = new JSONObject(resultObj.getString("memberInfo"));


                        Intent intent = new Intent(getActivity(), OtherProfile.class);
                        intent.putExtra("user_id", memberObj.getString("id"));
                        startActivity(intent);
                    } else if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                        SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));
                    } else {
                        SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SnackbarHelper.showMessage(getActivity(), getString(R.string.network_error));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Builds an add_rate request where exactly one of the five flags is 1. Example: rateType 2
         * sends is_laugh 1 and the other four 0, while a value outside 0 to 4 sends none. Like the
         * other request builders, it returns the parsed response as a string, or "{}" when
         * building, sending or parsing fails.
         */
        public String addRate(int rateType) {

            JSONObject jsonBody = new JSONObject();
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                //Set Basic Values
                jsonBody.put("method", "add_rate");
                jsonBody.put("post_id", selectedPostId);

                switch (rateType) {
                    case 0://wow
                        jsonBody.put("is_wow", 1);
                        jsonBody.put("is_heart", 0);
                        jsonBody.put("is_laugh", 0);
                        jsonBody.put("is_smile", 0);
                        jsonBody.put("is_sad", 0);

                        break;
                    case 1://heart
                        jsonBody.put("is_wow", 0);
                        jsonBody.put("is_heart", 1);
                        jsonBody.put("is_laugh", 0);
                        jsonBody.put("is_smile", 0);
                        jsonBody.put("is_sad", 0);

                        break;
                    case 2://laugh
                        jsonBody.put("is_wow", 0);
                        jsonBody.put("is_heart", 0);
                        jsonBody.put("is_laugh", 1);
                        jsonBody.put("is_smile", 0);
                        jsonBody.put("is_sad", 0);

                        break;
                    case 3://smile
                        jsonBody.put("is_wow", 0);
                        jsonBody.put("is_heart", 0);
                        jsonBody.put("is_laugh", 0);
                        jsonBody.put("is_smile", 1);
                        jsonBody.put("is_sad", 0);

                        break;
                    case 4://sad
                        jsonBody.put("is_wow", 0);
                        jsonBody.put("is_heart", 0);
                        jsonBody.put("is_laugh", 0);
                        jsonBody.put("is_smile", 0);
                        jsonBody.put("is_sad", 1);

                        break;
                }

                jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
                String responseString = ApiClient.sendRequest(jsonBody);

                obj = new JSONObject(responseString.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj.toString();
        }//addRate

        /**
         * The interestValue parameter is not read here; is_interested comes from the adapter field
         * of the same name.
         */
        public String setInterested(int interestValue) {

            JSONObject jsonBody = new JSONObject();
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                //Set Basic Values
                jsonBody.put("method", "set_interested");
                jsonBody.put("post_id", selectedPostId);
                jsonBody.put("is_interested", this.interestValue);
                jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
                String responseString = ApiClient.sendRequest(jsonBody);

                obj = new JSONObject(responseString.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj.toString();
        }//setInterested

        /**
         * Sends report_post with the post id and category set by the report dialog, and returns
         * "{}" on any failure.
         */
        public String reportPost() {


            JSONObject jsonBody = new JSONObject();
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                //Set Basic Values
                jsonBody.put("method", "report_post");
                jsonBody.put("post_id", reportPostId);
                jsonBody.put("report_category", reportCategory);

                jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
                String responseString = ApiClient.sendRequest(jsonBody);

                obj = new JSONObject(responseString.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj.toString();
        }//reportPost



    }//Adapter

    /**
     * Acts only when the row's holder has a player and the post is a video.
     */
    public void pauseVideoAt(int position) {
        // For an off-screen position, getRowView builds a fresh row through getView, so the tag
        // then holds a new holder whose player was never started.
        View rowView = getRowView(position, postListView);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.image_image);
        PlayerView playerView = (PlayerView) rowView.findViewById(R.id.videoview);
        ImageButton videoPlayButton = (ImageButton) rowView.findViewById(R.id.video_play_btn);
        PostAdapter.PostViewHolder rowHolder = (PostAdapter.PostViewHolder) rowView.getTag();
        if (posts.get(position).isVideo() && rowHolder != null && rowHolder.player != null) {
            rowHolder.player.stop();
        }
    }


    /**
     * Converts the zero-based page to the server's one-based page and asks for 6 posts, including
     * shared ones. Example: scrollPage 1 sends page 2. Clearing hasLoaded here, on the background
     * thread, blocks onScroll from paging while the request is in flight. Returns "{}" on any
     * failure.
     */
    public String fetchPostsJson(int page) {

        JSONObject jsonBody = new JSONObject();
        JSONObject obj = new JSONObject();
        hasLoaded = false;
        try {
            Activity activity = getActivity();
            String app = getResources().getString(R.string.app_name);
            SharedPreferences prefs = activity.getSharedPreferences(app, Context.MODE_PRIVATE);
            //Set Basic Values
            jsonBody.put("method", "get_home_item_list");
            jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonBody.put("page", page + 1);
            jsonBody.put("page_num", 6);
            jsonBody.put("get_shared", 1);
            String responseString = ApiClient.sendRequest(jsonBody);
            obj = new JSONObject(responseString.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }


    /**
     * Requests 10 talents per page, with the same zero-based to one-based page conversion, and
     * returns "{}" on any failure.
     */
    public String fetchTalentsJson(int page) {

        JSONObject jsonBody = new JSONObject();
        JSONObject obj = new JSONObject();

        try {
            Activity activity = getActivity();
            String app = getResources().getString(R.string.app_name);
            SharedPreferences prefs = activity.getSharedPreferences(app, Context.MODE_PRIVATE);
            //Set Basic Values
            jsonBody.put("method", "get_top_talent_list");
            jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            jsonBody.put("page", page + 1);
            jsonBody.put("page_num", 10);
            String responseString = ApiClient.sendRequest(jsonBody);
            obj = new JSONObject(responseString.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Sends create_shared_post for the given post id and returns the response text, or "{}" on
     * failure.
     */
    public String createSharedPostJson(String post_id) {

        JSONObject jsonBody = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            Activity activity = getActivity();
            String app = context.getResources().getString(R.string.app_name);
            SharedPreferences prefs = activity.getSharedPreferences(app, Context.MODE_PRIVATE);
            //Set Basic Values
            jsonBody.put("method", "create_shared_post");
            jsonBody.put("post_id", post_id);
            jsonBody.put("memberKey", prefs.getString(PrefKeys.memberKeyPref, ""));
            String responseString = ApiClient.sendRequest(jsonBody);

            obj = new JSONObject(responseString.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }//createSharedPostJson

    /**
     * On OK it shows the server's message, evicts the HTTP cache and redraws the list. Other
     * results only show the message.
     */
    class SharePostTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }


        @Override
        protected String doInBackground(String... params) {
            return createSharedPostJson(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.getString("result").equalsIgnoreCase("OK")) {

                    SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));


                    MyApp.httpCache.evictAll();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            postAdapter.notifyDataSetChanged();
                        }
                    });


                } else if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                    SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));

                } else {
                    SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }

        }

    }//SharePostTask

    /**
     * onPreExecute shows the loading wheel and hides search for normal loads, but keeps search
     * visible during a pull-to-refresh, which has its own spinner. onPostExecute restores the bar
     * and stops any refresh spinner whatever the outcome.
     */
    class PostLoadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            if (isRefreshing) {

                loadingWheel.setVisibility(View.GONE);
                searchImage.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);


            } else {
                loadingWheel.setVisibility(View.VISIBLE);
                searchImage.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);


            }
            hasLoaded = false;


        }

        @Override
        protected String doInBackground(Integer... params) {
            return HomeFragment.this.fetchPostsJson(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingWheel.setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);

            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            isRefreshing = false;

            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray contentsList = resultObj.getJSONArray("post_item_list");
                    if (!TextUtils.isEmpty(contentsList.toString())) {
                        // Each parsed post is appended to the shared list, so pages accumulate in
                        // request order.
                        for (int i = 0; i < contentsList.length(); i++) {

                            String post = contentsList.get(i).toString();
                            JSONObject postObj = new JSONObject(post);
                            Post tempPost = new Post(postObj);
                            posts.add(tempPost);

                        }
                    }
                    HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            postAdapter.notifyDataSetChanged();


                            // Talents page 0 is loaded after the first post page, or whenever the
                            // strip is still empty.
                            if (scrollPage == 0 || (talents != null && talents.size() < 1))
                                new TalentLoadTask().execute(0);


                        }
                    });
                    // hasLoaded becomes true only on an OK response. After an error it stays
                    // false, which keeps onScroll from paging until a later load or refresh
                    // succeeds.
                    hasLoaded = true;
                } else if (resultObj.getString("result").equalsIgnoreCase("ERR")) {
                    // On an error response, the HTTP cache is evicted so a retry does not receive
                    // a cached copy of the same response.
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));
                } else {
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        }

    }//PostLoadTask


    /**
     * Downloads the avatar synchronously on a worker thread, using the alternate avatar URL when
     * useAltAvatarPref is "1". The bitmap is stored in the static PrefKeys.avatarDrawable for
     * other screens. An empty URL skips the download, and any exception is ignored.
     */
    class ProfileImageTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {

            try {
                String app = getActivity().getResources().getString(R.string.app_name);
                SharedPreferences prefs = getActivity().getSharedPreferences(app, Context.MODE_PRIVATE);
                String avatar_url = prefs.getString(PrefKeys.avatarUrlPref, "");
                String alt_avatar_url = prefs.getString(PrefKeys.altAvatarPref, "");
                String use_alt_avatar = prefs.getString(PrefKeys.useAltAvatarPref, "");
                Bitmap bitmap = null;
                if (use_alt_avatar != null)
                    if (use_alt_avatar.equals("1"))
                        avatar_url = alt_avatar_url;
                if (avatar_url != null)
                    if (!avatar_url.equals("")) {

                        bitmap = imageLoader.loadImageSync(avatar_url);
                        PrefKeys.avatarDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);


                    }


            } catch (Exception e) {

            }
            return "go";


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }//ProfileImageTask


    /**
     * Talent strip state: the list shared with TalentAdapter and the zero-based page counter,
     * which onRefresh resets to 0.
     */
    ArrayList<TalentItem> talents = new ArrayList<>();
    int talentPage = 0;
    RecyclerView talentList;
    TalentAdapter talentAdapter;

    /**
     * Callbacks from the talent strip back to the fragment: a request for the next page, and a tap
     * on an item id.
     */
    public interface TalentListener {
        void onEndReached();

        void onTalentSelected(String itemId);
    }

    public class TalentAdapter extends RecyclerView.Adapter<TalentAdapter.TalentViewHolder> {

        Context context;
        private List<TalentItem> talents;
        TalentListener listener;
        int lastEndSize = -1;

        public TalentAdapter(List<TalentItem> talents, Context context, TalentListener itemListener) {
            this.talents = talents;
            this.context = context;
            listener = itemListener;

        }

        @Override
        public void onBindViewHolder(TalentAdapter.TalentViewHolder holder, int position) {

            final TalentItem talent = talents.get(position);
            GlideHelper.with(context).load(talent.getImage()).into(holder.image);
            holder.username.setText("@" + talent.getUsername());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTalentSelected(talent.getItemId2());

                }
            });

            // Binding the last item requests the next page. This fires once per list size, and
            // each call increments talentPage.
            if (position == talents.size() - 1 && talents.size() != lastEndSize) {
                lastEndSize = talents.size();
                listener.onEndReached();
            }


        }

        @Override
        public TalentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_talent_item, parent, false);
            return new TalentViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return talents.size();
        }


        public class TalentViewHolder extends RecyclerView.ViewHolder {

            KenBurnsView image;
            TextView username;

            public TalentViewHolder(View itemView) {
                super(itemView);
                image = (KenBurnsView) itemView.findViewById(R.id.imageview);
                username = (TextView) itemView.findViewById(R.id.username);


            }


        }


    }

    /**
     * Holds the image, item id and username read from one talent JSON object. A missing key stops
     * parsing at that field, which leaves it and the later fields null.
     */
    class TalentItem {

        String image;
        String itemId;
        String username;

        TalentItem(JSONObject object) {

            try {

                setImage(object.getString("image"));
                setItemId(object.getString("item_id"));
                setUsername(object.getString("username"));

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getItemId2() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }


    /**
     * Appends each talent from an OK response and redraws the strip. An "ERR" result is silent,
     * and any other result evicts the HTTP cache and shows the server's message.
     */
    class TalentLoadTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }

        @Override
        protected String doInBackground(Integer... params) {
            return HomeFragment.this.fetchTalentsJson(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.getString("result").equalsIgnoreCase("OK")) {
                    JSONArray contentsList = resultObj.getJSONArray("talent_list");
                    if (!TextUtils.isEmpty(contentsList.toString())) {
                        for (int i = 0; i < contentsList.length(); i++) {

                            String post = contentsList.get(i).toString();
                            JSONObject postObj = new JSONObject(post);

                            TalentItem talent = new TalentItem(postObj);
                            talents.add(talent);
                        }
                    }
                    HomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            talentAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (!resultObj.getString("result").equalsIgnoreCase("ERR")) {
                    MyApp.httpCache.evictAll();
                    SnackbarHelper.showMessage(getActivity(), resultObj.getString("message"));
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
     * Slider adapter whose slides are the URLs in a comma-separated string. Example: "a.jpg ,
     * b.jpg,c.jpg" gives three trimmed URLs, because the split pattern absorbs whitespace around
     * each comma.
     */
    public class BannerAdapter extends SliderAdapter {

        ArrayList<String> slideUrls = new ArrayList<>();

        public String getSlideUrl(int postion) {
            return slideUrls.get(postion);
        }

        public void setUrls(String urls) {

            // Replaces the whole slide list on each call, so a recycled slider shows only the
            // current post's images.
            slideUrls = new ArrayList<>(Arrays.asList(urls.split("\\s*,\\s*")));
        }

        @Override
        public int getItemCount() {
            return slideUrls.size();
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
            imageSlideViewHolder.bindImageSlide(slideUrls.get(position));
        }

    }
}//HomeFragment
