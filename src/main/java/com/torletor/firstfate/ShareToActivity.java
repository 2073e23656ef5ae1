/*
 * Hosts ShareFragment as the screen for completing a shared post and guards leaving it. The
 * fragment is placed in content_frame_shareto at creation, and activity results are passed
 * straight to it. Both the hardware back key and the back layout open a yes/no confirmation. Only
 * "yes" leaves, returning to FragmentChangeActivity and resetting SessionState.value.
 */
package com.torletor.firstfate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import com.torletor.firstfate.profile.ShareFragment;
import com.vanniktech.emoji.EmojiEditText;

import untils.BaseActivity;

public class ShareToActivity extends BaseActivity {


    public static EmojiEditText emojiCommentInput=null;
    public static final int PERMISSION_REQUEST_CODE = 300;
    public static EditText commentInput;
    ShareFragment shareFragment;
    RelativeLayout backLayout;



    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing FragmentChangeActivity forward and closes the
     * activities above it in the task. finish() does not end this method, so SessionState.value is
     * still cleared afterwards.
     */
    private void goToFragmentChange() {


        Intent i = new Intent(getApplicationContext(), FragmentChangeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

        SessionState.value = "";
    }

    /**
     * Only the positive button leaves. The negative button does nothing, and dismissing the dialog
     * also keeps the user on this screen.
     */
    private void showExitConfirm() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        goToFragmentChange();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( getResources().getString(R.string.reallyPost)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_shareto_main);
        activityList.add(this);

        FrameLayout layout = (FrameLayout) findViewById(R.id.content_frame_shareto);




        backLayout = (RelativeLayout) findViewById(R.id.lay_back);
        shareFragment = new ShareFragment();
        // showFragment puts this transaction on the back stack, but onBackPressed never calls
        // super, so the back key never pops it.
        showFragment(shareFragment);



        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });






    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to shareFragment unchanged, whatever its request code.
        shareFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showFragment(Fragment fragment) {
        try {

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            transaction.addToBackStack("back");
            transaction.replace(R.id.content_frame_shareto, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // commitAllowingStateLoss commits even after the activity's state has been saved,
                // instead of throwing. The change can then be lost if the activity is later
                // restored.
                transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();

    }

}
