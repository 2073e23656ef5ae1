/*
 * Handles the travel card of the live share dialog. For a photo it opens PhotoActivity on the
 * activity's mediaUri with e1 = 2 and AddJourneyActivity as the next screen, then closes the
 * camera activity. The only difference from JourneyClickListener is e1.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;

class LiveJourneyClickListener implements View.OnClickListener {
    final LiveShareDialogListener dialogListener;

    LiveJourneyClickListener(LiveShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        // A video only closes the dialog, and LiveShareDialogListener makes this card invisible
        // for videos.
        if (!dialogListener.activity.isVideo) {
            Intent photoShareIntent = new Intent(dialogListener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
            photoShareIntent.putExtra("e1", 2);
            photoShareIntent.setData(dialogListener.activity.mediaUri);
            dialogListener.activity.startActivity(photoShareIntent);
            dialogListener.activity.finish();
        }
    }
}
