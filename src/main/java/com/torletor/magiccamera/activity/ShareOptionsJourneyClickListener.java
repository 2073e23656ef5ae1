/*
 * Handles the journey card of the camera share dialog. For a photo it opens PhotoActivity with
 * AddJourneyActivity's class name under "next" and the activity's imageUri as data, then finishes
 * the camera activity.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;

class ShareOptionsJourneyClickListener implements View.OnClickListener {
    final ShareOptionsDialogListener listener;

    ShareOptionsJourneyClickListener(ShareOptionsDialogListener shareOptionsDialogListener) {
        this.listener = shareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        // For a video the click only closes the dialog.
        if(!this.listener.activity.isVideo) {
            Intent intent = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
            intent.setData(this.listener.activity.imageUri);
            this.listener.activity.startActivity(intent);
            this.listener.activity.finish();
        }
    }
}
