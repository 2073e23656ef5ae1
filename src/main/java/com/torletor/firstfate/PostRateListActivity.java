/*
 * Shows who reacted to one post, as a swipeable strip of tabs with one tab for each reaction kind.
 * onCreate reads the post id, wires the back button and calls loadRateInfo. loadRateInfo posts a
 * request, and on an OK result it stores the counts and calls setupTabs. setupTabs adds a tab for
 * each reaction whose count is above zero, in the fixed order wow, heart, laugh, smile, sad, and
 * hands parallel title and key lists to RatePagerAdapter. The five fragment fields are shared
 * state: getItem writes them when it creates a page, and the page listener writes them again when
 * a page is selected.
 */
package com.torletor.firstfate;

import adapter.SlidingTabLayout;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.lib.app.base.Bootstrap;

import java.util.ArrayList;
import java.util.HashMap;

import untils.ApiClient;
import app.http.ResponseData;

import org.json.JSONObject;

import untils.BaseActivity;
import untils.PrefKeys;
import view.VerticalCenterImageSpan;

public class PostRateListActivity extends BaseActivity implements View.OnClickListener {
    ViewPager viewPager;
    SlidingTabLayout slidingTabLayout;
    RatePagerAdapter pagerAdapter;
    ImageView backImageView;

    // Runs before the fragment fields below are initialized.
    {
        Bootstrap.ensureInitialized();
    }

    /**
     * These instances are only starting values. getItem and onPageSelected replace them, so each
     * field holds whichever instance of its type was last created or selected.
     */
    WowRateListFragment wowFragment = new WowRateListFragment();
    HeartRateListFragment heartFragment = new HeartRateListFragment();
    LaughRateListFragment laughFragment = new LaughRateListFragment();
    SmileRateListFragment smileFragment = new SmileRateListFragment();
    SadRateListFragment sadFragment = new SadRateListFragment();
    /**
     * onCreate overwrites this with the intent's "post_id" extra before loadRateInfo sends it.
     */
    String postId = "";
    /**
     * This is replaced by the parsed counts before setupTabs reads them.
     */
    ReactionCounts rateTabInfo = new ReactionCounts();

