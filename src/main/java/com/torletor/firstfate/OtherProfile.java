/*
 * Hosts OtherProfileFragment from the profile package. onCreate inflates the layout, adds the
 * activity to the inherited activityList, resets the static pageIndex to 0 and shows the fragment
 * through showFragment. Unlike NoLoginOtherProfile, disabledFlag here is not final, so any code
 * can change it for every instance.
 */
package com.torletor.firstfate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torletor.firstfate.profile.OtherProfileFragment;

import untils.BaseActivity;

public class OtherProfile extends BaseActivity {

    public static int pageIndex;
    public static Boolean disabledFlag = false;
    /**
     * Requires an OtherProfile as context. The fragment replaces whatever is in
     * content_frame_other, with a fade, and an IllegalStateException from the commit is only
     * printed.
     */
    public static void showFragment(Fragment fragment, Context context){
        try{
            FragmentTransaction fragmentTransaction =
                    ((OtherProfile) context).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame_other, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commitAllowingStateLoss();
        }catch (IllegalStateException er){
            er.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.lay_otherprofile_activity);
        activityList.add(this);

        FrameLayout fl = (FrameLayout)findViewById(R.id.content_frame_other);
        pageIndex = 0;
        showFragment(new OtherProfileFragment(), this);
    }
}
