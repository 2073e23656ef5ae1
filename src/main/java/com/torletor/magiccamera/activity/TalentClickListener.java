/*
 * Handles the talent card of the single-item share dialog. A video goes to TalentAddActivityMain
 * with its resolved file path and type "video". A photo goes through PhotoActivity on the
 * activity's mediaUri, with TalentAddItemActivity named as the next screen. Either way the camera
 * activity then closes.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.talent.TalentAddActivityMain;
import com.torletor.firstfate.PhotoActivity;

import untils.FilePathResolver;

class TalentClickListener implements View.OnClickListener {
    final ShareDialogListener dialogListener;

    TalentClickListener(ShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        Intent photoShareIntent;
        if (dialogListener.activity.isVideo) {
            photoShareIntent = new Intent(dialogListener.activity, TalentAddActivityMain.class);
            photoShareIntent.putExtra("filePath", FilePathResolver.getFilePath(dialogListener.activity, dialogListener.uri));
            photoShareIntent.putExtra("type", "video");
        } else {
            // Unlike the live variant, this photo path sends no e1 extra to PhotoActivity.
            photoShareIntent = new Intent(dialogListener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.talent.TalentAddItemActivity");
            photoShareIntent.setData(dialogListener.activity.mediaUri);
        }

        dialogListener.activity.startActivity(photoShareIntent);
        dialogListener.activity.finish();
    }
}
