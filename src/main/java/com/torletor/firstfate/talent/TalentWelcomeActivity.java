/*
 * Runs a one-time introduction of seven slide layouts in a ViewPager, with a row of dots marking
 * the current slide and Skip and Next buttons. A flag in the app's shared preferences records that
 * the introduction was finished, and when it is already set, onCreate goes straight to
 * TalentMainActivity. Each page change redraws the dots and turns Next into Start on the last
 * slide. Skip, Next on the last slide and the stored flag all go through launchMain, which saves
 * the flag and opens the main screen.
 */
package com.torletor.firstfate.talent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.R;

import untils.PrefKeys;

public class TalentWelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private SlidePagerAdapter pagerAdapter;
    private TextView[] dots;
    private int[] layouts;
    private Button skipButton, nextButton;

    /**
     * Rebuilds every dot on each call: all dots take the inactive colour for this page, then the
     * dot at currentPage takes the active one. The colour arrays are indexed by page, so they need
     * an entry for each layout. For example, on page 2 all seven dots take inactive[2] and the
     * third dot takes active[2].
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.t_array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.t_array_dot_inactive);

        // Old dots are removed first; otherwise each page change would add another row of dots.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private void setTransparentStatusBar() {
        // Make transparent status bar on LOLLIPOP or Higher Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            // On the last page Next reads Start and Skip is hidden, since Next now finishes the
            // introduction.
            if (position == layouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            }
            else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * commit writes at once rather than in the background, so the flag is stored before the main
     * screen starts, and later launches skip the slides.
     */
    private void launchMain() {
        prefsEditor.putInt(PrefKeys.welcomeShownKey, 1);
        prefsEditor.commit();

        startActivity(new Intent(TalentWelcomeActivity.this, TalentMainActivity.class));
        finish();
    }


    /**
     * Static, so all instances share them; onCreate sets both before launchMain can use the
     * editor.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Reads 0 when the key was never written, so a first launch shows the slides.
        int isWelcomeScreenShown = prefs.getInt(PrefKeys.welcomeShownKey, 0);
        if (isWelcomeScreenShown == 1) {
            launchMain();
            finish();
        }

        // Lets the layout draw under the status bar, which setTransparentStatusBar then makes
        // transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        layouts = new int[]{
                R.layout.talent_welcome_slide1,
                R.layout.talent_welcome_slide2,
                R.layout.talent_welcome_slide3,
                R.layout.talent_welcome_slide4,
                R.layout.talent_welcome_slide5,
                R.layout.talent_welcome_slide6,
                R.layout.talent_welcome_slide7};

        // Dots for page 0 are drawn up front because the page listener only fires on later
        // changes.
        addBottomDots(0);

        setTransparentStatusBar();

        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMain();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One past the current page; once that runs off the end (7 or more), Next finishes
                // the introduction instead of paging.
                int nextPage = getNextIndex(1);
                if (nextPage < layouts.length) {
                    viewPager.setCurrentItem(nextPage);
                }
                else {
                    launchMain();
                }
            }
        });

    }

    private int getNextIndex(int step) {
        return viewPager.getCurrentItem() + step;
    }

    /**
     * Inflates each slide when the pager asks for it and removes it when the pager drops it. The
     * inflated view itself serves as the page key, which is why isViewFromObject checks identity.
     */
    public class SlidePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, then added by hand, since instantiateItem must add the
            // page to the container itself.
            View view = inflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
