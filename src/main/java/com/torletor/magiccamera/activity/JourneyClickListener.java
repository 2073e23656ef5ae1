/*
 * Handles the travel card of the single-item share dialog. For a photo it opens PhotoActivity on
 * the activity's mediaUri, with AddJourneyActivity named as the next screen, then closes the
 * camera activity.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;

class JourneyClickListener implements View.OnClickListener {
    final ShareDialogListener dialogListener;
    JourneyClickListener(ShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        // For a video a tap only closes the dialog. ShareDialogListener also makes this card
        // invisible for videos.
        if(!dialogListener.activity.isVideo) {
            Intent photoShareIntent = new Intent(dialogListener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
            photoShareIntent.setData(dialogListener.activity.mediaUri);
            dialogListener.activity.startActivity(photoShareIntent);
            dialogListener.activity.finish();
        }
    }
}
