/*
 * One pager page for a TalentEntry. newInstance stores the entry in the arguments, onCreate reads
 * it back, and the page shows an info fragment on its front and a video fragment on its back. The
 * video methods forward to the back fragment and do nothing until getFragmentBack has created it.
 */
package com.torletor.firstfate.talent.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import model2.TalentEntry;

public class WorkPagerFragment extends expanding.pager.fragments.ExpandingFragment {
    TravelVideoFragment detailFragment;
    TalentEntry travel;

    public WorkPagerFragment() {
        // Required empty public constructor
    }

    public static WorkPagerFragment newInstance(TalentEntry travel) {
        WorkPagerFragment fragment = new WorkPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_TRAVEL", travel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // If the fragment was made with the empty constructor and no arguments, travel stays
            // null and is passed on as null.
            travel = (TalentEntry) bundle.getSerializable("ARG_TRAVEL");
        }

    }

    @Override
    public Fragment getFragmentFront() {
        // A new front fragment is built on each call, unlike the back one, which is cached.
        return TravelInfoFragment.newInstance(travel);
    }

    @Override
    public Fragment getFragmentBack() {

        if (detailFragment == null) {
            detailFragment = TravelVideoFragment.newInstance(travel);
        }

        return detailFragment;
    }

    public void pauseVideo() {
        if (detailFragment != null) {
            detailFragment.pausePlayer();
        }
    }

    public void resumeVideo() {
        if (detailFragment != null) {
            detailFragment.startPlayer();
        }
    }

    public void releaseVideo() {
        if (detailFragment != null) {
            detailFragment.releasePlayer();
        }
    }
}
