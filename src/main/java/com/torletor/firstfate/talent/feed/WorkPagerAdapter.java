/*
 * Supplies one WorkPagerFragment per TalentEntry to an expanding view pager, growing the page list
 * as batches arrive, and gives the media URL for each page.
 */
package com.torletor.firstfate.talent.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import model2.TalentEntry;

public class WorkPagerAdapter extends expanding.pager.ExpandingViewPagerAdapter {

    List<TalentEntry> travelItems = new ArrayList<>();

    public WorkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to the existing items rather than replacing them, and calls notifyDataSetChanged() even when the given
     * list is empty.
     */
    public void addTravelItems(List<TalentEntry> travelItems) {
        this.travelItems.addAll(travelItems);
        notifyDataSetChanged();
    }

    public String getMediaUrl(int position) {
        // A filename containing ".mp4" anywhere returns the entry's pre-filename instead; any
        // other filename is returned as it is.
        if (travelItems.get(position).getFilename().contains(".mp4")) {
            return travelItems.get(position).getPreFilename();
        }
        return travelItems.get(position).getFilename();

    }

    @Override
    public int getCount() {
        return travelItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        return WorkPagerFragment.newInstance(travelItems.get(position));
    }
}
