/*
 * Hosts the main screen as a three-page ViewPager that opens on the middle page, with
 * notifications to its left and the chat list to its right, and decides what the back key does.
 * Back handling runs only once a fragment has registered a BackPressListener. Off the middle page
 * the press goes to that listener. On the middle page an open MainTabsFragment action menu is
 * closed first; otherwise the user is asked to confirm exit, which empties the fragment back stack
 * before finishing.
 */
package com.torletor.firstfate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.torletor.firstfate.profile.ChatListFragment;
import com.torletor.firstfate.profile.MainTabsFragment;
import com.torletor.firstfate.profile.NotificationFragment;

import java.util.HashMap;

import untils.BaseActivity;

public class FragmentChangeActivity extends BaseActivity{
    /**
     * Static, so it refers to the pager of the most recently created instance.
     */
    public static ViewPager pager;
    MainPagerAdapter pagerAdapter;
    public static boolean isActive;
    public interface BackPressListener{void onBack();}
    private BackPressListener backListener;

    private void clearFragmentStack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // The count is read once, each pass pops with a null name and the inclusive flag, and
            // any exception from the manager is swallowed.
            int size = fm.getBackStackEntryCount();
            for (int i = 0; i < size; ++i) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) { /* ignore */ }
    }

    private Fragment createFragment(int type){
        // Returns null for any type other than 0, 1 or 2; getCount keeps requested positions
        // inside that range.
        if(type == 0){
            return new NotificationFragment();
        }else if(type == 1){
            return new MainTabsFragment();
        }else if(type == 2){
            return new ChatListFragment();
        }
        return null;
    }

    public void setBackListener(BackPressListener listener) {
        this.backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // With no listener registered the back key does nothing, since super.onBackPressed is
        // never called.
        if(backListener != null) {
            if (pager.getCurrentItem() != 1) {
                backListener.onBack();
            } else if(MainTabsFragment.actionMenu.isShown()){
                MainTabsFragment.actionMenu.close(true);
            }
            else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button clears and finishes; the negative button
                            // just closes the dialog.
                            clearFragmentStack();
                            finish();
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.reallyExit))
                        .setPositiveButton(getResources().getString(R.string.exit), listener)
                        .setNegativeButton(getResources().getString(R.string.keep), listener).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_fragmentchange);
        activityList.add(this);
        pager = (ViewPager)findViewById(R.id.pager_main);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Page 1, MainTabsFragment, is the start page and the only page where onBackPressed offers
        // to exit.
        pager.setCurrentItem(1);
    }
    private class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        public float getPageWidth(int position) {
            // The first page takes 90% of the pager's width, so part of the main page stays
            // visible beside the notifications.
            if (position == 0)
                return 0.9f;
            else
                return 1.0f;
        }
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            new HashMap<String, Fragment>();
        }
        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
            // so each page is usually built once.
            return createFragment(pos);
        }
    }

}
