/*
 * Hosts the app's five-page ViewPager under a SpaceTabLayout tab bar, sets up a floating action
 * menu and an onboarding tour of tooltips, and picks the opening page from the launching intent.
 * All wiring happens in onActivityCreated, after onCreateView has inflated lay_main_fragment,
 * because every view is looked up through getView(). The pager, the action menu and four tab
 * layouts are static so other classes can reach them; selectPageFour, for instance, works only
 * once viewPager is set. setUserVisibleHint forwards visibility changes to onResume and onPause.
 */
package com.torletor.firstfate.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldetia.onboarding.ToolTipRelativeLayout;
import com.soldetia.onboarding.TourTracker;
import com.soldetia.onboarding.ToolTip;
import com.soldetia.onboarding.TourSequence;
import com.soldetia.onboarding.TourStep;
import com.torletor.firstfate.FragmentChangeActivity;
import com.torletor.firstfate.OnboardingSlides;
import com.torletor.firstfate.R;

import eu.long1.spacetablayout.SpaceTabLayout;

import java.util.ArrayList;
import java.util.List;

import view.FloatingActionMenu;

public class MainTabsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so these always point to the views of the most recently set up instance.
     */
    public static RelativeLayout homeTab, exploreTab, searchTab, profileTab;

    View homeView;
    ProgressDialog progressDialog;
    SpaceTabLayout tabLayout;

    /**
     * Static so that selectPageFour can be called without an instance.
     */
    static ViewPager viewPager;

    /**
     * Holds the tab-four step so the tab-bar click listener can later mark its tracker dismissed
     * and done.
     */
    private TourStep tutorialStep;
    private TourSequence tutorialSequence;
    private ToolTipRelativeLayout tooltipLayout;

    Fragment currentFragment;

    static {
        new ArrayList<>();
    }

    public MainTabsFragment() {
        new ArrayList<>();
    }

    public static FloatingActionMenu actionMenu;

    /**
     * Tutorial step for HomeFragment
     */
    private void showHomeTutorial() {

        TourTracker tracker = new TourTracker(getActivity(), getString(R.string.tracker_first_button));
        tracker.setStartAfter(1);
        tracker.setMaxShows(3);
        tracker.setRepeat(true);

        tracker.launch();
        homeView = getActivity().getLayoutInflater().inflate(R.layout.lay_home_fragment,
                null);


        //Adding Tooltip
        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(),
                "Tap to browse AR TimeLoop Moments or Search your Friends and other people. " +
                        "Swipe right for more functions!");
        toolTip.withoutShadow();
        // The home step uses its own tracker and is shown directly, not added to tutorialSequence.
        TourStep s = tooltipLayout.createStep(toolTip,
                (View) homeView.findViewById(R.id.lay_top),
                tracker);
        tooltipLayout.showStep(s);
    }

    /**
     * Tutorial step for TabTwo View
     */
    private void showTabTwoTutorial() {
        ToolTip toolTip = new ToolTip();
        toolTip.withText("Explore Recent Posts and STORIES by Other Users");
        toolTip.withColor(getActivity().getResources().getColor(R.color.event_detail_yes));
        toolTip.withShadow();
        toolTip.withTextColor(getActivity().getResources().getColor(R.color.white));
        toolTip.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);


        TourStep t = tooltipLayout.createStep(
                toolTip,
                tabLayout.getTabTwoView());
        // Queued in tutorialSequence rather than shown at once.
        tutorialSequence.addStep(t);
    }

    /**
     * Tutorial step for TabThree View
     */
    private void showTabThreeTutorial() {
        ToolTip toolTip = OnboardingSlides.createSlide(getActivity(), "Share Image or Video");
        TourStep t = tooltipLayout.createStep(toolTip, tabLayout.getTabThreeView());
        tutorialSequence.addStep(t);
    }


    /**
     * Tutorial step for TabFour View
     */
    private void showTabFourTutorial() {
        ToolTip toolTip = new ToolTip();
        toolTip.withText("Discover Promoted Content and New Ideas");
        toolTip.withColor(getActivity().getResources().getColor(R.color.holo_red));
        toolTip.withShadow();
        toolTip.withTextColor(getActivity().getResources().getColor(R.color.white));
        toolTip.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);
        toolTip.withDuration(6000);

        TourTracker tracker = new TourTracker(getActivity(), getString(R.string.tracker_delayed_button));
        tracker.launch();

        // Kept in tutorialStep as well, since the tab-bar listener needs this step's tracker.
        TourStep t = tutorialStep = tooltipLayout.createStep(toolTip, tabLayout.getTabFourView(), tracker);
        tooltipLayout.showStep(t);
    }

    /**
     * Tutorial step for TabFive View
     */
    private void showTabFiveTutorial() {
        ToolTip toolTip = new ToolTip();
        toolTip.withText("Complete your Profile");
        toolTip.withColor(getActivity().getResources().getColor(R.color.colorPrimary));
        toolTip.withShadow();
        toolTip.withTextColor(getActivity().getResources().getColor(R.color.white));
        toolTip.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

        TourStep t = tooltipLayout.createStep(toolTip, tabLayout.getTabFiveView());
        tutorialSequence.addStep(t);
    }

    public static void selectPageFour(){
        // Index 4 is the fifth page, FragmentSwitcher, in the list built in onActivityCreated;
        // viewPager is null until that method has run.
        viewPager.setCurrentItem(4);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);


        // getView() is non-null here only because onCreateView has already returned the layout.
        tooltipLayout = (ToolTipRelativeLayout) getView().findViewById(R.id.activity_main_tooltipframelayout);

        // The dialog cannot be dismissed by touching outside it or by pressing back.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Checking Challenge Post State..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        RelativeLayout layNoMore = (RelativeLayout) getView().findViewById(R.id.lay_nomore);

        homeTab = (RelativeLayout) getView().findViewById(R.id.lay_home);
        exploreTab = (RelativeLayout) getView().findViewById(R.id.lay_explore);
        RelativeLayout postTab = (RelativeLayout) getView().findViewById(R.id.lay_post);
        searchTab = (RelativeLayout) getView().findViewById(R.id.lay_searcher);
        profileTab = (RelativeLayout) getView().findViewById(R.id.lay_profile);


        viewPager = (ViewPager) getView().findViewById(R.id.content_frame);
        // The page order sets the indexes used below: 0 Home, 1 Explore, 2 CameraPermission, 3
        // Discovery, 4 FragmentSwitcher.
        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new ExploreFragment());
        fragmentList.add(new CameraPermissionFragment());
        fragmentList.add(new DiscoveryFragment());
        fragmentList.add(new FragmentSwitcher());

        actionMenu = (FloatingActionMenu) getView().findViewById(R.id.menu1);


        tabLayout = (SpaceTabLayout) getView().findViewById(R.id.spaceTabLayout);
        // The child fragment manager is used because the pages are nested inside this fragment.
        tabLayout.initialize(viewPager, getChildFragmentManager(), fragmentList);
        tabLayout.setTabFourIcon(R.drawable.promotion_zoom_white1);
        tabLayout.setTabFiveIcon(R.drawable.profile);


        /*
         * Updates the tracker of the delayed tooltip when the tab bar is clicked.
         */
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers clicks made when no tab-four step has been stored.
                if (tutorialStep != null) {
                    TourTracker tracker = tutorialStep.getTracker();
                    tracker.setDismissed(true);
                    tracker.setDone(true);
                }
            }
        });

        //Adding Tutorial progression
        TourTracker tracker = new TourTracker(getActivity(), "sequence");
        tracker.launch();
        // The sequence must exist before the show calls below, three of which add steps to it.
        tutorialSequence = new TourSequence(tracker, tooltipLayout);


        /**
         * Add each step of the tutorial.  The order of calls affects the sequence of the flow.
         */
        showTabFourTutorial();
        // Of these calls, only tabs three, two and five add to tutorialSequence, in that order;
        // the tab-four and home steps are shown directly.
        showTabThreeTutorial();
        showHomeTutorial();
        showTabTwoTutorial();
        showTabFiveTutorial();

        actionMenu.setClosedOnTouchOutside(true);
        // The menu starts hidden, and once open it closes on a touch outside it.
        actionMenu.setVisibility(View.GONE);

        Intent i = getActivity().getIntent();
        try {

            String action = i.getAction();
            // For example, an action containing "shortcut_post" opens page 0, and the extras are
            // not checked.
            if (action != null && action.contains("shortcut_post"))
            {
                viewPager.setCurrentItem(0);
            } else {

                if (i.getExtras() != null) {
                    // If extras exist but have no "from" key, getString returns null and equals
                    // throws; the catch below then opens page 0.
                    if (i.getExtras().getString("from").equals("detail")) {

                        // "detail" opens page 4, the FragmentSwitcher page.
                        viewPager.setCurrentItem(4);
                    } else if (i.getExtras().getString("from").equals("GcmService2")) {
                        // GcmService2 opens page 0 here and page 2 of FragmentChangeActivity's
                        // static pager; GcmService1 below does the same but with page 0. Any other
                        // "from" value leaves both pagers as they are.
                        viewPager.setCurrentItem(0);
                        FragmentChangeActivity.pager.setCurrentItem(2);

                    } else if (i.getExtras().getString("from").equals("GcmService1")) {
                        viewPager.setCurrentItem(0);
                        FragmentChangeActivity.pager.setCurrentItem(0);
                    }
                } else {
                    // currentFragment is set only on this path, so onPause forwards to the home
                    // page only when the intent had no extras.
                    currentFragment = fragmentList.get(0);
                    viewPager.setCurrentItem(0);

                }

            }

        } catch (Exception e) {
            // Any failure in the intent handling falls back to page 0.
            e.printStackTrace();
            viewPager.setCurrentItem(0);
        }

        actionMenu.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // instanceof is false when currentFragment is null, so nothing is forwarded in that
            // case.
            if (currentFragment instanceof HomeFragment) {
                ((HomeFragment)currentFragment).onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_main_fragment, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible calls onResume and becoming hidden calls onPause, which also forwards
        // the pause to the home page when it was recorded.
        if(isVisibleToUser) {
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

}
