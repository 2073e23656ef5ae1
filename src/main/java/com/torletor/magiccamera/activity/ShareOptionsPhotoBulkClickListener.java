/*
 * Handles the story card of the camera share dialog by sending just this item to PhotoBulkActivity
 * as a one-element list, then finishing the camera activity.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.story.PhotoBulkActivity;

class ShareOptionsPhotoBulkClickListener implements View.OnClickListener {
    final ShareOptionsDialogListener listener;

    ShareOptionsPhotoBulkClickListener(ShareOptionsDialogListener shareOptionsDialogListener) {
        this.listener = shareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        // Clearing first drops any earlier gallery selection, so after the add the list holds only
        // this dialog's uri.
        if(this.listener.activity.selectedUris != null && this.listener.activity.selectedUris.size() > 0)
            this.listener.activity.selectedUris.clear();
        this.listener.activity.selectedUris.add(this.listener.uri);
        Intent intent;
        intent = new Intent(this.listener.activity, PhotoBulkActivity.class);
        intent.putExtra("e1", 2);
        intent.putExtra("post_type", "common");
        // The activity's own list is sent, so that list still holds this URI afterwards.
        intent.putParcelableArrayListExtra("multiple", this.listener.activity.selectedUris);
        this.listener.activity.startActivity(intent);
        this.listener.activity.finish();
    }
}
