/*
 * Handles the lookie card of the single-item share dialog. A video goes straight to
 * LookiePostActivity with its file path taken from the dialog URI. A photo goes through
 * PhotoActivity, which is told to open LookiePostActivity next. Both send is_live "0" and
 * post_type "common", where the live variant sends "1". The camera activity stays open.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.Lookie.LookiePostActivity;

import untils.FilePathResolver;

class LookieClickListener implements View.OnClickListener {
    final ShareDialogListener dialogListener;

    LookieClickListener(ShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
        Intent photoShareIntent;
        if (dialogListener.activity.isVideo) {
            photoShareIntent = new Intent(dialogListener.activity, LookiePostActivity.class);
            // LookiePostActivity takes a file path, so FilePathResolver turns the dialog URI into
            // one.
            photoShareIntent.putExtra("filePath", FilePathResolver.getFilePath(dialogListener.activity, dialogListener.uri));
            photoShareIntent.putExtra("post_type", "common");
            photoShareIntent.putExtra("is_live", "0");
            photoShareIntent.putExtra("type", "video");
            photoShareIntent.putExtra("request_id", "");
        } else {
            photoShareIntent = new Intent(dialogListener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
            photoShareIntent.putExtra("e1", 2);
            photoShareIntent.putExtra("post_type", "common");
            photoShareIntent.putExtra("is_live", "0");
            // The photo path sends e1 = 2 and uses the dialog's own uri as data.
            photoShareIntent.setData(dialogListener.uri);

        }

        dialogListener.activity.startActivity(photoShareIntent);
    }
}