    /**
     * Each count string is parsed as an int, and only counts above zero get a tab. For example,
     * wow "3", heart "0" and laugh "1" give two tabs with titles "  3" and "  1" and keys wow and
     * laugh. This runs inside the response callback's try block, so a count that is not a decimal
     * integer throws NumberFormatException and ends as the network error message.
     */
    public void setupTabs() {
        // The two lists are parallel: index i of each describes page i, and the adapter relies on
        // that pairing.
        ArrayList<SpannableString> tabTitles = new ArrayList<>();
        ArrayList<String> tabKeys = new ArrayList<>();
        if (Integer.parseInt(this.rateTabInfo.getWow()) > 0) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.home_wow);
            SpannableString title = new SpannableString("  " + this.rateTabInfo.getWow());
            drawable.setBounds(0, 0, ApiClient.dpToPx(this, 20.0f), ApiClient.dpToPx(this, 20.0f));
            // The span covers only index 0, so the first character is drawn as the icon. For a count
            // of "12" the title "  12" shows the icon, a space, then "12".
            title.setSpan(new VerticalCenterImageSpan(this, R.drawable.home_wow), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tabTitles.add(title);
            tabKeys.add("wow");
        }
        if (Integer.parseInt(this.rateTabInfo.getHeart()) > 0) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.home_heart);
            SpannableString title = new SpannableString("  " + this.rateTabInfo.getHeart());
            drawable.setBounds(0, 0, ApiClient.dpToPx(this, 20.0f), ApiClient.dpToPx(this, 20.0f));
            title.setSpan(new VerticalCenterImageSpan(this, R.drawable.home_heart), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tabTitles.add(title);
            tabKeys.add("heart");
        }
        if (Integer.parseInt(this.rateTabInfo.getLaugh()) > 0) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.home_laugh);
            SpannableString title = new SpannableString("  " + this.rateTabInfo.getLaugh());
            drawable.setBounds(0, 0, ApiClient.dpToPx(this, 20.0f), ApiClient.dpToPx(this, 20.0f));
            title.setSpan(new VerticalCenterImageSpan(this, R.drawable.home_laugh), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tabTitles.add(title);
            tabKeys.add("laugh");
        }
        if (Integer.parseInt(this.rateTabInfo.getSmile()) > 0) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.home_smile);
            SpannableString title = new SpannableString("  " + this.rateTabInfo.getSmile());
            drawable.setBounds(0, 0, ApiClient.dpToPx(this, 20.0f), ApiClient.dpToPx(this, 20.0f));
            title.setSpan(new VerticalCenterImageSpan(this, R.drawable.home_smile), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tabTitles.add(title);
            tabKeys.add("smile");
        }
        if (Integer.parseInt(this.rateTabInfo.getSad()) > 0) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.home_sad);
            SpannableString title = new SpannableString("  " + this.rateTabInfo.getSad());
            drawable.setBounds(0, 0, ApiClient.dpToPx(this, 20.0f), ApiClient.dpToPx(this, 20.0f));
            title.setSpan(new VerticalCenterImageSpan(this, R.drawable.home_sad), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tabTitles.add(title);
            tabKeys.add("sad");
        }
        // The adapter is built only after both lists are complete, because setTitles fixes the
        // page count from the titles list's size.
        this.viewPager = findViewById(R.id.viewPager);
        this.pagerAdapter = new RatePagerAdapter(getSupportFragmentManager());
        this.pagerAdapter.setTitles(tabTitles);
        this.pagerAdapter.setKeys(tabKeys);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Selecting a page refreshes its fragment, so a list is refreshed when its tab is reached.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            Boolean initial = true;

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first callback with the pager at rest runs onPageSelected(0) once, so the first tab's
                // fragment gets onRefreshed() without a swipe. The initial flag keeps later scrolls back to
                // page 0 from repeating it.
                if (this.initial.booleanValue() && positionOffset == 0.0f && positionOffsetPixels == 0) {
                    onPageSelected(0);
                    this.initial = false;
                }
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int position) {
                // The matching field is replaced with the pager's own instance, so later calls
                // reach the fragment on screen rather than the one made at field setup or in
                // getItem.
                Object item = PostRateListActivity.this.pagerAdapter.instantiateItem(PostRateListActivity.this.viewPager, position);
                if (item instanceof WowRateListFragment) {
                    PostRateListActivity.this.wowFragment = (WowRateListFragment) PostRateListActivity.this.pagerAdapter.instantiateItem(PostRateListActivity.this.viewPager, position);
                    if (PostRateListActivity.this.wowFragment != null) {
                        PostRateListActivity.this.wowFragment.onRefreshed();
                    }
                } else if (item instanceof HeartRateListFragment) {
                    PostRateListActivity.this.heartFragment = (HeartRateListFragment) PostRateListActivity.this.pagerAdapter.instantiateItem(PostRateListActivity.this.viewPager, position);
                    if (PostRateListActivity.this.heartFragment != null) {
                        PostRateListActivity.this.heartFragment.onRefreshed();
                    }
                } else if (item instanceof LaughRateListFragment) {
                    PostRateListActivity.this.laughFragment = (LaughRateListFragment) PostRateListActivity.this.pagerAdapter.instantiateItem(PostRateListActivity.this.viewPager, position);
                    if (PostRateListActivity.this.laughFragment != null) {
                        PostRateListActivity.this.laughFragment.onRefreshed();
                    }
                } else if (item instanceof SmileRateListFragment) {
                    PostRateListActivity.this.smileFragment = (SmileRateListFragment) PostRateListActivity.this.pagerAdapter.instantiateItem(PostRateListActivity.this.viewPager, position);
                    if (PostRateListActivity.this.smileFragment != null) {
                        PostRateListActivity.this.smileFragment.onRefreshed();
                    }
                } else if (item instanceof SadRateListFragment) {
                    PostRateListActivity.this.sadFragment = (SadRateListFragment) PostRateListActivity.this.pagerAdapter.instantiateItem(PostRateListActivity.this.viewPager, position);
                    if (PostRateListActivity.this.sadFragment != null) {
                        PostRateListActivity.this.sadFragment.onRefreshed();
                    }
                }
            }
        });
        // The tab strip is bound last, once the pager already has its adapter and listener.
        this.slidingTabLayout = findViewById(R.id.slideTab);
        this.slidingTabLayout.setSelectedIndicatorColors(R.color.myblue);
        this.slidingTabLayout.setViewPager(this.viewPager);
    }

    /**
     * The adapter maps each position to a fragment type through the keys list, and takes the page
     * count from the titles list.
     */
    public class RatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * count changes only in setTitles. setKeys must receive at least as many entries, or
         * getItem throws IndexOutOfBoundsException for the extra positions.
         */
        int count = 0;
        ArrayList<SpannableString> titles = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();

        public RatePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * This returns the SpannableString itself, so the image span at index 0 travels with the
         * title.
         */
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        public void setTitles(ArrayList<SpannableString> titles) {
            this.titles = titles;
            this.count = titles.size();
        }

        public void setKeys(ArrayList<String> keys) {
            this.keys = keys;
        }

        public int getCount() {
            return this.count;
        }

        /**
         * Each call builds a new fragment for the key at this position and also stores it in the
         * activity's field of that type. A key other than the five known ones returns null.
         */
        public Fragment getItem(int position) {
            if (this.keys.get(position).equals("wow")) {
                PostRateListActivity.this.wowFragment = new WowRateListFragment();
                return PostRateListActivity.this.wowFragment;
            } else if (this.keys.get(position).equals("heart")) {
                PostRateListActivity.this.heartFragment = new HeartRateListFragment();
                return PostRateListActivity.this.heartFragment;
            } else if (this.keys.get(position).equals("laugh")) {
                PostRateListActivity.this.laughFragment = new LaughRateListFragment();
                return PostRateListActivity.this.laughFragment;
            } else if (this.keys.get(position).equals("smile")) {
                PostRateListActivity.this.smileFragment = new SmileRateListFragment();
                return PostRateListActivity.this.smileFragment;
            } else if (!this.keys.get(position).equals("sad")) {
                return null;
            } else {
                PostRateListActivity.this.sadFragment = new SadRateListFragment();
                return PostRateListActivity.this.sadFragment;
            }
        }
    }

    /**
     * The memberKey comes from the preferences file named after the app_name string, and is an
     * empty string if it was never saved.
     */
    public void loadRateInfo() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("method", "get_rate_info_list");
        hashMap.put("memberKey", getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).getString(PrefKeys.memberKeyPref, ""));
        hashMap.put("post_id", this.postId);
        hashMap.put("rate_type", "sad");
        // The progress indicator stays up until the callback's first step hides it.
        showProgress();
        ApiClient.postJson("https://api.app.example/ff/main", hashMap, new ApiClient.ResponseCallback() {
            public void onResponse(ResponseData responseData) {
                // hideProgress() comes before parsing so it runs for every response, including ones that fail
                // to parse.
                PostRateListActivity.this.hideProgress();
                try {
                    JSONObject response = new JSONObject(responseData.getData());
                    // The result is compared case-insensitively, so "ok" also succeeds. If the
                    // "result" or "message" key is missing, getString throws JSONException, which
                    // the catch below turns into the network error message.
                    if (response.getString("result").equalsIgnoreCase("OK")) {
                        PostRateListActivity.this.rateTabInfo = new ReactionCounts(response.getJSONObject("rate_tab_info"));
                        PostRateListActivity.this.setupTabs();
                    } else if (response.getString("result").equalsIgnoreCase("ERR")) {
                        PostRateListActivity.this.showMessage(response.getString("message"));
                    } else {
                        PostRateListActivity.this.showMessage(response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PostRateListActivity.this.showMessage(getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * In this file only the back image registers this listener, and a tap on it closes the
     * activity.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.backImageView) {
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.post_rate_list_activity);
        // getStringExtra returns null when the extra is absent.
        this.postId = getIntent().getStringExtra("post_id");
        this.backImageView = findViewById(R.id.backImageView);
        this.backImageView.setOnClickListener(this);
        // The views are set up before the request is sent, and the tabs appear only after a
        // successful response arrives.
        loadRateInfo();
    }

    /**
     * This adds nothing beyond the superclass call.
     */
    public void onResume() {
        super.onResume();
    }
}
