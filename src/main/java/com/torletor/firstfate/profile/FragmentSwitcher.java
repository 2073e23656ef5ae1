/*
 * Own-profile tab that swaps child fragments inside profile_container. The most recently created
 * instance is kept in the static current, so other screens can call startFragment without holding
 * a reference. startFragment does nothing until a switcher exists and while it is not added.
 * contentView and loadingView are static handles to the container and the loading view.
 */
package com.torletor.firstfate.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torletor.firstfate.R;
import com.torletor.firstfate.SettingActivity;

/**
 * The own-profile tab: hosts MyProfileFragment, MyProfileFragment2 and MyProfileEditFragment in
 * contentView, with loadingView shown while they load.
 */
public class FragmentSwitcher extends Fragment {
    public static View contentView, loadingView;
    static FragmentSwitcher current;

    public static void startFragment(Fragment fragment, Activity activity) {
        // commitAllowingStateLoss lets the swap run even after state was saved, at the cost of
        // losing it on restore. The activity argument is not used.
        if (current != null && current.isAdded())
            current.getChildFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switcher, container, false);
        contentView = view.findViewById(R.id.profile_container);
        loadingView = view.findViewById(R.id.profile_loading);
        view.findViewById(R.id.image_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        current = this;
        // Only a fresh creation installs MyProfileFragment; after a restore the child manager
        // brings back whatever fragment was showing.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().replace(R.id.profile_container, new MyProfileFragment()).commit();
        return view;
    }
}
