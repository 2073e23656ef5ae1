package com.torletor.firstfate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import untils.BaseActivity;

/**
 * Two tabs: trending hashtags (TrendingFragment) and the leaderboard (LeaderboardFragment);
 * "all tags" opens MostTagsActivity.
 */
public class TrendingAndLeaderActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trending_and_leader);
        findViewById(R.id.tab_trending).setOnClickListener(this);
        findViewById(R.id.tab_leaderboard).setOnClickListener(this);
        findViewById(R.id.text_all_tags).setOnClickListener(this);
        findViewById(R.id.text_back).setOnClickListener(this);
        if (savedInstanceState == null)
            show(new TrendingFragment());
    }

    void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.trending_container, fragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A restored leaderboard has its views bound by now; it fetches nothing until reload runs.
        if (savedInstanceState == null) return;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.trending_container);
        if (current instanceof LeaderboardFragment) ((LeaderboardFragment) current).reload();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_trending) show(new TrendingFragment());
        else if (id == R.id.tab_leaderboard) {
            LeaderboardFragment leaderboard = new LeaderboardFragment();
            show(leaderboard);
            // The leaderboard fetches nothing until reload runs, once its views are bound.
            getSupportFragmentManager().executePendingTransactions();
            leaderboard.reload();
        }
        else if (id == R.id.text_all_tags) startActivity(new Intent(this, MostTagsActivity.class));
        else finish();
    }
}
