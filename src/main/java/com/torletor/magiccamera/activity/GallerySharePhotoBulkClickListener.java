/*
 * Handles the story card of the gallery share dialog: it opens PhotoBulkActivity with the
 * activity's selectedUris list under "multiple" and then finishes the camera activity.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.story.PhotoBulkActivity;

class GallerySharePhotoBulkClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GallerySharePhotoBulkClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent intent;
        intent = new Intent(this.listener.activity, PhotoBulkActivity.class);
        intent.putExtra("e1", 2);
        intent.putExtra("post_type", "common");
        // The list is sent as it stands, so after a single-image pick it holds just that one URI;
        // the dialog's own uri field is not read here.
        intent.putParcelableArrayListExtra("multiple", this.listener.activity.selectedUris);
        this.listener.activity.startActivity(intent);
        this.listener.activity.finish();
    }
}
