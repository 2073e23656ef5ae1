/*
 * Hosts a three-page ViewPager of MediaPickerFragment pages with a BannerNavigator page indicator.
 * TabPagerAdapter builds all three fragments up front and caches, by position, the instances the
 * pager actually attaches. When refresh calls notifyDataSetChanged, getItemPosition calls
 * onRefreshed on each page it is asked about and returns POSITION_NONE, so the pager rebuilds
 * them. onResume calls onRefreshed on every prebuilt fragment. Back press finishes the activity
 * only once the current page has been attached.
 */
package com.torletor.firstfate.Lookie;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torletor.firstfate.R;
import com.torletor.firstfate.profile.MediaPickerFragment;

import de.greenrobot.event.EventBus;

import pelmetec.BannerNavigator;

import untils.BaseActivity;

public class LookieStartActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    BannerNavigator navigator;

    ImageView backImageView;

    TabPagerAdapter adapter;

    /**
     * Sets both the page count and the size of the fragments array; the adapter constructor writes
     * indexes 0 to 2, so a value below 3 would throw there.
     */
    int tabCount = 3;
    private EventBus eventBus = EventBus.getDefault();
    public String tab1Image = "";
    public String tab2Image = "";
    public String tab3Image = "";

    @Override
    public void onClick(View view) {

    }

    @Override
    public void refresh() {

        isActive = Boolean.TRUE;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {

        // Back does nothing until the pager has instantiated the current page. super.onBackPressed
        // is not called, so finish is the only exit this path takes.
        MediaPickerFragment fragment = adapter.getCachedFragment(viewPager.getCurrentItem());
        if(fragment == null) return;

        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lookie_start);
        // getStringExtra returns null for an absent extra, replacing the "" initial values.
        tab1Image = getIntent().getStringExtra("tab1Img");
        tab2Image = getIntent().getStringExtra("tab2Img");
        tab3Image = getIntent().getStringExtra("tab3Img");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        navigator = (BannerNavigator) findViewById(R.id.navigator);
        backImageView = (ImageView) findViewById(R.id.backImageView);

        try {
            CharSequence[] tabTitles = {"Profile Promotions", "In-Focus Promotions"};
            adapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, tabCount);
        }catch (Exception e){
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
        navigator.setSize(adapter.getCount());



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                if (adapter != null) {
                    adapter.prepareTab(position);
                    // The modulo keeps the indicator index inside 0 to count-1; with count 3,
                    // position 2 maps to 2.
                    navigator.setPosition(position % adapter.getCount());
                    navigator.invalidate();
                }
            }
        });


        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageLoader.getInstance();

        if (adapter != null) {
            adapter.prepareTab(0); // Prepare the first page
        }
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        isActive = Boolean.TRUE;

        // Refreshes the three prebuilt fragments whether or not the pager has attached them yet.
        adapter.resumeAll(); // Call onRefreshed for all initialized fragments
    }

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    MediaPickerFragment fragments[] = new MediaPickerFragment[2];
    CharSequence[] titles;
    int count;
    /**
     * Maps each position to the instance instantiateItem returned. After a state restore,
     * FragmentStatePagerAdapter can return a fragment the FragmentManager recreated rather than
     * the array entry.
     */
    SparseArray<MediaPickerFragment> cachedFragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        this.fragments = new MediaPickerFragment[count];
        this.titles = titles;
        this.count = count;

        fragments[1] = new LookieStartFragment2();
        fragments[0] = new LookieStartFragment();
        fragments[2] = new LookieStartFragment3();
    }

    public MediaPickerFragment getCachedFragment(int position) {
        return cachedFragments.get(position);
    }



    public void prepareTab(int position) {
        MediaPickerFragment fragment = fragments[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry makes getCachedFragment return null for a page the pager has
        // detached.
        cachedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public MediaPickerFragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaPickerFragment fragment = (MediaPickerFragment) super.instantiateItem(container, position);
        cachedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate each page on notifyDataSetChanged;
        // onRefreshed runs on the old instance first.
        MediaPickerFragment fragment = (MediaPickerFragment) object;
        if (fragment != null) fragment.onRefreshed();
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {


        return titles[position];
    }


    /**
     * Walks the prebuilt array rather than cachedFragments, skipping null slots.
     */
    public void resumeAll() {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) fragments[i].onRefreshed();
        }


    }

}

}
