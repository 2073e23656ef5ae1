/*
 * Handles the Lookie card of the gallery share dialog by closing it and opening a posting screen
 * for the dialog's URI. A video goes straight to LookiePostActivity with the FilePathResolver path
 * under "filePath". A photo goes through PhotoActivity, with LookiePostActivity's class name under
 * "next". The camera activity is not finished, so it stays behind the opened screen.
 */
package com.torletor.magiccamera.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.firstfate.PhotoActivity;
import com.torletor.firstfate.Lookie.LookiePostActivity;

import untils.FilePathResolver;

class GalleryShareLookieClickListener implements View.OnClickListener {
    final GalleryShareOptionsDialogListener listener;

    GalleryShareLookieClickListener(GalleryShareOptionsDialogListener galleryShareOptionsDialogListener) {
        this.listener = galleryShareOptionsDialogListener;
    }

    @Override
    public void onClick(View v) {
        this.listener.dialog.dismiss();
        Intent intent;
        if(this.listener.activity.isVideo) {
            intent = new Intent(this.listener.activity, LookiePostActivity.class);
            intent.putExtra("filePath", FilePathResolver.getFilePath(this.listener.activity, this.listener.uri));
            intent.putExtra("post_type", "common");
            // is_live is "0" here, where ShareOptionsLookieClickListener, used for camera
            // captures, sends "1".
            intent.putExtra("is_live", "0");
            intent.putExtra("type", "video");
            intent.putExtra("request_id", "");
        } else {
            intent = new Intent(this.listener.activity, PhotoActivity.class).putExtra("next", "com.torletor.firstfate.Lookie.LookiePostActivity");
            intent.putExtra("e1", 2);
            intent.putExtra("post_type", "common");
            intent.putExtra("is_live", "0");
            intent.setData(this.listener.uri);
        }
        this.listener.activity.startActivity(intent);
    }
}
