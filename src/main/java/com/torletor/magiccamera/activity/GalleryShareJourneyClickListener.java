/*
 * Handles the journey card of the gallery share dialog. It closes the dialog and, for a photo
 * only, opens PhotoActivity with the activity's current imageUri and AddJourneyActivity's class
 * name under "next", then finishes the camera activity.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;

class GalleryShareJourneyClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GalleryShareJourneyClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        // For a video the click only closes the dialog, and the camera activity stays open.
        if(!this.listener.activity.isVideo) {
            Intent intent = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.journey.AddJourneyActivity");
            intent.setData(this.listener.activity.imageUri);
            this.listener.activity.startActivity(intent);
            this.listener.activity.finish();
        }
    }
}
