// Stand-in for SpaceTabLayout: a row of icon tabs bound to a ViewPager of fragments; a tab tap shows its page.
package eu.long1.spacetablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SpaceTabLayout extends LinearLayout {
    private final List<ImageView> tabs = new ArrayList<>();
    private OnClickListener tabClickListener;
    private ViewPager viewPager;

    public SpaceTabLayout(Context context) {
        this(context, null);
    }

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 5; i++) {
            final int index = i;
            ImageView tab = new ImageView(context);
            tab.setVisibility(GONE);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (viewPager != null) viewPager.setCurrentItem(index);
                    if (tabClickListener != null) tabClickListener.onClick(v);
                }
            });
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void initialize(ViewPager viewPager, FragmentManager fragmentManager, final List<Fragment> fragments) {
        this.viewPager = viewPager;
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setVisibility(i < fragments.size() ? VISIBLE : GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setAlpha(i == position ? 1f : 0.5f);
    }

    /** Tab taps, not taps on the bar, reach this listener. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        tabClickListener = listener;
    }

    public View getTabTwoView() { return tabs.get(1); }
    public View getTabThreeView() { return tabs.get(2); }
    public View getTabFourView() { return tabs.get(3); }
    public View getTabFiveView() { return tabs.get(4); }
    public void setTabFourIcon(int resId) { tabs.get(3).setImageResource(resId); }
    public void setTabFiveIcon(int resId) { tabs.get(4).setImageResource(resId); }
}
