package com.torletor.firstfate.promotions.preview;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torletor.firstfate.promotions.HtmlFragment;
import com.torletor.firstfate.promotions.PreviewFragment;

/**
 * Two-page adapter. The page count and the page titles both come from titles, so a new page needs
 * both a title here and a branch in getItem.
 */
public class PromotionPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    final String promotionId;
    private String[] titles = {
            "Preview",
            "HTML"
    };

    public PromotionPagerAdapter(FragmentManager fm, Context context, String promotionId) {
        super(fm);
        this.promotionId = promotionId;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // Position 0 is the preview page. Every other position, including any index past 1, gets
        // the HTML page.
        if (position == 0) {
            fragment = PreviewFragment.newInstance(promotionId);
        } else {
            fragment = HtmlFragment.newInstance(promotionId);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
