/*
 * Handles the timeloop card of the live share dialog. A video goes straight to ShareLoopActivity
 * with its resolved file path. A photo goes through PhotoActivity with ShareLoopActivity named as
 * the next screen and e1 = 2. Both send post_type "cam" and then close the camera activity.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.ar.lorlefen.ShareLoopActivity;

import untils.FilePathResolver;

class LivePhotoLoopClickListener implements View.OnClickListener {
    final LiveShareDialogListener dialogListener;

    LivePhotoLoopClickListener(LiveShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        Intent photoShareIntent;

        if (dialogListener.activity.isVideo) {
            photoShareIntent = new Intent(dialogListener.activity, ShareLoopActivity.class);
            photoShareIntent.putExtra("filePath", FilePathResolver.getFilePath(dialogListener.activity, dialogListener.uri));
            photoShareIntent.putExtra("type", "video");
            // PhotoLoopClickListener, wired to the other dialog, sends "gal" here. Apart from that
            // the two handlers are the same.
            photoShareIntent.putExtra("post_type", "cam");
        } else {
            photoShareIntent = new Intent(dialogListener.activity, PhotoActivity.class).putExtra("next", "com.ar.lorlefen.ShareLoopActivity");
            photoShareIntent.putExtra("e1", 2);
            photoShareIntent.putExtra("post_type", "cam");
            photoShareIntent.setData(dialogListener.uri);
        }

        dialogListener.activity.startActivity(photoShareIntent);
        dialogListener.activity.finish();
    }
}
