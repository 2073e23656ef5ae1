/*
 * Shows a swipeable pager of talent entries parsed from the JSON array passed in the "data" intent
 * extra, turning each post with several files into one page per file. Each page change loads a
 * translucent copy of that page's media as the screen background and schedules a delayed switch of
 * which page's video plays. Tapping an expanded card opens the detail screen with a shared-element
 * transition. onPause, onResume and back presses stop or restart playback as the activity leaves
 * or returns to the foreground. The items field and the adapter are filled from the same built
 * list, so one pager position indexes both.
 */
package com.torletor.firstfate.talent;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Explode;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.transition.Transition;
import com.torletor.firstfate.App.GlideHelper;
import com.torletor.firstfate.R;
import com.torletor.firstfate.talent.feed.WorkPagerAdapter;
import com.torletor.firstfate.talent.feed.WorkPagerFragment;

import expanding.pager.ExpandingPagerHelper;
import expanding.pager.fragments.ExpandingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model2.Post2;
import model2.TalentEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.target.CustomTarget;

public class PopUpMainActivity extends AppCompatActivity implements ExpandingFragment.OnExpandingClickListener {

    /**
     * Assigned in onCreate from buildItems; it stays empty if parsing fails, and onExpandingClick
     * indexes it by pager position.
     */
    ArrayList<TalentEntry> items = new ArrayList<>();

    JSONArray dataArray;
    ViewPager pager;

    ViewGroup backgroundView;

    WorkPagerAdapter adapter;

    /**
     * Bound to the main looper so the delayed playback tasks reach the fragments on the UI thread;
     * onPause clears its whole queue.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Requires dataArray and adapter to be set. A post flagged multiple yields one entry for its
     * main file plus one per name in its comma list, so other names "a.jpg , b.mp4" split into two
     * and give three entries in all; any other post yields one entry.
     */
    private ArrayList<TalentEntry> buildItems() throws JSONException {
        ArrayList<TalentEntry> items = new ArrayList<>();

        for (int i=0; i<dataArray.length(); i++) {
            JSONObject item = (JSONObject) dataArray.get(i);
            Post2 post = new Post2(item);
            if (post.isMultiple()){
                items.add(new TalentEntry(item));
                List<String> otherFile = new ArrayList<>(Arrays.asList(post.getOtherFilename().split("\\s*,\\s*")));
                for (int j=0; j<otherFile.size(); j++) {
                    TalentEntry talentEntry = new TalentEntry(item);
                    talentEntry.setFilename(otherFile.get(j));
                    items.add(talentEntry);
                }
            } else {
                items.add(new TalentEntry(item));
            }
        }

        // The adapter receives the list before the first entry is read, so with an empty array
        // items.get(0) throws here and the catch in onCreate leaves the items field empty.
        adapter.addTravelItems(items);
        String url = items.get(0).getFilename();
        // Videos use their preview image as background
        if (items.get(0).getFilename().endsWith(".mp4"))  {
            url = items.get(0).getPreFilename();
        }
        GlideHelper.with(getApplicationContext())
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // An alpha of 180 out of 255 leaves the background about 70 percent
                        // opaque.
                        resource.setAlpha(180);
                        backgroundView.setBackground(resource);
                    }
                });

        // Schedules the first page's video to start after the one-second delay.
        scheduleVideoPlayback();

        return items;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupTransitions(){
        Explode enter = new Explode();
        getWindow().setReenterTransition(enter);
        getWindow().setExitTransition(enter);
    }

    private void openItemDetail(View sharedImage, TalentEntry data) {
        Intent intent = TalentItemDetailActivity.newIntent(this, data.getItemId());
        // The shared image gets the app name string as its transition name, and the started screen
        // has to use the same name for the animation to match.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                new Pair<View, String>(sharedImage, getString(R.string.app_name)));
        ContextCompat.startActivity(this, intent, options.toBundle());
    }

    @Override
    public void onBackPressed() {
        // Only when the helper does not consume the press are both tracked videos paused and the
        // activity finished.
        if (!ExpandingPagerHelper.handleBackPressed(pager)) {
            WorkPagerFragment fragment = (WorkPagerFragment) adapter.getPreviousFragment();
            if (fragment != null) {
                fragment.pauseVideo();
            }

            fragment = (WorkPagerFragment) adapter.getCurrentFragment();
            if (fragment != null) {
                fragment.pauseVideo();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_popup);

        pager = (ViewPager) findViewById(R.id.viewPager);
        backgroundView = (ViewGroup) findViewById(R.id.back);

        setupTransitions();

        // Holds the JSON array text, which is parsed at the end of onCreate after the adapter
        // exists because buildItems feeds the adapter directly.
        String dataStr = getIntent().getStringExtra("data");

        adapter = new WorkPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        ExpandingPagerHelper.setup(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll closes an opened card, so no card stays expanded while the user
                // pages.
                ExpandingFragment currentCard = ExpandingPagerHelper.getCurrentFragment(pager);
                if (currentCard!=null && currentCard.isOpened()) {
                    currentCard.close();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Unlike buildItems, this asks the adapter for the media URL of the selected
                // position instead of choosing a video preview here.
                GlideHelper.with(getApplicationContext())
                        .load(adapter.getMediaUrl(position))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                resource.setAlpha(180);
                                backgroundView.setBackground(resource);
                            }
                        });

                scheduleVideoPlayback();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        try {
            dataArray = new JSONArray(dataStr);
            items = buildItems();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExpandingClick(View v) {
        View view = v.findViewById(R.id.image);
        // The page index maps onto items because buildItems gave the adapter the same list.
        openItemDetail(view, items.get(pager.getCurrentItem()));
    }

    /**
     * Each call posts a task that runs one second later on the main thread, pausing the previous
     * page's video and resuming the current one.
     */
    void scheduleVideoPlayback() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WorkPagerFragment fragment = (WorkPagerFragment) adapter.getPreviousFragment();
                if (fragment != null) {
                    fragment.pauseVideo();
                }

                fragment = (WorkPagerFragment) adapter.getCurrentFragment();
                if (fragment != null) {
                    fragment.resumeVideo();
                }
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both the previous and the current page's players are paused, and a pending start is
        // dropped, whenever the activity leaves the foreground; onResume starts the current one again.
        handler.removeCallbacksAndMessages(null);
        WorkPagerFragment fragment = (WorkPagerFragment) adapter.getPreviousFragment();
        if (fragment != null) {
            fragment.pauseVideo();
        }

        fragment = (WorkPagerFragment) adapter.getCurrentFragment();
        if (fragment != null) {
            fragment.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the current page's video after the delay, reversing the pause made in onPause.
        scheduleVideoPlayback();
    }

}
