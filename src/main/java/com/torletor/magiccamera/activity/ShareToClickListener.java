/*
 * Handles the profile card of the single-item share dialog. A video goes to ShareToActivity with
 * its file path, type "video" and post_type "common". A photo goes to PhotoActivity with e1 = 2
 * and post_type "common". Either way the camera activity then closes.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.ShareToActivity;

import untils.FilePathResolver;

class ShareToClickListener implements View.OnClickListener {
    final ShareDialogListener dialogListener;
    ShareToClickListener(ShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        Intent photoShareIntent;
        if(dialogListener.activity.isVideo) {
            photoShareIntent = new Intent(dialogListener.activity, ShareToActivity.class);
            // ShareToActivity takes a file path, so the dialog URI is resolved through
            // FilePathResolver.
            photoShareIntent.putExtra("filePath", FilePathResolver.getFilePath(dialogListener.activity,dialogListener.uri));
            photoShareIntent.putExtra("type", "video");
            photoShareIntent.putExtra("post_type", "common");
        }
        else{
            photoShareIntent = new Intent(dialogListener.activity, PhotoActivity.class);
            photoShareIntent.putExtra("e1", 2);
            photoShareIntent.putExtra("post_type","common");
            // The photo path takes the activity's mediaUri as data rather than the dialog's uri.
            photoShareIntent.setData(dialogListener.activity.mediaUri);

        }

        dialogListener.activity.startActivity(photoShareIntent);
        dialogListener.activity.finish();
    }
}
