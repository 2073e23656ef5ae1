package com.torletor.firstfate.profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Back press inside a fragment that hosts child fragments: the newest child back-stack entry is
 * popped, and true is returned when there was one.
 */
public class BackPressDelegate {
    private final Fragment fragment;

    public BackPressDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean onBackPressed() {
        if (!fragment.isAdded()) return false;
        FragmentManager children = fragment.getChildFragmentManager();
        if (children.getBackStackEntryCount() == 0) return false;
        children.popBackStack();
        return true;
    }
}
