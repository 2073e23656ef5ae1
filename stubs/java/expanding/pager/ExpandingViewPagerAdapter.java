// Stand-in for ExpandingPager's ExpandingViewPagerAdapter: a fragment pager that knows its current and previous page.
package expanding.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class ExpandingViewPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment current, previous;

    public ExpandingViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != current) {
            previous = current;
            current = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return current;
    }

    public Fragment getPreviousFragment() {
        return previous;
    }
}
