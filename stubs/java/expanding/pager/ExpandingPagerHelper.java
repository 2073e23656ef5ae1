// Stand-in for ExpandingPager's pager helper: set-up, back handling and the current card of a ViewPager.
package expanding.pager;

import androidx.viewpager.widget.ViewPager;

import expanding.pager.fragments.ExpandingFragment;

public class ExpandingPagerHelper {
    public static void setup(ViewPager pager) {
        pager.setOffscreenPageLimit(2);
        pager.setClipChildren(false);
        pager.setPageMargin(Math.round(-40 * pager.getResources().getDisplayMetrics().density));
    }

    public static ExpandingFragment getCurrentFragment(ViewPager pager) {
        if (!(pager.getAdapter() instanceof ExpandingViewPagerAdapter)) return null;
        Object current = ((ExpandingViewPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return current instanceof ExpandingFragment ? (ExpandingFragment) current : null;
    }

    /** Closes an opened card; false when there is none, so the caller handles the press. */
    public static boolean handleBackPressed(ViewPager pager) {
        ExpandingFragment current = getCurrentFragment(pager);
        if (current == null || !current.isOpened()) return false;
        current.close();
        return true;
    }
}
