/*
 * Handles the story card of the live share dialog. It closes the dialog and replaces the
 * activity's selectedUris contents with the dialog's single URI. That list goes to
 * PhotoBulkActivity under "multiple" with e1 = 2 and post_type "common", and then the camera
 * activity closes.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.story.PhotoBulkActivity;

class LiveBulkClickListener implements View.OnClickListener {
    final LiveShareDialogListener dialogListener;

    LiveBulkClickListener(LiveShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        // Emptying first keeps earlier gallery picks out of the list sent to the story screen.
        if (dialogListener.activity.selectedUris != null && dialogListener.activity.selectedUris.size() > 0) {
            dialogListener.activity.selectedUris.clear();
        }
        dialogListener.activity.selectedUris.add(dialogListener.uri);
        Intent photoShareIntent = new Intent(dialogListener.activity, PhotoBulkActivity.class);
        photoShareIntent.putExtra("e1", 2);
        photoShareIntent.putExtra("post_type", "common");
        photoShareIntent.putParcelableArrayListExtra("multiple", dialogListener.activity.selectedUris);
        dialogListener.activity.startActivity(photoShareIntent);
        dialogListener.activity.finish();
    }
}
