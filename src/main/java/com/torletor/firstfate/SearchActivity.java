/*
 * Shows a search screen with three swipeable tabs (people, tags and places), each backed by its
 * own fragment, under a text box with a clear icon and a back button. onCreate finds the views,
 * builds the pager adapter and binds the tab strip to the pager. If the launching intent carries a
 * tag or place name, it then fills the text box with that name and opens the matching tab. The
 * text box, progress wheel and clear icon live in static fields that each onCreate overwrites.
 */
package com.torletor.firstfate;

import adapter.SlidingTabLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.profile.SearchPlaceFragment;
import com.torletor.firstfate.profile.SearchTagFragment;
import com.torletor.firstfate.profile.SearchTopFragment;

import untils.BaseActivity;

import view.ProgressWheel;

public class SearchActivity extends BaseActivity {


    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    SearchPagerAdapter pagerAdapter;
    RelativeLayout backLayout;

    /**
     * Must equal the length of the titles array built in onCreate. getCount returns this value and
     * getPageTitle indexes titles with every position below it, so 4 here with 3 titles would
     * throw.
     */
    int tabCount = 3;

    String searchKeyword = "";

    public static EditText searchText;
    public static ProgressWheel searchProgress;
    public static ImageView cancelImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_search);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        searchText = (EditText) findViewById(R.id.text_search);
        cancelImage = (ImageView) findViewById(R.id.image_cancel);
        searchProgress = (ProgressWheel) findViewById(R.id.search_progress);

        // If the adapter cannot be built, the exception is only printed and the pager is given a
        // null adapter.
        try {
            CharSequence[] titles = new CharSequence[]{"PEOPLE","TAGS","PLACES"};
            pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), titles, tabCount);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.slideTab);
        tabLayout.setDistributeEvenly(true);
        // Bound only after setAdapter, so the pager already has its adapter and page titles when
        // the tab strip is attached.
        tabLayout.setViewPager(viewPager);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A tag name takes priority: if both extras are present, only the tag is used and the
            // TAGS tab (index 1) is shown. A place name alone opens PLACES (index 2). With
            // neither, the PEOPLE tab stays current and the box stays empty.
            if (intent.hasExtra("tagname")) {
                searchKeyword = intent.getExtras().getString("tagname");
                searchText.setText(searchKeyword);
                viewPager.setCurrentItem(1);
            }
            else if (intent.hasExtra("placename")) {
                searchKeyword = intent.getExtras().getString("placename");
                searchText.setText(searchKeyword);
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public class SearchPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        CharSequence[] titles;
        SearchTopFragment peopleFragment;
        SearchTagFragment tagsFragment;
        SearchPlaceFragment placesFragment;
        int tabCount;
        public SearchPagerAdapter(FragmentManager fm, CharSequence[] mTitles, int mTabCount) {
            super(fm);
            this.titles = mTitles;
            this.tabCount = mTabCount;
        }
        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                peopleFragment = new SearchTopFragment();
                return peopleFragment;
            } else if(position == 1){
                tagsFragment = new SearchTagFragment();
                return tagsFragment;
            } else if(position == 2){
                placesFragment = new SearchPlaceFragment();
                return placesFragment;
            }

            return null;
        }
    }
}
